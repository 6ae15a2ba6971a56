/*
 * Stand-in for AMap 2D's CameraUpdate (com.amap.api.maps2d.CameraUpdate): a camera move, which the
 * stand-in map accepts and does not draw.
 */
package com.amap.api.maps2d;

public class CameraUpdate {

	CameraUpdate() {
	}
}
