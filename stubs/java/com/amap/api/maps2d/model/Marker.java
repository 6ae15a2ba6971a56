/*
 * Stand-in for AMap 2D's Marker (com.amap.api.maps2d.model.Marker): a marker on the map, with its
 * position, title and whether its info window is open.
 */
package com.amap.api.maps2d.model;

public class Marker {
	private LatLng position;
	private String title;
	private boolean infoWindowShown = false;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
