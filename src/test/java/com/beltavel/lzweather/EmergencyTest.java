/*
 * Drives the main screen's emergency tab end to end. It logs in as member 1003 through the report
 * button, then checks the products segment and opens one product in the text screen. It then
 * checks the reports segment against the server's own report data, and that the report button now
 * opens the disaster report screen. The segment and log-in helpers are package-visible so other
 * tests can reuse them.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.lzweather.activity.DisasterReportActivity;
import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.ZhTextActivity;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.view.SegmentView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class EmergencyTest extends TestSupport {

    @Test
    public void productsReportsAndReportButton() {
        MainActivity main = start(MainActivity.class, new Intent());
        logInOnEmergencyTab(main);
        ListView lv = main.findViewById(R.id.lv_list);
        SegmentView sv = main.findViewById(R.id.sv_selector);
        segment(sv, 0);
        // Products arrive after the tab opens, so the test polls until exactly two rows are laid
        // out.
        waitFor("4010 products", () -> lv.getChildCount() == 2);
        assertEquals("冰雹灾害应急气象服务专报(第2期)", title(lv.getChildAt(0)));
        // Clicks the second row (position 1, id 1). The detail screen must show issue 1 while row
        // 0 shows issue 2, so the list is ordered newest issue first.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        ZhTextActivity zh = next(main, ZhTextActivity.class);
        assertEquals("应急产品", ((TextView) zh.findViewById(R.id.tv_nav_title)).getText().toString());
        assertEquals("冰雹灾害应急气象服务专报(第1期)", ((TextView) zh.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2024-06-01 12:10", ((TextView) zh.findViewById(R.id.tv_time)).getText().toString());

        // Builds the expected report list from the test server's data. It keeps only rows whose
        // MemberID is 1003, the member just logged in, and orders them newest UploadTime first
        // with ties going to the higher numeric ID, because reversed() flips the whole composed
        // comparator.
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> r : server.reports())
            if ("1003".equals(r.get("MemberID")))
                mine.add(r);
        mine.sort(Comparator.comparing((Map<String, String> r) -> r.get("UploadTime")).thenComparing(r -> Integer.valueOf(r.get("ID"))).reversed());
        segment(sv, 1);
        // Waits for both the full count and at least one laid-out child, since getChildAt(0) below
        // needs a rendered row.
        waitFor("reports", () -> lv.getCount() == mine.size() && lv.getChildCount() > 0);
        assertEquals(mine.get(0).get("DescText"), title(lv.getChildAt(0)));
        assertEquals("时间：" + mine.get(0).get("HappenTime"), ((TextView) lv.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals("地点：" + mine.get(0).get("Place"), ((TextView) lv.getChildAt(0).findViewById(R.id.tv_point)).getText().toString());

        // Now that a member is logged in, the same button opens the report screen instead of
        // log-in.
        click(main.findViewById(R.id.btn_report));
        next(main, DisasterReportActivity.class);
    }

    /** Opens the Emergency tab; its report button, anonymous, opens log-in: logs in there as 1003. */
    static void logInOnEmergencyTab(MainActivity main) {
        // Index 3 is the fourth tab, the emergency tab.
        showTab(main, 3);
        waitFor("Emergency tab", () -> main.findViewById(R.id.btn_report) != null);
        click(main.findViewById(R.id.btn_report));
        LoginActivity login = logIn(main, "13893100003", "yuzhong88");
        waitFor("log-in", login::isFinishing);
        // Global.person_info holds the member now signed in.
        assertEquals("1003", Global.person_info.getID());
    }

    static void segment(SegmentView sv, int i) {
        // The touch x is width*(2i+1)/4, the middle of segment i when the selector has two equal
        // halves: i=0 gives width/4 and i=1 gives 3*width/4. A y of 5 lands just inside the top
        // edge.
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sv.getWidth() * (i * 2 + 1) / 4f, 5, 0));
        waitFor("segment " + i, () -> sv.getSelected() == i);
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.tv_title)).getText().toString();
    }
}
