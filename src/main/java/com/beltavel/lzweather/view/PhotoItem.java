/*
 * Displays one photo cell with a delete badge. setEntry keeps the entry and, when its local file
 * exists, decodes that file to a full-size bitmap on the calling thread and shows it; otherwise it
 * calls loadImage. Deletability is held only as the badge's visibility, so getDeletable reads back
 * whatever setDeletable last set.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.PhotoEntry;
import com.beltavel.lzweather.frame.Global;

public class PhotoItem extends FrameLayout{
    private PhotoEntry entry;
    private ImageView iv_pic;
    private ImageView iv_delete;

    public PhotoItem(Context context) {
        super(context);
        init();
    }

    public PhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init (){
        LayoutInflater.from(getContext()).inflate(R.layout.item_photo, this, true);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
    }

    public void setEntry(PhotoEntry entry) {
        this.entry = entry;
        // entry must not be null, because its local_file path is read here to choose between
        // decoding locally and loadImage.
        if (Global.fileIsExists(entry.local_file)) {
            final Bitmap bitmap = BitmapFactory.decodeFile(entry.local_file);
            // A file that does not decode gives no bitmap, and the cell then shows no picture.
            if (bitmap != null)
                Global.debugLog("abc","image size:" + bitmap.getWidth()+","+bitmap.getHeight());
            iv_pic.setImageBitmap(bitmap);
        } else {
            loadImage();
        }
    }

    public void loadImage (){
    }


    public boolean getDeletable(){
        return(iv_delete.getVisibility() == VISIBLE);
    }

    public void setDeletable(boolean deletable) {
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so the cell's size
        // does not change when it is toggled.
        iv_delete.setVisibility(deletable?VISIBLE:INVISIBLE);
    }
}
