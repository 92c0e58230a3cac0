/*
 * Shows a sequence of product images one at a time, with step buttons, an optional type selector
 * and a timed auto-play. Every onStart builds a fresh ProductAdapter from the action and observes
 * it, and each data change jumps back to index 0. set_index is the single path that clamps the
 * index, enables the two step buttons and loads the entry's title and image URL. Picking a segment
 * sets the adapter's element type, and play_step moves the index forward once a second.
 */
package com.beltavel.lzweather.activity;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.ActionEntry;
import com.beltavel.lzweather.data.ProductAdapter;
import com.beltavel.lzweather.data.ProductEntry;
import com.beltavel.lzweather.view.NetImageView;
import com.beltavel.lzweather.view.SegmentView;

public class ImageViewerActivity extends Level2_Activity implements SegmentView.SegmentListener {
	private ProductAdapter adapter;
	private NetImageView niv_image;
	private ImageButton ib_play;
	private ImageButton ib_pre;
	private ImageButton ib_next;
	private TextView tv_time;
	private LinearLayout ll_type;
	private SegmentView sv_type;
	private int index;
	
	@Override
	protected void init(Bundle savedInstanceState) {				
		ib_play.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_play();
			}			
		});
		ib_pre.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_pre();
			}			
		});
		ib_next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				do_next();
			}			
		});						
		tv_time.setText("");
		sv_type.setSegmentListener(this);
		// init runs in onCreate before onStart creates the adapter, so this call only clamps to 0
		// and disables both step buttons.
		set_index(0);
	}
	@Override
	protected void getControls() {
		super.getControls();
		niv_image = (NetImageView) findViewById(R.id.niv_image);
		ib_play = (ImageButton) findViewById(R.id.ib_play);
		ib_pre = (ImageButton) findViewById(R.id.ib_pre);
		ib_next = (ImageButton) findViewById(R.id.ib_next);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		sv_type = (SegmentView) findViewById(R.id.sv_type);
	}	
	/**
	 * ib_pre moves to the higher index and ib_next to the lower one, and set_index enables each
	 * button to match.
	 */
	private void do_pre() {
		set_index(index + 1);
	}
	private void do_next() {
		set_index(index - 1);		
	}
	/**
	 * Clamps into 0..count-1: with 5 items, 7 becomes 4 and -2 becomes 0. With an empty adapter, 0
	 * becomes -1, which set_index tolerates because it returns before reading an item.
	 */
	private int limit_index(int idx) {
		if(idx < 0)
			return 0;
		if(adapter != null && idx>=adapter.getCount())
			return adapter.getCount()-1;
		return idx;
	}	
	private void set_index(int idx) {
		index = limit_index(idx);
		ib_next.setEnabled(index > 0);
		ib_pre.setEnabled(adapter != null && adapter.getCount()-1 > index);
		if(adapter == null || adapter.getCount() == 0)
			return;
		
		ProductEntry en = (ProductEntry) adapter.getItem(index);
		tv_time.setText(en.title);
		niv_image.setImageUrl(en.file_name);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		index = 0;
		
		ActionEntry act = getAction();
		adapter = new ProductAdapter(this, act.code, act.type, act.show_unread);
		adapter.registerDataSetObserver(new DataSetObserver(){
			@Override
			public void onChanged() {
				on_data_changed();
			}			
		});	
		// The type string is a comma-separated list of segment titles; a null or empty value hides
		// the selector row.
		String type = getAction().type;
		boolean has_type = type != null && type.length()>0;
		ll_type.setVisibility(has_type?View.VISIBLE:View.GONE);		
		if(has_type) {
			sv_type.setTitles(type.split(","), true);
		}
		ib_right.setVisibility(View.INVISIBLE);
	}
	private void on_data_changed() {
		adapter.getProducts();
		set_index(0);
	}

	@Override
	public boolean can_change(int old_index, int new_index) {
		return true;
	}

	@Override
	public void segment_changed(int new_index) {
		// Segments are counted from 0 while the element type is set from 1, so the first segment
		// selects type 1.
		adapter.setmEleType(new_index+1);
	}
	
	@Override
	protected int getlayout() {
		return R.layout.activity_image_viewer;
	}
	private boolean playing = false;
	private Runnable play_step = new Runnable(){
		@Override
		public void run() {
			set_index(index + 1);
			// Playing continues only while another item remains. At the last index the flag is
			// cleared, so the next press of play toggles it on rather than off.
			playing = adapter != null && index < adapter.getCount() - 1;
			if(playing)
				ib_play.postDelayed(this, 1000);
		}
	};
	/**
	 * Steps to the next image every second until the last one; a press while playing stops.
	 */
	private void do_play() {
		// Removing any pending step first means a second press cannot leave two chains of posts
		// running.
		ib_play.removeCallbacks(play_step);
		playing = !playing;
		if(playing)
			ib_play.postDelayed(play_step, 1000);
	}
}
