/*
 * Shows a list of disaster entries fetched through DataCache. loadData sends a request with this
 * adapter as the listener. OnDataFetched then rebuilds the entry array from the returned rows,
 * using the dataset's header map to find the ID and title columns, and notifies the view. The view
 * calls getView, which binds each entry into a recycled or new DisasterItem.
 */
package com.beltavel.lzweather.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.view.DisasterItem;

import java.util.Map;

public class DisasterListAdapter extends BaseAdapter implements RequestQueue.CacheDataListener {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 before the first reply; each reply replaces the whole
     * array instead of resizing it.
     */
    private DisasterEntry[] disasteres = new DisasterEntry[0];

    /**
     * The title argument is neither stored nor used.
     */
    public DisasterListAdapter(Context context, String title) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return disasteres.length;
    }

    @Override
    public Object getItem(int position) {
        return disasteres[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused only when it is already a DisasterItem; any other view is
        // replaced.
        if (!(convertView instanceof DisasterItem)) {
            convertView = new DisasterItem(context);
        }
        DisasterItem item = (DisasterItem)convertView;
        item.setDisaster(disasteres[position]);
        return convertView;
    }

    public void loadData() {
        DataCache.request(DataCache.category.disaster, "", "", false, this);
    }

    @Override
    public void OnDataFetched(LZDataSet dataset) {
        // A null dataset leaves the previous entries shown.
        if (dataset == null)
            return;
        Map<String, Integer> head = dataset.getHead();
        String[][] lines = dataset.getRows();
        disasteres = new DisasterEntry[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String[] row = lines[i];
            // Column positions come from the header map, so a missing column name yields a null
            // Integer, and unboxing it as an index throws.
            DisasterEntry disaster = DisasterEntry.make(
                row[head.get("ID")],
                row[head.get("标题")]
            );
            disasteres[i] = disaster;
        }
        notifyDataSetChanged();
    }
}
