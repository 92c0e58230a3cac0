/*
 * Checks how ProductAdapter turns the "已读标志" column into each ProductEntry's read flag and how it
 * builds file URLs. It does this by handing a hand-made LZDataSet to OnDataFetched.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.data.ProductAdapter;
import com.beltavel.lzweather.data.ProductEntry;
import com.beltavel.lzweather.frame.LZDataSet;

import org.json.JSONObject;
import org.junit.Test;

public class ProductAdapterTest extends TestSupport {

    @Test
    public void readFlags() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        ProductAdapter adapter = new ProductAdapter(main, "1030", null, true);
        // The adapter's own load of code "1030" is allowed to finish first, so it cannot overwrite
        // the injected rows afterwards.
        waitFor("the radar images", () -> adapter.getCount() == 6);
        adapter.OnDataFetched(LZDataSet.parse(new JSONObject("{\"output\":{\"PreUrl\":\"http://h/files/\"},"
                + "\"data\":{\"schema\":[\"ID\",\"标题\",\"发布时间\",\"FileName\",\"已读标志\"],\"rows\":["
                + "[\"a\",\"A\",\"t\",\"a.png\",\"\"],[\"b\",\"B\",\"t\",\"b.png\",null],"
                + "[\"c\",\"C\",\"t\",\"c.png\",\"0\"],[\"d\",\"D\",\"t\",\"d 1.png\",\"2\"]]}}")));
        ProductEntry[] products = adapter.getProducts();
        boolean[] read = new boolean[products.length];
        for (int i = 0; i < read.length; i++)
            read[i] = products[i].read;
        // Only "2" counts as read here. An empty string, null and "0" all give false.
        assertArrayEquals(new boolean[] {false, false, false, true}, read);
        // The file URL is PreUrl followed by FileName, with the space in "d 1.png" encoded as "+".
        assertEquals("http://h/files/d+1.png", products[3].file_name);
    }
}
