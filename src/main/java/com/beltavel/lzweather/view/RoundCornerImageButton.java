/*
 * Draws an image button: a background drawable stretched over the whole view, an optional square
 * icon at the left, and one line of text to its right. Values come from XML in init or from an
 * ActionEntry in setEntry, which loads the icon and background drawables by resource id and
 * redraws. onDraw moves inner_rect's left edge past the icon before drawing the text, so the text
 * starts where the icon box ends.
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
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.ActionEntry;

public class RoundCornerImageButton extends View implements ActionEntry.ActionEntryHolder {
    private String text = "";
    private Drawable background;
    private Drawable icon ;
    private int text_color = Color.WHITE;
    /**
     * Field initialisers run before init, which replaces this with the title dimension from
     * resources.
     */
    private float text_size = 15;
    private float corner_size = 10;
    private RectF inner_rect; // 内部区域
    private Rect text_rect;
    private RectF icon_rect;
    private ActionEntry action;
    private Paint mPaint;
    private static int bar_len = 5;
    public RoundCornerImageButton(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    public RoundCornerImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundCornerImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context,AttributeSet attrs,int defStyleAttr){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner_rect = new RectF(0, 0, 0, 0);
        text_rect = new Rect();
        icon_rect = new RectF();
        // XML text_size may override this again in the loop below.
        text_size = this.getContext().getResources().getDimension(R.dimen.title_text_size);

        final TypedArray a = context.obtainStyledAttributes(
                attrs,R.styleable.RoundCornerImageButton,defStyleAttr,0);
        if (a != null){
            final int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.RoundCornerImageButton_background:
                        background = a.getDrawable(attr);
                        break;
                    case R.styleable.RoundCornerImageButton_corner_size:
                        corner_size = a.getDimension(attr,10f);
                        break;
                    case R.styleable.RoundCornerImageButton_text_color:
                        text_color = a.getColor(attr,Color.WHITE);
                        break;
                    case R.styleable.RoundCornerImageButton_text_size:
                        text_size = a.getDimension(attr,15f);
                        break;
                    case R.styleable.RoundCornerImageButton_title:
                        text = a.getString(attr);
                        break;
                    case R.styleable.RoundCornerImageButton_icon:
                        icon = a.getDrawable(attr);
                        break;
                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    public void setEntry(ActionEntry a){
        action = a;
        text = a.title;
        // a.icon and a.background are drawable resource ids resolved against this view's context;
        // an id that is not found makes Resources throw NotFoundException.
        icon = ContextCompat.getDrawable(getContext(), a.icon);
        background = ContextCompat.getDrawable(getContext(), a.background);
        invalidate();
    }
    public ActionEntry getEntry(){
        return action;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        inner_rect.left = 0;
        inner_rect.top = 0;
        inner_rect.right = getWidth();
        inner_rect.bottom = getHeight();
        // A missing background leaves the area undrawn. A present one is stretched to the full
        // view, ignoring padding.
        if (background != null){
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }

        if (icon != null) {
            // The icon is drawn only when the view is wider than tall. A square or tall view shows
            // text alone, starting at its left edge.
            if (inner_rect.width() > inner_rect.height()){
                icon_rect.left = inner_rect.left;
                icon_rect.top = inner_rect.top ;
                // The icon box is a square as tall as the view at the left. The text area then
                // begins at its right edge.
                icon_rect.right = icon_rect.left + inner_rect.height();
                icon_rect.bottom = inner_rect.bottom;
                inner_rect.left += icon_rect.width();
                // Insetting by a quarter on each side leaves the icon in the middle half. For
                // example, a 48 px high view gives a 48 px square, the icon at 12 to 36 on both
                // axes, and text from x 48.
                icon_rect.inset(icon_rect.width()/4,icon_rect.height()/4);
                icon.setBounds((int)icon_rect.left,(int)icon_rect.top,(int)icon_rect.right,(int)icon_rect.bottom);
                icon.draw(canvas);
            }
        }

        // Set right before drawing, since text_color and text_size can change between draws.
        mPaint.setColor(text_color);
        mPaint.setTextSize(text_size);
        drawTextAtBox(text, canvas, inner_rect);
    }

    private void drawTextAtBox(String text, Canvas canvas, RectF rect) {
        // The bounds' top is negative, measured from the baseline, so subtracting it and half the
        // height centres the ink vertically. For example, top -20 and height 24 with a centre of
        // 24 put the baseline at 32, with ink from 12 to 36.
        mPaint.getTextBounds(text, 0, this.text.length(), text_rect);
        // Drawn as a single line from the text area's left edge, with no wrapping.
        canvas.drawText(text, rect.left, rect.centerY() - text_rect.top - text_rect.height() / 2, mPaint);
    }
}
