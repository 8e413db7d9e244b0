/*
 * Shows the app name, version name and version code, then asks VersionUpDateHelper for the latest
 * release. When the check succeeds, the newest version name is displayed. When a newer version
 * exists, a marker appears and tapping the update row opens the helper's dialog, which is built on
 * the first tap and reused afterwards.
 */
package com.solsavo.car.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavo.car.R;
import com.solsavo.car.model.AndroidUpDate;
import com.solsavo.car.util.Util;
import com.solsavo.car.util.VersionUpDateHelper;

public class AboutActivity extends BaseActivity{
	public TextView Title_AppName,isNewVersion,VersionCode,VersionName,NewVersionName;
	public LinearLayout NewVersionUpDate,VersionInfo;
	public VersionUpDateHelper VersionUpDateHelper;
	public AndroidUpDate AndroidUpDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Title_AppName = (TextView) findViewById(R.id.Title_AppName);
		VersionCode = (TextView) findViewById(R.id.VersionCode);
		VersionName = (TextView) findViewById(R.id.VersionName);
		isNewVersion = (TextView) findViewById(R.id.isNewVersion);
		NewVersionName = (TextView) findViewById(R.id.NewVersionName);
		
		// The version string is appended straight after the app name with no separator.
		Title_AppName.setText(getString(R.string.app_name)+Util.getVersion(this));
		// Appending "" turns the int code into a String, so the CharSequence overload of setText
		// is chosen instead of the one that treats an int as a resource ID.
		VersionCode.setText(Util.getVersionCode(this)+"");
		VersionName.setText(Util.getVersion(this));
		
		NewVersionUpDate = (LinearLayout) findViewById(R.id.NewVersionUpDate);
		VersionInfo = (LinearLayout) findViewById(R.id.VersionInfo);
		VersionInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		VersionUpDateHelper = new VersionUpDateHelper(this, new VersionUpDateHelper.onResultListener() {
			@Override
			public void onSuccess(VersionUpDateHelper helper) {
				NewVersionName.setText(helper.mAndroidUpDate.CodeName);
			}
			@Override
			public void onFailure(VersionUpDateHelper helper) {
			}
			@Override
			public void onHaveNewVersion(VersionUpDateHelper helper) {
				isNewVersion.setVisibility(View.VISIBLE);
				// The click listener is attached only after a newer version is reported, so before
				// that the row does nothing.
				NewVersionUpDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (VersionUpDateHelper.mAlertDialog == null) {
							VersionUpDateHelper.LoadDialog();
						}
						VersionUpDateHelper.mAlertDialog.show();
					}
				});
			}
		});
		VersionUpDateHelper.CheckAndroidUpDate();
	}
}
