/*
 * Shows town forecasts as markers on an AMap map. onStart calls loadData, which asks DataCache for
 * the forcasttown category with the last publication time and the selected time segment, passing
 * this activity as the listener. OnDataFetched stores the new publication time and segment list,
 * rebuilds towns, starts the icon downloads and redraws the markers, and each icon that arrives
 * triggers another full redraw. pub_time, time_seg and selected_seg carry state from one reply
 * into the next request, and the segment menu changes selected_seg and reloads.
 */
package com.beltavel.lzweather.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.DataCache;
import com.beltavel.lzweather.data.RequestQueue;
import com.beltavel.lzweather.data.TownForcastEntry;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.view.SwitchView;
import com.beltavel.lzweather.view.TownForcastMarker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TownForcastActivity extends Level2_Activity implements RequestQueue.CacheDataListener {
	
	private MapView mv_map;
	private TextView tv_pub_time;
	private TextView tv_time_segment;
	private ImageButton ib_select;
	private SwitchView sv_map_type;
	/**
	 * Maps an icon URL to its drawable; a null value means the download was started but no bitmap
	 * has arrived yet.
	 */
	private HashMap<String, Drawable> image_map = new HashMap<String, Drawable>();
	private List<TownForcastEntry> towns = new ArrayList<TownForcastEntry>();
	private String pub_time = "";
	private CharSequence [] time_seg = new CharSequence[0];
	private AMap aMap;
	private int selected_seg = 0;
	
	public TownForcastActivity(){
		
	}
	
	private String getSelSeg(){
		// Before the first reply time_seg is empty, so the request goes out with an empty segment.
		if(time_seg.length > 0){
			return (String)time_seg[selected_seg];
		}
		return "";
	}
	
	private void setSegIndex(int seg_index){
		selected_seg = seg_index;
		refresh();
	}
	
	private void refresh(){
		loadData();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		loadData();
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		aMap = mv_map.getMap();
		UiSettings settings = aMap.getUiSettings();
		settings.setZoomControlsEnabled(false);
		// MapView needs its lifecycle calls forwarded; onResume, onPause, onSaveInstanceState and
		// onDestroy below pass theirs on as well.
		mv_map.onCreate(savedInstanceState);
		Global.centerMap2Lanzhou(aMap);
		ib_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				do_select();
				
			}
		});
		sv_map_type.setListener(new SwitchView.onSwitchSelectListener() {
			
			@Override
			public void onSwitchSelect(int index) {
				AMap map = mv_map.getMap();
				// Switch position 0 selects the normal map; any other position selects satellite.
				if(index == 0){
					map.setMapType(AMap.MAP_TYPE_NORMAL);
				} else {
					map.setMapType(AMap.MAP_TYPE_SATELLITE);
				}			
				
			}
		});

	}

	@Override
	protected void getControls(){
		super.getControls();
		tv_pub_time = (TextView) findViewById(R.id.tv_pub_time);
		tv_time_segment = (TextView) findViewById(R.id.tv_time_segment);
		sv_map_type = (SwitchView) findViewById(R.id.sv_map_type);
		ib_select = (ImageButton) findViewById(R.id.ib_select);
		mv_map = (MapView) findViewById(R.id.mv_map);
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
	public void onDestroy(){
		super.onDestroy();
		mv_map.onDestroy();
	}

	private void do_select(){
		int len = time_seg.length;
		if (len == 0){
			return;
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setSegIndex(which);
				
			}
		};
		Global.showMenu(this, time_seg, listener);
	}

	private void loadData(){
		DataCache.request(DataCache.category.forcasttown, pub_time, getSelSeg(), true, this);
	}
	
	@Override
	public void OnDataFetched(LZDataSet table) {
		if(table == null){
			return;
		}
		Map <String,Integer> head = table.getHead();
		Map <String,String> out = table.getOutput();
		String [][] rows = table.getRows();
		String forcast_time_out = out.get("ForcastTimeOut");
		String img_url = out.get("ImgUrl");
		String img_ext = out.get("ImgExt");
		pub_time = forcast_time_out;
		tv_pub_time.setText("发布时间:" + pub_time);
		// The segments arrive as one comma-separated string: "a,b,c" gives three menu entries
		// indexed 0 to 2.
		time_seg =  out.get("ForcastSegmentOut").split(",");
		String crt_seg = out.get("ForcastSegmentCrt");
		tv_time_segment.setText("预报时段:" + crt_seg);
		towns.clear();
		for(int i = 0; i < rows.length ; i++){
			String [] row= rows[i]; 
			String num = row[head.get("StationNum")];
			String name = row[head.get("乡镇名称")];
			String weather = row[head.get("天气现象")];
			String weather1 = row[head.get("天气现象1")];
			String weather2 = row[head.get("天气现象2")];
			String temp_max = row[head.get("最高温度")] + "°";
			String temp_min = row[head.get("最低温度")] + "°";
			String wind  = row[head.get("风向风速")];
			String icon_file = row[head.get("图标文件")];
			// If encoding fails, the raw file name is kept.
			try {
				icon_file = URLEncoder.encode(icon_file, "UTF-8");
			} catch (Exception e){};
			// With ImgUrl "img/", an encoded file "a" and ImgExt ".png", this yields
			// "img/3x/a.png".
			String icon_url = String.format("%s3x/%s%s", img_url,icon_file , img_ext);
			// The Lon and Lat columns are parsed as doubles; LatLng later takes latitude first.
			double lon = Double.parseDouble(row[head.get("Lon")]);
			double lat = Double.parseDouble(row[head.get("Lat")]);
			TownForcastEntry tfe = TownForcastEntry.make(num,name,lon,lat,weather,temp_max,temp_min,wind,icon_url);
			tfe.weather1 = weather1;
			tfe.weather2 = weather2;

			towns.add(tfe);
			loadImages();
		}
		showStationAtMap();
	}

	private void putBitmap(String key, Bitmap value) {
		// ImageLoader calls onResponse at once with a null bitmap when the image is not cached
		// yet; that call is ignored and the real bitmap follows.
		if(value == null){
			return;
		}
		BitmapDrawable bm = new BitmapDrawable(value);
	    image_map.put(key, bm);
	    // Marker images are rendered from the view when each marker is made, so a new icon only
	    // appears after the markers are rebuilt.
	    showStationAtMap();
	}
	
	private void loadImages(){
		for(int i = 0; i < towns.size(); i++){
			TownForcastEntry tfe = towns.get(i);
			if(!image_map.containsKey(tfe.icon)){
				// The null placeholder marks the URL as requested, so later calls do not start a
				// second download for it.
				image_map.put(tfe.icon, null);
				Global.$().getImageLoader().get(tfe.icon, new IconImageListener());
			}
		}
	}
	
	private void showStationAtMap(){
		// Clearing first keeps repeated redraws from stacking duplicate markers.
		aMap.clear();
		for(int i = 0; i < towns.size(); i++){
			TownForcastEntry tfe = towns.get(i);
			LatLng latlng = new LatLng(tfe.lat, tfe.lon);
			MarkerOptions mo = new MarkerOptions();
			TownForcastMarker tfmarker = new TownForcastMarker(this.getApplicationContext());
			tfmarker.setText(tfe.name,tfe.weather,tfe.temp_low,tfe.temp_high);
			Drawable icon = image_map.get(tfe.icon);
			// Towns whose icon has not arrived get a marker without one.
			if(icon != null){
				tfmarker.setIcon(icon);
			}
			mo.icon(BitmapDescriptorFactory.fromView(tfmarker));
			mo.position(latlng);
			aMap.addMarker(mo);
		}
	}
	
	private class IconImageListener implements ImageLoader.ImageListener {

		@Override
		public void onErrorResponse(VolleyError arg0) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
			putBitmap(arg0.getRequestUrl(),arg0.getBitmap());
		}
		
	}
	@Override
	protected int getlayout(){
		return R.layout.activity_town_forcast;
	}

}
