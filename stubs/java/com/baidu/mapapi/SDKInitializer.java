/* Stand-in for the Baidu map SDK's initializer (the map renderer is not rebuilt). */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Does nothing here; Baidu's SDK needs this call before any MapView is built.
	 */
	public static void initialize(Context context) {
	}
}
