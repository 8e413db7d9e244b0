/* Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager and Geocoder. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
	private final LocationManager manager;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		try {
			for (String provider : manager.getProviders(true)) {
				if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
					continue;
				}
				// A scanSpan of 0 gives repeated updates in this stub, unlike the Baidu SDK, where
				// a span under 1000 ms means one single fix.
				manager.requestLocationUpdates(provider, option.scanSpan, 0, this, Looper.getMainLooper());
				final Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					// like the SDK, answers after start() has returned
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							onLocationChanged(last);
						}
					});
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		String describe = null;
		if (option.needDescribe && Geocoder.isPresent()) {
			try {
				List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					describe = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Coordinates stay in WGS-84 as Android reports them, whereas the Baidu SDK converts them
		// to the coordinate type set in its option.
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), describe);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
