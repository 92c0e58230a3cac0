/*
 * Draws a row of five square boxes centred in the view. The first value boxes show the active icon
 * and the rest show the unactive one. Icons and the starting value come from XML in init, and
 * setValue changes the value and redraws. onDraw sizes the boxes from the view's width and height
 * and hands each one to draw_icon_in_box, which scales the icon to fit without distortion.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.beltavel.lzweather.R;

public class RankBar extends View {
    private RectF inner_rect; // 内部区域
    private Paint mPaint;
    /**
     * Compared as a float with each box index, so a fractional XML value such as 2.5 lights three
     * boxes, indexes 0, 1 and 2.
     */
    private float value = 0;
    private Drawable active_icon;
    private Drawable unactive_icon;
    /**
     * Static, so all instances share it. It sets both the number of boxes and the layout width
     * they divide.
     */
    private static int bar_len = 5;
    public RankBar(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }
    public RankBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    public RankBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context,AttributeSet attrs,int defStyleAttr){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner_rect = new RectF(0, 0, 0, 0);

        final TypedArray a = context.obtainStyledAttributes(
                attrs,R.styleable.RankBar,defStyleAttr,0);
        if (a != null){
            final int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                switch (attr){
                    case R.styleable.RankBar_active_icon:
                        active_icon = a.getDrawable(attr);
                        break;
                    case R.styleable.RankBar_unactive_icon:
                        unactive_icon = a.getDrawable(attr);
                        break;
                    case R.styleable.RankBar_value:
                        value = a.getFloat(attr,0);
                        break;
                    default:
                        break;
                }
            }
            a.recycle();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        inner_rect.left = 0;
        inner_rect.top = 0;
        inner_rect.right = getWidth();
        inner_rect.bottom = getHeight();
        // Each box is a square whose side is the smaller of one fifth of the width and the full
        // height. For example, 300×40 gives 60, capped to 40, so the row spans 200 and starts at x
        // 50, centred.
        float w = inner_rect.width() / bar_len;
        float h = inner_rect.height();
        if (w > h) w =h;

        float left = inner_rect.centerX() -  w *bar_len/2;
        float top = inner_rect.centerY() -  w/2;
        RectF bar_rect = new RectF(left,top,left+w,top+w);
        for (int i=0; i<bar_len; i++){
            // Index i shows the active icon while i is below value.
            Drawable icon = i>= value?unactive_icon:active_icon;
            draw_icon_in_box(bar_rect, icon, canvas);
            bar_rect.offset(w,0);
        }
    }
    public void setValue (int v){
        value=v;
        invalidate();
    }
    private void draw_icon_in_box(RectF rect,Drawable icon, Canvas canvas){
        if (icon==null) return;
        float w;
        float h;
        // The icon's aspect ratio, as height over width.
        float hw = (float)icon.getIntrinsicHeight()/(float)icon.getIntrinsicWidth();
        w = rect.width(); h = rect.height();
        // A box relatively taller than the icon keeps the full width and shrinks the height;
        // otherwise it keeps the full height. For example, a 40×40 box and a 20×10 icon (ratio
        // 0.5) give 40×20, with 10 px above and below.
        if (rect.height()/rect.width()>hw){
            h = w * hw;
        } else {
            w = h / hw;
        }
        // Coordinates are truncated to whole pixels for setBounds.
        int left = (int) (rect.left +(rect.width() - w)/2);
        int top = (int)(rect.top +(rect.height() - h)/2);
        int right = (int) (left + w);
        int bottom = (int) (top + h);
        icon.setBounds(left, top, right, bottom);
        icon.draw(canvas);
    }
}
