/*
 * Backs a list of live station observations and holds the settings used to request them. The
 * constructor starts a region fetch, and loadRainTypes fetches the rain-type options and reports
 * them through the listener. loadData sends the current material, the rain type and either the
 * region ID or the saved station list to LZWebService.getLiveII. The reply arrives in
 * SLDataHandler, and handleServerData rebuilds the entry array and the observation time, then
 * notifies attached views. setMaterial, setRegion and, while rain is the material, setRainType
 * call loadData again when they change the request.
 */
package com.beltavel.lzweather.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;
import com.beltavel.lzweather.view.StationLiveItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StationLiveDataSet extends BaseAdapter {

	/**
	 * Fallback ARGB color for both the fill and the station color of an entry when the server
	 * leaves the color cell empty.
	 */
	static private int DEFAULT_MAP_TAG_BG = 0xFF0010E0;	//在地图上显示的标签背景	
	private Context context;
	
	//降水类型部分
	private onRainTypeFetchedListener listener;
	/**
	 * Index into rain_types, not an ID; starts at 0 and is moved by setRainType or by a row
	 * flagged DefSelect.
	 */
	private int current_rain_type;
	
	/**
	 * Selects which kind of reading loadData requests; only rain sends a rain type ID and fills
	 * the %s in its field label.
	 */
	private MaterialType mt = MaterialType.rain;
	private IdNameEntry[] rain_types = new IdNameEntry[0];
	private IdNameEntry[] regions = new IdNameEntry[0];
	
	/**
	 * One station row ready for display: position, value text and two ARGB colors parsed in
	 * handleServerData.
	 */
	public static class Entry
	{
		int color,station_color;
		double lat,lon;
		String value,sta_name,sta_num;
		public double getLat() { return lat; }
		public double getLon() { return lon; }
		public String getValue() { return value; }
		public String getStaName() { return sta_name; }
		public String getStaNum() { return sta_num; }
		public int getColor() { return color; }
		public int getStationColor() { return station_color; }
		public static Entry make(String sta_num,
								 String sta_name,
					double lat, 
					double lon,
					String value,
					int color,
					int station_color)
		{
			Entry entry = new Entry();
			entry.lat = lat;
			entry.lon = lon;
			entry.value = value;
			entry.sta_name = sta_name;
			entry.sta_num = sta_num;
			entry.color = color;
			entry.station_color = station_color;
			return entry;
		}
	}
	/**
	 * Called once the rain-type array has been rebuilt, never when the fetch reply fails to parse.
	 */
	public interface onRainTypeFetchedListener
	{
		void onRainTypeFetched(StationLiveDataSet current_dataset);
	}	
	public void setRainTypeFetchListener(onRainTypeFetchedListener listener)
	{
		this.listener = listener;
	}
	
	private Entry[] data = new Entry[0];
	private String ObservTime = "";
	public String getObservTime() { return ObservTime; }
	
	/**
	 * When true, requests are scoped by RegionID; when false, by the station numbers stored in
	 * Global. Changing it does not reload by itself.
	 */
	private boolean useRegion = true;
	public boolean getUseRegion() { return useRegion; };
	public void setUseRegion(boolean value) { useRegion = value; };
	
	/**
	 * Empty until setRegion is called, so a request made before that sends an empty region ID.
	 */
	private String RegionID = "";
	
	/**
	 * Each constant carries the numeric ID sent to the server and a column label; only the rain
	 * label contains a %s placeholder, filled by getValueField.
	 */
	public enum MaterialType
	{
		rain(1,"最近%s降水(mm)"),temperature(2,"温度(℃)"),wind(3,"风向风速"),humidity(4,"空气湿度(%)");
		private int ID;
		private String field;
		MaterialType(int id,String field)
		{
			ID = id;
			this.field = field;
		}
		
		public int getID() { return ID; }
		public String getField() { return field; }
		/**
		 * Maps a server ID back to a constant; any value other than 1 to 4 falls back to rain,
		 * e.g. fromInt(7) returns rain.
		 */
		public static MaterialType fromInt(int value)
		{
			MaterialType mt = rain;
			switch(value)
			{
				case 1:mt =rain;break;
				case 2:mt =temperature;break;
				case 3:mt =wind;break;
				case 4:mt =humidity;break;
			}
			return mt;
		}
	};
	/////////////////////////////////////////////////////////////////////////////////
	public StationLiveDataSet(Context context)
	{
		super();
		this.context = context;
		// The region fetch starts at once; regions stays an empty array until the cache answers.
		loadRegions();
	}
	
	//////////////////////////////////////////////////////////////
	/// 降水类型加载部分
	//////////////////////////////////////////////////////////////	
	public void loadRainTypes()
	{

		// The Handler is created on the calling thread, so handleMessage runs on that thread's
		// Looper; the reply JSON is read from the result key of the message bundle.
		LZWebService.getRainCfg(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String data = msg.getData().getString("result");
				JSONObject json = null;
				// Any parse failure is only logged, leaving the previous rain types and selection
				// in place and the listener uncalled.
				try {
					json = new JSONObject(data);
					
					LZDataSet ds = LZDataSet.parse(json);
					loadRainTypeFromDS(ds);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Global.debugLog("abc","load rain type:"+data);
			}
		});
		
	}
	
	/**
	 * Replaces rain_types row by row; if several rows have DefSelect true the last one becomes
	 * current, and if none do the old index is kept even when it no longer fits the new array.
	 */
	private void loadRainTypeFromDS(LZDataSet ds)
	{
		if(ds == null)
			return;
			
		Map<String, Integer> head = ds.getHead();
		String[][] rows = ds.getRows();
		rain_types = new IdNameEntry[rows.length];
		
		for(int i=0;i<rows.length;i++)
		{
			String name = rows[i][head.get("名称")];
			String ID = rows[i][head.get("RainID")];
			// The comparison ignores case, so True and TRUE also select the row.
			boolean def_select = rows[i][head.get("DefSelect")].equalsIgnoreCase("true");
			rain_types[i] = IdNameEntry.make(name, ID);
			if(def_select)
				current_rain_type = i;
		}
		
		if(listener != null)
			listener.onRainTypeFetched(this);
	}
	public IdNameEntry[] getRainTypes()
	{
		return rain_types;
	}
	/**
	 * Returns null when the index is outside the array, e.g. before any rain types have arrived.
	 */
	public IdNameEntry getRainType()
	{
		if(current_rain_type>=0 && current_rain_type<rain_types.length)
		{
			return rain_types[current_rain_type];
		}
		
		return null;
	}
	public IdNameEntry[] getRegions()
	{
		return regions;
	}
	public String getRainTypeID()
	{
		// Non-rain materials send an empty rain type ID, as does an index with no matching entry.
		if(mt == MaterialType.rain)
		{
			if(current_rain_type>=0 && current_rain_type<rain_types.length)
			{
				return rain_types[current_rain_type].ID;
			}
		}
		
		return "";
	}
	/**
	 * Out-of-range indexes and the already selected index are ignored; a new index reloads data
	 * only while rain is the material.
	 */
	public void setRainType(int index)
	{
		if(index>=0 && index<rain_types.length)
		{
			if(index == current_rain_type)
				return;
				
			current_rain_type = index;
			if(mt == MaterialType.rain)
				loadData();
		}
	}
	
	//////////////////////////////////////////////////////////////
	/// 设置逻辑方法
	//////////////////////////////////////////////////////////////
	public MaterialType getMaterialType()
	{
		return mt;
	}
	public void setMaterial(MaterialType mt)
	{
		if(mt != this.mt)
		{
			this.mt = mt;
			loadData();
		}
	}
	
	/**
	 * Reloads even when ID equals the current region.
	 */
	public void setRegion(String ID)
	{
		RegionID = ID;
		loadData();
	}
	
	
	/**
	 * Returns empty in region mode, so each request carries either the station list or the region
	 * ID; getRegionID below is its mirror.
	 */
	private String getStationNums()
	{
		if(useRegion)
			return "";
			
		return Global.array2string(Global.getStations());
	}
	private String getRegionID()
	{
		if(useRegion)
			return RegionID;
			
		return "";
	}
	
	public void loadData()
	{		
		// Each call sends a new request with a fresh handler, and every reply that arrives
		// replaces data, in whatever order the replies come back.
		LZWebService.getLiveII(getStationNums(), getRegionID(), getMaterialType().getID(),getRainTypeID(),new SLDataHandler());
	}
	
	public String getValueField()
	{
		String field = getMaterialType().getField();
		if(MaterialType.rain == getMaterialType())
		{
			IdNameEntry rain_type = getRainType();
			// With a rain type named 1小时 this yields 最近1小时降水(mm); with none loaded the placeholder
			// becomes empty.
			field = String.format(field, rain_type == null ? "" : rain_type.name);
		}
		
		return field;
	}
	
	private class SLDataHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			String data = msg.getData().getString("result");
			JSONObject json = null;
			Global.debugLog("abc",data);
			try {
				json = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			LZDataSet ds = LZDataSet.parse(json);
			handleServerData(ds);			
			
		}
	}
	
	
	
	private void handleServerData(LZDataSet server_data)
	{
		if(server_data == null)
			return;
		Map<String, Integer> head = server_data.getHead();
		String[][] rows = server_data.getRows();
		
		// The observation time comes from the output section of the reply, not from the rows.
		ObservTime = server_data.getOutput().get("ObservTime");
		
		data = new Entry[rows.length];
		for(int i=0;i<rows.length;i++)
		{
			String[] row = rows[i];
			String sta_num = row[head.get("StationNum")];	
			String sta_name = row[head.get("站名")];
			Double lon = Double.valueOf(row[head.get("经度")]);
			Double lat = Double.valueOf(row[head.get("纬度")]);
			// The value is read by column position, so the reply must keep it as the fifth column,
			// unlike the other fields, which are looked up through head.
			String value = row[4];
			String color_str = row[head.get("填充颜色")];
			String ssc_str = row[head.get("站点颜色")];
			int color = DEFAULT_MAP_TAG_BG;
			// An empty color cell keeps the default; any other text goes to Color.parseColor,
			// which accepts forms such as #RRGGBB and throws on text it cannot parse.
			if("".equals(color_str) == false)
			{
				color = Color.parseColor(color_str);
			}
			int station_color = DEFAULT_MAP_TAG_BG;
			if("".equals(ssc_str) == false)
			{
				station_color = Color.parseColor(ssc_str);
			}
			data[i] = Entry.make(sta_num, sta_name, lat, lon, value,color,station_color);
		}
		// Notifies attached views only after data is fully replaced, so getCount and getView see
		// the new array.
		notifyDataSetChanged();
	}
	
	/////////////////////////////////////////////////////////////////////////
	/// region 获取
	/////////////////////////////////////////////////////////////////////////
	private void loadRegions()
	{
		DataCache.request(DataCache.category.region, "2080", null,false, new RegionHandler());
	}
	private class RegionHandler implements RequestQueue.CacheDataListener
	{
		@Override
		public void OnDataFetched(LZDataSet ds) {
			handleRegion(ds);
		}	
	}
	/**
	 * Only refreshes the region list; unlike the rain types, no listener is told and nothing is
	 * reloaded.
	 */
	private void handleRegion(LZDataSet ds)
	{
		if(ds == null)
			return;
		Map<String, Integer> head = ds.getHead();
		String[][] rows = ds.getRows();
		regions = new IdNameEntry[rows.length];
		
		for(int i=0;i<rows.length;i++)
		{
			String[] row = rows[i];
			String name = row[head.get("名称")];
			String region_id = row[head.get("区域ID")];
			regions[i] = IdNameEntry.make(name, region_id);
		}
		
	}
	///////////////////////////////////////////////////////////////////
	/// BaseAdapter 接口
	///////////////////////////////////////////////////////////////////
	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		StationLiveItem view = null;
		// Reuses the recycled row when it is a StationLiveItem, otherwise builds a new one.
		if(converView instanceof StationLiveItem)
		{
			view = (StationLiveItem)converView;
		}
		else
		{
			view = new StationLiveItem(context);
		}
		
		view.setText(data[position].sta_name, data[position].value);
		return view;
	}
	
}
