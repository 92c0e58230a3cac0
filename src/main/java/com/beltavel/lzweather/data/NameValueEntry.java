/*
 * A plain holder pairing a name with a value, plus a checked flag that starts false.
 */
package com.beltavel.lzweather.data;

public class NameValueEntry {
    public String name;
    public String value;
    public boolean checked = false;

    public static NameValueEntry make(String name, String value) {
        NameValueEntry entry = new NameValueEntry();
        entry.name = name;
        entry.value = value;
        return entry;
    }
}
