/*
 * Shows a map locating a nearby shop relative to the user's community, with the shop's name and
 * address displayed. onCreateView inflates the layout, creates the MapView and, on first use, sets
 * vector mode, zoom 14 and my-location off. refreshUI then reads the shop stored under
 * "SurroundingsShopData" and places the markers, or finishes the activity if the shop or either of
 * its locations is missing. The lifecycle overrides pass each stage on to the MapView, as the map
 * SDK requires.
 */
package com.alravia.surronding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.alravia.data.MyUser;
import com.alravia.net.protocol.JsonStructSurroundingShop;
import com.alravia.ui.BaseFragment;

import org.hpin.ics.lehuijia.R;

public class SurroundingShopMapFregment extends BaseFragment implements
		View.OnClickListener, LocationSource {
	private AMap aMap;
	private MapView mapView;

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		myView = inflater.inflate(R.layout.surroundings_shop_map_layout,
				container, false);
		myView.findViewById(R.id.id_go_back).setOnClickListener(this);
		mapView = (MapView) myView.findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// Map settings are applied only when no AMap has been obtained yet by this fragment
		// instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setMapType(1);// 矢量地图模式
			
			aMap.setMyLocationEnabled(false);
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		}
		refreshUI();
		return myView;
	}

	private void addMarkersToMap(JsonStructSurroundingShop.LocationData location,
			JsonStructSurroundingShop.LocationData centerLocation, String shopName) {
		LatLng centerPoint = new LatLng(centerLocation.latitude,
				centerLocation.longitude);
		LatLng endPoint = new LatLng(location.latitude, location.longitude);

		// The camera centres on the community rather than the shop, keeping the zoom of 14 set
		// earlier.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(centerPoint));

		// 中心点（小区）的marker
		aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(centerPoint)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker))
				.draggable(true));

		// 店铺的marker
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(endPoint);
		markerOption.title(shopName);
		markerOption.draggable(true);
		// Default pin with hue 0, titled with the shop name.
		markerOption.icon(BitmapDescriptorFactory.defaultMarker(0));
		Marker mkr = aMap.addMarker(markerOption);
		// Opens the info window at once, so the shop name is visible without tapping the marker.
		mkr.showInfoWindow();
	}

	private void refreshUI() {
		JsonStructSurroundingShop shopData = (JsonStructSurroundingShop) MyUser
				.getInstance().getObjectAndClean("SurroundingsShopData");
		if (shopData == null || shopData.location == null
				|| shopData.community_location == null) {
			// 数据错误，直接结束本页面
			getActivity().finish();
			// Returning here keeps the code below from reading a missing location.
			return;
		}
		TextView nameTv = (TextView) myView.findViewById(R.id.shop_name_tv);
		TextView addressTv = (TextView) myView.findViewById(R.id.shop_add_tv);
		nameTv.setText(shopData.name);
		addressTv.setText(shopData.location.address);

		addMarkersToMap(shopData.location, shopData.community_location, shopData.name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.id_go_back:
			getActivity().finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Left empty: the shown code never installs this fragment as the map's location source, and
	 * my-location is switched off.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
	}

	@Override
	public void deactivate() {
	}

}
