/*
 * Tests StationLiveDataSet on its own: the MaterialType.fromInt mapping, the bounds of the
 * rain-type choice, reloads counted through a DataSetObserver, how the region and station-list
 * filters apply in each mode, and the value field before any rain types load. Every observer added
 * by data() increments the same changes field, so the tests compare counts against a snapshot
 * taken first.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.ListView;

import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.MonitorActivity;
import com.beltavel.lzweather.data.StationLiveDataSet;
import com.beltavel.lzweather.data.StationLiveDataSet.MaterialType;
import com.beltavel.lzweather.frame.Global;

import org.junit.Test;

public class StationLiveDataSetTest extends TestSupport {

    /**
     * Counts onChanged calls from every adapter registered through data in this test.
     */
    private int changes;

    private StationLiveDataSet data(MonitorActivity m) {
        StationLiveDataSet data = (StationLiveDataSet) ((ListView) m.findViewById(R.id.lv_list)).getAdapter();
        data.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes++;
            }
        });
        return data;
    }

    /** Reloads twice and checks that nothing else reloaded the rows since the count was taken. */
    private void assertNoReloadSince(StationLiveDataSet data, int count) {
        // Two explicit loads must raise the count by exactly two. If an earlier setRainType call
        // had also queued a reload, the final count would exceed count + 2.
        for (int i = 1; i <= 2; i++) {
            data.loadData();
            int expected = count + i;
            waitFor("reload " + i, () -> changes >= expected);
        }
        assertEquals(count + 2, changes);
    }

    @Test
    public void materialTypeFromIntMapsOneToFourAndElseRain() {
        // Entry i is the expected result of fromInt(i). So 1 to 4 give rain, temperature, wind and
        // humidity, while 0 and 5 fall back to rain.
        MaterialType[] expected = {MaterialType.rain, MaterialType.rain, MaterialType.temperature, MaterialType.wind,
                MaterialType.humidity, MaterialType.rain};
        for (int i = 0; i <= 5; i++)
            assertEquals(expected[i], MaterialType.fromInt(i));
        assertEquals(MaterialType.rain, MaterialType.fromInt(-1));
    }

    @Test
    public void rainTypeChoiceIsBoundedOnlyReloadsForRainAndIsSentOnlyForRain() {
        MonitorActivity m = MonitorTest.open("1010");
        StationLiveDataSet data = data(m);
        waitFor("rain types and rows", () -> data.getRainTypes().length == 5 && data.getCount() == 9);
        assertEquals("24", data.getRainTypeID());
        assertEquals("最近24小时降水(mm)", data.getValueField());

        int count = changes;
        // Index 4 is the current 24-hour type, and -1 and 5 lie outside the five types. None of
        // the three calls reloads, and the type stays the same.
        data.setRainType(4);
        data.setRainType(-1);
        data.setRainType(5);
        assertNoReloadSince(data, count);
        assertEquals("24小时", data.getRainType().name);

        data.setMaterial(MaterialType.temperature);
        waitFor("temperatures", () -> MonitorTest.rows(m).startsWith("兰州=26.4"));
        assertEquals("", data.getRainTypeID());
        assertEquals("温度(℃)", data.getValueField());
        count = changes;
        // While temperature is shown, this call does not reload, but it is kept: switching back to
        // rain gives the 3-hour ID.
        data.setRainType(1);
        assertNoReloadSince(data, count);

        data.setMaterial(MaterialType.rain);
        waitFor("3-hour rain", () -> MonitorTest.rows(m).startsWith("兰州=0.0"));
        assertEquals("3", data.getRainTypeID());
    }

    @Test
    public void stationListModeIgnoresRegionAndRegionModeIgnoresStationList() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The global station list is set before the 1020 monitor opens. A later region change
        // still reloads, but the rows stay the two chosen stations.
        Global.setStations(new String[]{"52889", "L1201"});
        MonitorActivity chosen = MonitorTest.open(main, "1020");
        StationLiveDataSet data = data(chosen);
        waitFor("chosen stations", () -> MonitorTest.rows(chosen).equals("兰州=9.3 兰州大学=11.5"));
        int count = changes;
        data.setRegion("620123");
        waitFor("reload", () -> changes > count);
        assertEquals("兰州=9.3 兰州大学=11.5", MonitorTest.rows(chosen));

        MonitorActivity region = MonitorTest.open(main, "1010");
        StationLiveDataSet regionData = data(region);
        waitFor("all stations", () -> regionData.getCount() == 9);
        // In region mode, the same region code narrows the list to its two stations.
        regionData.setRegion("620123");
        waitFor("stations of Yuzhong", () -> MonitorTest.rows(region).equals("榆中=12.6 和平=11.0"));
    }

    @Test
    public void rainFieldCanBeReadBeforeTheRainTypesArrive() {
        // No load has finished yet, so the value field falls back to the general rain label.
        StationLiveDataSet data = new StationLiveDataSet(start(MainActivity.class, new Intent()));
        assertEquals("最近降水(mm)", data.getValueField());
    }
}
