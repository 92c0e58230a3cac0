/*
 * Selectable row for a favorite entry. A click toggles the view's selected state and writes it
 * into the bound FavoriteAdapter.FavoriteEntry. setFavorite shows the entry's title and checked
 * state, then schedules a second refresh from the entry 100 ms later through mHandler.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.FavoriteAdapter;

public class FavoriteView extends FrameLayout {

    private TextView tv_title;
    private FavoriteAdapter.FavoriteEntry favorite;

    public FavoriteView(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public FavoriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.select_view, this, true);
        getControls();

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelect();
            }
        });
    }

    /**
     * setFavorite must have been called first, because the new state is written into favorite.
     */
    private void toggleSelect() {
        setSelected(!isSelected());
        favorite.setChecked(isSelected());
    }

    /**
     * As a field initializer it binds to the looper of the thread that constructs the view; each
     * message reapplies the entry's title and checked state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            update();
        }
    };

    public void setFavorite(FavoriteAdapter.FavoriteEntry favorite) {
        this.favorite = favorite;
        this.setText(this.favorite.getTitle());
        setSelected(this.favorite.isChecked());

        mHandler.sendEmptyMessageDelayed(0, 100);
    }

    private void update() {
        setText(favorite.getTitle());
        setSelected(favorite.isChecked());
    }

    public void setText(String title) {
        tv_title.setText(title);
    }

    private void getControls() {
        tv_title = (TextView) findViewById(R.id.tv_title);
    }
}
