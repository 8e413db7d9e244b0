/* Stand-in for the Baidu map SDK's MapView (a renderer, not rebuilt): a plain view that places each marker and
 * the user's position by latitude and longitude inside the box that holds them all; a tap on a marker calls the listener. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private static final int MARKER = 48;
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(232, 240, 228));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing here; Baidu's MapView pauses, resumes and frees its
	 * renderer in them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	private List<LatLng> points() {
		List<LatLng> all = new ArrayList<LatLng>();
		for (Marker m : map.markers) {
			all.add(m.getPosition());
		}
		if (map.myLocationEnabled && map.myLocation != null) {
			all.add(new LatLng(map.myLocation.latitude, map.myLocation.longitude));
		}
		return all;
	}

	/** Screen position of a point: the box around all points fills the view less a margin. */
	float[] place(LatLng p) {
		// Unlike Baidu's projection by zoom level, the box around all points fills the view: with
		// width 496, w is 400, so the westmost point lands at x 48 and the eastmost at 448.
		double minLat = p.latitude, maxLat = p.latitude, minLng = p.longitude, maxLng = p.longitude;
		for (LatLng q : points()) {
			minLat = Math.min(minLat, q.latitude);
			maxLat = Math.max(maxLat, q.latitude);
			minLng = Math.min(minLng, q.longitude);
			maxLng = Math.max(maxLng, q.longitude);
		}
		float w = getWidth() - 2 * MARKER, h = getHeight() - 2 * MARKER;
		float x = MARKER + (float) (maxLng == minLng ? w / 2 : (p.longitude - minLng) / (maxLng - minLng) * w);
		float y = MARKER + (float) (maxLat == minLat ? h / 2 : (maxLat - p.latitude) / (maxLat - minLat) * h);
		return new float[] { x, y };
	}

	private void draw(Canvas canvas, LatLng p, BitmapDescriptor icon) {
		float[] xy = place(p);
		Drawable d = getResources().getDrawable(icon.resId, null);
		d.setBounds((int) xy[0] - MARKER / 2, (int) xy[1] - MARKER / 2, (int) xy[0] + MARKER / 2, (int) xy[1] + MARKER / 2);
		d.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Marker m : map.markers) {
			if (m.options.icon != null) {
				draw(canvas, m.getPosition(), m.options.icon);
			}
		}
		if (map.myLocationEnabled && map.myLocation != null && map.myLocationConfiguration != null
				&& map.myLocationConfiguration.marker != null) {
			draw(canvas, new LatLng(map.myLocation.latitude, map.myLocation.longitude), map.myLocationConfiguration.marker);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
			for (Marker m : new ArrayList<Marker>(map.markers)) {
				float[] xy = place(m.getPosition());
				if (Math.abs(event.getX() - xy[0]) <= MARKER / 2 && Math.abs(event.getY() - xy[1]) <= MARKER / 2) {
					return map.markerClickListener.onMarkerClick(m);
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
