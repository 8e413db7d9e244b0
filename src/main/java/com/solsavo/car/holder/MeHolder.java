/*
 * Binds a profile page held in the given LinearLayout. SetUp finds each row, wires click handlers
 * that open the login, profile, wallet log, shop, about, voucher and order screens, and then calls
 * LoadData. What is shown comes only from MyApplication's cached login user: onStart switches
 * between the not-logged-in and logged-in panels and fills in the name, verification text, wallet
 * and points. LoadData and LoadDownData post the cached login state to the server; an accepted
 * reply replaces the cached user and re-renders through onStart, while a rejected one deletes it.
 * SetUp must run before onStart, LoadData or onActivityResult, because those methods use the view
 * fields it assigns.
 */
package com.solsavo.car.holder;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.AboutActivity;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.activity.ZhaoShangShuoMingActivity;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.User;
import com.solsavo.car.order.OrderManageActivity;
import com.solsavo.car.usermanage.UserInfoActivity;
import com.solsavo.car.usermanage.UserLoginActivity;
import com.solsavo.car.usermanage.WalletLogsActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.UiUtil;
import com.solsavo.car.util.URL;
import com.solsavo.car.voucher.VoucherManageActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.igexin.sdk.PushManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MeHolder extends BaseHolder {

	/**
	 * Passes null as the holder's second argument. It keeps root so that SetUp can look up every
	 * child view in it later.
	 */
	public MeHolder(LinearLayout root, BaseActivity mActivity) {
		super(root, null, mActivity);
		mLinearLayout = root;
	}

	/**
	 * The only container searched by findViewById, so every id used in SetUp must exist inside
	 * this layout.
	 */
	private LinearLayout mLinearLayout;

	public PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Every other code path here makes exactly one of UserNotLogin and UserInfo visible, depending
	 * on whether a cached login user exists.
	 */
	public LinearLayout UserNotLogin;
	public LinearLayout UserInfo;
	public LinearLayout Wallets;
	public LinearLayout About;
	public LinearLayout Voucher;
	public LinearLayout ZhaoShang;

	public LinearLayout AllBillOrder;
	public LinearLayout Billorder1;
	public LinearLayout Billorder2;
	public LinearLayout Billorder8;

	public LinearLayout PointShop;

	public TextView UserName;
	public TextView Info;
	public TextView Wallets_Count;
	public TextView Points;
	public Button Login;

	/**
	 * Binds the views first and ends with LoadData, so the login check runs only once the panels
	 * it toggles are assigned.
	 */
	public void SetUp() {
		super.SetUp();
		mPullToRefreshScrollView = (PullToRefreshScrollView) mLinearLayout
				.findViewById(R.id.ptr_layout);

		// A pull gesture runs LoadDownData rather than LoadData, which gives the request callback
		// the scroll view.
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						LoadDownData();
					}
				});

		UserNotLogin = (LinearLayout) mLinearLayout
				.findViewById(R.id.UserNotLogin);
		UserInfo = (LinearLayout) mLinearLayout.findViewById(R.id.UserInfo);
		UserInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One row serves both states. Without a cached user it opens login, otherwise the
				// profile editor, and both start for a result so that onActivityResult refreshes
				// the page on return.
				if (MyApplication.mApplication.getLoginUser() == null) {
					mActivity.startActivityForResult(new Intent(mActivity,
							UserLoginActivity.class), UserLoginActivity.ACTIVITY_ID);
				} else {
					mActivity.startActivityForResult(new Intent(mActivity,
							UserInfoActivity.class), UserInfoActivity.ACTIVITY_ID);
				}
			}
		});

		// Unlike the voucher and order rows, the wallet log and about rows open without a
		// CheckUser guard.
		Wallets = (LinearLayout) mLinearLayout.findViewById(R.id.Wallets);
		Wallets.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, WalletLogsActivity.class);
				mActivity.startActivity(intent);
			}
		});

		PointShop = (LinearLayout) mLinearLayout
				.findViewById(R.id.PointShop);
		PointShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ShopProductActivity.class);
				// A new Shop with only ID set to 1 is serialized with the activity's Gson and
				// passed as the "Shop" extra.
				Shop shop = new Shop();
				shop.ID = 1;
				intent.putExtra("Shop", mActivity.gson.toJson(shop));
				mActivity.startActivity(intent);
			}
		});
		
		
		About = (LinearLayout) mLinearLayout.findViewById(R.id.About);
		About.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity,
						AboutActivity.class));
			}
		});

		ZhaoShang = (LinearLayout) mLinearLayout.findViewById(R.id.ZhaoShang);
		ZhaoShang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity,
						ZhaoShangShuoMingActivity.class));
			}
		});

		Voucher = (LinearLayout) mLinearLayout.findViewById(R.id.Voucher);
		Voucher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started with plain startActivity, so returning from vouchers does not go through
				// onActivityResult.
				if (CheckUser()) {
					mActivity.startActivity(new Intent(mActivity,
							VoucherManageActivity.class));
				}
			}
		});

		// AllBillOrder and the three Billorder rows open the same order screen and differ only in
		// Order_State_ID: 0 here, then 1, 2 and 3. Each is started for a result so the profile
		// re-renders on return.
		AllBillOrder = (LinearLayout) mLinearLayout
				.findViewById(R.id.AllBillOrder);
		AllBillOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 若未登录 登录后返回到该页面
				if (!CheckUser()) {
					return;
				} else {
					Intent intent = new Intent(mActivity,
							OrderManageActivity.class);
					intent.putExtra("Order_State_ID", 0);
					mActivity.startActivityForResult(intent, OrderManageActivity.ACTIVITY_ID);
				}
			}
		});
		Billorder1 = (LinearLayout) mLinearLayout
				.findViewById(R.id.Billorder1);
		Billorder1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CheckUser()) {
					return;
				} else {
					Intent intent = new Intent(mActivity,
							OrderManageActivity.class);
					intent.putExtra("Order_State_ID", 1);
					mActivity.startActivityForResult(intent, OrderManageActivity.ACTIVITY_ID);
				}
			}
		});
		Billorder2 = (LinearLayout) mLinearLayout
				.findViewById(R.id.Billorder2);
		Billorder2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CheckUser()) {
					return;
				} else {
					Intent intent = new Intent(mActivity,
							OrderManageActivity.class);
					intent.putExtra("Order_State_ID", 2);
					mActivity.startActivityForResult(intent, OrderManageActivity.ACTIVITY_ID);
				}
			}
		});
		Billorder8 = (LinearLayout) mLinearLayout
				.findViewById(R.id.Billorder8);
		Billorder8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CheckUser()) {
					return;
				} else {
					Intent intent = new Intent(mActivity,
							OrderManageActivity.class);
					// Billorder8 sends 3, not 8; the receiving screen sees only this extra.
					intent.putExtra("Order_State_ID", 3);
					mActivity.startActivityForResult(intent, OrderManageActivity.ACTIVITY_ID);
				}
			}
		});

		UserName = (TextView) mLinearLayout.findViewById(R.id.UserName);
		Info = (TextView) mLinearLayout.findViewById(R.id.Info);
		Wallets_Count = (TextView) mLinearLayout
				.findViewById(R.id.Wallets_Count);
		Points = (TextView) mLinearLayout.findViewById(R.id.Points);

		Login = (Button) mLinearLayout.findViewById(R.id.Login);
		// Launches login for a result, so a successful login comes back through onActivityResult
		// and onStart shows the logged-in panel.
		Login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, UserLoginActivity.class);
				mActivity.startActivityForResult(intent, UserLoginActivity.ACTIVITY_ID);
			}
		});

		LoadData();
	}

	// 进入任意界面,若未登录,前往登录界面
	public boolean CheckUser() {
		// When no user is cached, this already shows the prompt and starts login for a result
		// before it returns false. Callers therefore only need to stop, and they must not start
		// login a second time.
		User mUser = MyApplication.mApplication.getLoginUser();
		if (mUser == null) {
			Toast.makeText(mActivity, "请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mActivity, UserLoginActivity.class);
			mActivity.startActivityForResult(intent, UserLoginActivity.ACTIVITY_ID);
		}
		return mUser != null;
	}

	// 重新进入该页面时,更新页面内容
	public void onStart() {
		super.onStart();
		// Renders from the cache only, with no network call. LoadData and LoadDownData reuse it
		// after saving a fresh user.
		if (MyApplication.mApplication.getLoginUser() == null) {
			UserNotLogin.setVisibility(View.VISIBLE);
			UserInfo.setVisibility(View.GONE);
		} else {
			UserNotLogin.setVisibility(View.GONE);
			UserInfo.setVisibility(View.VISIBLE);
			User mUser = MyApplication.mApplication.getLoginUser();
			UserName.setText(mUser.UserName);
			// IsReal picks between the stored RealName and a fixed not-verified message.
			Info.setText(mUser.IsReal ? mUser.RealName : "未通过实名验证");
			Wallets_Count.setText("￥" + UiUtil.doubleToString(mUser.Wallets));
			// Appending "" turns Points into a String, so the CharSequence overload of setText is
			// used.
			Points.setText(mUser.Points + "");
		}
	}

	/**
	 * With no cached user, it shows the login panel and sends nothing. Otherwise it verifies the
	 * stored login state with the server.
	 */
	public void LoadData() {
		super.LoadData();
		User mUser = MyApplication.mApplication.getLoginUser();
		if (mUser == null) {
			UserNotLogin.setVisibility(View.VISIBLE);
			UserInfo.setVisibility(View.GONE);
		} else {

			Request mRequest = new Request();
			// The request holds the cached user's own NowUserLoginState object, so setting
			// ClientID and DeviceVar below also changes the state held by the cached user.
			mRequest.UserLoginState = mUser.NowUserLoginState;
			mRequest.UserLoginState.ClientID = PushManager.getInstance()
					.getClientid(mActivity);
			mRequest.UserLoginState.DeviceVar = "android";

			// Only the StringEntity constructor can throw here. UTF-8 is a charset every Java
			// platform must support, so the catch is not reached in practice.
			try {
				mActivity.fh.post(URL.CheckUserLoginState,
						new StringEntity(mActivity.gson.toJson(mRequest),
								"UTF-8"), "application/json",
						new MyAjaxCallBack<String>(mActivity, false, true) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(t, Result.class);
								// If CheckCode passes, the reply's value is parsed as a complete
								// User that overwrites the cache. If it fails, the page drops to
								// the not-logged-in view, shows the server message and deletes the
								// cached user.
								if (result.CheckCode()) {
									User mUser = gson.fromJson(
											result.getValue(),
											User.class);
									MyApplication.mApplication.saveUser(mUser);
									// Qualified with MeHolder.this because the callback is an
									// anonymous class; this re-renders the page from the user just
									// saved.
									MeHolder.this.onStart();
								} else {
									UserNotLogin.setVisibility(View.VISIBLE);
									UserInfo.setVisibility(View.GONE);
									Toast.makeText(mActivity, result.getMsg(),
											Toast.LENGTH_SHORT).show();
									MyApplication.mApplication.deleteUser();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								// Re-runs the whole check, which rebuilds the request from
								// whatever user is cached at that moment.
								LoadData();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// 网络失败不代表登录失效，保留用户，可重试
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the same check as LoadData but is triggered by pull-to-refresh. It sets only ClientID,
	 * so DeviceVar keeps the value already in the stored state.
	 */
	public void LoadDownData() {
		super.LoadData();
		User mUser = MyApplication.mApplication.getLoginUser();
		if (mUser == null) {
			UserNotLogin.setVisibility(View.VISIBLE);
			UserInfo.setVisibility(View.GONE);
		} else {

			Request mRequest = new Request();
			mRequest.UserLoginState = mUser.NowUserLoginState;
			// Goes through mUser rather than mRequest, but both refer to the same login state
			// object, so the request still carries the new ClientID.
			mUser.NowUserLoginState.ClientID = PushManager.getInstance()
					.getClientid(mActivity);

			try {
				mActivity.fh.post(URL.CheckUserLoginState,
						new StringEntity(mActivity.gson.toJson(mRequest),
								"UTF-8"), "application/json",
						new MyAjaxCallBack<String>(mActivity,
								mPullToRefreshScrollView, true) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(t, Result.class);
								if (result.CheckCode()) {
									User mUser = gson.fromJson(
											result.getValue(),
											User.class);
									MyApplication.mApplication.saveUser(mUser);
									MeHolder.this.onStart();
								} else {
									UserNotLogin.setVisibility(View.VISIBLE);
									UserInfo.setVisibility(View.GONE);
									Toast.makeText(mActivity, result.getMsg(),
											Toast.LENGTH_SHORT).show();
									MyApplication.mApplication.deleteUser();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								// Retries through LoadDownData, so the retry also keeps the scroll
								// view in its callback.
								LoadDownData();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// 网络失败不代表登录失效，保留用户，可重试
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps "Order" and "Location" to their icons and gives any other type the same icon as
	 * "Order". A null type throws NullPointerException because equals is called on it.
	 */
	public static int SwitchTypeGetRes(String type) {
		if (type.equals("Order")) {
			return R.drawable.ic_action_content_paste;
		} else if (type.equals("Location")) {
			return R.drawable.ic_action_location_place;
		} else {
			return R.drawable.ic_action_content_paste;
		}
	}

	/**
	 * Ignores requestCode, resultCode and data and re-renders from the cache after any returned
	 * activity. For example, after login the cached user now exists and the logged-in panel
	 * appears.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onStart();
	}

}
