/*
 * Shows the cart list, lets the user edit it and starts checkout for the checked items. On create
 * it shows the locally stored cart at once, then LoadData fetches the cart from the server. It
 * sends the login state when logged in and the local cart JSON otherwise. The Edit button toggles
 * an edit mode whose start and end are reported to the adapter. When edits end, onBuyCartsChangEnd
 * either posts the adapter's list to the server and stores the reply, or, without a login, applies
 * local deletions and saves.
 */
package com.solsavo.car.buycart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.adapter.BuyCartItemAdapter;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.User;
import com.solsavo.car.order.OrderCheckActivity;
import com.solsavo.car.order.OrderCheckHelper;
import com.solsavo.car.usermanage.UserLoginActivity;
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

public class BuyCartManageActivity extends BaseActivity {
	public static final int ACTIVITY_ID = 5;
	public View ContentView;
	public ImageButton Edit;
	public Button OK;
	public CheckBox CheckAll;
	public TextView HeJiRMB;
	// 列表为空时显示的视图
	public LinearLayout mEmptyView;
	public ListView mListView;
	/**
	 * Holds the BuyCarts list that every load and save in this screen reads or replaces.
	 */
	public BuyCartItemAdapter mBuyCartItemAdapter;

	// 是否处于编辑模式
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycart_manage);
		// 设置编辑按钮点击
		Edit = (ImageButton) findViewById(R.id.Edit);
		Edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a refresh is running, presses are refused so the list is not edited while
				// a reply may replace it.
				if (mPullToRefreshListView.isRefreshing()) {
					Toast.makeText(BuyCartManageActivity.this, "加载中", Toast.LENGTH_SHORT).show();
				} else {
					if (isEdit) {
						// 切到非编辑模式
						isEdit = false;
						Edit.setImageResource(R.drawable.ic_action_editor_border_color);
						OK.setText("立即配送");
						// 购物车数据发送改变
						if (mBuyCartItemAdapter.EDIT_ISCHANG) {
							// Reached only when the adapter flagged a change during this edit
							// session, so an unchanged cart is not sent again.
							onBuyCartsChangEnd();
						}
						// Closes the adapter's edit session whether or not anything was sent.
						mBuyCartItemAdapter.onBuyCartsChangEnd();
					} else {
						// 切到编辑模式
						isEdit = true;
						Edit.setImageResource(R.drawable.ic_action_editor_vertical_align_top);
						OK.setText("删除");
						// 购物车发送数据改变，结束时需要处理
						mBuyCartItemAdapter.onBuyCartsChangStart();
					}
				}
			}
		});

		// 设置按钮
		OK = (Button) findViewById(R.id.OK);
		OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPullToRefreshListView.isRefreshing()) {
					Toast.makeText(BuyCartManageActivity.this, "加载中", Toast.LENGTH_SHORT).show();
				} else {
					// The button's label is its mode, so these literals must match the texts set
					// in the Edit handler.
					if (OK.getText().toString().equals("删除")) {
						// 切到非编辑模式
						isEdit = false;
						Edit.setImageResource(R.drawable.ic_action_editor_border_color);
						OK.setText("立即配送");

						// Runs before onBuyCartsChangEnd so the save works on the state the
						// adapter sets here.
						mBuyCartItemAdapter.setDelChecked();
						// 用户存在，数据已经发送到服务器 会收到回调处理订单
						onBuyCartsChangEnd();
						// 带编辑状态的结束
						mBuyCartItemAdapter.onBuyCartsChangEnd();

					} else if (OK.getText().toString().equals("立即配送")) {
						// ---------------------------选中商品
						Intent intent = new Intent();
						// 用户未登录，请求登录
						if (MyApplication.mApplication.getLoginUser() == null) {
							Toast.makeText(BuyCartManageActivity.this, "请登录", Toast.LENGTH_SHORT).show();
							intent.setClass(BuyCartManageActivity.this, UserLoginActivity.class);
							// The result comes back through onActivityResult, which reloads the
							// cart on RESULT_OK.
							startActivityForResult(intent, UserLoginActivity.ACTIVITY_ID);
						} else {
							// 获取选中的购物项
							List<BuyCart> mBuyCarts = mBuyCartItemAdapter.getCheckedBuyCarts();
							if (mBuyCarts.size() <= 0) {
								Toast.makeText(BuyCartManageActivity.this, "请勾选需要配送的商品", Toast.LENGTH_SHORT).show();
							} else {
								// 生成订单对象
								intent.setClass(BuyCartManageActivity.this, OrderCheckActivity.class);
								// The order is passed as JSON in the "OrderCheck" extra. A
								// RESULT_OK return reloads the cart.
								OrderCheck mOrderCheck = OrderCheckHelper.CreateOrderCheck(mBuyCarts);
								intent.putExtra("OrderCheck", gson.toJson(mOrderCheck));
								startActivityForResult(intent, OrderCheckActivity.ACTIVITY_ID);
							}
						}

					}
				}
			}
		});

		// 设置全选按钮点击事件
		CheckAll = (CheckBox) findViewById(R.id.CheckAll);
		// Each change of the box is passed on, so unchecking it also clears every item.
		CheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 让购物车项全选
				mBuyCartItemAdapter.setCheckedAll(isChecked);
			}
		});

		// 总价
		HeJiRMB = (TextView) findViewById(R.id.HeJiRMB);

		// 内容架构视图（列表+总计信息）
		ContentView = findViewById(R.id.ContentView);
		// 购物车项目列表
		ContentView.setVisibility(View.GONE);

		// 如果列表为空，显示内容
		mEmptyView = (LinearLayout) getLayoutInflater().inflate(R.layout.buycart_manage_list_e_view, null);

		// The empty view's button only closes this screen.
		mEmptyView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		// 设置刷新事件
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData();
			}
		});
		// 购物车列表视图
		((ViewGroup) mPullToRefreshListView.getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 购物车列表定义空视图
		mPullToRefreshListView.setEmptyView(mEmptyView);

		// Starts with an empty list. The stored local cart is filled in right after, so something
		// shows before the server answers.
		mBuyCartItemAdapter = new BuyCartItemAdapter(this, new ArrayList<BuyCart>());
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mBuyCartItemAdapter);
		// 加载数据
		mBuyCartItemAdapter.BuyCarts = BuyCartHelper.getLocaBuyCarts();
		// CreateData must run after BuyCarts is replaced and before notifyDataSetChanged. Every
		// reply handler below uses the same order.
		mBuyCartItemAdapter.CreateData();
		mBuyCartItemAdapter.notifyDataSetChanged();
		ContentView.setVisibility(View.VISIBLE);
		// 加载服务器数据
		LoadData();

	}

	/**
	 * 购物车编辑状态保存
	 */
	public void onBuyCartsChangEnd() {

		// Same login split as the helper: a logged-in user's edits go to the server, a guest's
		// stay in shared preferences.
		User mUser = MyApplication.mApplication.getLoginUser();
		// 如果用户登录，将数据保存到服务器，否则保存到本地
		if (mUser != null) {
			// 获取请求对象
			Request mRequest = new Request();
			mRequest.UserLoginState = mUser.NowUserLoginState;
			// 请求实体
			mRequest.Value = gson.toJson(mBuyCartItemAdapter.BuyCarts);
			// 转成JSON数据
			String over = gson.toJson(mRequest);
			// 声明消息实体
			StringEntity mStringEntity;
			try {
				mStringEntity = new StringEntity(over, "UTF-8");
				// Sends the adapter's whole current list, not just the changed items.
				fh.post(URL.UpNowBuyCarts, mStringEntity, "application/json",
						new MyAjaxCallBack<String>(this, mPullToRefreshListView, true) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result mResult = gson.fromJson(t, Result.class);
								if (mResult.CheckCode()) {
									// A good code with no value keeps the adapter's list but still
									// rebuilds the view. Only a value replaces both the adapter
									// list and the local copy.
									if (mResult.CheckValue()) {
										java.lang.reflect.Type type = new TypeToken<List<BuyCart>>() {
										}.getType();
										List<BuyCart> BuyCarts = gson.fromJson(mResult.getValue(), type);
										mBuyCartItemAdapter.BuyCarts = BuyCarts;
										// 保存到本地
										BuyCartHelper.saveLocaBuyCarts(BuyCarts);
									}
									mBuyCartItemAdapter.CreateData();
									mBuyCartItemAdapter.notifyDataSetChanged();
									ContentView.setVisibility(View.VISIBLE);
								} else {
									Toast.makeText(BuyCartManageActivity.this, mResult.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								// The save is retried with the adapter's list as it is at retry
								// time.
								BuyCartManageActivity.this.onBuyCartsChangEnd();
							}
						});

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// 处理本地购物车数据改变 视图层改变导致数据需要处理
			mBuyCartItemAdapter.onLocaBuyCartsChangCheckDel();
			// 保存购物车数据
			BuyCartHelper.saveLocaBuyCarts(mBuyCartItemAdapter.BuyCarts);
		}

	}

	public void LoadData() {
		// 获取请求对象
		Request mRequest = new Request();
		// 用户登录
		User mUser = MyApplication.mApplication.getLoginUser();
		if (mUser != null) {
			mRequest.UserLoginState = mUser.NowUserLoginState;
		} else {
			String localJsonStr = BuyCartHelper.getLocaBuyCartsJsonStr();
			// A guest with nothing stored has nothing to fetch, so the refresh spinner is stopped
			// and no request is made.
			if (localJsonStr.equals("")) {
				mPullToRefreshListView.onRefreshComplete();
				return;
			} else
				mRequest.Value = localJsonStr;
		}

		// 转成JSON数据
		String over = gson.toJson(mRequest);
		// 声明消息实体
		StringEntity mStringEntity;
		try {
			mStringEntity = new StringEntity(over, "UTF-8");
			// One endpoint serves both cases: the login state for a user's cart, or the local JSON
			// as Value for a guest.
			fh.post(URL.GetUserAllBuyCart, mStringEntity, "application/json",
					new MyAjaxCallBack<String>(this, mPullToRefreshListView, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);

							Gson gson = GsonHelper.GetBaseGson();
							Result mResult = gson.fromJson(t, Result.class);
							// Set before the code check, so it becomes true after any HTTP reply
							// that arrives, even a rejected one.
							mBuyCartItemAdapter.isLoad = true;
							if (mResult.CheckCode()) {
								if (mResult.CheckValue()) {
									java.lang.reflect.Type type = new TypeToken<List<BuyCart>>() {
									}.getType();
									List<BuyCart> BuyCarts = gson.fromJson(mResult.getValue(), type);
									// Unlike onBuyCartsChangEnd, the server list here is shown but
									// not written back to local storage.
									mBuyCartItemAdapter.BuyCarts = BuyCarts;
								}
								mBuyCartItemAdapter.CreateData();
								mBuyCartItemAdapter.notifyDataSetChanged();
								ContentView.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(BuyCartManageActivity.this, mResult.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							// Retries the whole load, rebuilding the request from the current
							// login state.
							BuyCartManageActivity.this.LoadData();
						}
					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both the login screen and the order screen end up here, and any OK result reloads the
		// cart.
		if (resultCode == Activity.RESULT_OK) {
			// 返回成功，重新加载购物车数据
			LoadData();
		}
	}
}
