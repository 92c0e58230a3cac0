/*
 * Draws one Drawable stretched across the whole view and sets the view's height so the drawable
 * keeps its aspect ratio at whatever width the parent gives. The drawable comes from the fit_image
 * attribute or from setImage.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.beltavel.lzweather.R;

public class TopFitImageView extends View {

	/**
	 * Null until set; onDraw then draws nothing, and onMeasure makes the view square.
	 */
	private Drawable image;

    private Paint mPaint;
    private RectF inner_rect;
    
    public TopFitImageView(Context context) {
        super(context, null, 0);
    	init(context, null, 0);
    }

    public TopFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    	init(context, attrs, 0);
    }

    public TopFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	init(context, attrs, defStyle);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle){
    	mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	inner_rect = new RectF(0,0,0,0);
    	
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.TopFitImageView, defStyle, 0);
        if(a!=null){
        	final int N = a.getIndexCount();
	        for (int i = 0; i < N; ++i) {
	        	final int attr = a.getIndex(i);
	        	switch(attr){
	        	case R.styleable.TopFitImageView_fit_image:
	        		image = a.getDrawable(attr);
	        	}
	        }
	        a.recycle();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The width follows the spec with a suggested size of 0, and the height is the width times
    	// the intrinsic height over the intrinsic width. A width of 720 with a 400×200 image gives
    	// 360.
    	int width = getDefaultSize(0,widthMeasureSpec);
    	setMeasuredDimension(
    			width,
    			image==null ? width : (int)
    					(width * ((float)image.getIntrinsicHeight() / image.getIntrinsicWidth()))
    	);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(image==null)
        	return;
        
        // The bounds are reset on every draw, so the drawable always covers the view's current
        // size.
        Rect bounds = new Rect(
        		0,0,getWidth(),getHeight()
        );
        image.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        image.draw(canvas);
    }
    
    public void setImage(Drawable dr){
    	image = dr;
    	// The height follows the image's aspect ratio, so a new image asks for a new layout pass.
    	requestLayout();
    	invalidate();
    }

}
