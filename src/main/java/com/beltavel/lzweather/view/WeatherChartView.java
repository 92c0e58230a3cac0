/*
 * Draws a line chart of one or two numeric series parsed from a single comma-separated string,
 * with optional labels along the bottom and short text tips beside each point. set_serie, called
 * directly or from the layout attribute, parses the string into index-aligned arrays, then
 * measures the text heights and the shared minimum and maximum that onDraw uses to scale both
 * series into one vertical range. onDraw paints the labels, a baseline, the upper series, then the
 * lower series, each as a straight or cubic-smoothed path clipped away around its point markers.
 * All measuring and drawing reuses the one mPaint, so steps set the text size, color or style they
 * depend on before using it.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beltavel.lzweather.R;

import java.util.ArrayList;

/**
 * Each comma-separated field of a serie has the form value[~value2][|label[|tip[~tip2]]]; for
 * example "3~8|Mon|3~8,-1~5|Tue" gives value1 {3,-1}, value2 {8,5}, labels {Mon,Tue}, tips1
 * {"3",""} and tips2 {"8",""}.
 */
public class WeatherChartView extends View {

    /**
     * Pixel sizes shared by every instance; POINT_LINE_WIDTH also enters the layout arithmetic for
     * the baseline, the marker size and the clip radius, not only the stroke.
     */
    static float POINT_LINE_WIDTH = 3.0f;
    static float WAVE_LINE_WIDTH = 4.4f;
    static float GRID_LINE_WIDTH = 0.4f;
    static float LABEL_LINE_SPACE = 2.0f;

    private Paint mPaint = null;
    private String [] labels;

    private boolean solid = false;
    private boolean smooth = false;
    private boolean show_grid = true;
    private boolean show_value2;
    private boolean show_tip;
    private boolean show_label;
    private float text_size = 13.0f;
    private int label_color = Color.WHITE;
    private int tint_color = Color.WHITE;

    private int line_color1 = Color.WHITE;
    private int line_color2 = Color.WHITE;

    private float point_size = 12.0f;

    /**
     * Heights in pixels of the tallest label and of the tallest tip in each row; they set how much
     * vertical room the layout reserves, and stay zero when there is nothing to show.
     */
    private float label_height = 0.0f;
    private float tip1_height = 0.0f;
    private float tip2_height = 0.0f;

    /**
     * Start values that update_value_param resets before scanning the series.
     */
    private float value_max = -200.0f;
    private float value_min = 200.0f;
    private String[] tips1;
    private String[] tips2;
    /**
     * Reassigned to the full view bounds at every draw.
     */
    private RectF inner_rect;

    /**
     * Lower series, drawn with line_color2 and its tips below the points; each array has one entry
     * per field of the serie.
     */
    private float[] value1;

    /**
     * Upper series, drawn with line_color1 and its tips above; it has the same length as value1
     * and is only read when show_value2 is set.
     */
    private float[] value2;

    public WeatherChartView(Context context) {
        super(context, null, 0);
        init(context, null, 0);
    }

    public WeatherChartView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs, 0);
    }

    public WeatherChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Attributes are handled in the order the TypedArray reports them, so the serie may be parsed
     * before or after the text size is known; that is why both the size and the serie cases
     * measure text again.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner_rect = new RectF(0, 0, 0, 0);
        show_label = true;

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.WeatherChartView, defStyleAttr, 0);

        if (a != null ){
            int n = a.getIndexCount();

            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);

                switch (attr) {
                    // Recomputes the text heights when the size is read after the serie.
                    case R.styleable.WeatherChartView_chart_text_size:
                        text_size = a.getDimensionPixelSize(attr, 15);
                        update_label_param();
                        if (show_tip) { update_tip_param(); }
                        break;

                    case R.styleable.WeatherChartView_chart_label_color:
                        label_color = a.getColor(attr, Color.GREEN);
                        break;

                    case R.styleable.WeatherChartView_chart_serie:
                        set_serie(a.getString(attr));
                        break;

                    case R.styleable.WeatherChartView_chart_tint_color:
                        tint_color = a.getColor(attr, Color.WHITE);
                        break;

                    case R.styleable.WeatherChartView_chart_line_color1:
                        line_color1 = a.getColor(attr, Color.WHITE);
                        break;

                    case R.styleable.WeatherChartView_chart_line_color2:
                        line_color2 = a.getColor(attr, Color.WHITE);
                        break;

                    case R.styleable.WeatherChartView_chart_solid:
                        solid = a.getBoolean(attr, false);
                        break;

                    case R.styleable.WeatherChartView_chart_smooth:
                        smooth = a.getBoolean(attr, false);
                        break;

                    case R.styleable.WeatherChartView_chart_show_grid:
                        show_grid = a.getBoolean(attr, true);
                        break;

                    // Hiding labels leaves label_height at zero; if labels are shown after a serie
                    // was parsed, the heights are measured here.
                    case R.styleable.WeatherChartView_chart_show_label:
                        show_label = a.getBoolean(attr, true);
                        update_label_param();
                        break;
                }
            }
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed at every draw, so the layout follows size changes without tracking them
        // elsewhere.
        inner_rect.left = 0;
        inner_rect.top = 0;
        inner_rect.right = getWidth();
        inner_rect.bottom = getHeight();

        clear_view(canvas, inner_rect);

        if (show_label) {draw_label(canvas, inner_rect); }
        if (show_grid) {draw_grid(canvas, inner_rect); }
        if (value1 != null) {
            // draw_temp_tip measures and draws tips with whatever text size the paint holds, so it
            // is set here first.
            mPaint.setTextSize(text_size);

            draw_temperature_points(canvas, inner_rect);
        }
    }

    private void clear_view(Canvas canvas, RectF rect) {
        // Fill
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x00000000);
        // Width and height serve as right and bottom because left and top are always zero here.
        canvas.drawRect(rect.left, rect.top, rect.width(), rect.height(), mPaint);
    }

    /**
     * Height of the label strip at the bottom; every layout step goes through this so hidden
     * labels take no room.
     */
    private float get_label_height() {
        if (show_label){
            return label_height;
        } else {
            return 0.0f;
        }
    }

    /**
     * Reads tips1, and tips2 when show_value2 is set, so it must only run after set_serie has
     * filled them; both callers check show_tip, which is only true after parsing.
     */
    private void update_tip_param()
    {
        Rect bound = new Rect();
        String s;

        mPaint.setTextSize(text_size);

        tip1_height = 0;
        for (int i = 0; i < tips1.length; i++) {
            s = tips1[i];
            mPaint.getTextBounds(s, 0, s.length(), bound);

            if (bound.height() > tip1_height){
                tip1_height = bound.height();
            }
        }

        tip2_height = 0;
        if (show_value2) {
            for (int i = 0; i < tips2.length; i++) {
                s = tips2[i];
                mPaint.getTextBounds(s, 0, s.length(), bound);

                if (bound.height() > tip2_height){
                    tip2_height = bound.height();
                }
            }
        }
    }

    /**
     * The minimum and maximum cover both series when value2 is shown, so both lines share one
     * scale; for value1 {3,-1} and value2 {8,5} this gives min -1 and max 8.
     */
    private void update_value_param()
    {
        value_max = -200.0f;
        value_min = 200.0f;

        for(int i = 0; i < value1.length; i++){
            if (value1[i] > value_max) {
                value_max = value1[i];
            }

            if (value1[i] < value_min) {
                value_min = value1[i];
            }
        }

        if (show_value2) {
            for (int i = 0; i < value2.length; i++) {
                if (value2[i] > value_max) {
                    value_max = value2[i];
                }

                if (value2[i] < value_min) {
                    value_min = value2[i];
                }
            }
        }
    }

    private void update_label_param()
    {
        Rect bound = new Rect();
        String s;

        label_height = 0.0f;

        // Text size is set before measuring because mPaint may hold a different size from earlier
        // drawing.
        mPaint.setTextSize(text_size);

        // labels stay unset until a serie has been given
        if (show_label && labels != null) {
            for (int i = 0; i < labels.length; i++) {
                s = labels[i];
                mPaint.getTextBounds(s, 0, s.length(), bound);

                if (label_height < bound.height()) {
                    label_height = bound.height();
                }
            }
        }
    }

    /**
     * A null source throws NullPointerException at length(), and a non-numeric value throws
     * NumberFormatException from Float.parseFloat.
     */
    public void set_serie(String source){
        String []fields;

        // An empty string splits to one empty field, which would reach Float.parseFloat(""), so it
        // is turned into zero fields instead.
        if (source.length() == 0){
            fields = new String[0];
        } else {
            fields = source.split(",");
        }

        extract_labels(fields);

        show_value2 = extract_value1(fields);
        show_tip = extract_tips1(fields);

        if (show_value2){
            extract_value2(fields);

            // extract_tips2 is called before the || so tips2 is filled even when tips1 already set
            // show_tip; written the other way round, short-circuiting would leave tips2 unset.
            show_tip = extract_tips2(fields) || show_tip;
        }

        // Heights are measured with the text_size current at this call; init measures them again
        // when the text size attribute comes after the serie. A serie without tips reserves no
        // room for them.
        update_label_param();
        update_value_param();
        if (show_tip) { update_tip_param(); } else { tip1_height = 0; tip2_height = 0; }


        this.invalidate();
    }

    /**
     * The returned flag is not used by set_serie; labels keep one entry per field either way.
     */
    private boolean extract_labels(String [] fields)
    {
        ArrayList<String> list = new ArrayList<>();
        String [] subfields;
        boolean found = false;

        // A field without "|" gets an empty label, so labels stay index-aligned with value1.
        for (int i = 0; i < fields.length; i++) {
            subfields = fields[i].split("\\|");
            if (subfields.length > 1) {
                // A literal backslash followed by n in the serie becomes a real line break in the
                // label.
                list.add(subfields[1].replace("\\n" ,"\n"));
                found = true;
            } else {
                list.add("");
            }
        }

        labels = new String[list.size()];

        for(int i = 0; i<list.size(); i++){
            labels[i] = list.get(i);
        }


        return found;
    }

    /**
     * Returns true as soon as any field has a second value after "~", which turns on the upper
     * series for the whole chart.
     */
    private boolean extract_value1(String [] fields) {
        ArrayList<Float> list = new ArrayList<>();
        String [] subfields;
        String [] values;
        boolean found = false;

        for (int i = 0; i < fields.length; i++) {
            subfields = fields[i].split("\\|");
            if (subfields.length > 1) {
                values = subfields[0].split("~");
            } else {
                values = fields[i].split("~");
            }

            if (values.length > 1){found = true;}

            if (values[0] != null) {
                list.add(Float.parseFloat(values[0]));
            } else {
                list.add(0f);
            }
        }

        value1 = new float[list.size()];

        for(int i = 0; i<list.size(); i++){
            value1[i] = list.get(i);
        }

        return found;
    }

    /**
     * Only the part before "~" becomes the lower tip; the part after it belongs to tips2.
     */
    private boolean extract_tips1(String [] fields)
    {
        ArrayList<String> list = new ArrayList<>();
        String [] subfields;
        boolean found = false;

        for (int i = 0; i < fields.length; i++) {
            subfields = fields[i].split("\\|");
            if (subfields.length > 2) {
                list.add(subfields[2].split("~")[0].replace("\\n" ,"\n"));
                found = true;
            } else {
                list.add("");
            }
        }

        tips1 = new String[list.size()];

        for(int i = 0; i<list.size(); i++){
            tips1[i] = list.get(i);
        }

        return found;
    }

    /**
     * A field without "~" repeats its first value, so in a mixed serie both lines pass through
     * that point.
     */
    private void extract_value2(String [] fields) {
        ArrayList<Float> list = new ArrayList<>();
        String [] subfields;
        String [] values;

        for (int i = 0; i < fields.length; i++) {
            subfields = fields[i].split("\\|");
            if (subfields.length > 1) {
                values = subfields[0].split("~");
            } else {
                values = fields[i].split("~");
            }

            if (values.length > 1) {
                list.add(Float.parseFloat(values[1]));
            } else {
                list.add(Float.parseFloat(values[0]));
            }
        }

        value2 = new float[list.size()];

        for(int i = 0; i<list.size(); i++){
            value2[i] = list.get(i);
        }
    }

    /**
     * Returns true for any field with a tip section, even when that section has no second tip
     * after "~".
     */
    private boolean extract_tips2(String [] fields)
    {
        ArrayList<String> list = new ArrayList<>();
        String [] subfields;
        String [] values;
        boolean found = false;

        for (int i = 0; i < fields.length; i++) {
            subfields = fields[i].split("\\|");
            if (subfields.length > 2) {
                values = subfields[2].split("~");
                if (values.length > 1) {
                    list.add(values[1].replace("\\n" ,"\n"));
                } else {
                    list.add("");
                }

                found = true;
            } else {
                list.add("");
            }
        }

        tips2 = new String[list.size()];

        for(int i = 0; i<list.size(); i++){
            tips2[i] = list.get(i);
        }


        return found;
    }

    /**
     * Centers the measured glyph bounds on the box, or aligns them to its left edge; bound.top is
     * negative above the baseline, so for a box centered at y 50 with top -10 and height 12 the
     * baseline lands at 50 - 6 + 10 = 54 and the text spans 44 to 56.
     */
    private void draw_text_at_box(Canvas canvas, RectF rect, String s, boolean center)
    {
        Rect bound = new Rect();

        mPaint.getTextBounds(s, 0, s.length(), bound);

        if (center){
            canvas.drawText(s,
                    rect.centerX() - bound.width()/2 - bound.left,
                    rect.centerY() - bound.height()/2 - bound.top,
                    mPaint);
        }else{
            canvas.drawText(s,
                    rect.left - bound.left,
                    rect.centerY() - bound.height()/2 - bound.top,
                    mPaint);
        }
    }

    private void draw_text_at_box(Canvas canvas, RectF rect, String s)
    {
        draw_text_at_box(canvas, rect, s, true);
    }

    /**
     * The view is split into one column per value, step pixels wide; each label is centered in its
     * column within the bottom strip, and labels has the same length as value1.
     */
    private void draw_label(Canvas canvas, RectF rect)
    {
        String s;

        if (value1 == null || value1.length == 0) {
            return;
        }

        mPaint.setColor(label_color);
        mPaint.setTextSize(text_size);

        float step = rect.width() / value1.length;
        RectF sub_rect = new RectF(rect.left, rect.bottom - get_label_height(), rect.left + step, rect.bottom);

        for (int i = 0; i < labels.length; i++) {
            s = labels[i];
            draw_text_at_box(canvas, sub_rect, s);

            sub_rect.offset(sub_rect.width(), 0);
        }
    }

    /**
     * Draws one horizontal line LABEL_LINE_SPACE above the label strip.
     */
    private void draw_grid(Canvas canvas, RectF rect)
    {
        float y = rect.bottom - get_label_height() - LABEL_LINE_SPACE;

        mPaint.setColor(tint_color);
        mPaint.setStrokeWidth(GRID_LINE_WIDTH);
        canvas.drawLine(rect.left, y, rect.right, y, mPaint);
    }

    /**
     * Prints the current min and max in red in two 20-pixel rows at the top, then a diagonal and
     * an outline of the given rect.
     */
    public void draw_dump(Canvas canvas, RectF rect)
    {
        mPaint.setColor(Color.RED);

        String s = "min:" + value_min;
        RectF tip_rect = new RectF();

        tip_rect.left = 0;
        tip_rect.top = 0;
        tip_rect.right = rect.width();
        tip_rect.bottom = 20;
        draw_text_at_box(canvas, tip_rect, s, false);

        s = "max:" + value_max;
        tip_rect.offset(0, 20);
        draw_text_at_box(canvas, tip_rect, s, false);

        canvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, mPaint);
        canvas.drawRect(rect, mPaint);
    }

    /**
     * Filled markers are a translucent white disc with a white disc of two thirds the radius on
     * top; outlined markers are a stroked circle in the paint's current color, which the callers
     * set to white.
     */
    private void draw_temp_point(PointF p, float size, Canvas canvas, boolean is_max)
    {
        if (solid || is_max) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.argb(180, 255, 255, 255)); //0xB4FFFFFF
            canvas.drawCircle(p.x, p.y, size, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, size * 2 / 3, mPaint);
        }else{
            mPaint.setStrokeWidth(POINT_LINE_WIDTH);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(p.x, p.y, size, mPaint);
        }
    }

    /**
     * Places the tip box horizontally centered on the point and point_size away from its center:
     * above the point when is_upper, below it otherwise.
     */
    private void draw_temp_tip(PointF p, String s, Canvas canvas, boolean is_upper)
    {
        Rect bound = new Rect();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.getTextBounds(s, 0, s.length(), bound);

        RectF rect = new RectF();
        rect.left = p.x - bound.width()/2 - bound.left;
        if (is_upper) {
            rect.top = p.y - bound.height() - point_size;
        }else{
            rect.top = p.y + point_size;
        }
        rect.right = rect.left + bound.width();
        rect.bottom = rect.top + bound.height();

        draw_text_at_box(canvas, rect, s);
    }

    /**
     * Builds the series path; when smooth, each segment is a cubic curve whose control points lie
     * dx to the right of the start and dx to the left of the end, along the averaged slopes of the
     * neighboring segments.
     */
    private Path get_zig_line_path(ArrayList<PointF> points)
    {
        Path path = new Path();
        PointF p0;

        PointF pDown = new PointF();
        PointF pUp = new PointF();

        int i;
        float postslope, lowslope, upslope, dx;

        if (points.size() <= 0 ){
            return path;
        }

        p0 = points.get(0);
        lowslope = 0.0f;
        // dx comes from the first pair only, which holds because the points are evenly spaced;
        // with exactly two points dx is zero, the control points fall on the endpoints and the
        // segment is straight.
        if (points.size() > 2){
            PointF p = points.get(1);
            postslope = (p.y - p0.y) / (p.x - p0.x);
            dx = (points.get(1).x - p0.x)/3;
        }else {
            postslope = 0.0f;
            dx = 0;
        }

        path.moveTo(p0.x, p0.y);

        // lowslope: previous segment, postslope: current segment, upslope: next segment
        for (i = 1; i < points.size(); i++) {
            PointF p = points.get(i);

            if (smooth) {
                if (i < points.size() - 1 ) {
                    PointF p2 = points.get(i + 1);
                    upslope = (p2.y - p.y)/(p2.x - p.x);
                }else {
                    upslope = postslope;
                }

                // lowslope starts at zero, so the first point's tangent is half the first
                // segment's slope; at the last point upslope copies postslope. Example with dx
                // 33.3 from (50,200) to (150,150), next (250,180): slopes 0, -0.5, 0.3 give
                // control points (83.3,191.7) and (116.7,153.3).
                float slope = (lowslope + postslope) / 2;

                pDown.x = p0.x + dx;
                pDown.y = p0.y + slope*dx;
                pUp.x = p.x - dx;
                pUp.y = p.y - (postslope + upslope) / 2 * dx;

                path.cubicTo(pDown.x, pDown.y, pUp.x, pUp.y, p.x, p.y);

                lowslope = postslope;
                p0 = p;
                postslope = upslope;
            } else {
                path.lineTo(p.x, p.y);
            }
        }

        return path;
    }

    /**
     * The rectangle is clockwise and the circles counter-clockwise, so under the default winding
     * fill the circles become holes and the clip keeps the line out of each marker; with the
     * default sizes the radius is (12 + 3 - 0.5) / 2 = 7.25.
     */
    private Path get_point_path(ArrayList<PointF> points, RectF rect)
    {
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);

        float radius = (point_size + POINT_LINE_WIDTH - 0.5f) / 2;

        for(int i = 0; i < points.size(); i++){
            PointF p = points.get(i);
            path.addCircle(p.x, p.y, radius, Path.Direction.CCW);
        }

        return path;
    }

    private void draw_zig_line(ArrayList<PointF> points, RectF rect, Canvas canvas, int color)
    {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);

        Path path = get_zig_line_path(points);
        Path point_path = get_point_path(points, rect);
        mPaint.setStrokeJoin(Paint.Join.BEVEL);
        mPaint.setStrokeWidth(WAVE_LINE_WIDTH);

        // Save and restore limit the clip to this one path, so later markers and tips are drawn
        // everywhere.
        canvas.save();
        canvas.clipPath(point_path);
        canvas.drawPath(path, mPaint);
        canvas.restore();
    }

    private void draw_temperature_points(Canvas canvas, RectF rect)
    {
        PointF p;

        if (value1 == null || value1.length == 0) {
            return;
        }

        mPaint.setColor(tint_color);

        // Points sit at the centers of their columns. With height 300, point_size 12, label height
        // 15 and both tip heights 14, start_y = 300 - 24 - 3 - 15 - 14 - 2 = 242 and max_value_len
        // = 242 - 12 - 14 = 216, then 202 once the upper tips are reserved.
        float step = rect.width() / value1.length;
        float start_x =  step / 2;
        float start_y =  rect.bottom - point_size * 2 - POINT_LINE_WIDTH - get_label_height()
                - tip1_height - LABEL_LINE_SPACE;
        float max_value_len = start_y - rect.top - point_size - tip1_height;

        if (show_value2) { max_value_len -= tip2_height; }

        // Each value is raised by (value - min) * max_value_len / span above start_y; with min -1,
        // max 8 and length 202, the value 3 rises 4 * 202 / 9, about 89.8 pixels, and the maximum
        // rises the full 202.
        float max_display_value = value_max - value_min;
        // A single point or a flat serie has no span: its points sit on the baseline.
        if (max_display_value == 0) { max_display_value = 1.0f; }

        // Filled markers are drawn larger by the stroke width so they match the outer edge of an
        // outlined circle.
        final float display_point_size = solid ? (point_size + POINT_LINE_WIDTH) : point_size;

        ArrayList<PointF> points = new ArrayList<>();
        float point_radius = display_point_size / 2;

        // The upper series is drawn first, so the lower series and its markers paint over it where
        // they overlap.
        if (show_value2){
            float x = start_x;
            points.clear();
            for (int i = 0; i < value2.length; i++) {
               float y = (value2[i] - value_min) * max_value_len / max_display_value;

                PointF point = new PointF(x, start_y - y);
                points.add(point);

                if (show_tip) {draw_temp_tip(point, tips2[i], canvas, true); }

                x += step;
            }

            draw_zig_line(points,rect, canvas, line_color1);

            mPaint.setColor(Color.WHITE);
            for (int i = 0; i < points.size(); i++) {
                p = points.get(i);
                // Exact equality works because value_max is copied from these arrays; only points
                // equal to the maximum of both series are highlighted, and such points are always
                // drawn filled, one pixel larger when not solid.
                boolean is_max = value2[i] == value_max;

                float real_radius = point_radius;
                if (!solid && is_max){
                    real_radius += 1.0f;
                }

                draw_temp_point(p, real_radius, canvas, is_max);
            }
        }

        points.clear();
        for (int i = 0; i < value1.length; i++) {
            float y = (value1[i] - value_min) * max_value_len / max_display_value;

            PointF point = new PointF(start_x, start_y - y);
            points.add(point);

            if (show_tip) {draw_temp_tip(point, tips1[i], canvas, false); }

            start_x += step;
        }

        draw_zig_line(points,rect, canvas, line_color2);

        mPaint.setColor(Color.WHITE);
        for (int i = 0; i < points.size(); i++) {
            p = points.get(i);
            boolean is_max = value1[i] == value_max;

            float real_radius = point_radius;
            if (!solid && is_max){
                real_radius += 1.0f;
            }

            draw_temp_point(p, real_radius, canvas, is_max);
        }

        //draw vertical lines from the points down to the labels
        if (show_grid) {
            mPaint.setStrokeWidth(GRID_LINE_WIDTH);
            mPaint.setColor(tint_color);

            float yAxis = rect.bottom - get_label_height();
            float pointRadius = point_size / 2;

            for (int i = 0; i < points.size(); i++) {
                p = points.get(i);
                canvas.drawLine(p.x, p.y + pointRadius, p.x, yAxis, mPaint);
            }
        }
    }
}
