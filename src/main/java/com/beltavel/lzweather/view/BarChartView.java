/*
 * Draws a row of rounded bars, one per value, in equal-width columns across the view. setSeries
 * parses a comma-separated string into the values and records the largest one. onDraw moves a
 * column box from left to right and hands each column to draw_bar_in_box, which scales the bar so
 * the largest value fills the full height.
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

public class BarChartView extends View {

    private int tint_color;
    private float[] values;

    private RectF inner_rect, bar_rect, col_box;
    private Paint mPaint;

    /**
     * max_v is the largest parsed value and is the divisor for every bar height.
     */
    private float max_v, min_v;

    public BarChartView(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        tint_color = Color.WHITE;
        values = new float[]{};

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner_rect = new RectF(0, 0, 0, 0);
        bar_rect = new RectF();
        col_box = new RectF();

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.BarChartView, defStyle, 0);

        if (a != null) {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.BarChartView_bar_tint_color:
                        tint_color = a.getColor(attr, Color.WHITE);
                        break;

                    case R.styleable.BarChartView_bar_series:
                        setSeries(a.getString(attr));
                        break;

                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    /**
     * Each comma-separated piece goes through Float.parseFloat, so "3,6,1.5" gives values 3, 6 and
     * 1.5 with max_v 6. max_v starts at negative infinity so that the first parsed value always
     * replaces it.
     */
    public void setSeries(String str) {
        String[] vs = str.split(",");
        values = new float[vs.length];

        max_v = Float.NEGATIVE_INFINITY;
        min_v = 0;
        for (int i = 0; i < values.length; ++i) {
            values[i] = Float.parseFloat(vs[i]);
            if (values[i] > max_v) max_v = values[i];
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        inner_rect.left = 0;
        inner_rect.top = 0;
        inner_rect.right = getWidth();
        inner_rect.bottom = getHeight();

        float w = inner_rect.width();
        final float w0 = w / values.length;

        col_box.left = inner_rect.left;
        col_box.top = inner_rect.top;
        col_box.right = col_box.left + w0;
        col_box.bottom = inner_rect.bottom;

        // Clipping to the bounds hides the part of each bar that extends below the bottom edge.
        canvas.clipRect(inner_rect);

        mPaint.setColor(tint_color);
        for (int i = 0; i < values.length; ++i) {
            draw_bar_in_box(canvas, col_box, values[i]);
            col_box.offset(w0, 0);
        }
    }

    /**
     * Each bar fills the middle half of its column and has a corner radius of an eighth of the
     * column width. Its bottom is pushed down by that radius, so after clipping only the top
     * corners look round. For a 40 px column 100 px tall with value 3 and max 6, the margins are
     * 10, the radius is 5 and the bar runs from y 50 to 105.
     */
    private void draw_bar_in_box(Canvas canvas, RectF box, float vv) {

        float hh = vv / max_v * box.height();

        float w0 = box.width() / 4;
        float w1 = w0 / 2;

        bar_rect.left = box.left + w0;
        bar_rect.right = box.right - w0;
        bar_rect.top = box.bottom - hh;
        bar_rect.bottom = box.bottom + w1;

        canvas.drawRoundRect(bar_rect, w1, w1, mPaint);
    }
}
