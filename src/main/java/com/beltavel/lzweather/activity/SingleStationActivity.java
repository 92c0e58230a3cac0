/*
 * Shows one station's live readings and hourly charts. onCreate finds the views and creates a
 * SingleStationLiveData with this activity as its listener. onStart reads the station_name and
 * station_num extras, hands the number to the data object and starts a load. Results come back
 * through the Listener callbacks, each of which turns NameValueEntry arrays into comma-joined
 * series strings for the header, line-chart and bar-chart views. The time button offers the data
 * object's time segments, and picking one calls setStaTime, after which onLiveStatDataChanged
 * rebuilds the value list.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.NameValueEntry;
import com.beltavel.lzweather.data.SingleStationLiveData;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.view.BarChartView;
import com.beltavel.lzweather.view.L2NavBar;
import com.beltavel.lzweather.view.StationLiveItem;
import com.beltavel.lzweather.view.StringHeadView;
import com.beltavel.lzweather.view.WeatherChartView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SingleStationActivity extends Activity implements SingleStationLiveData.Listener{

	private String station_num;
	private SingleStationLiveData station_data;
	private TextView tv_station_name;
	private TextView tv_report_time;
	private TextView tv_weekday;
	private TextView tv_temperature;
	private TextView tv_air_quality;
	private TextView tv_wind;
	private TextView tv_humidity;
	private TextView tv_visibility;
	private NetworkImageView niv_weather;
	private StringHeadView shv_hours;
	private WeatherChartView wcv_temp;
	private WeatherChartView wcv_humidity;
	private BarChartView bcv_rain;
	private StringHeadView shv_rain;
	private L2NavBar lnb_top;
	private Button btn_time_seg;
	private LinearLayout ll_values;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_station);
		getControls();
		// The listener callbacks write into the views that getControls found, so those fields must
		// be set before any callback arrives.
		station_data = new SingleStationLiveData(this);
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
		btn_right.setVisibility(View.INVISIBLE);
				
		tv_station_name = (TextView)findViewById(R.id.tv_station_name);
		tv_report_time = (TextView)findViewById(R.id.tv_report_time);
		tv_weekday = (TextView)findViewById(R.id.tv_weekday);
		tv_temperature = (TextView)findViewById(R.id.tv_temperature);
		tv_air_quality = (TextView)findViewById(R.id.tv_air_quality);
		tv_wind = (TextView)findViewById(R.id.tv_wind);
		tv_humidity = (TextView)findViewById(R.id.tv_humidity);
		tv_visibility = (TextView)findViewById(R.id.tv_visibility);
		niv_weather = (NetworkImageView)findViewById(R.id.niv_weather);
		shv_hours = (StringHeadView)findViewById(R.id.shv_hours);
		wcv_temp = (WeatherChartView)findViewById(R.id.wcv_temp);
		wcv_humidity = (WeatherChartView)findViewById(R.id.wcv_humidity);
		bcv_rain = (BarChartView)findViewById(R.id.bcv_rain);
		shv_rain = (StringHeadView)findViewById(R.id.shv_rain);
		btn_time_seg = (Button)findViewById(R.id.btn_time_seg);
		btn_time_seg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
			    do_sel_time_seg();				
			}
		});
		ll_values = (LinearLayout)findViewById(R.id.ll_values);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// onStart runs on every return to the screen, so the extras are read again and the data
		// reloaded each time.
		Intent intent = getIntent();
		String name = intent.getStringExtra("station_name");
		station_num = intent.getStringExtra("station_num");
		tv_station_name.setText(name);
		station_data.setStationNum(station_num);
		loadStaData();
	}
	
	private void do_sel_time_seg(){
		NameValueEntry[] time_seg = station_data.getStaTimeSeg(); 
		String [] items = new String[time_seg.length];
		for (int i= 0 ; i < time_seg.length; i++){
			items[i] = time_seg[i].name;
		}
		Global.showMenu(this, items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The menu items were built in the same order as time_seg, so which is a valid
				// index into the data object's segment array.
				station_data.setStaTime(which);				
			}
		});

	}
	
	private void loadStaData(){
		station_data.loadData();
	}
	
	/**
	 * Reads only the first row; each column index comes from the head map by header name, so the
	 * column order may vary as long as the headers are present.
	 */
	private void setStaData(LZDataSet table){
		if(table == null){
			return;
		}
		Map <String,Integer> head = table.getHead();
		Map <String,String> out = table.getOutput();
		String [][] rows = table.getRows();
		String station_name;
		String time_seg;
		String temperature;
		String wind_dir;
		String wind_speed;
		String humidity;
		String rain_fall;
		String polution;
		String visibility;
		String img_file1;
		if(rows.length < 1){
			return;
		}
		String[] row = rows[0];
		// The image base URL gets the "3x/" folder appended, the same layout TownForcastActivity
		// uses for its icons.
		String img_url = out.get("ImgUrl") +"3x/";
		String img_ext = out.get("ImgExt");
		station_name =  row[head.get("站名")];
		time_seg =  row[head.get("时次")];
		temperature = row[head.get("温度")];
		wind_dir =  row[head.get("风向")];
		wind_speed =  row[head.get("风速")];
		humidity =  row[head.get("湿度")];
		rain_fall=  row[head.get("降水")];
		polution =  row[head.get("污染")];
		
		float rain_num = Float.valueOf(rain_fall);
		
		visibility =  row[head.get("能见度")];
		img_file1 =  row[head.get("图标文件")];
		try {
			img_file1 = URLEncoder.encode(img_file1,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		tv_station_name.setText(station_name);
	}
	

	@Override
	public void onStaDataChanged(SingleStationLiveData stadata) {
		SingleStationLiveData.Data d = stadata.getData();
		tv_report_time.setText(d.live_time);
		tv_weekday.setText(""); 
		tv_temperature.setText(d.temperature);
		tv_wind.setText(d.wind);
		tv_humidity.setText(d.humidity);
		tv_visibility.setText(d.visibility);
		tv_air_quality.setText(d.polution);
		// The icon is fetched through the shared ImageLoader held by Global.
		niv_weather.setImageUrl(d.weather_icon, Global.$().getImageLoader());
	}

	@Override
	public void onTemperatureDataChanged(SingleStationLiveData stadata) {
		NameValueEntry [] nvs = stadata.getTemperature();
		String [] hours = new String[nvs.length];
		String [] temp = new String [nvs.length];
		for(int i = 0; i < nvs.length; i++){
			hours[i] = nvs[i].name;
			String t = nvs[i].value;
			// Each point repeats the same value three times, the last with a degree sign: a value
			// "12" becomes "12|12|12°", and two joined points read "12|12|12°,14|14|14°".
			temp[i] = String.format("%s|%s|%s°",t,t,t);
		}
		String temp_series = Global.joinString(temp, ",");
		String hours_series = Global.joinString(hours,",");
		shv_hours.setStrings(hours_series);
		// Each hour label gets one eighth of the screen width, so on a 1080-pixel screen 24
		// entries make the header 135 × 24 = 3240 pixels wide.
		int head_width = (int) (Global.getDisplayMetrics().widthPixels / 8.0F);
		shv_hours.getLayoutParams().width = head_width * nvs.length;
		// The new width takes effect only with a new layout pass, which the reply may come after.
		shv_hours.requestLayout();
		
		wcv_temp.set_serie(temp_series);
		Global.debugLog("SingleStationActivity",String.format("temperature %d", stadata.getTemperature().length));
	}

	@Override
	public void onHumidityDataChanged(SingleStationLiveData stadata) {
		NameValueEntry [] nvs = stadata.getHumdity();
		String [] humidities = new String [nvs.length];
		for(int i = 0; i < nvs.length; i++){
			String t = nvs[i].value;
			// The %% in the format gives a literal percent sign, so "60" becomes "60|60|60%".
			humidities[i] = String.format("%s|%s|%s%%",t,t,t);
		}
		String humidity_series = Global.joinString(humidities, ",");
		wcv_humidity.set_serie(humidity_series);
		Global.debugLog("SingleStationActivity",String.format("humdity %d", stadata.getHumdity().length));


	}

	@Override
	public void onRainDataChanged(SingleStationLiveData stadata) {
		NameValueEntry [] nvs = stadata.getRain();
		String [] rain = new String [nvs.length];
		for(int i = 0; i < nvs.length; i++){
			rain[i] = nvs[i].value;
		}
		// The same string feeds the header labels and the bars, so both views receive identical
		// values in the same order.
		String rain_series = Global.joinString(rain, ",");
		shv_rain.setStrings(rain_series);
		bcv_rain.setSeries(rain_series);
		Global.debugLog("SingleStationActivity",String.format("rain %d", stadata.getRain().length));

	}

	@Override
	public void onLiveStatDataChanged(SingleStationLiveData stadata) {
		NameValueEntry timeseg = stadata.getStatime();
		// With no selected time segment, the current button text and list are left untouched.
		if(timeseg == null){
			return;
		}
		btn_time_seg.setText(timeseg.name);
		// The list is cleared first so that repeated callbacks replace the rows instead of adding
		// to them.
		ll_values.removeAllViews();
		NameValueEntry[] nvs = stadata.getStaLive();
		for(int i = 0; i < nvs.length; i++){
			StationLiveItem slitem = new StationLiveItem(this);
			NameValueEntry nv = nvs[i];
			slitem.setText(nv.name, nv.value);
			// The icons are hidden but keep their space, since INVISIBLE does not remove a view
			// from the layout as GONE would.
			slitem.setIconVisible(View.INVISIBLE);
			ll_values.addView(slitem);
		}
	}
}
