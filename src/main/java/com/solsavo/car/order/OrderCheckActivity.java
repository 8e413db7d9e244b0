/*
 * Checkout screen for an order draft passed in as JSON. The draft is shown at once, then posted to
 * UpNowOrderCheck. The server's recomputed OrderCheck and the user's wallet balance replace it in
 * the list and total. Pressing OK sends a trimmed copy of that server version to AddOrder and
 * opens OrderPayManageActivity with the returned bills. An address chosen under request code 5
 * edits the draft and triggers a recompute. A RESULT_OK from payment management closes this screen
 * with RESULT_OK too.
 */
package com.solsavo.car.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.adapter.OrderCheckItemAdapter;
import com.solsavo.car.model.Location;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Shop;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class OrderCheckActivity extends BaseActivity{
	public static final int ACTIVITY_ID=47492;
	
	/**
	 * Draft from the caller; every recompute request is built from this, and address changes are
	 * written into it.
	 */
	private OrderCheck SampleOrderCheck;//样本
	private String SampleJsonStr;//样本Json
	
	/**
	 * Server-recomputed version; stays null until a load succeeds, and OK refuses to submit while
	 * it is null.
	 */
	private OrderCheck NewOrderCheck;//新的
	
	private ListView mListView;
	private OrderCheckItemAdapter mOrderCheckItemAdapter;
	
	private View ContentView;
	private View LoadingView;
	
	private Button OK;
	public TextView HeJiRMB;
	
	/**
	 * Balance parsed from the load response's Value1 and copied into the adapter.
	 */
	public double UserWallets=0;//当前用户所拥有的钱包币总数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_check);
		
		if(Back_iv!=null){
			Back_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		
		// Every request below reads NowUserLoginState from the login user, so the screen closes
		// without one.
		if(MyApplication.mApplication.getLoginUser()==null){finish();return;}
		
		//获取 OrderCheck
		SampleJsonStr=getIntent().getStringExtra("OrderCheck");
		if(SampleJsonStr.equals(""))finish();
		SampleOrderCheck=gson.fromJson(SampleJsonStr, OrderCheck.class);
		
		
		OK = (Button)findViewById(R.id.OK);
		OK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks submitting while a refresh may still replace NewOrderCheck.
				if(mPullToRefreshListView.isRefreshing()){
					Toast.makeText(OrderCheckActivity.this, "加载中，请稍后", Toast.LENGTH_SHORT).show();
				}else if(NewOrderCheck==null){
					Toast.makeText(OrderCheckActivity.this, "加载失败，请刷新", Toast.LENGTH_SHORT).show();
				}else{
					AddOrder();
				}
			}
		});
		HeJiRMB = (TextView)findViewById(R.id.HeJiRMB);
		ContentView = findViewById(R.id.ContentView);
		LoadingView = findViewById(R.id.LoadingView);
		
		//列表
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData();
			}
		});
		mOrderCheckItemAdapter=new OrderCheckItemAdapter(this);
    	mListView=mPullToRefreshListView.getRefreshableView();
    	mListView.setAdapter(mOrderCheckItemAdapter);
    	
    	//第一步
    	LoadView();
    	
    	//及时更新 网络加载
    	LoadData();
	}
	
	public void LoadView(){
		// Shows the server version when present, else the draft, so the list has content before
		// the first response.
		mOrderCheckItemAdapter.Shops=NewOrderCheck==null ? SampleOrderCheck.Shops : NewOrderCheck.Shops;
		mOrderCheckItemAdapter.OrderCheck=NewOrderCheck==null ? SampleOrderCheck : NewOrderCheck;
		mOrderCheckItemAdapter.notifyDataSetChanged();
		
		HeJiRMB.setText(NewOrderCheck==null ? SampleOrderCheck.RMB+"" : NewOrderCheck.RMB+"");
	}
	
	private void AddOrder(){
		// Only the fields the order needs are copied: the user, plus per shop its ID, payment
		// flags and cart entries.
		OrderCheck upOrderCheck=new OrderCheck();
		upOrderCheck.User=NewOrderCheck.User;
		//处理 需要的参数
		for(int i=0;i<NewOrderCheck.Shops.size();i++){
			Shop mShop=NewOrderCheck.Shops.get(i);
			Shop upShop=new Shop();
			upShop.ID=mShop.ID;
			upShop.IsOnlinePay=mShop.IsOnlinePay;
			upShop.IsOutlinePay=mShop.IsOutlinePay;
			// A shop allowing neither online nor offline payment aborts the whole submission
			// before any request is sent.
			if(!upShop.IsOnlinePay && !upShop.IsOutlinePay){
				Toast.makeText(this, "该商品未配置好，请联系客服。", Toast.LENGTH_SHORT).show();
				return;
			}
			upShop.BuyCarts=mShop.BuyCarts;
			upShop.IsWalletsPay=mShop.IsWalletsPay;
			
			upOrderCheck.Shops.add(upShop);
		}
		
		Request mRequest=new Request();
		mRequest.UserLoginState=MyApplication.mApplication.getLoginUser().NowUserLoginState;
		// The OrderCheck is serialized to a JSON string and nested inside Request.Value, then the
		// Request is serialized again.
		mRequest.Value=gson.toJson(upOrderCheck);
		String over=gson.toJson(mRequest);
		try {
			fh.post(URL.AddOrder, new StringEntity(over, "UTF-8"), "application/json", new MyAjaxCallBack<String>(OrderCheckActivity.this,true,true) {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					
					Gson gson=GsonHelper.GetBaseGson();
					Result result=gson.fromJson(t, Result.class);
					if(result.CheckCode())Toast.makeText(OrderCheckActivity.this, "提交订单成功", Toast.LENGTH_SHORT).show();
					else Toast.makeText(OrderCheckActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
					
					// Checked separately from CheckCode, so the payment screen opens whenever the
					// response carries a Value.
					if(result.CheckValue()){
						Intent intent=new Intent(OrderCheckActivity.this, OrderPayManageActivity.class);
						intent.putExtra("BillOrders", result.getValue());
						startActivityForResult(intent, OrderPayManageActivity.ACTIVITY_ID);
					}
				}
				@Override
				public void onReLoad() {
					super.onReLoad();
					// A reload from the callback resubmits the same order by calling AddOrder
					// again.
					AddOrder();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void LoadData(){
		// isLoad marks the first successful load; until then the content is swapped for the
		// loading view, and later refreshes leave the list visible.
		if(!mOrderCheckItemAdapter.isLoad){
			ContentView.setVisibility(View.GONE);
			LoadingView.setVisibility(View.VISIBLE);
		}
		
		Request mRequest=new Request();
		mRequest.UserLoginState=MyApplication.mApplication.getLoginUser().NowUserLoginState;
		// The draft, not NewOrderCheck, is always sent, so the server recomputes from the caller's
		// choices plus any new address.
		mRequest.Value=gson.toJson(SampleOrderCheck);
		try {
			fh.post(URL.UpNowOrderCheck, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json", new MyAjaxCallBack<String>(OrderCheckActivity.this,mPullToRefreshListView,true) {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					
					if(!mOrderCheckItemAdapter.isLoad){
						mOrderCheckItemAdapter.isLoad=true;
						ContentView.setVisibility(View.VISIBLE);
						LoadingView.setVisibility(View.GONE);
					}
					
					Gson gson=GsonHelper.GetBaseGson();
					Result result=gson.fromJson(t, Result.class);
					if(result.CheckCode()){
						if(result.CheckValue()){
							//解析 置换到 NewOrderCheck
							NewOrderCheck=gson.fromJson(result.getValue(), OrderCheck.class);
							
							//Notify 数据
							LoadView();
						}
						
						//钱包币
						if(result.CheckValue1()){
							// Value1 holds the balance as text, for example "12.5" becoming 12.5.
							UserWallets=Double.valueOf(result.getValue1());
							mOrderCheckItemAdapter.UserWallets=UserWallets;
						}
					}else Toast.makeText(OrderCheckActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onReLoad() {
					super.onReLoad();
					LoadData();
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					
					// After a failed first load the content is shown anyway, displaying the draft,
					// and isLoad stays false so the next attempt shows the loading view again.
					if(!mOrderCheckItemAdapter.isLoad){
						ContentView.setVisibility(View.VISIBLE);
						LoadingView.setVisibility(View.GONE);
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//收货地址选择返回
		if(requestCode==5){
			switch (resultCode) {
			case Activity.RESULT_OK:
				SampleOrderCheck.UserLocation=gson.fromJson(data.getStringExtra("Location"), Location.class);
				LoadData();
				break;
			}
		}
		//支付管理返回
		if(requestCode==OrderPayManageActivity.ACTIVITY_ID){
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Payment finished, so this screen passes RESULT_OK back to its own caller and
				// closes.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
		}
	}
}
