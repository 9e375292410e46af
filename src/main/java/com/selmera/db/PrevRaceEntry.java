/*
 * Serializable summary of one earlier calendar event, with place, flag, name, date and the list of
 * driver results.
 */
package com.selmera.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class PrevRaceEntry  implements Serializable {
    public int calendar_id;
    public String place;
    public String flag;
    public String name;
    public Date date;
    public ArrayList<ResultEntry> drivers;
}
