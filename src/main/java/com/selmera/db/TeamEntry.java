/*
 * Serializable team record with name, number, logos and two drivers' names, numbers and pictures;
 * numbers start at zero and strings at null until filled in.
 */
package com.selmera.db;

import java.io.Serializable;

public class TeamEntry  implements Serializable {
    private static final long serialVersionUID = 290442258716624186L;

    public int id;
    public int team_number = 0;
    public String driver1 = null;
    public String driver2 = null;
    public String team_name = null;
    public String logo = null;
    public String big_logo = null;
    public int driver1_num = 0;
    public int driver2_num = 0;
    public String driver1_pic = null;
    public String driver2_pic = null;
}
