/*
 * Shows one shop's header and its products in a pull-to-refresh list, starting from a Shop passed
 * as JSON in the "Shop" extra. onCreate wires the views and calls LoadData, which posts that shop
 * to URL.GetShop and hands the returned shop to LoadView to fill the header and set the adapter's
 * list. Pulling down repeats this; pulling up calls LoadUpData, which fetches the next batch from
 * URL.GetShopProducts and appends it. Both loaders share the counter p from BaseActivity: LoadData
 * resets it to 1 and LoadUpData advances it. Tapping a row opens ProductInfoActivity, and a
 * RESULT_OK coming back closes this screen with RESULT_OK as well.
 */
package com.solsavo.car.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.R;
import com.solsavo.car.adapter.ProductAdapter;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Shop;
import com.solsavo.car.order.OrderCheckActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;

public class ShopProductActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final int ACTIVITY_ID = 5;
	private ListView mProdListView;
	private ProductAdapter mProductAdapter;
	private LinearLayout HeaderView;
	private View ContentView;
	private ImageView Image;
	private TextView Info;
	private TextView Name, Label;

	/**
	 * List handed to the adapter at creation. LoadView later points the adapter at the shop's own
	 * list, so the loaders read and change mProductAdapter.mProducts rather than this field.
	 */
	private List<Product> mProducts = new ArrayList<Product>();
	private FinalBitmap mFinalBitmap;

	/**
	 * SampleShop is the shop decoded from the intent and sent with every request; NewShop is the
	 * full shop from the server's reply, and LoadView reads it.
	 */
	private Shop SampleShop, NewShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_product);

		ContentView = findViewById(R.id.ContentView);
		// Kept hidden until LoadView has a shop from the server.
		ContentView.setVisibility(View.GONE);

		HeaderView = (LinearLayout) getLayoutInflater().inflate(R.layout.shop_product_list_header, null);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		Name = (TextView) HeaderView.findViewById(R.id.Name);
		Label = (TextView) HeaderView.findViewById(R.id.Label);
		Image = (ImageView) HeaderView.findViewById(R.id.Image);

		mProdListView = mPullToRefreshListView.getRefreshableView();
		// Added as non-selectable, so taps on the shop header are not treated as product taps.
		mProdListView.addHeaderView(HeaderView, null, false);
		mProductAdapter = new ProductAdapter(this, mProducts);
		mProdListView.setAdapter(mProductAdapter);
		mProdListView.setOnItemClickListener(this);

		mFinalBitmap = FinalBitmap.create(this);
		// Null when the extra is missing; the loaders then cancel and finish instead of sending a
		// request.
		SampleShop = gson.fromJson(getIntent().getStringExtra("Shop"), Shop.class);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadUpData();
			}
		});

		LoadData();
	}

	public void LoadData() {
		// With no shop to ask about there is nothing to load, so the caller gets RESULT_CANCELED.
		if (SampleShop == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {

			Request mRequest = new Request();
			mRequest.Value = gson.toJson(SampleShop);

			// A full reload restarts the counter, so the next pull-up asks for p = 2.
			p = 1;
			mRequest.Value1 = p + "";
			mRequest.Value2 = l + "";
			String over = gson.toJson(mRequest);
			try {
				fh.post(URL.GetShop, new StringEntity(over, "UTF-8"), "application/json",
						new MyAjaxCallBack<String>(this, mPullToRefreshListView, true) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result mResult = gson.fromJson(t, Result.class);
								// Only a reply that passes Check() updates the header and list.
								// Otherwise the server's message is shown and the current view
								// stays as it is.
								if (mResult.Check()) {
									NewShop = gson.fromJson(mResult.getValue(), Shop.class);
									LoadView();
								} else {
									Toast.makeText(ShopProductActivity.this, mResult.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							// Retry hook on the callback: the request is rebuilt from SampleShop
							// and sent again.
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

	public void LoadUpData() {
		if (SampleShop == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {

			Request mRequest = new Request();
			mRequest.Value = gson.toJson(SampleShop);

			// Advances to the next batch but falls back to 1 when the list is empty: with p = 1
			// and no products, p becomes 2 and is then reset, so the first batch is requested.
			p++;
			if (mProductAdapter.mProducts.size() <= 0) {
				p = 1;
			}
			mRequest.Value1 = p + "";
			mRequest.Value2 = l + "";
			String over = gson.toJson(mRequest);
			try {
				fh.post(URL.GetShopProducts, new StringEntity(over, "UTF-8"),
						"application/json",
						new MyAjaxCallBack<String>(this, mPullToRefreshListView, true) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result mResult = gson.fromJson(t, Result.class);
								// Set on every reply that reaches onSuccess, before the code is
								// checked.
								mProductAdapter.isLoad = true;
								// A good code with no value still refreshes the adapter and leaves
								// the list as it was; only a decoded batch is appended, at the
								// end.
								if (mResult.CheckCode()) {
									if (mResult.CheckValue()) {

										List<Product> ps = gson.fromJson(mResult.getValue(),
												new TypeToken<List<Product>>() {
												}.getType());
										mProductAdapter.mProducts.addAll(ps);

									}
									mProductAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(ShopProductActivity.this, mResult.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								LoadUpData();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	public void LoadView() {
		if (NewShop != null) {
			Name.setText(NewShop.Name != null ? NewShop.Name : "");
			// Draws a black shadow with radius 1, offset one pixel right and down, behind both
			// header texts.
			Name.setShadowLayer(1, 1, 1, (Color.BLACK));
			Label.setText(NewShop.ShopType != null ? NewShop.ShopType : "");
			Label.setShadowLayer(1, 1, 1, (Color.BLACK));
			if (NewShop.BigImage != null) {
				mFinalBitmap.display(Image, NewShop.BigImage.URL);
			}

			if (NewShop.Products != null) {
				// Replaces the adapter's list with the one sent with the shop, so a pull-down
				// shows the shop's current products instead of adding them to the old ones.
				mProductAdapter.mProducts = NewShop.Products;
				mProductAdapter.notifyDataSetChanged();
			}

			ContentView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Skips the list's headers (the pull-to-refresh one and the shop's); each row shows two
		// products, and a tap on the row opens its first one.
		Intent intent = new Intent(this, ProductInfoActivity.class);
		intent.putExtra("Product", gson.toJson(mProductAdapter.getItem((position - mProdListView.getHeaderViewsCount()) * 2)));
		startActivityForResult(intent, ProductInfoActivity.ACTIVITY_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If either child closes with RESULT_OK, RESULT_OK is passed up and this screen closes
		// too; other result codes are ignored.
		if (requestCode == OrderCheckActivity.ACTIVITY_ID || requestCode == ProductInfoActivity.ACTIVITY_ID) {
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
}
