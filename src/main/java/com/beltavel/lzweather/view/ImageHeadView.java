/*
 * Draws a row of drawables side by side. Each one sits in an equal-width slot, is scaled to fit it
 * with its aspect ratio kept, and is centered in it. The drawables are looked up by
 * comma-separated resource names, given through an XML attribute or setImages. In the layout
 * editor, a preview drawable set by attribute replaces each one.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.frame.Global;

public class ImageHeadView extends View {
    private Paint mPaint;
    private RectF inner_rect;
    private Drawable[] images;
    /**
     * Drawable from head_preview_icon. It is drawn in place of every image only while isInEditMode
     * is true.
     */
    private Drawable test_icon;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner_rect = new RectF(0, 0, 0, 0);
        images = new Drawable[0];
        test_icon = null;

        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ImageHeadView, defStyle, 0);
        if (a != null) {
            int c = a.getIndexCount();
            for (int i=0; i<c; i++) {
                int x = a.getIndex(i);
                switch (x) {
                    case R.styleable.ImageHeadView_head_images: // images
                        setImages(a.getString(x));
                        break;
                    case R.styleable.ImageHeadView_head_preview_icon: // preview icon for the layout editor
                        test_icon = a.getDrawable(x);
                        break;
                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    private int getImageResourceId(String res_name) {
        return Global.getImageResourceId(res_name);
    }

    public void setImages(String icon_list_name) {
        // An empty name list clears the row. Otherwise there is one drawable per comma-separated
        // name, looked up through Global.getImageResourceId.
        if (icon_list_name.length() == 0)
            images = new Drawable[0];
        else {
            String[] names = icon_list_name.split(",");
            images = new Drawable[names.length];
            int icon_id;
            for (int i = 0; i < images.length; i++) {
                icon_id = getImageResourceId(names[i]);
                images[i] = ContextCompat.getDrawable(getContext(), icon_id);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        inner_rect.left = 0;
        inner_rect.top = 0;
        inner_rect.right = getWidth();
        inner_rect.bottom = getHeight();

        // Slot width is the view width over the image count, e.g. 300 px with 3 images gives 100
        // px slots.
        float dx = inner_rect.width() / images.length;
        RectF r1 = new RectF(inner_rect.left, inner_rect.top,
                inner_rect.left+dx, inner_rect.bottom);
        for (int i=0; i<images.length; i++) {
           draw_icon_in_box(r1, images[i], canvas);
            r1.offset(dx, 0);
        }
    }

    /**
     * Compares height-to-width ratios to pick the side that fills. A 100x120 slot (1.2) with a
     * 64x32 image (0.5) fills the width: 100x50, placed 35 px down. A 100x40 slot (0.4) with a
     * square image fills the height: 40x40, placed 30 px in.
     */
    private void draw_icon_in_box(RectF r1, Drawable bmp, Canvas canvas) {
        if (isInEditMode() && test_icon != null)
            bmp = test_icon;
        final float img_r = (float)bmp.getIntrinsicHeight()/bmp.getIntrinsicWidth();
        float w = r1.width();
        float h = r1.height();
        final float r11 = r1.height()/r1.width();
        if (r11 > img_r) { // 以宽度撑满为准
            h = w*img_r;
        } else { // 以高度撑满为准
            w = h/img_r;
        }
        // Left and top are truncated to ints before setBounds, and the size is added to these
        // truncated values.
        final int l = (int)(r1.left+(r1.width()-w)/2);
        final int t = (int)(r1.top+(r1.height()-h)/2);
        bmp.setBounds(l, t, (int)(l+w), (int)(t+h));
        bmp.draw(canvas);
    }

    public ImageHeadView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public ImageHeadView(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    public ImageHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
}
