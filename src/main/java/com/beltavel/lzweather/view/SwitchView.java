/*
 * Draws a rounded switch of text items, highlighting one item by filling its cell with the
 * foreground color and drawing its text in the background color. Items come from the
 * comma-separated switch_items attribute or from setItems, with two built-in labels until then.
 * Each onDraw renders the whole control into a fresh off-screen bitmap through getBM and drawMe,
 * copies it to the view and recycles it. A touch maps x to an item index, and the selection
 * changes only when a listener is set; the listener is notified before the redraw.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beltavel.lzweather.R;

/**
 *  this view show to use need to rewrite view to pixel
 *  
 */
public class SwitchView extends View {

	public static interface onSwitchSelectListener{
		// 必须添加这个接口 才能换色切换
		void onSwitchSelect(int which);
	}
	/**
	 * Without a listener, onTouchEvent never changes the selection.
	 */
	private onSwitchSelectListener listener;
	
	private String[] items = new String[]{"选项一","选项二"};
	
	/**
	 * Opaque ARGB used for the outline, the selected cell's fill and the unselected items' text.
	 */
	private int mForeground = 0xFF0078FD;
	/**
	 * Opaque ARGB used for the body fill and the selected item's text.
	 */
	private int mBackground = 0xFFFFFFFF;
	private Paint mPaint = new Paint();
	
	/**
	 * 16 until the attribute is read; the attribute value is in pixels through
	 * getDimensionPixelSize.
	 */
	private float TextSize = 16;
    private Rect mTextBounds = new Rect();

    /**
     * Index into items of the highlighted cell, starting at the first item.
     */
    private int selected = 0;
    
	public SwitchView(Context context) {
	    super(context);
		init(context,null,0);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs,0);
	}
	
	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
		init(context,attrs,defStyle);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle){
	    mPaint.setAntiAlias(true);
        final TypedArray a =
                getContext().obtainStyledAttributes(attrs,
                        R.styleable.SwitchView,
                        defStyle, 0);
        if(a!=null){
        	final int N = a.getIndexCount();
	        for (int i = 0; i < N; ++i) {
	        	final int attr = a.getIndex(i);
	        	switch(attr){
	        	case R.styleable.SwitchView_switch_background:
	        		mBackground = a.getColor(attr,0xFFFFFFFF);
	        		break;
	        	case R.styleable.SwitchView_switch_foreground:
	        		mForeground = a.getColor(attr,0xFF0078FD);
	        		break;
	        	case R.styleable.SwitchView_switch_text_size:
	        		TextSize = a.getDimensionPixelSize(attr,15);
	        		break;
	        	case R.styleable.SwitchView_switch_items:
	        		setItemString(a.getString(attr));
	        		break;
	        	}
	        }
	        a.recycle();
        }
	}
	
	public void setListener(onSwitchSelectListener listener){
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Segment index from the touch x, using integer widths: 200 px over 2 items gives 100, so
		// x = 150 selects 1. A finger past either edge selects the item at that edge.
		int w = getWidth()/items.length;
		int which = Math.max(0, Math.min((int)(event.getX()/w), items.length-1));
		// A touch on the current item, or any touch with no listener, returns false, so only an
		// actual change consumes the event.
		if(which!=selected&&listener!=null){
			selected = which;
			listener.onSwitchSelect(which);
			invalidate();
			return true;
		}
		return false;
	}

	public void setItemString(String items){
		String[] ss = items.split(",");
		setItems(ss,false);
	}
	
	public void setItems(String[] items,boolean refresh){
	    // The elements are copied into a new array, so later changes to the caller's array do not
	    // reach the view.
	    this.items = new String[items.length];
	    for(int i=0;i<items.length;i++){
	    	this.items[i] = items[i];
	    }
		if(refresh)
			invalidate();
	}
	
	private RectF getBound(){
	    return new RectF(
            0,
            0,
            this.getWidth(),
            this.getHeight()
        );
	}
	private Bitmap getBM(){
    	int w = this.getWidth();
    	int h = this.getHeight();
        // Sized to the view, with each zero dimension raised to 1 because createBitmap rejects a
        // zero width or height, as happens before the first layout.
        Bitmap bitmap = Bitmap.createBitmap(
    		w==0 ? 1 : w,
    		h==0 ? 1 : h,
    		Bitmap.Config.ARGB_8888
    	);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // 不知道为什么获取的getWidth异常 估计是初始化未好
        drawMe(bitmapCanvas);
        return bitmap;
	}
	
	private void drawMe(Canvas canvas){
	    RectF rectF = getBound();
		// The corner radius is a quarter of the shorter side; a 200×40 view gives rx = ry = 10.
		float rx = rectF.width()/4;
		float ry = rectF.height()/4;
		if(rx<ry)
			ry = rx;
		else
			rx = ry;
        mPaint.setColor(mBackground);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rectF, rx, ry, mPaint);

        mPaint.setColor(mForeground);  
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);  
        // Inset by 1 px so the 2 px stroke, which is centered on the path, stays inside the
        // bitmap.
        RectF rectComplete = new RectF(1, 1,rectF.right-1, rectF.bottom-1);
        canvas.drawRoundRect(rectComplete, rx, ry, mPaint);
		
        float w = rectF.width()/items.length;
        RectF selectRect = new RectF(0,0,w,rectF.height());
        selectRect.offset(selected*w, 0);
        
        // 只选择字体不在区域的地方掖取 能够产生反色效果
        mPaint.setStyle(Paint.Style.FILL);
        // SRC_ATOP paints only where the bitmap already has coverage, so the selected cell's fill
        // is clipped to the rounded body drawn above.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(selectRect, mPaint);
        // Cleared so the text below uses normal blending.
        mPaint.setXfermode(null);

		RectF textRect = new RectF(0,0,w,rectF.height());
        
		mPaint.setStyle(Paint.Style.FILL); 
	    mPaint.setTextSize(TextSize);

		// Selected text takes the background color to stand out on the filled cell, and the other
		// items take the foreground color on the plain body.
		for(int i=0;i<items.length;i++){
			if(i==selected)
				mPaint.setColor(mBackground);
			else
				mPaint.setColor(mForeground);
			draw_text_box(canvas,items[i],textRect);
			textRect.offset(w, 0);
		}
	}
	
	private void draw_text_box(Canvas canvas,String text,RectF rect){
		mPaint.getTextBounds(text, 0, text.length(), mTextBounds);
		float width = mTextBounds.width();
		float height = mTextBounds.height();
		height = height/2;
		mPaint.setTextAlign(Paint.Align.CENTER); 
		canvas.drawText(
			text,
			rect.centerX(),
			rect.centerY()-mTextBounds.top-height,
			mPaint
		);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		Bitmap bm = getBM();
		canvas.drawBitmap(bm, 0, 0, mPaint);
		// Recycled right after use, since getBM allocates a new bitmap on every draw.
		bm.recycle();
	}
	
    @Override    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
            setMeasuredDimension(getDefaultSize(    
                    getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(    
                    getSuggestedMinimumHeight(), heightMeasureSpec));    
    } 
    
    @Override    
    protected int getSuggestedMinimumWidth() {    
	    mPaint.setTextSize(TextSize);
	    Rect nuse = new Rect();  
	    float width = 0,h=0;
        for(int i=0;i<items.length;i++){
        	String s = items[i];
        	mPaint.getTextBounds(s, 0, s.length(), nuse);
        	if(h<nuse.height())
        		h = nuse.height();
            width += nuse.width() + h;  
        }
	    return (int)width;    
    } 
    
    /**
     * Twice the tallest item height.
     */
    protected int getSuggestedMinimumHeight(){
	    mPaint.setTextSize(TextSize);
	    Rect nuse = new Rect();  
	    float height = 0;
        for(int i=0;i<items.length;i++){
        	String s = items[i];
        	mPaint.getTextBounds(s, 0, s.length(), nuse);
        	if(height<nuse.height())
        		height = nuse.height();
        }
        height = height*2;
	    return (int)height;   
    }
    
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
