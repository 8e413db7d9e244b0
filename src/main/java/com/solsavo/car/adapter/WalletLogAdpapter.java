/*
 * Shows one wallet log entry per row: state, type name, time, signed amount, balance after the
 * entry, and optional buyer and return lines. Views are cached in WalletLogItemViewHolder through
 * the row tag. Every bind sets colors, texts and visibility again, because rows are reused for
 * other entries.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavo.car.R;
import com.solsavo.car.model.WalletLog;
import com.solsavo.car.util.UiUtil;

import java.util.List;

public class WalletLogAdpapter extends BaseAdapter {
	public boolean isLoad = false;
	public List<WalletLog> mWalletLogs = null;
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	
	public WalletLogAdpapter(Activity activity,List<WalletLog> WalletLogs) {
		mActivity = activity;
		mWalletLogs = WalletLogs;
		
		mLayoutInflater = activity.getLayoutInflater();
	}
	/**
	 * Views of one log row; Buyer_content and Return_content wrap the optional buyer and return
	 * lines.
	 */
	public class WalletLogItemViewHolder {
		public TextView State;
		public TextView Name;
		public TextView CreateTime;
		public TextView In;
		public TextView Left;
		public LinearLayout Buyer_content;
		public LinearLayout Return_content;
		public TextView Buyer;
		public TextView Return;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout_ attributes on the XML root are not applied
			// from a parent.
			convertView = mLayoutInflater.inflate(R.layout.wallet_log_item, null);
			WalletLogItemViewHolder holder = new WalletLogItemViewHolder();
			holder.State  = (TextView) convertView.findViewById(R.id.State);
			holder.Name= (TextView) convertView.findViewById(R.id.Name);
			holder.CreateTime  = (TextView) convertView.findViewById(R.id.CreateTime);
			holder.In = (TextView) convertView.findViewById(R.id.In);
			holder.Left = (TextView) convertView.findViewById(R.id.Left);
			holder.Buyer_content  = (LinearLayout) convertView.findViewById(R.id.Buyer_content);
			holder.Return_content  = (LinearLayout) convertView.findViewById(R.id.Return_content);
			holder.Buyer  = (TextView) convertView.findViewById(R.id.Buyer);
			holder.Return = (TextView) convertView.findViewById(R.id.Return);
			convertView.setTag(holder);
		}
		WalletLogItemViewHolder holder = (WalletLogItemViewHolder) convertView.getTag();
		
		WalletLog mWalletLog = mWalletLogs.get(position);
		
		// WalletLog_State and WalletLogType must be non-null for every entry; StateID 2 is drawn
		// blue and any other state in the base color.
		holder.State.setText("["+mWalletLog.WalletLog_State.Name+"]");
		if(mWalletLog.WalletLog_StateID == 2){
			holder.State.setTextColor(mActivity.getResources().getColor(R.color.blue));
		}else{
			holder.State.setTextColor(mActivity.getResources().getColor(R.color.app_base_color));
		}
		holder.Name .setText(mWalletLog.WalletLogType.Name);
		// The time is formatted in the device's locale.
		holder.CreateTime .setText(mWalletLog.CreateTime.toLocaleString());

		// Zero and positive amounts are green with a leading plus, e.g. 50 shows +50; negative
		// amounts keep the number's own sign and use the base color.
		if(mWalletLog.In >= 0){
			holder.In.setTextColor(mActivity.getResources().getColor(R.color.lightgreen));
			holder.In.setText("+"+UiUtil.doubleToString(mWalletLog.In));
		}else{
			holder.In.setTextColor(mActivity.getResources().getColor(R.color.app_base_color));
			holder.In.setText(""+UiUtil.doubleToString(mWalletLog.In));
		}
		// The balance after this entry comes from After.
		holder.Left.setText("余额："+"￥"+UiUtil.doubleToString(mWalletLog.After));

		// Both optional lines are shown or hidden on every bind, so a recycled row never keeps
		// another entry's buyer or return text.
		if(mWalletLog.Buyer != null){
			holder.Buyer_content.setVisibility(View.VISIBLE);
			holder.Buyer.setText(mWalletLog.Buyer);
		}else{
			holder.Buyer_content.setVisibility(View.GONE);
		}
		if(mWalletLog.Return != null){
			holder.Return_content.setVisibility(View.VISIBLE);
			holder.Return.setText(mWalletLog.Return);
		}else{
			holder.Return_content.setVisibility(View.GONE);
		}
		return convertView;
	}
	@Override
	public int getCount() {
		return mWalletLogs.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads mWalletLogs directly instead.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
}
