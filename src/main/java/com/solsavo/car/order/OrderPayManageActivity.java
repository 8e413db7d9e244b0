/*
 * Parses a BillOrder list from the "BillOrders" JSON extra and keeps only the online-pay orders.
 * It lists each order with what is still due after the wallet part and shows the sum. The OK
 * button calls Pay, which passes that sum to PayService. On success it broadcasts the same orders
 * as JSON on ChangeOrderStateAlarmReceiver.ACTION and finishes with RESULT_OK; on failure it shows
 * a toast and leaves the screen open.
 */
package com.solsavo.car.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.service.ChangeOrderStateAlarmReceiver;
import com.solsavo.car.util.UiUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import onlinepay.PayService;

/**
 * 订单在线支付
 */
public class OrderPayManageActivity extends BaseActivity {
	public static final int ACTIVITY_ID = 4657;
	private List<BillOrder> BillOrders;
	/**
	 * Running total of what the listed orders still owe; onCreate fills it once and Pay charges
	 * exactly this amount.
	 */
	private double HeJi = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<BillOrder> all = gson.fromJson(getIntent().getStringExtra("BillOrders"), new TypeToken<List<BillOrder>>() {
		}.getType());
		// Only online orders are paid here; in-store orders wait for staff to take the money.
		BillOrders = new ArrayList<BillOrder>();
		// A missing extra parses to null and leaves the list empty, so the screen shows a total of
		// 0.
		if (all != null) {
			for (BillOrder order : all) {
				if (order.IsOnlinePay) {
					BillOrders.add(order);
				}
			}
		}
		setContentView(R.layout.activity_order_pay_manage);
		List<String> lines = new ArrayList<String>();
		for (BillOrder order : BillOrders) {
			// Example: BuyRMB 100 with WalletsPayRMB 30 lists the order at 70 and adds 70 to HeJi.
			double rmb = order.BuyRMB - order.WalletsPayRMB;
			HeJi += rmb;
			lines.add(order.BillNo + "  ￥" + UiUtil.doubleToString(rmb));
		}
		((ListView) findViewById(R.id.listView1)).setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, lines));
		((TextView) findViewById(R.id.HeJiRMB)).setText("合计：￥" + UiUtil.doubleToString(HeJi));
		Button OK = (Button) findViewById(R.id.OK);
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Pay();
			}
		});
	}

	public void Pay() {
		if (!PayService.pay(this, BillOrders.size() + "个订单", HeJi)) {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(ChangeOrderStateAlarmReceiver.ACTION);
		// setPackage limits the broadcast to receivers in this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra("BillOrders", gson.toJson(BillOrders));
		sendBroadcast(intent);
		setResult(RESULT_OK);
		finish();
	}
}
