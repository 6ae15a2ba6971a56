/*
 * Stand-in for AMap 2D's CameraUpdateFactory (com.amap.api.maps2d.CameraUpdateFactory).
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/**
 * Arguments are ignored and the updates are empty.
 */
public class CameraUpdateFactory {

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate();
	}

	public static CameraUpdate changeLatLng(LatLng latLng) {
		return new CameraUpdate();
	}
}
