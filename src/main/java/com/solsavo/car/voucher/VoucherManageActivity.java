/*
 * Lists the logged-in user's vouchers, shows their item QR codes in a dialog, and claims new
 * vouchers by scanning a code. onCreate wires up the list, the scan button and the dialog, then
 * LoadData fetches all vouchers and refills the ArrayAdapter. A tap stores the voucher in
 * NowVoucher and shows its first QR code, and the dialog's OK button steps to the next code. A
 * long press opens VoucherItemManageActivity with the voucher as JSON. A scan result comes back
 * through onActivityResult and is posted by PostVoucherQCode. A successful claim reloads the list.
 */
package com.solsavo.car.voucher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.Voucher;
import com.solsavo.car.qr_codescan.MipcaActivityCapture;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;

/***
 * 卡券管理
 * 
 */
public class VoucherManageActivity extends BaseActivity {

	public static final int ACTIVITY_ID = 9794;

	/**
	 * Formats EndTime in each row as year-month-day, such as 2020-03-07.
	 */
	private SimpleDateFormat mSimpleDateFormat;
	private ImageView AddBtn;// 添加按钮
	private View ContentView;
	private ListView mListView;
	private VoucherItemAdapter mVoucherItemAdapter;
	/**
	 * Position of the next item whose QR code ChangeQCode will show. A row tap resets it to 0.
	 */
	private int index = 0;
	
	/**
	 * Voucher whose codes the dialog shows. It is set by a row tap before the dialog can open, so
	 * ChangeQCode always has a voucher to work with.
	 */
	private Voucher NowVoucher=null;
	
	private LinearLayout mEmptyView;
	private LinearLayout mDialogContentView;
	private Button mDialogOkBtn;
	private ImageView mDialogClose, mDialogQCode;
	private TextView mDialogTitle;
	private Dialog mDialog;// 弹窗
	
	private FinalBitmap mFinalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher_manage);
		
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		AddBtn = (ImageView) findViewById(R.id.Scan);
		AddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner is started for a result with ACTIVITY_ID as the request code.
				// onActivityResult checks that code before it reads the scanned text.
				Intent intent = new Intent();
				intent.setClass(VoucherManageActivity.this,
						MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, VoucherManageActivity.ACTIVITY_ID);
			}
		});

		ContentView = findViewById(R.id.ContentView);
		ContentView.setVisibility(View.GONE);

		// The empty layout is added to the list's parent and registered as its empty view, so it
		// shows in place of the list whenever the adapter holds no vouchers.
		mEmptyView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.voucher_manage_list_e_view, null);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
		((ViewGroup) mPullToRefreshListView.getParent()).addView(mEmptyView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mPullToRefreshListView.setEmptyView(mEmptyView);

		// The adapter starts with an empty list. ArrayAdapter fills R.id.Name by default, and
		// getView then overwrites it with the voucher name.
		mVoucherItemAdapter = new VoucherItemAdapter(this,
				R.layout.voucher_list_item, R.id.Name, new ArrayList<Voucher>());
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mVoucherItemAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				 NowVoucher = (Voucher) parent.getItemAtPosition(position);
				// index is reset before ChangeQCode runs, so the dialog opens on the first item's
				// code. A voucher with no items gets a toast from ChangeQCode, and the dialog
				// stays closed.
				index = 0;
				ChangeQCode();
				if (NowVoucher.VoucherItems.size() > 0) {
					mDialog.show();
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent(VoucherManageActivity.this, VoucherItemManageActivity.class);
				// Passes the whole voucher, with its current items, as JSON under "Voucher", which
				// the item screen parses in onCreate. Returning true consumes the long press, so
				// no click follows.
				intent.putExtra("Voucher", gson.toJson(parent.getItemAtPosition(position)));
				startActivity(intent);
				return true;
			}
		});
		
		// Must run before any tap, because the tap handler and ChangeQCode use mDialog,
		// mFinalBitmap and mDialogQCode, all created there.
		LoadDialog();

		LoadData();
	}

	/**
	 * Shows the code at index and then advances index, wrapping back to the start. With three
	 * items, successive calls show items 0, 1 and 2. The next call finds index 3, resets it to 0
	 * and shows item 0 again.
	 */
	private void ChangeQCode() {
		if (NowVoucher.VoucherItems .size() <= 0) {
			Toast.makeText(this, "暂无券码",
					Toast.LENGTH_SHORT).show();
		} else {
			if (NowVoucher.VoucherItems .size() <= index) {
				index = 0;
			}
			mFinalBitmap.display(
					mDialogQCode,
					URL.BaseUrl + "/QRCodeImage/"
							+ NowVoucher.VoucherItems.get(index).GUID
							+ ".png", MyApplication.mLoadingBitmap);
			index++;
		}
	}

	private void LoadDialog() {
		mFinalBitmap = FinalBitmap.create(this);
		// The dialog is built once and reused for every voucher. Only its image changes between
		// vouchers.
		mDialog = new Dialog(this, R.style.Theme_QCodeDialog);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialogContentView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_qcode, null);
		mDialogTitle = (TextView) mDialogContentView.findViewById(R.id.title);
		mDialogQCode = (ImageView) mDialogContentView
				.findViewById(R.id.Image);
		mDialogOkBtn = (Button) mDialogContentView
				.findViewById(R.id.btn_ok);
		// The OK button steps to the next code rather than closing the dialog. Only the close icon
		// dismisses it.
		mDialogOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeQCode();
			}
		});
		mDialogClose = (ImageView) mDialogContentView
				.findViewById(R.id.btn_dialog_close);
		mDialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(mDialogContentView);
	}

	public void LoadData() {
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = "0";
		try {
			fh.post(URL.GetUserAllVoucher,
					new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this,
							mPullToRefreshListView, true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							// Set on every parsed response, whether or not the code check passes.
							mVoucherItemAdapter.isLoad = true;
							if (result.CheckCode()) {
								// Rows are replaced only when the code check passes. Otherwise the
								// old rows stay and the server's message is shown.
								mVoucherItemAdapter.clear();
								if (result.CheckValue()) {
									List<Voucher> Vouchers = gson.fromJson(
											result.getValue(),
											new TypeToken<List<Voucher>>() {
											}.getType());
									mVoucherItemAdapter.addAll(Vouchers);
								}
								mVoucherItemAdapter.notifyDataSetChanged();
								// ContentView has been hidden since onCreate and becomes visible
								// on the first accepted response.
								ContentView.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(VoucherManageActivity.this,
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
							// When the shared callback asks for a reload, the fetch is sent again.
							LoadData();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scan started from the Scan button that finishes with RESULT_OK is posted. A
		// cancelled scan does nothing.
		if (requestCode == VoucherManageActivity.ACTIVITY_ID
				&& resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// The scanned text is read from the "result" extra of the returned intent.
			PostVoucherQCode(bundle.getString("result"));
		}
	}

	/**
	 * Sends the scanned code as the request value. If the response's code check passes, the claim
	 * is confirmed with a toast and LoadData refreshes the list so the new voucher appears.
	 * Otherwise the server's message is shown and the list is left as it is.
	 */
	@Override
	public void PostVoucherQCode(String qcode) {
		Request mRequest = new Request();
		mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
		mRequest.Value = qcode;
		try {
			fh.post(URL.PostVoucherQCode,
					new StringEntity(gson.toJson(mRequest), "UTF-8"),
					"application/json", new MyAjaxCallBack<String>(this, true,
							true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								Toast.makeText(context, "领取成功！",
										Toast.LENGTH_SHORT).show();
								LoadData();
							} else {
								Toast.makeText(context, result.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onReLoad() {
							super.onReLoad();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills each voucher_list_item row from the fields of one Voucher.
	 */
	class VoucherItemAdapter extends ArrayAdapter<Voucher> {

		public boolean isLoad = false; // 是否加载

		public VoucherItemAdapter(Context context, int resource,
				int textViewResourceId, List<Voucher> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// super.getView returns convertView itself when it recycles a row. A different
			// non-null view is a fresh inflation, which gets its holder once.
			if (v != convertView && v != null) {
				VoucherItemViewHolder holder = new VoucherItemViewHolder();
				holder.Name = (TextView) v.findViewById(R.id.Name);
				holder.Count = (TextView) v.findViewById(R.id.Count);
				holder.RMB = (TextView) v.findViewById(R.id.RMB);
				holder.EndTime = (TextView) v.findViewById(R.id.EndTime);
				holder.Shop = (TextView) v.findViewById(R.id.Shop);
				holder.IsOnline = (TextView) v.findViewById(R.id.IsOnline);
				holder.IsOutline = (TextView) v.findViewById(R.id.IsOutline);
				v.setTag(holder);
			}

			VoucherItemViewHolder holder = (VoucherItemViewHolder) v.getTag();
			holder.Name.setText(this.getItem(position).Name);
			// The count column shows the size of the voucher's item list.
			holder.Count.setText(this.getItem(position).VoucherItems.size() + "");
			holder.RMB.setText(this.getItem(position).RMB + "");
			holder.EndTime.setText(mSimpleDateFormat
					.format(this.getItem(position).EndTime));
			// Boolean flags show as 是 for true and 否 for false.
			holder.IsOnline.setText(this.getItem(position).IsOnline ? "是" : "否");
			holder.IsOutline.setText(this.getItem(position).IsOutline ? "是"
					: "否");
			Shop fs = this.getItem(position).Shop;
			// A voucher with no Shop shows 全店铺 in place of a shop name.
			if (fs != null) {
				holder.Shop.setText(fs.Name);
			} else {
				holder.Shop.setText("全店铺");
			}
			return v;
		}
	}

	class VoucherItemViewHolder {
		public TextView Name, Count, RMB, EndTime, Shop, IsOnline, IsOutline;
	}

}
