/*
 * Joins float or String arrays with commas and turns hex color text into a packed int color; an
 * empty array gives "" and an empty color gives 0.
 */
package com.brarania;

public class Utils {
    public static String array2str(float floats[]) {
        String res = "";
        if (floats.length > 0) {
            res = res + floats[0];
        }
        for (int i = 1; i < floats.length; i++) {
            res = res + "," + floats[i];
        }
        return res;
    }

    public static String array2str(String strs[]) {
        String res = "";
        if (strs.length > 0) {
            res = strs[0];
        }
        for (int i = 1; i < strs.length; i++) {
            res = res + "," + strs[i];
        }
        return res;
    }
    public static int string2color(String color) {
        if (color.length() == 0) {
            return 0;
        }

        // Skips the first character, such as a '#', and parses the rest as hex. Going through Long
        // lets 8-digit values above the int range parse, and the cast keeps the low 32 bits, so
        // "#80FF0000" gives 0x80FF0000.
        return (int)Long.parseLong(color.substring(1),16);
    }
    public static int string2color_no_alf(String color) {
        if (color.length() == 0) {
            return 0;
        }

        int res = (int)Long.parseLong(color.substring(1),16);
        // ORing in 0xff000000 makes the top byte fully opaque, so "#FF0000" gives 0xFFFF0000.
        return res | 0xff000000;
    }
}
