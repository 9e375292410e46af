/*
 * Serializable result row: driver, second driver, team, flag, position, float points, start number
 * and previous position, keyed by Id and year.
 */
package com.selmera.db;

import java.io.Serializable;

public class ResultEntry implements Serializable {
    private static final long serialVersionUID = 6765538581728681208L;

    public int Id;
    public int year;
    public String driver;
    public String driver2;
    public String team;
    public String flag;
    public int pos;
    public float points;
    public int start_number;
    public int prev_pos;
}
