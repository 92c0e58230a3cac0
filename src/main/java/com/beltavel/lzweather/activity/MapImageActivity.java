/*
 * Shows a series of map products as an image overlay on an AMap 2D map, stepped with two buttons.
 * The dataset reports data through onMapProductData, which resets to the first entry. set_index
 * clamps the index, sets the buttons and title, and asks Volley's ImageLoader for the entry's
 * image. addMapImage then turns the bitmap into a single ground overlay sized from the entry's map
 * parameters. The activity forwards its onResume, onPause, onSaveInstanceState and onDestroy calls
 * to the map view, and init passes it the saved state.
 */
package com.beltavel.lzweather.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.MapProductDataset;
import com.beltavel.lzweather.data.MapProductEntry;
import com.beltavel.lzweather.frame.Global;

public class MapImageActivity extends Level2_Activity implements MapProductDataset.Listener {
	private MapProductDataset dataset = new MapProductDataset();
	private AMap aMap;
	private MapView mv_map;
	private ImageButton ib_pre;
	private ImageButton ib_next;
	private TextView tv_time;
	private int index;
	@Override
	protected void init(Bundle savedInstanceState) {
		this.aMap = mv_map.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// init runs inside onCreate, so this is where the MapView receives the saved state; here
		// getMap is called before it.
		mv_map.onCreate(savedInstanceState);
		Global.centerMap2Lanzhou(aMap);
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
		// The listener is set in init so that it is in place before onStart hands the dataset its
		// code.
		this.dataset.setListener(this);
	}
	@Override
	protected void getControls() {
		super.getControls();
		this.mv_map = (MapView) findViewById(R.id.mv_map);
		ib_pre = (ImageButton) findViewById(R.id.ib_pre);
		ib_next = (ImageButton) findViewById(R.id.ib_next);		
		tv_time = (TextView) findViewById(R.id.tv_time);		
	}
	private void do_pre() {
		set_index(index + 1);
	}
	private void do_next() {
		set_index(index - 1);		
	}
	/**
	 * With an empty dataset, 0 becomes -1; set_index returns before reading an item, so no lookup
	 * happens.
	 */
	private int limit_index(int idx) {
		if(idx < 0)
			return 0;
		if(dataset != null && idx>=dataset.getCount())
			return dataset.getCount()-1;
		return idx;
	}
	private String getMapping() {
		// The action's "mapping" parameter decides how the entry's Lat/Lon anchor the image; only
		// "center" gets separate handling.
		return getAction().getParam().get("mapping");
	}
	private void set_index(int idx) {
		index = limit_index(idx);
		ib_next.setEnabled(index > 0);
		ib_pre.setEnabled(dataset != null && dataset.getCount()-1 > index);
		if(dataset == null || dataset.getCount() == 0)
			return;
		
		MapProductEntry en = dataset.getItem(index);
		// The title shows while the image loads and is replaced by the 发布时间 value once addMapImage
		// runs.
		tv_time.setText(en.标题);
		setMapImage(en);
	}
	
	private void setMapImage(MapProductEntry en) {
		Global.$().getImageLoader().get(en.FileName, new MapImageListener(en));		
	}
	@Override
	public void onMapProductData(MapProductDataset ds) {
		Global.debugLog("MapImageActivity", String.format("%d", ds.getCount()));
		set_index(0);
	}
	@Override
	public void onStart() {
		super.onStart();
		ib_right.setVisibility(View.INVISIBLE);
		dataset.setFCode(getAction().code);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mv_map.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mv_map.onPause();
	}	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mv_map.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mv_map.onDestroy();
	}
	private class MapImageListener implements ImageLoader.ImageListener {
		private MapProductEntry en;
		public MapImageListener(MapProductEntry en) {
			this.en = en;
		}
		/**
		 * Load errors are ignored, which leaves the previous overlay and text in place.
		 */
		@Override
		public void onErrorResponse(VolleyError arg0) {			
		}
		@Override
		public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
			addMapImage(arg0.getBitmap(), en);
		}
		
	}
	private void addMapImage(Bitmap b, MapProductEntry en) {
		if(b == null)
			return;
		MapProductEntry.LZMapParam p = en.map;
		int width = b.getWidth();
		int height = b.getHeight();
		
		// dw and dh are half the image extent in map units, namely resolution times pixel count
		// divided by 2. For example, Hresolution 0.01 and width 600 give dw 3.0.
		double dw = p.Hresolution * width / 2;
		double dh = p.Vresolution * height / 2;
		double west, east, north, south;
		// With "center", the image spans dw and dh on either side of Lat/Lon. Otherwise Lat/Lon is
		// one corner and the image extends 2*dw and 2*dh from it.
		if("center".equals(getMapping())) {
			west = p.Lon + dw;
			east = p.Lon - dw;
			north = p.Lat + dh;
			south = p.Lat - dh;
		}
		else {
			west = p.Lon;
			east = p.Lon + dw * 2;
			north = p.Lat;
			south = p.Lat + dh * 2;
		}
		LatLng pos = new LatLng(p.Lat, p.Lon);
		// Clearing first keeps a single overlay on the map, so each step replaces the previous
		// image.
		aMap.clear();		
		LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(south, west)).include(new LatLng(north, east)).build();			
		aMap.addGroundOverlay(new GroundOverlayOptions()
		.anchor(0.5f, 0.5f)
		.transparency(0.1f)
		.image(BitmapDescriptorFactory.fromBitmap(b))
		.positionFromBounds(bounds));
		
		tv_time.setText(en.发布时间);
		// Only the first image that loads recenters the map on its Lat/Lon, so later steps keep
		// the user's pan and zoom.
		if(first) {
			first = false;
			Global.centerMap2Local(aMap, pos);
		}
		return;
	}
	private boolean first = true;
	@Override
	protected int getlayout() {
		return R.layout.activity_map_image;
	}
}
