/*
 * Lists orders for editing, one row per BillOrder in the public BillOrders list, with one nested
 * child view per order line in each row. getView inflates a row only when none is recycled, and
 * builds an OrderShopItemViewHolder whose onCreate wires every button once. On each call it then
 * points the holder at the current order, shows only the buttons that order's state allows, and
 * resizes and rebinds the nested line views. Button handlers read the holder's BillOrder field at
 * click time, so a recycled row acts on whichever order was bound last. Delete, ManageOpenCar and
 * Payed call methods on the hosting activity, which must be an OrderEditActivity for their casts
 * to succeed.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.BillOrder_Item;
import com.solsavo.car.model.CarClient;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.User;
import com.solsavo.car.order.AddOrderCommentActivity;
import com.solsavo.car.order.OrderEditActivity;
import com.solsavo.car.order.OrderPayManageActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.UiUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class OrderEditItemAdapter extends BaseAdapter {
	public boolean isLoad=false;
	public int Index;
	public FinalBitmap mFinalBitmap;//要记得初始化
	public List<BillOrder> BillOrders = new ArrayList<BillOrder>();
	public Activity mActivity;
	public OrderEditItemAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		mInflater = mActivity.getLayoutInflater();
		mFinalBitmap = FinalBitmap.create(mActivity);
	}

	public LayoutInflater mInflater;
	/**
	 * The login user is read once, when the adapter is built, and its Role.Level later decides
	 * whether state-2 orders offer the car-opening controls.
	 */
	User user=MyApplication.mApplication.getLoginUser();
	/**
	 * Per-row holder: the view references found once, the order currently bound, and the spinner's
	 * string list together with the ArrayAdapter that displays it.
	 */
	public class OrderShopItemViewHolder{
		public View Content;//用来给它加事件
		public TextView Name,Count,State;
		public LinearLayout BillOrder_ItemContent;
		public Button Delete,Pay,Payed;
		public Spinner ManageOpenCarSpinner;
		public Button ManageOpenCar;
		public Button InMsg;
		public BillOrder BillOrder;
		public List<String> ManageOpenCarSpinner_strs=new ArrayList<String>();
		/**
		 * The spinner adapter wraps this same list, so clearing and refilling the list and then
		 * calling notifyDataSetChanged is what updates the spinner's choices.
		 */
		public ArrayAdapter<String> ManageOpenCarSpinner_Adapter = new ArrayAdapter<String>(mActivity,
				R.layout.spinner_item, ManageOpenCarSpinner_strs);
		public TextView RMB,DayNo;
		/**
		 * Must run after all view fields are assigned, since each listener is attached to one of
		 * them; getView calls it once per inflated row, not on every bind.
		 */
		public void onCreate(){
			Content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			Name.setClickable(true);
			Name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in_ShopProductActivity = new Intent(mActivity,ShopProductActivity.class);
					// Only the shop ID is filled in, and the shop page receives this Shop as JSON
					// under the "Shop" extra.
					Shop nShop=new Shop();
					nShop.ID=BillOrder.ShopID;
					in_ShopProductActivity.putExtra("Shop", GsonHelper.GetBaseGson().toJson(nShop));
					mActivity.startActivity(in_ShopProductActivity);
				}
			});
			Delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderEditActivity oma=(OrderEditActivity)mActivity;
					// The bill number is stored on the activity before the dialog opens, so the
					// dialog's confirm step knows which order to delete.
					oma.DeleteBillNo=BillOrder.BillNo;
					oma.ShowDeleteDialog();
				}

				 
			});
			ManageOpenCar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderEditActivity oma=(OrderEditActivity)mActivity;
					// Spinner entries are CarClient IDs as strings, parsed back to an int; with no
					// car to pick, the tap sends nothing.
					if (ManageOpenCarSpinner_strs.isEmpty()) {
						return;
					}
					oma.ManageOpenCar
					(BillOrder.ID, Integer.valueOf (ManageOpenCarSpinner_strs.get(ManageOpenCarSpinner.getSelectedItemPosition())) );
				}

				 
			});
			ManageOpenCarSpinner.setAdapter(ManageOpenCarSpinner_Adapter);
			Payed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderEditActivity oma=(OrderEditActivity)mActivity;
					// The next state is derived from the current one: state 1 sends 2, state 4
					// sends 5, and any other state sends 0. getView shows this button only in
					// states 1 and 4.
					oma.PayedChangeOrderState
					(BillOrder.ID, 
							BillOrder.BillOrder_StateID==1?2:
							(BillOrder.BillOrder_StateID==4?5:0));//服务费触发条件为5 
				}

				 
			});
			Pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The payment screen takes a JSON list of orders, so the single order is
					// wrapped in a one-element list. Starting it for a result with its ACTIVITY_ID
					// routes the outcome back to the hosting activity.
					List<BillOrder> BillOrders =new ArrayList<BillOrder>();
					BillOrders.add(BillOrder);
					Gson gson=GsonHelper.GetBaseGson();
					Intent inOrderPay=new Intent(mActivity,OrderPayManageActivity.class);
					inOrderPay.putExtra("BillOrders", gson.toJson(BillOrders));
					mActivity.startActivityForResult(inOrderPay, OrderPayManageActivity.ACTIVITY_ID);
					
				}

				 
			});
			InMsg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Gson gson=GsonHelper.GetBaseGson();
					Intent	in =new Intent(mActivity,AddOrderCommentActivity.class);
					// The comment screen receives the whole order as JSON under "BillOrder";
					// getView offers this button only for state-5 orders whose FuwuFen is null.
					in.putExtra("BillOrder", gson.toJson(BillOrder));
					mActivity.startActivityForResult(in, AddOrderCommentActivity.ACTIVITY_ID);
				}

				 
			});
		}
		
	}
	/**
	 * Holder for one nested order-line view, stored as that view's tag so the binding loop can
	 * fetch it by child index; its onCreate attaches nothing.
	 */
	public class OrderItemViewHolder{
		public View Content;
		public ImageView Image;
		public TextView Name,Count,RMB,P_RMB;
		public LinearLayout ProdChooseContent;
		public BillOrder_Item BillOrder_Item;
		public void onCreate(){
			 
		 
		} 
		
	}
	 
	@Override
	public int getCount() {
		return BillOrders.size();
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
	/*
	 * 被集合中的对象动态改变时，界面得还反映动态改变
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// The order is read before inflation because the first nested layout is sized from this
		// order's line count.
		BillOrder mBillOrder = BillOrders.get(position);
			if (convertView == null)// 当前不可见视图若是空的，那么new一个新的
			{
				convertView = mInflater.inflate(R.layout.order_shop_list_item,
						parent, false);
				OrderShopItemViewHolder holder = new OrderShopItemViewHolder();
				
				holder.Content=convertView;
				holder.Name=(TextView) convertView.findViewById(R.id.Name);
				holder.State=(TextView) convertView.findViewById(R.id.State);
				holder.Count=(TextView) convertView.findViewById(R.id.Count);
				holder.RMB=(TextView) convertView.findViewById(R.id.RMB);
				holder.DayNo=(TextView) convertView.findViewById(R.id.DayNo);
				holder.BillOrder_ItemContent=(LinearLayout) convertView.findViewById(R.id.BillOrder_Item_Content);
				holder.Delete=(Button) convertView.findViewById(R.id.Delete);
				holder.Pay=(Button) convertView.findViewById(R.id.Pay);
				holder.Payed =(Button) convertView.findViewById(R.id.Payed );
				holder.ManageOpenCarSpinner= (Spinner) convertView.findViewById(R.id.ManageOpenCarSpinner);
				holder.ManageOpenCar=(Button) convertView.findViewById(R.id.ManageOpenCar);
				holder.InMsg=(Button) convertView.findViewById(R.id.InMsg);
				
				holder.onCreate();
 				//生成好布局
				for(int i=0;i<mBillOrder.BillOrder_Items.size();i++){
					OrderItemViewHolder mholder=new OrderItemViewHolder();
					View mholderView=mInflater.inflate(R.layout.order_list_item,null, false);
					mholderView.setTag(mholder);
					holder.BillOrder_ItemContent.addView(mholderView);
					mholder .Content=mholderView;
					mholder.P_RMB=(TextView)mholder.Content.findViewById(R.id.P_RMB);
					mholder.Name=(TextView)mholder.Content.findViewById(R.id.Name);
					mholder.Count=(TextView)mholder.Content.findViewById(R.id.Count);
					mholder.RMB=(TextView)mholder.Content.findViewById(R.id.RMB);
					mholder.Image=(ImageView)mholder.Content.findViewById(R.id.Image);
					mholder.ProdChooseContent=(LinearLayout)mholder.Content.findViewById(R.id.ProdChoose_Content);
					mholder.onCreate();
				}
				
				convertView.setTag(holder);
			}
			
			// 获取viewhoder中的视图并且为每个视图设置参数
			OrderShopItemViewHolder holder = (OrderShopItemViewHolder) convertView.getTag();
			// Assigning the order here is what retargets the click handlers created in onCreate.
			holder.BillOrder=mBillOrder;
			holder.Name.setText(mBillOrder.ShopName);
			holder.State.setText(mBillOrder.BillOrder_State!=null?
					mBillOrder.BillOrder_State.Name:"");
			holder.Count.setText(mBillOrder.Count+"");
			// A ShopID of 1 shows the amount with the points suffix instead of the ￥ prefix; the
			// same test picks the per-line price format further down.
			if(mBillOrder.ShopID!=1){
				holder.RMB.setText("￥"+UiUtil.doubleToString(mBillOrder.RealBuyRMB));
			}else{//积分订单
				holder.RMB.setText(UiUtil.doubleToString(mBillOrder.RealBuyRMB)+"积分"   );

			}
			holder.DayNo.setText(mBillOrder.DayNo+"");
			// Every action control is hidden first, so a recycled row never keeps buttons from a
			// previous order's state; the switch then reveals only the ones the current state
			// allows.
			holder.Delete.setVisibility(View.GONE);
			holder.InMsg.setVisibility(View.GONE);
			holder.ManageOpenCar.setVisibility(View.GONE);
			holder.ManageOpenCarSpinner.setVisibility(View.GONE);
			holder.Pay.setVisibility(View.GONE);
			holder.Payed.setVisibility(View.GONE);
			switch(mBillOrder.BillOrder_StateID){
			case 1:

				// In state 1, online payment shows Pay, offline payment shows Payed with its
				// collect label, and Delete is offered either way.
				if (mBillOrder.IsOnlinePay) {
					holder.Pay.setVisibility(mBillOrder.IsOnlinePay?
							View.VISIBLE:View.GONE);
				} 
				if(mBillOrder.IsOutlinePay){
					holder.Payed.setVisibility(View.VISIBLE);
					holder.Payed.setText("收款");
				}
				holder.Delete.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.Delete.setVisibility(View.VISIBLE);
				// Only role levels 8 and 9 see the car-opening controls.
				if(user.Role.Level==8||user.Role.Level==9){
					holder.ManageOpenCar.setVisibility(View.VISIBLE);
					holder.ManageOpenCarSpinner.setVisibility(View.VISIBLE);
					//----设置spinner值
					holder.ManageOpenCarSpinner_strs.clear();
					// The choices come only from the first order line's product, however many
					// lines the order has.
					for(CarClient carClient:holder.BillOrder.BillOrder_Items.get(0).Product.CarClients){//--------暂时设定只会出现一种构车载
						holder.ManageOpenCarSpinner_strs.add(carClient.ID+"");
					}
					holder.ManageOpenCarSpinner_Adapter.notifyDataSetChanged();
					//----结束
				}
				break;
			case 4:
				// In state 4, offline payment shows Payed with its top-up label; clicking it moves
				// the order to state 5.
				if(mBillOrder.IsOutlinePay){
					holder.Payed.setVisibility(View.VISIBLE);
					holder.Payed.setText("补款");
				}
				break;
			case 5:
				if(mBillOrder.FuwuFen==null){
					holder.InMsg.setVisibility(View.VISIBLE);
				}
				
				break;
			default:
				break;
			}
			
			// These two loops make the child count equal the line count: surplus children are
			// removed from the end and missing ones are appended. For example, a recycled row with
			// 3 children bound to a 1-line order drops 2, and one with 1 child bound to a 4-line
			// order gains 3.
			while(holder.BillOrder_ItemContent.getChildCount()>mBillOrder.BillOrder_Items.size()){
				holder.BillOrder_ItemContent.removeViewAt(holder.BillOrder_ItemContent.getChildCount()-1);
			}
			//复用的视图子项不足时补足布局
			while(holder.BillOrder_ItemContent.getChildCount()<mBillOrder.BillOrder_Items.size()){
				OrderItemViewHolder mholder=new OrderItemViewHolder();
				View mholderView=mInflater.inflate(R.layout.order_list_item,null, false);
				mholderView.setTag(mholder);
				holder.BillOrder_ItemContent.addView(mholderView);
				mholder .Content=mholderView;
				mholder.P_RMB=(TextView)mholder.Content.findViewById(R.id.P_RMB);
				mholder.Name=(TextView)mholder.Content.findViewById(R.id.Name);
				mholder.Count=(TextView)mholder.Content.findViewById(R.id.Count);
				mholder.RMB=(TextView)mholder.Content.findViewById(R.id.RMB);
				mholder.Image=(ImageView)mholder.Content.findViewById(R.id.Image);
				mholder.ProdChooseContent=(LinearLayout)mholder.Content.findViewById(R.id.ProdChoose_Content);
				mholder.onCreate();
			}
			// Child i is bound to line i, which the loops above guarantee exists.
			for(int i=0;i<mBillOrder.BillOrder_Items.size();i++){
				BillOrder_Item mBillOrder_Item =mBillOrder.BillOrder_Items.get(i);
				OrderItemViewHolder mholder=(OrderItemViewHolder) holder.BillOrder_ItemContent.getChildAt( i).getTag();
				mholder.BillOrder_Item=mBillOrder_Item;
				mholder.Name.setText(mBillOrder_Item.Name);//设置标题
				mholder.Count.setText(mBillOrder_Item.Count+"");
				// Non-points orders show each line's hourly rate (BuyRMB) and daily rate
				// (BuyRMB_Day), both formatted by UiUtil.doubleToString and joined into one
				// string.
				if(mBillOrder.ShopID!=1){//出租业务
					mholder.P_RMB.setText("租金：");
					mholder.RMB.setText("￥"+UiUtil.doubleToString(mBillOrder_Item.BuyRMB)+"/时 "
					 +"￥"+UiUtil.doubleToString(mBillOrder_Item.BuyRMB_Day)+"/天" );

				}else{//积分兑换物品
					mholder.P_RMB.setText("需：");
					mholder.RMB.setText(
							UiUtil.doubleToString(mBillOrder_Item.BuyRMB)+"积分"   );
				}
				
				// The choice area is hidden when ProdChooses is null; UiUtil then fills it from
				// that list either way.
				mholder.ProdChooseContent.setVisibility(
						mBillOrder_Item .ProdChooses==null?
								View.GONE:View.VISIBLE);
				//生成内容-----------
				UiUtil.SetDataProdChooseViews(mActivity,mholder.ProdChooseContent,mBillOrder_Item .ProdChooses);
				mFinalBitmap.display(mholder.Image, mBillOrder_Item.MinImageURL,
						MyApplication.mLoadingBitmap);

			}
			return convertView;
	}

}
