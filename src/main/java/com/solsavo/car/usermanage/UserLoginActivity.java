/*
 * Login screen that checks the username and password lengths, then posts the credentials as JSON
 * nested inside Request.Value. On success it stores the user, syncs the cart, refreshes
 * HomeActivity.mMeHolder and returns RESULT_OK with "Succes". Links to registration and password
 * reset are started for a result. Any returned RESULT_OK carrying the same extra also closes this
 * screen as a success. OKisClick blocks a second submit while a request is pending.
 */
package com.solsavo.car.usermanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.buycart.BuyCartHelper;
import com.solsavo.car.model.BaseUser;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.User;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class UserLoginActivity extends BaseActivity implements OnClickListener {
	public final static int ACTIVITY_ID = 6868;
	private EditText UserName;
	private EditText PassWord;
	private Button OK;
	/**
	 * Set only after validation passes and cleared on every completion path: both success
	 * branches, failure and the encoding exception. A tap in between just shows a toast.
	 */
	private boolean OKisClick = false;
	private TextView Register_text;
	private TextView FindPassWord_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		InitView();
	}

	private void InitView() {
		UserName = (EditText) findViewById(R.id.UserName);
		PassWord = (EditText) findViewById(R.id.PassWord);

		Register_text = (TextView) findViewById(R.id.Register_text);
		Register_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this, UserRegister_PhoneActivity.class);
				startActivityForResult(intent, 4);
			}
		});
		FindPassWord_text = (TextView) findViewById(R.id.FindPassWord_text);
		FindPassWord_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this, User_Reset_PasswordActivity.class);
				startActivityForResult(intent, User_Reset_PasswordActivity.ACTIVITY_ID);
			}
		});
		OK = (Button) findViewById(R.id.OK);
		OK.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String username = UserName.getText().toString();
		String password = PassWord.getText().toString();

		// Each field must be 1 to 12 characters; a 13-character username returns here with a toast
		// before OKisClick is touched, so the user can correct it and tap again at once.
		if (username.length() <= 0) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (username.length() > 12) {
				Toast.makeText(this, "输入的用户名不能超过12位", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (password.length() <= 0) {
			Toast.makeText(this, "请输入用密码", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (password.length() > 12) {
				Toast.makeText(this, "输入的用密码不能超过12位", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The guard sits after validation so invalid input can never leave the button locked.
		if (!OKisClick) {
			OKisClick = true;
		} else {
			Toast.makeText(this, "正在登录", Toast.LENGTH_SHORT).show();
			return;
		}
		BaseUser user = new BaseUser();
		user.UserName = username;
		user.PassWord = password;

		// Serialized twice: the BaseUser becomes a JSON string stored in Value, then the whole
		// Request is serialized, so the server gets the credentials as a string field.
		Request mRequest = new Request();
		mRequest.Value = gson.toJson(user);
		String over = gson.toJson(mRequest);

		try {
			fh.post(URL.UserLoginUrl, new StringEntity(over, "UTF-8"), "application/json",
					new MyAjaxCallBack<String>(UserLoginActivity.this) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.Check()) {
								User mUser = gson.fromJson(result.getValue(), User.class);
								// The user is saved first, then the cart upload runs with this
								// activity as context, and the home holder reloads only if it
								// exists.
								MyApplication.mApplication.saveUser(mUser);
								new BuyCartHelper(null).upLastBuyCartsData(UserLoginActivity.this);
								if (HomeActivity.mMeHolder != null)
									HomeActivity.mMeHolder.LoadData();
								Intent intent = new Intent();
								intent.putExtra("Result", "Succes");
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(UserLoginActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}
							OKisClick = false;
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							OKisClick = false;
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			OKisClick = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the home holder first, whatever its request code. Then any
		// RESULT_OK whose "Result" extra equals "Succes" ends this screen as a successful login,
		// for example when registration (request code 4) returns it.
		if (HomeActivity.mMeHolder != null)
			HomeActivity.mMeHolder.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if (data.getStringExtra("Result").equals("Succes")) {
				Intent intent = new Intent();
				intent.putExtra("Result", "Succes");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
