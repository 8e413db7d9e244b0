/*
 * Shows shops as markers on a Baidu map, with the user's position, and opens a shop's product page
 * when its marker is tapped. onCreate parses the "Shops" extra, turns on the location layer,
 * places markers through initOverlay and then registers the click listener. onStart pushes the
 * current location from HomeActivity.location through onRefresh. Markers is kept index-aligned
 * with Shops, and the click handler relies on that to find the tapped shop.
 */
package com.solsavo.car.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.solsavo.car.R;
import com.solsavo.car.model.Shop;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

//覆盖物核心代码
public class MapActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.location);
	
	private List<Shop> Shops = new ArrayList<Shop>();
	private List<Marker> Markers = new ArrayList<Marker>();
	
	private BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing extra makes Gson return null and malformed JSON throws; both end with an
			// empty list below, so initOverlay and the click lookup never see null.
			Shops = gson.fromJson(getIntent().getStringExtra("Shops"), new TypeToken<List<Shop>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(Shops == null){
			Shops = new ArrayList<Shop>();
		}
		
		setContentView(R.layout.activity_map);
		
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_action_location_place);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
		
		initOverlay();
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker clickedMarker) {
				// The tapped marker is matched by identity and its index reused in Shops; e.g. if
				// shop 0 had no location, Markers[0] is null and a tap on Markers[1] opens
				// Shops.get(1). Returning true marks the tap as handled.
				for (int i = 0; i < Markers.size(); i++) {
					Marker marker = Markers.get(i);
					if (marker == clickedMarker) {
						Shop shop = Shops.get(i);
						Intent intent = new Intent(MapActivity.this, ShopProductActivity.class);
						intent.putExtra("Shop", gson.toJson(shop));
						startActivityForResult(intent, ShopProductActivity.ACTIVITY_ID);
					}
				}
				return true;
			}
		});

	}
	 
/**
 * Cleared on the first location fix so the camera centres on the user only once; later refreshes
 * only move the location dot.
 */
boolean isFirstLoc = true;
public void onRefresh(){
	 // Without a location from HomeActivity nothing is shown and isFirstLoc stays true, so the
	 // next onStart tries to centre again.
	 if (HomeActivity.location != null){
         MyLocationData locData = new MyLocationData.Builder()
         .accuracy(HomeActivity.location.getRadius())
         .direction(0).latitude(HomeActivity.location.getLatitude())
         .longitude(HomeActivity.location.getLongitude()).build();
         mBaiduMap.setMyLocationData(locData);
         if (isFirstLoc)
         {
               isFirstLoc = false;
               LatLng ll = new LatLng(HomeActivity.location.getLatitude(), HomeActivity.location.getLongitude());
               MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
               mBaiduMap.animateMapStatus(u);
         }
   }
}	 
	 
	public void initOverlay() {
		for (int i = 0; i < Shops.size(); i++) {
			Shop shop = Shops.get(i);
			
			// A latitude or longitude of exactly zero counts as no position, the same as a missing
			// Location.
			if (shop.Location == null || shop.Location.Latitude == 0 || shop.Location.Longitude == 0) {
				// 占位，使标记下标与店铺下标保持一致
				Markers.add(null);
				continue;
			}
			
			LatLng ll = new LatLng(shop.Location.Latitude, shop.Location.Longitude);

			// zIndex i + 10 stacks later shops above earlier ones.
			OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(i + 10).draggable(true);
			
			Marker marker = (Marker) (mBaiduMap.addOverlay(oo));
	        Markers.add(marker);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		onRefresh();
	}
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The location layer is switched off before the map view is destroyed and dropped.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		// bd is shared by every marker, so it is released once here rather than per marker.
		bd.recycle();
		super.onDestroy();
	}
}
