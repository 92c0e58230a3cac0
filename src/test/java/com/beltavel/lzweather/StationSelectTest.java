package com.beltavel.lzweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.MonitorActivity;
import com.beltavel.lzweather.activity.StationSelectActivity;
import com.beltavel.lzweather.frame.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StationSelectTest extends TestSupport {

    @Test
    public void tickingStationsOfARegionUpdatesTheMonitor() {
        MonitorActivity m = MonitorTest.open("1020");
        waitFor("monitor", () -> MonitorTest.rows(m).startsWith("兰州="));
        click(m.findViewById(R.id.ib_list));
        StationSelectActivity sel = next(m, StationSelectActivity.class);
        GridView grid = (GridView) sel.findViewById(R.id.gv_list);
        waitFor("all stations", () -> grid.getAdapter().getCount() == 9);

        assertEquals("[兰州市, 城关区, 七里河区, 西固区, 安宁区, 皋兰县, 榆中县]",
                java.util.Arrays.toString(MonitorTest.menu(sel.findViewById(R.id.ib_right))));
        MonitorTest.choose(6);
        waitFor("stations of Yuzhong", () -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
        View yuzhong = grid.getChildAt(0);
        assertEquals("榆中", ((TextView) yuzhong.findViewById(R.id.tv_title)).getText().toString());

        click(yuzhong);
        advance(200); // each cell re-applies its entry 100 ms after binding
        assertTrue(yuzhong.isSelected());
        assertArrayEquals(new String[]{"52983"}, Global.getStations());
        waitFor("monitor of the ticked station", () -> MonitorTest.rows(m).equals("榆中=12.6"));

        click(grid.getChildAt(1));
        waitFor("monitor of both", () -> MonitorTest.rows(m).equals("榆中=12.6 和平=11.0"));
        click(yuzhong);
        assertFalse(yuzhong.isSelected());
        assertArrayEquals(new String[]{"L1302"}, Global.getStations());
        waitFor("monitor without the unticked station", () -> MonitorTest.rows(m).equals("和平=11.0"));
    }

    @Test
    public void stationsShowAfterRotation() {
        start(MainActivity.class, new Intent());
        StationSelectActivity sel = Robolectric.buildActivity(StationSelectActivity.class, new Intent()).setup().recreate().get();
        GridView grid = (GridView) sel.findViewById(R.id.gv_list);
        waitFor("all stations", () -> grid.getAdapter().getCount() == 9);
    }
}
