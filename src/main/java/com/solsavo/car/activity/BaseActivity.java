/*
 * Base for plain activities. It uses the same no-title window and title-bar wiring as the fragment
 * base, but with a 120-second timeout and a BuyCart button that opens the QR scanner instead of
 * the cart. A scan returning RESULT_OK is sent to the server by PostVoucherQCode. A successful
 * check opens OrderEditActivity with the returned order, and a user who is not logged in is sent
 * to the login screen instead.
 */
package com.solsavo.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.User;
import com.solsavo.car.order.OrderEditActivity;
import com.solsavo.car.qr_codescan.MipcaActivityCapture;
import com.solsavo.car.usermanage.UserLoginActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.MyFinalHttp;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class BaseActivity extends Activity {
	public TextView TitleTextView;
	public ImageView Back_iv;
	public ImageView BuyCart;
	public PullToRefreshListView mPullToRefreshListView;
	public PullToRefreshScrollView mPullRefreshScrollView;
	public MyFinalHttp fh = new MyFinalHttp();
	public Gson gson = GsonHelper.GetBaseGson();
	public int p = 1;
	public int l = 10;
  
	protected void onCreate(Bundle savedInstanceState) {
		// 读取超时
		fh.configTimeout(120000);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		LoadTitleTextView();
	}
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		LoadTitleTextView();
	}

	// 加载标题栏按钮
	public void LoadTitleTextView() {
		if (findViewById(R.id.Title) != null) {
			TitleTextView = (TextView) findViewById(R.id.Title);
		}
		if (findViewById(R.id.Back) != null) {
			Back_iv = (ImageView) findViewById(R.id.Back);
			Back_iv.setClickable(true);
			Back_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}
		if (findViewById(R.id.BuyCart) != null) {
			BuyCart = (ImageView) findViewById(R.id.BuyCart);
			BuyCart.setClickable(true);
			BuyCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BaseActivity.this, MipcaActivityCapture.class);
					// FLAG_ACTIVITY_CLEAR_TOP makes an already running scanner in the task come
					// forward with the activities above it closed, instead of stacking a second
					// one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The request code is HomeActivity's constant, so both classes handle scanner
					// results under the same case.
					startActivityForResult(intent, HomeActivity.BASE_SCANNING_REQUEST_CODE);
				}
			});
		}
	}
	
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (TitleTextView != null) {
			TitleTextView.setText(title);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case HomeActivity.BASE_SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// finish() only marks this screen to close; the rest of the case still runs, so
				// the scanned text is still posted.
				finish();
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				PostVoucherQCode(bundle.getString("result"));
			}
			break;
		default:
			break;
		}

	}

	// 请求凭证码
	public void PostVoucherQCode(String QCode) {
		// 发起网络连接请求
		Request mRequest = new Request();
		// Login is checked before sending. With no stored user, the login screen opens under
		// UserLoginActivity.ACTIVITY_ID, and this class's onActivityResult has no case for that
		// code, so the scan is not resent after login.
		if (MyApplication.mApplication.getLoginUser() == null) {
			Toast.makeText(BaseActivity.this, "请登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(BaseActivity.this, UserLoginActivity.class);
			startActivityForResult(intent, UserLoginActivity.ACTIVITY_ID);
		} else {
			User user = MyApplication.mApplication.getLoginUser();
			// The request carries the user's login state plus the scanned text as Value, and is
			// sent as a UTF-8 JSON body.
			mRequest.UserLoginState = user.NowUserLoginState;
			mRequest.Value = QCode;
			try {
				fh.post(URL.CheckCarQCode, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json", new MyAjaxCallBack<String>(this, false, true) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = GsonHelper.GetBaseGson();
						Result result = gson.fromJson(t, Result.class);
						// On a passing CheckCode, Value holds the order JSON. It is parsed and
						// reserialized into the "BillOrder" extra, and "isScan" is set to true.
						// Otherwise the server's message is shown in a toast.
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
}
