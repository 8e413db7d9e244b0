/*
 * On each broadcast, reads a JSON list of BillOrder from the "BillOrders" extra and posts the
 * whole list to ChangeOrdersState, together with the login state and a fixed Value1. It creates
 * its own MyFinalHttp for each call. A toast appears only when the server code check fails or the
 * request fails; success is silent.
 */
package com.solsavo.car.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.MyFinalHttp;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ChangeOrderStateAlarmReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.solsavo.car.CHANGE_ORDER_STATE";

	@Override
	public void onReceive(final Context context, Intent intent) {
		final Gson gson = GsonHelper.GetBaseGson();
		// If the extra is absent, Gson returns null for null input, so the check below also covers
		// a missing extra.
		final List<BillOrder> BillOrders = gson.fromJson(
				intent.getStringExtra("BillOrders"),
				new TypeToken<List<BillOrder>>() {
				}.getType());

		// A null or empty list sends nothing.
		if (BillOrders != null && BillOrders.size() > 0) {
			Request mRequest = new Request();
			MyFinalHttp fh=new MyFinalHttp();
			// This reads the login user's state and expects a user to be logged in when the
			// broadcast arrives.
			mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
			mRequest.Value = gson.toJson(BillOrders);
			// Value1 is the constant "2" on every call.
			mRequest.Value1 = "2";
			try {
				fh.post(URL.ChangeOrdersState, new StringEntity(gson
						.toJson(mRequest), "UTF-8"), "application/json",
						new MyAjaxCallBack<String>(context,false,false) {

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(t, Result.class);
								if (!result.CheckCode()) {
									Toast.makeText(context,
											result.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								Toast.makeText(context,
										"更新", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onReLoad() {
								// A reload only calls super, so this receiver never resends the
								// request itself.
								super.onReLoad();
							}

						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
