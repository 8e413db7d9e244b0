/* Stand-in for the Baidu map SDK's MyLocationData. */
package com.baidu.mapapi.map;

public class MyLocationData {
	public final double latitude;
	public final double longitude;
	public final float accuracy;

	MyLocationData(Builder b) {
		latitude = b.latitude;
		longitude = b.longitude;
		accuracy = b.accuracy;
	}

	public static class Builder {
		double latitude;
		double longitude;
		float accuracy;

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		/**
		 * Direction is dropped here; Baidu's MyLocationData keeps it for the heading arrow.
		 */
		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
