/*
 * A plain holder for a photo's description and its local_file and url strings.
 */
package com.beltavel.lzweather.data;

public class PhotoEntry {
    public String description;
    public String local_file;
    public String url;
}
