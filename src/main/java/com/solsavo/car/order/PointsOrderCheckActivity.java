/*
 * Confirms a points order before it is placed. The sample OrderCheck passed in as JSON is shown at
 * once, then posted to UpNowOrderCheck, and the OrderCheck the server returns replaces it in the
 * adapter and the total. NewOrderCheck starts null and is set by a successful load. The OK button
 * submits only after that, through AddOrder, which posts a reduced copy to AddPointsOrder. On
 * success the screen opens OrderEditActivity with the first returned BillOrder and closes.
 */
package com.solsavo.car.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.adapter.PointsOrderCheckItemAdapter;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Shop;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

/*
 *确认订单
 * **/
public class PointsOrderCheckActivity extends BaseActivity {

	public static final int ACTIVITY_ID = 5;

	private PointsOrderCheckItemAdapter mPointsOrderCheckItemAdapter;

	/**
	 * Raw JSON from the "OrderCheck" extra. SampleOrderCheck is parsed from it once, is sent as
	 * the request value on every load, and is displayed until a server copy arrives.
	 */
	private String SampleJsonStr;
	private OrderCheck SampleOrderCheck;
	/**
	 * Null until a load succeeds with a value. After that, LoadView and AddOrder read from it.
	 */
	private OrderCheck NewOrderCheck;
	private ListView mListView;
	public TextView HeJiRMB;
	private Button OK;

	/** Content */
	private View ContentView;
	/** Loading */
	private View LoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_order_check);

		// The requests below read NowUserLoginState from the login user, so without a user the
		// screen closes before any view is set up.
		if (MyApplication.mApplication.getLoginUser() == null) {
			finish();
			return;
		}

		SampleJsonStr = getIntent().getStringExtra("OrderCheck");
		// A missing or empty extra leaves nothing to parse, so the screen closes.
		if (SampleJsonStr == null || SampleJsonStr.equals("")) {
			finish();
			return;
		}
		SampleOrderCheck = gson.fromJson(SampleJsonStr, OrderCheck.class);

		OK = (Button) findViewById(R.id.OK);

		OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Submitting is blocked while a refresh is in flight and until a load has set
				// NewOrderCheck, because AddOrder reads NewOrderCheck.User and
				// NewOrderCheck.Shops.
				if (mPullToRefreshListView.isRefreshing()) {
					Toast.makeText(PointsOrderCheckActivity.this, "加载中，请稍后", Toast.LENGTH_SHORT).show();
				} else if (NewOrderCheck == null) {
					Toast.makeText(PointsOrderCheckActivity.this, "加载失败，请刷新", Toast.LENGTH_SHORT).show();
				} else {
					AddOrder();
				}

			}
		});

		HeJiRMB = (TextView) findViewById(R.id.HeJiRMB);

		ContentView = findViewById(R.id.ContentView);
		LoadingView = findViewById(R.id.LoadingView);

		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listView1);
		// Each pull posts the original sample again, and each successful response overwrites
		// NewOrderCheck.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						LoadData();
					}

				});

		mPointsOrderCheckItemAdapter = new PointsOrderCheckItemAdapter(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mPointsOrderCheckItemAdapter);

		// LoadView runs before the first LoadData, so the list and the total show the sample data
		// while the request is pending.
		LoadView();
		LoadData();
	}

	public void LoadView() {

		// Each value falls back to SampleOrderCheck while NewOrderCheck is null. For example,
		// before the first response HeJiRMB shows SampleOrderCheck.RMB, and after it shows
		// NewOrderCheck.RMB.
		this.mPointsOrderCheckItemAdapter.Shops = NewOrderCheck == null ? SampleOrderCheck.Shops
				: NewOrderCheck.Shops;
		this.mPointsOrderCheckItemAdapter.OrderCheck = NewOrderCheck == null ? SampleOrderCheck
				: NewOrderCheck;
		this.mPointsOrderCheckItemAdapter.notifyDataSetChanged();

		HeJiRMB.setText(NewOrderCheck == null ? SampleOrderCheck.RMB + ""
				: NewOrderCheck.RMB + "");

	}

	private void AddOrder() {
		this.mPointsOrderCheckItemAdapter.notifyDataSetChanged();

		// 如果都为 false则弹框提示，由客服人员联系下单，购买商品

		OrderCheck upOrderCheck = new OrderCheck();
		upOrderCheck.User = this.NewOrderCheck.User;

		// Each shop keeps only its ID, the two pay flags and BuyCarts. A shop with both flags
		// false shows a toast and aborts the whole submission before any request is sent, even
		// when earlier shops were already copied.
		for (int i = 0; i < NewOrderCheck.Shops.size(); i++) {
			Shop mShop = this.NewOrderCheck.Shops.get(i);
			Shop upShop = new Shop();
			upShop.ID = mShop.ID;
			upShop.IsOnlinePay = mShop.IsOnlinePay;
			upShop.IsOutlinePay = mShop.IsOutlinePay;

			if (!upShop.IsOnlinePay && !upShop.IsOutlinePay) {
				// 该商品未配置好，请联系客服。
				Toast.makeText(PointsOrderCheckActivity.this, "该商品未配置好，请联系客服。",Toast.LENGTH_SHORT).show();
				return;
			}

			upShop.BuyCarts = mShop.BuyCarts;

			upOrderCheck.Shops.add(upShop);
		}

		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		// The order is serialised into Value, and the whole Request is serialised again as the
		// body. So the order travels as a JSON string inside JSON.
		mRequest.Value = gson.toJson(upOrderCheck);
		String over = gson.toJson(mRequest);
		try {
			fh.post(URL.AddPointsOrder, new StringEntity(over, "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(PointsOrderCheckActivity.this,
							true, true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							// A failed code shows the server message and leaves the screen open.
							if (result.CheckCode()) {
								Toast.makeText(PointsOrderCheckActivity.this, "提交订单成功",
										Toast.LENGTH_SHORT).show();

								if (result.CheckValue()) {

									Intent intent = new Intent(PointsOrderCheckActivity.this, OrderEditActivity.class);
									// Value is parsed as a list of BillOrder. Only the element at
									// index 0 is forwarded, re-serialised under "BillOrder".
									List<BillOrder> BillOrderlist = gson.fromJson(result.getValue(),new TypeToken<List<BillOrder>>() {}.getType());
									intent.putExtra("BillOrder", gson.toJson(BillOrderlist.get(0)));
									startActivityForResult(intent,4657);
									
									PointsOrderCheckActivity.this.finish();
									
								}

							} else {
								Toast.makeText(PointsOrderCheckActivity.this,result.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							// A reload rebuilds the request from the current NewOrderCheck instead
							// of resending the old body.
							AddOrder();
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void LoadData() {
		// The adapter's isLoad flag records whether a load has succeeded. Only loads before that
		// swap the content for the loading view, so later pull refreshes keep the list visible.
		if (!mPointsOrderCheckItemAdapter.isLoad) {
			ContentView.setVisibility(View.GONE);
			LoadingView.setVisibility(View.VISIBLE);
		}

		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		// The request always carries SampleOrderCheck, never NewOrderCheck. Every refresh
		// therefore starts again from the data passed in through the intent.
		mRequest.Value = gson.toJson(SampleOrderCheck);
		try {
			fh.post(URL.UpNowOrderCheck, new StringEntity(gson.toJson(mRequest),"UTF-8"), "application/json",new MyAjaxCallBack<String>(PointsOrderCheckActivity.this,mPullToRefreshListView, true) {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The first success sets isLoad and shows the content. Later successes skip
					// this block.
					if (!mPointsOrderCheckItemAdapter.isLoad) {
						mPointsOrderCheckItemAdapter.isLoad = true;
						ContentView.setVisibility(View.VISIBLE);
						LoadingView.setVisibility(View.GONE);
					}

					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);
					if (result.CheckCode()) {
						// If CheckValue is false, the previous NewOrderCheck and the displayed
						// data stay as they were.
						if (result.CheckValue()) {
							NewOrderCheck = gson.fromJson(result.getValue(),
									OrderCheck.class);

							LoadView();
						}
					} else {
						Toast.makeText(PointsOrderCheckActivity.this,
								result.getMsg(), Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onReLoad() {
					super.onReLoad();
					LoadData();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failure before any success shows the content again, so the sample stays
					// visible. isLoad stays false, so the next LoadData shows the loading view
					// again.
					if (!mPointsOrderCheckItemAdapter.isLoad) {
						ContentView.setVisibility(View.VISIBLE);
						LoadingView.setVisibility(View.GONE);
					}
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 4657, the code AddOrder starts OrderEditActivity with, is handled.
		// RESULT_OK from it is passed to this screen's caller and this screen closes.
		if (requestCode == 4657) {
			switch (resultCode) {
			case RESULT_OK:
				PointsOrderCheckActivity.this.setResult(RESULT_OK);
				PointsOrderCheckActivity.this.finish();
				break;
			default:
				break;
			}

		}
	}
	
}
