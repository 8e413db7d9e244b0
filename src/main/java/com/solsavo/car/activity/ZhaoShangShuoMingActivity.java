/*
 * Shows an information screen whose title is the app name followed by the version from
 * Util.getVersion, and whose Other text view is filled from the update check's result. The
 * VersionUpDateHelper is built with its listener first, then CheckAndroidUpDate starts the check:
 * success renders the Other field as HTML, failure closes the screen, and a new-version report
 * changes nothing here.
 */
package com.solsavo.car.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavo.car.R;
import com.solsavo.car.util.Util;
import com.solsavo.car.util.VersionUpDateHelper;

public class ZhaoShangShuoMingActivity extends BaseActivity{
	public LinearLayout ContentView;
	public TextView Title_AppName;
	public TextView Other;
	public VersionUpDateHelper VersionUpDateHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhao_shang_shuo_ming);
		ContentView = (LinearLayout) findViewById(R.id.ContentView);
		Title_AppName = (TextView) findViewById(R.id.Title_AppName);
		Other = (TextView) findViewById(R.id.Other);
		// Name and version are joined with no separator between them.
		Title_AppName.setText(getString(R.string.app_name)+Util.getVersion(this));
		VersionUpDateHelper = new VersionUpDateHelper(this, new VersionUpDateHelper.onResultListener() {
			@Override
			public void onSuccess(VersionUpDateHelper mVersionUpDateHelper) {
				Other.setText(Html.fromHtml(mVersionUpDateHelper.mAndroidUpDate.Other));
			}
			@Override
			public void onFailure(VersionUpDateHelper mVersionUpDateHelper) {
				finish();
			}
			@Override
			public void onHaveNewVersion(VersionUpDateHelper mVersionUpDateHelper) {}
		});
		VersionUpDateHelper.CheckAndroidUpDate();
	}
}
