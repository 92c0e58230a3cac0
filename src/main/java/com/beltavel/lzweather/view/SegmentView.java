/*
 * Draws a horizontal row of equal-width text segments, highlights one of them and moves the
 * highlight when the view is touched. Titles come either from the comma-separated segment_titles
 * attribute or from setTitles, and loading a non-empty list selects the first title. A touch down
 * reaches do_click, which turns x into a segment index, asks the SegmentListener through
 * can_change and then reports through segment_changed. onDraw steps one shared rectangle across
 * the width, and draw_text_box paints each cell; the selected cell gets a background fill, the
 * select color for its text and an underline bar. onMeasure suggests a size from the text bounds
 * of all titles.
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.beltavel.lzweather.R;

import java.util.ArrayList;
import java.util.List;

/*************************************
 * Segment View
 * to use it properly ,set titles first
 * then it'll show
 * u can defined segment changed event 
 * by the delegate 'SegmentListener'
 *************************************/
public class SegmentView extends View {
	
	// segmentView 触发事件
	public static interface SegmentListener{
		// 返回是否允许更改　这里先询问一下,有的时候可能无法更改
		boolean can_change(int oldSelected,int newSelected);
		// 内部函数在选择段被改变时调用
		void segment_changed(int whichSegment);
	}
	
	/**
	 * Optional; when it is null, every tap changes the selection without asking.
	 */
	private SegmentListener listener;
	
	
    /**
     * Shared by drawing and measuring, so each of those paths sets the text size and color it
     * needs before using it.
     */
    private Paint mPaint;
    private RectF mBounds;
    /**
     * Reused by draw_text_box for every title, so no Rect is allocated per frame.
     */
    private Rect  mTextBounds;
    
    private int TextColor;
    private int SelectColor;
    private int SelectBackground;
    /**
     * Pixels when read through getDimensionPixelSize from the attribute; the default 15 is used as
     * it is.
     */
    private int TextSize;
    
    private List<String> titles;
    /**
     * Index of the highlighted title; -1 matches no cell, so onDraw highlights nothing.
     */
    private int selected;
    /**
     * Padding in pixels added before the first title and after each title when the minimum width
     * is suggested.
     */
    private int SegMinSpace;
   
    /* 定义指示条高度  */
    private static int indicator_org_size = 3; 
    /**
     * Static, so every SegmentView shares one value and each init recomputes it. For example,
     * density 2.0 gives 3 * 2 = 6 px and density 0.75 gives (int) 2.25 = 2 px.
     */
    private static int indicator_size = 3;
    
    public SegmentView(Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SegmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    
    // 选中的索引 在selected处初始化
    // 默认为没选中任何一个段
    private void init(Context context,AttributeSet attrs,int defStyle){
    	TextColor = Color.BLACK;
    	SelectColor =  Color.BLUE;
    	SelectBackground = Color.LTGRAY;
    	TextSize = 15;
    	selected = -1;
        SegMinSpace = 10;
    	DisplayMetrics metric = new DisplayMetrics();  
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);  
        indicator_size = (int) (indicator_org_size * metric.density); 
        // The int cast truncates, so a density below 1/3 would give 0, and the bar then falls back
        // to 6 px.
        if(indicator_size==0)
        	indicator_size = 6;
        
    	mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBounds = new RectF();
        mTextBounds = new Rect();
    	titles = new ArrayList<String>();
    	// 从attr.xml里面读出数据
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SegmentView, defStyle, 0);
        if(a!=null){
        	// getIndexCount covers only the attributes actually set, so unset ones keep the
        	// defaults assigned above.
        	final int N = a.getIndexCount();
	        for (int i = 0; i < N; ++i) {
	        	final int attr = a.getIndex(i);
	        	switch(attr){
	        	case R.styleable.SegmentView_segment_select_background:
	        		SelectBackground = a.getColor(attr, Color.MAGENTA);
	        		break;
	        	case R.styleable.SegmentView_segment_select_color:
	        		SelectColor = a.getColor(attr, Color.BLUE);
	        		break;
	        	case R.styleable.SegmentView_segment_text_color:
	        		TextColor = a.getColor(attr,Color.BLACK);
	        		break;
	        	case R.styleable.SegmentView_segment_text_size:
	        		TextSize = a.getDimensionPixelSize(attr, 15);
	        		break;
	        	case R.styleable.SegmentView_segment_titles:
	        		// The titles are loaded without invalidating, which is enough because nothing
	        		// has been drawn during construction.
	        		setTitleString(a.getString(attr));
	        		break;
	        	}
	        }
	        // The TypedArray goes back to the system pool here and must not be read afterwards.
	        a.recycle();
        }
    }
    
    /**
     * call it ,then view will show titles
     * if u don't want update view,
     * then set the second parameter to false
     */
    public void setTitles(String[] arr,boolean isUpdate){
    	// The array's elements are copied into the list, so later changes to the caller's array do
    	// not reach the view.
    	titles.clear();
    	for(int i=0;i<arr.length;i++){
    		titles.add(arr[i]);
    	}
    	// An empty array leaves the previous selection index as it was, while any non-empty array
    	// resets it to the first title.
    	if(titles.size()>0){
    		selected = 0;
    	}
    	if(isUpdate){
    		invalidate();
    	}
    }
    
    public void setTitleString(String arr){
    	// Splits on commas only, so "A,B,C" gives three titles, and any spaces next to a comma
    	// stay part of the titles.
    	String[] ss = arr.split(",");
    	setTitles(ss,false);
    }
    
    public void setSegmentListener(SegmentListener listener){
    	this.listener = listener;
    }
    
    private void do_click(float x,float y){
    	if(titles.size()>0){
    		// Segment width is an integer division. With width 300 and 3 titles each segment is
    		// 100 px, so x = 250 falls in segment 2. The pixels left over at the right belong to
    		// the last segment.
    		int index = Math.min((int)(x/(this.getWidth()/titles.size())), titles.size()-1);
    		// A veto from can_change keeps the old selection and skips the redraw.
    		if(listener==null || listener.can_change(selected,index)){
    			selected = index;
    			invalidate();
    		}
    		// Reached on every tap once titles exist, passing the selection as it now stands, so a
    		// vetoed change reports the old index and a tap on the current segment reports it
    		// again.
    		if(listener!=null)
    			listener.segment_changed(selected);
    	}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// 如果是点击事件 则处理点击
    	if(event.getAction()==MotionEvent.ACTION_DOWN){
    		// Only ACTION_DOWN picks a segment; move and up events are left to the base class.
    		do_click(event.getX(),event.getY());
    	}
    	return super.onTouchEvent(event);
    }
    
    private void draw_text_box(Canvas canvas,String text,RectF b,boolean seleted){
    	
    	// draw 模块大小
    	if(seleted){
    		mPaint.setColor(SelectBackground);
    		RectF top_rect = b;
    		canvas.drawRect(top_rect, mPaint);
    	}
    	
    	// 算出文字排列位置
    	mPaint.getTextBounds(text, 0, text.length(), mTextBounds);
    	// 文字块大小
        float text_w = mTextBounds.width();
        float text_h = mTextBounds.height();
        if(seleted)
        	mPaint.setColor(SelectColor);
        else
        	mPaint.setColor(TextColor);
        // 画到指定位置
    	canvas.drawText(text,
    	   b.left-mTextBounds.left+(b.width()-text_w)/2,
    	   b.top-mTextBounds.top+(b.height()-text_h)/2,
    	   mPaint
    	);
    	
    	//　画下划线
    	if(seleted){
    		// The bar is as wide as the text, centered in the cell, sits on its bottom edge and is
    		// painted in TextColor rather than SelectColor.
    		float w = text_w/2;
    		RectF bottom_rect = new RectF(
    				b.centerX()-w,
    				b.bottom-indicator_size,
    				b.centerX()+w,
    				b.bottom
    		);
    		mPaint.setColor(TextColor);
    		canvas.drawRect(bottom_rect, mPaint);
    	}
    }
    
    /**
     *  event handle need use it
     */
    public int getSelected(){return selected;}
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // empty background
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.TRANSPARENT);
        int width = this.getWidth();
        canvas.drawRect(0,0,width,this.getHeight(), mPaint);
        
    	// 画各种选择模块
        if(titles.size()>0){
        	// The integer division happens before the conversion to float, so 301 px over 3 titles
        	// gives 100 px cells and the last pixel column stays blank, which matches how do_click
        	// maps taps.
        	float w = width/titles.size();
            mPaint.setTextSize(TextSize);
            mBounds.set(0, 0, w, this.getHeight());
        	for(int i=0;i<titles.size();i++){
        		draw_text_box(canvas,titles.get(i),mBounds,i==selected);
        		// Moves the shared mBounds one cell to the right for the next title.
        		mBounds.offset(w, 0);
        	}
        }
    }
    
    @Override    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
            setMeasuredDimension(getDefaultSize(    
                    getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(    
                    getSuggestedMinimumHeight(), heightMeasureSpec));    
    } 
    
    /**
     * SegMinSpace, plus each title's width plus SegMinSpace, plus the tallest title height. Two
     * titles 40 and 50 px wide and 20 px tall with a space of 10 give 10 + 50 + 60 + 20 = 140.
     */
    protected int getSuggestedMinimumWidth() {    
	    mPaint.setTextSize(TextSize);
	    Rect bound = new Rect();  
	    float width = SegMinSpace,h=0;
        for(int i=0;i<titles.size();i++){
        	String s = titles.get(i);
        	mPaint.getTextBounds(s, 0, s.length(), bound);
        	if(h<bound.height())
        		h = bound.height();
            width += bound.width()+SegMinSpace;  
        }
        width += h;
	    return (int)width;    
    } 
    
    /**
     * Three times the tallest title height; with no titles it is 0.
     */
    protected int getSuggestedMinimumHeight(){
	    mPaint.setTextSize(TextSize);
	    Rect bound = new Rect();  
	    float height = 0;
        for(int i=0;i<titles.size();i++){
        	String s = titles.get(i);
        	mPaint.getTextBounds(s, 0, s.length(), bound);
        	if(height<bound.height())
        		height = bound.height();
        }
        height = height*3;
	    return (int)height;   
    }
    
    /**
     * A static method hiding View.getDefaultSize: UNSPECIFIED keeps size, AT_MOST takes the
     * smaller of size and the spec, and EXACTLY takes the spec. For example, size 140 under
     * AT_MOST 100 gives 100.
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
