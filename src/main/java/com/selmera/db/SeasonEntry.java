/*
 * Per-race season record with grid and race positions, points and a fastest-lap-points flag; the
 * constructor sets all of these to zero or false.
 */
package com.selmera.db;

import java.io.Serializable;

public class SeasonEntry  implements Serializable {
    private static final long serialVersionUID = -5531425044826817456L;

    public String race;
    public int calendar_id;
    public int grid_pos;
    public int race_pos;
    public float points;
    public boolean fastest_lap_points;

    public SeasonEntry() {
        grid_pos = 0;
        race_pos = 0;
        points = 0;
        fastest_lap_points = false;
    }
}
