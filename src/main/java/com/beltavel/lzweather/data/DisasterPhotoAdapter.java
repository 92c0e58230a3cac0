/*
 * Keeps an in-memory list of photo entries and always shows one extra trailing cell for adding a
 * photo. addImage and remove change the list, and setEditable controls whether photo cells are
 * marked deletable. Each change calls notifyDataSetChanged, so the view rebinds through getView.
 */
package com.beltavel.lzweather.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.view.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class DisasterPhotoAdapter extends BaseAdapter {
    private Context context;
    private List<PhotoEntry> photos = new ArrayList<PhotoEntry>();
    /**
     * When true, every bound PhotoItem is marked deletable.
     */
    private boolean editing = false;

    public DisasterPhotoAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Only triggers a refresh; nothing is fetched here.
     */
    public void loadData() {
        notifyDataSetChanged();
    }

    public void addImage(PhotoEntry entry) {
        photos.add(entry);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        photos.remove(index);
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editing;
    }

    public void setEditable(boolean value) {
        editing = value;
        notifyDataSetChanged();
    }

    public void toggleEditable() {
        setEditable(!editing);
    }

    @Override
    public int getCount() {
        // One more than the photo count, for the trailing add cell; for example, 3 photos give 4
        // positions, and position 3 is the add cell.
        return photos.size() + 1;
    }


    public int getPhotoCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell's position has no entry, so it returns null.
        if (position >= photos.size())
            return null;
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (!(view instanceof PhotoItem))
            view = new PhotoItem(context);
        // The add cell is inflated fresh each time and not recycled; in that case the PhotoItem
        // prepared above is discarded.
        if (position >= photos.size())
            return LayoutInflater.from(context).inflate(R.layout.item_photo_add, null);
        PhotoItem item = (PhotoItem)view;
        item.setEntry((PhotoEntry)getItem(position));
        item.setDeletable(editing);
        return view;
    }
}
