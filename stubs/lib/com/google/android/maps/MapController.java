/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves
 * and which draws map tiles: it holds the members this app calls and draws no map.
 */
package com.google.android.maps;

/** Keeps the map's zoom and centre. */
public class MapController {
	private int zoom;
	private GeoPoint center;

	/**
	 * Unlike the library, keeps any level without clamping it.
	 */
	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
