/*
 * A row inflated from select_view that toggles its selected state on click and mirrors that state
 * into a bound IdNameEntry and the Global station list. setEntry must be called before the first
 * click, because toggleSelect reads entry. After binding, a Handler message posted 100 ms later
 * reapplies the entry's name and checked flag through update.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.IdNameEntry;
import com.beltavel.lzweather.frame.Global;

public class StationSelectView extends FrameLayout {
	
	private TextView tv_title;

	private IdNameEntry entry = null;

	public StationSelectView(Context context) {
		super(context, null, 0);
		init(context, null, 0);
	}

	public StationSelectView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs, 0);
	}

	public StationSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater.from(getContext()).inflate(
				R.layout.select_view, this, true
		);
		getControls();
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggleSelect();
			}
		});
	}
	
	/**
	 * Flips the view's state first, then copies it into entry.checked and adds or removes the
	 * entry's ID in Global, so all three agree after each click.
	 */
	private void toggleSelect(){
		setSelected(!isSelected());
		entry.checked = isSelected();
		if(isSelected())
			Global.addStation(entry.ID);
		else
			Global.removeStation(entry.ID);
		
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			update();
		}
	};
	
	public void setEntry(IdNameEntry entry){
		this.entry = entry;
		setText(entry.name);
		setSelected(this.entry.checked);
		mHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	public void setText(String title){
		tv_title.setText(title);
	}
	
	private void getControls(){
		tv_title = (TextView)findViewById(R.id.tv_title);
	}
	
	private void update(){
		setText(entry.name);
		setSelected(entry.checked);
	}
}
