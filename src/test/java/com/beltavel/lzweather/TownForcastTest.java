package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.TownForcastActivity;
import com.beltavel.lzweather.view.TownForcastMarker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TownForcastTest extends TestSupport {
    private TownForcastActivity towns;
    private AMap map;

    private void open() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(functionButton(showTab(main, 2), "2040"));
        towns = next(main, TownForcastActivity.class);
        map = ((MapView) towns.findViewById(R.id.mv_map)).getMap();
    }

    private String text(int id) {
        return ((TextView) towns.findViewById(id)).getText().toString();
    }

    /** The marker image of the town at the given position. */
    private Bitmap markerAt(double lat, double lon) {
        for (Marker m : map.getMapScreenMarkers())
            if (Math.abs(m.getPosition().latitude - lat) < 1e-5 && Math.abs(m.getPosition().longitude - lon) < 1e-5)
                return m.getIcons().get(0).getBitmap();
        throw new AssertionError("no marker at " + lat + "," + lon);
    }

    @Test
    public void townsOnTheMapWithIconsAndTemperatures() {
        open();
        waitFor("the forecast", () -> text(R.id.tv_time_segment).equals("预报时段:01日08时-20时"));
        assertEquals("发布时间:2024-06-01 06:00", text(R.id.tv_pub_time));
        // zoomed out as a user would, so that every town is on the screen
        map.moveCamera(CameraUpdateFactory.zoomTo(8));
        assertEquals(8, map.getMapScreenMarkers().size());
        TownForcastMarker expected = new TownForcastMarker(towns.getApplicationContext());
        expected.setText("什川镇", "阵雨转多云", "14°", "28°");
        Bitmap plain = BitmapDescriptorFactory.fromView(expected).getBitmap();
        assertTrue(plain.sameAs(markerAt(36.13, 104.02)));
        waitFor("the icons", () -> {
            advance(100);
            return !plain.sameAs(markerAt(36.13, 104.02));
        });
        assertEquals(plain.getWidth(), markerAt(36.13, 104.02).getWidth());
    }

    @Test
    public void timeSegmentMenuAndMapType() {
        open();
        waitFor("the forecast", () -> text(R.id.tv_time_segment).length() > 0);
        click(towns.findViewById(R.id.ib_select));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(1);
        waitFor("the second segment", () -> text(R.id.tv_time_segment).equals("预报时段:01日20时-02日08时"));
        View type = towns.findViewById(R.id.sv_map_type);
        type.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, type.getWidth() * 0.75f, 5, 0));
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        type.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, type.getWidth() * 0.25f, 5, 0));
        assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
    }
}
