/*
 * Shows one product fetched from the server and lets the user reserve, redeem, order or add it to
 * the cart. onCreate builds a two-page pull-to-next pager, the bottom buttons and a shared
 * quantity-and-options dialog, reads the "Product" extra and calls LoadData. LoadData posts that
 * product to the server, and on success stores the reply in NewProduct and calls LoadView, which
 * fills views that onStart looked up inside the two page fragments. The fields BuyCount,
 * MaxBuyCount, isGroupBuy and isDis link LoadView to the dialog handlers. For discounts, a
 * background thread wakes the handler every second to redraw a countdown.
 */
package com.solsavo.car.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.adapter.ImagePagerAdapter;
import com.solsavo.car.buycart.BuyCartHelper;
import com.solsavo.car.buycart.BuyCartManageActivity;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.Image;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.ProdChoose;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.order.OrderCheckActivity;
import com.solsavo.car.order.OrderCheckHelper;
import com.solsavo.car.order.PointsOrderCheckActivity;
import com.solsavo.car.usermanage.UserLoginActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.UiUtil;
import com.solsavo.car.util.Util;
import com.solsavo.car.view.ScaleImageView;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.mingle.pulltonextlayout.PullToNextAdapter;
import com.mingle.pulltonextlayout.PullToNextLayout;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class ProductInfoActivity extends BaseActionActivity {
	public static final int ACTIVITY_ID = 675;

	public PullToNextLayout pullToNextLayout;
	private PullToNextAdapter pullToNextLayoutAdapter;

	private product_into_1_fragment m_product_into_1_fragment;
	/**
	 * Inflates the first page and keeps its root in a public field, so onStart can find the info
	 * views inside it; onStart therefore needs this onCreateView to have run. The cast means the
	 * root of product_info_1 must be a ScrollView.
	 */
	private class product_into_1_fragment extends Fragment{
		
		public ScrollView product_into_1;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			product_into_1 = (ScrollView)inflater.inflate(R.layout.product_info_1,container,false);
			return product_into_1;
		}
	}
	
	private product_into_2_fragment m_product_into_2_fragment;
	/**
	 * The second page, built the same way as the first from product_info_2; onStart reads the
	 * detail text and both image containers from its root.
	 */
	private class product_into_2_fragment extends Fragment{
		
		public ScrollView product_into_2;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			product_into_2 = (ScrollView)inflater.inflate(R.layout.product_info_2,container,false);
			return product_into_2;
		}
	}
	
	private TextView ProductName;
	private ImageView Go_To_Msg;
	private Button Put;
	private TextView P_RMB;
	private TextView RMB;
	private TextView point;
	private LinearLayout point_content;
	private LinearLayout car_content;
	private TextView RMB_Day;
	private TextView P_BuyQty;
	private TextView BuyQty;
	private TextView Qty;
	private TextView ProdInfo;
	
	//倒计时
	private LinearLayout Time_Content;
	private TextView Time;
	//特价
	private LinearLayout Dis_Content;
	private TextView Dis;
	private TextView DisRMB;
	//团购
	private TextView GroupBuyName;
	private LinearLayout GroupBuyRMB_Content;
	private TextView GroupBuyRMB;
	private TextView OnlyCount;
	private LinearLayout GroupBuyInfo_Content;
	private TextView GroupBuyInfo;
	//联系方式
	private LinearLayout QQ;
	private LinearLayout Weixin;
	private LinearLayout Phone;
	//底部导航
	private ImageButton Buy_Cart;
	private Button Add_to_BuyCart;
	private Button Go_To_Order;
	//商品简介
	private TextView ProdDetailInfo;
	private LinearLayout Prod_Note_Img_into;
	private LinearLayout Prod_Imgs_Into;
	
	/**
	 * Created in onCreate, before any LoadView can run, and used by both image builders to load
	 * URLs into views with MyApplication.mLoadingBitmap as the placeholder.
	 */
	private FinalBitmap mFinalBitmap;
	
    private ViewPager mImagePager;
    private UnderlinePageIndicator mIndicator;
    private ImagePagerAdapter mImagePagerAdapter;
    /**
     * These two lists are handed to each ImagePagerAdapter made in onStart. LoadView clears and
     * refills these same objects and then notifies the adapter, so they must never be replaced
     * with new lists.
     */
    private List<View> mViews = new ArrayList<View>();
    private List<String> mTitles = new ArrayList<String>();
	
	/**
	 * One dialog serves both "order now" and "add to cart". Each bottom button sets the title and
	 * replaces the OK listener before showing it, so the button tapped last decides what OK does.
	 */
	private Dialog mDialog;
	private LinearLayout mDialogContentView;
	private LinearLayout ProdChooseContent;
	private TextView mDialogTitle;
	private TextView Count_MaxQty;
	private EditText Count_et;
	private ImageButton Count_Left_ib;
	private ImageButton Count_Right_ib;
	private Button mDialogOkBtn;
	private ImageView mDialogClose;
	
	/**
	 * Stepper state for the dialog. BuyCountChang caps BuyCount at MaxBuyCount, and LoadView sets
	 * MaxBuyCount to the stock Qty or, for a group buy, to its per-user limit.
	 */
	public int BuyCount = 1;
	public int MaxBuyCount = 1;
	
	private View ContentView;
	
	/**
	 * SampleProduct is the product parsed from the intent and is sent to the server as the
	 * request. NewProduct is the full product from the reply and is null until LoadData succeeds.
	 */
	private Product SampleProduct;
	public Product NewProduct;
	/**
	 * Both flags are set only in LoadView and never cleared. They switch the checks in the dialog
	 * handlers and the struck-through price display.
	 */
	private boolean isGroupBuy = false;
	private boolean isDis = false;
	private Thread EndTimeThread;
	private Date EndTime;
    /**
     * Created on the thread that builds the activity and run there, so it may touch views. Each
     * message from EndTimeRunnable redraws the countdown from the current time; the message itself
     * carries nothing.
     */
    Handler handler = new Handler(){
    	
		@Override
		public void handleMessage(Message msg) {
			try {
				if(EndTime != null){
					// The result is treated as seconds. For 3725: 3725 / 3600 = 1 hour, 3725 %
					// 3600 = 125, 125 / 60 = 2 minutes and 125 % 60 = 5 seconds. Hours do not wrap
					// at 24, so 90000 seconds shows 25 hours.
					long Mseconds = Util.secondsBetween(new Date(), EndTime);
					long Hour = Mseconds / (60 * 60);
					long Minute = (Mseconds % (60 * 60)) / 60;
					long Second = (Mseconds % (60 * 60)) % 60;
					
					// Once time runs out, both purchase buttons are disabled and the ticking
					// thread is interrupted and dropped, so the countdown stops updating.
					if(Mseconds <= 0){
						Time.setText("已截止");
						Add_to_BuyCart.setEnabled(false);
						Go_To_Order.setEnabled(false);
						if(EndTimeThread != null){
							EndTimeThread.interrupt();
							EndTimeThread = null;
						}
					}else{
						// Parts are not zero-padded: 3725 seconds shows as "1 : 2 : 5".
						Time.setText(Hour + " : " + Minute + " : " + Second);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_info);
		
		ContentView = findViewById(R.id.ContentView);
		// Hidden until LoadView has a server product to show, so a failed or pending load never
		// shows empty fields.
		ContentView.setVisibility(View.GONE);
		
		pullToNextLayout = (PullToNextLayout)ContentView.findViewById(R.id.pullToNextLayout);
		
		
		// Starts from an empty list. The info page is added first and the image-detail page
		// second, and that order is the order the user pulls through.
		pullToNextLayoutAdapter = new PullToNextAdapter(getSupportFragmentManager(), new ArrayList<Fragment>());
		
		m_product_into_1_fragment = new product_into_1_fragment();
		m_product_into_2_fragment = new product_into_2_fragment();
		pullToNextLayoutAdapter.addItem(m_product_into_1_fragment);
		pullToNextLayoutAdapter.addItem(m_product_into_2_fragment);
	
		pullToNextLayout.setAdapter(pullToNextLayoutAdapter);
		
		Go_To_Msg = (ImageView)findViewById(R.id.Msg);
		Go_To_Msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ProductCommentActivityIntent = new Intent(ProductInfoActivity.this,ProductCommentActivity.class);
				// The comment screen gets the product from the intent, not the server copy, so it
				// works before the load finishes.
				ProductCommentActivityIntent.putExtra("Product", gson.toJson(SampleProduct));
				startActivity(ProductCommentActivityIntent);
			}
		});
		
		Go_To_Order = (Button)findViewById(R.id.Go_To_Order);
		Go_To_Order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replacing the OK listener each time, rather than setting it once, lets the same
				// dialog act as the order form here and as the cart form under Add_to_BuyCart.
				mDialogTitle.setText("立即配送"); 
				mDialogOkBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent Intent = new Intent();
						// Reads the typed text, not the BuyCount field, so a typed value is
						// checked here only against zero and the group-buy limit. An empty field
						// counts as zero.
						int BuyCount = Count_et.length() == 0 ? 0 : Integer.valueOf(Count_et.getText().toString());
						if(BuyCount <= 0){
							Toast.makeText(ProductInfoActivity.this, "请选择购买数量", Toast.LENGTH_SHORT).show();
						}else{
							if(MyApplication.mApplication.getLoginUser() == null){
								Toast.makeText(ProductInfoActivity.this, "请登录", Toast.LENGTH_SHORT).show();
								Intent.setClass(ProductInfoActivity.this, UserLoginActivity.class);
								// UserLoginActivity.ACTIVITY_ID has no case in onActivityResult, so returning
								// from login only brings the user back here.
								startActivityForResult(Intent,UserLoginActivity.ACTIVITY_ID);
							}else{
								List<ProdChoose> ProdChooses = UiUtil.GetCheckProdChooses(ProdChooseContent);
								// Stops when the chooser returns a non-null list with fewer
								// choices than the product has choice headers, as the cart does.
								// A null list passes through.
								if(ProdChooses != null && ProdChooses.size() < NewProduct.ProdChooseHeaders.size()){
									Toast.makeText(ProductInfoActivity.this, "请选择", Toast.LENGTH_SHORT).show();
								}else{
									Intent.setClass(ProductInfoActivity.this, OrderCheckActivity.class);
									// A group buy caps the typed count at GroupBuy.OnlyCount. For
									// example, with OnlyCount 2, a typed 3 is refused and the
									// dialog stays open.
									if(isGroupBuy && BuyCount > NewProduct.GroupBuy.OnlyCount){
										Toast.makeText(ProductInfoActivity.this, "你的购买数量不能大于限购数量", Toast.LENGTH_SHORT).show();
									}else{
										// The order uses the typed count and the chosen options.
										// For a fixed-price order of this kind, see Put in
										// LoadView.
										OrderCheck mOrderCheck = OrderCheckHelper.CreateOrderCheck(NewProduct, ProdChooses, BuyCount);
										Intent.putExtra("OrderCheck", gson.toJson(mOrderCheck));
										// OrderCheckActivity.ACTIVITY_ID is the one onActivityResult watches
										// for to close this screen after a completed order.
										startActivityForResult(Intent,OrderCheckActivity.ACTIVITY_ID);
										mDialog.dismiss();
									}
								}
							}
						}
					}
				});
				// Showing the dialog fires the OnShowListener. That rewrites the count field from
				// BuyCount, so text typed during an earlier opening is dropped.
				mDialog.show();
			}
		});
		
		Buy_Cart = (ImageButton)findViewById(R.id.BuyCart);
		Buy_Cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog, if it is open, before moving to the cart screen.
				mDialog.dismiss();
				Intent myIntent = new Intent(ProductInfoActivity.this,BuyCartManageActivity.class);
				startActivity(myIntent);
			}
		});
		
		Add_to_BuyCart = (Button)findViewById(R.id.Add_to_BuyCart);
		Add_to_BuyCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogTitle.setText("加入购物车"); 
				mDialogOkBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				    	BuyCart mBuyCart = new BuyCart();
						// Read from the text field as in the order handler; an empty field counts
						// as zero and is refused below.
						int BuyCount = Count_et.length() == 0 ? 0 : Integer.valueOf(Count_et.getText().toString());
						if(BuyCount <= 0){
							Toast.makeText(ProductInfoActivity.this, "请选择购买数量", Toast.LENGTH_SHORT).show();
						}else{
							// Group-buy products and products with any vouchers are refused before
							// the options are checked. Such products can only go through
							// Go_To_Order.
							if(isGroupBuy){
								Toast.makeText(ProductInfoActivity.this, "团购商品不能加入购物车，请直接购买，谢谢！", Toast.LENGTH_SHORT).show();
							}else if(NewProduct.Vouchers.size() > 0){
								Toast.makeText(ProductInfoActivity.this, "代购卷 商品不能加入购物车，请直接购买，谢谢！", Toast.LENGTH_SHORT).show();
							}else{
								// A non-null but partial selection stops with a prompt. A complete
								// one is attached to the cart item, and a null result leaves the
								// cart item's choices unset.
								List<ProdChoose> ProdChooses = UiUtil.GetCheckProdChooses(ProdChooseContent);
								if(ProdChooses != null){
									if(ProdChooses.size() < NewProduct.ProdChooseHeaders.size()){
										if(NewProduct.ProdChooseHeaders.size() > 0){
											Toast.makeText(ProductInfoActivity.this, "请选择", Toast.LENGTH_SHORT).show();
											return;
										}
									}else{
									    mBuyCart.ProdChooses = ProdChooses;
									}
								}
								mBuyCart.Product = NewProduct;
								mBuyCart.Shop = NewProduct.Shop;
								if(isGroupBuy && BuyCount > NewProduct.GroupBuy.OnlyCount){
									Toast.makeText(ProductInfoActivity.this, "你的购买数量不能大于限购数量", Toast.LENGTH_SHORT).show();
								}else{
									mBuyCart.Count = BuyCount;
							    	// Both outcomes show a message and close the dialog, so a
							    	// failed add leaves the dialog closed as well.
							    	BuyCartHelper mBuyCartHelper = new BuyCartHelper(new BuyCartHelper.BuyCartCallBack() {
										@Override
										public void onSuccess() {
											Toast.makeText(ProductInfoActivity.this, "加入购物车成功", Toast.LENGTH_SHORT).show();
											mDialog.dismiss();
										}
										@Override
										public void onFailure() {
											Toast.makeText(ProductInfoActivity.this, "加入购物车失败", Toast.LENGTH_SHORT).show();
											mDialog.dismiss();
										}
						    		});
							    	mBuyCartHelper.AddUserBuyCart(ProductInfoActivity.this, mBuyCart);
								}
							}
						}
					}
				});
				mDialog.show();
			}
		});
		
		mFinalBitmap = FinalBitmap.create(this);
		
		// Opens as a bottom sheet in the search dialog theme.
		mDialog = new Dialog(this,R.style.Theme_searchDialog);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		// Runs BuyCountChang(0) on every show, so the field and the stepper buttons match the
		// current BuyCount and MaxBuyCount, both of which may have changed after LoadView.
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				BuyCountChang(0);
			}
		});
		mDialogContentView = (LinearLayout)getLayoutInflater().inflate(R.layout.dialog_search_cart, null);
		ProdChooseContent = (LinearLayout)mDialogContentView.findViewById(R.id.ProdChoose_Content);
		mDialogTitle = (TextView) mDialogContentView.findViewById(R.id.title);
		Count_MaxQty = (TextView)mDialogContentView.findViewById(R.id.Qty);
		Count_et = (EditText)mDialogContentView.findViewById(R.id.Count_et);
		
		Count_Left_ib = (ImageButton)mDialogContentView.findViewById(R.id.Count_Left_ib);
		Count_Left_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyCountChang(-1);
			}
		});
		
		Count_Right_ib = (ImageButton)mDialogContentView.findViewById(R.id.Count_Right_ib);
		Count_Right_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyCountChang(1);
			}
		});
		
		mDialogOkBtn = (Button)mDialogContentView.findViewById(R.id.btn_ok);
		mDialogClose = (ImageView)mDialogContentView.findViewById(R.id.btn_dialog_close);
		mDialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mDialog.setContentView(mDialogContentView);
		
		// Must come after the dialog views are found, because BuyCountChang writes to them. With
		// the starting values 1 and 1, the field shows 1, minus is enabled and plus is disabled.
		BuyCountChang(0);
		
		// A missing extra leaves SampleProduct null, and LoadData then closes the screen with
		// RESULT_CANCELED.
		SampleProduct = gson.fromJson(getIntent().getStringExtra("Product"), Product.class);
		
		LoadData();
	}

	@Override
	protected void onStart() {
		// Runs on every start, finds the page views again and makes a new ImagePagerAdapter over
		// the same mViews and mTitles lists. LoadView relies on these fields being set before the
		// server reply arrives.
		super.onStart();
		
		//详情页 1
		ProductName = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.ProductName);
		Put = (Button)m_product_into_1_fragment.product_into_1.findViewById(R.id.Put);
		P_RMB = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.P_RMB);
		RMB = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.RMB);
		point = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.point);
		point_content = (LinearLayout)m_product_into_1_fragment.product_into_1.findViewById(R.id.point_content);
		car_content = (LinearLayout)m_product_into_1_fragment.product_into_1.findViewById(R.id.car_content);
		RMB_Day = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.RMB_Day);
		P_BuyQty = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.P_BuyQty);
		BuyQty = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.BuyQty);
		Qty = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.Qty);
		ProdInfo = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.ProdInfo);
		
		//倒计时
		Time_Content = (LinearLayout)m_product_into_1_fragment.product_into_1.findViewById(R.id.Time_Content);
		Time = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.Time);
		
		//特价
		Dis_Content = (LinearLayout)m_product_into_1_fragment.product_into_1.findViewById(R.id.Dis_Content);
		Dis = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.Dis);
		DisRMB = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.DisRMB);
		
		//团购
		GroupBuyName = (TextView)m_product_into_1_fragment.product_into_1.findViewById(R.id.GroupBuyName);
		GroupBuyRMB_Content = (LinearLayout)m_product_into_1_fragment.product_into_1.findViewById(R.id.GroupBuyRMB_Content);
		// These two are looked up inside their container rather than the whole page.
		GroupBuyRMB = (TextView)GroupBuyRMB_Content.findViewById(R.id.GroupBuyRMB);
		OnlyCount = (TextView)GroupBuyRMB_Content.findViewById(R.id.OnlyCount);
		GroupBuyInfo_Content = (LinearLayout)m_product_into_1_fragment.product_into_1.findViewById(R.id.GroupBuyInfo_Content);
		GroupBuyInfo = (TextView)GroupBuyInfo_Content.findViewById(R.id.GroupBuyInfo);
		
		//联系方式
		QQ = (LinearLayout)m_product_into_1_fragment.product_into_1.findViewById(R.id.QQ);
		Weixin = (LinearLayout)m_product_into_1_fragment.product_into_1.findViewById(R.id.Weixin);
		Phone = (LinearLayout)m_product_into_1_fragment.product_into_1.findViewById(R.id.Phone);
		
		mImagePagerAdapter = new ImagePagerAdapter(mViews, mTitles);

		mImagePager = (ViewPager)m_product_into_1_fragment.product_into_1.findViewById(R.id.pager);
		mImagePager.setAdapter(mImagePagerAdapter);

		mIndicator = (UnderlinePageIndicator)m_product_into_1_fragment.product_into_1.findViewById(R.id.indicator);
		mIndicator.setViewPager(mImagePager);
		// Without fading, the underline under the current image stays visible.
		mIndicator.setFades(false);
		
		//图文详情 2
		ProdDetailInfo = (TextView)m_product_into_2_fragment.product_into_2.findViewById(R.id.ProdDetailInfo);
		Prod_Note_Img_into = (LinearLayout)m_product_into_2_fragment.product_into_2.findViewById(R.id.Product_Note_Img_into);
		Prod_Imgs_Into = (LinearLayout)m_product_into_2_fragment.product_into_2.findViewById(R.id.Product_Imgs_into);
	}
	
	/**
	 * Adds kou and caps the result at MaxBuyCount, with no lower bound; the minus button is
	 * disabled once BuyCount reaches 0, which keeps it from going lower. Example with MaxBuyCount
	 * 5: 4 + 1 gives 5, which disables plus. With MaxBuyCount 0 (no stock), any call sets BuyCount
	 * to 0 and disables both buttons. It adds to the stored BuyCount and ignores typed text, so a
	 * typed 7 followed by plus still shows BuyCount + 1.
	 */
	public void BuyCountChang(int kou){
		BuyCount += kou;
		if(BuyCount>MaxBuyCount){
			BuyCount = MaxBuyCount;
		}
		
		Count_Left_ib.setEnabled(BuyCount > 0);
		Count_Right_ib.setEnabled(!(BuyCount >= MaxBuyCount));
		
		Count_et.setText(BuyCount + "");
		Count_MaxQty.setText(MaxBuyCount + "");
	}
	
	@Override
	public void LoadData() {
		// Without a product there is nothing to fetch, so the caller gets RESULT_CANCELED at once.
		if(SampleProduct == null){
			this.setResult(RESULT_CANCELED);
			this.finish();
		}else{
			try {
				// The product JSON is sent as a string inside the Request's Value, and the whole
				// request is posted as UTF-8 JSON. If building the entity throws
				// UnsupportedEncodingException, nothing is sent and the screen stays hidden.
				Request mGbRequest = new Request();
				mGbRequest.Value = gson.toJson(SampleProduct);
				fh.post(URL.GetProduct, new StringEntity(gson.toJson(mGbRequest), HTTP.UTF_8), "application/json", new MyAjaxCallBack<String>(ProductInfoActivity.this,mPullRefreshScrollView,true){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Parses the reply with the helper's base Gson, which shadows the gson
						// field within this callback.
						Gson gson = GsonHelper.GetBaseGson();
						Result mResult = gson.fromJson(t, Result.class);
						// When the check fails, only the server message is shown; NewProduct keeps
						// its old value and ContentView stays hidden.
						if(mResult.Check()){
							NewProduct = gson.fromJson(mResult.getValue(), Product.class);
							LoadView();
						}else{
							Toast.makeText(ProductInfoActivity.this, mResult.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onReLoad() {
						super.onReLoad();
						LoadData();
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills both pages and the dialog from NewProduct. Each list it rebuilds is cleared first, so
	 * a second successful load replaces content instead of adding to it.
	 */
	private void LoadView(){
		if(NewProduct != null)
		{
			// After this the pager holds at most one image, the big image, under a fixed title.
			mViews.clear();
			mTitles.clear();
			if(NewProduct.BigImage != null){
				mViews.add(CreateImgView(NewProduct.BigImage.URL));
				mTitles.add("ProductBigImage");
			}
			ProductName.setText(NewProduct.Name);
			
			// The main button skips the dialog. With stock it orders exactly one unit with no
			// options, sending ShopID 1 to the points checkout and other shops to
			// OrderCheckActivity. It uses startActivity, so onActivityResult never sees that
			// result. With no stock, it only shows a message that depends on the shop.
			Put.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(NewProduct.Qty <= 0){
						if(NewProduct.ShopID != 1){
							Toast.makeText(ProductInfoActivity.this, "该车型已被预约完", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ProductInfoActivity.this, "该商品已被兑换完", Toast.LENGTH_SHORT).show();
						}
					}else{
						Intent Intent = new Intent();
						if(MyApplication.mApplication.getLoginUser() == null){
							Toast.makeText(ProductInfoActivity.this, "请登录", Toast.LENGTH_SHORT).show();
							Intent.setClass(ProductInfoActivity.this, UserLoginActivity.class);
							startActivityForResult(Intent,UserLoginActivity.ACTIVITY_ID);
						}else{
							OrderCheck mOrderCheck = OrderCheckHelper.CreateOrderCheck(NewProduct, null, 1);
							if(NewProduct.ShopID != 1){
								Intent.setClass(ProductInfoActivity.this, OrderCheckActivity.class);
							}else{
								Intent.setClass(ProductInfoActivity.this, PointsOrderCheckActivity.class);
							}
							Intent.putExtra("OrderCheck", gson.toJson(mOrderCheck));
							startActivity(Intent);
						}
					}
				}
			});
			// ShopID 1 is the points shop
			if(NewProduct.ShopID != 1){
				car_content.setVisibility(View.VISIBLE);
				point_content.setVisibility(View.GONE);
				RMB.setText(UiUtil.doubleToString(NewProduct.RMB));
				RMB_Day.setText(UiUtil.doubleToString(NewProduct.RMB_Day));
				P_BuyQty.setText("已被预约： ");
				Put.setText("立即预约");
			}else{
				car_content.setVisibility(View.GONE);
				point_content.setVisibility(View.VISIBLE);
				point.setText(UiUtil.doubleToString(NewProduct.RMB));
				P_BuyQty.setText("已兑换： ");
				Put.setText("立即兑换");
			}
			// MaxBuyCount is set to the stock Qty here. A group buy replaces it below with its
			// per-user limit.
			Qty.setText(NewProduct.Qty + "");
			BuyQty.setText(NewProduct.BuyQty + "");
			Count_MaxQty.setText(NewProduct.Qty + "");
			MaxBuyCount = NewProduct.Qty;
			ProdInfo.setText(Html.fromHtml(NewProduct.Info));
			// Each contact field is a comma-separated string: "111,222" gives two rows, and a null
			// field gives none. Every row is a TextView that copies its own text when tapped.
			if(NewProduct.ServiceInfo != null){
				QQ.removeAllViews();
				Weixin.removeAllViews();
				Phone.removeAllViews();
				final String[] QQs,Weixins,Phones;
				
				LayoutInflater mLayoutInflater = getLayoutInflater();				
				if(NewProduct.ServiceInfo.QQ != null){
					QQs = NewProduct.ServiceInfo.QQ.split(",");
				}else{
					QQs = new String[]{};
				}
				if(NewProduct.ServiceInfo.Weixin != null){
					Weixins = NewProduct.ServiceInfo.Weixin.split(",");	
				}else{
					Weixins = new String[]{};
				}
				if(NewProduct.ServiceInfo.Phone != null){
					Phones = NewProduct.ServiceInfo.Phone.split(",");
				}else{
					Phones = new String[]{};
				}
				
				// The cast to TextView is valid because this listener is only attached to the rows
				// inflated from textview_sample below.
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String CopyStr = ((TextView)v).getText().toString();
						Util.CopyToClipboard(ProductInfoActivity.this, CopyStr);
						Toast.makeText(ProductInfoActivity.this, "已复制："+CopyStr, Toast.LENGTH_SHORT).show();
					}
				};
				
				for (int i = 0; i < QQs.length; i++) {
					TextView tv = (TextView)mLayoutInflater.inflate(R.layout.textview_sample, QQ ,false);
					tv.setText(QQs[i]);
					tv.setOnClickListener(ocl);
					QQ.addView(tv);
				}
				for (int i = 0; i < Weixins.length; i++) {
					TextView tv = (TextView)mLayoutInflater.inflate(R.layout.textview_sample, Weixin ,false);
					tv.setText(Weixins[i]);
					tv.setOnClickListener(ocl);
					Weixin.addView(tv);
				}
				for (int i = 0; i < Phones.length; i++) {
					TextView tv = (TextView)mLayoutInflater.inflate(R.layout.textview_sample, Phone ,false);
					tv.setText(Phones[i]);
					tv.setOnClickListener(ocl);
					Phone.addView(tv);
				}
			}
			
			if(NewProduct.DetailInfo != null){
				ProdDetailInfo.setText(Html.fromHtml(NewProduct.DetailInfo));
			}
			if(NewProduct.NoteImage != null){
				Prod_Note_Img_into.removeAllViews();
				Prod_Note_Img_into.addView(CreateScaleImgView(NewProduct.NoteImage.URL));
			}
			if(NewProduct.Images != null){
				Prod_Imgs_Into.removeAllViews();
				for (Image img : NewProduct.Images) {
					Prod_Imgs_Into.addView(CreateScaleImgView(img.URL));
				}
			}
			
			// The lists were changed directly, so the adapter must be told before the pager draws
			// them.
			mImagePagerAdapter.notifyDataSetChanged();
			ContentView.setVisibility(View.VISIBLE);
			
			// Option rows are built only when the product has choice headers. Otherwise the dialog
			// shows only the count, and GetCheckProdChooses reads an empty container.
			if(NewProduct.ProdChooseHeaders != null && NewProduct.ProdChooseHeaders.size() > 0){
				UiUtil.CreateProdChooseContents(this, ProdChooseContent, NewProduct.ProdChooseHeaders, NewProduct.ProdChooseQtys);
			}
			
			// ProductModeID: 2 = group buy, 3 = discount
			switch (NewProduct.ProductModeID) {
				case 2:
					if(NewProduct.GroupBuy != null){
						isGroupBuy = true;
						Go_To_Order.setText("立即购买");
						GroupBuyName.setVisibility(View.VISIBLE);
						GroupBuyName.setText(NewProduct.GroupBuy.Name);
						OnlyCount.setText(NewProduct.GroupBuy.OnlyCount + "");
						// The group-buy limit replaces the stock cap. For example, stock 50 with
						// OnlyCount 2 lets the stepper reach only 2.
						MaxBuyCount = NewProduct.GroupBuy.OnlyCount;
						
						GroupBuyRMB_Content.setVisibility(View.VISIBLE);
						GroupBuyRMB.setText(NewProduct.GroupBuy.RMB + "");
						
						GroupBuyInfo_Content.setVisibility(View.VISIBLE);
						GroupBuyInfo.setText(Html.fromHtml(NewProduct.GroupBuy.Info));
						
						// isGroupBuy is already true at this point, so these set the group-buy
						// title and label.
						TitleTextView.setText(isGroupBuy ? "团购" :  "商品");
						P_BuyQty.setText(isGroupBuy ? "已团购：" : "已售：");
					}
				break;
				case 3:
					if(NewProduct.isDis_not_time()){
						isDis = true;
						Dis_Content.setVisibility(View.VISIBLE);
						ProductName.setText(NewProduct.DisPrefix + NewProduct.Name);
						// The sale price is RMB times Dis, and Dis is shown times ten. For
						// example, RMB 200 with Dis 0.5 shows 100.0 and 5.0.
						DisRMB.setText(NewProduct.RMB * NewProduct.Dis + "");
						Dis.setText(NewProduct.Dis * 10.0 + "");
						EndTime = NewProduct.DisEndTime;
						Time_Content.setVisibility(View.VISIBLE);
						// The first countdown text appears only after the thread's first
						// one-second sleep. The thread runs until time is up or onDestroy
						// interrupts it.
						EndTimeThread = new Thread(new EndTimeRunnable());
						EndTimeThread.start();
					}
				break;
			}
			
			// In either special mode, the list price is recolored and struck through because
			// another price applies.
			if(isGroupBuy || isDis){
				P_RMB.setTextColor(getResources().getColor(R.color.title_base_color));
				RMB.setTextColor(getResources().getColor(R.color.title_base_color));
				RMB.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			}
		}
	}
	
	// Ticks the countdown handler once per second until interrupted
	class EndTimeRunnable implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					// An interrupt during the sleep arrives here and ends the thread. Any other
					// exception is printed and the loop goes on.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Wraps one ScaleImageView in the scale_image_view_sample layout; FinalBitmap fills it from
	 * the URL and shows the loading bitmap until then.
	 */
	private LinearLayout CreateScaleImgView(String uri){
		LinearLayout mView = (LinearLayout)getLayoutInflater().inflate(R.layout.scale_image_view_sample, null);
		ScaleImageView mImageView = (ScaleImageView) mView.findViewById(R.id.ImageView);
		mFinalBitmap.display(mImageView, uri, MyApplication.mLoadingBitmap);
		return mView;
	}
	/**
	 * Builds a full-width, center-cropped page for the image pager. The empty click listener makes
	 * the view clickable but does nothing on a tap.
	 */
	private ImageView CreateImgView(String uri) {
		ImageView mImageView = new ImageView(this);
		mImageView.setBackgroundColor(Color.WHITE);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mFinalBitmap.display(mImageView, uri, MyApplication.mLoadingBitmap);
		return mImageView;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticking thread so it sends no further messages once the screen is gone.
		if(EndTimeThread != null){
			EndTimeThread.interrupt();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the order check passes RESULT_OK up and closes
		// this screen. Other codes and results are ignored.
		switch (requestCode) {
		case OrderCheckActivity.ACTIVITY_ID:
			switch (resultCode) {
				case RESULT_OK:
					setResult(RESULT_OK);
					finish();
				break;
			}
		break;
		}
	}
}
