package com.selmera.db;

import java.io.Serializable;

public class EventEntry implements Serializable {
    private static final long serialVersionUID = 6175265363600650624L;

    public int driver_id;
    public int calendar_id;
    public int position;
    public int eventType;
    /**
     * EventAdapter shows an empty time as a dash, except for the grid.
     */
    public String time;
    public String team;
    public String driver;
    public String gap;
}
