/*
 * Tests the warning list and a warning's detail page: the Dynamic tab's function 5010 opens a list
 * of three warnings, tapping one opens DisasterTextActivity, and its title, time and HTML body are
 * checked against the server's data. A second test rebuilds the detail page with recreate and
 * expects its text to load again.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.lzweather.activity.DisasterListActivity;
import com.beltavel.lzweather.activity.DisasterTextActivity;
import com.beltavel.lzweather.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DisasterListTest extends TestSupport {

    @Test
    public void warningsListAndText() {
        MainActivity main = start(MainActivity.class, new Intent());
        View dynamic = showTab(main, 4);
        // The function grid exists only once the Dynamic tab has loaded.
        waitFor("Dynamic tab", () -> main.findViewById(R.id.tl_funcs) != null);
        click(functionButton(dynamic, "5010"));
        DisasterListActivity list = next(main, DisasterListActivity.class);
        ListView lv = list.findViewById(R.id.lv_list);
        waitFor("warnings", () -> lv.getChildCount() == 3);
        assertEquals("榆中县气象台发布冰雹黄色预警信号", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("兰州市气象台解除暴雨蓝色预警信号", ((TextView) lv.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());

        // The second row, whose detail below is the Lanzhou wind warning.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        DisasterTextActivity text = next(list, DisasterTextActivity.class);
        assertEquals("预警信号", ((TextView) text.findViewById(R.id.lnb_top).findViewById(R.id.tv_nav_title)).getText().toString());
        TextView time = text.findViewById(R.id.tv_time);
        // The time is filled when the detail has loaded, so it marks when the rest can be read.
        waitFor("warning text", () -> time.getText().length() > 0);
        assertEquals("兰州市气象台发布大风蓝色预警信号", ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2024-06-01 10:20", time.getText().toString());
        String html = shadowOf((WebView) text.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<dl><dt><b>发布单位</b></dt><dd>兰州市气象台</dd>"));
        assertTrue(html, html.contains("<dt><b>影响区域</b></dt><dd>城关区、七里河区、西固区、安宁区</dd>"));
        assertTrue(html, html.contains("<dt><b>状态</b></dt><dd>生效中</dd>"));
        // The body lists fields as dt/dd pairs, and the report-time field (上报时间) must be left out.
        assertTrue(html, !html.contains("上报时间"));
    }

    @Test
    public void warningTextAfterRotation() {
        start(MainActivity.class, new Intent());
        // The ID extra alone selects the warning; recreate repeats the destroy and create of a
        // rotation, and the text must still load.
        DisasterTextActivity text = Robolectric.buildActivity(DisasterTextActivity.class, new Intent().putExtra("ID", "W20240601001")).setup().recreate().get();
        TextView time = text.findViewById(R.id.tv_time);
        waitFor("warning text", () -> time.getText().toString().equals("2024-06-01 10:20"));
    }
}
