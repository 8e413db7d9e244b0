/*
 * Shows the login user's wallet logs in a pull-to-refresh list, loaded page by page from
 * URL.GetUserWalletLogs. A pull down reloads page 1 and a pull up asks for page p + 1; onCreate
 * loads page 1 once. LoadData posts the login state, the page number and l, then replaces or
 * extends the adapter's mWalletLogs and redraws. onReLoad lets the callback repeat the same
 * request.
 */
package com.solsavo.car.usermanage;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.adapter.WalletLogAdpapter;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.WalletLog;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class WalletLogsActivity extends BaseActivity {
	public WalletLogAdpapter mWalletLogAdpapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_logs);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData(p + 1);
			}
		});
		mWalletLogAdpapter = new WalletLogAdpapter(this, new ArrayList<WalletLog>());
		mPullToRefreshListView.getRefreshableView().setAdapter(mWalletLogAdpapter);
		LoadData(1);
	}

	// 加载第page页钱包记录，第1页替换列表，其余追加
	public void LoadData(final int page) {
		Request mRequest = new Request();
		// Requires a logged-in user, because the login state is read straight from getLoginUser().
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value1 = page + "";
		mRequest.Value2 = l + "";
		try {
			fh.post(URL.GetUserWalletLogs, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json",
					new MyAjaxCallBack<String>(this, mPullToRefreshListView, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								if (page == 1) {
									// Page 1 clears the list only after a good reply, so a failed
									// refresh keeps the old rows on screen.
									mWalletLogAdpapter.mWalletLogs.clear();
								}
								if (result.CheckValue()) {
									List<WalletLog> logs = gson.fromJson(result.getValue(), new TypeToken<List<WalletLog>>() {
									}.getType());
									mWalletLogAdpapter.mWalletLogs.addAll(logs);
									// p moves only when a page brings rows. For example, with p at
									// 2, an empty page 3 leaves p at 2, so the next pull up asks
									// for page 3 again.
									if (logs.size() > 0) {
										p = page;
									}
								}
								mWalletLogAdpapter.isLoad = true;
								mWalletLogAdpapter.notifyDataSetChanged();
							} else {
								Toast.makeText(WalletLogsActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onReLoad() {
							// Reissues the request for the page number captured in this callback,
							// not for a newly computed p + 1.
							LoadData(page);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
