/*
 * Draws a rounded box split into a left half in color1 and a right half in color2, with three
 * lines of centered black text stacked over it. onDraw builds both half paths from the view bounds
 * and fills them. It then divides the padded height into three equal bands and centers one string
 * in each. The strings and text size also feed getSuggestedMinimumWidth and
 * getSuggestedMinimumHeight, which onMeasure uses as hints. That is why the text setters request
 * layout while the color setters only invalidate.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.frame.Global;

public class AirQualityView extends View {

    private int color1, color2;
    private float text_size, min_line_space;
    /**
     * Holds three slots (top, middle, bottom), created in init; setters and attributes write
     * single slots by index and never resize the array.
     */
    private String [] text;

    /**
     * Reused on every draw so onDraw does not allocate them; inner_rect is the full view bounds
     * and rect is the current text band.
     */
    private RectF inner_rect, rect;
    private Paint mPaint;

    /**
     * The corner radius is a fifth of the shorter side. For a 200x100 rect, r is 20, so r0 starts
     * as a 40x40 square in the top-left corner and is offset to the other corners before each arc
     * is added. The left half runs one pixel past centerX, so it overlaps the right half and no
     * gap shows between the two fills.
     */
    private Path getRoundBoxPath(RectF rect, boolean left) {
        final float w = rect.width(), h = rect.height();
        final float r = w > h ? h / 5.0f : w / 5.0f;

        RectF r0 = new RectF();
        r0.left = rect.left;
        r0.top = rect.top;
        r0.right = rect.left + r + r;
        r0.bottom = rect.top + r + r;

        Path p = new Path();
        if (left) {
            p.moveTo(rect.left, rect.top + r);
            p.arcTo(r0, 180, 90);
            p.lineTo(rect.centerX() + 1, rect.top);
            p.lineTo(rect.centerX() + 1, rect.bottom);
            p.lineTo(rect.left + r, rect.bottom);
            r0.offset(0, rect.height() - r - r);
            p.arcTo(r0, 90, 90);
        } else {
            p.moveTo(rect.centerX(), rect.top);
            p.lineTo(rect.left - r, rect.top);
            r0.offset(rect.width() - r - r, 0);
            p.arcTo(r0, 270, 90);
            p.lineTo(rect.right, rect.bottom - r);
            r0.offset(0, rect.height() - r - r);
            p.arcTo(r0, 0, 90);
            p.lineTo(rect.centerX(), rect.bottom);
        }
        p.close();

        return p;
    }

    public void setColor1(int color) {
        color1 = color;
        invalidate();
    }

    public void setColor2(int color) {
        color2 = color;
        invalidate();
    }

    /**
     * New text can change the suggested minimum size, so this asks for a new layout rather than
     * only a redraw.
     */
    public void setTextTop(String text0) {
        text[0] = text0;
        requestLayout();
    }

    public void setTextMiddle(String text0) {
        text[1] = text0;
        requestLayout();
    }

    public void setTextBottom(String text0) {
        text[2] = text0;
        requestLayout();
    }

    /**
     * The value is used directly as pixels, while the attribute path reads a dimension that
     * getDimension has already converted to pixels.
     */
    public void setTextSize(int size) {
        text_size = size;
        requestLayout();
        invalidate();
    }

    public AirQualityView(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    public AirQualityView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public AirQualityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Defaults are set first so that attributes in the XML override them; min_line_space is passed
     * through Global.dp2px before any attribute is read.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        color1 = Color.RED;
        color2 = Color.rgb(200, 100, 0);
        text_size = 14;
        min_line_space = 5.0f;
        text = new String [] {"", "", ""};

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner_rect = new RectF(0, 0, 0, 0);
        rect = new RectF(0, 0, 0, 0);

        min_line_space = Global.dp2px(min_line_space);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AirQualityView, defStyle, 0);

        if (a != null) {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.AirQualityView_aq_color1:
                        color1 = a.getColor(attr, Color.WHITE);
                        break;

                    case R.styleable.AirQualityView_aq_color2:
                        color2 = a.getColor(attr, Color.BLACK);
                        break;

                    case R.styleable.AirQualityView_aq_text_size:
                        text_size = a.getDimension(attr, 14);
                        break;

                    case R.styleable.AirQualityView_aq_text_top:
                        text[0] = a.getString(attr);
                        break;

                    case R.styleable.AirQualityView_aq_text_middle:
                        text[1] = a.getString(attr);
                        break;

                    case R.styleable.AirQualityView_aq_text_bottom:
                        text[2] = a.getString(attr);
                        break;

                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    /**
     * Centers the text vertically using its measured glyph bounds, whose top is negative above the
     * baseline. For bounds top -20 and height 26 in a box centered at y 50, the baseline is 50 +
     * 20 - 13 = 57. Horizontal centering comes from the CENTER alignment.
     */
    private void draw_string_in_box(RectF box, String text, Canvas canvas) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        Rect b = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), b);
        int bY = b.top;
        int h = b.height();
        float cY = box.centerY() - bY - h / 2;
        float cX = box.centerX();
        canvas.drawText(text, cX, cY, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        inner_rect.left = 0;
        inner_rect.top = 0;
        inner_rect.right = getWidth();
        inner_rect.bottom = getHeight();

        Path p1 = getRoundBoxPath(inner_rect, true);
        mPaint.setColor(color1);
        canvas.drawPath(p1, mPaint);

        Path p2 = getRoundBoxPath(inner_rect, false);
        mPaint.setColor(color2);
        canvas.drawPath(p2, mPaint);

        // Padding narrows only the text area, and only vertically; the two colored halves still
        // cover the full bounds. Each band is one third of the padded height, and after each
        // string rect moves down by one band.
        float h = inner_rect.height() - getPaddingTop() - getPaddingBottom();
        rect.left = inner_rect.left;
        rect.top = inner_rect.top + getPaddingTop();
        rect.right = inner_rect.right;
        rect.bottom = rect.top + h / 3.0f;

        mPaint.setTextSize(text_size);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < text.length; ++i) {
            draw_string_in_box(rect, text[i], canvas);
            rect.offset(0, rect.height());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int miniW = getSuggestedMinimumWidth();
        int miniH = getSuggestedMinimumHeight();

        // Measure Width
        int widthSize = getDefaultSize(miniW, widthMeasureSpec);

        // Measure Height
        int heightSize = getDefaultSize(miniH, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);

    }

    /**
     * Width of the widest of the three strings at the current text size, plus horizontal padding.
     * The size is applied to the shared paint first so the measurement matches what onDraw draws.
     */
    @Override
    protected int getSuggestedMinimumWidth() {
        mPaint.setTextSize(text_size);
        float max_w = 0;
        float pad_h = getPaddingLeft() + getPaddingRight();
        Rect b = new Rect();

        for (int i = 0; i < text.length; ++i) {
            String text_i = text[i];
            mPaint.getTextBounds(text_i, 0, text_i.length(), b);
            if (max_w < b.width()) {
                max_w = b.width();
            }
        }

        return (int) (max_w + pad_h);
    }

    /**
     * Sum of the three text heights plus vertical padding and two line gaps; heights 20, 30 and
     * 20, padding 10 and a 5 px gap give 70 + 10 + 10 = 90.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        mPaint.setTextSize(text_size);
        float sum_h = 0.0f, min_h = getPaddingTop() + getPaddingBottom();
        Rect b = new Rect();

        for (int i = 0; i < text.length; ++i) {
            String text_i = text[i];
            mPaint.getTextBounds(text_i, 0, text_i.length(), b);
            sum_h += b.height();
        }

        return (int) (sum_h + min_h + min_line_space + min_line_space);
    }

    /**
     * This static method hides View.getDefaultSize for the call in onMeasure. Unlike View's
     * version, AT_MOST takes the smaller of the hint and specSize, so the view wraps its text when
     * the parent sets an upper limit.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // Parent says we can be as big as we want. Just don't be larger
                // than max size imposed on ourselves.
                result = size;
                break;

            case MeasureSpec.AT_MOST:
                // Parent says we can be as big as we want, up to specSize.
                // Don't be larger than specSize, and don't be larger than
                // the max size imposed on ourselves.
                result = size > specSize ? specSize : size;
                break;

            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
        }
        return result;
    }
}
