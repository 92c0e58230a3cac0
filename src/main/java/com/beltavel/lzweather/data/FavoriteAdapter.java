/*
 * Backs a checkable list of every function in the app's categories: reset flattens the categories
 * into entries, getView binds each entry to a FavoriteView, and toString reads the checked flags
 * back out. Entries start unchecked after each reset, and checks are set through the FavoriteEntry
 * objects handed to the views.
 */
package com.beltavel.lzweather.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.view.FavoriteView;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions a registering member can follow. toString() gives the codes of the checked ones,
 * comma-separated, as sent in the member's Attention field.
 */
public class FavoriteAdapter extends BaseAdapter {

    /**
     * One row copied from a category's action; only checked changes after reset, through
     * setChecked.
     */
    public static class FavoriteEntry {
        private String code;
        private String title;
        private boolean checked;

        public String getTitle() {
            return title;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    private Context context;
    private List<FavoriteEntry> favorites = new ArrayList<>();

    public FavoriteAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Refills the list from the items of every category, none checked.
     */
    public void reset() {
        // Clearing first means a second reset drops earlier checks instead of adding duplicate
        // rows.
        favorites.clear();
        for (CategoryEntry cat : LZWApp.category) {
            for (ActionEntry action : cat.actions) {
                FavoriteEntry entry = new FavoriteEntry();
                entry.code = action.code;
                entry.title = action.title;
                favorites.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already a FavoriteView; anything else gets a
        // new one.
        FavoriteView view = convertView instanceof FavoriteView
                ? (FavoriteView) convertView : new FavoriteView(context);
        view.setFavorite(favorites.get(position));
        return view;
    }

    @Override
    public String toString() {
        List<String> codes = new ArrayList<>();
        for (FavoriteEntry entry : favorites) {
            if (entry.isChecked())
                codes.add(entry.code);
        }
        // Codes come out in list order, which is category order and then action order as reset
        // built it.
        return Global.joinString(codes, ",");
    }
}
