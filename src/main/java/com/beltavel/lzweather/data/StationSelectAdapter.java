/*
 * Lists the stations of one region, with check marks showing which are in the station list saved
 * in Global. loadData starts a chain: the region list is fetched through DataCache, handleRegion
 * rebuilds it and selects the first region, setCurRegion requests that region's stations, and
 * OnDataFetched builds the station entries and refreshes the list. updateSelection re-marks the
 * current entries after the saved list changes, without fetching anything.
 */
package com.beltavel.lzweather.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.view.StationSelectView;

import java.util.Map;
import java.util.TreeMap;

public class StationSelectAdapter extends BaseAdapter implements RequestQueue.CacheDataListener {

	private Context context;
	private IdNameEntry[] regions = new IdNameEntry[0];
	/**
	 * Index into regions; defaults to 0, so getCurRegion returns null until regions are loaded.
	 */
	private int selected_region = 0;
	
	private IdNameEntry[] stations= new IdNameEntry[0];
	
	public StationSelectAdapter(Context context)
	{
		super();
		this.context = context;		
	}
	
	public IdNameEntry[] getRegions()
	{
		return regions;
	}
	
	/////////////////////////////////////////////////////////////////////////
	/// 列表 接口实现
	/////////////////////////////////////////////////////////////////////////
	@Override
	public int getCount() {
		return stations.length;
	}

	@Override
	public Object getItem(int position) {
		return stations[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		StationSelectView view = null;
		
		if(converView instanceof StationSelectView)
		{
			view = (StationSelectView)converView;
		}
		else
		{
			view = new StationSelectView(context);
		}
		
		view.setEntry(stations[position]);
		return view;
	}
	
	public void loadData()
	{
		loadRegion();
	}	
	
	/**
	 * The TreeMap serves as a set of saved station numbers, so duplicates collapse, and each entry
	 * is looked up by its ID, which holds the station number.
	 */
	public void updateSelection()
	{
		String[] stations = Global.getStations();
		TreeMap<String, Boolean> tree = new TreeMap<String, Boolean>();
		for(int i=0;i<stations.length;i++)
		{
			tree.put(stations[i], true);
		}
		
		for(int i =0;i<this.stations.length;i++)
		{
			this.stations[i].checked = tree.containsKey(this.stations[i].ID);
		}
		
		notifyDataSetChanged();
	}
	//选择指定区域
	public void setCurRegion(int index)
	{
		if(index>=0 && index<regions.length)
		{
			this.selected_region = index;
			loadStation();
		}

	}
	
	public IdNameEntry getCurRegion()
	{
		if(selected_region >=0 && selected_region< regions.length)
		{
			return regions[selected_region];
		}
		return null;
	}
	
	/**
	 * Returns empty when no region matches the index; loadStation is only reached after
	 * setCurRegion has checked the range.
	 */
	private String getRegionID()
	{
		if(selected_region >=0 && selected_region< regions.length)
		{
			return regions[selected_region].ID;
		}
		return "";
	}

	
	/////////////////////////////////////////////////////////////////
	///  regions management 
	/////////////////////////////////////////////////////////////////
	private class RegionHandler implements RequestQueue.CacheDataListener
	{
		@Override
		public void OnDataFetched(LZDataSet ds) {
			handleRegion(ds);
		}	
	}
	private void loadRegion()
	{
		DataCache.request(DataCache.category.region,"2080", null,false, new RegionHandler());		
	}
	//////////////////////////////////////////////////////////////////////////
	/// 加载区域数据
	//////////////////////////////////////////////////////////////////////////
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
		
		// Selecting the first region here is what triggers the station fetch; with no regions the
		// station list keeps its previous contents.
		if(regions.length > 0)
		{
			setCurRegion(0);
		}

	}
	
	//////////////////////////////////////////////////////////////////////////
	/// 加载指定区域数据
	//////////////////////////////////////////////////////////////////////////
	private void loadStation()
	{
		DataCache.request(DataCache.category.station,getRegionID(),null,false,this);
	}
	
	/**
	 * Rebuilds stations from the region's rows; each entry stores the station name as its name and
	 * the station number as its ID, and is checked when that number is in the saved list.
	 */
	@Override
	public void OnDataFetched(LZDataSet ds) {
		if(ds == null)
			return;
		String[] sign_on_stations = Global.getStations();
		TreeMap<String, Boolean> tree = new TreeMap<String, Boolean>();
		for(int i=0;i<sign_on_stations.length;i++)
		{
			tree.put(sign_on_stations[i], true);
		}
		
		Map<String, Integer> head = ds.getHead();
		String[][] rows = ds.getRows();
		stations = new IdNameEntry[rows.length];
		
		for(int i=0;i<rows.length;i++)
		{
			String[] row = rows[i];
			String sta_num = row[head.get("StationNum")];
			stations[i] = IdNameEntry.make(row[head.get("站名")], sta_num);
			stations[i].checked = tree.containsKey(sta_num);
		}
		notifyDataSetChanged();
	}

}
