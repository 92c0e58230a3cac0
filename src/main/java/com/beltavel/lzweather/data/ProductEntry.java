/*
 * Holds one product row as public fields. make fills all six in one call; its parameters put title
 * before file_name, which differs from the field order.
 */
package com.beltavel.lzweather.data;

public class ProductEntry {
    public String ID;
    public boolean read;
    public String pub_time;
    public String file_name;
    public String title;
    public String local_file;

    public static ProductEntry make(String ID, boolean read, String pub_time, String title, String file_name, String local_file) {
        ProductEntry e = new ProductEntry();
        e.ID = ID;
        e.read = read;
        e.pub_time = pub_time;
        e.file_name = file_name;
        e.title = title;
        e.local_file = local_file;

        return e;
    }
}
