/*
 * Stand-in for AMap 2D's map controller (com.amap.api.maps2d.AMap). Nothing is drawn: the map
 * type, camera moves and markers are accepted and nothing reads them back.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class AMap {

	AMap() {
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker();
	}
}
