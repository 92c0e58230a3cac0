/*
 * Checks SingleStationActivity opened from the region monitor's list: its header texts, the chart
 * data read by reflection from custom views, the statistics per time segment, and recreation.
 * server.hold and release delay a named service call, spGetRain or spGetTemperature, so the tests
 * see how the screen reacts when that data arrives after layout. release sits in finally so that a
 * failed wait does not leave the call held. Calling advance inside the waits lets layout and
 * delayed posts run.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.MonitorActivity;
import com.beltavel.lzweather.activity.SingleStationActivity;
import com.beltavel.lzweather.data.StationLiveDataSet;
import com.beltavel.lzweather.frame.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SingleStationTest extends TestSupport {

    private static String text(SingleStationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The statistics rows as "name value; name value; ...". */
    private static String stats(SingleStationActivity a) {
        ViewGroup values = (ViewGroup) a.findViewById(R.id.ll_values);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.getChildCount(); i++)
            sb.append(((TextView) values.getChildAt(i).findViewById(R.id.tv_station_name)).getText()).append(' ')
                    .append(((TextView) values.getChildAt(i).findViewById(R.id.tv_value)).getText()).append("; ");
        return sb.toString();
    }

    /**
     * Reads a private field of the custom view by name. The caller's target type decides the cast,
     * so a wrong type fails only where the value is used.
     */
    private static <T> T chart(SingleStationActivity a, int id, String field) {
        return ReflectionHelpers.getField(a.findViewById(id), field);
    }

    @Test
    public void rainBarsRedrawWhenTheRainComesLate() {
        MonitorActivity m = MonitorTest.open("1010");
        ListView list = (ListView) m.findViewById(R.id.lv_list);
        waitFor("stations", () -> MonitorTest.rows(m).startsWith("兰州=") && ((StationLiveDataSet) list.getAdapter()).getRainTypes().length > 0);
        server.hold("spGetRain");
        View bars;
        try {
            list.performItemClick(list.getChildAt(0), 0, 0);
            bars = next(m, SingleStationActivity.class).findViewById(R.id.bcv_rain);
            waitFor("the screen", () -> { advance(20); return bars.isLaidOut(); });
            // The invalidation flag is cleared after layout, so the later check sees only the
            // redraw caused by the late rain.
            shadowOf(bars).clearWasInvalidated();
        } finally {
            server.release("spGetRain");
        }
        waitFor("rain", () -> ((float[]) ReflectionHelpers.getField(bars, "values")).length > 0);
        assertTrue(shadowOf(bars).wasInvalidated());
    }

    @Test
    public void showsLiveDataChartsAndStatisticsByTimeSegment() {
        MonitorActivity m = MonitorTest.open("1010");
        ListView list = (ListView) m.findViewById(R.id.lv_list);
        waitFor("stations", () -> MonitorTest.rows(m).startsWith("兰州="));
        server.hold("spGetTemperature");
        SingleStationActivity s;
        try {
            list.performItemClick(list.getChildAt(0), 0, 0);
            s = next(m, SingleStationActivity.class);
            // The clock runs, so the screen lays out and the weather icon (delivered after a delay) shows.
            waitFor("station data", () -> { advance(20); return text(s, R.id.tv_temperature).length() > 0 && chart(s, R.id.bcv_rain, "values") != null
                    && chart(s, R.id.wcv_humidity, "tips1") != null && stats(s).length() > 0
                    && ((ImageView) s.findViewById(R.id.niv_weather)).getDrawable() != null; });
            assertTrue(s.findViewById(R.id.shv_hours).isLaidOut());
        } finally {
            server.release("spGetTemperature");
        }
        // The temperatures come after the screen's layout; the next layout pass gives the strip its width.
        waitFor("temperatures", () -> chart(s, R.id.wcv_temp, "tips1") != null);
        advance(100);
        // The strip has 24 hourly cells, each an eighth of the screen width truncated to an int.
        // On a 1080-pixel screen that is 24 * 135 = 3240.
        int strip = 24 * (int) (Global.getDisplayMetrics().widthPixels / 8.0F);
        assertEquals(strip, s.findViewById(R.id.shv_hours).getWidth());
        assertEquals(strip, s.findViewById(R.id.wcv_temp).getWidth());

        assertEquals("兰州", text(s, R.id.tv_station_name));
        assertEquals("2024-06-01 14:00", text(s, R.id.tv_report_time));
        assertEquals("26.4°", text(s, R.id.tv_temperature));
        assertEquals("西南风8.2m/s", text(s, R.id.tv_wind));
        assertEquals("20%", text(s, R.id.tv_humidity));
        assertEquals("21.2km", text(s, R.id.tv_visibility));
        String[] hours = chart(s, R.id.shv_hours, "strings"), temps = chart(s, R.id.wcv_temp, "tips1");
        assertEquals(24, hours.length);
        assertEquals("14时", hours[23]);
        assertEquals("26.4°", temps[23]);
        assertEquals("20%", ((String[]) chart(s, R.id.wcv_humidity, "tips1"))[23]);
        // Only the first eight rain bars are compared, with a tolerance of 0.001.
        assertArrayEquals(new float[]{0, 0, 0, 0.4f, 2.6f, 5.1f, 1.2f, 0}, java.util.Arrays.copyOf((float[]) chart(s, R.id.bcv_rain, "values"), 8), 0.001f);

        assertEquals("最近1小时", text(s, R.id.btn_time_seg));
        // The one-hour segment holds a single reading, so the highest, lowest and mean
        // temperatures are all 26.4.
        assertEquals("最高气温 26.4℃; 最低气温 26.4℃; 平均气温 26.4℃; 累计降水 0.0mm; 最大风速 8.2m/s 西南风; 平均相对湿度 20%; 最小相对湿度 20%; ", stats(s));
        assertEquals("[最近1小时, 最近3小时, 最近6小时, 最近12小时, 最近24小时]",
                java.util.Arrays.toString(MonitorTest.menu(s.findViewById(R.id.btn_time_seg))));
        // choose(4) picks the fifth entry, the last 24 hours.
        MonitorTest.choose(4);
        waitFor("24-hour statistics", () -> text(s, R.id.btn_time_seg).equals("最近24小时"));
        assertEquals("最高气温 26.4℃; 最低气温 13.2℃; 平均气温 19.5℃; 累计降水 9.3mm; 最大风速 8.2m/s 西南风; 平均相对湿度 48%; 最小相对湿度 18%; ", stats(s));
    }

    @Test
    public void showsStationAfterRotation() {
        start(MainActivity.class, new Intent());
        // The screen is built straight from extras for station 52889, without going through the
        // monitor. A MainActivity is started first, as in the other tests.
        SingleStationActivity s = Robolectric.buildActivity(SingleStationActivity.class,
                new Intent().putExtra("station_num", "52889").putExtra("station_name", "兰州")).setup().recreate().get();
        assertEquals("兰州", text(s, R.id.tv_station_name));
        waitFor("station data", () -> text(s, R.id.tv_temperature).equals("26.4°"));
    }
}
