/*
 * Shows a paged list of shops matching a ShopSearch passed as JSON in the "ShopSearch" extra.
 * LoadData fetches page 1 at start and on pull-down and replaces the adapter's list; LoadUpData
 * fetches the next page on pull-up and appends it. A full-screen loading view covers the content
 * until the first response, tracked by the adapter's isLoad flag. Tapping a row opens
 * ShopProductActivity and the location button opens MapActivity. An OK result from the product
 * screen is passed back up and closes this screen too.
 */
package com.solsavo.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavo.car.R;
import com.solsavo.car.adapter.ShopAdapter;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.ShopSearch;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ShopListActivity extends BaseActivity {
	/**
	 * Sent unchanged with every page request; only the counter in Value1 varies between calls.
	 */
	private ShopSearch mShopSearch;

	private LinearLayout ContentView;
	private LinearLayout LoadingView;
	
	private ListView mListView;
	private LinearLayout mEmptyView;
	private ShopAdapter mShopAdapter;

	private ImageButton Location;
	private TextView Location_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mShopSearch = gson.fromJson(intent.getExtras().getString("ShopSearch"), ShopSearch.class);
		
		setContentView(R.layout.activity_shop_list);
		
		ContentView = (LinearLayout) findViewById(R.id.ContentView);
		LoadingView = (LinearLayout) findViewById(R.id.LoadingView);

		Location = (ImageButton) findViewById(R.id.Location);
		Location_text = (TextView) findViewById(R.id.Location_text);

		// The address text is set once; if HomeActivity has no location yet, the layout's default
		// text stays.
		if(HomeActivity.location != null){
			Location_text.setText(HomeActivity.location.getLocationDescribe());
		}
		Location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopListActivity.this, MapActivity.class);
				// The map gets exactly the shops loaded so far, in list order, which MapActivity
				// uses to match markers to shops.
				intent.putExtra("Shops", gson.toJson(mShopAdapter.mShops));
				startActivity(intent);
			}
		});

		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadUpData();
			}
		});
		// The empty view joins the list's parent so it takes the same area when no shops are
		// shown.
		mEmptyView = (LinearLayout) getLayoutInflater().inflate(R.layout.shop_list_e_view, null, false);
		((ViewGroup) mPullToRefreshListView.getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPullToRefreshListView.setEmptyView(mEmptyView);

		mListView = mPullToRefreshListView.getRefreshableView();
		mShopAdapter = new ShopAdapter(this, new ArrayList<Shop>());
		mListView.setAdapter(mShopAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShopListActivity.this, ShopProductActivity.class);
				// The refreshable list puts a header row before the adapter items, so row position
				// 1 is shop 0.
				intent.putExtra("Shop", gson.toJson(mShopAdapter.mShops.get(position - 1)));
				startActivityForResult(intent, ShopProductActivity.ACTIVITY_ID);
			}
		});

		LoadData();
	}
	
	private void LoadData() {
		// Only the very first load hides the content behind the loading view; later refreshes show
		// just the pull indicator.
		if(!mShopAdapter.isLoad){
			ContentView.setVisibility(View.GONE);
			LoadingView.setVisibility(View.VISIBLE);
		}

		Request mRequest = new Request();
		mRequest.Value = gson.toJson(mShopSearch);
		// Pull-down always starts again at p = 1; p and l go as strings in Value1 and Value2.
		p = 1;
		mRequest.Value1 = p+"";
		mRequest.Value2 = l+"";
		String over = gson.toJson(mRequest);

		try {
			fh.post(URL.FindShopInShopSearch, new StringEntity(over, "UTF-8"), "application/json", new MyAjaxCallBack<String>(
					this, mPullToRefreshListView, true) {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The first response, success or failure, sets isLoad and reveals the content,
					// so the loading view appears only once.
					if(!mShopAdapter.isLoad){
						mShopAdapter.isLoad = true;
						ContentView.setVisibility(View.VISIBLE);
						LoadingView.setVisibility(View.GONE);
					}
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);
					// Both the code and the value must pass, otherwise the current list stays as
					// it is.
					if (result.CheckCode() && result.CheckValue()) {
						mShopAdapter.mShops = gson.fromJson(result.getValue(), new TypeToken<List<Shop>>() {
						}.getType());
						mShopAdapter.notifyDataSetChanged();
					}
				}
				// A failure also clears the loading view, so the screen is not left stuck behind
				// it.
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					
					if(!mShopAdapter.isLoad){
						mShopAdapter.isLoad = true;
						ContentView.setVisibility(View.VISIBLE);
						LoadingView.setVisibility(View.GONE);
					}
				};
				@Override
				public void onReLoad() {
					super.onReLoad();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void LoadUpData() {
		if(!mShopAdapter.isLoad){
			ContentView.setVisibility(View.GONE);
			LoadingView.setVisibility(View.VISIBLE);
		}

		Request mRequest = new Request();
		mRequest.Value = gson.toJson(mShopSearch);
		// p is advanced before the request, so after a reset to 1 the first pull-up asks for page
		// 2 and the next one for page 3.
		p++;
		mRequest.Value1 = p+"";
		mRequest.Value2 = l+"";
		String over = gson.toJson(mRequest);

		try {
			fh.post(URL.FindShopInShopSearch, new StringEntity(over, "UTF-8"), "application/json", new MyAjaxCallBack<String>(
					this, mPullToRefreshListView, true) {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(!mShopAdapter.isLoad){
						mShopAdapter.isLoad = true;
						ContentView.setVisibility(View.VISIBLE);
						LoadingView.setVisibility(View.GONE);
					}
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);
					if (result.CheckCode() && result.CheckValue()) {
						List<Shop> Shops = gson.fromJson(result.getValue(), new TypeToken<List<Shop>>() {
						}.getType());
						// New shops go after the earlier pages, so rows already loaded keep their
						// positions.
						mShopAdapter.mShops.addAll(Shops);
						mShopAdapter.notifyDataSetChanged();
					}
				}
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					
					if(!mShopAdapter.isLoad){
						mShopAdapter.isLoad = true;
						ContentView.setVisibility(View.VISIBLE);
						LoadingView.setVisibility(View.GONE);
					}
				};
				@Override
				public void onReLoad() {
					super.onReLoad();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// This is the request code used when a row tap opens ShopProductActivity.
		case ShopProductActivity.ACTIVITY_ID:
			switch (resultCode) {
			case RESULT_OK:
				// An OK from the product screen is reported to this screen's own caller, and this
				// screen closes; other result codes are ignored.
				setResult(RESULT_OK);
				finish();
				break;
			}
			break;
		}
	}
}
