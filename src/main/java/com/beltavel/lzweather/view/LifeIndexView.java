/*
 * Shows one life-index row made of an icon, a title and a RankBar, all inflated from a layout into
 * this frame. Every constructor goes to init. init inflates first and looks up the three children.
 * Only then does it apply the icon, title and rank attributes from XML, through the same public
 * setters callers use later, so the children must exist before any attribute is read.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.lzweather.R;

public class LifeIndexView extends FrameLayout{
    private ImageView iv_icon;
    private TextView tv_title;
    private RankBar rb_rank;
    public LifeIndexView(Context context) {
        super (context);
        init(context, null, 0);
    }

    public LifeIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LifeIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init (Context context,AttributeSet attrs,int defStyleAttr){
        // 加载布局文件
        LayoutInflater.from(getContext()).inflate(R.layout.life_index_view, this, true);
        // 获取控件
        getControls();

        // getIndexCount covers only attributes actually given in XML or the style, so an absent
        // rank leaves the RankBar at its own starting value.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.LifeIndexView, defStyleAttr, 0);

        if (a != null){
            final int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.LifeIndexView_icon:
                        setIcon(a.getDrawable(attr));
                        break;
                    case R.styleable.LifeIndexView_title:
                        setText(a.getString(attr));
                        break;
                    case R.styleable.LifeIndexView_rank:
                        setRank(a.getInteger(attr,0));
                        break;
                    default:
                        break;
                }
            }
            // Recycling hands the TypedArray back for reuse, so it must not be read after this.
            a.recycle();
        }
    }
    public void setIcon(Drawable icon){
        iv_icon.setImageDrawable(icon);
    }
    public void setText(String title){
        tv_title.setText(title);
    }
    /**
     * RankBar.setValue fills that many of its five boxes and redraws. For example, 3 fills the
     * first three, 5 or more fills all, and 0 or less fills none.
     */
    public void setRank(int rank){
        rb_rank.setValue(rank);
    }
    /**
     * Must run after inflation, because these ids exist only in the inflated layout. The cast
     * needs the layout's rb_rank to be a RankBar.
     */
    private void getControls (){
        iv_icon = (ImageView)findViewById(R.id.iv_icon);
        tv_title = (TextView)findViewById(R.id.tv_title);
        rb_rank = (RankBar)findViewById(R.id.rb_rank);
    }
}
