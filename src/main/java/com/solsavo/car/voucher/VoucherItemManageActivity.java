/*
 * Shows the QR code image for each item of one voucher. The voucher arrives as JSON in the
 * "Voucher" intent extra. onCreate parses it and puts the items it already carries into the
 * pull-to-refresh list. LoadData then posts the whole voucher to the server and replaces the list
 * contents with the items that come back. Pulling down runs LoadData again, and pulling up does
 * nothing. The adapter holds the same list object as SampleVoucher.VoucherItems, so each reload
 * also changes the voucher that the next request sends.
 */
package com.solsavo.car.voucher;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Voucher;
import com.solsavo.car.model.VoucherItem;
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

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;

/***
 * 单个卡券管理
 * 
 */
public class VoucherItemManageActivity extends BaseActivity {

	public static final int ACTIVITY_ID = 6575;

	/**
	 * Voucher parsed from the launching intent. Its JSON form is the request value in every
	 * LoadData call.
	 */
	private Voucher SampleVoucher;
	private ListView mListView;
	private VoucherItemAdapter mVoucherItemAdapter;
	private View ContentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gson returns null for a missing extra, and the activity then closes before any layout is
		// set.
		SampleVoucher = gson.fromJson(
				getIntent().getStringExtra("Voucher"), Voucher.class);
		if (SampleVoucher == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_voucheritem_manage);

		ContentView = findViewById(R.id.ContentView);
		ContentView.setVisibility(View.GONE);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

		// The adapter keeps the voucher's own list rather than a copy, so the items carried in the
		// intent show at once, before the server answers.
		mVoucherItemAdapter = new VoucherItemAdapter(this,SampleVoucher.VoucherItems);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mVoucherItemAdapter);
		mVoucherItemAdapter.notifyDataSetChanged();
		ContentView.setVisibility(View.VISIBLE);
		LoadData();
	}
	
	public void LoadData() {
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = gson.toJson(SampleVoucher);
		try {
			fh.post(URL.GetVoucherItems,
					new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this,
							mPullToRefreshListView, true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							// Set on every parsed response, whether or not the code check passes.
							mVoucherItemAdapter.isLoad = true;
							if (result.CheckCode()) {
								// The list is cleared only when the code check passes, so a
								// rejected response leaves the previous items on screen. A passing
								// code with no value leaves the list empty.
								mVoucherItemAdapter.VoucherItems.clear();
								if (result.CheckValue()) {
									List<VoucherItem> VoucherItems = gson.fromJson(
											result.getValue(),
											new TypeToken<List<VoucherItem>>() {
											}.getType());
									mVoucherItemAdapter.VoucherItems.addAll(VoucherItems);
								}
								mVoucherItemAdapter.notifyDataSetChanged();
								ContentView.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(VoucherItemManageActivity.this,
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}

						// When the shared callback asks for a reload, the same request is sent
						// again with the current voucher.
						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadData();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One row per voucher item. A row holds only that item's QR image, with no text.
	 */
	class VoucherItemAdapter extends BaseAdapter {

		public boolean isLoad = false; // 是否加载
		public List<VoucherItem> VoucherItems = new ArrayList<>();
		private FinalBitmap mFinalBitmap;
		public LayoutInflater mLayoutInflater;

		/**
		 * Stores the passed list by reference, so clear and addAll on VoucherItems are what
		 * getCount and getView see after notifyDataSetChanged.
		 */
		public VoucherItemAdapter(Activity context,List<VoucherItem> VoucherItems) {
			super();
			mLayoutInflater = context.getLayoutInflater();
			mFinalBitmap = FinalBitmap.create(context);
			this.VoucherItems = VoucherItems;
		}

		@Override
		public int getCount() {
			return VoucherItems.size();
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
			// A holder is inflated and tagged only for a new row. Recycled rows reuse the
			// ImageView found the first time.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.voucheritem_list_item, parent, false);
				VoucherItemViewHolder holder = new VoucherItemViewHolder();
				holder.Image = (ImageView) convertView
						.findViewById(R.id.Image);
				convertView.setTag(holder);
			}
			VoucherItemViewHolder holder = (VoucherItemViewHolder) convertView
					.getTag();
			// The URL is built from the item GUID. For example, GUID "abc" gives BaseUrl +
			// "/QRCodeImage/abc.png". mLoadingBitmap is passed as the bitmap to use while the
			// image loads.
			mFinalBitmap.display(holder.Image, URL.BaseUrl + "/QRCodeImage/"+VoucherItems.get(position).GUID+".png",MyApplication.mLoadingBitmap);
			return convertView;
		}
	}

	class VoucherItemViewHolder {
		public ImageView Image;
	}

}
