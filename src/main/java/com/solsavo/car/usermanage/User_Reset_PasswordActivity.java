/*
 * Validates the form locally, then posts a BaseUser as JSON in the Value of a Request to
 * getSubmitUrl. The server's Result decides the outcome: CheckCode passes it to onSubmitSuccess,
 * and any other reply is shown as a toast. A subclass changes the target and the success step by
 * overriding those two methods and keeps the checks and posting unchanged. GetYzm runs SmsVerify
 * on its own, and OKisClick blocks a second submit while one is pending.
 */
package com.solsavo.car.usermanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.model.BaseUser;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 找回密码：手机号、短信验证码、两次新密码
 */
public class User_Reset_PasswordActivity extends BaseActivity implements OnClickListener {
	public final static int ACTIVITY_ID = 5853;
	public EditText UserName;
	public EditText Yzm;
	public EditText PassWord;
	public EditText PassWord2;
	public Button GetYzm;
	public Button OK;
	/**
	 * Set just before the post and cleared in both onSuccess and onFailure, so a tap during a
	 * pending request only shows "正在提交".
	 */
	private boolean OKisClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_phone);
		setTitle("找回密码");
		UserName = (EditText) findViewById(R.id.UserName);
		Yzm = (EditText) findViewById(R.id.Yzm);
		PassWord = (EditText) findViewById(R.id.PassWord);
		PassWord2 = (EditText) findViewById(R.id.PassWord2);
		GetYzm = (Button) findViewById(R.id.GetYzm);
		GetYzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SmsVerify();
			}
		});
		OK = (Button) findViewById(R.id.OK);
		OK.setOnClickListener(this);
	}

	// 请求短信验证码
	public void SmsVerify() {
		String phone = UserName.getText().toString();
		// Only emptiness is checked here; no length or format check is made before the code is
		// requested.
		if (phone.length() <= 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		Request mRequest = new Request();
		mRequest.Value = phone;
		// The code request carries the bare phone number as Value, not a BaseUser, and its reply
		// only picks the toast text.
		post(URL.SmsVerify, mRequest, new MyAjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Result result = gson.fromJson(t, Result.class);
				Toast.makeText(User_Reset_PasswordActivity.this, result.CheckCode() ? "验证码已发送" : result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		String username = UserName.getText().toString();
		String yzm = Yzm.getText().toString();
		String password = PassWord.getText().toString();
		// Checks run in form order and stop at the first failure, so one toast shows. For example,
		// a 13-character phone is rejected before the code field is looked at.
		if (username.length() <= 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		} else if (username.length() > 12) {
			Toast.makeText(this, "输入的手机号不能超过12位", Toast.LENGTH_SHORT).show();
			return;
		}
		if (yzm.length() <= 0) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() <= 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (password.length() > 12) {
			Toast.makeText(this, "输入的密码不能超过12位", Toast.LENGTH_SHORT).show();
			return;
		}
		// PassWord2 gets no length check of its own, since it must equal PassWord, which has
		// already passed the 1 to 12 rule.
		if (!password.equals(PassWord2.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		if (OKisClick) {
			Toast.makeText(this, "正在提交", Toast.LENGTH_SHORT).show();
			return;
		}
		OKisClick = true;
		BaseUser user = new BaseUser();
		user.UserName = username;
		user.PassWord = password;
		user.Yzm = yzm;
		Request mRequest = new Request();
		mRequest.Value = gson.toJson(user);
		// getSubmitUrl is called at tap time, so a subclass's override sets the target without
		// repeating these checks.
		post(getSubmitUrl(), mRequest, new MyAjaxCallBack<String>(this) {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				OKisClick = false;
				Result result = gson.fromJson(t, Result.class);
				if (result.CheckCode()) {
					onSubmitSuccess(result);
				} else {
					Toast.makeText(User_Reset_PasswordActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				OKisClick = false;
			}
		});
	}

	public String getSubmitUrl() {
		return URL.ResetPassword;
	}

	// 重置成功：提示并返回登录页
	public void onSubmitSuccess(Result result) {
		Toast.makeText(this, result.getMsg() == null ? "密码已重置" : result.getMsg(), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		// "Reset" differs from the "Succes" the register subclass returns, so the result tells the
		// two flows apart.
		intent.putExtra("Result", "Reset");
		setResult(RESULT_OK, intent);
		finish();
	}

	private void post(String url, Request mRequest, MyAjaxCallBack<String> callBack) {
		try {
			// The Request is sent as a UTF-8 application/json body; if the encoding step threw,
			// nothing would be sent and callBack would never run.
			fh.post(url, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json", callBack);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
