/*
 * Tests the map image screen opened from the product tab. A list of timed images loads, each
 * chosen image is fetched and placed on the map, and the camera centres on a fixed point. The step
 * buttons move through the list, and a product mapped by its corners lists nothing until a member
 * logs in. Also checks that the map's timer thread ends when the screen closes. productTab() must
 * run before open(), which stores the screen's label, buttons and map in fields.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.MapImageActivity;
import com.beltavel.lzweather.view.L2NavBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class MapImageTest extends TestSupport {
    private MainActivity main;
    private View tab;
    private TextView time;
    private View pre, next;
    private AMap map;

    private void productTab() {
        main = start(MainActivity.class, new Intent());
        tab = showTab(main, 2);
    }

    private MapImageActivity open(String code) {
        click(functionButton(tab, code));
        MapImageActivity maps = next(main, MapImageActivity.class);
        time = maps.findViewById(R.id.tv_time);
        pre = maps.findViewById(R.id.ib_pre);
        next = maps.findViewById(R.id.ib_next);
        // The map comes from the screen's MapView and is read by assertCentredOn.
        map = ((MapView) maps.findViewById(R.id.mv_map)).getMap();
        return maps;
    }

    private boolean shows(String text) {
        // The label first shows the entry's title, then the image time once it is placed.
        return time.getText().toString().equals(text);
    }

    /** Waits while the app's clock runs: the image loader hands on its replies after a short delay. */
    private static void waitForImage(BooleanSupplier condition) {
        waitFor("the image", () -> {
            // Each poll first advances the app's clock 100 ms so a delayed reply can be handed on.
            advance(100);
            return condition.getAsBoolean();
        });
    }

    private void assertCentredOn(double lat, double lon) {
        LatLng target = map.getCameraPosition().target;
        // Latitude and longitude must match within 1e-4 degrees.
        assertEquals(lat, target.latitude, 1e-4);
        assertEquals(lon, target.longitude, 1e-4);
    }

    @Test
    public void centredImagesStepThroughTheMap() {
        productTab();
        open("2050");
        // The newest entry shows first, so next is disabled.
        waitFor("the list", () -> shows("FY-4B 红外云图 14:00"));
        assertTrue(pre.isEnabled() && !next.isEnabled());
        waitForImage(() -> shows("2024-06-01 14:00"));
        // Images for code 2050 centre the camera on 36.08, 103.87.
        assertCentredOn(36.08, 103.87);
        click(pre);
        assertTrue(shows("FY-4B 红外云图 13:00") && next.isEnabled());
        waitForImage(() -> shows("2024-06-01 13:00"));
        click(pre);
        // Three entries, 14:00, 13:00 and 12:00; the oldest disables pre.
        assertTrue(shows("FY-4B 红外云图 12:00") && !pre.isEnabled());
        waitForImage(() -> shows("2024-06-01 12:00"));
        click(next);
        // an image seen before is placed at once
        assertTrue(shows("2024-06-01 13:00") && pre.isEnabled());
    }

    @Test
    public void closingTheScreenEndsItsMap() {
        productTab();
        click(functionButton(tab, "2050"));
        // The queued intent is taken and used to build a separate instance of the screen.
        assertMapEndsWithScreen(MapImageActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Opens the screen, closes it as Back does, and waits for the timer thread that its map started to end. */
    static void assertMapEndsWithScreen(Class<? extends Activity> cls, Intent intent) {
        // Threads are recorded before the screen is built so only threads it starts are collected.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Timer-"))
                timers.add(t);
        assertFalse("no map timer", timers.isEmpty());
        // finish() comes before the lifecycle calls, as when Back closes the screen.
        screen.get().finish();
        screen.pause().stop().destroy();
        // Waits for all collected timer threads to end.
        waitFor("the map's timer to end", () -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void cornerImagesNeedAMember() {
        productTab();
        MapImageActivity empty = open("2060");
        // While anonymous the list for 2060 is empty: both steps are disabled and the label stays
        // "".
        waitFor("an empty list", () -> !pre.isEnabled() && !next.isEnabled());
        assertTrue(shows(""));
        // The screen's own left nav button closes it.
        click(((L2NavBar) empty.findViewById(R.id.lnb_top)).getLeftButton());
        assertTrue(empty.isFinishing());
        // The tab's left nav button leads to log-in as member 1003, after which the same code
        // lists images.
        click(((L2NavBar) tab.findViewById(R.id.nb_top)).getLeftButton());
        LoginActivity login = logIn(main, "13893100003", "yuzhong88");
        waitFor("log-in", login::isFinishing);
        open("2060");
        waitFor("the list", () -> shows("6月1日08时-20时降水落区"));
        waitForImage(() -> shows("2024-06-01 08:00"));
        // The corner-mapped image centres the camera on 36.4, 103.4.
        assertCentredOn(36.4, 103.4);
    }
}
