/*
 * Asks the server for the newest Android release and offers it for download. CheckAndroidUpDate
 * posts to URL.GetBastNewAndroidUpDate, unwraps the Result envelope into mAndroidUpDate, and
 * reports through onResultListener. LoadDialog reads mAndroidUpDate, so it must run after a
 * successful check. Choosing update hands the release URL to DownloadManager and records the
 * download id in shared preferences.
 */
package com.solsavo.car.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.solsavo.car.MyApplication;
import com.solsavo.car.model.AndroidUpDate;
import com.solsavo.car.model.Result;
import com.google.gson.Gson;

public class VersionUpDateHelper {
	public MyFinalHttp fh;
	public Activity context;
	public onResultListener onResultListener;
	
	/**
	 * Null until a check returns a valid reply.
	 */
	public AndroidUpDate mAndroidUpDate;

	public VersionUpDateHelper(Activity activity,
			onResultListener onResultListener) {
		this.context = activity;
		fh = new MyFinalHttp();
		this.onResultListener = onResultListener;
	}

	public void CheckAndroidUpDate() {
		fh.post(URL.GetBastNewAndroidUpDate,
				new MyAjaxCallBack<String>(context, false, false) {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = GsonHelper.GetBaseGson();
						Result mResult = gson.fromJson(t, Result.class);
						// If either check fails, no listener method is called at all, neither
						// success nor failure.
						if (mResult.CheckCode() && mResult.CheckValue()) {
							mAndroidUpDate = gson.fromJson(mResult.getValue(),
									AndroidUpDate.class);
							onResultListener.onSuccess(VersionUpDateHelper.this);
							// onSuccess fires for every valid reply, and onHaveNewVersion follows
							// only when Util.isUpDateVersion reports a newer release.
							if (Util.isUpDateVersion(VersionUpDateHelper.this.context, mAndroidUpDate)) {
								onResultListener.onHaveNewVersion(VersionUpDateHelper.this);
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Reached on request failure, after the base callback has run.
						onResultListener.onFailure(VersionUpDateHelper.this);
					}

				});
	}

	public AlertDialog mAlertDialog;

	public void LoadDialog() {
		// 实例化Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 给Builder配置这些属性
		builder.setMessage(mAndroidUpDate.Info);

		builder.setTitle("检查到新版本 : " + mAndroidUpDate.CodeName);

		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 关闭dialog
				dialog.dismiss();
				if (mAndroidUpDate.URL != null)
					startDownloadUpDateFile(mAndroidUpDate.URL);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Only built here; the caller must show mAlertDialog.
		mAlertDialog = builder.create();
	}

	public void startDownloadUpDateFile(String Url) {
		// A null or empty URL enqueues nothing and stores no id.
		if (Url != null && Url.length() > 0) {
			DownloadManager downloadManager;
			long id;

			downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(Url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// 设置允许使用的网络类型，这里是移动网络和wifi都可以
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			// 不显示在下载界面
			request.setVisibleInDownloadsUi(false);
			id = downloadManager.enqueue(request);
			// The id is written through the application's shared-preferences editor under
			// DownloadUpDateFileID, so other code can find this download later.
			MyApplication.mApplication.mSharedataEditor.putLong(
					"DownloadUpDateFileID", id);
		}
	}

	public interface onResultListener {
		public void onSuccess(VersionUpDateHelper versionUpDateHelper);

		public void onFailure(VersionUpDateHelper versionUpDateHelper);

		public void onHaveNewVersion(VersionUpDateHelper versionUpDateHelper);
	}
}
