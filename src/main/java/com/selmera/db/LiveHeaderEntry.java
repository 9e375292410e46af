/*
 * Header values for a live session: laps, temperatures, weather and track status codes, and
 * fastest lap.
 */
package com.selmera.db;

public class LiveHeaderEntry  {
    public int curr_lap;
    public int num_laps;
    public double air_temp;
    public double track_temp;
    public int weather;
    public int track_status;
    public String fastest_time;
    public String fastest_driver;
    public int fastest_lap;
}
