/*
 * Shows one rental order and lets staff act on it. The order arrives as JSON in the launching
 * intent, is fetched again from the server by LoadData, and LoadView binds it into a detail header
 * attached as the list footer and into a one-row adapter. LoadView also starts a thread that ticks
 * once a second into handler, which redraws the elapsed-use text on the main thread. The power,
 * reset, delete and finish actions each POST a Request carrying the login state. A success sets
 * isChange, so onBackPressed reports RESULT_OK. mBillorder is the shared state: every action reads
 * it and every successful response replaces it.
 */
package com.solsavo.car.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.adapter.OrderEditItemAdapter;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.User;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.UiUtil;
import com.solsavo.car.util.Util;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.StringEntity;

public class OrderEditActivity extends BaseActivity implements View.OnClickListener {
	public static final int ACTIVITY_ID = 47392;
	/**
	 * Read from the intent extra and false when absent; when true, LoadView shows the power-on
	 * button whatever the user's role level.
	 */
	private boolean isScan;
	/**
	 * Set only by successful server actions and read only by onBackPressed, so merely viewing the
	 * order returns the default result.
	 */
	private boolean isChange;
	private SimpleDateFormat mSimpleDateFormat;
	private ListView mListView;
	/**
	 * At most one ticker is kept: LoadView interrupts the old one before starting another, handler
	 * interrupts and clears it once the car is not in use, and onDestroy interrupts it.
	 */
	private Thread TimeThread;
	
	private TextView CarClientId;
	private TextView ProductName;
	private TextView StartTime;
	private TextView UseTime;
	private Button CommOpen;
	private Button CommClose;
	private Button CommReset; //重置按钮
	private EditText Other;
	private EditText Return;
	private TextView BillNo;
	private TextView DayNo;
	private TextView CreateTime;
	private TextView Pay_Type; //支付方式
	private TextView Pay_Way; //支付宝
	private TextView Pay_No; //支付帐号
	private TextView WalletsPayRMB;
	private TextView DayCount;
	private TextView IsDayModel; //按日租
	private TextView YuyueStartTime;
	private TextView EndRealRMB; //实际消费金额
	private TextView FullRMB; //补充（退款）
	private TextView IsFull; //是否补款
	//补充支付
	private TextView Full_Pay_Type; //支付方式
	private TextView Full_Pay_Way; //支付宝
	private TextView Full_Pay_No; //支付帐号

	private OrderEditItemAdapter mOrderEditItemAdapter;
	private LinearLayout FullContent;
	private LinearLayout OverContent;
	private LinearLayout NormalContent; //正常显示的页面
	
	private LinearLayout Pay_Way_content; //支付宝界面
	private LinearLayout Full_Pay_Way_content; //补款支付宝界面
	private LinearLayout body_content; //整个body内容；
	private LinearLayout CarContent;

	private View ContentView;
	
	/**
	 * Replaced wholesale by each successful response; LoadView and the car actions always read the
	 * latest instance.
	 */
	private BillOrder mBillorder;

	private AlertDialog DeleteDialog;
	/**
	 * DeleteOrder sends this value as it stands, so it must be assigned before the delete dialog
	 * is confirmed.
	 */
	public String DeleteBillNo;
	private AlertDialog OverDialog;
	/**
	 * Sent as is by OverOrder, so it must be assigned before the finish dialog is confirmed.
	 */
	public String OverBillNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mstr = getIntent().getStringExtra("BillOrder");
		if (mstr == null) finish(); // 不应该出现这种状态
		isScan = getIntent().getBooleanExtra("isScan", false);
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mBillorder = gson.fromJson(mstr, BillOrder.class); // 这个mBillOrder 在编辑过程中不断更改 ，也是onCLick函数目标
		setContentView(R.layout.activity_order_edit);
		// Back_iv is inherited from BaseActivity; the null check lets a layout without it still
		// load.
		if (Back_iv != null) {
			Back_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		ContentView = findViewById(R.id.ContentView);
		// Kept hidden until LoadView has bound every field, so half-filled data is never shown.
		ContentView.setVisibility(View.GONE);
		// The header is inflated without a parent, so its views are found through ListViewHeader;
		// findViewById on the activity would not reach them.
		View ListViewHeader = getLayoutInflater().inflate(R.layout.order_edit_header, null);
		body_content = (LinearLayout) ListViewHeader.findViewById(R.id.body_content);
		CarContent = (LinearLayout) ListViewHeader.findViewById(R.id.CarContent);
		NormalContent = (LinearLayout) ListViewHeader.findViewById(R.id.NormalContent);
		CarClientId = (TextView) ListViewHeader.findViewById(R.id.CarClientId);
		ProductName = (TextView) ListViewHeader.findViewById(R.id.ProductName);
		StartTime = (TextView) ListViewHeader.findViewById(R.id.StartTime);
		UseTime = (TextView) ListViewHeader.findViewById(R.id.UseTime);
		CommOpen = (Button) ListViewHeader.findViewById(R.id.CommOpen);
		CommOpen.setOnClickListener(this);
		CommClose = (Button) ListViewHeader.findViewById(R.id.CommClose);
		CommClose.setOnClickListener(this);
		CommReset = (Button) ListViewHeader.findViewById(R.id.CommReset);
		CommReset.setOnClickListener(this);
		// All three command buttons start hidden; LoadView reveals power-on and power-off
		// according to role and scan state.
		CommOpen.setVisibility(View.GONE);
		CommClose.setVisibility(View.GONE);
		CommReset.setVisibility(View.GONE);
		Other = (EditText) ListViewHeader.findViewById(R.id.Other);
		Return = (EditText) ListViewHeader.findViewById(R.id.Return);
		BillNo = (TextView) ListViewHeader.findViewById(R.id.BillNo);
		DayNo = (TextView) ListViewHeader.findViewById(R.id.DayNo);
		CreateTime = (TextView) ListViewHeader.findViewById(R.id.CreateTime);
		Pay_Type = (TextView) ListViewHeader.findViewById(R.id.Pay_Type);
		Pay_Way = (TextView) ListViewHeader.findViewById(R.id.Pay_Way);
		Pay_Way_content = (LinearLayout) ListViewHeader.findViewById(R.id.Pay_Way_content);
		Pay_No = (TextView) ListViewHeader.findViewById(R.id.Pay_No);
		WalletsPayRMB=(TextView) ListViewHeader.findViewById(R.id.WalletsPayRMB);
		DayCount = (TextView) ListViewHeader.findViewById(R.id.DayCount);
		IsDayModel = (TextView) ListViewHeader.findViewById(R.id.IsDayModel);
		YuyueStartTime = (TextView) ListViewHeader.findViewById(R.id.YuyueStartTime);
		OverContent = (LinearLayout) ListViewHeader.findViewById(R.id.OverContent);
		FullContent = (LinearLayout) ListViewHeader.findViewById(R.id.FullContent);
		EndRealRMB = (TextView) ListViewHeader.findViewById(R.id.EndRealRMB);
		FullRMB = (TextView) ListViewHeader.findViewById(R.id.FullRMB);
		IsFull = (TextView) ListViewHeader.findViewById(R.id.IsFull);
		Full_Pay_Type = (TextView) ListViewHeader.findViewById(R.id.Full_Pay_Type);
		Full_Pay_Way_content = (LinearLayout) ListViewHeader.findViewById(R.id.Full_Pay_Way_content);
		Full_Pay_Way = (TextView) ListViewHeader.findViewById(R.id.Full_Pay_Way);
		Full_Pay_No = (TextView) ListViewHeader.findViewById(R.id.Full_Pay_No);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		// Only pulling down reloads the order; pulling up does nothing.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});
		mListView = mPullToRefreshListView.getRefreshableView();
		// Added as a footer, so the details sit below the single order row that the adapter shows.
		mListView.addFooterView(ListViewHeader);
		mOrderEditItemAdapter = new OrderEditItemAdapter(this);
		mListView.setAdapter(mOrderEditItemAdapter);
		
		// First load; when there is no bill number to query, LoadData just ends the refresh
		// indicator.
		LoadData();
	}

	@Override
	public void onBackPressed() {
		if (isChange) setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the ticker so it no longer posts ticks after the activity is gone.
		if (TimeThread != null) {
			TimeThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * With no bill number the whole body is hidden and only the car section can appear. Otherwise
	 * it fills the order fields, the settlement section for states 4 and 5, and the booking and
	 * payment section unless ShopID is 1. It finally reveals ContentView.
	 */
	private void LoadView() {
		if (mBillorder.BillNo != null) {
			BillNo.setText(mBillorder.BillNo);
			DayNo.setText(mBillorder.DayNo + "");
			Other.setText(mBillorder.Other);
			Return.setText(mBillorder.Return);
			CreateTime.setText(mBillorder.CreateTime.toLocaleString());
			// The adapter list is cleared first, so after each load it holds exactly the current
			// order.
			mOrderEditItemAdapter.BillOrders.clear();
			mOrderEditItemAdapter.BillOrders.add(mBillorder);
			mOrderEditItemAdapter.notifyDataSetChanged();
			if ((mBillorder.BillOrder_StateID == 4) 
					|| (mBillorder.BillOrder_StateID == 5)) {
				OverContent.setVisibility(View.VISIBLE);
				EndRealRMB.setText("￥" + UiUtil.doubleToString(mBillorder.RealEndRMB));
				// IsFull true shows the top-up amount and how it was paid; false shows
				// RefundPayRMB as a refund to balance and hides the top-up payment block.
				if (mBillorder.IsFull) {
					IsFull.setText("补款");
					FullContent.setVisibility(View.VISIBLE);
					FullRMB.setText("￥" + UiUtil.doubleToString(mBillorder.FullPayRMB));
					Full_Pay_Type.setText(mBillorder.IsOnlinePay ? "在线支付" : "到店支付");
					Full_Pay_Way.setText(mBillorder.FullPayNo == null ? "未付款" : "支付宝");
					Full_Pay_No.setText(mBillorder.FullPayNo == null ? "未付款": mBillorder.FullPayNo);
					Full_Pay_Way_content.setVisibility(mBillorder.IsOnlinePay ? View.VISIBLE : View.GONE);
				} else {
					FullRMB.setText("￥" + UiUtil.doubleToString(mBillorder.RefundPayRMB));
					FullContent.setVisibility(View.GONE);
					IsFull.setText("退款到余额");
				}
			} else
				OverContent.setVisibility(View.GONE);
			if (mBillorder.ShopID == 1) {
				NormalContent.setVisibility(View.GONE);
			} else {
				YuyueStartTime.setText(mBillorder.StartTime.toLocaleString());
				DayCount.setText(mBillorder.DayCount + "");
				IsDayModel.setText(mBillorder.IsDayModel ? "按日租" : "按时租");
				Pay_Type.setText(mBillorder.IsOnlinePay ? "在线支付" : "到店支付");
				Pay_Way_content.setVisibility(mBillorder.IsOnlinePay ? View.VISIBLE : View.GONE);
				if (mBillorder.IsOnlinePay) {
					// Example: RealBuyRMB 0 with WalletsPayRMB and BuyRMB both 30 enters here and
					// is then relabeled as balance payment. RealBuyRMB 0 with WalletsPayRMB 0
					// shows "no payment needed". RealBuyRMB 10 shows Alipay with PayNo, or
					// "unpaid" when PayNo is null. The amounts are compared as exact doubles.
					if (mBillorder.RealBuyRMB > 0.0 || (mBillorder.WalletsPayRMB > 0.0 && mBillorder.WalletsPayRMB == mBillorder.BuyRMB)) {
						// Inside this branch IsOnlinePay is already true, so these labels depend
						// only on whether PayNo is null.
						Pay_Way.setText(mBillorder.IsOnlinePay ? mBillorder.PayNo != null ? "支付宝" : "未付款" : "未付款");
						Pay_No.setText(mBillorder.IsOnlinePay ? (mBillorder.PayNo != null) ? mBillorder.PayNo : "未付款" : "无");
						if (mBillorder.RealBuyRMB <= 0.0 && mBillorder.WalletsPayRMB==mBillorder.BuyRMB){
							Pay_Way.setText("余额付款");
							Pay_No.setText("余额付款");
						}
					} else {
						Pay_Way.setText("无需支付");
						Pay_No.setText("无需支付");
					}
					WalletsPayRMB.setText("￥"+UiUtil.doubleToString(mBillorder.WalletsPayRMB));
				}
			}
		} else {
			body_content.setVisibility(View.GONE);
		}
		// Without a CarClient the car section is hidden. With one, a null RealStartTime shows the
		// "not picked up" placeholders; otherwise a new ticker starts.
		if (mBillorder.CarClient != null) {
			CarContent.setVisibility(View.VISIBLE);
			CarClientId.setText(mBillorder.CarClient.ID + "");
			ProductName.setText(mBillorder.CarClient.Product.Name);
			if (mBillorder.RealStartTime == null) {
				StartTime.setText("还未提车");
				UseTime.setText("还未开始计时");
			} else {
				StartTime.setText(mBillorder.RealStartTime.toLocaleString());
				// 重新加载时先停掉上一个计时线程
				if (TimeThread != null) {
					TimeThread.interrupt();
				}
				// Each reload gets a fresh runnable; drawing happens in handler, not on this
				// thread.
				TimeThread = new Thread(new TimeRunnable());
				TimeThread.start();
			}
			// 获取用户权限
			User user = MyApplication.mApplication.getLoginUser();
			// 通电权限
			if ((isScan || user.Role.Level == 8
					|| user.Role.Level == 9) 
					&& mBillorder.BillNo != null) {
				// Power-on appears when the activity was opened by scan or the role level is 8 or
				// 9, and only for orders that have a bill number. It is enabled only while the car
				// is not in use.
				CommOpen.setVisibility(View.VISIBLE);
				CommOpen.setEnabled(!mBillorder.CarClient.IsUse);
				// Power-off needs role level 8 or 9 or an IsReal user and is enabled only while
				// the car is in use, so the enabled states of the two buttons are always opposite.
				if (user.Role.Level == 8
						|| user.Role.Level == 9
						|| user.IsReal) {
					CommClose.setVisibility(View.VISIBLE);
					CommClose.setEnabled(mBillorder.CarClient.IsUse);
				}
			}
		} else CarContent.setVisibility(View.GONE);
		ContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Splits the millisecond gap into days, hours, minutes and seconds by subtracting the larger
	 * units. Example: 90,061,000 ms gives day 1, hour 25−24=1, minute 1501−1440−60=1, and second
	 * 90061−86400−3600−60=1. The catch exists because millisBetween declares ParseException; on
	 * failure the text is left unchanged.
	 */
	private void setUseTime(Date StartTime, Date EndTime) {
		try {
			long diff = Util.millisBetween(StartTime, EndTime);
			long day = diff / (24 * 3600 * 1000);
			long hour = (diff / (3600 * 1000)) - day * 24;
			long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
			UseTime.setText(day + " 天 " + hour + " 小时 " + min + " 分钟 " + " " + s + " 秒");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views. The message carries nothing; each one is just a tick. While the car is in use
	 * the time runs up to now. Otherwise the final span up to RealEndTime is shown, when present,
	 * and the ticker stops, freezing the text.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (mBillorder.CarClient.IsUse) {
				Date EndTime = new Date();
				setUseTime(mBillorder.RealStartTime, EndTime);
			} else {
				if (mBillorder.RealEndTime != null) {
					setUseTime(mBillorder.RealStartTime, mBillorder.RealEndTime);
				}
				// The interrupt makes the loop return, and clearing the field lets the next
				// LoadView start a new ticker.
				if (TimeThread != null) {
					TimeThread.interrupt();
					TimeThread = null;
				}
			}
		};
	};
	/**
	 * Sleeps one second and then posts an empty message, forever. An interrupt during the sleep
	 * ends the thread; other exceptions are printed and the loop goes on.
	 */
	class TimeRunnable implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					// 计时结束
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Queries the server when ID is 0 or a bill number exists, sending BillNo as the value.
	 * Otherwise it only ends the pull-to-refresh indicator so the spinner does not hang.
	 */
	public void LoadData() {
		if (mBillorder.ID == 0 || mBillorder.BillNo != null) {
			Request request = new Request();
			request.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
			request.Value = mBillorder.BillNo;
			try {
				fh.post(URL.GetUserOrder,
						new StringEntity(gson.toJson(request), "UTF-8"), "application/json",
						new MyAjaxCallBack<String>(this, mPullToRefreshListView, true) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result result = gson.fromJson(t, Result.class);
								// A failed code shows the server message. A good code without a
								// value leaves the current order and view untouched.
								if (result.CheckCode()) {
									if (result.CheckValue()) {
										mBillorder = gson.fromJson(result.getValue(), BillOrder.class);
										LoadView();
									}
								} else
									Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT)
											.show();
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								LoadData();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else
			mPullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Confirmed from the delete dialog; on success it sets RESULT_OK itself and finishes, so
	 * isChange is never read afterwards.
	 */
	public void DeleteOrder() {
		Request request = new Request();
		request.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		request.Value = DeleteBillNo;
		try {
			fh.post(URL.DeleteOrder,
					new StringEntity(gson.toJson(request), "UTF-8"), "application/json",
					new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								isChange = true;
								Toast.makeText(OrderEditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							} else
								Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();

						}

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
	 * Sends the car's GUID. On success it takes the returned order and calls LoadData, which
	 * fetches again by that order's bill number before redrawing.
	 */
	public void Open() {
		Request request = new Request();
		request.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		request.Value = mBillorder.CarClient.GUID;
		try {
			fh.post(URL.OpenCar,
					new StringEntity(gson.toJson(request), "UTF-8"), "application/json",
					new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								isChange = true;
								Toast.makeText(OrderEditActivity.this,"通电成功", Toast.LENGTH_SHORT).show();
								// The new order must be stored before LoadData, because LoadData
								// builds its request from mBillorder.
								mBillorder = gson.fromJson(result.getValue(), BillOrder.class);
								LoadData();
							} else
								Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							Open();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the order and client ids as strings in Value and Value1. On success it reloads like
	 * Open. Its onReLoad only calls the base method, so unlike the other actions it does not send
	 * the request again.
	 */
	public void ManageOpenCar(int OrderId ,int ClientId) {
		Request request = new Request();
		request.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		request.Value = OrderId+"";
		request.Value1 = ClientId+"";
		try {
			fh.post(URL.ManageOpenCar,
					new StringEntity(gson.toJson(request), "UTF-8"), "application/json",
					new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								isChange = true;
								Toast.makeText(OrderEditActivity.this,"通电成功", Toast.LENGTH_SHORT).show();
								mBillorder = gson.fromJson(result.getValue(), BillOrder.class);
								LoadData();
							} else
								Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onReLoad() {
							super.onReLoad();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Mirrors Open against the power-off endpoint: it sends the car GUID and reloads the returned
	 * order.
	 */
	public void Close() {
		Request request = new Request();
		request.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		request.Value = mBillorder.CarClient.GUID;
		try {
			fh.post(URL.CloseCar,
					new StringEntity(gson.toJson(request), "UTF-8"), "application/json",
					new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								isChange = true;
								Toast.makeText(OrderEditActivity.this, "断电成功", Toast.LENGTH_SHORT).show();
								mBillorder = gson.fromJson(result.getValue(), BillOrder.class);
								LoadData();
							} else {
								Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							Close();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Success only marks the order changed and toasts; the order is not reloaded, so the view
	 * keeps its old data.
	 */
	public void Reset() {
		Request request = new Request();
		request.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		request.Value = mBillorder.CarClient.GUID;
		try {
			fh.post(URL.ManagerResetCar,
					new StringEntity(gson.toJson(request), "UTF-8"), "application/json",
					new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								isChange = true;
								Toast.makeText(OrderEditActivity.this, "重置成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							Reset();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirmed from the finish dialog; it sends OverBillNo and, on success, returns RESULT_OK and
	 * closes.
	 */
	public void OverOrder() {
		Request request = new Request();
		request.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		request.Value = OverBillNo;
		try {
			fh.post(URL.ConfirmOrder,
					new StringEntity(gson.toJson(request), "UTF-8"), "application/json",
					new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								isChange = true;
								Toast.makeText(OrderEditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							} else
								Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();

						}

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
	 * Sends the order id and pay state as strings and reloads on success. No onReLoad override is
	 * given, so retries follow MyAjaxCallBack's default.
	 */
	public void PayedChangeOrderState(int OrderID, int PayState) {
		Request request = new Request();
		request.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		request.Value = OrderID + "";
		request.Value1 = PayState + "";
		try {
			fh.post(URL.PayedChangeOrderState,
					new StringEntity(gson.toJson(request), "UTF-8"), "application/json",
					new MyAjaxCallBack<String>(this, true, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								isChange = true;
								Toast.makeText(OrderEditActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
								LoadData();
							} else
								Toast.makeText(OrderEditActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog is built on first use and reused afterwards.
	 */
	public void ShowDeleteDialog(){
		if(DeleteDialog==null)LoadDeleteDialog();
		DeleteDialog.show();
	}
	public void ShowOverDialog(){
		if(OverDialog==null)LoadOverDialog();
		OverDialog.show();
	}
	
	/**
	 * The positive button sends the delete request. The empty negative listener just lets the
	 * button dismiss the dialog.
	 */
	public void LoadDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定取消该订单？");
		builder.setTitle("取消订单");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteOrder();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		DeleteDialog = builder.create();
	}
	/**
	 * Same pattern as the delete dialog, with confirmation leading to OverOrder.
	 */
	public void LoadOverDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定完结该订单？");
		builder.setTitle("完结订单");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OverOrder();
			}
		});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		OverDialog = builder.create();
	}
	
	/**
	 * Routes the header command buttons to their server calls; any other view id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.CommOpen:
			Open();
			break;
		case R.id.CommClose:
			Close();
			break;
		case R.id.CommReset:
			Reset();
			break;
		default:
			break;
		}
	}
}
