/*
 * Draws a filled circle in bg_color, centered in the padded area and sized to fit its shorter
 * side; both setters trigger a redraw.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beltavel.lzweather.R;

public class DotView extends View {

    private int bg_color;
    private float corner_size;

    private RectF inner_rect;
    private Paint mPaint;

    public DotView(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Defaults are set first so that attributes from the XML or style override them; getColor and
     * getDimension fall back to the same defaults.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        bg_color = Color.WHITE;
        corner_size = 14;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner_rect = new RectF(0, 0, 0, 0);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.DotView, defStyle, 0);

        if (a != null) {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.DotView_dot_color:
                        bg_color = a.getColor(attr, Color.WHITE);
                        break;

                    case R.styleable.DotView_dot_corner_size:
                        corner_size = a.getDimension(attr, 14);
                        break;

                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    /**
     * Only a redraw is needed, because the color does not affect the view's size.
     */
    public void setBgColor(int color) {
        bg_color = color;
        invalidate();
    }

    public void setCornerSize(int size) {
        corner_size = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        inner_rect.left = getPaddingLeft();
        inner_rect.top = getPaddingTop();
        inner_rect.right = getWidth() - getPaddingRight();
        inner_rect.bottom = getHeight() - getPaddingBottom();

        final float w = inner_rect.width(), h = inner_rect.height();
        // The radius is half the shorter padded side; a 120x80 area with no padding gets a radius
        // of 40, so the circle touches the top and bottom edges.
        final float radius = w > h? (h / 2) : (w / 2);

        mPaint.setColor(bg_color);
        canvas.drawCircle(inner_rect.centerX(), inner_rect.centerY(), radius, mPaint);
    }
}
