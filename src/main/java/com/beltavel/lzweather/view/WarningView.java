/*
 * Draws a warning badge: a translucent rounded rectangle with an optional icon at the left and one
 * line of white text centred in the remaining space. Text and text size, from attributes or
 * setters, go through updateDrawParam, which measures the text with the shared Paint and derives
 * the icon size and right gap from its height. The suggested minimums built from those values feed
 * onMeasure. onDraw measures the text again and places the icon and text box within the view's
 * actual size.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.beltavel.lzweather.R;

public class WarningView extends View {

    private Paint mPaint;
    private Rect mTextBounds;
    private RectF mBounds, mTextBox;
    /**
     * Half-transparent black fill for the badge.
     */
    private int mBackground = Color.parseColor("#80000000");
    private String mText = "";
    private float mTextSize = 14f;
    private Drawable mIcon = null; //创建可以绘制的drawable
    private int mSpacing = 5, mRightSpacing = 5;  //文字与svg
    /**
     * Side of the icon; wherever it is assigned it takes the text bounds' height, so icon and text
     * scale together.
     */
    private int mIconSize = 0;
    private VectorDrawable mvIcon = null;

    public WarningView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WarningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBounds = new RectF();
        mTextBounds = new Rect();
        mTextBox = new RectF();

        // Only attributes present in the XML are visited, so with none of them set updateDrawParam
        // never runs and the text bounds stay empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WarningView, defStyle, 0);
        if (a != null) {
            int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.WarningView_icon:
                        setIcon(a.getDrawable(attr)); // 把drawable解析出来，用来放在setIcon
                        break;
                    case R.styleable.WarningView_text:
                        setText(a.getString(attr));
                        break;
                    case R.styleable.WarningView_textSize:
                        // getDimension resolves units such as sp to pixels, which is what
                        // Paint.setTextSize expects.
                        setTextSize(a.getDimension(attr, 14));
                        break;
                }
            }
            a.recycle();
        }
    }

    /**
     * 设置天气预报文字
     *
     * @param text: 文字
     */
    public void setText(String text) {
        mText = text;
        updateDrawParam();
        // Layout is requested because the minimum size is derived from the text bounds.
        requestLayout();
        invalidate();
    }

    /**
     * 设置文字大小
     *
     * @param textSize: 文字大小
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
        updateDrawParam();
        requestLayout();
        invalidate();
    }

    /**
     * 因为文字和字号决定了view的大小，所以需要计算点
     */
    private void updateDrawParam() {
        mPaint.setTextSize(mTextSize);
        mPaint.getTextBounds(mText, 0, mText.length(),
                mTextBounds);
        // Text bounds 40 wide and 10 high give mIconSize 10 and mRightSpacing 5.
        mIconSize = mTextBounds.height();
        mRightSpacing = mIconSize / 2;
    }

    /**
     * 设置天气预报图标
     *
     * @param icon: 图标内容
     */
    private void setIcon(Drawable icon) {
        // Only a redraw is needed, since the icon's size follows the text and so never changes the
        // measured size.
        mIcon = icon;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBounds.left = 0;
        mBounds.top = 0;
        mBounds.right = getWidth();
        mBounds.bottom = getHeight();

        clear_view(canvas, mBounds);
        draw_frame(canvas, mBounds);
    }

    /**
     * 画在子view上，要把背景都清空，避免感染其他的view。
     *
     * @param canvas
     */
    private void clear_view(Canvas canvas, RectF bounds) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
        // Left and top are 0 here, so passing width and height as right and bottom covers the
        // whole view.
        canvas.drawRect(bounds.left, bounds.top, bounds.width(), bounds.height(), mPaint);
    }

    /**
     * 画最外围的框子
     *
     * @param canvas
     */
    private void draw_frame(Canvas canvas, RectF bounds) {
        mPaint.setColor(mBackground);
        mPaint.setTextSize(mTextSize);
        // Taking the shorter side makes both short ends fully round; a 70×20 view gets corner
        // radius 10.
        float radius = bounds.width() > bounds.height() ? bounds.height() : bounds.width();
        canvas.drawRoundRect(bounds, radius / 2, radius / 2, mPaint);
        // Bounds are measured again because the Paint's text size was just reset, keeping the icon
        // size in step with the current text.
        mPaint.getTextBounds(mText, 0, mText.length(),
                mTextBounds);
        mIconSize = mTextBounds.height();
        int textWidth = mTextBounds.width();
        int textHeight = mTextBounds.height();
        // 放置drawable
        if (mIcon != null) {
            // The icon is mIconSize wide but spans from top spacing to bottom spacing, so it is
            // square only when the view is exactly its minimum height.
            mIcon.setBounds((int)(bounds.left + mSpacing),
                    (int)(bounds.top + mSpacing),
                    (int)(bounds.left + mSpacing + mIconSize),
                    (int)(bounds.bottom - mSpacing));
            mIcon.draw(canvas);
        }

        // 放置文字
        // With an icon the text is centred in the space right of it, as measured for the minimum
        // width.
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mTextBox.left = mIcon != null ? bounds.left + mSpacing + mIconSize + mSpacing : bounds.left;
        // Without an icon the box spans the full width, so the text centres across the whole
        // badge.
        mTextBox.right = mIcon != null ? bounds.right - mRightSpacing - mSpacing : bounds.right;
        mTextBox.top = bounds.top;
        mTextBox.bottom = bounds.bottom;
        draw_string_in_box(mTextBox, mText, canvas);
    }

    /**
     * 在drawer的box里面绘制string
     *
     * @param inbox: 说明box
     * @param text:  文字
     * @param drawer ： 画布
     */
    private void draw_string_in_box(RectF inbox, String text, Canvas drawer) {
        //get string extend
        mPaint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), bounds);

        // The bounds' top is negative above the baseline, so subtracting it and half the height
        // puts the glyphs' middle on the box centre; with top -10 and height 12 the baseline lands
        // 4 pixels below centerY.
        drawer.drawText(text, inbox.centerX(), inbox.centerY() - bounds.top - bounds.height() / 2, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These calls resolve to the static getDefaultSize declared in this class.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // The icon width and right gap are counted even without an icon. With no text set,
        // mIconSize is 0 and mRightSpacing keeps its initial 5, giving 20; with text bounds 40×10
        // it gives 5+10+5+40+5+5 = 70.
        return mSpacing + mIconSize + mSpacing + mTextBounds.width() + mRightSpacing + mSpacing;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // For text 10 pixels high the minimum height is 20.
        return mSpacing + mTextBounds.height() + mSpacing;
    }

    /**
     * Declared static with View's signature, so it hides View.getDefaultSize. AT_MOST takes the
     * smaller of suggested and offered size, so a 70-pixel badge offered 50 gets 50; EXACTLY takes
     * the offered size; UNSPECIFIED keeps the suggested size.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = size > specSize ? specSize : size;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public void setSvgUrl(String url) {
    }


}
