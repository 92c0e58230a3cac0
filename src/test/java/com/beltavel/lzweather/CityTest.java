/*
 * Robolectric tests of the home screen's locating and weather display, with DeviceFix supplying
 * the GPS fix and the geocoded address. Each test starts MainActivity, sets or moves the fix, then
 * waits on visible views, reading private chart fields by reflection where the values are not in a
 * TextView. They check that a fix yields the address and all five home sections, that a new fix
 * plus the nav bar's right button or the refresh button reloads for the new place, that locating
 * waits for a fix, and that it pauses while the activity is stopped.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.view.L2NavBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = DeviceFix.class)
public class CityTest extends TestSupport {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int... ids) {
        for (int id : ids)
            if (root.findViewById(id).getVisibility() != View.VISIBLE)
                return false;
        return true;
    }

    /** Warnings as "type(level)" texts, comma-separated. */
    private static String warnings(View root) {
        // Each child of ll_warning is one warning whose tv_text is read; with no children the
        // result is an empty string, which the Gaolan step expects.
        ViewGroup ll = (ViewGroup) root.findViewById(R.id.ll_warning);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ll.getChildCount(); i++)
            sb.append(i == 0 ? "" : ",").append(text(ll.getChildAt(i), R.id.tv_text));
        return sb.toString();
    }

    /**
     * The five sections whose visibility marks the home weather as loaded.
     */
    private static final int[] SECTIONS = {R.id.ll_home_normal, R.id.ll_home_24h_forcast, R.id.ll_home_7day_forcast,
            R.id.ll_home_life_index, R.id.ll_air_quality};

    @Test
    public void locatesAndShowsHomeWeatherAndLocatesAgain() {
        DeviceFix.lanzhou();
        MainActivity main = start(MainActivity.class, new Intent());
        View v = main.getWindow().getDecorView();
        // The air quality day and title texts are waited for as well, so the asserts below that
        // read them do not race their loading.
        waitFor("home weather", () -> shown(v, SECTIONS) && text(v, R.id.tv_aq_day3).length() > 0 && text(v, R.id.tv_aq_title).length() > 0);

        assertEquals("甘肃省兰州市城关区东岗西路", text(v, R.id.tv_address));
        // The chart keeps its day labels in a private strings field, read here by reflection.
        String[] days = ReflectionHelpers.getField(v.findViewById(R.id.shv_day_7d), "strings");
        assertEquals(7, days.length);
        assertEquals("06/01", days[0]);
        ViewGroup indexes = (ViewGroup) v.findViewById(R.id.gb_life_index);
        assertEquals(6, indexes.getChildCount());
        assertEquals("穿衣指数", text(indexes.getChildAt(0), R.id.tv_title));
        assertEquals("大风(蓝色)", warnings(v));
        assertEquals("26.4℃", text(v, R.id.tv_temperature));
        assertEquals("西南风 8.2m/s", text(v, R.id.tv_wind));
        assertEquals(8, ((String[]) ReflectionHelpers.getField(v.findViewById(R.id.shv_day_24h), "strings")).length);
        assertEquals("06月01日", text(v, R.id.tv_aq_day1));
        assertTrue(text(v, R.id.tv_aq_title).startsWith("6月1日夜间至2日白天"));

        // The new fix takes effect through the nav bar's right button; the wait ends once
        // Yuzhong's temperature and warning have replaced the earlier ones.
        DeviceFix.set(104.15, 35.87, "甘肃省", "兰州市", "榆中县", "甘肃省兰州市榆中县城关镇");
        click(((L2NavBar) v.findViewById(R.id.nb_top)).getRightButton());
        waitFor("Yuzhong", () -> shown(v, SECTIONS) && text(v, R.id.tv_temperature).equals("20.4℃") && warnings(v).equals("冰雹(黄色)"));
        assertEquals("甘肃省兰州市榆中县城关镇", text(v, R.id.tv_address));

        DeviceFix.set(103.95, 36.33, "甘肃省", "兰州市", "皋兰县", "甘肃省兰州市皋兰县石洞镇");
        click(v.findViewById(R.id.ib_refresh));
        // Gaolan has no warnings, so an empty ll_warning shows the previous hail warning row was
        // removed rather than kept.
        waitFor("Gaolan", () -> shown(v, SECTIONS) && text(v, R.id.tv_temperature).equals("25.2℃") && warnings(v).isEmpty());
        assertEquals("甘肃省兰州市皋兰县石洞镇", text(v, R.id.tv_address));
    }

    @Test
    public void withoutFixAsksForPermissionAndLocatesOnceAFixArrives() {
        MainActivity main = start(MainActivity.class, new Intent());
        View v = main.getWindow().getDecorView();
        // No fix is set yet, so the address shows the permission message and the sections stay
        // hidden.
        assertEquals("无法定位，请授予定位权限", text(v, R.id.tv_address));
        assertTrue(v.findViewById(R.id.ll_home_normal).getVisibility() != View.VISIBLE);
        DeviceFix.lanzhou();
        // One second of app clock must be enough for the activity to pick up the new fix without
        // any click.
        advance(1000);
        assertEquals("甘肃省兰州市城关区东岗西路", text(v, R.id.tv_address));
        waitFor("home weather", () -> shown(v, SECTIONS));
    }

    @Test
    public void flatDayForecastDrawsItsPoints() {
        DeviceFix.set(102.86, 36.34, "甘肃省", "兰州市", "红古区", "甘肃省兰州市红古区海石湾镇");
        View chart = start(MainActivity.class, new Intent()).findViewById(R.id.wcv_temp_24h);
        // Each poll advances the clock 20 ms; tips1 being set is taken as the chart having its
        // data, and a laid-out width is needed to size the bitmap.
        waitFor("24-hour chart", () -> { advance(20); return ReflectionHelpers.getField(chart, "tips1") != null && chart.getWidth() > 0; });
        Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(b));
        // the first point's column, above the grid line at the bottom
        int white = 0;
        for (int y = 0; y < chart.getHeight() - 4; y++)
            if (b.getPixel(chart.getWidth() / 16, y) == Color.WHITE)
                white++;
        assertTrue("no point drawn", white > 0);
    }

    @Test
    public void stopsLocatingWhileStoppedAndLocatesAgainOnStart() {
        // setup runs create, start and resume; with no fix yet the address shows the permission
        // message.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        View v = main.get().getWindow().getDecorView();
        assertEquals("无法定位，请授予定位权限", text(v, R.id.tv_address));
        // While stopped, a fix appears and 2000 ms pass, yet the address must not change, so
        // locating has to be paused.
        main.pause().stop();
        DeviceFix.lanzhou();
        advance(2000);
        assertEquals("无法定位，请授予定位权限", text(v, R.id.tv_address));
        // Restarting resumes locating, and the wait covers ll_home_air_quality as well as the five
        // sections.
        main.start().resume();
        waitFor("home weather", () -> shown(v, SECTIONS) && shown(v, R.id.ll_home_air_quality));
        assertEquals("甘肃省兰州市城关区东岗西路", text(v, R.id.tv_address));
    }
}
