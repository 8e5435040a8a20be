/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves
 * and which draws map tiles: it holds the members this app calls and draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
