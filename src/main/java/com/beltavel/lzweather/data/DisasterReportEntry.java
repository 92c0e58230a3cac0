/*
 * A plain value holder for one disaster report, filled by make from the strings that
 * DisasterReportAdapter reads out of the service reply.
 */
package com.beltavel.lzweather.data;

public class DisasterReportEntry {
    public String ID;           // 灾情ID
    public String title;
    public String time;
    public String point;
    public String up_time;
    /**
     * Always null after make.
     */
    public String icon_file;

    /**
     * Copies the arguments straight into the fields without any checks; DisasterReportAdapter
     * passes the description as title.
     */
    public static DisasterReportEntry make(String ID,
                                           String title,
                                           String time,
                                           String point,
                                           String up_time) {
        DisasterReportEntry report = new DisasterReportEntry();
        report.ID = ID;
        report.title = title;
        report.time = time;
        report.point = point;
        report.up_time = up_time;
        report.icon_file = null;
        return report;
    }
}
