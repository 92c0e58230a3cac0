/*
 * Draws a button as a rounded rectangle of one colour, with a title centred inside the padding.
 * The title and colour come from XML in init or from an ActionEntry via setEntry, and each setter
 * invalidates so onDraw repaints. onDraw paints the background over the whole view, then shrinks
 * the shared inner_rect by the padding and lays the title out with a StaticLayout so long titles
 * wrap. onMeasure takes the overridden minimum-size methods, which measure the title as one line
 * plus padding, and resolves them against the parent's spec through the static getDefaultSize.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.brarania.Size;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.ActionEntry;

public class RoundCornerButton extends View implements ActionEntry.ActionEntryHolder {
    private String title;
    /**
     * Corner radius in pixels, used for both the x and y radii.
     */
    private int corner_size;
    /**
     * ARGB fill colour; while is_down is true it is drawn at alpha 125 instead.
     */
    private int background;
    private float text_size;
    private int tag = 0;
    private int text_color;
    private RectF inner_rect;
    private ActionEntry action;
    private Paint mPaint;
    /**
     * Picks the pressed look in draw_bg.
     */
    private boolean is_down;

    public RoundCornerButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * a must not be null. Only the title and colour come from the entry; corner size, text size
     * and text colour keep their current values.
     */
    public void setEntry(ActionEntry a) {
        action = a;
        title = a.title;
        background = a.getColor();
        invalidate();
    }

    public ActionEntry getEntry() {
        return action;
    }

    private void init (Context context, AttributeSet attrs, int defStyleAttr){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        corner_size = 15;
        // Defaults before XML are 15 px corners, the title dimension as text size, a blue fill,
        // white text and an empty title, so measuring starts from a string.
        text_size = this.getContext().getResources().getDimension(R.dimen.title_text_size);
        background = Color.BLUE;
        text_color = Color.WHITE;
        inner_rect = new RectF(0,0,0,0);
        title = "";

        final TypedArray a = context.obtainStyledAttributes(
                attrs,R.styleable.RoundCornerButton,defStyleAttr,0);
        if (a != null){
            final int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.RoundCornerButton_background:
                        // Goes through the public setter, which also invalidates.
                        setBackgroundColor(a.getColor(attr,Color.GREEN));
                        break;
                    case R.styleable.RoundCornerButton_corner_size:
                        corner_size = a.getDimensionPixelSize(attr,15);
                        break;
                    case R.styleable.RoundCornerButton_text_color:
                        text_color = a.getColor(attr,Color.WHITE);
                        break;
                    case R.styleable.RoundCornerButton_text_size:
                        // getDimensionPixelSize rounds to whole pixels, unlike the getDimension
                        // value taken from resources above.
                        text_size = a.getDimensionPixelSize(attr,15);
                        break;
                    case R.styleable.RoundCornerButton_title:
                        // No break here, so control falls into default, which only breaks; nothing
                        // else runs.
                        title = a.getString(attr);
                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    public void setTitle(String t) {
        title = t;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // inner_rect is reused across draws and reset to the full view each time, because the
        // padding step below shrinks it in place.
        inner_rect.left = 0;
        inner_rect.top = 0;
        inner_rect.right = getWidth();
        inner_rect.bottom = getHeight();

        // The background covers the whole view, padding included; only the title is kept inside
        // the padding.
        clear_view(canvas, inner_rect);
        draw_bg(canvas, inner_rect);
        inner_rect.left += getPaddingLeft();
        inner_rect.top += getPaddingTop();
        inner_rect.right -= getPaddingRight();
        inner_rect.bottom -=getPaddingBottom();

        draw_title(canvas, inner_rect);
    }

    private void clear_view(Canvas canvas, RectF rect) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
        // Passes width and height as right and bottom; these match because onDraw has just set
        // left and top to 0.
        canvas.drawRect(rect.left, rect.top, rect.width(), rect.height(), mPaint);
    }

    private void draw_bg(Canvas canvas, RectF rect) {
        int color;
        if (is_down)
            color = half_trans_color(background);
        else
            color = background;
        mPaint.setColor(color);
        canvas.drawRoundRect(rect, corner_size, corner_size, mPaint);
    }
    public void setBackgroundColor(int color) {
        background = color;
        invalidate();
    }
    private int half_trans_color (int color){
        // Keeps red, green and blue but replaces alpha with 125 of 255, roughly half opaque, for
        // the pressed state.
        int alpha = 100 + 25;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r,g,b);
    }
    private void draw_title(Canvas canvas, RectF rect) {
        draw_text_at_box(canvas, rect, title, true);
    }

    private float draw_text_at_box(Canvas canvas, RectF box, String text, boolean center) {

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(text_color);
        textPaint.setTextSize(text_size);
        textPaint.setAntiAlias(true);
        StaticLayout mTextLayout;
        float xPadding = 0f;
        float yPadding = 0f;

        Layout.Alignment alignment = center ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;

        // Wraps the text to the box width with a line spacing multiplier of 1 and no extra
        // spacing. includepad true adds font padding to the height.
        mTextLayout = new StaticLayout(text, textPaint, (int) box.width(), alignment, 1, 0, true);
        Size textSize = new Size(0, 0);
        textSize.x = mTextLayout.getWidth();
        // A StaticLayout's width is the full wrap width, not the text's. Centring horizontally
        // therefore puts the layout's left at box.left, and ALIGN_CENTER does the actual centring
        // within it.
        textSize.y = mTextLayout.getHeight();

        // save and restore bracket the translate, so drawing after this is not shifted.
        canvas.save();
        if(center) {
            canvas.translate(box.centerX() - textSize.x / 2 + xPadding, box.centerY() - textSize.y/2 + yPadding);
        } else {
            canvas.translate(box.left + xPadding, box.centerY() - textSize.y/2 + yPadding);
        }
        mTextLayout.draw(canvas);
        canvas.restore();

        // Returns where the first line ends, in layout coordinates.
        return mTextLayout.getLineRight(0);

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        // For example, title bounds of 80×20 with 10 px padding on each side ask for 100×40.
        // getDefaultSize then clamps or replaces that from the parent's spec.
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Overrides View's method, so any caller asking for the minimum width gets this title-based
     * value. getTextBounds gives the inked bounds of the title set in the current text size.
     */
    protected int getSuggestedMinimumWidth() {
        mPaint.setTextSize(text_size);
        Rect text_rect = new Rect();
        float width = getPaddingLeft() + getPaddingRight();
        mPaint.getTextBounds(title,0,title.length(),text_rect);
        return (int)(width + text_rect.width());
    }

    /**
     * Same as the width, using the ink height of the title as one line; wrapped lines in onDraw
     * are not counted.
     */
    protected int getSuggestedMinimumHeight() {
        mPaint.setTextSize(text_size);
        Rect text_rect = new Rect();
        float height = getPaddingTop() + getPaddingBottom();
        mPaint.getTextBounds(title,0,title.length(),text_rect);
        return (int)(height + text_rect.height());
    }

    /**
     * Public and static, so it hides View.getDefaultSize instead of overriding it. For AT_MOST,
     * View's version returns the spec size, while this one returns the smaller of the two. For
     * example, a wanted 100 gives 80 under AT_MOST 80, 100 under AT_MOST 300, 300 under EXACTLY
     * 300, and 100 when UNSPECIFIED.
     */
    public static int getDefaultSize(final int size, final int measureSpec) {

        int result = size;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
                // never larger than the space offered
                result = size > specSize ? specSize : size;
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }
}
