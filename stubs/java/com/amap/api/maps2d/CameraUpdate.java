/*
 * Stand-in for AMap 2D's CameraUpdate (com.amap.api.maps2d.CameraUpdate): a camera move, a new
 * target and/or a new zoom (NaN when unchanged).
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
