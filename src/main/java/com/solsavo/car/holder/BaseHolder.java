/*
 * Holds what every screen holder shares: the host activity, the paging state p (page number,
 * starting at 1) and l (page size, 10), and an optional scan button. Subclasses override the empty
 * hooks SetUp, LoadData, LoadUpData, onStart and onActivityResult.
 */
package com.solsavo.car.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.qr_codescan.MipcaActivityCapture;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class BaseHolder {

	public PullToRefreshListView mPullToRefreshListView;
	public ListView mListView;

	/**
	 * Set true by LoadData; nothing here sets it back to false.
	 */
	public boolean isFirstLoad=false;
	
	public BaseActivity mActivity;
	public int p=1;
	public int l=10;
	public ImageView BuyCart;

	// 构造函数-------------------------------------------------
	public BaseHolder(LinearLayout mBaseHolder,
			PullToRefreshListView mPullToRefreshListView, BaseActivity mActivity) {
		
		if(mBaseHolder!=null){
			this.BuyCart = (ImageView) mBaseHolder.findViewById(R.id.BuyCart);
			if(this.BuyCart!=null){
				this.BuyCart.setClickable(true);
				// A click opens MipcaActivityCapture for a result under
				// HomeActivity.BASE_SCANNING_REQUEST_CODE. mActivity is read at click time, so it
				// only needs to be assigned before a click, not before this wiring.
				this.BuyCart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(BaseHolder.this.mActivity, MipcaActivityCapture.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						BaseHolder.this.mActivity.startActivityForResult(intent, HomeActivity.BASE_SCANNING_REQUEST_CODE);
					}
				});
			}			
		}
		
		this.mPullToRefreshListView = mPullToRefreshListView;
		this.mActivity = mActivity;
		
	}
	
	//初始化界面
	public void SetUp(){
		
	}

	// 加载界面数据------------------------------------------------------------
	public void LoadData() {
		this.isFirstLoad=true;
	}

	// 加载更多数据
	public void LoadUpData() {

	}
	public void onStart(){
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
	}

}
