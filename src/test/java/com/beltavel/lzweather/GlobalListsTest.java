/*
 * Tests Global's saved city and station lists. Cities start with five defaults and are added and
 * removed by ID. Stations are added without duplicates, removed by value and replaced wholesale,
 * and array2string joins values with commas.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.data.CityEntry;
import com.beltavel.lzweather.frame.Global;

import org.junit.Before;
import org.junit.Test;

public class GlobalListsTest extends TestSupport {

    @Before
    public void initGlobal() {
        // The main screen is started only so Global is set up; the activity itself is not used.
        start(MainActivity.class, new Intent());
    }

    /**
     * Joins city IDs with commas; the first append adds "" because the builder is still empty, so
     * there is no leading comma.
     */
    private static String cityIds() {
        StringBuilder sb = new StringBuilder();
        for (CityEntry c : Global.getCities())
            sb.append(sb.length() == 0 ? "" : ",").append(c.ID);
        return sb.toString();
    }

    @Test
    public void cityListStartsWithDefaultsAndAddsAndRemovesById() {
        assertEquals("620102,620103,620121,620122,620123", cityIds());
        Global.addCity(CityEntry.make("620104", "西固区", 0, "52880"));
        // A second add with the same ID but another name is ignored, so index 5 keeps the first
        // name.
        Global.addCity(CityEntry.make("620104", "西固", 0, "52880"));
        assertEquals("620102,620103,620121,620122,620123,620104", cityIds());
        assertEquals("西固区", Global.getCities()[5].FullName);
        Global.removeCity(CityEntry.make("620103", "", 0, ""));
        // Removal matches on ID alone, since the other fields are empty; an unknown ID changes
        // nothing.
        Global.removeCity(CityEntry.make("999999", "", 0, ""));
        assertEquals("620102,620121,620122,620123,620104", cityIds());
    }

    @Test
    public void stationListRoundTripsThroughItsFile() {
        assertEquals(0, Global.getStations().length);
        Global.addStation("52889");
        Global.addStation("L1201");
        // A duplicate station is not added again.
        Global.addStation("52889");
        assertArrayEquals(new String[]{"52889", "L1201"}, Global.getStations());
        Global.removeStation("52889");
        // Removing a station not in the list changes nothing.
        Global.removeStation("52983");
        assertArrayEquals(new String[]{"L1201"}, Global.getStations());
        Global.setStations(new String[]{"52880", "52886", "L1302"});
        assertArrayEquals(new String[]{"52880", "52886", "L1302"}, Global.getStations());
        assertEquals("", Global.array2string(new String[0]));
        assertEquals("a", Global.array2string(new String[]{"a"}));
        assertEquals("a,b,c", Global.array2string(new String[]{"a", "b", "c"}));
    }

    @Test
    public void removingTheLastStationLeavesNone() {
        Global.addStation("52889");
        // Removing the only station yields an empty array, and adding afterwards still works.
        Global.removeStation("52889");
        assertEquals(0, Global.getStations().length);
        Global.addStation("L1201");
        assertArrayEquals(new String[]{"L1201"}, Global.getStations());
    }
}
