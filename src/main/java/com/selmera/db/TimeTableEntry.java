/*
 * CalendarEntry extended with begin and end dates of three practice sessions and a qualifying
 * date.
 */
package com.selmera.db;

import java.util.Date;

public class TimeTableEntry  extends CalendarEntry {
    private static final long serialVersionUID = -5985658258721374507L;

    public Date p1_b;
    public Date p1_e;
    public Date p2_b;
    public Date p2_e;
    public Date p3_b;
    public Date p3_e;
    public Date q;

}
