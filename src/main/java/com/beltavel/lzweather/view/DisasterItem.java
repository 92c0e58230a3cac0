/*
 * Inflates item_disaster into this frame and shows a title in its tv_title text view, taken either
 * from a DisasterEntry or from a plain string.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.DisasterEntry;

public class DisasterItem extends FrameLayout {

    private TextView tv_title;

    public DisasterItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null, defStyle);
    }

    public DisasterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DisasterItem(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * tv_title is looked up once, right after inflation; both setters depend on it, so the
     * inflated layout must contain that id.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_disaster, this, true);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    public void setDisaster(DisasterEntry disaster) {
        tv_title.setText(disaster.title);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }
}
