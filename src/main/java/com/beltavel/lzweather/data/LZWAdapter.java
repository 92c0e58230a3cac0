package com.beltavel.lzweather.data;

import android.widget.BaseAdapter;

/**
 * List adapter that fetches its own rows; loadData starts a (re)load.
 */
public abstract class LZWAdapter extends BaseAdapter {
    public abstract void loadData();
}
