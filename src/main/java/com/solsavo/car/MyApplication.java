/*
 * Holds process-wide state: a static reference to the application, a shared placeholder bitmap,
 * and the logged-in user. The user is cached in memory and also persisted as JSON in the "Data"
 * preferences under the key "MyUser". onCreate must run before anything reads these fields,
 * because it opens the preferences, initializes the map SDK and loads any stored user. saveUser,
 * deleteUser and refechUser keep the cache and the stored copy in step.
 */
package com.solsavo.car;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.mapapi.SDKInitializer;
import com.solsavo.car.model.User;
import com.solsavo.car.util.GsonHelper;
import com.google.gson.Gson;

public class MyApplication extends Application {
	/**
	 * Set in onCreate so that activities and helpers can reach the user and preferences as
	 * MyApplication.mApplication without passing a Context.
	 */
	public static MyApplication mApplication;
	public static Bitmap mLoadingBitmap;
	// 用户
	private User mUser;
	// 用户信息存储
	public SharedPreferences mSharedata;
	public SharedPreferences.Editor mSharedataEditor;
	// json转换
	public Gson mGson = GsonHelper.GetBaseGson();

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		mSharedata = getSharedPreferences("Data", Context.MODE_PRIVATE);
		mSharedataEditor = mSharedata.edit();
		mLoadingBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_pic_bg);
		// 在使用SDK各组件之前初始化context信息
		SDKInitializer.initialize(this);
		refechUser();
	}
	/**
	 * 获取用户
	 * @return
	 */
	public User getLoginUser() {
		// A null cache triggers a reread of storage, which picks up a user saved elsewhere. With
		// nothing stored, the empty default makes Gson return null, so null means no logged-in
		// user.
		if (mUser != null) {
			return mUser;
		}else {
			refechUser();
			return mUser;
		}
	}
	/**
	 * 保存用户信息
	 * @param user
	 */
	public void saveUser(User user) {
		mSharedataEditor.putString("MyUser", mGson.toJson(user));
		mSharedataEditor.commit();
		// The cache changes only after commit has written the JSON synchronously.
		this.mUser = user;
	}
	/**
	 * 删除用户
	 */
	public void deleteUser() {
		mSharedataEditor.remove("MyUser");
		mSharedataEditor.commit();
		this.mUser = null;
	}
	/**
	 * 刷新缓存
	 */
	public void refechUser() {
		this.mUser = mGson.fromJson(mSharedata.getString("MyUser", ""), User.class);
	}
	
	
	private static ConnectivityManager mConnectivityManager = null;  
    private static NetworkInfo mNetworkInfo = null;
	/** 
     * 检查网络状态 
     *  
     * @return 
     */  
    public boolean isNetworkConnected() {
        // Both results are kept in static fields; a network that is still connecting also counts
        // as connected.
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return (mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting());
    }  
}
