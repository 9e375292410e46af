/*
 * Declares an empty activity that adds no layout or behavior of its own.
 */
package com.selmera;

import android.app.Activity;

public class MapActivity extends Activity {
}
