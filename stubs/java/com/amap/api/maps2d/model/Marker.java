/*
 * Stand-in for AMap 2D's Marker (com.amap.api.maps2d.model.Marker): a marker on the stand-in map,
 * which draws no marker and no info window.
 */
package com.amap.api.maps2d.model;

public class Marker {

	public void showInfoWindow() {
	}
}
