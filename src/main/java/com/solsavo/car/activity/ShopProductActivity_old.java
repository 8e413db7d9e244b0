/*
 * Shows one shop's header and products, with a bottom filter dialog of three radio groups whose
 * checked labels narrow the product query. onCreate builds the list, header and dialog, then
 * LoadCreateData posts the intent's shop to URL.GetShop. From the reply, LoadView fills the
 * header, rebuilds each group from the shop's type lists with a checked first button, and shows
 * the shop's products. After that, pull-down and the dialog's OK button call LoadData, which sends
 * the shop plus the three checked labels to URL.GetShopProducts and replaces the list. Pull-up
 * calls LoadUpData, which appends the next batch with the same filters. Both of these read each
 * group's checked button, so each group must hold one.
 */
package com.solsavo.car.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.R;
import com.solsavo.car.adapter.ProductAdapter;
import com.solsavo.car.model.BaseShopProdTypeReq;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.Shop_In_ProdType;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.view.FlowRadioGroup;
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

public class ShopProductActivity_old extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final int ACTIVITY_ID = 546;
	public ListView mProdListView;
	public ProductAdapter mProductAdapter;
	public LinearLayout HeaderView;
	public View ContentView;
	public ImageView Image;
	public TextView Info;
	public TextView Name, Label;

	public FinalBitmap mFinalBitmap;

	/**
	 * Filter dialog, built once in onCreate and opened by the search button. Its content view
	 * holds the three groups, their label views, and the OK and close buttons.
	 */
	public Dialog mDialog;
	public LinearLayout mDialogContentView;

	/**
	 * Each group's companion TextView shows the label of its checked button and is kept in step by
	 * that group's change listener.
	 */
	public FlowRadioGroup mFlowRadioGroup0;
	public TextView mFlowRadioGroup0_Text;
	public FlowRadioGroup mFlowRadioGroup1;
	public TextView mFlowRadioGroup1_Text;
	public FlowRadioGroup mFlowRadioGroup2;
	public TextView mFlowRadioGroup2_Text;
	public Button mDialogOkBtn;

	public TextView searchBtn;
	public ImageView mDialogClose;
	/**
	 * SampleShop is decoded from the intent and sent with every request; NewShop is the full shop
	 * from the GetShop reply, and LoadView reads it.
	 */
	public Shop SampleShop, NewShop;

	public boolean SpFirstLoad = false;// 大类加载标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_product);

		ContentView = findViewById(R.id.ContentView);
		ContentView.setVisibility(View.GONE);

		HeaderView = (LinearLayout) getLayoutInflater().inflate(R.layout.shop_product_list_header, null);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		Name = (TextView) HeaderView.findViewById(R.id.Name);
		Image = (ImageView) HeaderView.findViewById(R.id.Image);

		// Only opens the filter dialog; no request is sent until OK is pressed.
		searchBtn = (TextView) findViewById(R.id.ShaiXuan);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});

		mDialog = new Dialog(this, R.style.Theme_searchDialog);
		// The dialog uses the search dialog theme and is docked to the bottom of the window.
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialogContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_search_prod, null);

		mFlowRadioGroup0 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup0);
		mFlowRadioGroup0_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup0_Text);
		mFlowRadioGroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is -1 when a group's check is cleared, so the lookup can return null;
				// the label is then left unchanged.
				RadioButton mrb = (RadioButton) group.findViewById(checkedId);
				if (mrb != null) {
					mFlowRadioGroup0_Text.setText(mrb.getText());
				}
			}
		});

		mFlowRadioGroup1 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup1);
		mFlowRadioGroup1_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup1_Text);
		mFlowRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton mrb = (RadioButton) group.findViewById(checkedId);
				if (mrb != null) {
					mFlowRadioGroup1_Text.setText(mrb.getText());
				}
			}
		});

		mFlowRadioGroup2 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup2);
		mFlowRadioGroup2_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup2_Text);
		mFlowRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton mrb = (RadioButton) group.findViewById(checkedId);
				if (mrb != null) {
					mFlowRadioGroup2_Text.setText(mrb.getText());
				}
			}
		});

		mDialogOkBtn = (Button) mDialogContentView.findViewById(R.id.btn_ok);
		mDialogOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog and reloads the first batch with the groups' current choices.
				mDialog.dismiss();
				LoadData();
			}
		});

		mDialogClose = (ImageView) mDialogContentView.findViewById(R.id.btn_dialog_close);
		mDialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the dialog; the choices stay checked and apply at the next load.
				mDialog.dismiss();

			}
		});

		mDialog.setContentView(mDialogContentView);

		mProdListView = mPullToRefreshListView.getRefreshableView();
		mProdListView.addHeaderView(HeaderView, null, false);
		// The adapter starts with an empty list; LoadView and LoadData later replace it.
		mProductAdapter = new ProductAdapter(this, new ArrayList<Product>());
		mProdListView.setAdapter(mProductAdapter);
		mProdListView.setOnItemClickListener(this);

		mFinalBitmap = FinalBitmap.create(this);
		// Null when the extra is missing; every loader then cancels and finishes instead of
		// sending a request.
		SampleShop = gson.fromJson(getIntent().getStringExtra("Shop"), Shop.class);
		
		// Only the shop fetch runs at creation. The filter groups are rebuilt from the server's
		// shop only once LoadView runs on its reply.
		LoadCreateData();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set in onStart, so the listener is attached again each time the screen becomes visible.
		// Pull-down runs a filtered reload and pull-up appends the next batch.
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
	}
	
	
	/**
	 * Posts SampleShop to URL.GetShop with the counter reset to 1. On a reply that passes Check(),
	 * it stores NewShop and runs LoadView; otherwise it shows the server's message. Its retry hook
	 * calls it again.
	 */
	public void LoadCreateData() {
		if (SampleShop == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {

			Request mRequest = new Request();
			mRequest.Value = gson.toJson(SampleShop);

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
								if (mResult.Check()) {
									NewShop = gson.fromJson(mResult.getValue(), Shop.class);
									LoadView();
								} else {
									Toast.makeText(ShopProductActivity_old.this, mResult.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								LoadCreateData();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}
	public void LoadData() {
		if (SampleShop == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {

			Request mRequest = new Request();
			// The request value is a BaseShopProdTypeReq holding the shop and the visible label of
			// each group's checked button. When nothing else was picked, that is the label of the
			// group's first button.
			BaseShopProdTypeReq mBaseShopProdTypeReq = new BaseShopProdTypeReq();
			int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
			int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
			int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();
			mBaseShopProdTypeReq.Shop = SampleShop;
			// Needs a checked button in each group, since a missing one gives a null lookup here.
			// LoadView leaves the first button checked in each group it rebuilds.
			mBaseShopProdTypeReq.Shop_In_ProdType_Str = ((RadioButton) mFlowRadioGroup0.findViewById(id0)).getText()
					.toString();
			mBaseShopProdTypeReq.Shop_In_ProdType_Str1 = ((RadioButton) mFlowRadioGroup1.findViewById(id1)).getText()
					.toString();
			mBaseShopProdTypeReq.Shop_In_ProdType_Str2 = ((RadioButton) mFlowRadioGroup2.findViewById(id2)).getText()
					.toString();
			mRequest.Value = gson.toJson(mBaseShopProdTypeReq);

			// A filtered reload always starts from the first batch, so the next pull-up asks for p
			// = 2.
			p = 1;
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
								if (mResult.CheckCode()) {
									if (mResult.CheckValue()) {
										// Replaces the whole list with the decoded batch, where
										// LoadUpData appends instead. A good code with no value
										// leaves the list unchanged but still refreshes the
										// adapter.
										mProductAdapter.mProducts = gson.fromJson(mResult.getValue(),
												new TypeToken<List<Product>>() {
												}.getType());
									}
									mProductAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(ShopProductActivity_old.this, mResult.getMsg(),
											Toast.LENGTH_SHORT).show();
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

	public void LoadUpData() {
		if (SampleShop == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {

			Request mRequest = new Request();
			BaseShopProdTypeReq mBaseShopProdTypeReq = new BaseShopProdTypeReq();
			int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
			int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
			int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();
			mBaseShopProdTypeReq.Shop = SampleShop;
			mBaseShopProdTypeReq.Shop_In_ProdType_Str = ((RadioButton) mFlowRadioGroup0.findViewById(id0)).getText()
					.toString();
			mBaseShopProdTypeReq.Shop_In_ProdType_Str1 = ((RadioButton) mFlowRadioGroup1.findViewById(id1)).getText()
					.toString();
			mBaseShopProdTypeReq.Shop_In_ProdType_Str2 = ((RadioButton) mFlowRadioGroup2.findViewById(id2)).getText()
					.toString();
			// Sends the same filters as LoadData, so appended batches match the list already
			// shown.
			mRequest.Value = gson.toJson(mBaseShopProdTypeReq);

			// Advances to the next batch but falls back to 1 on an empty list: from p = 1 with no
			// products, p goes to 2 and is reset to 1.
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
								mProductAdapter.isLoad = true;
								if (mResult.CheckCode()) {
									if (mResult.CheckValue()) {
										List<Product> ps = gson.fromJson(mResult.getValue(),
												new TypeToken<List<Product>>() {
												}.getType());
										// Appends the decoded batch at the end of the current
										// list.
										mProductAdapter.mProducts.addAll(ps);
									}
									mProductAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(ShopProductActivity_old.this, mResult.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
								// Retrying runs LoadData, so a failed pull-up is repeated as a
								// filtered reload from the first batch.
								LoadData();
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	public void LoadView() {
		if (NewShop != null) {
			Name.setText(NewShop.Name);
			if (NewShop.BigImage != null) {
				mFinalBitmap.display(Image, NewShop.BigImage.URL);
			}

			RadioButton rb;
			if (NewShop.Shop_In_ProdTypes != null) {
				// Each group is cleared and rebuilt only when the shop carries its type list; a
				// null list leaves that group as it was.
				mFlowRadioGroup0.removeAllViews();
				RadioButton rb0 = new RadioButton(this);
				// The first button gets the group's base id and a fixed label, and it is checked
				// before being added so the group starts with a selection.
				rb0.setId(10);
				rb0.setText("全部");
				rb0.setChecked(true);
				mFlowRadioGroup0.addView(rb0);
				for (int i = 0; i < NewShop.Shop_In_ProdTypes.size(); i++) {
					Shop_In_ProdType Fip = NewShop.Shop_In_ProdTypes.get(i);
					rb = new RadioButton(this);
					rb.setText(Fip.ProdType.Name);
					rb.setChecked(false);
					// Ids run on from the first button: with three types, group 0 holds ids 10,
					// 11, 12 and 13. Groups 1 and 2 follow the same scheme from 20 and 30.
					rb.setId(10 + 1 + i);
					mFlowRadioGroup0.addView(rb);
				}
			}

			if (NewShop.Shop_In_ProdTypes1 != null) {
				mFlowRadioGroup1.removeAllViews();
				RadioButton rb1 = new RadioButton(this);
				rb1.setId(20);
				rb1.setText("全部");
				rb1.setChecked(true);
				mFlowRadioGroup1.addView(rb1);
				for (int i = 0; i < NewShop.Shop_In_ProdTypes1.size(); i++) {
					Shop_In_ProdType Fip = NewShop.Shop_In_ProdTypes1.get(i);
					rb = new RadioButton(this);
					rb.setText(Fip.ProdType.Name);
					rb.setChecked(false);
					rb.setId(20 + 1 + i);
					mFlowRadioGroup1.addView(rb);
				}
			}

			if (NewShop.Shop_In_ProdTypes2 != null) {
				mFlowRadioGroup2.removeAllViews();
				RadioButton rb2 = new RadioButton(this);
				rb2.setId(30);
				rb2.setText("全部");
				rb2.setChecked(true);
				mFlowRadioGroup2.addView(rb2);
				for (int i = 0; i < NewShop.Shop_In_ProdTypes2.size(); i++) {
					Shop_In_ProdType Fip = NewShop.Shop_In_ProdTypes2.get(i);
					rb = new RadioButton(this);
					rb.setText(Fip.ProdType.Name);
					rb.setChecked(false);
					rb.setId(30 + 1 + i);
					mFlowRadioGroup2.addView(rb);
				}
			}

			if (NewShop.Products != null) {
				// Shows the products sent with the shop by replacing the adapter's list.
				mProductAdapter.mProducts = NewShop.Products;
				mProductAdapter.notifyDataSetChanged();
			}

			// The content appears only once a shop from the server has filled the header and
			// groups.
			ContentView.setVisibility(View.VISIBLE);
			SpFirstLoad = true;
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
}
