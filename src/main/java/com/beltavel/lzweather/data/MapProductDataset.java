/*
 * Fetches the map products for one function code and holds them as an array of entries. setFCode
 * stores the code and starts a load. The reply comes to mapProductHandler, which parses it into an
 * LZDataSet for handleMapData. handleMapData builds each entry from named columns, prefixes file
 * names with the PreURL output value, fills in the map numbers and then calls the listener.
 */
package com.beltavel.lzweather.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapProductDataset {
    public interface Listener {
        public void onMapProductData(MapProductDataset data);
    }

    private Listener listener;
    private MapProductEntry[] items = new MapProductEntry[0];
    /**
     * Empty until setFCode is called; loadData refetches with the current code.
     */
    private String fcode = "";

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFCode(String fcode) {
        this.fcode = fcode;
        loadData();
    }

    public void loadData() {
        LZWebService.getProductOfMap(fcode, Global.person_info.getID(), new mapProductHandler());
    }

    public int getCount() {
        return items.length;
    }

    public MapProductEntry getItem(int index) {
        return items[index];
    }

    private void handleMapData(LZDataSet data) {
        if (data == null)
            return;
        Map<String, Integer> head = data.getHead();
        String[][] rows = data.getRows();
        Map<String, String> output = data.getOutput();
        String PreURL = output.get("PreURL");
        items = new MapProductEntry[rows.length];
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i];
            MapProductEntry entry = new MapProductEntry();
            entry.ID = row[head.get("ID")];
            entry.发布时间 = row[head.get("发布时间")];
            entry.标题 = row[head.get("标题")];
            // The file name becomes PreURL plus the row value; if PreURL is absent, string
            // concatenation produces text starting with null.
            entry.FileName = PreURL + row[head.get("FileName")];
            entry.已读标志 = row[head.get("已读标志")];

            MapProductEntry.LZMapParam map = new MapProductEntry.LZMapParam();
            entry.map = map;

            // valueOf throws NumberFormatException on a blank or non-numeric cell, and nothing
            // here catches it, so that reply never reaches the listener.
            map.Lon = Double.valueOf(row[head.get("Lon")]);
            map.Lat = Double.valueOf(row[head.get("Lat")]);
            map.Col = Integer.valueOf(row[head.get("Col")]);
            map.Row = Integer.valueOf(row[head.get("Row")]);
            map.Hresolution = Double.valueOf(row[head.get("Hresolution")]);
            map.Vresolution = Double.valueOf(row[head.get("Vresolution")]);
            map.height = Double.valueOf(row[head.get("height")]);

            items[i] = entry;
        }

        // The listener receives this object and reads the items through getCount and getItem.
        if (listener != null)
            listener.onMapProductData(this);
    }

    /**
     * A non-static inner class, so it can call handleMapData on this dataset directly.
     */
    private class mapProductHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String ret = b.getString("result");
            JSONObject obj = null;
            try {
                obj = new JSONObject(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LZDataSet data = LZDataSet.parse(obj);
            handleMapData(data);
        }
    }
}
