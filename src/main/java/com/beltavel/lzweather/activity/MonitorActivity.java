/*
 * Shows live weather-station observations both as markers on an AMap map and as a list, with one
 * StationLiveDataSet acting as the list adapter and as the data source for the map. init
 * dereferences the views bound in getControls, so getControls must run first. init wires the
 * controls and registers an observer, so every change notification from the data set redraws the
 * timestamp, the category icon and all markers. The category switch, the rain-type menu, the
 * region menu, the refresh button and a "STATION_SELECTION_CHANGED" broadcast each change or
 * reload the data set, which then notifies the observer again. onStart picks region mode from the
 * action type and reloads, and the other lifecycle callbacks are forwarded to the MapView.
 */
package com.beltavel.lzweather.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.IdNameEntry;
import com.beltavel.lzweather.data.StationLiveDataSet;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.view.IconSwitchView;
import com.beltavel.lzweather.view.MonitorMapMarker;
import com.beltavel.lzweather.view.SwitchView;

public class MonitorActivity extends Level2_Activity implements IconSwitchView.SwitchListener, StationLiveDataSet.onRainTypeFetchedListener {
    /**
     * Indexed by MaterialType ordinal in updateMapData, so the order of these icons must follow
     * the declaration order of the MaterialType constants; an ordinal past the last entry throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] MaterialTypeIconID = {
            R.drawable.rain,
            R.drawable.temperature,
            R.drawable.wind,
            R.drawable.humidity};
    private ListView lv_list;
    private TextView tv_pub_time;
    private SwitchView sv_map_type;
    private IconSwitchView isv_category;
    private ImageButton ib_select;
    private ImageButton ib_refresh;
    private ImageButton ib_list;
    private ImageView iv_m_type;

    private AMap aMap;
    private StationLiveDataSet station_data;

    private MapView mv_map;

    /**
     * Change notifications from station_data, the list adapter, land here, so the map is redrawn
     * from the same data the list shows.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateMapData();
        }

        @Override
        public void onInvalidated() {
            Global.debugLog("MonitorActivity", "StationLiveData onInvalidated");
        }
    };

    /**
     * Any broadcast matching the filter registered in init triggers a full reload, whose
     * notification then redraws the map through the observer.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            station_data.loadData();
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        // Category switch changes arrive in onSwitchChanged.
        isv_category.listener = this;
        // ib_right comes from the base activity and toggles between map and list.
        ib_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMapVisible();
            }
        });

        ib_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_list();
            }
        });

        sv_map_type.setListener(new SwitchView.onSwitchSelectListener() {
            @Override
            public void onSwitchSelect(int index) {
                AMap map = mv_map.getMap();
                // Switch index 0 selects the normal map; any other index selects satellite
                // imagery.
                if (index == (0)) {
                    map.setMapType(AMap.MAP_TYPE_NORMAL);
                } else {
                    map.setMapType(AMap.MAP_TYPE_SATELLITE);
                }
            }
        });

        // Kept in a field so showStationAtMap can clear and add markers without fetching the map
        // again.
        aMap = mv_map.getMap();

        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The MapView needs its lifecycle forwarded, starting here with onCreate; onResume,
        // onPause, onSaveInstanceState and onDestroy follow below.
        mv_map.onCreate(savedInstanceState);


        Global.centerMap2Lanzhou(aMap);

        station_data = new StationLiveDataSet(this);

        // The observer is registered before any load starts, so the first loaded result already
        // reaches the map.
        station_data.registerDataSetObserver(observer);
        station_data.setRainTypeFetchListener(this);
        // The fetched rain types come back through onRainTypeFetched, which decides whether the
        // rain-type button is shown.
        station_data.loadRainTypes();

        lv_list.setAdapter(station_data);
        lv_list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                do_list_click(position);
            }
        });

        ib_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_select();
            }
        });

        ib_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_refresh();
            }
        });

        // Registered for the lifetime of the activity and removed in onDestroy.
        IntentFilter filter = new IntentFilter("STATION_SELECTION_CHANGED");
        registerReceiver(receiver,filter);

    }

    private void updateMapData() {
        tv_pub_time.setText(station_data.getObservTime());
        // The ordinal picks the icon from MaterialTypeIconID, so the icon always follows the
        // current category.
        iv_m_type.setImageResource(MaterialTypeIconID[station_data.getMaterialType().ordinal()]);
        station_data.getMaterialType();
        if(StationLiveDataSet.MaterialType.rain == station_data.getMaterialType())
        {
            station_data.getRainType();
        }

        showStationAtMap();
    }

    /**
     * Rebuilds every marker from scratch: the map is cleared, then one marker is added per
     * data-set entry, so with 3 entries the map ends up with exactly 3 markers and none left from
     * an earlier load.
     */
    private void showStationAtMap() {
        LatLng latlng;
        aMap.clear();
        for (int i = 0; i < station_data.getCount(); i++) {
            StationLiveDataSet.Entry entry = (StationLiveDataSet.Entry) station_data.getItem(i);

            latlng = new LatLng(entry.getLat(), entry.getLon());

            MarkerOptions marker_options = new MarkerOptions();
            // Each marker is a custom view showing the station name, its value and its colors;
            // fromView below renders it into a bitmap icon.
            MonitorMapMarker marker = new MonitorMapMarker(getApplicationContext());
            marker.setText(entry.getStaName(), entry.getValue());
            marker.setTextColor(entry.getColor());
            marker.setDotColor(entry.getStationColor());

            marker_options.icon(BitmapDescriptorFactory.fromView(marker));

            marker_options.position(latlng);

            aMap.addMarker(marker_options);

        }
    }

    @Override
    protected void getControls() {
        super.getControls();
        lv_list = (ListView) findViewById(R.id.lv_list);
        tv_pub_time = (TextView) findViewById(R.id.tv_pub_time);
        mv_map = (MapView) findViewById(R.id.mv_map);
        sv_map_type = (SwitchView) findViewById(R.id.sv_map_type);
        isv_category = (IconSwitchView) findViewById(R.id.isv_category);
        ib_select = (ImageButton) findViewById(R.id.ib_select);
        ib_refresh = (ImageButton) findViewById(R.id.ib_refresh);
        ib_list = (ImageButton) findViewById(R.id.ib_list);
        iv_m_type = (ImageView) findViewById(R.id.iv_m_type);
    }

    /**
     * Shows the rain-type button only when at least one rain type exists and the current category
     * is rain; an empty array hides it.
     */
    @Override
    public void onRainTypeFetched(StationLiveDataSet data) {
        // update the ib_select ,hide or show the button.
        if (data.getRainTypes().length > 0 && StationLiveDataSet.MaterialType.rain == data.getMaterialType()) {
            ib_select.setVisibility(View.VISIBLE);
        } else {
            ib_select.setVisibility(View.GONE);
        }
    }

    /**
     * In "short" mode a menu of regions is shown and the chosen region filters the data set; in
     * any other mode the station selection screen is opened instead.
     */
    private void do_list() {
        if(station_data == null)
        {
            return;
        }
        String action_type = getAction().type;
        if("short".equals(action_type)) {
            IdNameEntry[] regions = station_data.getRegions();
            // Built in the same order as regions, so the menu item index equals the region index
            // that setRegionIndex looks up.
            String[] areas = new String[regions.length];
            for(int i=0;i<regions.length;i++)
            {
                areas[i] = regions[i].name;
            }
            Global.showMenu(this, areas, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    setRegionIndex(item);
                }
            });
        }
        else
        {
            Intent intent = new Intent(this, StationSelectActivity.class);
            startActivity(intent);
        }
    }

    ;

    /**
     * Lists the rain-type names in a menu, and the tapped item index is passed straight to
     * setRainType, so menu order must match getRainTypes order.
     */
    public void do_select() {
        IdNameEntry[] data = station_data.getRainTypes();
        int size = data.length;
        CharSequence[] seqs = new CharSequence[size];
        for(int i=0;i<size;i++)
        {
            seqs[i] = data[i].name;
        }
        Global.showMenu(this, seqs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Global.debugLog("abc", "select menu :" + item);
                selectRainType(item);

            }
        });

    }

    ;

    private void selectRainType(int item) {
        station_data.setRainType(item);
    }

    ;

    private void do_refresh() {
        station_data.loadData();
    }

    ;

    /**
     * position indexes the adapter, which is station_data itself, so the entry is the one the
     * tapped row shows; its number and name go to the single-station screen as extras.
     */
    private void do_list_click(int position) {
        StationLiveDataSet.Entry entry = (StationLiveDataSet.Entry) station_data.getItem(position);

        Intent intent = new Intent(this, SingleStationActivity.class);
        intent.putExtra("station_num",entry.getStaNum());
        intent.putExtra("station_name", entry.getStaName());
        startActivity(intent);
    }
    ;

    private void setRegionIndex(int index) {
        IdNameEntry[] regions = station_data.getRegions();
        // An index outside the regions array is ignored; for example item 3 with three regions
        // changes nothing.
        if(index >= 0  && index < regions.length)
        {
            IdNameEntry area = regions[index];
            station_data.setRegion(area.ID);
        }
    }

    @Override
    public void onSwitchChanged(int index) {
        // The switch index is shifted by one because fromInt takes a 1-based value; the rain-type
        // button is then shown only when the category is rain.
        station_data.setMaterial(StationLiveDataSet.MaterialType.fromInt(index+1));
        int visible = View.GONE;
        if(StationLiveDataSet.MaterialType.rain == station_data.getMaterialType())
        {
            visible = View.VISIBLE;
        }
        ib_select.setVisibility(visible);
    }

    private void toggleMapVisible() {
        // INVISIBLE rather than GONE keeps the map's layout space, and the map-type switch is
        // given the same visibility so it is never shown without the map.
        int visibility = mv_map.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        mv_map.setVisibility(visibility);
        sv_map_type.setVisibility(mv_map.getVisibility());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The region mode is set again on every start before loading, so each return to this
        // screen reloads with the mode that matches the current action type.
        station_data.setUseRegion("short".equals(getAction().type));
        station_data.loadData();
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
        // The receiver is removed before the activity goes away so no broadcast reaches a
        // destroyed activity.
        unregisterReceiver(receiver);
        super.onDestroy();
        mv_map.onDestroy();
    }

    @Override
    protected int getlayout() {
        return R.layout.activity_monitor;
    }
}
