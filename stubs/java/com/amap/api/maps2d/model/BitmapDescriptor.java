/*
 * Stand-in for AMap 2D's BitmapDescriptor (com.amap.api.maps2d.model.BitmapDescriptor): a marker
 * icon, either a drawable resource or the default pin in a hue.
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
