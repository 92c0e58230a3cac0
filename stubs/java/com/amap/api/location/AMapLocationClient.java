// Stand-in for the AMap location SDK (com.amap.api.location): takes the last known fix of the GPS
// or network provider from Android's LocationManager and its address from android.location.Geocoder,
// and reports on the main looper: once with setOnceLocation(true), else every interval until
// stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    /** AMap's code for a missing permission or fix. */
    private static final int NO_FIX = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!option.onceLocation)
                handler.postDelayed(this, option.interval);
            if (listener != null)
                listener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (fix == null)
                    fix = lm.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        if (fix == null) {
            AMapLocation none = new AMapLocation(new Location(LocationManager.GPS_PROVIDER));
            none.errorCode = NO_FIX;
            return none;
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.province = text(a.getAdminArea());
                    location.city = text(a.getLocality());
                    location.district = text(a.getSubLocality());
                    location.address = a.getMaxAddressLineIndex() >= 0 ? text(a.getAddressLine(0))
                            : location.province + location.city + location.district;
                }
            } catch (Exception e) {
                // no address: the fix is reported without one
            }
        }
        return location;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
