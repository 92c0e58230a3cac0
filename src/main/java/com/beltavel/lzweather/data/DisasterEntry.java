/*
 * Pairs a disaster ID with its title, and make builds an entry from both values.
 */
package com.beltavel.lzweather.data;

public class DisasterEntry {
    public String ID, title;
    public static DisasterEntry make(String ID, String title) {
        DisasterEntry de = new DisasterEntry();
        de.ID = ID;
        de.title = title;
        return de;
    }
}
