/* Stand-in for the Baidu map SDK's BaiduMap (the renderer is not rebuilt): keeps what it is given for MapView to show. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	OnMarkerClickListener markerClickListener;
	MyLocationData myLocation;
	MyLocationConfiguration myLocationConfiguration;
	boolean myLocationEnabled;
	LatLng center;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		view.invalidate();
	}

	/**
	 * Only stores the centre, which MapView never reads; Baidu's map moves its view to it.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		center = update.center;
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * Options other than MarkerOptions throw ClassCastException here; Baidu's map also draws other
	 * overlays.
	 */
	public Object addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}
}
