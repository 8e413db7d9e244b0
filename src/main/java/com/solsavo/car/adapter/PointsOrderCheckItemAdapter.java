/*
 * Builds the points order-check list: one row per shop, each holding a vertical list of cart item
 * views. getView builds or reuses the shop row. It fills each cart child, sums quantities and
 * points into Shop.HeJi, then writes the grand total into the activity's HeJiRMB view. Item
 * holders change a cart's Count with the +/- buttons, and shop holders open the shop page, track
 * the online-pay flag and copy the remark into the shop's carts. OrderCheckVoucherItemHolder
 * checks a voucher count change against item stock, other shops' use of the same voucher ID, and
 * the shop's count and amount limits.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.ProductInfoActivity;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.Voucher;
import com.solsavo.car.order.PointsOrderCheckActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PointsOrderCheckItemAdapter extends BaseAdapter {
	public Activity mActivity;
	/**
	 * Row source: getCount returns its size, and each Shop's BuyCarts size sets how many item
	 * children its row gets.
	 */
	public List<Shop> Shops = new ArrayList<Shop>();
	public LayoutInflater mInflater;
	public FinalBitmap mFinalBitmap;
	/**
	 * Taken from the activity at construction and rewritten by upDateHeJiRMB at the end of every
	 * getView.
	 */
	public TextView HeJiRMB;
	public OrderCheck OrderCheck;

	/**
	 * Applied to every item's edit-count container on each bind, so changing it takes effect after
	 * the next notifyDataSetChanged.
	 */
	public int EDIT_VISIBLE = View.GONE;
	/**
	 * Set to true by the +/- buttons of any item row.
	 */
	public boolean EDIT_ISCHANG = false;
	public boolean isLoad = false;

	public PointsOrderCheckItemAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		// The cast throws ClassCastException unless the activity is a PointsOrderCheckActivity.
		this.HeJiRMB = ((PointsOrderCheckActivity) mActivity).HeJiRMB;
		this.mInflater = mActivity.getLayoutInflater();
		this.mFinalBitmap = FinalBitmap.create(mActivity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Shop mShop = Shops.get(position);
		BuyCartShopItemViewHolder holder = null;
		int i = 0;

		/**
		 * convertView 为空（或其购物车项目少于该shop的购物车数量）时整体创建该店铺块，之后统一在后面填写数据
		 */
		if (convertView == null || ((BuyCartShopItemViewHolder) convertView.getTag()).BuyCartContent.getChildCount() < mShop.BuyCarts.size()) {

			convertView = mInflater.inflate(
					R.layout.points_ordercheck_shop_list_item, parent, false);
			holder = new BuyCartShopItemViewHolder();
			holder.Shop = mShop;
			holder.Content = convertView;
			holder.Name = (TextView) convertView.findViewById(R.id.Name);
			holder.Count = (TextView) convertView.findViewById(R.id.Count);
			holder.HeJi = (TextView) convertView.findViewById(R.id.HeJi);
			holder.BuyCartContent = (LinearLayout) convertView
					.findViewById(R.id.BuyCart_Content);

			holder.OnlinePay = (RadioButton) convertView
					.findViewById(R.id.OnlinePay);

			// Must run after the views and Shop are assigned, since it reads Shop.CanOnlinePay and
			// looks up Other inside Content.
			holder.onCreate();

			/**
			 * 创建购物车项目，ShopItem下面有指定数量的BuyCart项目
			 */
			for (i = 0; i < mShop.BuyCarts.size(); i++) {
				BuyCartItemViewHolder mholder = new BuyCartItemViewHolder();

				View mholderView = mInflater.inflate(
						R.layout.points_ordercheck_list_item, null, false);
				// The fill loop below gets this holder back through getChildAt(i).getTag().
				mholderView.setTag(mholder);
				holder.BuyCartContent.addView(mholderView);

				mholder.Content = mholderView;
				mholder.Name = (TextView) mholderView.findViewById(R.id.Name);
				mholder.Count = (TextView) mholderView.findViewById(R.id.Count);
				mholder.RMB = (TextView) mholderView.findViewById(R.id.RMB);
				mholder.Image = (ImageView) mholderView.findViewById(R.id.Image);
				mholder.ProdChooseContent = (LinearLayout) mholderView
						.findViewById(R.id.ProdChoose_Content);
				mholder.EditCountContent = (LinearLayout) mholderView
						.findViewById(R.id.EditCount_Content);
				mholder.Count_Left_ib = (ImageButton) mholderView
						.findViewById(R.id.Count_Left_ib);
				mholder.Count_Right_ib = (ImageButton) mholderView
						.findViewById(R.id.Count_Right_ib);
				mholder.Count_et = (EditText) mholderView
						.findViewById(R.id.Count_et);

				mholder.onCreate();
			}

			convertView.setTag(holder);
		}

		holder = (BuyCartShopItemViewHolder) convertView.getTag();
		int Count = 0;
		double HeJi = 0d;
		double kou = 0d;
		BuyCart mBuyCart = null;
		BuyCartItemViewHolder mholder = null;

		holder.Shop = mShop;
		holder.Name.setText(mShop.Name);
		holder.OnlinePay.setEnabled(mShop.CanOnlinePay);
		// Forced to true on every bind; setChecked then fires the holder's listener, which writes
		// the same flag into holder.Shop, set just above.
		mShop.IsOnlinePay = true;
		holder.OnlinePay.setChecked(mShop.IsOnlinePay);

		// 如果购物车项目多于该shop的购物车数量，则清楚后面多出来的项目
		while (holder.BuyCartContent.getChildCount() > mShop.BuyCarts.size()) {
			holder.BuyCartContent
					.removeViewAt(holder.BuyCartContent.getChildCount() - 1);
		}

		/**
		 * 填写购物车项目，ShopItem下面有指定数量的BuyCart项目
		 */
		for (i = 0; i < mShop.BuyCarts.size(); i++) {
			mBuyCart = mShop.BuyCarts.get(i);
			// Safe only because the rebuild check and the trim loop leave exactly BuyCarts.size()
			// children.
			mholder = (BuyCartItemViewHolder) holder.BuyCartContent
					.getChildAt(i).getTag();

			mholder.BuyCart = mBuyCart;
			mholder.Count.setText(mBuyCart.Count + "");

			Count += mBuyCart.Count;
			mholder.Name.setText(mBuyCart.Product.Name);
			mholder.RMB.setText(UiUtil.doubleToString(mBuyCart.Product.RMB)
					+ "积分 ");

			// The row shows the shop's own remark, so a recycled row does not carry another's.
			if (i == 0 && !holder.Other.getText().toString().equals(mBuyCart.Other == null ? "" : mBuyCart.Other)) {
				holder.Other.setText(mBuyCart.Other);
			}

			// 加上所有购物车的价格到合计
			HeJi += mBuyCart.Product.RMB * mBuyCart.Count;

			mholder.ProdChooseContent
					.setVisibility(mBuyCart.ProdChooses == null ? View.GONE
							: View.VISIBLE);
			UiUtil.SetDataProdChooseViews(mActivity,
					mholder.ProdChooseContent, mBuyCart.ProdChooses);

			/**
			 * 编辑频道
			 */
			// 设置购物车购买数量
			mholder.EditCountContent.setVisibility(this.EDIT_VISIBLE);
			// A zero step redraws both count texts and the minus button from the cart's Count; a
			// Count of 0 disables minus.
			mholder.BuyCountChang(0);
			mholder.Count_et.setText(mBuyCart.Count + "");

			// FinalBitmap loads the image asynchronously, showing the loading bitmap meanwhile.
			mFinalBitmap.display(mholder.Image, mBuyCart.Product.MinImage.URL,
					MyApplication.mLoadingBitmap);

		}
		
		holder.Count.setText(Count + "");

		// kou stays 0 in this method, so this stores HeJi clamped at 0.
		mShop.HeJi = (HeJi - kou) < 0.0 ? 0.0 : (HeJi - kou);
		holder.HeJi.setText(UiUtil.doubleToString(mShop.HeJi));
		// The grand total also includes shops not bound yet, using whatever HeJi their model
		// holds.
		this.upDateHeJiRMB();
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
	}

	public class BuyCartShopItemViewHolder {
		public View Content;
		public TextView Name;
		public TextView HeJi;
		public LinearLayout BuyCartContent;
		public TextView Count;
		public Shop Shop;
		public RadioButton OnlinePay;
		public EditText Other;

		public void onCreate() {
			// Serializes the shop the holder shows at click time to JSON under the "Shop" extra.
			View.OnClickListener mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							ShopProductActivity.class);
					intent.putExtra("Shop", GsonHelper.GetBaseGson().toJson(
							BuyCartShopItemViewHolder.this.Shop));
					mActivity.startActivity(intent);
				}
			};
			Name.setClickable(true);
			Name.setOnClickListener(mOnClickListener);

			OnlinePay
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Writes into the holder's current Shop, which getView reassigns on
							// every bind.
							Shop.IsOnlinePay = isChecked;
						}
					});
			if (Shop.CanOnlinePay) {
				OnlinePay.setChecked(true);
			}

			
				Other = (EditText) Content.findViewById(R.id.Other);
				// The remark is saved into every cart of the shop the row shows as it is typed.
				Other.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						// Also runs when getView calls setText on Other, writing the same text
						// back into every cart.
						for (BuyCart mBuyCart : Shop.BuyCarts) {
							mBuyCart.Other = s.toString();
						}
					}
				});

		}
	}

	public class BuyCartItemViewHolder {
		public View Content;
		public BuyCart BuyCart;
		public TextView Name;
		public TextView Count;
		public TextView RMB;
		public ImageView Image;
		public LinearLayout ProdChooseContent;
		public LinearLayout EditCountContent;
		public ImageButton Count_Left_ib;
		public ImageButton Count_Right_ib;
		public EditText Count_et;

		public void onCreate() {

			View.OnClickListener mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							ProductInfoActivity.class);
					Product nProduct = new Product();
					// Only the ID is copied into a fresh Product, so the detail page receives no
					// other product fields.
					nProduct.ID = BuyCartItemViewHolder.this.BuyCart.Product.ID;
					intent.putExtra("Product",
							GsonHelper.GetBaseGson().toJson(nProduct));
					mActivity.startActivity(intent);
				}
			};

			Name.setClickable(true);
			Name.setOnClickListener(mOnClickListener);

			Image.setClickable(true);
			Image.setOnClickListener(mOnClickListener);

			// 编辑界面+-
			Count_Left_ib.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 修改状态
					PointsOrderCheckItemAdapter.this.EDIT_ISCHANG = true;
					BuyCartItemViewHolder.this.BuyCountChang(-1);
				}
			});
			Count_Right_ib.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 修改状态
					PointsOrderCheckItemAdapter.this.EDIT_ISCHANG = true;
					BuyCartItemViewHolder.this.BuyCountChang(+1);
				}
			});
		}

		/**
		 * Adds i to the cart's Count and shows it in both the label and the edit box. For example,
		 * Count 1 with -1 becomes 0 and disables minus. There is no upper bound, and shop totals
		 * refresh only on the next getView.
		 */
		private void BuyCountChang(int i) {
			int count = this.BuyCart.Count;

			count += i;
			this.Count_Left_ib.setEnabled(count > 0);

			this.Count_et.setText(count + "");
			this.Count.setText(count + "");
			this.BuyCart.Count = count;

		}
	}

	/**
	 * Sums HeJi over all shops; an empty list shows 0.
	 */
	private void upDateHeJiRMB() {
		double heji = 0d;
		for (int i = 0; i < Shops.size(); i++) {
			heji += Shops.get(i).HeJi;
		}
		HeJiRMB.setText(UiUtil.doubleToString(heji));

	}

	/**
	 * Each control writes the voucher through SelectVoucher, then notifyDataSetChanged rebinds the
	 * list so totals are recomputed.
	 */
	public class OrderCheckVoucherItemHolder {
		public CheckBox Name;
		public TextView HeJi;
		public TextView RMB;
		public TextView Count;
		public ImageButton Count_Left_ib;
		public EditText Count_et;
		public ImageButton Count_Right_ib;
		public Voucher Voucher;
		public Shop Shop;

		public void onCreate() {
			// 启用或者禁用
			Name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					OrderCheckVoucherItemHolder.this.Voucher.isChecked = isChecked;
					OrderCheckVoucherItemHolder.this.SelectVoucher(
							OrderCheckVoucherItemHolder.this.Voucher,
							OrderCheckVoucherItemHolder.this.Shop, 0);
					PointsOrderCheckItemAdapter.this.notifyDataSetChanged();
				}
			});
			Count_Left_ib.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderCheckVoucherItemHolder.this.SelectVoucher(
							OrderCheckVoucherItemHolder.this.Voucher,
							OrderCheckVoucherItemHolder.this.Shop, -1);
					PointsOrderCheckItemAdapter.this.notifyDataSetChanged();

				}
			});
			Count_Right_ib.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderCheckVoucherItemHolder.this.SelectVoucher(
							OrderCheckVoucherItemHolder.this.Voucher,
							OrderCheckVoucherItemHolder.this.Shop, 1);
					PointsOrderCheckItemAdapter.this.notifyDataSetChanged();
				}
			});
			// Voucher must be assigned before onCreate; it starts every voucher at count 0 with
			// both buttons disabled.
			Voucher.Count = 0;
			Count_et.setText(Voucher.Count + "");
			Count_Left_ib.setEnabled(false);
			Count_Right_ib.setEnabled(false);
		}

		
		/**
		 * Applies step i to targetVoucher.Count, then runs the stock check, the cross-shop check,
		 * the shop count limit and the amount limit in that order. Any failure restores the old
		 * count, showing a toast for all but the stock check.
		 */
		public void SelectVoucher(Voucher targetVoucher, Shop targetShop, int i) {
			int count = targetVoucher.Count;

			int allcount = 0;
			int j = 0;
			int other = 0;
			int k = 0;

			Shop i_Shop = null;
			Voucher k_voucher = null;

			Voucher voucher = null;

			int max_count = targetVoucher.VoucherItems.size();
			targetVoucher.Count += i;
			// With 3 VoucherItems and Count 3, a +1 gives 4 and is undone silently.
			if (targetVoucher.Count > max_count || targetVoucher.Count < 0) {
				targetVoucher.Count = count;
				return;
			}

			// 1.判断是否超过全局
			for (j = 0; j < targetShop.AllVouchers.size(); j++) {
				voucher = targetShop.AllVouchers.get(j);
				// The cross-shop check below only runs when this entry is the target itself and it
				// is checked.
				if (voucher.isChecked) {
					if (!targetVoucher.isChecked) {
						continue;
					}
					if (voucher != targetVoucher) {
						continue;
					}
				} else {
					continue;
				}

				other = 0;
				// Sums the counts of vouchers with the same ID in every other shop, since they
				// draw on the same VoucherItems.
				for (int lk = 0; lk < PointsOrderCheckItemAdapter.this.Shops.size(); lk++) {
					i_Shop = PointsOrderCheckItemAdapter.this.Shops.get(lk);
					// 只统计其他店铺
					if (i_Shop == targetShop) {
						continue;
					}

					for (k = 0; k < i_Shop.AllVouchers.size(); k++) {
						k_voucher = i_Shop.AllVouchers.get(k);

						if (k_voucher.ID != targetVoucher.ID) {
							continue;
						} else {
							other += k_voucher.Count;
						}
					}
				}

				// With 3 items, a target count of 2 and other shops using 2, the total of 4 fails.
				if ((targetVoucher.Count + other) > targetVoucher.VoucherItems
						.size()) {
					Toast.makeText(mActivity, "您使用全店铺代购券余量不足，请检查其他店铺的代购券使用。",
							Toast.LENGTH_SHORT).show();
					targetVoucher.Count = count;
					return;
				}

			}

			// 2.单个店铺判断
			targetShop.kou = 0D;
			allcount = 0;
			for (int i_ = 0; i_ < targetShop.Vouchers.size(); i_++) {
				Voucher i_voucher = targetShop.Vouchers.get(i_);
				if (i_voucher.isChecked) {
					i_voucher.kou = i_voucher.RMB * i_voucher.Count;
					targetShop.kou += i_voucher.kou;
					allcount += i_voucher.Count;
				} else {
					i_voucher.Count = 0;
					i_voucher.kou = 0D;
				}
			}
			for (j = 0; j < targetShop.AllVouchers.size(); j++) {
				voucher = targetShop.AllVouchers.get(j);
				if (voucher.isChecked) {
					voucher.kou = voucher.RMB * voucher.Count;
					targetShop.kou += voucher.kou;
					allcount += voucher.Count;
				} else {
					voucher.Count = 0;
					voucher.kou = 0D;
				}
			}
			// 1.判断是否超过代购券数量
			if (allcount > targetShop.RepeatVoucherCount) {
				Toast.makeText(mActivity, "您使用代购券大于该店铺限用代购券数量",
						Toast.LENGTH_SHORT).show();
				targetVoucher.Count = count;

				targetVoucher.kou = 0D;
				return;
			}
			// 2.判断是否超过金额
			if (targetShop.kou > targetShop.MaxVoucherRMB) {
				Toast.makeText(mActivity, "您使用代购券金额大于该店铺限用代购券金额",
						Toast.LENGTH_SHORT).show();
				targetVoucher.Count = count;
				targetVoucher.kou = 0D;
				return;
			}

		}
	}

	@Override
	public int getCount() {
		return Shops.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are taken from Shops directly, so getItem returns null and getItemId returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
