/*
 * Stand-in for AMap 2D's map controller (com.amap.api.maps2d.AMap). Keeps the map type, the camera
 * (target and zoom) and the markers added to it; nothing is drawn.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private int mapType = 1;
	private boolean myLocationEnabled = false;
	private LatLng target = null;
	private float zoom = 10;
	private List<Marker> markers = new ArrayList<Marker>();

	AMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}
}
