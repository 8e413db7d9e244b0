/*
 * Base for fragment-hosting screens that have a custom title bar and pull-to-refresh lists. After
 * a subclass calls setContentView, the optional Title, Back and BuyCart views are looked up and
 * wired. In onStart, the list gets this activity as its refresh listener, so a pull calls
 * LoadData, which subclasses override. Fields p and l are shared paging values that start at 1 and
 * 10.
 */
package com.solsavo.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavo.car.R;
import com.solsavo.car.buycart.BuyCartManageActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyFinalHttp;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class BaseActionActivity extends FragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	public TextView TitleTextView;
	public ImageView Back_iv;
	public ImageView BuyCart;
	public PullToRefreshListView mPullToRefreshListView;
	public PullToRefreshScrollView mPullRefreshScrollView;
	public MyFinalHttp fh = new MyFinalHttp();
	public Gson gson = GsonHelper.GetBaseGson();
	public int p = 1;
	public int l = 10;
  
	protected void onCreate(Bundle savedInstanceState) {
		// 读取超时
		fh.configTimeout(60000);
		// requestWindowFeature must run before any content is set, so it comes before
		// super.onCreate and the subclass's setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	protected void onStart() {
		super.onStart();
		// A subclass must assign mPullToRefreshListView before onStart; otherwise pulls on the
		// list never reach LoadData.
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.setOnRefreshListener(this);
		}
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		LoadTitleTextView();
	}
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		LoadTitleTextView();
	}

	// 加载标题栏按钮
	public void LoadTitleTextView() {
		// Each of the three views is optional; when a layout lacks one, its field stays null and
		// no listener is set.
		if (findViewById(R.id.Title) != null) {
			TitleTextView = (TextView) findViewById(R.id.Title);
		}
		if (findViewById(R.id.Back) != null) {
			Back_iv = (ImageView) findViewById(R.id.Back);
			Back_iv.setClickable(true);
			Back_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		}
		if (findViewById(R.id.BuyCart) != null) {
			BuyCart = (ImageView) findViewById(R.id.BuyCart);
			BuyCart.setClickable(true);
			BuyCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(BaseActionActivity.this, BuyCartManageActivity.class));
				}
			});
		}
	}
	
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The window title bar is removed in onCreate, so the title is also copied into the
		// layout's own title view when one exists.
		if (TitleTextView != null) {
			TitleTextView.setText(title);
		}
	}
	//加载数据详情
	public void LoadData(){

	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		LoadData();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
