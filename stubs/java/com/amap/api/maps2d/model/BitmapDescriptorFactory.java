/*
 * Stand-in for AMap 2D's BitmapDescriptorFactory (com.amap.api.maps2d.model.BitmapDescriptorFactory).
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {

	/**
	 * Resource id ignored; AMap's loads the drawable.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	// 默认图标，hue为颜色
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
