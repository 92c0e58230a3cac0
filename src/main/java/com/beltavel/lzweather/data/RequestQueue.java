/*
 * Keeps a list of cache listeners, using indexOf so that an equal listener is never added twice.
 * dataNotify hands one dataset to every listener in the order they were added.
 */
package com.beltavel.lzweather.data;

import com.beltavel.lzweather.frame.LZDataSet;

import java.util.ArrayList;
import java.util.List;

public class RequestQueue {

    private List<CacheDataListener> queue = new ArrayList<>();
    public void add(CacheDataListener listener) {
        if (queue.indexOf(listener) < 0) queue.add(listener);
    }

    public void remove(CacheDataListener listener) {
        int idx = queue.indexOf(listener);
        if (idx >= 0) queue.remove(idx);
    }

    public int getCount() {
        return queue.size();
    }

    public void dataNotify(LZDataSet dataSet) {
        for (int i = 0; i < queue.size(); ++i) {
            queue.get(i).OnDataFetched(dataSet);
        }

    }

    /**
     * Receives a fetched dataset. Implementations in this code return at once on null.
     */
    public interface CacheDataListener {
        void OnDataFetched(LZDataSet dataSet);
    }
}
