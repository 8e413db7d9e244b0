/*
 * Base callback for afinal HTTP requests that manages the loading indicator and the failure
 * prompt. A constructor picks at most one pull-to-refresh view. onStart starts that view's
 * refresh, or shows UiUtil's default dialog when none is set, and onSuccess and onFailure stop
 * that same indicator. isShowLoad gates all loading UI, and isShowMsg gates the retry dialog on
 * failure, whose Retry button calls onReLoad.
 */
package com.solsavo.car.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;

import net.tsz.afinal.http.AjaxCallBack;

public abstract class MyAjaxCallBack<T> extends AjaxCallBack<T> {

	/**
	 * Needed by the default dialog, the retry AlertDialog and the fallback Toast.
	 */
	public Context context;
	public PullToRefreshListView mPullRefreshListView = null;
	public PullToRefreshScrollView mPullToRefreshScrollView = null;
	public PullToRefreshViewPager mPullToRefreshViewPager = null;
	public PullToRefreshStaggeredGridView mPullToRefreshStaggeredGridView = null;

	/**
	 * Leaves every pull-to-refresh view null, so with isShowLoad true the default dialog is used
	 * for loading.
	 */
	public MyAjaxCallBack(Context context) {
		super();
		this.context = context;
	}

	public MyAjaxCallBack(Context context,
			PullToRefreshListView pullRefreshListView, boolean isShowMsg) {
		this(context);
		this.mPullRefreshListView = pullRefreshListView;
		this.isShowMsg = isShowMsg;
	}

	public MyAjaxCallBack(Context context,
			PullToRefreshListView pullRefreshListView, boolean isshowMsg,
			Object tag) {
		this(context);
		this.mPullRefreshListView = pullRefreshListView;
		this.isShowMsg = isshowMsg;
		// Tag is stored for callers to tell requests apart; nothing in this class reads it.
		this.Tag = tag;
	}

	public MyAjaxCallBack(Context context,
			PullToRefreshScrollView pullToRefreshScrollView, boolean isShowMsg) {
		this(context);
		this.mPullToRefreshScrollView = pullToRefreshScrollView;
		this.isShowMsg = isShowMsg;
	}

	public MyAjaxCallBack(Context context,
			PullToRefreshViewPager pullToRefreshViewPager, boolean isShowMsg) {
		this(context);
		this.mPullToRefreshViewPager = pullToRefreshViewPager;
		this.isShowMsg = isShowMsg;
	}

	public MyAjaxCallBack(Context context,
			PullToRefreshStaggeredGridView pullToRefreshStaggeredGridView,
			boolean isShowMsg) {
		this(context);
		this.mPullToRefreshStaggeredGridView = pullToRefreshStaggeredGridView;
		this.isShowMsg = isShowMsg;
	}

	public MyAjaxCallBack(Context context, boolean isShowLoad,
			boolean isShowMsg, Object tag) {
		this(context);
		this.isShowLoad = isShowLoad;
		this.isShowMsg = isShowMsg;
		this.Tag = tag;
	}

	public MyAjaxCallBack(Context context, boolean isShowLoad, boolean isShowMsg) {
		this(context);
		this.isShowLoad = isShowLoad;
		this.isShowMsg = isShowMsg;
	}

	public Object Tag;

	/**
	 * 是否显示加载框
	 */
	public boolean isShowLoad = true;
	/**
	 * 是否显示加载失败提示
	 */
	public boolean isShowMsg = true;

	@Override
	public void onStart() {
		super.onStart();
		// Only the first non-null view in the order list, scroll, view pager, staggered grid is
		// driven; each constructor sets at most one.
		if (isShowLoad) {
			if (this.mPullRefreshListView != null) {
				// Skips setRefreshing when the user's pull already started the refresh.
				if (!mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.setRefreshing();
				}
			} else if (this.mPullToRefreshScrollView != null) {
				if (!mPullToRefreshScrollView.isRefreshing()) {
					mPullToRefreshScrollView.setRefreshing();
				}
			} else if (this.mPullToRefreshViewPager != null) {
				if (!mPullToRefreshViewPager.isRefreshing()) {
					mPullToRefreshViewPager.setRefreshing();
				}
			} else if (this.mPullToRefreshStaggeredGridView != null) {
				if (!mPullToRefreshStaggeredGridView.isRefreshing()) {
					mPullToRefreshStaggeredGridView.setRefreshing();
				}

			} else {
				UiUtil.ShowDefaultInfoDialog(context);
			}
		}

	}

	@Override
	public void onSuccess(T t) {
		super.onSuccess(t);
		// Same branch order as onStart, so the indicator stopped is the one that was started.
		if (isShowLoad) {
			if (this.mPullRefreshListView != null) {
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			} else if (this.mPullToRefreshScrollView != null) {
				if (mPullToRefreshScrollView.isRefreshing()) {
					mPullToRefreshScrollView.onRefreshComplete();
				}
			} else if (this.mPullToRefreshViewPager != null) {
				if (mPullToRefreshViewPager.isRefreshing()) {
					mPullToRefreshViewPager.onRefreshComplete();
				}
			} else if (this.mPullToRefreshStaggeredGridView != null) {
				if (mPullToRefreshStaggeredGridView.isRefreshing()) {
					mPullToRefreshStaggeredGridView.onRefreshComplete();
				}

			} else {
				// Pairs with ShowDefaultInfoDialog from onStart when no view was given.
				UiUtil.DismissPgDialog();
			}
		}

	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		// Loading UI is closed first, so the failure dialog below is not shown over it.
		if (isShowLoad) {
			if (this.mPullRefreshListView != null) {
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			} else if (this.mPullToRefreshScrollView != null) {
				if (mPullToRefreshScrollView.isRefreshing()) {
					mPullToRefreshScrollView.onRefreshComplete();
				}
			} else if (this.mPullToRefreshViewPager != null) {
				if (mPullToRefreshViewPager.isRefreshing()) {
					mPullToRefreshViewPager.onRefreshComplete();
				}
			} else if (this.mPullToRefreshStaggeredGridView != null) {
				if (mPullToRefreshStaggeredGridView.isRefreshing()) {
					mPullToRefreshStaggeredGridView.onRefreshComplete();
				}
			} else {
				UiUtil.DismissPgDialog();
			}
		}

		if (isShowMsg) {
			// Built once on the first failure and reused on later failures of this same callback.
			if (mmAlertDialog == null) {
				LoadDialog();

			}
			try {
				mmAlertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				// If show throws, the failure is still reported through a short Toast.
				Toast.makeText(context, "加载数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called by the dialog's Retry button; empty here, so Retry does nothing unless a subclass
	 * overrides it.
	 */
	public void onReLoad() {

	}

	/**
	 * Null until LoadDialog runs; public, so a caller may also replace it before a failure.
	 */
	public AlertDialog mmAlertDialog;

	/**
	 * Only builds the dialog; onFailure shows it.
	 */
	public void LoadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("加载数据失败，请重试。");
		builder.setTitle("加载数据失败");
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onReLoad();

			}
		});
		// The empty listener still gives a Cancel button; the dialog closes on click as
		// AlertDialog buttons do.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		mmAlertDialog = builder.create();
	}

}
