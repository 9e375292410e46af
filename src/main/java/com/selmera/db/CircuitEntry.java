/*
 * Serializable record of a circuit's static data: identifier, name, country, lap count, length,
 * race distance and lap record text.
 */
package com.selmera.db;

import java.io.Serializable;

public class CircuitEntry implements Serializable  {
    private static final long serialVersionUID = -4560458371080496091L;
    public int circuit_id;
    public String name;
    public String country;
    public int num_laps;
    public double length;
    public double distance;
    public String lap_record;
}
