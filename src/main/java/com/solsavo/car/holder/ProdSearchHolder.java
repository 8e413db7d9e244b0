/*
 * Drives a product search screen and its image banner inside a host activity's layout. The
 * constructor binds the views, starts a background thread that posts to a handler every five
 * seconds so the banner advances on the handler's thread, and wires a day mode and a date-time
 * mode, only one of which is visible at a time. The search button turns whichever mode is visible
 * into a ShopSearch, sent as JSON to ShopListActivity. Banner articles come first from a
 * shared-preferences cache so the pager has content at once. LoadData later refreshes them from
 * the server, rewrites the cache and rebuilds the pager through LoadView.
 */
package com.solsavo.car.holder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.activity.MapActivity;
import com.solsavo.car.activity.ShopListActivity;
import com.solsavo.car.activity.WebViewActivity;
import com.solsavo.car.adapter.ImagePagerAdapter;
import com.solsavo.car.model.Article;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.ShopSearch;
import com.solsavo.car.util.DateTimePickDialogUtil;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ProdSearchHolder extends BaseHolder {
	/**
	 * Rebuilt on every search click and also sent as JSON, so code reading this static field sees
	 * the last search submitted.
	 */
	public static ShopSearch mShopSearch;

	private ViewPager mImagePager = null;
	private ImagePagerAdapter mImagePagerAdapter = null;
	private List<View> mViews = new ArrayList<View>();
	private List<String> mTitles = new ArrayList<String>();
	/**
	 * Field initializers run after the super constructor returns, so mActivity is already set when
	 * this runs.
	 */
	private FinalBitmap mFinalBitmap = FinalBitmap.create(mActivity);
	private UnderlinePageIndicator mIndicator;
	// 轮播线程，界面销毁时中断
	public Thread ShowThread;
	private Button search;
	private LinearLayout location_content;
	public TextView location_text;
	public TextView location_ll;
	private LinearLayout day_model;
	private LinearLayout day_start_date_content;
	private LinearLayout day_end_date_content;
	private TextView day_start_date;
	private TextView day_end_date;
	private DatePicker day_model_view;
	private AlertDialog day_model_dialog;
	private Spinner day_count_spinner;
	private LinearLayout time_model;
	private LinearLayout time_start_date_content;
	private TextView time_start_date;
	private LinearLayout time_model_select;
	private LinearLayout day_model_select;

	public ProdSearchHolder(LinearLayout baseLL, BaseActivity activity) {
		super(baseLL, null, activity);

		mImagePager = (ViewPager) baseLL.findViewById(R.id.pager);
		mImagePagerAdapter = new ImagePagerAdapter(mViews, mTitles);
		mImagePager.setAdapter(mImagePagerAdapter);
		mIndicator = (UnderlinePageIndicator) baseLL
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mImagePager);
		mIndicator.setFades(false);
		// The handler field is initialized before the constructor body runs, so it exists before
		// this thread sends its first message.
		ShowThread = new Thread(new ThreadShow());
		ShowThread.start();

		search = (Button) baseLL.findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ShopListActivity.class);
				mShopSearch = new ShopSearch();
				// Without a known location, the coordinates stay at ShopSearch's defaults.
				if (HomeActivity.location != null) {
					mShopSearch.Latitude = HomeActivity.location.getLatitude();
					mShopSearch.Longitude = HomeActivity.location
							.getLongitude();
				}

				// The mode comes from which panel is visible, so the model_onclick toggles below
				// decide what gets searched.
				mShopSearch.isDayModel = day_model.getVisibility() == View.VISIBLE;
				if (mShopSearch.isDayModel) {
					mShopSearch.StartTime = DateTimePickDialogUtil
							.getCalendarByStrDate(false,
									day_start_date.getText().toString())
							.getTime();
					// Spinner positions 0 to 6 hold "1" to "7", so adding one gives the day count;
					// position 2 means three days.
					mShopSearch.DayCount = day_count_spinner
							.getSelectedItemPosition() + 1;
				} else {
					// Time mode sends only a start time and leaves DayCount unset. The true flag
					// matches the one used to format time_start_date; day-mode fields use false.
					mShopSearch.StartTime = DateTimePickDialogUtil
							.getCalendarByStrDate(true,
									time_start_date.getText().toString())
							.getTime();
				}

				intent.putExtra("ShopSearch",
						mActivity.gson.toJson(mShopSearch));
				mActivity.startActivity(intent);
			}
		});

		location_content = (LinearLayout) baseLL
				.findViewById(R.id.location_content);
		location_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity, MapActivity.class));
			}
		});
		location_text = (TextView) baseLL.findViewById(R.id.location_text);
		location_ll = (TextView) baseLL.findViewById(R.id.location_ll);

		day_model = (LinearLayout) baseLL.findViewById(R.id.day_model);
		day_start_date_content = (LinearLayout) baseLL
				.findViewById(R.id.day_start_date_content);
		day_start_date_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is reset to the start date shown each time it opens, so a choice that
				// was cancelled does not reappear.
				Calendar mCalendar = DateTimePickDialogUtil
						.getCalendarByStrDate(false, day_start_date.getText()
								.toString());
				day_model_view.init(mCalendar.get(Calendar.YEAR),
						mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.DAY_OF_MONTH),
						new OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});
				day_model_dialog.show();
			}
		});

		day_end_date_content = (LinearLayout) baseLL
				.findViewById(R.id.day_end_date_content);
		day_end_date_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Both day-mode labels start from the same default. call_day_end_text later derives the
		// end date from the start date.
		day_start_date = (TextView) baseLL.findViewById(R.id.day_start_date);
		day_start_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(
				false, null));
		day_end_date = (TextView) baseLL.findViewById(R.id.day_end_date);
		day_end_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(false,
				null));

		LinearLayout dateLayout = (LinearLayout) mActivity
				.getLayoutInflater().inflate(R.layout.common_date, null);
		day_model_view = (DatePicker) dateLayout.findViewById(R.id.datepicker);
		day_model_dialog = new AlertDialog.Builder(mActivity).setView(dateLayout)
				.setTitle("选择预约日期")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The time of day is set to midnight, but milliseconds keep whatever
						// getInstance returned.
						Calendar mCalendar = Calendar.getInstance();
						mCalendar.set(day_model_view.getYear(),
								day_model_view.getMonth(),
								day_model_view.getDayOfMonth(), 0, 0, 0);
						// 只能选今天起7天内
						long ahead = mCalendar.getTimeInMillis()
								- Calendar.getInstance().getTimeInMillis();
						// Accepts a start from one day in the past to seven days ahead. Choosing
						// today gives midnight minus now, for example minus ten hours, which is
						// inside the window. Choosing yesterday gives between minus one and minus
						// two days, which is rejected. The bound 604800000 fits in an int.
						if (60 * 60 * 24 * 7 * 1000 < ahead
								|| ahead < -60 * 60 * 24 * 1000) {
							Toast.makeText(mActivity, "预约开始时间只能在未来7天内",
									Toast.LENGTH_SHORT).show();
						} else {
							day_start_date
									.setText(DateTimePickDialogUtil
											.getStrDateByCalendar(false,
													mCalendar));
							// After a start date is accepted, the end date is recomputed with the
							// current count so the two labels stay consistent.
							call_day_end_text(day_count_spinner
									.getSelectedItemPosition() + 1);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

		day_count_spinner = (Spinner) baseLL
				.findViewById(R.id.day_count_spinner);
		day_count_spinner.setAdapter(new ArrayAdapter<String>(
				mActivity, R.layout.spinner_item, new String[] { "1", "2", "3",
						"4", "5", "6", "7" }));
		day_count_spinner.setOnItemSelectedListener(new OnItemSelectedListener()  {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Any change of count moves the end date, measured from the start date currently
				// shown.
				call_day_end_text(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		time_model = (LinearLayout) baseLL.findViewById(R.id.time_model);
		// Made visible again in the block after the mode listeners, which sets the final starting
		// state.
		time_model.setVisibility(View.GONE);
		time_start_date_content = (LinearLayout) baseLL
				.findViewById(R.id.time_start_date_content);
		time_start_date_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new helper is created on each click, seeded with the current text. It is
				// handed the label so the chosen value can be written back to it.
				DateTimePickDialogUtil mDateTimePickDialogUtil = new DateTimePickDialogUtil(
						mActivity, time_start_date.getText().toString());
				mDateTimePickDialogUtil.dateTimePickDialog(time_start_date);
			}
		});
		time_start_date = (TextView) baseLL.findViewById(R.id.time_start_date);
		time_start_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(
				true, null));

		time_model_select = (LinearLayout) baseLL
				.findViewById(R.id.time_model_select);
		day_model_select = (LinearLayout) baseLL
				.findViewById(R.id.date_model_select);
		OnClickListener model_onclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both mode buttons share this listener. The view id picks the panel to show, and
				// the dark background marks the active button.
				switch (v.getId()) {
				case R.id.time_model_select:
					day_model.setVisibility(View.GONE);
					time_model.setVisibility(View.VISIBLE);
					day_model_select
							.setBackgroundResource(R.drawable.prod_search_btn_bg_light);
					time_model_select
							.setBackgroundResource(R.drawable.prod_search_btn_bg_dark);
					break;
				case R.id.date_model_select:
					day_model.setVisibility(View.VISIBLE);
					time_model.setVisibility(View.GONE);
					day_model_select
							.setBackgroundResource(R.drawable.prod_search_btn_bg_dark);
					time_model_select
							.setBackgroundResource(R.drawable.prod_search_btn_bg_light);
					break;
				default:
					break;
				}
			}

		};
		time_model_select.setOnClickListener(model_onclick);
		day_model_select.setOnClickListener(model_onclick);
		// The screen starts in time mode, with the time button shown as active.
		day_model.setVisibility(View.GONE);
		time_model.setVisibility(View.VISIBLE);
		day_model_select
				.setBackgroundResource(R.drawable.prod_search_btn_bg_light);
		time_model_select
				.setBackgroundResource(R.drawable.prod_search_btn_bg_dark);

		// Reads the cached JSON from the last successful LoadData, or "[]" when there is none.
		// LoadView can then run before any network reply.
		Articles = mActivity.gson.fromJson(MyApplication.mApplication.mSharedata
				.getString("ProdSearchArticles", "[]"), new TypeToken<List<Article>>() {
		}.getType());
		LoadView();
	}

	protected List<Article> Articles;

	public void LoadData() {
		super.LoadData();
		// 加载数据

		mActivity.fh.post(URL.getProdSearchArticle,
				new MyAjaxCallBack<String>(mActivity, false, false) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = GsonHelper.GetBaseGson();
						Result result = gson.fromJson(t, Result.class);
						// Articles and the cache are replaced only when both checks pass.
						// Otherwise the banner keeps its previous content.
						if (result.CheckCode() && result.CheckValue()) {
							Articles = gson.fromJson(
									result.getValue(),
									new TypeToken<List<Article>>() {
									}.getType());

							// Stores the raw value string, the same form the constructor reads
							// back at startup.
							MyApplication.mApplication.mSharedataEditor.putString("ProdSearchArticles", result.getValue())
							.commit();
							LoadView();
						}
					}

					// A reload repeats the whole request through LoadData.
					public void onReLoad() {
						super.onReLoad();
						LoadData();
					}
				});
	}

	public void LoadView() {
		// Clears and refills the adapter's lists in place, then notifies the adapter, so repeated
		// calls replace the pages rather than append to them.
		mImagePagerAdapter.mViews.clear();
		mImagePagerAdapter.mTitles.clear();
		for (Article article : Articles) {
			ImageView iv = CreateImgView(article.MinImage.URL);
			iv.setClickable(true);
			// Each view carries its Article as its tag, so the click reads that article's Content
			// as the URL for WebViewActivity.
			iv.setTag(article);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, WebViewActivity.class);
					intent.putExtra("URL", ((Article) v.getTag()).Content);
					mActivity.startActivity(intent);
				}
			});
			mImagePagerAdapter.mViews.add(iv);
			mImagePagerAdapter.mTitles.add(article.Name);
		}
		mImagePagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Parses the start label, adds count days and writes the result to the end label. With count
	 * 3, the end is three days after the start, and Calendar.add rolls over month and year ends.
	 */
	private void call_day_end_text(int count) {
		Calendar mCalendar = DateTimePickDialogUtil.getCalendarByStrDate(false,
				day_start_date.getText().toString());
		mCalendar.add(Calendar.DATE, count);
		day_end_date.setText(DateTimePickDialogUtil.getStrDateByCalendar(false,
				mCalendar));
	}

	/**
	 * Moves to the next page and wraps to the first: with 3 pages, index 2 goes to 0. An empty
	 * banner returns early.
	 */
	public void StartPageViewNext() {
		final int index = mImagePager.getCurrentItem();
		final int count = mImagePagerAdapter.getCount();
		if (count == 0)
			return;
		mImagePager.setCurrentItem((index + 1 < count) ? index + 1 : 0);

	}

	/**
	 * Created on the thread that builds the holder, so handleMessage, and with it the page change,
	 * runs on that thread's looper and not on ThreadShow's thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			StartPageViewNext();
		}
	};

	// Advances the banner pager every five seconds via the handler, until interrupted.
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			// An interrupt during sleep ends the loop. Any other exception is printed and the loop
			// carries on.
			while (true) {
				try {
					Thread.sleep(5000);
					Message msg = new Message();
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a full-width, white, center-cropped ImageView and hands the URL to FinalBitmap,
	 * passing the app's loading bitmap as the placeholder.
	 */
	private ImageView CreateImgView(String uri) {
		ImageView iv = new ImageView(mActivity);
		iv.setBackgroundColor(Color.WHITE);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mFinalBitmap.display(iv, uri, MyApplication.mLoadingBitmap);
		return iv;
	}
}
