/*
 * Drives MonitorActivity under Robolectric. Each test reaches the screen from the second tab of
 * MainActivity with function code "1010" (region monitor) or "1020" (station monitor). The helpers
 * turn the list adapter into row text, tap segments of the custom selector views with synthesised
 * touches, read and pick items of the latest alert dialog, and count map markers.
 * SingleStationTest and StationLiveDataSetTest reuse open, rows, menu and choose. The data arrives
 * after the screen opens, so the tests wait with waitFor until the row text matches and only then
 * assert.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.MonitorActivity;
import com.beltavel.lzweather.activity.SingleStationActivity;
import com.beltavel.lzweather.activity.StationSelectActivity;
import com.beltavel.lzweather.data.StationLiveDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class MonitorTest extends TestSupport {

    /** Opens the Monitor tab of a started MainActivity and clicks the function button with the code. */
    static MonitorActivity open(MainActivity main, String code) {
        // Clicking the function button starts the monitor screen, and next then hands back the
        // MonitorActivity that MainActivity started, so callers get a running screen to query.
        click(functionButton(showTab(main, 1), code));
        return next(main, MonitorActivity.class);
    }

    /**
     * Each call starts a fresh MainActivity with an empty intent. StationLiveDataSetTest needs two
     * monitors from one main, so it uses the two-argument form instead.
     */
    static MonitorActivity open(String code) {
        return open(start(MainActivity.class, new Intent()), code);
    }

    /** The list's rows as "name=value name=value ...". */
    static String rows(MonitorActivity m) {
        // The list's adapter is the StationLiveDataSet itself. If the list were backed by another
        // adapter, this cast would fail.
        StationLiveDataSet data = (StationLiveDataSet) ((ListView) m.findViewById(R.id.lv_list)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.getCount(); i++) {
            StationLiveDataSet.Entry e = (StationLiveDataSet.Entry) data.getItem(i);
            // No separator goes before the first entry, so two rows give "兰州=9.3 七里河=11.1". An
            // empty adapter gives "".
            sb.append(i == 0 ? "" : " ").append(e.getStaName()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** A tap on the index-th of count equal segments of a view. */
    static void tap(View v, int index, int count) {
        // The tap lands at the centre of the chosen segment. For index 1 of 4 on a 400-pixel-wide
        // view, x = 400 * 1.5 / 4 = 150, and y is the vertical middle.
        float x = v.getWidth() * (index + 0.5f) / count, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP come at the same point 50 ms apart, so the view sees a tap rather than a
        // drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs whatever the touch handling posted, so a selection change is
        // applied before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This reads whichever AlertDialog was shown last, so it is only meaningful when the click
     * opens a list dialog. getItems yields CharSequences, which are converted to plain strings for
     * comparison.
     */
    static String[] menu(View button) {
        click(button);
        return Arrays.stream(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).map(String::valueOf).toArray(String[]::new);
    }

    /**
     * The item index is zero-based and refers to the same latest dialog that menu read.
     */
    static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Markers on the map once the user has zoomed right out. */
    private static int markers(MonitorActivity m) {
        AMap map = ((MapView) m.findViewById(R.id.mv_map)).getMap();
        // getMapScreenMarkers returns only the markers inside the visible area. Zooming to the
        // minimum level first brings every station marker into view.
        map.moveCamera(CameraUpdateFactory.zoomTo(map.getMinZoomLevel()));
        return map.getMapScreenMarkers().size();
    }

    @Test
    public void closingTheMonitorEndsItsMap() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(functionButton(showTab(main, 1), "1010"));
        // The intent that MainActivity started, not a running activity, goes to the shared map
        // check in MapImageTest.
        MapImageTest.assertMapEndsWithScreen(MonitorActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void regionMonitorShowsLiveValuesByElementRainPeriodAndRegion() {
        MonitorActivity m = open("1010");
        StationLiveDataSet data = (StationLiveDataSet) ((ListView) m.findViewById(R.id.lv_list)).getAdapter();
        // The wait covers the rain types as well as the rows, because the period menu opened from
        // ib_select later depends on them.
        waitFor("rain of all stations", () -> rows(m).startsWith("兰州=9.3 七里河=11.1") && rows(m).endsWith("和平=11.0")
                && data.getRainTypes().length > 0);
        assertEquals("2024-06-01 14:00", ((TextView) m.findViewById(R.id.tv_pub_time)).getText().toString());
        // One marker for each of the nine stations in the unfiltered region list.
        assertEquals(9, markers(m));

        View category = m.findViewById(R.id.isv_category);
        // The category view is split into four segments, and segment 1 shows temperatures. For a
        // non-rain element the period button ib_select is hidden.
        tap(category, 1, 4);
        waitFor("temperatures", () -> rows(m).startsWith("兰州=26.4 七里河=24.9"));
        assertEquals(View.GONE, m.findViewById(R.id.ib_select).getVisibility());
        tap(category, 0, 4);
        // back on rain, the period is still the service's default (24 hours)
        waitFor("rain again", () -> rows(m).startsWith("兰州=9.3"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.ib_select).getVisibility());

        // choose(1) picks the second of the five periods, 3 hours.
        assertEquals("[1小时, 3小时, 6小时, 12小时, 24小时]", Arrays.toString(menu(m.findViewById(R.id.ib_select))));
        choose(1);
        waitFor("3-hour rain", () -> rows(m).startsWith("兰州=0.0") && rows(m).contains("榆中=12.6"));

        // choose(6) picks the seventh region, Yuzhong county. Only its two stations remain in the
        // list, and two markers remain on the map.
        assertEquals("[兰州市, 城关区, 七里河区, 西固区, 安宁区, 皋兰县, 榆中县]", Arrays.toString(menu(m.findViewById(R.id.ib_list))));
        choose(6);
        waitFor("stations of Yuzhong", () -> rows(m).equals("榆中=12.6 和平=11.0"));
        assertEquals(2, markers(m));

        ListView list = (ListView) m.findViewById(R.id.lv_list);
        // A row click opens SingleStationActivity and passes the row's station number and name as
        // extras.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(m).getNextStartedActivity();
        assertEquals(SingleStationActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("52983", detail.getStringExtra("station_num"));
        assertEquals("榆中", detail.getStringExtra("station_name"));
    }

    @Test
    public void stationMonitorRefreshesTogglesMapAndOpensStationChoice() {
        MonitorActivity m = open("1020");
        waitFor("stations", () -> rows(m).startsWith("兰州=9.3"));
        // A one-element array lets the anonymous observer change a count that the waitFor lambda
        // also reads.
        int[] changes = {0};
        ((ListView) m.findViewById(R.id.lv_list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // A single refresh must fire exactly one onChanged.
        click(m.findViewById(R.id.ib_refresh));
        waitFor("reload", () -> changes[0] == 1);

        MapView map = (MapView) m.findViewById(R.id.mv_map);
        View type = m.findViewById(R.id.sv_map_type);
        // The map type selector has two segments: 1 is satellite and 0 is the normal map.
        tap(type, 1, 2);
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());
        tap(type, 0, 2);
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMap().getMapType());
        click(m.findViewById(R.id.ib_right));
        // ib_right toggles both the map and its type selector. The check only asks for "not
        // VISIBLE", so either GONE or INVISIBLE passes.
        assertTrue(map.getVisibility() != View.VISIBLE && type.getVisibility() != View.VISIBLE);
        click(m.findViewById(R.id.ib_right));
        assertTrue(map.getVisibility() == View.VISIBLE && type.getVisibility() == View.VISIBLE);

        // In station mode, ib_list opens StationSelectActivity instead of a region menu.
        click(m.findViewById(R.id.ib_list));
        next(m, StationSelectActivity.class);
    }

    @Test
    public void mapTypeDraggedPastItsLeftEdgeIsTheMap() {
        MonitorActivity m = open("1020");
        View type = m.findViewById(R.id.sv_map_type);
        tap(type, 1, 2);
        long t = SystemClock.uptimeMillis();
        // The touch goes down at 75% of the width, inside the satellite segment, then moves to x =
        // -width, past the left edge, with no UP. The selector must still settle on the normal
        // map.
        type.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, type.getWidth() * 0.75f, 5, 0));
        type.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, -type.getWidth(), 5, 0));
        assertEquals(AMap.MAP_TYPE_NORMAL, ((MapView) m.findViewById(R.id.mv_map)).getMap().getMapType());
    }

    @Test
    public void monitorShowsStationsAfterRotation() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(functionButton(showTab(main, 1), "1010"));
        // setup then recreate imitates a configuration change, and get returns the new instance,
        // whose list must fill again.
        MonitorActivity m = Robolectric.buildActivity(MonitorActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        waitFor("stations", () -> rows(m).startsWith("兰州="));
    }
}
