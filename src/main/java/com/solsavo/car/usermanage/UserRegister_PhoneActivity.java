/*
 * Keeps the reset form's checks and posting and overrides only the title and the two hooks the
 * base class calls: getSubmitUrl picks the register address. onSubmitSuccess stores the returned
 * User as the login user, reloads the home screen's holder when it exists, and finishes with
 * "Result" set to "Succes".
 */
package com.solsavo.car.usermanage;

import android.content.Intent;
import android.os.Bundle;

import com.solsavo.car.MyApplication;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.User;
import com.solsavo.car.util.URL;

/**
 * 手机号注册：与找回密码同样的输入，提交到注册接口，成功即登录
 */
public class UserRegister_PhoneActivity extends User_Reset_PasswordActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("注册");
	}

	@Override
	public String getSubmitUrl() {
		return URL.UserRegister;
	}

	@Override
	public void onSubmitSuccess(Result result) {
		User mUser = gson.fromJson(result.getValue(), User.class);
		MyApplication.mApplication.saveUser(mUser);
		if (HomeActivity.mMeHolder != null)
			HomeActivity.mMeHolder.LoadData();
		Intent intent = new Intent();
		intent.putExtra("Result", "Succes");
		setResult(RESULT_OK, intent);
		finish();
	}
}
