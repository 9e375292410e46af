/*
 * A ResultEntry that also carries a previous points value as a float.
 */
package com.selmera.db;

public class LiveDriverEntry  extends ResultEntry {
    public float prev_points;
}
