/* Stand-in for the Baidu map SDK's MapStatusUpdate: where the map is centred. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng center;

	MapStatusUpdate(LatLng center) {
		this.center = center;
	}
}
