/*
 * Shows the logged-in user's rental orders in swipeable tabs, one pull-to-refresh list per tab,
 * and lets users with RoleID 99 bulk-select orders to change their state, mark them paid or send
 * notifications. Tab indicators go into TabContent first, and ListViewPagerAdapter.setUp then
 * builds one list and OrderItemAdapter per tab, tagging each ListView with its adapter so
 * getOrderItemAdapter(index) can find it. Every server call posts a JSON Request carrying the
 * user's login state and, on success, writes into that tab's adapter. Tab clicks and page swipes
 * both go through SelectTabItem and FirstLoadData, so each tab is fetched only on its first visit.
 */
package com.solsavo.car.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.adapter.OrderItemAdapter;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class OrderManageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	public static final int ACTIVITY_ID = 564;
	/**
	 * Holds the tab indicator views; its child count is also the pager's page count, so tabs must
	 * be added before the pager adapter is set up.
	 */
	private LinearLayout TabContent;
	private ViewPager mViewPager;
	private ListViewPagerAdapter mListViewPagerAdapter;
	/**
	 * Tab index to open first, read from the intent extra (default 0) and shifted down by one for
	 * the three-tab layout.
	 */
	private int Order_State_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);
		// 判断当前用户为空则退出
		if (MyApplication.mApplication.getLoginUser() == null) {
			finish();
			// The rest of onCreate dereferences getLoginUser() repeatedly, so it must not run
			// without a user.
			return;
		}
		Order_State_ID = getIntent().getIntExtra("Order_State_ID", 0);
		// Manager mode only shows and wires the bulk-action bar; every action in it works on the
		// checked orders of the tab currently shown in the pager.
		if (MyApplication.mApplication.getLoginUser().RoleID == 99) {
			ManagerMode = true;
			ManagerContent = (LinearLayout) findViewById(R.id.ManagerContent);
			ManagerContent.setVisibility(View.VISIBLE);
			CheckAll = (CheckBox) ManagerContent.findViewById(R.id.CheckAll);
			CheckAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter's CheckAll checks or unchecks every order in the current tab and
					// returns a number that is shown as the selection count.
					Count.setText(getOrderItemAdapter(mViewPager.getCurrentItem()).CheckAll(((CheckBox) v).isChecked())
							+ "");
				}
			});
			Count = (TextView) ManagerContent.findViewById(R.id.Count);
			Spinner = (Spinner) ManagerContent.findViewById(R.id.Spinner);
			// Entry 0 is a placeholder prompt; entries 1 to 5 are passed unchanged as the new
			// state id, so reordering this array changes what is sent to the server.
			ArrayAdapter<String> SpinAdp = new ArrayAdapter<String>(this, R.layout.spinner_item, new String[] { "请选择",
					"待付款", "待提车", "待还车", "待结算", "已完结" });
			Spinner.setAdapter(SpinAdp);
			Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is ignored, which also makes the reset to 0 below a no-op when it
					// fires this listener again.
					if (position != 0) {
						List<BillOrder> BillOrders = getOrderItemAdapter(mViewPager.getCurrentItem())
								.getCheckedBillOrders();
						if (BillOrders.size() <= 0) {
							Toast.makeText(OrderManageActivity.this, "没有选择订单", Toast.LENGTH_SHORT).show();
						} else {
							ChangeOrdersState(mViewPager.getCurrentItem(), BillOrders, position);
							// Resets the spinner right after the request is sent, not after it
							// succeeds, so the same state can be chosen again for another batch.
							Spinner.setSelection(0);
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			PostMsg = (Button) ManagerContent.findViewById(R.id.PostMsg);
			PostMsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<BillOrder> BillOrders = getOrderItemAdapter(mViewPager.getCurrentItem())
							.getCheckedBillOrders();
					if (BillOrders.size() <= 0) {
						Toast.makeText(OrderManageActivity.this, "没有选择订单", Toast.LENGTH_SHORT).show();
					} else {
						// Sends a notification for the checked orders of the current tab; an empty
						// selection only shows a toast.
						PostOrdersMsg(mViewPager.getCurrentItem(), BillOrders);
					}
				}
			});
			Payed = (Button) ManagerContent.findViewById(R.id.Payed);
			Payed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<BillOrder> BillOrders = getOrderItemAdapter(mViewPager.getCurrentItem())
							.getCheckedBillOrders();
					if (BillOrders.size() <= 0) {
						Toast.makeText(OrderManageActivity.this, "没有选择订单", Toast.LENGTH_SHORT).show();
					} else {
						// Marks the checked orders of the current tab as paid; as with the other
						// actions, nothing is sent when no order is checked.
						PayedChangeOrdersState(mViewPager.getCurrentItem(), BillOrders);
					}
				}
			});
		}
		TabContent = (LinearLayout) findViewById(R.id.Tab_Content);
		if (MyApplication.mApplication.getLoginUser().Role.Level >= 8) {
			// The extra uses the four-tab numbering, so it is shifted for the three-tab layout: an
			// extra of 3 opens tab 2, while 0 stays 0.
			if (Order_State_ID != 0) {
				Order_State_ID = Order_State_ID - 1;
			}
			TabContent.addView(CreateTabItem(0, "待还车"));
			TabContent.addView(CreateTabItem(1, "待结算"));
			TabContent.addView(CreateTabItem(2, "已完结"));
		} else {
			TabContent.addView(CreateTabItem(0, "全部"));
			TabContent.addView(CreateTabItem(1, "待付款"));
			TabContent.addView(CreateTabItem(2, "待使用"));
			TabContent.addView(CreateTabItem(3, "待评价"));
		}

		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		mViewPager.setOnPageChangeListener(this);
		// setUp must run after the tab views are added, because it creates one list per TabContent
		// child through getCount.
		mListViewPagerAdapter = new ListViewPagerAdapter();
		mViewPager.setAdapter(mListViewPagerAdapter);
		// 设置Tag
		mListViewPagerAdapter.setUp(mViewPager);
		// isFirstLoad starts false and is set only here, so this block runs once per activity
		// instance.
		if (!isFirstLoad) {
			// Shows the cached order list for the initial tab from shared preferences at once; a
			// missing key falls back to "[]", which gives an empty list, before the dialog-backed
			// server load replaces it.
			List<BillOrder> BillOrders = gson.fromJson(
					MyApplication.mApplication.mSharedata.getString("BillOrder" + Order_State_ID, "[]"),
					new TypeToken<List<BillOrder>>() {
					}.getType());
			getOrderItemAdapter(Order_State_ID).BillOrders = BillOrders;
			getOrderItemAdapter(Order_State_ID).notifyDataSetChanged();
			isFirstLoad = true;
			// 选择初始Tab
			SelectTabItem(Order_State_ID);
			// 预加载
			LoadData_ForDialog(Order_State_ID);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 创建Tab
	 * 
	 * @param index
	 * @param title
	 */
	private LinearLayout CreateTabItem(int index, String title) {
		// Builds one tab indicator whose view id is its tab index; width 0 with weight 1 splits
		// the row evenly among the tabs.
		LinearLayout mLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.shop_tab_indicator_holo, null,
				false);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		mLayoutParams.weight = 1;
		mLinearLayout.setLayoutParams(mLayoutParams);
		// The click handler and SelectTabItem both read this id back as the tab index, so ids must
		// match pager positions.
		mLinearLayout.setId(index);
		mLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectTabItem(v.getId());
				FirstLoadData(v.getId());
			}
		});
		TextView text = (TextView) mLinearLayout.findViewById(android.R.id.title);
		text.setText(title);
		return mLinearLayout;
	}

	/**
	 * 选择tabitem
	 * 
	 * @param index
	 */
	private void SelectTabItem(int index) {
		// 设置ViewPager的内容
		mViewPager.setCurrentItem(index);
		if (ManagerMode) {
			// Restores the manager bar from the chosen tab's own adapter, so each tab keeps its
			// own check-all state and selection count.
			CheckAll.setChecked(getOrderItemAdapter(index).isCheckAll);
			Count.setText(getOrderItemAdapter(index).CheckedCount + "");
		}
		// 设置Indicator
		for (int i = 0; i < TabContent.getChildCount(); i++) {
			LinearLayout mLinearLayout = (LinearLayout) TabContent.getChildAt(i);
			// Only the indicator whose id equals the index is marked selected; all others are
			// cleared.
			mLinearLayout.setSelected(mLinearLayout.getId() == index);

		}

	}

	/**
	 * 获取下拉刷新控件
	 * 
	 * @param index
	 */
	public PullToRefreshListView getPullToRefreshListView(int index) {
		// The index must lie within the number of tabs; lists are built once in setUp and looked
		// up by pager position.
		return mListViewPagerAdapter.PullToRefreshListViews.get(index);
	}

	/**
	 * 获取ListView
	 * 
	 * @param index
	 */
	public ListView getListView(int index) {
		return getPullToRefreshListView(index).getRefreshableView();
	}

	/**
	 * 获取OrderItemAdapter
	 * 
	 * @param index
	 */
	public OrderItemAdapter getOrderItemAdapter(int index) {
		// Relies on setUp storing each tab's OrderItemAdapter as the ListView tag; the cast fails
		// if the tag is ever replaced.
		return (OrderItemAdapter) getListView(index).getTag();
	}

	/**
	 * 第一次加载
	 * 
	 * @param index
	 */
	public void FirstLoadData(int index) {
		// Loads only when the tab has never loaded successfully; isLoad is set only by the success
		// paths of the load methods.
		if (!getOrderItemAdapter(index).isLoad) {
			LoadData(index);
		}
	}

	private CheckBox CheckAll;// 全选
	public TextView Count;// 统计
	private Spinner Spinner;// 选择状态
	/**
	 * True only when the user's RoleID is 99; SelectTabItem touches CheckAll and Count only in
	 * this mode, since they stay null otherwise.
	 */
	public boolean ManagerMode = false;
	private LinearLayout ManagerContent;
	private Button PostMsg;
	private Button Payed;

	/**
	 * 反馈通知
	 * 
	 * @param Index
	 * @param BillOrders
	 */
	public void PostOrdersMsg(final int Index, List<BillOrder> BillOrders) {
		// Sends the checked orders serialized as JSON in Value; on success it clears the tab's
		// check state without reloading the list.
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = gson.toJson(BillOrders);
		try {
			fh.post(URL.PostOrdersMsg,
					new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json", new MyAjaxCallBack<String>(
							this, true, true, Index) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								Toast.makeText(OrderManageActivity.this, "发送通知成功", Toast.LENGTH_SHORT).show();
								// 设置计数
								getOrderItemAdapter(Index).CheckedCount = 0;
								getOrderItemAdapter(Index).isCheckAll = false;
								SelectTabItem(Index);

							} else {
								Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

						/**
						 * 重新加载
						 */
						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadData(Index);
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 收款并改变订单状态
	 * 
	 * @param Index
	 * @param BillOrders
	 */
	public void PayedChangeOrdersState(final int Index, List<BillOrder> BillOrders) {
		// Same request shape as PostOrdersMsg, but on success it also reloads the tab so the new
		// order states are shown.
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = gson.toJson(BillOrders);
		try {
			fh.post(URL.PayedChangeOrdersState,
					new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json", new MyAjaxCallBack<String>(
							this, true, true, Index) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								Toast.makeText(OrderManageActivity.this, "收款成功", Toast.LENGTH_SHORT).show();
								// 设置计数
								getOrderItemAdapter(Index).CheckedCount = 0;
								getOrderItemAdapter(Index).isCheckAll = false;
								SelectTabItem(Index);
								// Reloading after the counters are cleared shows the server's
								// updated list for the same tab.
								LoadData(Index);

							} else {
								Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

						/**
						 * 重新加载
						 */
						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadData(Index);
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 改变订单状态
	 * 
	 * @param Index
	 * @param BillOrders
	 * @param stateid
	 */
	public void ChangeOrdersState(final int Index, List<BillOrder> BillOrders, int stateid) {
		// Value carries the orders as JSON and Value1 the spinner position as the target state,
		// e.g. choosing entry 4 sends "4".
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = gson.toJson(BillOrders);
		mRequest.Value1 = stateid + "";
		try {
			fh.post(URL.ChangeOrdersState,
					new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json", new MyAjaxCallBack<String>(
							this, true, true, Index) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								Toast.makeText(OrderManageActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								// 设置计数
								getOrderItemAdapter(Index).CheckedCount = 0;
								getOrderItemAdapter(Index).isCheckAll = false;
								SelectTabItem(Index);
								LoadData(Index);
							} else {
								Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

						/**
						 * 重新加载
						 */
						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadData(Index);
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据登陆用户和标签设置订单状态筛选
	 */
	public void SetStateFilter(Request mRequest, int Index) {
		// 根据登陆用户设置状态类型
		if (MyApplication.mApplication.getLoginUser().Role.Level >= 8) {
			// Value2 is either a single state number or a JSON array of states; for example tab 1
			// sends "[1,2,4]". An index outside 0 to 2 leaves Value2 unset.
			switch (Index) {
				case 0:
					mRequest.Value2 = 3 + "";
					break;
				case 1:
					mRequest.Value2 = gson.toJson(new int[] { 1, 2, 4 });
					break;
				case 2:
					mRequest.Value2 = 5 + "";
					break;
			}
		} else {
			// Tab 2 covers several states and sends "[2,3,4]"; tab 3 sends "5".
			if (Index == 2) {
				mRequest.Value2 = gson.toJson(new int[] { 2, 3, 4 });
			} else if (Index == 3) {
				mRequest.Value2 = 5 + "";
			} else {
				// Tabs 0 and 1 send their own index, so tab 0 sends "0" and tab 1 sends "1".
				mRequest.Value2 = Index + "";
			}

		}
	}

	/**
	 * 带对话框的加载
	 * 
	 * @param Index
	 */
	public void LoadData_ForDialog(final int Index) {
		// First-page load used at startup; it differs from LoadData only in the arguments given to
		// MyAjaxCallBack, which gets flags here instead of the tab's pull-to-refresh view.
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		final OrderItemAdapter oia = getOrderItemAdapter(Index);
		// Every full load restarts paging at page 1; Value is the page and Value1 the page size l.
		oia.p = 1;
		mRequest.Value = oia.p + "";
		mRequest.Value1 = oia.l + "";
		SetStateFilter(mRequest, Index);
		try {
			fh.post(URL.GetUserOrders, new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this, true, true, Index) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								// When the response has no value the old list stays and isLoad
								// stays false, so the tab is fetched again on its next visit.
								if (result.CheckValue()) {
									List<BillOrder> OrderBills = gson.fromJson(result.getValue(),
											new TypeToken<List<BillOrder>>() {
											}.getType());
									OrderItemAdapter oia = getOrderItemAdapter(Index);
									oia.BillOrders = OrderBills;
									oia.notifyDataSetChanged();
									oia.isLoad = true;
								}
							} else {
								Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

						/**
						 * 重新加载
						 */
						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadData(Index);
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 普通加载
	 * 
	 * @param Index
	 */
	public void LoadData(final int Index) {
		// Refreshes the first page of one tab and replaces its list; pull-down refresh, state
		// changes, deletes and activity results all go through here.
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		final OrderItemAdapter oia = getOrderItemAdapter(Index);
		oia.p = 1;
		mRequest.Value = oia.p + "";
		mRequest.Value1 = oia.l + "";
		SetStateFilter(mRequest, Index);
		try {
			fh.post(URL.GetUserOrders, new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this, getPullToRefreshListView(Index), true, Index) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								if (result.CheckValue()) {
									List<BillOrder> OrderBills = gson.fromJson(result.getValue(),
											new TypeToken<List<BillOrder>>() {
											}.getType());
									OrderItemAdapter oia = getOrderItemAdapter(Index);
									// The new list replaces the old one, so results from earlier
									// pages are dropped.
									oia.BillOrders = OrderBills;
									oia.notifyDataSetChanged();
									oia.isLoad = true;
								}
							} else {
								Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

						/**
						 * 重新加载
						 */
						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadData(Index);
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加载更多
	 * 
	 * @param Index
	 */
	public void LoadUpData(final int Index) {
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		final OrderItemAdapter oia = getOrderItemAdapter(Index);
		// Asks for the next page, e.g. p 2 becomes 3; an empty list restarts at page 1 instead.
		oia.p = oia.p + 1;
		if (oia.BillOrders.size() <= 0) {
			oia.p = 1;
		}
		mRequest.Value = oia.p + "";
		mRequest.Value1 = oia.l + "";
		SetStateFilter(mRequest, Index);
		try {
			fh.post(URL.GetUserOrders, new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this, getPullToRefreshListView(Index), true, Index) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								if (result.CheckValue()) {
									List<BillOrder> OrderBills = gson.fromJson(result.getValue(),
											new TypeToken<List<BillOrder>>() {
											}.getType());
									OrderItemAdapter oia = getOrderItemAdapter(Index);
									// Appends to the existing list rather than replacing it, so
									// pages build up in order.
									oia.BillOrders.addAll(OrderBills);
									oia.notifyDataSetChanged();
									oia.isLoad = true;
								}
							} else {
								Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

						/**
						 * 重新加载
						 */
						@Override
						public void onReLoad() {
							super.onReLoad();
							LoadUpData(Index);
						}

						/**
						 * 加载失败，页码退回，重试时仍取这一页
						 */
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Steps the page back after a failed request, so a retry asks for the
							// same page again: p 3 fails and returns to 2, and the next pull-up
							// asks for 3 again.
							oia.p = oia.p - 1;
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消订单
	 */
	public void DeleteOrder() {
		// Cancels the order whose number is in DeleteBillNo, then reloads the tab in DeleteIndex;
		// both fields must be set before the dialog is confirmed.
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = DeleteBillNo;
		try {
			fh.post(URL.DeleteOrder, new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								// Reload only on success; a failure shows the server's message and
								// keeps the list as is.
								LoadData(DeleteIndex);
							} else {
								Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

						/**
						 * 重新加载
						 */
						@Override
						public void onReLoad() {
							super.onReLoad();
							DeleteOrder();
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public so other code can set the order to cancel and the tab to reload; this class only
	 * reads them.
	 */
	public String DeleteBillNo;
	public int DeleteIndex;

	/**
	 * 完结订单
	 */
	public void OverOrder() {
		// Completes the order in OverBillNo through the confirm endpoint and reloads tab OverIndex
		// on success.
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = OverBillNo;
		try {
			fh.post(URL.ConfirmOrder, new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								LoadData(OverIndex);
							} else {
								Toast.makeText(OrderManageActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}

						/**
						 * 重新加载
						 */
						@Override
						public void onReLoad() {
							super.onReLoad();
							OverOrder();
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be set before ShowOverDialog is confirmed, in the same way as the cancel fields.
	 */
	public int OverIndex;
	public String OverBillNo;
	/**
	 * Guards the cached-list startup block in onCreate.
	 */
	private boolean isFirstLoad = false;
	/**
	 * Each dialog is built on first use by ShowDeleteDialog or ShowOverDialog and then reused.
	 */
	private AlertDialog DeleteDialog;
	private AlertDialog OverDialog;

	/**
	 * ViewPager适配器
	 * 
	 */
	private class ListViewPagerAdapter extends PagerAdapter implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		/**
		 * One prebuilt list per tab, indexed by pager position; instantiateItem reuses these
		 * views, so list state survives paging.
		 */
		public List<PullToRefreshListView> PullToRefreshListViews = new ArrayList<PullToRefreshListView>();

		/**
		 * Clears any earlier lists and builds exactly getCount() pages, each with its own empty
		 * view, refresh listener and adapter.
		 */
		public void setUp(View container) {
			PullToRefreshListViews.clear();
			for (int i = 0; i < getCount(); i++) {
				Context context = container.getContext();
				LinearLayout mEmptyView = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.order_manage_list_e_view, (ViewGroup) container, false);
				// 下拉刷新窗口
				PullToRefreshListView mPullToRefreshListView = (PullToRefreshListView) LayoutInflater.from(context)
						.inflate(R.layout.layout_listview_in_viewpager, (ViewGroup) container, false);
				// The list id is its tab index, the same numbering used by the tab views.
				mPullToRefreshListView.setId(i);
				// 设置监听器
				mPullToRefreshListView.setOnRefreshListener(this);
				ListView listview = mPullToRefreshListView.getRefreshableView();
				((ViewGroup) listview.getParent()).addView(mEmptyView, FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				// The empty view is added to the list's own parent first, so it can be shown in
				// the list's place when there are no orders.
				listview.setEmptyView(mEmptyView);

				// 设置适配器
				OrderItemAdapter mOrderItemAdapter = new OrderItemAdapter(OrderManageActivity.this);
				// The adapter knows its own tab index, and the ListView tag is how
				// getOrderItemAdapter finds it again.
				mOrderItemAdapter.Index = i;
				listview.setAdapter(mOrderItemAdapter);
				// 设置Tag为OrderItemAdapter
				listview.setTag(mOrderItemAdapter);
				// 添加
				PullToRefreshListViews.add(mPullToRefreshListView);
			}
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// 直接添加参数
			container.addView(PullToRefreshListViews.get(position), FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			// Adds the prebuilt view instead of inflating one, so the object returned is the view
			// itself, matching isViewFromObject.
			return PullToRefreshListViews.get(position);
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in PullToRefreshListViews and is added again later.
			container.removeView((View) object);
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/* (non-Javadoc)
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			// The page count follows the number of tab views, so pages and tabs stay one to one.
			return TabContent.getChildCount();
		}

		/**
		 * 下拉刷新事件
		 */
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Refresh works on the pager's current page, not on the view that sent the event.
			LoadData(mViewPager.getCurrentItem());
		}

		/**
		 * 上拉加载事件
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up loads the next page of the current tab through LoadUpData.
			LoadUpData(mViewPager.getCurrentItem());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Swiping takes the same path as tapping a tab: sync the indicator and manager bar, then
		// load on first visit.
		SelectTabItem(position);
		FirstLoadData(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void ShowDeleteDialog() {
		// The dialog is created only on first show and reused after that.
		if (DeleteDialog == null) {
			LoadDeleteDialog();
		}
		DeleteDialog.show();
	}

	public void ShowOverDialog() {
		if (OverDialog == null) {
			LoadOverDialog();
		}
		OverDialog.show();
	}

	/**
	 * Tab to reload after PayedChangeOrderState succeeds; it must be set before that call.
	 */
	public int PayedIndex;

	/**
	 * 加载取消订单的dialog
	 */
	public void LoadDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定取消该订单？");
		builder.setTitle("取消订单");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteOrder();
			}
		});
		// The negative button does nothing beyond the dialog's default dismiss.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		DeleteDialog = builder.create();
	}

	/**
	 * 加载完结订单的dialog
	 */
	public void LoadOverDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定完结该订单？");
		builder.setTitle("完结订单");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OverOrder();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		OverDialog = builder.create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked: any child activity that returns RESULT_OK reloads the
		// current tab.
		switch (resultCode) {
			case RESULT_OK:
				LoadData(mViewPager.getCurrentItem());
				break;
		}
	}

	/**
	 * 改变状态
	 * 
	 * @param id 订单Id
	 * @param selectid 选择状态
	 */
	public void PayedChangeOrderState(final int id, int selectid) {
		// Changes one order by id, sending the id in Value and the chosen state in Value1, and
		// reloads tab PayedIndex on success.
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = id + "";
		mRequest.Value1 = selectid + "";
		try {
			fh.post(URL.PayedChangeOrderState,
					new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								Toast.makeText(OrderManageActivity.this, "操作成功",
										Toast.LENGTH_SHORT).show();
								// Uses PayedIndex rather than the current tab, so the reload goes
								// to the tab the caller recorded.
								LoadData(PayedIndex);
							}
							else {
								Toast.makeText(OrderManageActivity.this,
										result.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
