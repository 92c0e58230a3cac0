/*
 * Lays out children at absolute pixel positions. Each child carries a TopPanel.LayoutParams
 * holding x, y, width and height, and onLayout places the child at that offset with exactly that
 * size. onMeasure takes the size offered by the parent and measures every child against the same
 * specs. Layout then uses the params' width and height, not the children's measured sizes.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/*
 * 锚点画布，可以放置不同的内容。
 */
public class TopPanel extends ViewGroup {

    /**
     * Position-carrying params. onLayout casts every child's params to this type, so a child added
     * with any other LayoutParams fails with a ClassCastException during layout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        private int _x, _y;

        public LayoutParams(int x, int y, int width, int height) {
            super(width, height);
            _x = x;
            _y = y;
        }

        /**
         * Leaves x and y at 0, which places the child at the panel's top-left corner.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public int getX() {
            return _x;
        }

        public int getY() {
            return _y;
        }

    }

    public TopPanel(Context context) {
        super(context);
    }

    public TopPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = measureWidth(widthMeasureSpec);
        int heightSize = measureHeight(heightMeasureSpec);
        // Children get the panel's own specs unchanged, with no padding or position taken off.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Takes the offered size for both EXACTLY and AT_MOST, so the panel fills whatever room it is
     * given; an UNSPECIFIED spec yields 0.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }

    /**
     * Same rule as measureWidth, applied to the height spec.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int childLeft = params.getX();
            int childTop = params.getY();
            // Coordinates are relative to the panel, so l and t are not used. Width and height
            // come straight from the params: x=10, y=20, 100×50 gives the rectangle (10, 20, 110,
            // 70).
            child.layout(childLeft, childTop,
                    childLeft + params.width, childTop + params.height
            );
        }
    }
}
