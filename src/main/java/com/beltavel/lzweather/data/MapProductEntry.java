/*
 * Holds one map product: its ID, publication time, title, full file URL built with PreURL, read
 * flag, and a nested LZMapParam holding the numeric map columns parsed by MapProductDataset.
 */
package com.beltavel.lzweather.data;

public class MapProductEntry {
    public static class LZMapParam {
        public double Lon;
        public double Lat;
        public int Col;
        public int Row;
        public double Hresolution;
        public double Vresolution;
        public double height;
    }

    public String ID;
    public String 发布时间;
    public String 标题;
    public String FileName;
    public String 已读标志;

    public LZMapParam map;
}
