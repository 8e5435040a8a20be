/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which no registry serves
 * and which draws map tiles: it holds the members this app calls and draws no map.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** An overlay of markers, one per item. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();

	/**
	 * The default marker is ignored in this stub, unlike the library, where items without a marker
	 * of their own use it.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Anchors the marker at the middle of its bottom edge. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again from size() and createItem(i). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** A tap on the map: the item at that point, if any, gets onTap(index). */
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Only an item at exactly the tapped point matches here; the library tests the tap against
		// each item's drawn marker.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPoint().equals(p)) {
				return onTap(i);
			}
		}
		return false;
	}
}
