/*
 * Pairs an icon name with display text; the constructor sets both.
 */
package com.selmera.db;

public class MenuItem {
    public String iconName;
    public String text;

    public MenuItem(String iconName, String text) {
        this.iconName = iconName;
        this.text = text;
    }
}
