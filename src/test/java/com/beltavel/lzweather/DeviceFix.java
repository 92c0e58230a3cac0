/*
 * Test double for the device's location: set stores a GPS fix in the shadow LocationManager and
 * one Address in a static list, which the Geocoder shadow returns for any coordinates. Tests call
 * set or lanzhou before the app locates, and the fix stays as the last known location until set
 * runs again.
 */
package com.beltavel.lzweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's position for a test: a GPS fix, and the address the geocoder gives for it (a shadow
 * of Geocoder, since Robolectric's keeps addresses per Geocoder instance).
 */
@Implements(Geocoder.class)
public class DeviceFix {
    /**
     * Shared by every Geocoder instance, since the shadowed methods read this static list.
     */
    private static List<Address> addresses = new ArrayList<>();

    public static void set(double lon, double lat, String province, String city, String district, String line) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setAddressLine(0, line);
        // A new list rather than clearing the old one, so a list already returned keeps the
        // previous address.
        addresses = new ArrayList<>();
        addresses.add(a);
    }

    /** A fix in Lanzhou's Chengguan district. */
    public static void lanzhou() {
        set(103.834, 36.061, "甘肃省", "兰州市", "城关区", "甘肃省兰州市城关区东岗西路");
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Coordinates and maxResults are ignored; the address from the last set call is returned.
        return addresses;
    }
}
