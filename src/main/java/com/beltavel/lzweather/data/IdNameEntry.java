/*
 * A plain holder pairing a name with an ID, plus a checked flag that starts false.
 */
package com.beltavel.lzweather.data;

public class IdNameEntry {
    public String name;
    public String ID;
    public boolean checked = false;

    public static IdNameEntry make(String name, String ID) {
        IdNameEntry entry = new IdNameEntry();
        entry.name = name;
        entry.ID = ID;
        return entry;
    }
}
