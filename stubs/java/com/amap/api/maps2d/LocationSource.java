/*
 * Stand-in for AMap 2D's LocationSource (com.amap.api.maps2d.LocationSource). The stand-in map has
 * no my-location layer, so it never calls these.
 */
package com.amap.api.maps2d;

public interface LocationSource {
	public void activate(OnLocationChangedListener listener);

	public void deactivate();

	/**
	 * Empty here; AMap's listener has onLocationChanged(Location).
	 */
	public interface OnLocationChangedListener {
	}
}
