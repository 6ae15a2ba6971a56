/*
 * Stand-in for AMap 2D's MarkerOptions (com.amap.api.maps2d.model.MarkerOptions): the settings of a
 * marker to add, chained; the stand-in map draws none of them.
 */
package com.amap.api.maps2d.model;

public class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
