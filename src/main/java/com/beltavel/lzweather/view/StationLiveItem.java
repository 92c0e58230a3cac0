/*
 * Inflates the item_station_live layout into itself, then exposes setters that fill in its station
 * name and value texts and show or hide its trailing icon. Each constructor calls init, which
 * looks up the three child views once, so the setters work right after construction.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.lzweather.R;

public class StationLiveItem extends FrameLayout {

	private TextView tv_station_name;
	private TextView tv_value;
	private ImageView iv_go_ahead;
	
	public StationLiveItem(Context context) {
		super(context, null, 0);
		init(context, null, 0);
	}

	public StationLiveItem(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs, 0);
	}

	public StationLiveItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater.from(getContext()).inflate(
				R.layout.item_station_live, this, true
		);
		tv_station_name = (TextView)findViewById(R.id.tv_station_name);
		tv_value = (TextView)findViewById(R.id.tv_value);
		iv_go_ahead = (ImageView)findViewById(R.id.iv_go_ahead);
	}
	
	public void setText(String station,String value){
		tv_station_name.setText(station);
		tv_value.setText(value);
	}
	
	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE and passes it straight to the icon.
	 */
	public void setIconVisible(int visible){
		iv_go_ahead.setVisibility(visible);
	}

}
