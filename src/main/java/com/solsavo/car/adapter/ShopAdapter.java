/*
 * Binds one Shop per list row: name, type label, distance from the last known location, averaged
 * rating and thumbnail. Rows are recycled through ShopItemViewHolder, which also owns the
 * map-button listener. That listener reads the holder's Shop field at tap time, so getView
 * rewrites the field on every bind. The distance uses HomeActivity.location, a static location
 * shared with the home screen, and the Baidu map DistanceUtil.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.activity.MapActivity;
import com.solsavo.car.model.Shop;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.UiUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShopAdapter extends BaseAdapter {
	
	private FinalBitmap mFinalBitmap;
	
	public boolean isLoad = false;
	public Activity mActivity;
	public List<Shop> mShops = null;
	public LayoutInflater mLayoutInflater;
	
	/**
	 * The adapter keeps the caller's list object itself, so later changes to that list are what
	 * getCount and getView read.
	 */
	public ShopAdapter(Activity activity,List<Shop> shops) {
		mLayoutInflater = activity.getLayoutInflater();
		mActivity = activity;
		mShops = shops;
		mFinalBitmap = FinalBitmap.create(activity);
	}

	/**
	 * Views of one row plus the Shop it currently shows; onCreate must run only after Location_img
	 * is assigned.
	 */
	public class ShopItemViewHolder {
		public Shop Shop;
		public TextView Name;
		public TextView Location;
		public RatingBar Fen_ratingBar;
		public TextView Fen_text;
		public TextView Label;
		public ImageView Image;
		public ImageView Location_img;
		public void onCreate() {
			Location_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// MapActivity receives a JSON list holding just this row's shop under "Shops",
					// serialized with the shared base Gson.
					List<Shop> Shops = new ArrayList<Shop>();
					Shops.add(Shop);
					Gson gson = GsonHelper.GetBaseGson();
					Intent intent = new Intent(mActivity,MapActivity.class);
					intent.putExtra("Shops", gson.toJson(Shops));
					mActivity.startActivity(intent);
					
				}
			});
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Shop mShop = mShops.get(position);

		ShopItemViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.shop_list_item, parent, false);
			holder = new ShopItemViewHolder();
			holder.Name = (TextView) convertView.findViewById(R.id.Name);
			holder.Location = (TextView) convertView.findViewById(R.id.Location);
			holder.Fen_ratingBar = (RatingBar) convertView.findViewById(R.id.Fen_ratingBar);
			holder.Fen_text = (TextView) convertView.findViewById(R.id.Fen_text);
			holder.Label = (TextView) convertView.findViewById(R.id.Label);
			holder.Image = (ImageView) convertView.findViewById(R.id.Image);
			// The listener is installed once per inflated row, after every view is found and the
			// holder's Shop is set.
			holder.Location_img = (ImageView) convertView.findViewById(R.id.Location_img);
			holder.Shop = mShop;
			holder.onCreate();
			convertView.setTag(holder);
		}
		holder = (ShopItemViewHolder) convertView.getTag();
		// a recycled row must point at the shop it now shows
		holder.Shop = mShop;
		
		holder.Name.setText(mShop.Name);
		// The distance is in metres; until the first location fix the row shows none.
		holder.Location.setText("");
		if (HomeActivity.location != null) {
			// Requires mShop.Location to be set whenever a location fix exists; the two points are
			// shop and device.
			double dis = DistanceUtil.getDistance(new LatLng(mShop.Location.Latitude, mShop.Location.Longitude), new LatLng(HomeActivity.location.getLatitude(), HomeActivity.location.getLongitude()));
			String strDis = "";
			// Under 1000 m the value is shown in metres; otherwise it is divided by 1000 and shown
			// in kilometres, e.g. 2500 becomes 2.5.
			if(dis<1000){
				strDis = UiUtil.doubleToString(dis)+"米";
			}else{
				strDis = UiUtil.doubleToString(dis/1000.00)+"千米";
			}
			holder.Location.setText("距离"+strDis);
		}
		// ShopType is shown as the row's label text.
		holder.Label.setText(mShop.ShopType);
		// Each score is divided by 10 and the two are averaged. For example, FuwuFen 45 and
		// WuliuFen 35 give (4.5 + 3.5) / 2 = 4.0.
		double fen = ((double)mShop.FuwuFen/10+(double)mShop.WuliuFen/10)/2;
		holder.Fen_ratingBar.setRating((float) fen);
		holder.Fen_text.setText(UiUtil.doubleToString(fen));
		
		// A shop without MinImage shows the shared loading bitmap, which also stands in while
		// FinalBitmap fetches the URL.
		if (mShop.MinImage != null) {
			mFinalBitmap.display(holder.Image, mShop.MinImage.URL,MyApplication.mLoadingBitmap);
		} else {
			holder.Image.setImageBitmap(MyApplication.mLoadingBitmap);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mShops.size();
	}

	@Override
	public Object getItem(int position) {
		return mShops.get(position);
	}

	/**
	 * Every row reports id 0; no stable ids are provided.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

}
