/*
 * Builds a map marker with a coloured DotView, a station name and a value, by inflating a layout
 * into this frame and keeping its three children. Callers set the dot colour, the value's text
 * colour and both texts through setters after construction. The attributes and style passed to the
 * constructors are not read.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;

public class MonitorMapMarker extends FrameLayout {
    private DotView rrv_dot;
    private TextView tv_name;
    private TextView tv_value;

    public MonitorMapMarker(Context context) {
        super (context);
        init(context, null, 0);
    }

    public MonitorMapMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MonitorMapMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // 加载布局文件
        LayoutInflater.from(getContext()).inflate(R.layout.monitor_map_marker, this, true);
        // 获取控件
        rrv_dot = (DotView)findViewById(R.id.rrv_dot);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_value = (TextView)findViewById(R.id.tv_value);
    }

    public void setDotColor (int color) {
        rrv_dot.setBgColor(color);
    }
    /**
     * Colours only the value line; the name keeps the colour from the layout.
     */
    public void setTextColor (int color) {
        tv_value.setTextColor(color);
    }
    public void setText (String name, String text){
        tv_name.setText(name);
        tv_value.setText(text);
    }
}
