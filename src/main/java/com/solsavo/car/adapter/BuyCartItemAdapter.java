/*
 * Groups cart entries by shop and renders one row per shop, each holding a nested child view per
 * entry with checkbox, price, options and quantity editor. CreateData must run to build BcShops
 * from BuyCarts before anything shows, since getCount reads only BcShops. Check states live in the
 * BcShop and BcBuyCart wrappers, while quantities are written straight into the shared BuyCart
 * objects. Every notifyDataSetChanged first recomputes the checked total into HeJiRMB, a TextView
 * taken from the hosting BuyCartManageActivity. Deleting takes two steps: setDelChecked zeroes the
 * counts of checked entries, then onLocaBuyCartsChangCheckDel drops entries with count zero or
 * less and any shop left empty.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.ProductInfoActivity;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.buycart.BuyCartManageActivity;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Shop;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BuyCartItemAdapter extends BaseAdapter {
	public Activity mActivity ;
	
	public LayoutInflater mInflater ;
	public  TextView HeJiRMB ;
	public boolean isLoad = false ;
	public FinalBitmap mFinalBitmap ;
	
	public List<BuyCart> BuyCarts ;
	public List<BcShop> BcShops = new ArrayList<BcShop>();
	
	public BuyCartItemAdapter(Activity mActivity,List<BuyCart> BuyCarts){
		this.mActivity = mActivity  ;
		// The cast ties the adapter to BuyCartManageActivity; another Activity throws
		// ClassCastException here.
		this.HeJiRMB = ((BuyCartManageActivity)mActivity).HeJiRMB  ;
		mInflater = mActivity.getLayoutInflater();
		mFinalBitmap = FinalBitmap.create(mActivity);
		this.BuyCarts = BuyCarts;
	}
	/**
	 * Sets every shop and entry flag alike; the notify call then recomputes the total and redraws
	 * the checkboxes.
	 */
	public void setCheckedAll(boolean ischecked){
		for (int i = 0; i < BcShops.size(); i++) {
			BcShops.get(i).isChecked = ischecked ;
			for (int j = 0; j < BcShops.get(i).BcBuyCarts.size(); j++) {
				BcShops.get(i).BcBuyCarts.get(j).isChecked = ischecked ;
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Only marks entries by zeroing their counts; rows stay on screen until
	 * onLocaBuyCartsChangCheckDel removes entries with count zero or less.
	 */
	public void setDelChecked(){
		for (BcShop mBcShop:BcShops) {
			for (BcBuyCart mBcBuyCart:mBcShop.BcBuyCarts) {
				if(mBcBuyCart.isChecked){
					mBcBuyCart.BuyCart.Count = 0;
				}
			}
		}
	}
	/**
	 * Visibility applied to every entry's quantity editor in getView; onBuyCartsChangStart shows
	 * it and onBuyCartsChangEnd hides it.
	 */
	public int EDIT_VISIBLE = View.GONE ;
	/**
	 * Set true when a plus or minus button is tapped, and cleared by both onBuyCartsChangStart and
	 * onBuyCartsChangEnd.
	 */
	public boolean EDIT_ISCHANG = false ;
	/**
	 * Sums price times count over checked entries only. Mode 2 uses the group-buy price and adds
	 * nothing without GroupBuy; mode 3 multiplies by Dis and adds nothing unless isDis(). Example:
	 * mode 3, RMB 10, Dis 0.5, Count 3 adds 10*0.5*3 = 15.0.
	 */
	public void UpDateHeJiRMB(){
		double rmb = 0;
		for (BcShop mBcShop:BcShops) {

			for (BcBuyCart mBcBuyCart:mBcShop.BcBuyCarts) {
				if(mBcBuyCart.isChecked){
					// product mode 2: group buy, 3: discount
					switch (mBcBuyCart.BuyCart.Product.ProductModeID) {
						case 2:
							if(mBcBuyCart.BuyCart.Product.GroupBuy!=null){
								rmb+=mBcBuyCart.BuyCart.Product.GroupBuy.RMB*mBcBuyCart.BuyCart.Count ;
							}
						break;
						case 3:
							if(mBcBuyCart.BuyCart.Product.isDis()){
								rmb+=mBcBuyCart.BuyCart.Product.RMB*mBcBuyCart.BuyCart.Product.Dis*mBcBuyCart.BuyCart.Count ;
							}
						break;
						default:
							rmb+=mBcBuyCart.BuyCart.Product.RMB*mBcBuyCart.BuyCart.Count ;
						break;
					}
				}
			}
		}
		// The double is shown with Java's default formatting, so 15 appears as "15.0".
		HeJiRMB.setText(rmb+"");
	}
	/**
	 * Result follows shop order, then entry order within each shop.
	 */
	public List<BuyCart> getCheckedBuyCarts(){
		List<BuyCart> mBuyCarts = new ArrayList<BuyCart>();
		for (BcShop mBcShop:BcShops) {
			for (BcBuyCart mBcBuyCart:mBcShop.BcBuyCarts) {
				if(mBcBuyCart.isChecked){
					mBuyCarts.add(mBcBuyCart.BuyCart);
				}
			}
		}
		return mBuyCarts ;
	}
	public void onBuyCartsChangStart(){
		EDIT_VISIBLE = View.VISIBLE;
		EDIT_ISCHANG = false ;
		notifyDataSetChanged();
	}
	public void onBuyCartsChangEnd(){
		EDIT_VISIBLE = View.GONE;
		EDIT_ISCHANG = false ;
		notifyDataSetChanged();
	}
	/**
	 * Doomed entries are collected first and removed afterwards, since removing inside the
	 * for-each loops would throw ConcurrentModificationException. They are also taken out of
	 * BuyCarts so a later CreateData does not bring them back.
	 */
	public void onLocaBuyCartsChangCheckDel(){	
		List<BcShop> DelBcShops = new ArrayList<BcShop>();
		for (BcShop mBcShop:BcShops) {
			List<BcBuyCart> DelBcBuyCarts = new ArrayList<BcBuyCart>();
			List<BuyCart> DelBuyCarts = new ArrayList<BuyCart>();
			for (BcBuyCart mBcBuyCart:mBcShop.BcBuyCarts) {
				if(mBcBuyCart.BuyCart.Count<=0){
					DelBcBuyCarts.add(mBcBuyCart);
					DelBuyCarts.add(mBcBuyCart.BuyCart);
				}
			}
			BuyCarts.removeAll(DelBuyCarts);
			mBcShop.BcBuyCarts.removeAll(DelBcBuyCarts);
			if(mBcShop.BcBuyCarts.size()<=0){
				DelBcShops.add(mBcShop);
			}
		}
		BcShops.removeAll(DelBcShops);
		this.notifyDataSetChanged();
	}
	/**
	 * Rebuilds the grouping from scratch: shops appear in order of first occurrence, and fresh
	 * wrappers reset every check flag to false. Example: entries with shop IDs 5, 7, 5 give shop 5
	 * holding two entries, then shop 7 holding one. No refresh is triggered here.
	 */
	public void CreateData(){
		BcShops.clear();
		for (int i = 0; i < BuyCarts.size(); i++) {
			BuyCart mBuyCart = BuyCarts.get(i);
			BcShop mBcShop = isHasShop(mBuyCart.Shop.ID);
			if(mBcShop==null){
				mBcShop = new BcShop();
				// Only ID and Name are copied into the group's own Shop object.
				mBcShop.Shop.ID = mBuyCart.Shop.ID ;
				mBcShop.Shop.Name = mBuyCart.Shop.Name ;
				BcShops.add(mBcShop);		
			}
			BcBuyCart mBcBuyCart = new BcBuyCart();
			mBcBuyCart.BuyCart = mBuyCart ;
			mBcBuyCart.BcShop = mBcShop;
			mBcShop.BcBuyCarts.add(mBcBuyCart) ;
		}
	}
	/**
	 * Linear search by shop ID; returns null when no group has that ID yet.
	 */
	private BcShop isHasShop(int Sid){
		for (int i = 0; i < BcShops.size(); i++) {
			Shop mShop = BcShops.get(i).Shop ;
			if(mShop.ID==Sid){
				return BcShops.get(i);
			}
		}
		return null ;
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		// The total is refreshed before the list redraws, so every caller of notify also updates
		// HeJiRMB.
		UpDateHeJiRMB();
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return BcShops.size();
	}
	@Override
	public Object getItem(int position) {
		// No item object is exposed; rows are addressed through BcShops by position.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BcShop mBcShop = BcShops.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.buycart_shop_list_item, parent,false);
			BuyCartShopItemViewHolder holder = new BuyCartShopItemViewHolder();
			holder.Content = convertView;
			holder.CheckBox = (CheckBox)convertView.findViewById(R.id.CheckBox);
			holder.Name = (TextView)convertView.findViewById(R.id.Name);
			holder.Count = (TextView) convertView.findViewById(R.id.Count);
			holder.BuyCartContent = (LinearLayout) convertView.findViewById(R.id.BuyCart_Content);
			holder.onCreate();
			// Child views are built for this first shop's entries at once; the binding loop below
			// still adds or trims them for later shops.
			for (int i = 0; i < mBcShop.BcBuyCarts.size(); i++) {
				BuyCartItemViewHolder mBuyCartItemViewHolder = new BuyCartItemViewHolder();
				View mBuyCartItemViewHolderContent = mInflater.inflate(R.layout.buycart_list_item,null,false);
				mBuyCartItemViewHolderContent.setTag(mBuyCartItemViewHolder);
				holder.BuyCartContent.addView(mBuyCartItemViewHolderContent);
				mBuyCartItemViewHolder.Content = mBuyCartItemViewHolderContent ;
				mBuyCartItemViewHolder.CheckBox 			= (CheckBox)mBuyCartItemViewHolderContent.findViewById(R.id.CheckBox);
				mBuyCartItemViewHolder.Name 					= (TextView)mBuyCartItemViewHolderContent.findViewById(R.id.Name);
				mBuyCartItemViewHolder.Count 					= (TextView)mBuyCartItemViewHolderContent.findViewById(R.id.Count);
				mBuyCartItemViewHolder.RMB 					= (TextView)mBuyCartItemViewHolderContent.findViewById(R.id.RMB);
				mBuyCartItemViewHolder.Image 				= (ImageView)mBuyCartItemViewHolderContent.findViewById(R.id.Image);
				mBuyCartItemViewHolder.ProdChooseContent 	= (LinearLayout)mBuyCartItemViewHolderContent.findViewById(R.id.ProdChoose_Content);
				mBuyCartItemViewHolder.EditCountContent 		= (LinearLayout)mBuyCartItemViewHolderContent.findViewById(R.id.EditCount_Content);
				mBuyCartItemViewHolder.Count_Left_ib 		= (ImageButton)mBuyCartItemViewHolderContent.findViewById(R.id.Count_Left_ib);
				mBuyCartItemViewHolder.Count_Right_ib 		= (ImageButton)mBuyCartItemViewHolderContent.findViewById(R.id.Count_Right_ib);
				mBuyCartItemViewHolder.Count_et 				= (EditText)mBuyCartItemViewHolderContent.findViewById(R.id.Count_et);
				mBuyCartItemViewHolder.onCreate();
			}
			convertView.setTag(holder);
		}		
		BuyCartShopItemViewHolder holder = (BuyCartShopItemViewHolder)convertView.getTag();
		holder.BcShop = mBcShop ;
		holder.Name.setText(mBcShop.Shop.Name);	
		holder.CheckBox.setChecked(mBcShop.isChecked);
		// A recycled row may come from a shop with more entries, so surplus child views are
		// removed from the end.
		while(holder.BuyCartContent.getChildCount()>mBcShop.BcBuyCarts.size()){
			holder.BuyCartContent.removeViewAt(holder.BuyCartContent.getChildCount()-1);
		}
		int Count = 0 ;
		for (int i = 0; i < mBcShop.BcBuyCarts.size(); i++) {
			BcBuyCart mBcBuyCart = mBcShop.BcBuyCarts.get(i);
			BuyCart mBuyCart = mBcBuyCart.BuyCart ;
			BuyCartItemViewHolder mBuyCartItemViewHolder ;
			// Reuses the child view at this index when present, otherwise inflates and wires a new
			// one as in the inflation path above.
			if(holder.BuyCartContent.getChildAt(i)!=null){
				mBuyCartItemViewHolder = (BuyCartItemViewHolder)holder.BuyCartContent.getChildAt(i).getTag();
			}else{
				mBuyCartItemViewHolder = new BuyCartItemViewHolder();
				View mBuyCartItemViewHolderContent = mInflater.inflate(R.layout.buycart_list_item,null,false);
				mBuyCartItemViewHolderContent.setTag(mBuyCartItemViewHolder);
				holder.BuyCartContent.addView(mBuyCartItemViewHolderContent);
				mBuyCartItemViewHolder.Content = mBuyCartItemViewHolderContent ;
				mBuyCartItemViewHolder.CheckBox 			= (CheckBox)mBuyCartItemViewHolderContent.findViewById(R.id.CheckBox);
				mBuyCartItemViewHolder.Count 					= (TextView)mBuyCartItemViewHolderContent.findViewById(R.id.Count);
				mBuyCartItemViewHolder.Name 					= (TextView)mBuyCartItemViewHolderContent.findViewById(R.id.Name);
				mBuyCartItemViewHolder.RMB 					= (TextView)mBuyCartItemViewHolderContent.findViewById(R.id.RMB);
				mBuyCartItemViewHolder.Image 				= (ImageView)mBuyCartItemViewHolderContent.findViewById(R.id.Image);
				mBuyCartItemViewHolder.ProdChooseContent 	= (LinearLayout)mBuyCartItemViewHolderContent.findViewById(R.id.ProdChoose_Content);
				mBuyCartItemViewHolder.EditCountContent 		= (LinearLayout)mBuyCartItemViewHolderContent.findViewById(R.id.EditCount_Content);
				mBuyCartItemViewHolder.Count_Left_ib 		= (ImageButton)mBuyCartItemViewHolderContent.findViewById(R.id.Count_Left_ib);
				mBuyCartItemViewHolder.Count_Right_ib 		= (ImageButton)mBuyCartItemViewHolderContent.findViewById(R.id.Count_Right_ib);
				mBuyCartItemViewHolder.Count_et 				= (EditText)mBuyCartItemViewHolderContent.findViewById(R.id.Count_et);
				mBuyCartItemViewHolder.onCreate();
			}
			mBuyCartItemViewHolder.BcBuyCart = mBcBuyCart ;
			mBuyCartItemViewHolder.CheckBox.setChecked(mBcBuyCart.isChecked);
			mBuyCartItemViewHolder.Count.setText(mBuyCart.Count+"");
			// The shop header shows the sum of entry quantities, not the number of entries.
			Count+=mBuyCart.Count;
			// The plain name and price first; a recycled row must not keep another product's.
			mBuyCartItemViewHolder.Name.setText(mBuyCart.Product.Name);
			mBuyCartItemViewHolder.RMB.setText(mBuyCart.Product.RMB+"");
			switch (mBuyCart.Product.ProductModeID) {
				case 2:
					if(mBuyCart.Product.GroupBuy!=null){
						mBuyCartItemViewHolder.Name.setText(mBuyCart.Product.GroupBuy.Name);
						mBuyCartItemViewHolder.RMB.setText(mBuyCart.Product.GroupBuy.RMB+"");	
					}
				break;
				case 3:
					if(mBuyCart.Product.isDis()){
						mBuyCartItemViewHolder.Name.setText(mBuyCart.Product.DisPrefix+" "+mBuyCart.Product.Name);
						mBuyCartItemViewHolder.RMB.setText((mBuyCart.Product.RMB*mBuyCart.Product.Dis)+"");
					}
				break;
				default:
					mBuyCartItemViewHolder.Name.setText(mBuyCart.Product.Name);
					mBuyCartItemViewHolder.RMB.setText(mBuyCart.Product.RMB+"");
				break;
			}
			// The options panel is hidden when the entry has no ProdChooses.
			mBuyCartItemViewHolder.ProdChooseContent.setVisibility(mBuyCart.ProdChooses==null?View.GONE:View.VISIBLE);
			UiUtil.SetDataProdChooseViews(mActivity, mBuyCartItemViewHolder.ProdChooseContent, mBuyCart.ProdChooses);
			mBuyCartItemViewHolder.EditCountContent.setVisibility(EDIT_VISIBLE);
			mBuyCartItemViewHolder.Count_et.setText(mBuyCart.Count+"");
			// Plus 0 leaves the count unchanged but refreshes the minus button's enabled state and
			// both count texts.
			mBuyCartItemViewHolder.BuyCountChang(0);
			mFinalBitmap.display(mBuyCartItemViewHolder.Image, mBuyCart.Product.MinImage.URL, MyApplication.mLoadingBitmap);
		}
		holder.Count.setText(Count+"");
		return convertView;
	}
	/**
	 * Grouping wrapper holding the shop-level check state and the entries sharing that shop ID.
	 */
	public class BcShop {
		public Shop Shop = new Shop();
		public boolean isChecked = false ;
		public List<BcBuyCart> BcBuyCarts = new ArrayList<BcBuyCart>();
	}
	/**
	 * The back-reference lets an entry's checkbox recompute its shop's check state.
	 */
	public class BcBuyCart{
		public BcShop BcShop ;
		public BuyCart BuyCart ;
		public boolean isChecked =false ;	
	}
	public class BuyCartShopItemViewHolder{
		public View Content ;
		public CheckBox CheckBox ;
		public TextView Name ;	
		public TextView Count ;		
		public LinearLayout BuyCartContent ;
		public BcShop BcShop ;
		/**
		 * Tapping the name opens ShopProductActivity with a JSON Shop that carries only the ID.
		 */
		public void onCreate(){
			View.OnClickListener mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mActivity, ShopProductActivity.class);
					Shop nShop = new Shop() ;
					nShop.ID = BcShop.Shop.ID ;
					mIntent.putExtra("Shop", GsonHelper.GetBaseGson().toJson(nShop));	
					mActivity.startActivity(mIntent);	
				}
			};
			Name.setClickable(true);
			Name.setOnClickListener(mOnClickListener);
			
			CheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled when onClick runs, so this is the new state
					// to push down to every entry.
					boolean isChecked = ((CheckBox)v).isChecked();
					if(BcShop!=null){
						BcShop.isChecked = isChecked ;
						for (BcBuyCart mBcBuyCart:BcShop.BcBuyCarts) {
							mBcBuyCart.isChecked = isChecked ;
						}
						notifyDataSetChanged();
					}
				}
			});		
		}
	}
	public class BuyCartItemViewHolder{
		public View Content ;
		public CheckBox CheckBox ;
		public TextView Name ;	
		public TextView Count ;		
		public TextView RMB ;	
		public ImageView Image ;
		
		public LinearLayout ProdChooseContent ;
		
		public LinearLayout EditCountContent ;
		public ImageButton Count_Left_ib ;
		public ImageButton Count_Right_ib ;
		public EditText Count_et ;
		
		public BcBuyCart BcBuyCart = null ;
		public void onCreate(){
			View.OnClickListener mOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mActivity, ProductInfoActivity.class);
					Product nProduct = new Product();
					nProduct.ID = BcBuyCart.BuyCart.Product.ID ;
					mIntent.putExtra("Product", GsonHelper.GetBaseGson().toJson(nProduct));
					mActivity.startActivity(mIntent);
				}
			};
			Name.setClickable(true);
			Name.setOnClickListener(mOnClickListener);
			
			Image.setClickable(true);
			Image.setOnClickListener(mOnClickListener);
			
			
			CheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = ((CheckBox)v).isChecked();
					if(BcBuyCart!=null){
						BcBuyCart.isChecked = isChecked ;
						if(BcBuyCart.BcShop!=null){
							// the shop is checked only while all of its items are checked
							for (BcBuyCart mBcBuyCart:BcBuyCart.BcShop.BcBuyCarts) {
								// The first unchecked entry clears the shop flag and returns
								// early; both exits refresh exactly once.
								if(!mBcBuyCart.isChecked){
									BcBuyCart.BcShop.isChecked = false ;
									notifyDataSetChanged();
									return ;
								}
							}
							BcBuyCart.BcShop.isChecked = true ;
						}
						notifyDataSetChanged();
					}
				}
			});
			// EDIT_ISCHANG is set before the count changes, marking that quantities were edited in
			// this session.
			Count_Left_ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EDIT_ISCHANG = true;
					BuyCountChang(-1);
				}
			});
			Count_Right_ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EDIT_ISCHANG = true;
					BuyCountChang(1);
				}
			});
		}
		/**
		 * Writes the new count straight into the shared BuyCart and disables minus at zero.
		 * Example: count 2 and minus gives 1 with minus still enabled; minus again gives 0 and
		 * disables it, so the count cannot go below zero through this button. HeJiRMB is not
		 * recomputed here and keeps the old total until the next notifyDataSetChanged.
		 */
		private void BuyCountChang(int Plus){
			int count = BcBuyCart.BuyCart.Count+Plus;
			Count_Left_ib.setEnabled(count>0);
			Count_et.setText(count+"");
			Count.setText(count+"");
			BcBuyCart.BuyCart.Count = count;
		}
	}
}
