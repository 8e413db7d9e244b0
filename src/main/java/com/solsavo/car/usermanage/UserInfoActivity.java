/*
 * Shows the logged-in user's profile (name, wallet balance and real-name status) and opens the
 * wallet log, verification, password reset and logout paths. For users whose RoleID is 4 it adds a
 * voucher flow. The scan button starts the QR capture screen, and its result is posted to fetch a
 * voucher. That voucher fills a dialog built earlier in onCreate, and the dialog's OK button posts
 * the same code again to consume it. NowQCode carries the scanned code between those two requests.
 * With no logged-in user the activity finishes without binding any views.
 */
package com.solsavo.car.usermanage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.buycart.BuyCartHelper;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Voucher;
import com.solsavo.car.qr_codescan.MipcaActivityCapture;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import org.apache.http.entity.StringEntity;

public class UserInfoActivity extends BaseActivity {
	/**
	 * Request code for the scanner launch; onActivityResult reacts only to this code with
	 * RESULT_OK, so the password-reset result started here with its own code is ignored.
	 */
	public final static int ACTIVITY_ID = 1213;
	private LinearLayout WalletContent;
	private LinearLayout RealName;
	private ImageView Scan;
	private EditText UserName;
	private TextView Wallets;
	private TextView State;
	private Button ChangePassWord;
	private Button ExitLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the login check so the voucher callback can always format EndTime as
		// year-month-day.
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		setContentView(R.layout.activity_user_info);
		// Every later step reads getLoginUser() fields, so a missing user ends here and all view
		// fields stay null.
		if (MyApplication.mApplication.getLoginUser() == null) {
			finish();
		} else {
			Scan = (ImageView) findViewById(R.id.Scan);
			Scan.setVisibility(MyApplication.mApplication.getLoginUser().RoleID == 4 ? View.VISIBLE : View.GONE);
			Scan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserInfoActivity.this, MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, ACTIVITY_ID);
				}
			});
			// Same RoleID test as the scan button's visibility, so the dialog exists exactly when
			// a scan can be started; otherwise mManagerDialog stays null.
			if (MyApplication.mApplication.getLoginUser().RoleID == 4) {
				LoadManagerDialog();
			}
			UserName = (EditText) findViewById(R.id.UserName);
			UserName.setText(MyApplication.mApplication.getLoginUser().UserName);

			WalletContent = (LinearLayout) findViewById(R.id.WalletContent);
			Wallets = (TextView) WalletContent.findViewById(R.id.Wallets);
			// The balance is shown by string concatenation of the yen sign and Wallets, with no
			// number formatting.
			Wallets.setText("￥" + MyApplication.mApplication.getLoginUser().Wallets);
			WalletContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(UserInfoActivity.this, WalletLogsActivity.class));
				}
			});
			RealName = (LinearLayout) findViewById(R.id.RealName);
			RealName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(UserInfoActivity.this, UpUserRealInfoActivity.class));
				}
			});
			State = (TextView) RealName.findViewById(R.id.State);
			// Status is settled in order: IsApproval gives the in-review label and disables the
			// row, otherwise the not-passed label. IsReal then overrides both, so a verified user
			// always shows the passed label and cannot reopen the verification screen.
			if (MyApplication.mApplication.getLoginUser().IsApproval) {
				State.setText("审批中");
				RealName.setOnClickListener(null);
			} else {
				State.setText("未通过");
			}
			if (MyApplication.mApplication.getLoginUser().IsReal) {
				State.setText("已通过");
				RealName.setOnClickListener(null);
			}
			ChangePassWord = (Button) findViewById(R.id.ChangePassWord);
			ChangePassWord.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserInfoActivity.this, User_Reset_PasswordActivity.class);
					startActivityForResult(intent, User_Reset_PasswordActivity.ACTIVITY_ID);
				}
			});
			ExitLogin = (Button) findViewById(R.id.ExitLogin);
			ExitLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logout clears the stored user and the local cart before returning the same
					// "Succes" extra that UserLoginActivity's onActivityResult compares against.
					MyApplication.mApplication.deleteUser();
					BuyCartHelper.delLocaBuyCarts();
					Intent intent = new Intent();
					intent.putExtra("Result", "Succes");
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	/**
	 * Dialog views are found once in LoadManagerDialog and refilled on every scan, so the dialog
	 * is reused rather than rebuilt.
	 */
	private Dialog mManagerDialog;
	private LinearLayout mManagerDialogContentView;
	private ImageView mManagerDialogClose;
	private TextView mMName;
	private TextView mMShop;
	private TextView mMRMB;
	private TextView mMEndTime;
	private TextView mMUser;
	private Button mManagerDialogOkBtn;
	/**
	 * Set from the scanner result and read again by the OK button, so the consume request sends
	 * exactly the code that was looked up.
	 */
	private String NowQCode;
	private SimpleDateFormat mSimpleDateFormat;
	private TextView mMIsOnline;
	private TextView mMIsOutline;

	/**
	 * Inflates the voucher layout, caches its text views, sends OK to PostManageVoucherQCode and
	 * makes close only dismiss. It never shows the dialog; GetVoucherFromQCode does that after
	 * filling it.
	 */
	private void LoadManagerDialog() {
		mManagerDialog = new Dialog(this, R.style.Theme_QCodeDialog);
		mManagerDialog.getWindow().setGravity(Gravity.CENTER);
		mManagerDialogContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_voucher_manager, null);
		mMName = (TextView) mManagerDialogContentView.findViewById(R.id.Name);
		mMShop = (TextView) mManagerDialogContentView.findViewById(R.id.Shop);
		mMRMB = (TextView) mManagerDialogContentView.findViewById(R.id.RMB);
		mMEndTime = (TextView) mManagerDialogContentView.findViewById(R.id.EndTime);
		mMUser = (TextView) mManagerDialogContentView.findViewById(R.id.User);
		mMIsOnline = (TextView) mManagerDialogContentView.findViewById(R.id.IsOnline);
		mMIsOutline = (TextView) mManagerDialogContentView.findViewById(R.id.IsOutline);

		mManagerDialogOkBtn = (Button) mManagerDialogContentView.findViewById(R.id.btn_ok);
		mManagerDialogOkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PostManageVoucherQCode(NowQCode);
			}
		});
		mManagerDialogClose = (ImageView) mManagerDialogContentView.findViewById(R.id.btn_dialog_close);
		mManagerDialogClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mManagerDialog.dismiss();
			}
		});
		mManagerDialog.setContentView(mManagerDialogContentView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu holds nothing from this activity.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The capture screen returns the decoded text under the "result" extra key.
		if (requestCode == ACTIVITY_ID && resultCode == Activity.RESULT_OK) {
			NowQCode = data.getExtras().getString("result");
			GetVoucherFromQCode(NowQCode);
		}
	}

	/**
	 * Wraps the code and the current login state in a Request, posts it as UTF-8 JSON, and parses
	 * the reply twice. First it reads the Result envelope, then the Voucher from its value string.
	 * On CheckCode failure it shows the server message, and the dialog is not shown.
	 */
	public void GetVoucherFromQCode(String qcode) {
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = qcode;
		try {
			fh.post(URL.GetVoucherFromQCode, new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this, true, true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								Voucher mVoucher = gson.fromJson(result.getValue(), Voucher.class);
								mMName.setText(mVoucher.Name);
								// A null Shop falls back to a fixed label rather than a shop name.
								mMShop.setText(mVoucher.Shop != null ? mVoucher.Shop.Name : "全店铺");
								mMRMB.setText(mVoucher.RMB + "");
								mMEndTime.setText(mSimpleDateFormat.format(mVoucher.EndTime));
								// The user name comes from the first VoucherItems entry, so the
								// reply must carry at least one item.
								mMUser.setText(mVoucher.VoucherItems.get(0).User.UserName);
								mMIsOnline.setText(mVoucher.IsOnline ? "是" : "否");
								mMIsOutline.setText(mVoucher.IsOutline ? "是" : "否");
								mManagerDialog.show();
							}
							else {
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

	/**
	 * Same request shape as the lookup but a different URL. Success confirms with a toast and
	 * closes the dialog. Failure leaves the dialog open with a long toast, so OK can be pressed
	 * again with the same NowQCode.
	 */
	public void PostManageVoucherQCode(String qcode) {
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = qcode;
		try {
			fh.post(URL.PostManageVoucherQCode, new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this, true, true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								Toast.makeText(context, "消费成功！", Toast.LENGTH_SHORT).show();
								mManagerDialog.dismiss();
							}
							else {
								Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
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
