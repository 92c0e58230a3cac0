/*
 * Holds the broadcast action names the app's screens exchange, and sends each one as an Intent
 * through the context from Global.getContext().
 */
package com.beltavel.lzweather.frame;

import android.content.Intent;

public class NotifyCenter {
    public final static String LOG_STATUS_CHANGED = "LOG_STATUS_CHANGED";
    public final static String STATION_SELECTION_CHANGED = "STATION_SELECTION_CHANGED";
    public final static String CITY_SELECTION_CHANGED = "CITY_SELECTION_CHANGED";
    public final static String REGISTER_SUCCESS = "REGISTER_SUCCESS";
    public final static String CITY_DATA_FETCHED = "CITY_DATA_FETCHED";
    public final static String BADGE_CHANGED = "BADGE_CHANGED";
    public final static String GO_HOME = "GO_HOME";
    /**
     * The Intent carries no extras, so receivers learn only which action fired.
     */
    public static void sendNotify(String strAction){
        Global.getContext().sendBroadcast(new Intent(strAction));
    }
}
