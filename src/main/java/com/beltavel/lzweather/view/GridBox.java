/*
 * Lays out its children in a grid of square cells, column_count per row, and draws divider lines
 * between the cells. onMeasure takes the width from the parent and derives the height from the row
 * count so that cells stay square, then measures each child to exactly one cell. onLayout places
 * the children row by row from the top left corner. onDraw strokes the interior row and column
 * lines using the color and width that init read from XML attributes.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.beltavel.lzweather.R;

public class GridBox extends ViewGroup {
    private Paint mPaint;
    private RectF inner_rect;

    private int line_color = 0xFFFFFFFF;
    private float line_width = 1;
    /**
     * Number of cells per row. Measuring, layout and drawing all divide by it, and no setter or
     * attribute changes it from 3.
     */
    private int column_count = 3;

    public GridBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        inner_rect.left = 0;
        inner_rect.top = 0;
        inner_rect.right = getWidth();
        inner_rect.bottom = getHeight();
        int c = getChildCount();
        // Rounds the row count up. With 7 children and 3 columns, 6/3+1 gives 3 rows. With 0
        // children, -1/3 truncates to 0 in Java, so there is still 1 row.
        int r = (c-1)/column_count+1;

        mPaint.setColor(line_color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(line_width);

        float dy = inner_rect.height()/r;
        float py = inner_rect.top+dy;
        // Starting at 1 draws only the r-1 interior lines, so there is no stroke along the top or
        // bottom edge.
        for (int i = 1; i<r; i++) {
            canvas.drawLine(inner_rect.left, py, inner_rect.right, py, mPaint);
            py += dy;
        }
        float dx = inner_rect.width()/column_count;
        float px = dx;
        for (int i=1; i<column_count; i++) {
            canvas.drawLine(px, inner_rect.top, px, inner_rect.bottom, mPaint);
            px += dx;
        }
    }

    public GridBox(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public GridBox(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner_rect = new RectF(0, 0, 0, 0);
        // A ViewGroup skips onDraw by default. Without this call the grid lines would never
        // appear.
        setWillNotDraw(false);

        // Only attributes present in XML are visited, so the field defaults stay in place when an
        // attribute is absent.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.GridBox, defStyle, 0);
        if (a != null) {
            int c = a.getIndexCount();
            for (int i=0; i<c; i++) {
                int x = a.getIndex(i);
                switch (x) {
                    case R.styleable.GridBox_grid_line_color: // line color
                        line_color = a.getColor(x, 0xFFFFFFFF);
                        break;
                    case R.styleable.GridBox_grid_line_width: // line width
                        line_width = a.getDimension(x, 1);
                        break;
                    default:
                        break;
                }
            }
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int cellWidth = 0;
        int cellHeight = 0;
        // Only the width spec is honoured. The height spec is ignored because the height is
        // computed from the width, e.g. 300 px with 7 children gives 100 * 3 = 300 px.
        int widthSize = getDefaultSize(0, widthMeasureSpec);
        // square cells: height follows from the width and the number of rows
        int heightSize = (int)((float)widthSize / column_count * ((getChildCount()-1)/column_count+1));
        setMeasuredDimension(widthSize, heightSize);
        cellWidth = (int)((float)widthSize / column_count);
        cellHeight = (int)((float)widthSize / column_count);
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // Uses the height actually assigned by the parent, so rows stay evenly spaced even if it
        // differs from the measured square height.
        float cellHeight = (float)(b-t)/((count-1)/column_count+1);
        float cellWidth = (int)((float)(r-l)/column_count);
        // r1 starts as the top-left cell and is shifted one cell width after each child.
        Rect r1 = new Rect(0, 0, (int)cellWidth, (int)cellHeight);
        for (int i=0; i<count; i++) {
            View view = getChildAt(i);
            view.layout(r1.left, r1.top, r1.right, r1.bottom);
            r1.offset((int)cellWidth, 0);
            // After every column_count children, the next child starts at the left edge of the
            // following row, just below the current one.
            if ((i+1) % column_count == 0)
                r1.offsetTo(0, r1.bottom);
        }
    }
}
