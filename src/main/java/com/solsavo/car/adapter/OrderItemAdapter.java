/*
 * Shows a list of orders as rows, each with a shop header, state, totals, action buttons and one
 * nested view per order item. getView inflates a row once, keeps an OrderShopItemViewHolder in its
 * tag and reuses it, then adds or removes nested item views until they match the current order's
 * item count. The click listeners are attached once per row in OrderShopItemViewHolder.onCreate
 * and read the holder's BillOrder field, which getView reassigns on every bind, so a recycled row
 * always acts on the order it currently shows. The hosting activity must be an
 * OrderManageActivity, because getView and several handlers cast to it. Selection lives in each
 * BillOrder.isChecked and in CheckedCount, which the checkbox handler keeps in step with the
 * activity's Count text.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.BillOrder_Item;
import com.solsavo.car.model.Shop;
import com.solsavo.car.order.AddOrderCommentActivity;
import com.solsavo.car.order.OrderEditActivity;
import com.solsavo.car.order.OrderManageActivity;
import com.solsavo.car.order.OrderPayManageActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.UiUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class OrderItemAdapter extends BaseAdapter {
	private Activity mActivity;
	private FinalBitmap mFinalBitmap;
	private LayoutInflater mInflater;
	public boolean isLoad = false;
	/**
	 * Read, not written, inside this adapter: the Delete and Payed handlers pass it to the
	 * activity as the index of the order acted on, so every row reports the same value.
	 */
	public int Index;
	public boolean isCheckAll = false;
	/**
	 * Changed by CheckAll and by checkbox clicks; after a click it equals the number shown in the
	 * activity's Count text.
	 */
	public int CheckedCount = 0;

    /**
     * Marks every order checked or unchecked, redraws the rows and returns the new selected count.
     * For example, 7 loaded orders with isCheck true set CheckedCount to 7 and return 7. With
     * isCheck false, or with an empty list, the result is 0.
     */
    public int CheckAll(boolean isCheck){
        int re = 0;
        isCheckAll = isCheck;
        for(BillOrder item : BillOrders){
            item.isChecked = isCheck;
        }
        notifyDataSetChanged();
        if(isCheck){
            CheckedCount = BillOrders.size();
            re = BillOrders.size();
        }else{
            CheckedCount = 0;
            re = 0;
        }
        return re;
    }

    /**
     * Builds a new list of the orders whose isChecked is set, in adapter order. It is empty when
     * nothing is selected.
     */
    public List<BillOrder> getCheckedBillOrders(){
        List<BillOrder> checks = new ArrayList<BillOrder>();
        for(BillOrder item : BillOrders){
            if(item.isChecked){
                checks.add(item);
            }
        }
        return checks;
    }

	/**
	 * The inflater and the FinalBitmap image loader come from the activity, and each adapter
	 * creates its own loader.
	 */
	public OrderItemAdapter(Activity activity) {
		super();
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
		mFinalBitmap = FinalBitmap.create(activity);
	}

	/**
	 * The owner fills or replaces this list directly and must call notifyDataSetChanged
	 * afterwards, since getCount and getView read it on every pass.
	 */
	public List<BillOrder> BillOrders = new ArrayList<BillOrder>();
	public int p = 1;
	public int l = 10;

	@Override
	public int getCount() {
		return this.BillOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position indexes BillOrders directly, so it stays within range only while getCount
        // reflects the same list.
        final BillOrder mBillOrder = BillOrders.get(position);

        OrderShopItemViewHolder holder = null;
        if (convertView == null) {

            // Passing parent with attachToRoot false applies the row's layout params without
            // adding the row to the list; ListView adds it itself.
            convertView = mInflater.inflate(R.layout.order_shop_list_item,
                    parent, false);
            holder = new OrderShopItemViewHolder();
            holder.Content = (View) convertView;
            holder.Name = (TextView) convertView.findViewById(R.id.Name);
            holder.CheckBox = (CheckBox) convertView.findViewById(R.id.CheckBox);
            holder.CheckBox.setVisibility(((OrderManageActivity)mActivity).ManagerMode ? View.VISIBLE : View.GONE);
            holder.State = (TextView) convertView.findViewById(R.id.State);
            holder.Count = (TextView) convertView.findViewById(R.id.Count);
            holder.RMB = (TextView) convertView.findViewById(R.id.RMB);
            holder.DayNo = (TextView) convertView.findViewById(R.id.DayNo);
            holder.PayType = (TextView) convertView.findViewById(R.id.PayType);
            holder.BillOrder_ItemContent = (LinearLayout) convertView.findViewById(R.id.BillOrder_Item_Content);
            holder.Pay = (Button) convertView.findViewById(R.id.Pay);
            holder.Delete = (Button) convertView.findViewById(R.id.Delete);
            holder.Payed = (Button) convertView.findViewById(R.id.Payed);
            holder.InMsg = (Button) convertView.findViewById(R.id.InMsg);
            holder.onCreate();

            // Builds one nested item view for each item of the first order bound to this row. The
            // loop further down reuses these views and corrects the count for later orders.
            for (int i = 0; i < mBillOrder.BillOrder_Items.size(); i++) {
                OrderItemViewHolder mholder = new OrderItemViewHolder();
                mholder.mOrderShopItemViewHolder = holder;
                View mholderView = (View) mInflater.inflate(
                        R.layout.order_list_item, null, false);
                mholderView.setTag(mholder);
                holder.BillOrder_ItemContent.addView(mholderView);
                mholder.Content =  mholderView;

                mholder.P_RMB = (TextView) mholderView.findViewById(R.id.P_RMB);
                mholder.Name = (TextView) mholderView
                        .findViewById(R.id.Name);
                mholder.Count = (TextView) mholderView
                        .findViewById(R.id.Count);
                mholder.RMB = (TextView) mholderView
                        .findViewById(R.id.RMB);
                mholder.Image = (ImageView) mholderView
                        .findViewById(R.id.Image);
                mholder.ProdChooseContent = (LinearLayout)mholderView.findViewById(R.id.ProdChoose_Content);
                mholder.onCreate();
            }
            convertView.setTag(holder);

        }

        // Reading the tag back lets the fresh path and the recycled path continue with the same
        // holder.
        holder = (OrderShopItemViewHolder) convertView.getTag();
        // The listeners attached in onCreate read this field when clicked, so it must be updated
        // on every bind.
        holder.BillOrder = mBillOrder;
        holder.Name.setText(mBillOrder.ShopName);
        holder.State.setText(mBillOrder.BillOrder_State.Name);
        holder.Count.setText(mBillOrder.Count + "");
        // Shop ID 1 shows the total as a number followed by the points suffix. Every other shop
        // shows it with the yuan sign.
        if(mBillOrder.ShopID!=1)
            holder.RMB.setText("￥" + UiUtil.doubleToString(mBillOrder.RealBuyRMB));
        else
            holder.RMB.setText(UiUtil.doubleToString(mBillOrder.RealBuyRMB)+"积分");
        holder.CheckBox.setChecked(mBillOrder.isChecked);
        holder.DayNo.setText(mBillOrder.DayNo + "");

        // Online payment wins if both flags are set; otherwise in-store payment, otherwise the
        // not-set label.
        holder.PayType.setText(mBillOrder.IsOnlinePay ? "在线支付" : (mBillOrder.IsOutlinePay ? "到店支付" : "未设置"));

        // All four buttons are hidden first because a recycled row may still show the previous
        // order's buttons. The switch then shows only the ones the current state allows.
        holder.Delete.setVisibility(View.GONE);
        holder.InMsg.setVisibility(View.GONE);
        holder.Pay.setVisibility(View.GONE);
        holder.Payed.setVisibility(View.GONE);

        // State 1 shows Pay for online orders, Payed labelled as collecting for in-store orders,
        // and always Delete. State 2 shows only Delete. State 4 shows Payed labelled as a top-up
        // for in-store orders. State 5 shows InMsg while FuwuFen is null. Any other state shows no
        // button.
        switch (mBillOrder.BillOrder_StateID) {
            case 1:
                if (mBillOrder.IsOnlinePay) {
                    holder.Pay.setVisibility(mBillOrder.IsOnlinePay ? View.VISIBLE : View.GONE);
                }
                if (mBillOrder.IsOutlinePay) {
                    holder.Payed.setVisibility(View.VISIBLE);
                    holder.Payed.setText("收款");
                }
                holder.Delete.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.Delete.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (mBillOrder.IsOutlinePay) {
                    holder.Payed.setVisibility(View.VISIBLE);
                    holder.Payed.setText("补款");
                }
                break;
            case 5:
                if (mBillOrder.FuwuFen==null) holder.InMsg.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }


        // Removes surplus nested views from the end. For example, a recycled row holding 3 item
        // views bound to an order with 1 item loses its last two, leaving index 0 to rebind.
        while (holder.BillOrder_ItemContent.getChildCount()>mBillOrder.BillOrder_Items.size()){
            holder.BillOrder_ItemContent.removeViewAt(holder.BillOrder_ItemContent.getChildCount()-1);
        }

        for (int i = 0; i < mBillOrder.BillOrder_Items.size(); i++) {
            final BillOrder_Item mBillOrder_Item = mBillOrder.BillOrder_Items.get(i);
            OrderItemViewHolder mholder = null;
            // getChildAt returns null past the last child, so missing views are created here. With
            // 1 existing child and 3 items, i=0 reuses it and i=1 and i=2 inflate new views.
            if (holder.BillOrder_ItemContent.getChildAt(i) != null) {
                mholder = (OrderItemViewHolder) holder.BillOrder_ItemContent.getChildAt(i).getTag();
            } else {
                mholder = new OrderItemViewHolder();
                mholder.mOrderShopItemViewHolder = holder;
                View mholderView = (View) mInflater.inflate(
                        R.layout.order_list_item, null, false);
                mholderView.setTag(mholder);
                holder.BillOrder_ItemContent.addView(mholderView);
                mholder.Content =  mholderView;

                mholder.P_RMB = (TextView) mholderView.findViewById(R.id.P_RMB);
                mholder.Name = (TextView) mholderView.findViewById(R.id.Name);
                mholder.Count = (TextView) mholderView.findViewById(R.id.Count);
                mholder.RMB = (TextView) mholderView.findViewById(R.id.RMB);
                mholder.Image = (ImageView) mholderView.findViewById(R.id.Image);
                mholder.ProdChooseContent = (LinearLayout) mholderView.findViewById(R.id.ProdChoose_Content);
                mholder.onCreate();
            }

            mholder.BillOrder_Item = mBillOrder_Item;
            mholder.Name.setText(mBillOrder_Item.Name);
            mholder.Count.setText(mBillOrder_Item.Count  + "");
            // Outside shop 1, each item shows its hourly and daily price. In shop 1 it shows a
            // single price in points.
            if(mBillOrder.ShopID!=1) {
                mholder.P_RMB.setText("租金：");
                mholder.RMB.setText("￥"
                        + UiUtil.doubleToString(mBillOrder_Item.BuyRMB)
                        + "/时" + " ￥"
                        + UiUtil.doubleToString(mBillOrder_Item.BuyRMB_Day)
                        + "/天");
            }else{
                mholder.P_RMB.setText("需：");
                mholder.RMB.setText(UiUtil.doubleToString(mBillOrder_Item.BuyRMB)+"积分");
            }

            // The option area is hidden when ProdChooses is null, but the list is still passed to
            // SetDataProdChooseViews.
            mholder.ProdChooseContent.setVisibility((mBillOrder_Item.ProdChooses==null ? View.GONE : View.VISIBLE));
            UiUtil.SetDataProdChooseViews(mActivity,mholder.ProdChooseContent,mBillOrder_Item.ProdChooses);

            // 图片初使化
            mFinalBitmap.display(mholder.Image,mBillOrder_Item.MinImageURL, MyApplication.mLoadingBitmap);

        }

        return convertView;
    }


	/**
	 * An inner non-static class, so its listeners reach the adapter's mActivity, Index and
	 * CheckedCount.
	 */
	public class OrderShopItemViewHolder {
		public View Content;
		public TextView Name;
		public CheckBox CheckBox;
		public TextView State;
		public TextView Count;
		public TextView RMB;
		public TextView DayNo;
		public TextView PayType;
		public Button Pay;
		public Button Delete;
		public Button Payed;
		public Button InMsg;
		public LinearLayout BillOrder_ItemContent;

		public BillOrder BillOrder;

		/**
		 * Must run once, after all view fields are assigned, because it dereferences each of them.
		 * getView calls it right after the findViewById lookups.
		 */
		public void onCreate() {
            Content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, OrderEditActivity.class);
                    // The whole order travels as JSON under "BillOrder", with request code 0 for
                    // the activity's result handling.
                    intent.putExtra("BillOrder", GsonHelper.GetBaseGson().toJson(BillOrder));
                    mActivity.startActivityForResult(intent,0);
                }
            });
            Name.setClickable(true);
            Name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity,
                            ShopProductActivity.class);
                    // Only the ID is set on the new Shop. The product screen receives that minimal
                    // object as JSON.
                    Shop nShop = new Shop();
                    nShop.ID = BillOrder.ShopID;
                    intent.putExtra("Shop",
                            GsonHelper.GetBaseGson().toJson(nShop));
                    mActivity.startActivity(intent);
                }
            });
            // This is a click listener rather than a checked-change listener, so the setChecked
            // call in getView does not change the count.
            CheckBox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    boolean isChecked = ((CheckBox)v).isChecked();
                    BillOrder.isChecked = isChecked;
                    TextView Count = ((OrderManageActivity) mActivity).Count;
                    // Takes the current selection count from the activity's label, so that text
                    // must always parse as an integer. Integer.parseInt throws
                    // NumberFormatException otherwise. For example, "3" becomes "4" when a box is
                    // checked and 4 is stored in CheckedCount.
                    int count = Integer.parseInt(Count.getText().toString());
                    Count.setText(isChecked ? (count + 1) + "" : (count - 1) + "");
                    CheckedCount = isChecked ? (count + 1) : (count - 1);
                }
            });
            Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderManageActivity oma = (OrderManageActivity) mActivity;
                    // The activity receives the bill number and Index, and its dialog carries out
                    // the deletion.
                    oma.DeleteBillNo = BillOrder.BillNo;
                    oma.DeleteIndex = Index;
                    oma.ShowDeleteDialog();
                }
            });
            Pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local list shadows the adapter's BillOrders and holds just this order,
                    // because the payment screen expects a JSON array.
                    List<BillOrder> BillOrders = new ArrayList<BillOrder>();
                    BillOrders.add(BillOrder);
                    Gson gson = GsonHelper.GetBaseGson();
                    Intent intent = new Intent(mActivity, OrderPayManageActivity.class);
                    intent.putExtra("BillOrders", gson.toJson(BillOrders));
                    mActivity.startActivityForResult(intent,OrderPayManageActivity.ACTIVITY_ID);
                }
            });
            InMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gson gson = GsonHelper.GetBaseGson();
                    Intent intent = new Intent(mActivity, AddOrderCommentActivity.class);
                    intent.putExtra("BillOrder", gson.toJson(BillOrder));
                    mActivity.startActivityForResult(intent, AddOrderCommentActivity.ACTIVITY_ID);
                }
            });

            Payed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderManageActivity oma = (OrderManageActivity) mActivity;
                    oma.PayedIndex = Index;
                    // Maps state 1 to 2 and state 4 to 5, and any other state to 0. getView shows
                    // this button only in states 1 and 4.
                    oma.PayedChangeOrderState(BillOrder.ID,
                            BillOrder.BillOrder_StateID == 1 ? 2 : (BillOrder.BillOrder_StateID == 4 ? 5 : 0));
                }
            });
		}
	}

	/**
	 * Holds the views of one nested item. It is stored as the tag of the item view so getView can
	 * reuse it. Its onCreate attaches nothing.
	 */
	public class OrderItemViewHolder {
		public View Content;
		public TextView P_RMB;
        public TextView Name;
		public TextView Count;
		public TextView RMB;
		public ImageView Image;
		public BillOrder_Item BillOrder_Item;
		/**
		 * Back-reference to the row holder that owns this nested item view. It is set when the
		 * view is created.
		 */
		public  OrderShopItemViewHolder mOrderShopItemViewHolder;
        public LinearLayout ProdChooseContent;
		public void onCreate() {
		}
	}
}
