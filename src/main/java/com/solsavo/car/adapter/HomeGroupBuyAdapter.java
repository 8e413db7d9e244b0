/*
 * Backs a home-screen grid of group-buy offers: callers fill the public mGroupBuys list, and the
 * grid asks getCount for its size and getView for each cell. getView inflates a cell only when no
 * recycled view is offered. It caches the cell's four child views in a HomeGroupBuyItemViewHolder
 * stored as the view's tag, then binds the name, prices and thumbnail of the entry at that
 * position. Thumbnails load through the FinalBitmap made in the constructor, which shows the
 * application's loading bitmap until the image arrives.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.model.GroupBuy;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HomeGroupBuyAdapter extends BaseAdapter {
	public boolean isLoad=false;
	public Activity mActivity;
	public FinalBitmap mFinalBitmap;//要记得初始化
	public List<GroupBuy> mGroupBuys = new ArrayList<GroupBuy>();

	public HomeGroupBuyAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		mFinalBitmap = FinalBitmap.create(mActivity);
		mInflater = mActivity.getLayoutInflater();
	}

	public LayoutInflater mInflater;

	/**
	 * Holds the child views found once per inflated cell, so rebinding a recycled cell skips the
	 * findViewById lookups.
	 */
	public class HomeGroupBuyItemViewHolder {

		public TextView Name,   GroupBuyPrice,  Price  ;
		public ImageView Image;
	}
	@Override
	public int getCount() {
		return mGroupBuys.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
			if (convertView == null)// 当前不可见视图若是空的，那么new一个新的
			{
				convertView = mInflater.inflate(R.layout.home_prod_grid_item,
						parent, false);
				HomeGroupBuyItemViewHolder holder = new HomeGroupBuyItemViewHolder();

				holder.Name = (TextView) convertView.findViewById(R.id.Name);
				holder.GroupBuyPrice = (TextView) convertView.findViewById(R.id.GroupBuyPrice);
				holder.Price = (TextView) convertView.findViewById(R.id.Price);
				holder.Image=(ImageView) convertView.findViewById(R.id.Image);
				// The holder rides on the view's tag, and the getTag cast during binding relies on
				// every cell having come through this branch.
				convertView.setTag(holder);
			}
			
			// 获取viewhoder中的视图并且为每个视图绑定正确的参数
			GroupBuy mGroupBuy = mGroupBuys.get(position);
			if(mGroupBuy!=null){
				HomeGroupBuyItemViewHolder holder = (HomeGroupBuyItemViewHolder) convertView.getTag();
				// A null name is written as an empty string so a recycled cell does not keep the
				// previous entry's name.
				if(mGroupBuy.Name!=null){
					holder.Name.setText( mGroupBuy.Name);
				}else{
					holder.Name.setText("");
				}
				holder.GroupBuyPrice.setText("￥"+mGroupBuy.RMB);
				if (mGroupBuy.MinImage != null) {
					mFinalBitmap.display(holder.Image, mGroupBuy.MinImage.URL,
							MyApplication.mLoadingBitmap);
				}
			 
			// When Product is present, its image request replaces the MinImage one above, and its
			// RMB is shown struck through beside the group-buy price; without one the price is cleared.
			if(mGroupBuy.Product!=null){
				if (mGroupBuy.Product.MinImage != null) {
					mFinalBitmap.display(holder.Image, mGroupBuy.Product.MinImage.URL,
							MyApplication.mLoadingBitmap);
				}
				holder.Price.setText("￥"+mGroupBuy.Product.RMB);
				// This strikes the original price through; ANTI_ALIAS is included in the same mask
				// because setFlags replaces the whole flag set rather than adding to it.
				holder.Price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				}else{
					holder.Price.setText("");
				}
			}
			
			return convertView;
		
	}

}
