/*
 * Lays out a product list two per row: getCount reports the number of rows, and getView maps row N
 * to products 2N and 2N+1, filling a recycled ProductItemViewHolder with name, price, discount
 * styling and thumbnail. Each bind stores the product as a view tag on its cell and on its put
 * button. The adapter itself is registered as click listener once, when a row is inflated, and
 * onClick reads those tags. A cell tap opens the product detail screen; a put-button tap checks
 * stock and login, then starts one of two order-check screens depending on ShopID. mProducts is
 * read on every call, so it must hold the current data whenever the list redraws.
 */
package com.solsavo.car.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.activity.ProductInfoActivity;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.Product;
import com.solsavo.car.order.OrderCheckActivity;
import com.solsavo.car.order.OrderCheckHelper;
import com.solsavo.car.order.PointsOrderCheckActivity;
import com.solsavo.car.usermanage.UserLoginActivity;
import com.solsavo.car.util.UiUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ProductAdapter extends BaseAdapter  implements View.OnClickListener{

	/**
	 * Loads thumbnails asynchronously into the cell images; one instance is created per adapter
	 * from the activity.
	 */
	private FinalBitmap mFinalBitmap;
	
	public boolean isLoad = false;
	public List<Product> mProducts = null;
	/**
	 * Host activity: it supplies the Gson used to serialize intent extras and the resources for
	 * colors, and every startActivityForResult from onClick runs on it.
	 */
	public BaseActivity mActivity;
	public LayoutInflater mInflater;
	
	/**
	 * The adapter keeps the caller's list object itself, so later changes to that list are what
	 * getCount and getView read.
	 */
	public ProductAdapter(BaseActivity activity,List<Product> products) {
		mActivity = activity;
		mInflater = activity.getLayoutInflater();
		mProducts = products;
		mFinalBitmap = FinalBitmap.create(activity);
	}
	/**
	 * Views of one row: fields ending in 1 belong to the left product, fields ending in 2 to the
	 * right product, which may be hidden.
	 */
	public class  ProductItemViewHolder{
		public LinearLayout Item1;
		public TextView DisRMB1;
		public TextView Name1;
		public TextView RMB1;
		public ImageView Image1;
		public ImageButton Put1;
		
		public LinearLayout Item2;
		public TextView DisRMB2;
		public TextView Name2;
		public TextView RMB2;
		public ImageView Image2;
		public ImageButton Put2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// each row shows two products
		int index = position * 2;
		// Click listeners are attached only when a row is first inflated; later binds just change
		// tags, which onClick reads at tap time.
		ProductItemViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.prod_list_item, parent, false);
			holder = new ProductItemViewHolder();
			holder.Item1 = (LinearLayout) convertView.findViewById(R.id.Item1);
			holder.Item1.setOnClickListener(this);
			holder.Name1 = (TextView) convertView.findViewById(R.id.Name1);
			holder.RMB1 = (TextView) convertView.findViewById(R.id.RMB1);
			holder.DisRMB1 = (TextView) convertView.findViewById(R.id.DisRMB1);
			holder.Image1 = (ImageView) convertView.findViewById(R.id.Image1);
			holder.Put1 = (ImageButton) convertView.findViewById(R.id.Put1);
			holder.Put1.setOnClickListener(this);
			
			holder.Item2 = (LinearLayout) convertView.findViewById(R.id.Item2);
			holder.Item2.setOnClickListener(this);
			holder.Name2 = (TextView) convertView.findViewById(R.id.Name2);
			holder.RMB2 = (TextView) convertView.findViewById(R.id.RMB2);
			holder.DisRMB2 = (TextView) convertView.findViewById(R.id.DisRMB2);
			holder.Image2 = (ImageView) convertView.findViewById(R.id.Image2);
			holder.Put2 = (ImageButton) convertView.findViewById(R.id.Put2);
			holder.Put2.setOnClickListener(this);
			
			convertView.setTag(holder);
		}
		holder =  (ProductItemViewHolder) convertView.getTag();
		
		// getItem takes an index into mProducts, not a row position, so the row fetches index and
		// index+1; the second exists only if the list is long enough, e.g. 5 products give row 2
		// only product 4.
		Product Prod1 = getItem(index);
		Product Prod2 = null;
		if (index + 1 < mProducts.size()) {
			Prod2 = getItem(index + 1);
		}
		
		// Tags are reset on every bind so that a click on a recycled row acts on the product it
		// now shows.
		holder.Item1.setTag(Prod1);
		holder.Put1.setTag(Prod1);
		
		holder.Name1.setText(Prod1.Name);
		// ShopID 1 shows the price with the points suffix; every other shop shows an hourly and a
		// daily price built from RMB and RMB_Day.
		if(Prod1.ShopID != 1)
			holder.RMB1.setText("￥"+ UiUtil.doubleToString(Prod1.RMB) + "/时 ￥" + UiUtil.doubleToString(Prod1.RMB_Day) + "/天");
		else holder.RMB1.setText(UiUtil.doubleToString(Prod1.RMB) + "积分");
		// Mode 2 swaps in the group-buy name and price. Mode 3 with an active discount strikes
		// through the list price and shows RMB * Dis beside it, e.g. RMB 200 with Dis 0.8 shows
		// 160. The strike-through and DisRMB1 are cleared first, since rows are recycled.
		holder.RMB1.getPaint().setFlags(0); 
		holder.DisRMB1.setVisibility(View.GONE);
		switch (Prod1.ProductModeID) {
		case 2:
			if(Prod1.GroupBuy != null){
				holder.Name1.setText(Prod1.GroupBuy.Name);
				holder.RMB1.setText("￥"+UiUtil.doubleToString(Prod1.GroupBuy.RMB));
			}
			break;
		case 3:
			if(Prod1.isDis()){
				holder.Name1.setText(Prod1.DisPrefix+" "+Prod1.Name);
				holder.RMB1.setText("￥"+UiUtil.doubleToString(Prod1.RMB));
				holder.RMB1.setTextColor(mActivity.getResources().getColor(R.color.title_base_color));
				holder.RMB1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG); 
				
				holder.DisRMB1.setVisibility(View.VISIBLE);
				holder.DisRMB1.setText("￥"+UiUtil.doubleToString(Prod1.RMB * Prod1.Dis));
			}
			break;

		default:
			holder.RMB1.setTextColor(mActivity.getResources().getColor(R.color.title_base_color));
			break;
		}
		// The image is requested only when MinImage exists. FinalBitmap shows
		// MyApplication.mLoadingBitmap while it loads, and a product with no image shows it too.
		if (Prod1.MinImage != null) {
			mFinalBitmap.display(holder.Image1, Prod1.MinImage.URL,MyApplication.mLoadingBitmap);
		} else {
			holder.Image1.setImageBitmap(MyApplication.mLoadingBitmap);
		}
		
		// A last row from an odd product count has no second product; the right cell is made
		// INVISIBLE rather than GONE, so it keeps its place in the layout.
		if (Prod2 != null) {
			holder.Item2.setTag(Prod2);
			holder.Put2.setTag(Prod2);
			holder.Name2.setText(Prod2.Name);
			if(Prod2.ShopID != 1)
				holder.RMB2.setText("￥"+ UiUtil.doubleToString(Prod2.RMB) + "/时 ￥" + UiUtil.doubleToString(Prod2.RMB_Day) + "/天");
			else holder.RMB2.setText(UiUtil.doubleToString(Prod2.RMB) + "积分");
			holder.RMB2.getPaint().setFlags(0); 
			holder.DisRMB2.setVisibility(View.GONE);
			switch (Prod2.ProductModeID) {
			case 2:
				if(Prod2.GroupBuy != null){
					holder.Name2.setText(Prod2.GroupBuy.Name);
					holder.RMB2.setText("￥"+UiUtil.doubleToString(Prod2.GroupBuy.RMB));
				}
				break;
			case 3:
				if(Prod2.isDis()){
					holder.Name2.setText(Prod2.DisPrefix+" "+Prod2.Name);
					holder.RMB2.setText("￥"+UiUtil.doubleToString(Prod2.RMB));
					holder.RMB2.setTextColor(mActivity.getResources().getColor(R.color.title_base_color));
					holder.RMB2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG); 
					
					holder.DisRMB2.setVisibility(View.VISIBLE);
					holder.DisRMB2.setText("￥"+UiUtil.doubleToString(Prod2.RMB * Prod2.Dis));
				}
				break;

			default:
				holder.RMB2.setTextColor(mActivity.getResources().getColor(R.color.title_base_color));
				break;
			}
			if (Prod2.MinImage != null) {
				mFinalBitmap.display(holder.Image2, Prod2.MinImage.URL,MyApplication.mLoadingBitmap);
			} else {
				holder.Image2.setImageBitmap(MyApplication.mLoadingBitmap);
			}
			holder.Item2.setVisibility(View.VISIBLE);
		}else{
			holder.Item2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Rows needed at two products each: 0 products give 0, 1 gives 0 and is raised to 1 below,
		// 4 give 2, 5 give 2 + 1 = 3.
		int count = mProducts.size() / 2 + (mProducts.size() < 2 ? 0 : mProducts.size() % 2);
		if (mProducts.size() > 0 && count == 0) 
			count = 1;
		return count;
	}

	@Override
	public Product getItem(int position) {
		return mProducts.get(position);
	}

	/**
	 * Every row reports id 0; no stable ids are provided.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public void onClick(View v) {
		// Only views that got a Product tag in getView act on clicks.
		if (v.getTag() == null) {
			return;
		}
		Product prod = (Product) v.getTag();
		
		// Tapping a cell opens the detail screen with the product serialized to JSON. The result
		// returns to mActivity under ProductInfoActivity.ACTIVITY_ID.
		if (v.getId() == R.id.Item1 || v.getId() == R.id.Item2) {
			Intent intent = new Intent(mActivity, ProductInfoActivity.class);
			intent.putExtra("Product", mActivity.gson.toJson(prod));
			mActivity.startActivityForResult(intent, ProductInfoActivity.ACTIVITY_ID);
		}
		if (v.getId() == R.id.Put1 || v.getId() == R.id.Put2) {
			// With no stock left only a message is shown, one text for ShopID 1 and another for
			// every other shop, and no order starts.
			if (prod.Qty <= 0) {
				if(prod.ShopID != 1)
					Toast.makeText(mActivity, "该车型已被预约完", Toast.LENGTH_SHORT).show();
				else Toast.makeText(mActivity, "该商品已售罄", Toast.LENGTH_SHORT).show();
				return;
				
			}
			// Without a logged-in user the login screen is opened and the method returns, so
			// nothing is ordered on this tap.
			if(MyApplication.mApplication.getLoginUser() == null){
				Toast.makeText(mActivity, "请登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mActivity, UserLoginActivity.class);
				mActivity.startActivityForResult(intent, UserLoginActivity.ACTIVITY_ID);
				return;
			}
			
			// The order check is built from the tapped product and sent as JSON under
			// "OrderCheck"; ShopID decides whether OrderCheckActivity or PointsOrderCheckActivity
			// receives it, each with its own request code.
			OrderCheck mOrderCheck = OrderCheckHelper.CreateOrderCheck(prod, null, 1); 
			Intent intent = new Intent();
			
			if(prod.ShopID != 1){
				intent.setClass(mActivity, OrderCheckActivity.class);
				intent.putExtra("OrderCheck", mActivity.gson.toJson(mOrderCheck));
				mActivity.startActivityForResult(intent, OrderCheckActivity.ACTIVITY_ID);
			} else {
				intent.setClass(mActivity, PointsOrderCheckActivity.class);
				intent.putExtra("OrderCheck", mActivity.gson.toJson(mOrderCheck));
				mActivity.startActivityForResult(intent, PointsOrderCheckActivity.ACTIVITY_ID);
			}
			 
		}
	}
}
