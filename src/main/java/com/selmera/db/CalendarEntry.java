/*
 * Serializable record of one calendar event, holding its date, circuit, location, winner,
 * per-practice database names and flags telling which session data exist.
 */
package com.selmera.db;

import java.io.Serializable;
import java.util.Date;

public class CalendarEntry implements Serializable {
    private static final long serialVersionUID = -6774953953808350801L;
    public int calendar_id;
    public String image;
    public Date date;
    public int circuit_id;
    public String name;
    public String place;
    public String country_flag;
    public String winner;
    public double latitude, longitude;
    public String p1_db, p2_db, p3_db;
    public boolean hasP1data, hasP2data, hasP3data, hasQdata, hasRdata, hasGdata;
    public Date q_date;

    /**
     * Date.getYear counts from 1900, so adding 1900 gives the calendar year; date must not be
     * null.
     */
    public int getYear() {
        return date.getYear() + 1900;
    }

    /**
     * Practice 1 to 3 maps to p1_db, p2_db and p3_db; any other number falls through to the
     * empty-string default.
     */
    public String getPracticeDBname(int practice) {
        switch(practice) {
            case 1:
                return p1_db;

            case 2:
                return p2_db;

            case 3:
                return p3_db;
        }
        return "";
    }
}
