/*
 * Shows group-buy items in a pull-to-refresh staggered grid. SetUp builds the grid, wires
 * pull-down to LoadData and pull-up to LoadUpData, and fills the grid from the "GroupBuys" cache.
 * LoadData fetches page 1 from URL.GetAllGroupBuy, then replaces and re-caches the list.
 * LoadUpData fetches the next page, appends it, and moves p back one page on failure. Tapping an
 * item opens ProductInfoActivity with that item's product.
 */
package com.solsavo.car.holder;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.activity.ProductInfoActivity;
import com.solsavo.car.adapter.HomeGroupBuyAdapter;
import com.solsavo.car.model.GroupBuy;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class HomeHolder extends BaseHolder {
	private StaggeredGridView mStaggeredGridView;
	private PullToRefreshStaggeredGridView mPullRefreshStaggeredGridView;
	public LinearLayout mLinearLayout;
	private HomeGroupBuyAdapter mHomeGroupBuyAdapter;

	/**
	 * Only stores the layout. SetUp must run before LoadData or LoadUpData, because the grid view
	 * and adapter those calls use are created there.
	 */
	public HomeHolder(LinearLayout mBaseHolder, BaseActivity mActivity) {
		super(mBaseHolder, null, mActivity);
		this.mLinearLayout = mBaseHolder;
	}

	@Override
	public void SetUp() {
		super.SetUp();
		this.mPullRefreshStaggeredGridView = (PullToRefreshStaggeredGridView) this.mLinearLayout
				.findViewById(R.id.home_holder_gridview);
		this.mPullRefreshStaggeredGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Pull-down reuses LoadData, so it resets to page 1 and replaces the grid
						// contents.
						LoadData();
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						LoadUpData();
					}
				});
		this.mStaggeredGridView = this.mPullRefreshStaggeredGridView
				.getRefreshableView();
		this.mHomeGroupBuyAdapter = new HomeGroupBuyAdapter(this.mActivity);
		this.mStaggeredGridView.setAdapter(mHomeGroupBuyAdapter);
		this.mStaggeredGridView
				.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

					@Override
					public void onItemClick(StaggeredGridView parent,
							View view, int position, long id) {
						// position indexes straight into mGroupBuys, and only the item's Product
						// is passed on, as JSON under "Product".
						GroupBuy groupbuy = HomeHolder.this.mHomeGroupBuyAdapter.mGroupBuys
								.get(position);
						Intent intent = new Intent(HomeHolder.this.mActivity,
								ProductInfoActivity.class);
						intent.putExtra("Product",
								HomeHolder.this.mActivity.gson
										.toJson(groupbuy.Product));
						HomeHolder.this.mActivity.startActivity(intent);
					}
				});

		// Shows the first page cached by the last successful LoadData straight away. The "[]"
		// default gives an empty grid on first run.
		final String hhStr = MyApplication.mApplication.mSharedata.getString(
				"GroupBuys", "[]");
		this.mHomeGroupBuyAdapter.mGroupBuys = this.mActivity.gson.fromJson(
				hhStr, new TypeToken<List<GroupBuy>>() {
				}.getType());
		this.mHomeGroupBuyAdapter.notifyDataSetChanged();
	}

	@Override
	public void LoadData() {
		super.LoadData();
		Request mRequest = new Request();
		this.p = 1;
		// Value carries the literal "true", Value1 the page number and Value2 the page size, all
		// as strings. A pull-down or a retry always starts again at page 1.
		mRequest.Value = "true";
		mRequest.Value1 = this.p + "";
		mRequest.Value2 = this.l + "";
		String over = this.mActivity.gson.toJson(mRequest);
		try {
			this.mActivity.fh
					.post(URL.GetAllGroupBuy,
							new StringEntity(over, "UTF-8"),
							"application/json",
							new MyAjaxCallBack<String>(mActivity,
									this.mPullRefreshStaggeredGridView, true) {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									Gson gson = GsonHelper.GetBaseGson();
									Result result = gson.fromJson(t,
											Result.class);
									if (result.CheckCode()) {
										// The grid list is replaced and cached only when
										// CheckValue passes; otherwise the current items stay.
										if (result.CheckValue()) {
											HomeHolder.this.mHomeGroupBuyAdapter.mGroupBuys = gson
													.fromJson(
															result.getValue(),
															new TypeToken<List<GroupBuy>>() {
															}.getType());
											MyApplication.mApplication.mSharedataEditor
													.putString("GroupBuys",
															result.getValue())
													.commit();
											HomeHolder.this.mHomeGroupBuyAdapter
													.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(HomeHolder.this.mActivity,
												result.getMsg(),
												Toast.LENGTH_LONG).show();
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
								}

								@Override
								public void onReLoad() {
									super.onReLoad();
									HomeHolder.this.LoadData();
								}
							});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void LoadUpData() {
		super.LoadUpData();
		Request mRequest = new Request();
		this.p += 1;
		// With an empty grid there is nothing to continue from, so the first page is fetched
		// instead. For example, p goes from 1 to 2 and back to 1, and the result is appended to
		// the empty list.
		if (this.mHomeGroupBuyAdapter.mGroupBuys.size() <= 0) {
			this.p = 1;
		}
		mRequest.Value = "true";
		mRequest.Value1 = this.p + "";
		mRequest.Value2 = this.l + "";
		String over = this.mActivity.gson.toJson(mRequest);
		try {
			this.mActivity.fh
					.post(URL.GetAllGroupBuy,
							new StringEntity(over, "UTF-8"),
							"application/json",
							new MyAjaxCallBack<String>(mActivity,
									this.mPullRefreshStaggeredGridView, true) {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									Gson gson = GsonHelper.GetBaseGson();
									Result result = gson.fromJson(t,
											Result.class);
									if (result.CheckCode()) {
										if (result.CheckValue()) {
											List<GroupBuy> news = gson
													.fromJson(
															result.getValue(),
															new TypeToken<List<GroupBuy>>() {
															}.getType());
											// Appended pages are not written to the "GroupBuys"
											// cache, which keeps only the first page.
											HomeHolder.this.mHomeGroupBuyAdapter.mGroupBuys
													.addAll(news);
											HomeHolder.this.mHomeGroupBuyAdapter
													.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(HomeHolder.this.mActivity,
												result.getMsg(),
												Toast.LENGTH_LONG).show();
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// 加载失败，页码退回，重试时仍取这一页
									HomeHolder.this.p -= 1;
								}

								@Override
								public void onReLoad() {
									super.onReLoad();
									HomeHolder.this.LoadUpData();
								}
							});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only delegates to the empty base hook, so scan results get no handling of their own
		// here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
