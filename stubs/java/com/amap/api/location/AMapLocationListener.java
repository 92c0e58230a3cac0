// Stand-in for the AMap location SDK (com.amap.api.location; the served one needs the maker's
// servers and a key): a device stand-in handing on to Android's own location services.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
