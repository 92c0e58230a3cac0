/*
 * Draws a row of header labels, each centered in an equal-width column that spans the view. Labels
 * come from the comma-separated head_strings attribute or from setStrings; color and size come
 * from attributes, with defaults of white and 14. onDraw divides the width by the label count and
 * steps a box across it, and draw_string_in_box centers each label horizontally and vertically in
 * its box. Measurement suggests a size from the text bounds of all labels.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beltavel.lzweather.R;

public class StringHeadView extends View {

    /**
     * Pixels when read through getDimension from the attribute; the default 14 is used as it is.
     */
    private float text_size;
    private String[] strings;
    private int text_color;
    
	private Paint mPaint;
	private RectF inner_rect;

    public StringHeadView(Context context) {
        super(context, null, 0);
    	init(context, null, 0);
    }

    public StringHeadView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    	init(context, attrs, 0);
    }

    public StringHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	init(context, attrs, defStyle);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyle){
    	text_color = Color.WHITE;
    	text_size = 14;
    	// Starts empty, so the drawing and measuring loops run zero times until labels are set.
    	strings = new String[0];
    	
    	mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	inner_rect = new RectF(0,0,0,0);
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.StringHeadView, defStyle, 0);
        if(a!=null){
        	final int N = a.getIndexCount();
	        for (int i = 0; i < N; ++i) {
	        	final int attr = a.getIndex(i);
	        	switch(attr){
	        	case R.styleable.StringHeadView_head_strings:
	        		setStrings(a.getString(attr));
	        		break;
	        	case R.styleable.StringHeadView_head_text_color:
	        		text_color = a.getColor(attr, Color.WHITE);
	        		break;
	        	case R.styleable.StringHeadView_head_text_size:
	        		// This is the last case, so no break is needed.
	        		text_size = a.getDimension(attr, 14);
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
        // The column width is a float, so 300 px over 4 labels gives 75 px columns with no pixels
        // left over.
        float text1Width = inner_rect.width()/strings.length;
    	RectF box = new RectF(
    			inner_rect.left,inner_rect.top,
    			inner_rect.left+text1Width,inner_rect.bottom
    	);
        
        mPaint.setTextSize(text_size);
        mPaint.setColor(text_color);
        for(int i=0;i<strings.length;i++){
        	draw_string_in_box(box,strings[i],canvas);
        	box.offset(text1Width, 0);
        }
    }
    
    private void draw_string_in_box(RectF bound,String text,Canvas canvas){
    	// Center alignment makes the x coordinate the middle of the text, so the box's centerX can
    	// be passed directly.
    	mPaint.setTextAlign(Paint.Align.CENTER);
    	Rect textRect = new Rect();
    	mPaint.getTextBounds(text, 0, text.length(), textRect);
    	// The baseline is centerY minus top minus half the height, which puts the middle of the
    	// glyph bounds on the box center. A center of 20, top -12 and height 14 give a baseline of
    	// 20 + 12 - 7 = 25.
    	canvas.drawText(
    			text,
    			bound.centerX(),
    			bound.centerY() - textRect.top - textRect.height()/2,
    			mPaint
    	);
    }
    
    public void setStrings(String sa){
    	// Replaces the labels and redraws without requesting a new layout, so the measured size
    	// stays as it was.
    	strings = sa.split(",");
		invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
        	getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec),
        	getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec)
        );
    }
    
    @Override    
    protected int getSuggestedMinimumWidth() {    
	    mPaint.setTextSize(text_size);
	    Rect nuse = new Rect();  
	    float width = 0,h=0;
        for(int i=0;i<strings.length;i++){
        	String s = strings[i];
        	mPaint.getTextBounds(s, 0, s.length(), nuse);
        	if(h<nuse.height())
        		h = nuse.height();
            width += nuse.width() + h;  
        }
	    return (int)(width + h);    
    } 
    
    /**
     * Twice the tallest label height.
     */
    protected int getSuggestedMinimumHeight(){
	    mPaint.setTextSize(text_size);
	    Rect nuse = new Rect();  
	    float height = 0;
        for(int i=0;i<strings.length;i++){
        	String s = strings[i];
        	mPaint.getTextBounds(s, 0, s.length(), nuse);
        	if(height<nuse.height())
        		height = nuse.height();
        }
        height = height*2;
	    return (int)height;   
    }
    
    /**
     * UNSPECIFIED keeps the suggested size, AT_MOST caps it at the spec size, and EXACTLY takes
     * the spec size.
     */
    public static int getDefaultSize(int size,int measureSpec){    
        int result = size;    
        int specMode = MeasureSpec.getMode(measureSpec);    
        int specSize =  MeasureSpec.getSize(measureSpec);    
        switch (specMode) {    
            case MeasureSpec.UNSPECIFIED:    
                result = size;    
                break;    
                case MeasureSpec.AT_MOST:    
                    result = size > specSize ? specSize : size;    
                    break;    
                case MeasureSpec.EXACTLY:    
                    result = specSize;    
                    break;    
                }    
        return result;    
    }    
}
