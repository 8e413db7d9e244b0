/*
 * Drives the order confirmation list. Each row is one shop, and it holds one row per cart line, a
 * choice between day and hourly rental with its dates, a payment type and an optional wallet
 * deduction. Holder listeners change the shared Shop, BuyCart and Voucher models and then call
 * notifyDataSetChanged. getView then copies the rental choices into each BuyCart and recomputes
 * the shop totals and the grand total. All rows share the Shops list, the wallet split in
 * WalletsUse and the activity's total TextView. The adapter must be built with an
 * OrderCheckActivity, and Shops must be filled before the list is shown.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.ProductInfoActivity;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.holder.ProdSearchHolder;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.ShopSearch;
import com.solsavo.car.model.Voucher;
import com.solsavo.car.order.OrderCheckActivity;
import com.solsavo.car.util.DateTimePickDialogUtil;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.UiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class OrderCheckItemAdapter extends BaseAdapter{

    public LayoutInflater mInflater;
	public Activity mActivity;

    /**
     * Visibility applied in getView to every cart row's quantity-editing controls.
     */
    public int EDIT_VISIBLE = View.GONE;
    /**
     * Set to true whenever a cart row's minus or plus button is pressed.
     */
    public boolean EDIT_ISCHANG = false;

	/**
	 * One list row per entry, in this order; getCount and getView index into it directly.
	 */
	public List<Shop> Shops = new ArrayList<Shop>();
	public OrderCheck OrderCheck;

	/**
	 * Wallet balance copied as a number from the activity in the constructor. A positive value
	 * shows the wallet checkbox, and the value caps the wallet deduction.
	 */
	public double UserWallets = 0;
	// The wallet part each shop takes, so that two shops never spend the same balance twice.
	public java.util.Map<Shop, Double> WalletsUse = new java.util.HashMap<Shop, Double>();
	public FinalBitmap mFinalBitmap;

	public boolean isLoad = false;

	/**
	 * The activity's grand-total view, rewritten by upDateHeJiRMB after each shop row is bound.
	 */
	public TextView HeJiRMB;

	public int getCount() {
		return Shops.size();
	}

	/**
	 * Rows are bound by position straight from Shops, so item lookups return null and the id is
	 * always 0.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Views of one shop row plus its rental-date controls. Listeners created in onCreate read the
	 * holder's Shop field at event time, and getView reassigns that field on every reuse, so they
	 * always act on the shop currently shown.
	 */
	public class BuyCartShopItemViewHolder
	{
		public View Content;
		public Shop Shop;

		public TextView Name;
		public TextView Count;

		public TextView HeJi;

		public LinearLayout BuyCartContent;

		public RadioGroup Pay_Type;

		public RadioButton OnlinePay;

		public RadioButton OutlinePay;

		public CheckBox WalletsPay;

		//选择日期
		public LinearLayout day_model;
		public LinearLayout day_start_date_content;
		public LinearLayout day_end_date_content;

		public TextView day_start_date;
		public TextView day_end_date;

		private AlertDialog day_model_dialog;
		public DatePicker day_model_view;

		public Spinner day_count_spinner;


		public LinearLayout time_model;
		public LinearLayout time_start_date_content;

		public TextView time_start_date;

		//选择方式
		public Spinner model_spinner;


		/**
		 * Content, Shop, Name, Pay_Type, both radio buttons and WalletsPay must be assigned before
		 * this runs. The remaining views are looked up here from Content.
		 */
		public void onCreate()
		{

			OnClickListener mOnClickListener = new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,ShopProductActivity.class);
					intent.putExtra("Shop", GsonHelper.GetBaseGson().toJson(Shop));
					mActivity.startActivity(intent);
				}
			};
			this.Name.setClickable(true);
			this.Name.setOnClickListener(mOnClickListener);

			// The two radio listeners keep IsOnlinePay and IsOutlinePay opposite. Switching fires
			// both, and each leaves the same pair of values.
			this.OnlinePay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Shop.IsOnlinePay = isChecked;
					Shop.IsOutlinePay = !isChecked;
				}
			});

			this.OutlinePay.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Shop.IsOnlinePay = !isChecked;
					Shop.IsOutlinePay = isChecked;
				}
			});

			// A click listener, unlike a checked-change listener, is not fired by the setChecked
			// call in getView. So rebinding a row does not start another refresh, while a user tap
			// stores the choice and recomputes the wallet split.
			this.WalletsPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final boolean isChecked = ((CheckBox) v).isChecked();
					Shop.IsWalletsPay = isChecked;
					notifyDataSetChanged();
				}
			});




			// Offline payment is the default when the shop allows it, and online is used
			// otherwise. If neither is allowed, the flags and the radio group are left as they
			// are.
			if(Shop.CanOutlinePay)
			{
				Shop.IsOutlinePay = true;
				Shop.IsOnlinePay = false;
				Pay_Type.check(this.OutlinePay.getId());
			}else if(Shop.CanOnlinePay){
				Shop.IsOutlinePay = false;
				Shop.IsOnlinePay = true;
				Pay_Type.check(this.OnlinePay.getId());
			}
			//选择日期，初始化参数
			day_model = (LinearLayout)Content.findViewById(R.id.day_model);

			day_start_date_content = (LinearLayout)Content.findViewById(R.id.day_start_date_content);
			day_start_date_content.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Each opening preloads the picker with the date currently shown as the start,
					// so the dialog reflects the last accepted choice.
					Calendar mCalendar = DateTimePickDialogUtil.getCalendarByStrDate(false,day_start_date.getText().toString());
					day_model_view.init(mCalendar.get(Calendar.YEAR),
							mCalendar.get(Calendar.MONTH),
							mCalendar.get(Calendar.DATE), new OnDateChangedListener() {
								public void onDateChanged(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {
								}
							});
					day_model_dialog.show();
				}
			});
			day_end_date_content = (LinearLayout)Content.findViewById(R.id.day_end_date_content);
			day_end_date_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			day_start_date = (TextView)Content.findViewById(R.id.day_start_date);
			day_start_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(false,null));

			// The end date is only ever written by call_day_end_text, as the start date plus the
			// chosen day count.
			day_end_date = (TextView)Content.findViewById(R.id.day_end_date);
			day_end_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(false,null));

			LinearLayout dateLayout = (LinearLayout) mActivity
					.getLayoutInflater().inflate(R.layout.common_date, null);
			day_model_view = (DatePicker) dateLayout.findViewById(R.id.datepicker);
			// Built once per holder and reused for every start-date tap. Its picker is the
			// day_model_view found just above.
			day_model_dialog = new AlertDialog.Builder(mActivity).setView(dateLayout).setTitle("选择预约日期")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Calendar mCalendar = Calendar.getInstance();
							mCalendar.set(day_model_view.getYear(), day_model_view.getMonth(), day_model_view.getDayOfMonth(), 0, 0, 0);
							// 7 days in milliseconds is 604,800,000. The picked day at 00:00:00
							// may be at most that far past the current moment, and not before today.
							long ahead = mCalendar.getTimeInMillis()-Calendar.getInstance().getTimeInMillis();
							// Examples: at 15:00, today at 00:00 gives -15 hours and is accepted,
							// while yesterday at 00:00 gives -39 hours and is rejected. The day 7
							// days ahead gives 6 days 9 hours and is accepted, but 8 days ahead
							// gives 7 days 9 hours and is rejected.
							if(1000l*60l*60l*24l*7l<ahead || ahead < -1000l*60l*60l*24l)
							{
								Toast.makeText(mActivity,
										"预约开始时间只能在未来7天内", Toast.LENGTH_SHORT).show();
								return;
							}
							day_start_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(false,mCalendar));
							// The end date follows the new start, using the spinner's current day
							// count.
							call_day_end_text(day_count_spinner.getSelectedItemPosition()+1);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			day_count_spinner = (Spinner)Content.findViewById(R.id.day_count_spinner);
			// Position p means p+1 rental days, so the seven entries cover 1 to 7 days.
			day_count_spinner.setAdapter(new ArrayAdapter<String>(mActivity,  R.layout.spinner_item, new String[]{"1","2","3","4","5","6","7"}));
			day_count_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
				                           View view, int position, long id) {
					call_day_end_text(position+1);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			//选择时间，初始化参数
			time_model = (LinearLayout)Content.findViewById(R.id.time_model);
			// Hidden until the mode spinner selects hourly rental.
			time_model.setVisibility(View.GONE);
			time_start_date_content = (LinearLayout)Content.findViewById(R.id.time_start_date_content);
			time_start_date_content.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					DateTimePickDialogUtil mDateTimePickDialogUtil=new DateTimePickDialogUtil(mActivity,time_start_date.getText().toString(),OrderCheckItemAdapter.this);
					mDateTimePickDialogUtil.dateTimePickDialog(time_start_date);
				}
			});
			time_start_date = (TextView)Content.findViewById(R.id.time_start_date);
			time_start_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(true,null));

			//选择方式，初始化参数
			model_spinner = (Spinner)Content.findViewById(R.id.model_spinner);
			// Position 0 is day rental and 1 is hourly rental. getView branches on this position
			// when pricing each cart line.
			model_spinner.setAdapter(new ArrayAdapter<String>(mActivity,  R.layout.spinner_item, new String[]{"日租车","时租车"}));
			model_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
				                           View view, int position, long id) {
					switch(position)
					{
						case 0:
							day_model.setVisibility(View.VISIBLE);
							time_model.setVisibility(View.GONE);
							break;
						case 1:
							day_model.setVisibility(View.GONE);
							time_model.setVisibility(View.VISIBLE);
							break;
					}
					// Forces getView to rerun, because the shop total depends on which mode is
					// selected.
					notifyDataSetChanged();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Preloads the mode, day count and start time from the last search. The day spinner
			// only has positions 0 to 6, so DayCount is expected to be 1 to 7; a DayCount of 3
			// selects position 2.
			ShopSearch mShopSearch = ProdSearchHolder.mShopSearch;
			if(mShopSearch!=null)
			{
				this.model_spinner.setSelection(mShopSearch.isDayModel?0:1);
				if(mShopSearch.isDayModel)
				{
					this.day_count_spinner.setSelection(mShopSearch.DayCount-1);
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.setTime(mShopSearch.StartTime);
					this.day_start_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(false,mCalendar));
					this.call_day_end_text(this.day_count_spinner.getSelectedItemPosition()+1);
				}else{
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.setTime(mShopSearch.StartTime);
					this.time_start_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(true, mCalendar));
				}
			}
		}



		//设置还车结束时间
		private void call_day_end_text(int count)
		{
			Calendar mCalendar = DateTimePickDialogUtil.getCalendarByStrDate(false,day_start_date.getText().toString());
			mCalendar.add(Calendar.DATE, count);
			day_end_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(false,mCalendar));
			notifyDataSetChanged();
		}
	}

	/**
	 * Views of one cart line inside a shop row. They are created in getView and found later
	 * through the row view's tag; BuyCart is rebound on every getView.
	 */
	public class BuyCartItemViewHolder
	{
		public View Content;
		public LinearLayout ProdChooseContent;
		public LinearLayout EditCountContent;
		public BuyCart BuyCart;

		public ImageButton Count_Left_ib;

		public ImageButton Count_Right_ib;

		public EditText Count_et;

		public ImageView Image;

		public TextView Name;
		public TextView Count;

		public TextView RMB;

		public void onCreate()
		{

			OnClickListener mOnClickListener = new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,ProductInfoActivity.class);
					// Only the ID is copied into a fresh Product, so the product screen receives
					// just the ID.
					Product nProduct = new Product();
					nProduct.ID = BuyCart.Product.ID;
					intent.putExtra("Product", GsonHelper.GetBaseGson().toJson(nProduct));
					// The product screen is started with its ACTIVITY_ID so its result can be
					// matched.
					mActivity.startActivityForResult(intent,ProductInfoActivity.ACTIVITY_ID);
				}
			};
			this.Name.setClickable(true);
			this.Name.setOnClickListener(mOnClickListener);
			this.Image.setClickable(true);
			this.Image.setOnClickListener(mOnClickListener);

			this.Count_Left_ib.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EDIT_ISCHANG = true;
					BuyCountChang(-1);
				}
			});
			this.Count_Right_ib.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EDIT_ISCHANG = true;
					BuyCountChang(1);
				}
			});
		}

		/**
		 * Adds i to the line quantity and shows it in both count views. The minus button is
		 * disabled once the count reaches 0, so these buttons cannot take it below 0. getView
		 * passes 0 to refresh the text and button state without changing the count. Shop totals
		 * update on the next getView pass, not here.
		 */
		private void BuyCountChang(int i)
		{
			int count = BuyCart.Count;
			count = count+i;
			this.Count_Left_ib.setEnabled(count > 0);
			this.Count_et.setText(count+"");
			this.Count.setText(count+"");
			BuyCart.Count = count;
		}
	}

	/**
	 * Binds one voucher's checkbox and its minus and plus buttons to a Voucher and its Shop. Every
	 * change goes through SelectVoucher and then refreshes the list.
	 */
	public class OrderCheckVoucherItemHolder
	{
		public Voucher Voucher;
		public Shop Shop;
		public CheckBox Name;
		public TextView Count;

		public ImageButton Count_Left_ib;

		public ImageButton Count_Right_ib;

		public EditText Count_et;

		public TextView RMB;
		public TextView HeJi;

		public void onCreate()
		{
			this.Name.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Voucher.isChecked = isChecked;
					// A delta of 0 recomputes the shop deduction for the new checked state.
					// Unchecking makes the reset loops set this voucher's count and deduction to 0
					// if it is in either of the shop's voucher lists.
					SelectVoucher(Voucher,Shop,0);
					notifyDataSetChanged();
				}
			});

			this.Count_Left_ib.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectVoucher(Voucher,Shop,-1);
					notifyDataSetChanged();
				}
			});

			this.Count_Right_ib.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectVoucher(Voucher,Shop,1);
					notifyDataSetChanged();
				}
			});
			// Each new holder starts the voucher unused, with both buttons disabled.
			Voucher.Count = 0;
			this.Count_et.setText(Voucher.Count+"");
			this.Count_Left_ib.setEnabled(false);
			this.Count_Right_ib.setEnabled(false);
		}

		/**
		 * Applies the delta, then checks four limits in turn, undoing the delta on the first that
		 * fails: 0 to VoucherItems.size(), the platform-wide stock shared across shops, the shop's
		 * RepeatVoucherCount and its MaxVoucherRMB. For example, with 2 items and a count of 2,
		 * adding 1 gives 3, which is above 2, so the count goes back to 2.
		 */
		public void SelectVoucher(Voucher Voucher,Shop Shop,int and) {
			int count = Voucher.Count;
			int max_count = Voucher.VoucherItems.size();
			Voucher.Count = Voucher.Count + and;
			if(Voucher.Count>max_count||Voucher.Count<0)
			{
				Voucher.Count = count;
				return ;
			}
			//检测全平台代购券
			for(int j=0;j<Shop.AllVouchers.size();j++)
			{
				Voucher _Voucher = Shop.AllVouchers.get(j);
				// Only this exact voucher object, checked and listed in the shop's AllVouchers, is
				// checked against other shops. For example, with 3 items, another shop using 2 and
				// this shop moving to 2, the sum is 4, which is above 3, so the change is
				// rejected.
				if(_Voucher.isChecked && Voucher.isChecked&&_Voucher==Voucher)
				{
					//统计全平台代购券是否超量
					int allhas_count = 0;

					for(int i=0;i<OrderCheckItemAdapter.this.Shops.size();i++)
					{
						Shop _Shop = OrderCheckItemAdapter.this.Shops.get(i);
						if(_Shop!=Shop)
						{
							for(int k=0;k<_Shop.AllVouchers.size();k++)
							{
								Voucher k_Voucher = _Shop.AllVouchers.get(k);
								// Other shops hold their own voucher objects, so they are matched
								// by ID rather than by identity.
								if(k_Voucher.ID==Voucher.ID)
								{
									allhas_count += k_Voucher.Count;
								}
							}
						}
					}
					if(Voucher.Count+allhas_count>Voucher.VoucherItems.size())
					{
						Toast.makeText(mActivity,
								"您使用全店铺代购券余量不足，请检查其他店铺的代购券使用。",Toast.LENGTH_SHORT).show();
						Voucher.Count = count;
						return ;
					}
				}
			}



			// The deduction is rebuilt from scratch over both lists: each checked voucher adds RMB
			// times Count, and unchecked ones are zeroed.
			Shop.kou = 0;
			int allcount = 0;
			for(int i=0;i<Shop.Vouchers.size();i++)
			{
				Voucher _Voucher = Shop.Vouchers.get(i);
				if(_Voucher.isChecked)
				{
					_Voucher.kou = _Voucher.RMB*_Voucher.Count;
					Shop.kou += _Voucher.kou;
					allcount += _Voucher.Count;
				}else{
					_Voucher.Count = 0;
					_Voucher.kou = 0;
				}
			}

			for(int j=0;j<Shop.AllVouchers.size();j++)
			{
				Voucher _Voucher = Shop.AllVouchers.get(j);
				if(_Voucher.isChecked)
				{
					_Voucher.kou = _Voucher.RMB*_Voucher.Count;
					Shop.kou += _Voucher.kou;
					allcount += _Voucher.Count;
				}else{
					_Voucher.Count = 0;
					_Voucher.kou = 0;
				}
			}

			// For example, with a limit of 2 and two vouchers at count 1, raising one to 2 gives
			// 3. The count reverts, and kou swaps that voucher's new amount for the one at its old
			// count.
			if(allcount>Shop.RepeatVoucherCount)
			{
				Toast.makeText(mActivity,
						"您使用代购券大于该店铺限用代购券数量",Toast.LENGTH_SHORT).show();
				Voucher.Count = count;
				Shop.kou -= Voucher.kou;
				Voucher.kou = Voucher.isChecked ? Voucher.RMB*count : 0;
				Shop.kou += Voucher.kou;
				return ;
			}
			// For example, with a limit of 50 and an RMB of 20, going from 2 to 3 gives 60. The
			// count goes back to 2, and kou returns to 40.
			if(Shop.kou>Shop.MaxVoucherRMB)
			{
				Toast.makeText(mActivity,
						"您使用代购券金额大于该店铺限用代购券金额",Toast.LENGTH_SHORT).show();
				Voucher.Count = count;
				Shop.kou -= Voucher.kou;
				Voucher.kou = Voucher.isChecked ? Voucher.RMB*count : 0;
				Shop.kou += Voucher.kou;
			}
		}

	}

	//计算当前总计
	private void upDateHeJiRMB() {
		double heji = 0;
		for (int i = 0; i < this.Shops.size(); i++) {
			Shop mShop = this.Shops.get(i);
			heji += mShop.HeJi;
		}
		this.HeJiRMB.setText(UiUtil.doubleToString(heji));
	}

	/**
	 * Holder listeners call this to rerun getView, which is where every total is recomputed.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}


    /**
     * Builds or reuses the shop row, copies the rental choices into each BuyCart and works out the
     * shop total after vouchers and wallet. The tag cast assumes every recycled view was made by
     * this method.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

		Shop mShop = this.Shops.get(position);

		BuyCartShopItemViewHolder holder;
		// Cart rows and listeners are created only here. Recycled views reuse them through the
		// tag; one with fewer cart rows than this shop has is built anew.
		if (convertView == null || ((BuyCartShopItemViewHolder) convertView.getTag()).BuyCartContent.getChildCount() < mShop.BuyCarts.size()) {
			convertView = this.mInflater.inflate(R.layout.ordercheck_shop_list_item, parent,false);
			holder = new BuyCartShopItemViewHolder();
			holder.Shop = mShop;
			holder.Content = convertView;
			holder.Name = (TextView)convertView.findViewById(R.id.Name);
			holder.Count = (TextView)convertView.findViewById(R.id.Count);

			holder.HeJi = (TextView)convertView.findViewById(R.id.HeJi);
			holder.BuyCartContent = (LinearLayout)convertView.findViewById(R.id.BuyCart_Content);
			holder.Pay_Type = (RadioGroup) convertView.findViewById(R.id.Pay_Type);

			holder.OnlinePay = (RadioButton) convertView.findViewById(R.id.OnlinePay);
			holder.OutlinePay = (RadioButton) convertView.findViewById(R.id.OutlinePay);

			holder.WalletsPay = (CheckBox) convertView.findViewById(R.id.WalletsPay);

			holder.onCreate();

            for(int i=0;i<mShop.BuyCarts.size();i++)
            {
                BuyCartItemViewHolder mholder = new BuyCartItemViewHolder();
			    View mholderView = this.mInflater.inflate(R.layout.ordercheck_list_item,null,false);
                // The tag lets the binding loop below find each line's holder by child index.
                mholderView.setTag(mholder);
                holder.BuyCartContent.addView(mholderView);
                mholder.Content = mholderView;

                mholder.Name = (TextView)mholderView.findViewById(R.id.Name);
                mholder.Count = (TextView)mholderView.findViewById(R.id.Count);

                mholder.RMB = (TextView) mholderView.findViewById(R.id.RMB);

                mholder.Image = (ImageView)mholderView.findViewById(R.id.Image);

                mholder.ProdChooseContent = (LinearLayout)mholderView.findViewById(R.id.ProdChoose_Content);

                mholder.EditCountContent = (LinearLayout)mholderView.findViewById(R.id.EditCount_Content);
                mholder.Count_Left_ib = (ImageButton)mholderView.findViewById(R.id.Count_Left_ib);
                mholder.Count_Right_ib = (ImageButton)mholderView.findViewById(R.id.Count_Right_ib);
                mholder.Count_et = (EditText)mholderView.findViewById(R.id.Count_et);


                mholder.onCreate();
            }
			convertView.setTag(holder);
		} else {
			holder = (BuyCartShopItemViewHolder) convertView.getTag();
		}


		// Count sums quantities, and HeJi sums day-rental prices. kou is the voucher deduction
		// last set by SelectVoucher.
		int Count = 0;
		double HeJi = 0d;

		double kou = mShop.kou;
		// Must come before the radio check below, because checking fires the radio listeners,
		// which write the flags of holder.Shop.
		holder.Shop = mShop;
		holder.Name.setText(mShop.Name);

		holder.OnlinePay.setEnabled(mShop.CanOnlinePay);
		holder.OutlinePay.setEnabled(mShop.CanOutlinePay);

		// Restores this shop's own payment choice on a reused row. If neither flag is set, the
		// previous check stays.
		if(mShop.IsOnlinePay)
		{
			holder.Pay_Type.check(holder.OnlinePay.getId());
		}else if(mShop.IsOutlinePay){
			holder.Pay_Type.check(holder.OutlinePay.getId());
		}

		holder.WalletsPay.setVisibility(UserWallets>0?View.VISIBLE:View.GONE);
		holder.WalletsPay.setText("使用钱包余额付款 钱包余额：￥"+UserWallets);
		// Restores this shop's wallet choice. This does not trigger the click listener.
		holder.WalletsPay.setChecked(mShop.IsWalletsPay);

        // Trims surplus cart rows from the end so the child count is no larger than
        // mShop.BuyCarts. Rows are only ever inflated when the shop row is built.
        while(holder.BuyCartContent.getChildCount()>mShop.BuyCarts.size()){
            holder.BuyCartContent.removeViewAt(holder.BuyCartContent.getChildCount() - 1);
        }
        for(int i=0;i<mShop.BuyCarts.size();i++)
        {
            BuyCart mBuyCart = mShop.BuyCarts.get(i);
            BuyCartItemViewHolder mholder = (BuyCartItemViewHolder)holder.BuyCartContent.getChildAt(i).getTag();
            mholder.BuyCart = mBuyCart;
            mholder.Count.setText(mBuyCart.Count + "");
			Count += mBuyCart.Count;



            mholder.Name.setText(mBuyCart.Product.Name);
            mholder.RMB.setText("￥" + UiUtil.doubleToString(mBuyCart.Product.RMB) + "/时  ￥" + UiUtil.doubleToString(mBuyCart.Product.RMB_Day)+ "/天");

			double heji = mBuyCart.Product.RMB_Day * mBuyCart.Count;
            // Day mode adds day price times quantity times days, so an RMB_Day of 100, a quantity
            // of 2 and 3 days add 600. Hourly mode adds no price and only stores the start time.
            if(holder.model_spinner.getSelectedItemPosition()==0)
			{
				mBuyCart.DayCount = holder.day_count_spinner.getSelectedItemPosition()+1;
				HeJi += heji*mBuyCart.DayCount;
				// getView is where the chosen days, start time and mode are written into each
				// BuyCart.
				mBuyCart.StartTime = DateTimePickDialogUtil.getCalendarByStrDate(false,holder.day_start_date.getText().toString()).getTime();
				mBuyCart.IsDayModel = true;
			}else{
				mBuyCart.StartTime = DateTimePickDialogUtil.getCalendarByStrDate(true,holder.time_start_date.getText().toString()).getTime();
				mBuyCart.IsDayModel = false;
			}

            mholder.ProdChooseContent.setVisibility(mBuyCart.ProdChooses==null?View.GONE:View.VISIBLE);
            UiUtil.SetDataProdChooseViews(mActivity,mholder.ProdChooseContent,mBuyCart.ProdChooses);

			mholder.EditCountContent.setVisibility(EDIT_VISIBLE);
            // A delta of 0 refreshes the minus button for the current quantity.
            mholder.BuyCountChang(0);

			mholder.Count_et.setText(mBuyCart.Count+"");

            // Loads the thumbnail, passing MyApplication.mLoadingBitmap as the image to use while
            // loading.
            mFinalBitmap.display(mholder.Image,mBuyCart.Product.MinImage.URL, MyApplication.mLoadingBitmap);
        }


		holder.Count.setText(Count+"");
		// The subtotal is clamped at zero, so a total of 600 with a deduction of 650 gives 0.
		mShop.HeJi = (HeJi-kou)<0?0:(HeJi-kou);
		// Subtracts the smaller of the wallet balance the other shops leave and the shop total, so
		// the total never goes below zero. For example, a total of 300 with a balance of 120 leaves
		// 180, and a balance of 500 leaves 0; a second shop then has only what the first left.
		double WalletsLeft = UserWallets;
		for (Shop other : Shops) {
			if (other != mShop && WalletsUse.containsKey(other)) WalletsLeft -= WalletsUse.get(other);
		}
		// An unchecked wallet stores 0 here, which releases this shop's share for shops bound
		// afterwards.
		WalletsUse.put(mShop, holder.WalletsPay.isChecked()?Math.min(WalletsLeft, mShop.HeJi):0);
		mShop.HeJi -= WalletsUse.get(mShop);
		holder.HeJi.setText(UiUtil.doubleToString(mShop.HeJi));
		// Rewritten after each shop row, so the grand total includes this shop's latest figure.
		upDateHeJiRMB();
		return convertView;
	}

	/**
	 * mActivity must be an OrderCheckActivity. Its total view and wallet balance are read once
	 * here, so later balance changes in the activity are not seen.
	 */
	public OrderCheckItemAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		this.HeJiRMB = ((OrderCheckActivity)mActivity).HeJiRMB;
		this.UserWallets = ((OrderCheckActivity)mActivity).UserWallets;
		mInflater = this.mActivity.getLayoutInflater();
		this.mFinalBitmap = FinalBitmap.create(mActivity);
	}
}
