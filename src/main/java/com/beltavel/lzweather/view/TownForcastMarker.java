/*
 * Compound marker view that inflates a forecast layout into itself and shows a town's name,
 * weather description, low and high temperature and an icon. Every constructor runs init, which
 * inflates the layout and caches the five child views, so the setters can be called straight after
 * construction.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.lzweather.R;

public class TownForcastMarker extends FrameLayout {

    private TextView tv_name, tv_weather, tv_temp_low, tv_temp_high;
    private ImageView iv_icon;

    public TownForcastMarker(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TownForcastMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TownForcastMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Attaching to this view as root makes the layout's views children of the marker, which is
        // why findViewById below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.town_forcast_marker, this, true);
        tv_name = findViewById(R.id.tv_name);
        tv_weather = findViewById(R.id.tv_weather);
        tv_temp_low = findViewById(R.id.tv_temp_low);
        tv_temp_high = findViewById(R.id.tv_temp_high);
        iv_icon = findViewById(R.id.iv_icon);
    }

    public void setIcon(Drawable d) {
        this.iv_icon.setImageDrawable(d);
    }

    /**
     * Each value is shown exactly as given, so any unit or formatting must already be in the
     * strings.
     */
    public void setText(String name, String weather, String temp_low, String temp_high) {
        this.tv_name.setText(name);
        this.tv_weather.setText(weather);
        this.tv_temp_low.setText(temp_low);
        this.tv_temp_high.setText(temp_high);
    }
}
