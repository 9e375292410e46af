/*
 * SeasonEntry for a team, adding a second set of grid and race positions and a count num, all
 * zeroed on construction.
 */
package com.selmera.db;

public class TeamSeasonEntry extends SeasonEntry {
    private static final long serialVersionUID = -8315508744197314141L;

    public int grid_pos2;
    public int race_pos2;
    public int num;

    public TeamSeasonEntry() {
        grid_pos2 = 0;
        race_pos2 = 0;
        num = 0;
    }
}
