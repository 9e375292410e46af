/*
 * Serializable driver record; ListDriverAdapter shows its name, team, picture and flag, and one
 * star per title up to six.
 */
package com.selmera.db;

import java.io.Serializable;

public class DriverEntry implements Serializable {
    private static final long serialVersionUID = 1586283156270470165L;

    public int driver_id;
    public String driver;
    public int start_number;
    public String team;
    public String picture;
    public String flag;
    public int titles;
}
