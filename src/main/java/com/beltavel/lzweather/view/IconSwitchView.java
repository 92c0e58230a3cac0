/*
 * Draws a segmented switch: a shadowed, rounded background split into equal slots, each showing an
 * icon with a text label. The slot at selection is filled with the tint color, and its text is
 * drawn in the background color. Icon names, labels, tint and text size come from XML attributes.
 * setIcons loads bitmaps, and setTintColor replaces them with versions produced by
 * Global.dyeBitmap. onTouchEvent maps the press and the release to slots; when both hit the same
 * slot and it is not the current one, it moves selection and notifies listener. The suggested
 * minimum size is derived from the bounds of the label text.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.frame.Global;

public class IconSwitchView extends View {
    /**
     * Shared by every instance: border_size is both the inset and the shadow radius, it_space is
     * the gap between icon and text, and corner_rate divides the shorter side to give a corner
     * radius.
     */
    private static float border_size = 4; // 图标集与加边框...
    private static float it_space = 6;
    private static float corner_rate = 8; // 圆角比例
    private Paint  mPaint;

    private RectF inner_rect;
    private RectF item_rect;
    private Bitmap[] icons_normal;
    private Bitmap[] icons_active;
    private String[] texts;
    private int tint_color = Color.rgb(0, 80, 0);
    private int background_color = 0xFFFFFFFF;
    private float text_size = 14;
    /**
     * Index of the highlighted slot. It changes only through a completed tap in onTouchEvent.
     */
    private int selection = 0;
    /**
     * Slot under the last ACTION_DOWN. -1 means no press is pending.
     */
    private int touch_index = -1;

    private Rect text_bounds;
    private Rect icon_src;
    private RectF icon_dst;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner_rect = new RectF(0, 0, 0, 0);
        item_rect = new RectF(0, 0, 0, 0);
        text_bounds = new Rect();
        icon_src = new Rect();
        icon_dst = new RectF();
        // Starting with empty arrays means the measuring and drawing loops simply run zero times
        // until attributes fill them.
        icons_normal = new Bitmap[0];
        icons_active = new Bitmap[0];
        texts = new String[0];

        // Attributes are handled in the order the TypedArray lists them. isv_tint_color calls
        // setTintColor, which works on whatever icons setIcons has already loaded.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.IconSwitchView, defStyle, 0);
        if (a != null) {
            int c = a.getIndexCount();
            for (int i=0; i<c; i++) {
                int x = a.getIndex(i);
                switch (x) {
                    case R.styleable.IconSwitchView_isv_icons: // icons
                        setIcons(a.getString(x));
                        break;
                    case R.styleable.IconSwitchView_isv_text_size: // text size
                        text_size = a.getDimension(x, 14);
                        break;
                    case R.styleable.IconSwitchView_isv_texts: // texts
                        // The i-th label is paired with the i-th icon name from isv_icons.
                        texts = a.getString(x).split(",");
                        break;
                    case R.styleable.IconSwitchView_isv_tint_color: // tint color
                        setTintColor(a.getColor(x, 0xFF00FF00));
                        break;
                }
            }
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        inner_rect.left = 0;
        inner_rect.top = 0;
        inner_rect.right = w;
        inner_rect.bottom = h;
        // The corner radius is the shorter side over corner_rate, e.g. 400x80 gives 80/8 = 10.
        float r = h > w ? (float)w / corner_rate : (float)h / corner_rate;

        mPaint.setColor(background_color);
        mPaint.setStyle(Paint.Style.FILL);
        inner_rect.inset(border_size, border_size);
        // The shadow around the rounded background is drawn with a software layer, since the
        // shadow layer on shapes depends on software rendering.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint.setShadowLayer(border_size, 0, 0, Color.GRAY);
        canvas.drawRoundRect(inner_rect, r, r, mPaint);
        // Cleared right away so that the slots and text drawn afterwards carry no shadow.
        mPaint.clearShadowLayer();

        // Each slot gets an equal share of the inset width, e.g. 292 px over 4 icons gives 73 px
        // per slot.
        float item_width_dy = inner_rect.width() / icons_normal.length;
        item_rect.left = inner_rect.left;
        item_rect.top = inner_rect.top;
        item_rect.right = item_rect.left+item_width_dy;
        item_rect.bottom = inner_rect.bottom;
        // Insetting the first slot keeps the selected highlight inside the background, and each
        // offset keeps the same inset.
        item_rect.inset(border_size, border_size);

        mPaint.setTextSize(text_size);
        // Stops at the shorter of the icon and label arrays, so extra entries in either one are
        // not drawn.
        for (int i = 0; i < icons_normal.length && i < texts.length; i++) {
            Boolean is_active = i == selection;
            Bitmap bmp = is_active?icons_active[i]:icons_normal[i];
            drawItem(canvas, item_rect, texts[i], bmp, is_active);
            item_rect.offset(item_width_dy, 0);
        }
    }

    private void drawItem(Canvas canvas, RectF rect, String text, Bitmap bmp, Boolean is_active) {
        // Skips slots narrower than they are tall, and slots whose bitmap failed to load.
        if (rect.width() < rect.height()) return;
        if (bmp == null) return;

        mPaint.getTextBounds(text, 0, text.length(), text_bounds);
        float icon_r = ((float)bmp.getHeight()) / bmp.getWidth();
        // The icon box is sized from the label height. This is integer arithmetic on the bounds
        // height, so 16 gives 20 and 15 gives 18. A tall icon keeps that height and narrows by its
        // aspect ratio; a wide icon keeps that width and shortens, e.g. 20 wide with ratio 0.5
        // gives 10 high.
        float p_w = text_bounds.height()*5/4;
        float p_h;
        if (icon_r > 1.0f)
        {
            p_h = p_w;
            p_w /= icon_r;
        }
        else
            p_h = p_w*icon_r;
        // Centers the icon, the gap and the text as one group across the slot, with the icon on
        // the left.
        icon_dst.left = rect.centerX()-((it_space+p_w+text_bounds.width()))/2;
        icon_dst.right = icon_dst.left+p_w;
        icon_dst.top =  rect.centerY()-p_h/2;
        icon_dst.bottom =   rect.centerY()+p_h/2;

        // The active slot is filled with the tint, and the paint is then switched to the
        // background color so its text contrasts with the fill. Inactive text uses the tint.
        if (is_active) {
            mPaint.setColor(tint_color);
            float r = rect.height() > rect.width()?rect.width():rect.height();
            r /= corner_rate;
            canvas.drawRoundRect(rect, r, r, mPaint);
            mPaint.setColor(background_color);
        } else {
            mPaint.setColor(tint_color);
        }

        icon_src.left = icon_src.top = 0;
        icon_src.right = bmp.getWidth();
        icon_src.bottom = bmp.getHeight();
        canvas.drawBitmap(bmp, icon_src, icon_dst, mPaint);

        // The baseline puts the middle of the text bounds on the slot center. For top -12 and
        // height 16, the baseline is centerY + 4, so the glyphs span centerY - 8 to centerY + 8.
        canvas.drawText(text, icon_dst.right + it_space, rect.centerY()-text_bounds.top-text_bounds.height()/2, mPaint);
    }

    private int getImageResourceId(String res_name) {
        return Global.getImageResourceId(res_name);
    }

    /**
     * Splits the comma-separated names, one bitmap per name. Both arrays first hold the same
     * bitmap, and setTintColor then replaces them. A drawable that loads is cast to
     * BitmapDrawable, and a missing one leaves null in both arrays.
     */
    private void setIcons(String icon_list_name) {
        String[] names = icon_list_name.split(",");
        icons_normal = new Bitmap[names.length];
        icons_active = new Bitmap[names.length];
        int icon_id;
        Drawable drawable;
        for (int i = 0; i < icons_normal.length; i++) {
            icon_id = getImageResourceId(names[i]);
            drawable = ContextCompat.getDrawable(getContext(), icon_id);
            if (drawable != null) {
                icons_normal[i] =
                        icons_active[i] = ((BitmapDrawable)drawable).getBitmap();
            } else {
                icons_normal[i] = icons_active[i] = null;
            }
        }
        setTintColor(tint_color);
        invalidate();
    }

    public IconSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public IconSwitchView(Context context) {
        this(context, null, 0);
    }

    public IconSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Each normal bitmap is replaced by its dyed version in the tint, and the active one is dyed
     * from that new normal bitmap in the background color.
     */
    private void setTintColor(int aColor) {
        tint_color = aColor;
        for (int i = 0; i < icons_normal.length; i++) {
            icons_normal[i] = Global.dyeBitmap(icons_normal[i], tint_color);
            icons_active[i] = Global.dyeBitmap(icons_normal[i], background_color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calls the static getDefaultSize declared below, so an AT_MOST spec can give the
        // text-based minimum instead of the full size offered.
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Each label adds three times the tallest height seen so far, plus its width, plus it_space;
     * one more tallest height is added at the end. For two labels 40 and 30 px wide, both 10 px
     * tall, and it_space 6, this gives (30+40+6) + (30+30+6) + 10 = 152.
     */
    @Override
    protected int getSuggestedMinimumWidth() {
        mPaint.setTextSize(text_size);
        Rect rt = new Rect();
        float size = 0;
        float c_h = 0;
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            mPaint.getTextBounds(text, 0, text.length(), rt);
            c_h = c_h < rt.height() ? rt.height():c_h;
            size += c_h + c_h + c_h + rt.width() + it_space;
        }
        return (int)(size + c_h);
    }

    /**
     * The minimum height is three times the tallest label, which leaves room above and below the
     * text.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        mPaint.setTextSize(text_size);
        Rect rt = new Rect();
        int h = 0;
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            mPaint.getTextBounds(text, 0, text.length(), rt);
            h = h < rt.height() ? rt.height():h;
        }
        return h*3;
    }

    /**
     * Unlike View.getDefaultSize, AT_MOST returns the smaller of the suggested size and the spec,
     * so wrap_content shrinks to the text-based minimum.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private int getTouchIndex(float x, float y) {
        // Slots share the width evenly, so 300 px over 3 icons gives 100 px slots, and x = 250
        // maps to index 2. y is not used.
        return (int)Math.floor(x / ((float)getWidth() / icons_normal.length));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int ev = event.getAction();
        switch(ev)
        {
            // Returning true after recording the pressed slot keeps ACTION_UP and ACTION_CANCEL
            // coming to this view.
            case MotionEvent.ACTION_DOWN:
                touch_index = getTouchIndex(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int ix = getTouchIndex(event.getX(), event.getY());
                // The selection changes only on ACTION_UP, with a listener set, when the release
                // falls in the pressed slot and that slot is not already selected. Any other case
                // just redraws and falls through to the default handling.
                if (listener != null && touch_index >= 0 && MotionEvent.ACTION_UP == ev && ix == touch_index && touch_index != selection) {
                    selection = touch_index;
                    touch_index = -1;
                    listener.onSwitchChanged(selection);
                    invalidate();
                    return true;
                } else
                    invalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    public interface SwitchListener {
        void onSwitchChanged(int position);
    }

    /**
     * Public and null until assigned. While it is null, taps never change the selection.
     */
    public SwitchListener listener;
}
