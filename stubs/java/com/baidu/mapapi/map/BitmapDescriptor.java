/* Stand-in for the Baidu map SDK's BitmapDescriptor: the drawable a marker is shown with. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	/**
	 * Frees nothing here; in Baidu's SDK this releases the bitmap.
	 */
	public void recycle() {
	}
}
