/*
 * Serializable per-driver row of live data: current and previous position, pit count, two time
 * strings, team, tyre fields and a fastest-driver flag.
 */
package com.selmera.db;

import java.io.Serializable;

public class LiveDataEntry  implements Serializable {
    public int driver_id;
    public String driver;
    public int pit;
    public int position;
    public int prev_pos;
    public String time1;
    public String time2;
    public String team;
    public String tyres;
    public String race_tyres;
    public int tyres_age;
    public boolean fastest_driver;
}
