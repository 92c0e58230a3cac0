/*
 * List item for a disaster report; it inflates item_disaster_report, and setEntry shows the
 * entry's title, time and place. The entry is kept because the image path writes the local icon
 * file back into it. loadImage either finishes at once, when the icon path is empty or the file
 * already exists, or queries the web service for image records. handleImageData builds the
 * download URL and local path from the reply, and the download handler then calls downloadDone.
 */
package com.beltavel.lzweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.DisasterReportEntry;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DisasterReportItem extends FrameLayout {

    private TextView tv_title, tv_time, tv_point;
    private DisasterReportEntry entry;

    public DisasterReportItem(Context context) {
        super(context);
        init();
    }

    public DisasterReportItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_disaster_report, this, true);
        loadControls();
    }

    private void loadControls() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_point = (TextView) findViewById(R.id.tv_point);
    }

    /**
     * This must run before loadImage, because the image path reads and updates the stored entry;
     * the time and place are shown with fixed "time:" and "place:" prefixes.
     */
    public void setEntry(DisasterReportEntry entry) {
        this.entry = entry;

        tv_title.setText(this.entry.title);
        tv_time.setText("时间：" + this.entry.time);
        tv_point.setText("地点：" + this.entry.point);
    }

    /**
     * Reads only the bounds first, then samples by the larger of the width and height ratios to
     * the icon limits. With limits of 200x200, an 800x600 image gives ratios 4 and 3 and is
     * decoded at a quarter of its size.
     */
    private Bitmap clipBitmap(String icon_file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(icon_file, options);

        int scaleW = options.outWidth / Global.MAX_ICON_WIDTH;
        int scaleH = options.outHeight / Global.MAX_ICON_HEIGHT;
        options.inSampleSize = scaleW > scaleH ? scaleW : scaleH;

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(icon_file, options);
    }


    /**
     * The head maps column names to indices, so FileName picks the column of the first row that
     * holds the file name, which is appended to PreURL from the output map. With no rows, the icon
     * path becomes empty.
     */
    private void handleImageData(LZDataSet data) {
        if (null == data) return;

        Map head = data.getHead();
        String [][] rows = data.getRows();
        Map result = data.getOutput();

        String PreURL = (String) result.get("PreURL");

        if (rows.length > 0) {
            int idx = (Integer) head.get("FileName");
            String image_url = PreURL + rows[0][idx];
            String icon_file = Global.image_path() + Global.url2local(image_url);
            entry.icon_file = icon_file;

            LZWebService.download(image_url, icon_file, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    downloadDone();
                }
            });
        } else {
            entry.icon_file = "";
            downloadDone();
        }
    }

    private void loadImage() {
        if ("" == entry.icon_file || Global.fileIsExists(entry.icon_file)) {
            downloadDone();
            return;
        }

        LZWebService.calamityQryImg(entry.ID, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String str = msg.getData().getString("result");
                JSONObject obj = null;
                try {
                    obj = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handleImageData(LZDataSet.parse(obj));
            }
        });
    }

    private void downloadDone() {

    }
}
