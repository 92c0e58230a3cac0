/*
 * Lists stations by region in a grid. onCreate creates a StationSelectAdapter and starts its load
 * before the grid is bound to it. The right nav button opens a menu of the adapter's regions, and
 * picking one makes that region current. onStart switches back to the first region each time the
 * screen becomes visible.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.IdNameEntry;
import com.beltavel.lzweather.data.StationSelectAdapter;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.view.L2NavBar;

public class StationSelectActivity extends Activity {
	
	private L2NavBar lnb_top;
	private GridView gv_list;
	private StationSelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_select);
		adapter = new StationSelectAdapter(this);
		adapter.loadData();
		getControls();
	}

	private void getControls(){
		lnb_top = (L2NavBar) findViewById(R.id.lnb_top);
		ImageButton btn_left = lnb_top.getLeftButton();
		btn_left.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		ImageButton btn_right = lnb_top.getRightButton();
		btn_right.setImageResource(R.drawable.list);
		btn_right.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				do_select_region();
				
			}
		});
		
		gv_list = (GridView) findViewById(R.id.gv_list);
		gv_list.setAdapter(adapter);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		getIntent().getStringExtra("parent");
		// Index 0 is the first entry in the adapter's region list, so any region chosen earlier is
		// reset when the user returns.
		adapter.setCurRegion(0);
	}
	
	private void do_select_region(){
		Global.debugLog("StationSelectActivity", "selectregsion");
		IdNameEntry regions [] = adapter.getRegions();
		int len = regions.length;
		String[] list_items =  new String [len];
		for(int i = 0; i < len; i++){
			list_items[i] = regions[i].name;
		}
		        // The menu entries follow the order of regions, so which maps directly to
		        // regions[which].
		        DialogInterface.OnClickListener listener  = new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adapter.setCurRegion(which);						
					}
				};
        Global.showMenu(this, list_items, listener);
	}
}
