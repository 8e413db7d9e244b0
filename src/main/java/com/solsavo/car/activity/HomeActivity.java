/*
 * Main screen with five tabs, each driven by a holder object kept in a static field. onCreate
 * checks the network and listens for changes, starts periodic location updates, builds the tabs
 * and holders, and runs the version check. It then wires the radio group so that each selection
 * switches tab, may reload data, and calls that holder's onStart. Location fixes are stored
 * statically and shown on the first tab. Scans return through onActivityResult and are posted to
 * the server, and onDestroy stops location, unregisters the receiver and clears the statics.
 */
package com.solsavo.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.holder.ArticleHolder;
import com.solsavo.car.holder.HomeHolder;
import com.solsavo.car.holder.MeHolder;
import com.solsavo.car.holder.ProdSearchHolder;
import com.solsavo.car.holder.ShopHolder;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.User;
import com.solsavo.car.order.OrderEditActivity;
import com.solsavo.car.usermanage.UserLoginActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.MyFinalHttp;
import com.solsavo.car.util.VersionUpDateHelper;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class HomeActivity extends BaseActivity {
	public LocationClient mLocClient;
	private TabHost mTabHost;
	private RadioGroup mRadioGroup;
	public static final int ACTIVITY_ID = 1;
	/**
	 * Latest fix from MyLocationListenner, shared statically; it stays null until the first
	 * non-null callback.
	 */
	public static BDLocation location;
	private VersionUpDateHelper VersionUpDateHelper;
	private SDKReceiver mReceiver;
	private NetState mBroadcastReceiver;
	public static ProdSearchHolder mProdSearchHolder;
	public static ArticleHolder mArticleHolder;
	public static MeHolder mMeHolder;
	public static HomeHolder mHomeHolder;
	public static ShopHolder mShopHolder;
	public final static int BASE_SCANNING_REQUEST_CODE = 4853;
	public MyLocationListenner myListener = new MyLocationListenner();

	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		unregisterReceiver(mBroadcastReceiver);
		// Only the first two holders' ShowThread objects are interrupted here.
		mProdSearchHolder.ShowThread.interrupt();
		mArticleHolder.ShowThread.interrupt();
		// Clearing the static holders stops them from keeping the views and this activity
		// reachable after the screen is gone.
		mProdSearchHolder = null;
		mArticleHolder = null;
		mMeHolder = null;
		mHomeHolder = null;
		mShopHolder = null;
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// 实例化广播监听器  
		mBroadcastReceiver = new NetState();
		// 实例化过滤器并设置要过滤的广播  
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(mBroadcastReceiver, intentFilter);
		// 调用一次广播 主要防止首次进入 不判断网络
		mBroadcastReceiver.onReceive(this, null);

		// 定位设置
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setIsNeedLocationDescribe(true);// 要求描述
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A fix is requested every 1000 ms in bd09ll coordinates, with a location description that
		// the listener displays.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mTabHost.setup();
		// Switching is driven by the RadioGroup through setCurrentTab by index, so the addTab
		// order fixes indices 0 to 4, which the switches below and in onStart rely on.
		mTabHost.addTab(mTabHost.newTabSpec("租车").setIndicator("租车").setContent(R.id.listView1));
		mTabHost.addTab(mTabHost.newTabSpec("发现").setIndicator("发现").setContent(R.id.listView2));
		mTabHost.addTab(mTabHost.newTabSpec("我的").setIndicator("我的").setContent(R.id.listView3));
		mTabHost.addTab(mTabHost.newTabSpec("团购").setIndicator("团购").setContent(R.id.listView4));
		mTabHost.addTab(mTabHost.newTabSpec("商家").setIndicator("商家").setContent(R.id.listView5));

		// Each holder receives the content layout of its tab plus this activity, and SetUp runs
		// once per holder here.
		mProdSearchHolder = new ProdSearchHolder((LinearLayout) mTabHost.getTabContentView().findViewById(R.id.listView1), this);
		mProdSearchHolder.SetUp();

		mArticleHolder = new ArticleHolder((LinearLayout) mTabHost.getTabContentView().findViewById(R.id.listView2), this);
		mArticleHolder.SetUp();

		mMeHolder = new MeHolder((LinearLayout) mTabHost.getTabContentView().findViewById(R.id.listView3), this);
		mMeHolder.SetUp();

		mHomeHolder = new HomeHolder((LinearLayout) mTabHost.getTabContentView().findViewById(R.id.listView4), this);
		mHomeHolder.SetUp();

		mShopHolder = new ShopHolder((LinearLayout) mTabHost.getTabContentView().findViewById(R.id.listView5), this);
		mShopHolder.SetUp();

		VersionUpDateHelper = new VersionUpDateHelper(this, new VersionUpDateHelper.onResultListener() {
			@Override
			public void onSuccess(VersionUpDateHelper helper) {
			}

			@Override
			public void onFailure(VersionUpDateHelper helper) {
			}

			@Override
			public void onHaveNewVersion(VersionUpDateHelper helper) {
				// Unlike AboutActivity, a newer version opens the dialog immediately, building it
				// on first use.
				if (helper.mAlertDialog == null) {
					helper.LoadDialog();
				}
				helper.mAlertDialog.show();
			}
		});
		VersionUpDateHelper.CheckAndroidUpDate();
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.select0:
					mTabHost.setCurrentTab(0);
					// LoadData runs on a selection only while the holder's isFirstLoad is false;
					// onStart runs on every selection.
					if (!mProdSearchHolder.isFirstLoad) {
						mProdSearchHolder.LoadData();
					}
					mProdSearchHolder.onStart();
					break;
				case R.id.select1:
					mTabHost.setCurrentTab(1);
					if (!mArticleHolder.isFirstLoad) {
						mArticleHolder.LoadData();
					}
					mArticleHolder.onStart();
					break;
				case R.id.select2:
					mTabHost.setCurrentTab(2);
					mMeHolder.onStart();
					break;
				case R.id.select3:
					mTabHost.setCurrentTab(3);
					if (!mHomeHolder.isFirstLoad) {
						mHomeHolder.LoadData();
					}
					mHomeHolder.onStart();
					break;
				case R.id.select4:
					mTabHost.setCurrentTab(4);
					mShopHolder.onStart();
					break;
				}
			}
		});
		// The listener is registered before this call, so the initial selection goes through the
		// same switch and shows tab 0.
		mRadioGroup.check(R.id.select0);
	}

	protected void onStart() {
		super.onStart();
		// When the activity becomes visible again, only the holder of the current tab gets
		// onStart; the indices match the addTab order.
		switch (mTabHost.getCurrentTab()) {
		case 0:
			mProdSearchHolder.onStart();
			break;
		case 1:
			mArticleHolder.onStart();
			break;
		case 2:
			mMeHolder.onStart();
			break;
		case 3:
			mHomeHolder.onStart();
			break;
		case 4:
			mShopHolder.onStart();
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is not called, so BaseActivity's handler, which finishes the activity, is skipped
		// and the home screen stays open while the scanned code is posted.
		switch (requestCode) {
		case BASE_SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				PostVoucherQCode(bundle.getString("result"));
			}
			break;
		}
	}

	long waitTime = 2000;
	long touchTime = 0;

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. For example, with touchTime 0, a press at 5000 gives
		// 5000 ≥ 2000, which shows the toast and sets touchTime to 5000. A press at 6200 then
		// gives 1200 < 2000 and finishes.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			finish();
		}
	}

	/**
	 * 请求凭证码
	 * 
	 * @param QCode
	 */
	public void PostVoucherQCode(String QCode) {
		// 发起网络连接请求
		Request mRequest = new Request();
		// Same flow as BaseActivity's version: with no stored user, login opens and nothing is
		// sent; otherwise the code is checked and an order editor opens on success.
		if (MyApplication.mApplication.getLoginUser() == null) {
			Toast.makeText(HomeActivity.this, "请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, UserLoginActivity.class);
			startActivityForResult(intent, UserLoginActivity.ACTIVITY_ID);
		} else {
			User user = MyApplication.mApplication.getLoginUser();
			mRequest.UserLoginState = user.NowUserLoginState;
			mRequest.Value = QCode;
			try {
				fh.post(URL.CheckCarQCode, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json", new MyAjaxCallBack<String>(this, false, true) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = GsonHelper.GetBaseGson();
						Result result = gson.fromJson(t, Result.class);
						if (result.CheckCode()) {
							BillOrder billorder = gson.fromJson(result.getValue(), BillOrder.class);
							Intent intent = new Intent(context, OrderEditActivity.class);
							intent.putExtra("BillOrder", gson.toJson(billorder));
							intent.putExtra("isScan", true);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onReLoad() {
						super.onReLoad();
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Online means the mobile or Wi-Fi network reports connected. Any other case, including a null
	 * lookup, shows the toast, both on broadcasts and on the direct call in onCreate.
	 */
	private class NetState extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			boolean success = false;
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) {
				success = true;
			}
			if (!success) {
				Toast.makeText(context, "无法连接网络", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			// The broadcast action is compared against two fixed strings, and any other action is
			// ignored.
			if (s.equals("permission check error")) {
				Toast.makeText(HomeActivity.this, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT).show();
			} else if (s.equals("network error")) {
				Toast.makeText(HomeActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are skipped, so the static field keeps the last valid one.
			if (location == null)
				return;
			HomeActivity.location = location;
			// The description is shown only when the holder's view exists and the SDK returned
			// one. Raw coordinates appear only for a logged-in user whose Role.Level is 8 or more.
			if (mProdSearchHolder.location_text != null && location.getLocationDescribe() != null) {
				mProdSearchHolder.location_text.setText(location.getLocationDescribe());
				if (MyApplication.mApplication.getLoginUser() != null) {
					if (MyApplication.mApplication.getLoginUser().Role.Level >= 8) {
						mProdSearchHolder.location_ll.setVisibility(View.VISIBLE);
						mProdSearchHolder.location_ll.setText(" 纬度：" + location.getLatitude() + " 经度：" + location.getLongitude());
					}
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
}
