/*
 * Lists the disaster reports fetched for the current person's ID. loadData calls LZWebService with
 * a calamityHandler. The handler parses the JSON result into an LZDataSet and passes it back to
 * handleCalDs, which rebuilds the report array from named columns and notifies the view. getView
 * then binds each report into a DisasterReportItem.
 */
package com.beltavel.lzweather.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;
import com.beltavel.lzweather.view.DisasterReportItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DisasterReportAdapter extends LZWAdapter {
    private Context context;
    /**
     * Empty until the first reply, so the list shows nothing before then; each reply replaces the
     * array as a whole.
     */
    private DisasterReportEntry[] reports = new DisasterReportEntry[0];

    public DisasterReportAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void loadData() {
        // The result does not come back as a return value; it arrives later through
        // calamityHandler.
        LZWebService.calamityQry(Global.person_info.getID(), new calamityHandler(this));
    }

    private void handleCalDs(LZDataSet data) {
        // Null data keeps the previous reports.
        if (data == null)
            return;
        Map<String, Integer> head = data.getHead();
        String[][] rows = data.getRows();
        reports = new DisasterReportEntry[rows.length];
        for (int i = 0; i < reports.length; i++) {
            String[] row = rows[i];
            String ID = row[head.get("ID")];
            String position = row[head.get("发生地")];
            String description = row[head.get("灾情描述")];
            String happen_time = row[head.get("发生时间")];
            String up_time = row[head.get("上传时间")];
            // The argument order puts the description into the entry's title field, the place into
            // point and the occurrence time into time.
            DisasterReportEntry report = DisasterReportEntry.make(ID, description, happen_time, position, up_time);
            reports[i] = report;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reports.length;
    }

    @Override
    public Object getItem(int position) {
        return reports[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!(convertView instanceof DisasterReportItem)) {
            convertView = new DisasterReportItem(context);
        }
        DisasterReportItem item = (DisasterReportItem)convertView;
        item.setEntry((DisasterReportEntry)getItem(position));
        return convertView;
    }

    /**
     * Static and holding only an explicit adapter reference; the no-argument Handler constructor
     * binds it to the Looper of the thread that creates it.
     */
    private static class calamityHandler extends Handler {
        private DisasterReportAdapter adapter;

        public calamityHandler(DisasterReportAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String ret = b.getString("result");
            JSONObject obj = null;
            // A parse error is only printed, leaving obj null when it is handed to
            // LZDataSet.parse.
            try {
                obj = new JSONObject(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LZDataSet data = LZDataSet.parse(obj);
            adapter.handleCalDs(data);
        }
    }

}
