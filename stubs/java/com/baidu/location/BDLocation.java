/* Stand-in for the Baidu location SDK's BDLocation: one position fix. */
package com.baidu.location;

/**
 * Keeps only position, radius and description, unlike the SDK's fuller class.
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String describe;

	public BDLocation(double latitude, double longitude, float radius, String describe) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.describe = describe;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getLocationDescribe() {
		return describe;
	}
}
