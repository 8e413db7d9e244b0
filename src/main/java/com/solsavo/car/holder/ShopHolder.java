/*
 * Drives a shop list screen: a pull-to-refresh list of shops, plus a bottom dialog with three
 * single-choice filter groups built from shop types supplied by the server. SetUp must run after
 * the constructor and before the filter button is tapped. It creates the dialog, wires the list,
 * shows the types and shops cached in shared preferences, and then asks the server for fresh
 * types. A good type reply rebuilds the groups and reloads the first page through LoadListData, as
 * do the dialog's OK button and a pull-down, while a pull-up appends the next page through
 * LoadListUpData. Both list loads send the checked filter labels and write the resulting list back
 * to the cache.
 */
package com.solsavo.car.holder;

import android.app.Dialog;
import android.content.Intent;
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

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.adapter.ShopAdapter;
import com.solsavo.car.model.BaseShopTypeReq;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.ShopType;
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

import org.apache.http.entity.StringEntity;

public class ShopHolder extends BaseHolder {
	public ImageView searchBtn;

	public ImageView mDialogClose;
	public Dialog mDialog;
	public LinearLayout mDialogContentView;
	public FlowRadioGroup mFlowRadioGroup0;
	public TextView mFlowRadioGroup0_Text;
	public FlowRadioGroup mFlowRadioGroup1;
	public TextView mFlowRadioGroup1_Text;
	public FlowRadioGroup mFlowRadioGroup2;
	public TextView mFlowRadioGroup2_Text;
	public Button mDialogOkBtn;

	/**
	 * Shop types last parsed from the cache or the server; the Index of each one picks the filter
	 * group it is shown in.
	 */
	public List<ShopType> newShopTypes;
	/**
	 * Becomes true as soon as any type reply arrives, whether or not its code and value pass the
	 * checks.
	 */
	public boolean SpFirstLoad = false;

	public LinearLayout mLinearLayout;
	private ShopAdapter mShopAdapter;

	public ShopHolder(LinearLayout mLinearLayout, BaseActivity mActivity) {
		super(mLinearLayout, null, mActivity);
		this.mLinearLayout = mLinearLayout;

		// Only the filter button is wired here; the dialog it shows is created in SetUp, so SetUp
		// has to have run before the first tap.
		searchBtn = (ImageView) mLinearLayout.findViewById(R.id.tune);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});
	}

	@Override
	public void SetUp() {
		super.SetUp();

		// The dialog is built once in SetUp and then reused; OK and close only dismiss it, so the
		// radio choices stay as they were between openings.
		mDialog = new Dialog(mActivity, R.style.Theme_searchDialog);
		mDialog.getWindow().setGravity(Gravity.BOTTOM);
		mDialogContentView = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.dialog_search_shop, null);
		mFlowRadioGroup0 = (FlowRadioGroup) mDialogContentView.findViewById(R.id.FlowRadioGroup0);
		mFlowRadioGroup0_Text = (TextView) mDialogContentView.findViewById(R.id.FlowRadioGroup0_Text);
		mFlowRadioGroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The label next to each group shows the text of its checked button; the null
				// check skips ids with no matching button, such as -1 when nothing is checked.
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
				// Dismissing and then calling LoadListData restarts the list from the first page
				// with the new filter choice.
				mDialog.dismiss();
				LoadListData();
			}
		});
		mDialogClose = (ImageView) mDialogContentView.findViewById(R.id.btn_dialog_close);
		mDialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(mDialogContentView);

		mPullToRefreshListView = (PullToRefreshListView) mLinearLayout.findViewById(R.id.Shop_holder_listview);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down goes through LoadData, which reloads the first page, while a pull-up
				// appends the next one.
				LoadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadListUpData();
			}
		});
		mShopAdapter = new ShopAdapter(mActivity, new ArrayList<Shop>());
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mShopAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, ShopProductActivity.class);
				// The clicked position is one past the shop's index in mShops, so position 1 opens
				// mShops.get(0); the shop is passed as JSON under the key Shop, and the result
				// comes back under ShopProductActivity.ACTIVITY_ID.
				intent.putExtra("Shop", mActivity.gson.toJson(mShopAdapter.mShops.get(position - 1)));
				mActivity.startActivityForResult(intent, ShopProductActivity.ACTIVITY_ID);
			}
		});

		// Cached data is shown before any network reply; the "[]" default makes a first start
		// parse to empty lists rather than null, so LoadSpinnerView still adds the all entries.
		String nstStr = MyApplication.mApplication.mSharedata.getString("newShopTypes", "[]");
		newShopTypes = mActivity.gson.fromJson(nstStr, new TypeToken<List<ShopType>>() {
		}.getType());
		LoadSpinnerView();

		String nfsStr = MyApplication.mApplication.mSharedata.getString("Shops", "[]");
		mShopAdapter.mShops = mActivity.gson.fromJson(nfsStr, new TypeToken<List<Shop>>() {
		}.getType());
		mShopAdapter.notifyDataSetChanged();

		// The type fetch runs last, so its reply replaces the cached groups and list shown just
		// above.
		LoadSpinnerData();
	}

	@Override
	public void LoadData() {
		super.LoadData();
		LoadListData();
	}

	/** 获取类型数据 */
	public void LoadSpinnerData() {
		mActivity.fh.post(URL.GetAllShopType_Sample, new MyAjaxCallBack<String>(mActivity, mPullToRefreshListView, true) {
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = GsonHelper.GetBaseGson();
				Result result = gson.fromJson(t, Result.class);
				SpFirstLoad = true;
				if (result.CheckCode() && result.CheckValue()) {
					// The raw value string is cached for the next SetUp and parsed again here;
					// LoadListData follows because the rebuild moves every group back to its all
					// entry.
					MyApplication.mApplication.mSharedataEditor.putString("newShopTypes", result.getValue()).commit();
					newShopTypes = gson.fromJson(result.getValue(), new TypeToken<List<ShopType>>() {
					}.getType());
					LoadSpinnerView();
					LoadListData();
				}
			}

			public void onReLoad() {
				super.onReLoad();
				// A retry asks again for the types, and its success path reloads the list too.
				LoadSpinnerData();
			}
		});
	}

	/**
	 * Rebuilds all three groups from newShopTypes. Each group starts with a checked 全部 entry whose
	 * id is 10, 20 or 30. Each type is then appended to the group its Index names (1, 2 or 3),
	 * with an id equal to its list position plus that base plus one; for example, a type at
	 * position 4 with Index 2 lands in the second group with id 25. Types with any other Index are
	 * left out, and a null list leaves the groups as they were.
	 */
	public void LoadSpinnerView() {
		if (newShopTypes != null) {
			mFlowRadioGroup0.removeAllViews();
			{
				RadioButton rb = new RadioButton(mActivity);
				rb.setId(0 + 10);
				rb.setText("全部");
				// The all entry is checked as it is added, so each rebuild starts every group from
				// it.
				rb.setChecked(true);
				mFlowRadioGroup0.addView(rb);
			}

			mFlowRadioGroup1.removeAllViews();
			{
				RadioButton rb = new RadioButton(mActivity);
				rb.setId(0 + 20);
				rb.setText("全部");
				rb.setChecked(true);
				mFlowRadioGroup1.addView(rb);
			}

			mFlowRadioGroup2.removeAllViews();
			{
				RadioButton rb = new RadioButton(mActivity);
				rb.setId(0 + 30);
				rb.setText("全部");
				rb.setChecked(true);
				mFlowRadioGroup2.addView(rb);
			}

			for (int i = 0; i < newShopTypes.size(); i++) {
				ShopType shopType = newShopTypes.get(i);
				RadioButton rb = new RadioButton(mActivity);
				rb.setText(shopType.Name);
				rb.setChecked(false);
				switch (shopType.Index) {
				case 1:
					rb.setId(i + 10 + 1);
					mFlowRadioGroup0.addView(rb);
					break;
				case 2:
					rb.setId(i + 20 + 1);
					mFlowRadioGroup1.addView(rb);
					break;
				case 3:
					rb.setId(i + 30 + 1);
					mFlowRadioGroup2.addView(rb);
					break;

				default:
					break;
				}

			}
		}
	}

	/** 加载列表数据（货物数据） */
	public void LoadListData() {
		// Sends the label text of each group's checked button, not its id, so it depends on every
		// group having a checked button, as LoadSpinnerView leaves them. The counter p is reset to
		// 1 and l is sent unchanged; a good reply replaces both the adapter's list and the cached
		// copy.
		Request mRequest = new Request();
		BaseShopTypeReq mBaseShopTypeReq = new BaseShopTypeReq();

		int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
		int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
		int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();

		mBaseShopTypeReq.ShopType_Str = ((RadioButton) mFlowRadioGroup0.findViewById(id0)).getText().toString();
		mBaseShopTypeReq.ShopType_Str1 = ((RadioButton) mFlowRadioGroup1.findViewById(id1)).getText().toString();
		mBaseShopTypeReq.ShopType_Str2 = ((RadioButton) mFlowRadioGroup2.findViewById(id2)).getText().toString();

		// The filter object is serialized by itself and stored as a string in Value, so the
		// request body carries JSON nested inside JSON.
		mRequest.Value = mActivity.gson.toJson(mBaseShopTypeReq);

		p = 1;
		mRequest.Value1 = p + "";
		mRequest.Value2 = l + "";
		String over = mActivity.gson.toJson(mRequest);

		try {
			mActivity.fh.post(URL.FindShopInShopType, new StringEntity(over, "UTF-8"), "application/json", new MyAjaxCallBack<String>(mActivity, mPullToRefreshListView, true) {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);

					if (result.CheckCode() && result.CheckValue()) {
						MyApplication.mApplication.mSharedataEditor.putString("Shops", result.getValue()).commit();
						mShopAdapter.mShops = gson.fromJson(result.getValue(), new TypeToken<List<Shop>>() {
						}.getType());
						mShopAdapter.notifyDataSetChanged();
					}
				}

				public void onReLoad() {
					super.onReLoad();
					// A retry repeats the same first-page load, which reads the filter choice
					// again.
					LoadListData();
				};
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same filter request as LoadListData but advances p instead of resetting it. For
	 * example, after a first load p is 1, so the first pull-up asks for 2; if that call fails,
	 * onFailure brings p back to 1.
	 */
	public void LoadListUpData() {
		Request mRequest = new Request();
		BaseShopTypeReq mBaseShopTypeReq = new BaseShopTypeReq();

		int id0 = mFlowRadioGroup0.getCheckedRadioButtonId();
		int id1 = mFlowRadioGroup1.getCheckedRadioButtonId();
		int id2 = mFlowRadioGroup2.getCheckedRadioButtonId();

		mBaseShopTypeReq.ShopType_Str = ((RadioButton) mFlowRadioGroup0.findViewById(id0)).getText().toString();
		mBaseShopTypeReq.ShopType_Str1 = ((RadioButton) mFlowRadioGroup1.findViewById(id1)).getText().toString();
		mBaseShopTypeReq.ShopType_Str2 = ((RadioButton) mFlowRadioGroup2.findViewById(id2)).getText().toString();

		mRequest.Value = mActivity.gson.toJson(mBaseShopTypeReq);

		p++;
		// With no shops on screen there is nothing to follow on from, so the request asks for the
		// first page instead.
		if (mShopAdapter.mShops.size() <= 0) {
			p = 1;
		}

		mRequest.Value1 = p + "";
		mRequest.Value2 = l + "";
		String over = mActivity.gson.toJson(mRequest);

		try {
			mActivity.fh.post(URL.FindShopInShopType, new StringEntity(over, "UTF-8"), "application/json", new MyAjaxCallBack<String>(mActivity, mPullToRefreshListView, true) {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);

					if (result.CheckCode() && result.CheckValue()) {
						List<Shop> fss = gson.fromJson(result.getValue(), new TypeToken<List<Shop>>() {
						}.getType());
						// Appended, not replaced, so earlier pages stay on screen; the cache keeps
						// the whole list, so the next start shows it from its first page.
						mShopAdapter.mShops.addAll(fss);
						MyApplication.mApplication.mSharedataEditor.putString("Shops", gson.toJson(mShopAdapter.mShops)).commit();
						mShopAdapter.notifyDataSetChanged();
					}
				}

				public void onReLoad() {
					super.onReLoad();
					LoadListUpData();
				};

				// A failed page is asked for again by the retry or the next pull-up.
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Undoes the increment above, so p again names the last page that loaded.
					p--;
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
