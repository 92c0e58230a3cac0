/*
 * Places child views in rectangles computed from a text layout plan and a cell spacing, both of
 * which can come from XML attributes or be set at runtime. Both onMeasure and onLayout pass the
 * current size to Parser.parse and get back one Rect per cell. Children are matched to frames by
 * index, so child i fills frame i. Children beyond the number of frames are measured and laid out
 * at zero size. Changing the plan calls requestLayout, so both passes run again with the new
 * frames.
 */
package com.beltavel.lzweather.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brarania.TableParser.Parser;
import com.beltavel.lzweather.R;

public class TableLayout extends ViewGroup {

    /**
     * Default plan, used when no table_plan attribute is given; only Parser interprets its format.
     */
    private String layout_plan = "2,1 1,1;2,1 1,1;1,2 1,1 1,1;2,1";
    /**
     * Gaps handed to the parser; the table_spacing attribute sets both to the same dimension in
     * pixels.
     */
    private float vspace = 15, hspace = 15;

    public TableLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TableLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public TableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.TableLayout, defStyle, 0);

        if (a != null) {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.TableLayout_table_plan: // layout plan
                        setLayoutPlan(a.getString(attr));
                        break;
                    case R.styleable.TableLayout_table_spacing: // cell spacing
                        vspace = hspace = a.getDimension(attr, 15);
                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    /**
     * Frames are recomputed from the plan on every pass rather than cached, so a new measure and
     * layout pass is enough to apply the change.
     */
    public void setLayoutPlan(String layout_plan) {
        this.layout_plan = layout_plan;
        requestLayout();
    }

    /**
     * Bounds start at 0,0, so the frames are relative to this view, which is the coordinate space
     * child.layout expects.
     */
    Rect [] getFrames(int w, int h) {
        Rect bounds = new Rect(0, 0, w, h);
        return Parser.parse(layout_plan, bounds, hspace, vspace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // View.getDefaultSize with a hint of 0 returns the spec size for AT_MOST and EXACTLY and 0
        // for UNSPECIFIED, so the table fills whatever space its parent offers.
        final int childCount = getChildCount();

        // Measure Width
        int widthSize = getDefaultSize(0, widthMeasureSpec);

        // Measure Height
        int heightSize = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);

        Rect [] frames = getFrames(getMeasuredWidth(), getMeasuredHeight());

        for (int i = 0; i < childCount; ++i) {
            View c = getChildAt(i);
            // children beyond the plan get an empty frame
            Rect f = i < frames.length ? frames[i] : new Rect();
            c.measure(
                    MeasureSpec.makeMeasureSpec(f.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(f.height(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        int h = bottom - top;
        int w = right - left;
        Rect [] frames = getFrames(w, h);
        int childCount = getChildCount();
        // Only as many children as there are frames get a real position; with 5 children and 4
        // frames, children 0 to 3 are placed and child 4 is collapsed to 0,0,0,0.
        int count = frames.length < childCount ? frames.length : childCount;
        for (int i = 0; i < count; ++i) {
            View v =getChildAt(i);
            Rect f = frames[i];
            v.layout(f.left, f.top, f.right, f.bottom);
        }

        if (childCount > count) {
            for(int i = count; i < childCount; ++i) {
                getChildAt(i).layout(0, 0, 0, 0);
            }
        }
    }
}
