/*
 * Shows an article screen made of an auto-rotating image carousel, placed as the header of a
 * pull-to-refresh article list. The constructor builds the carousel and fills both parts from JSON
 * cached in shared preferences. LoadData and LoadDownData fetch page 1 from URL.getFindArticle,
 * then replace and re-cache both the carousel and the list. LoadUpData fetches the next page and
 * appends it to the list. A background thread posts a message every five seconds, and the handler
 * receives it and moves the carousel on by one page.
 */
package com.solsavo.car.holder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.activity.WebViewActivity;
import com.solsavo.car.adapter.ArticleAdapter;
import com.solsavo.car.adapter.ImagePagerAdapter;
import com.solsavo.car.model.Article;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.entity.StringEntity;

public class ArticleHolder extends BaseHolder {
	private LinearLayout mListViewHeader;
	private ViewPager mImagePager;
	private ImagePagerAdapter mImagePagerAdapter;
	private UnderlinePageIndicator mIndicator;

	/**
	 * Page views and their titles are kept index-aligned: LoadPageView adds one of each per
	 * carousel article, and both lists are handed to the ImagePagerAdapter.
	 */
	private List<View> mViews;
	private List<String> mTitles;

	/**
	 * Articles shown in the carousel. They are restored from the "FindPageArticles" cache in the
	 * constructor, replaced on each successful first-page fetch, and read only by LoadPageView.
	 */
	protected List<Article> PageArticles;
	private ArticleAdapter mArticleAdapter;
	private FinalBitmap mFinalBitmap;
	// 轮播线程，界面销毁时中断
	public Thread ShowThread;

	// 构造函数
	public ArticleHolder(LinearLayout mLinearLayout, BaseActivity mActivity) {
		// No pull-to-refresh list is passed up; it is looked up from the layout further down.
		// Passing the layout still lets BaseHolder wire the BuyCart button if the layout has one.
		super(mLinearLayout, null, mActivity);
		this.mViews = new ArrayList<View>();
		this.mTitles = new ArrayList<String>();
		this.mFinalBitmap = FinalBitmap.create(this.mActivity);
		// 轮播部分
		this.mListViewHeader = (LinearLayout) mActivity.getLayoutInflater()
				.inflate(R.layout.article_holder_header, null, false);
		this.mImagePager = (ViewPager) this.mListViewHeader
				.findViewById(R.id.pager);
		this.mImagePagerAdapter = new ImagePagerAdapter(this.mViews,
				this.mTitles);
		this.mImagePager.setAdapter(this.mImagePagerAdapter);
		this.mIndicator = (UnderlinePageIndicator) this.mListViewHeader
				.findViewById(R.id.indicator);
		this.mIndicator.setViewPager(this.mImagePager);
		this.mIndicator.setFades(false);
		// Field initializers run before the constructor body, so handler already exists when this
		// thread sends its first message five seconds later.
		this.ShowThread = new Thread(new ThreadShow());
		this.ShowThread.start();

		this.mPullToRefreshListView = (PullToRefreshListView) mLinearLayout
				.findViewById(R.id.pull_listview);
		this.mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadDownData();
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LoadUpData();
					}
				});
		this.mListView = this.mPullToRefreshListView.getRefreshableView();
		// The header is added before setAdapter, because on older Android versions adding a header
		// after the adapter throws.
		this.mListView.addHeaderView(this.mListViewHeader);
		this.mArticleAdapter = new ArticleAdapter(this.mActivity,
				new ArrayList<Article>());
		this.mListView.setAdapter(this.mArticleAdapter);

		// Cached JSON from the last successful fetch fills the carousel and the list before any
		// network call. The "[]" default gives empty lists on first run.
		String PageStr = MyApplication.mApplication.mSharedata.getString(
				"FindPageArticles", "[]");
		this.PageArticles = this.mActivity.gson.fromJson(PageStr,
				new TypeToken<List<Article>>() {
				}.getType());

		LoadPageView();
		String ListStr = MyApplication.mApplication.mSharedata.getString(
				"FindListArticles", "[]");
		List<Article> Articles = this.mActivity.gson.fromJson(ListStr,
				new TypeToken<List<Article>>() {
				}.getType());
		this.mArticleAdapter.mArticles = Articles;
		this.mArticleAdapter.notifyDataSetChanged();
	}

	@Override
	public void LoadData() {
		// Marks isFirstLoad, then always requests page 1 with page size l, both sent as strings in
		// Value and Value1.
		super.LoadData();
		Request mRequest = new Request();
		this.p = 1;
		mRequest.Value = this.p + "";
		mRequest.Value1 = this.l + "";
		String over = this.mActivity.gson.toJson(mRequest);
		try {
			this.mActivity.fh.post(
					URL.getFindArticle,
					new StringEntity(over, "UTF-8"),
					"application/json",
					new MyAjaxCallBack<String>(mActivity, false, false) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							// On an accepted result, Value holds the carousel articles and Value1
							// holds the list. Each part is applied and cached only if its own
							// check passes, so a missing part leaves what is shown unchanged.
							if (result.CheckCode()) {
								if (result.CheckValue()) {
									PageArticles = gson.fromJson(
											result.getValue(),
											new TypeToken<List<Article>>() {
											}.getType());
									MyApplication.mApplication.mSharedataEditor
											.putString("FindPageArticles",
													result.getValue()).commit();
									ArticleHolder.this.LoadPageView();
								}
								if (result.CheckValue1()) {
									List<Article> Articles = gson.fromJson(
											result.getValue1(),
											new TypeToken<List<Article>>() {
											}.getType());
									MyApplication.mApplication.mSharedataEditor
											.putString("FindListArticles",
													result.getValue1()).commit();
									ArticleHolder.this.mArticleAdapter.mArticles = Articles;
									ArticleHolder.this.mArticleAdapter
											.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(ArticleHolder.this.mActivity,
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
						@Override
						public void onReLoad() {
							super.onReLoad();
							ArticleHolder.this.LoadData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 下拉刷新
	public void LoadDownData() {
		// Same request and result handling as LoadData, except that isFirstLoad is left untouched
		// and the callback is given the pull-to-refresh list.
		Request mRequest = new Request();
		this.p = 1;
		mRequest.Value = this.p + "";
		mRequest.Value1 = this.l + "";
		String over = this.mActivity.gson.toJson(mRequest);
		try {
			this.mActivity.fh.post(
					URL.getFindArticle,
					new StringEntity(over, "UTF-8"),
					"application/json",
					new MyAjaxCallBack<String>(mActivity,
							this.mPullToRefreshListView, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								if (result.CheckValue()) {
									PageArticles = gson.fromJson(
											result.getValue(),
											new TypeToken<List<Article>>() {
											}.getType());
									MyApplication.mApplication.mSharedataEditor
											.putString("FindPageArticles",
													result.getValue()).commit();
									ArticleHolder.this.LoadPageView();
								}
								if (result.CheckValue1()) {
									List<Article> Articles = gson.fromJson(
											result.getValue1(),
											new TypeToken<List<Article>>() {
											}.getType());
									MyApplication.mApplication.mSharedataEditor
											.putString("FindListArticles",
													result.getValue1()).commit();
									ArticleHolder.this.mArticleAdapter.mArticles = Articles;
									ArticleHolder.this.mArticleAdapter
											.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(ArticleHolder.this.mActivity,
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
						@Override
						public void onReLoad() {
							super.onReLoad();
							ArticleHolder.this.LoadDownData();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void LoadUpData() {
		Request mRequest = new Request();
		// Advances the page before sending. For example, after a refresh p is 1, so this requests
		// page 2 with size l.
		this.p++;
		mRequest.Value = this.p + "";
		mRequest.Value1 = this.l + "";
		String over = this.mActivity.gson.toJson(mRequest);
		try {
			this.mActivity.fh.post(
					URL.getFindArticle,
					new StringEntity(over, "UTF-8"),
					"application/json",
					new MyAjaxCallBack<String>(mActivity,
							this.mPullToRefreshListView, true) {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								// Only Value1 is read here: the carousel is left alone, and new
								// articles are appended to the adapter's list instead of replacing
								// it. Appended pages are not cached, so the next launch restores
								// only the first page.
								if (result.CheckValue1()) {
									List<Article> Articles = gson.fromJson(
											result.getValue1(),
											new TypeToken<List<Article>>() {
											}.getType());
									ArticleHolder.this.mArticleAdapter.mArticles
											.addAll(Articles);
									ArticleHolder.this.mArticleAdapter
											.notifyDataSetChanged();
								}
							} else {
								Toast.makeText(ArticleHolder.this.mActivity,
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
						@Override
						public void onReLoad() {
							super.onReLoad();
							ArticleHolder.this.LoadUpData();
						}
						// 加载失败，页码退回，重试时仍取这一页
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							ArticleHolder.this.p--;
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 轮播
	public void LoadPageView() {
		// Every page is rebuilt from PageArticles on each call, so repeated refreshes do not stack
		// duplicate views. An empty PageArticles leaves an empty carousel.
		this.mImagePagerAdapter.mViews.clear();
		this.mImagePagerAdapter.mTitles.clear();
		for (Article article : PageArticles) {
			ImageView iv = CreateImgView(article.MinImage.URL);
			iv.setClickable(true);
			// The article is stored in the view's tag so the click listener can read it back and
			// open WebViewActivity with its Content as the "URL" extra.
			iv.setTag(article);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ArticleHolder.this.mActivity,
							WebViewActivity.class);
					Article mArticle = (Article) v.getTag();
					intent.putExtra("URL", mArticle.Content);
					ArticleHolder.this.mActivity.startActivity(intent);
				}
			});
			this.mImagePagerAdapter.mViews.add(iv);
			this.mImagePagerAdapter.mTitles.add(article.Name);
		}
		this.mImagePagerAdapter.notifyDataSetChanged();
		this.mArticleAdapter.notifyDataSetChanged();
	}

	public void StartPageViewNext() {
		// Advances one page and wraps around. With Count 3 and Current 2, Current becomes 3, which
		// is not below Count, so it goes back to 0. With no pages it does nothing.
		int Current = this.mImagePager.getCurrentItem();
		int Count = this.mImagePagerAdapter.getCount();
		if (Count == 0) {
			return;
		} else {
			Current += 1;
			if (Current >= Count) {
				Current = 0;
			}
			this.mImagePager.setCurrentItem(Current);
		}
	}

	/**
	 * Runs on a background thread and only posts a tick every 5000 ms; it never touches views. An
	 * interrupt during sleep ends the loop, and that is how ShowThread is stopped. Other
	 * exceptions are printed and the loop continues.
	 */
	class ThreadShow implements Runnable {
		public void run() {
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
	 * The no-argument constructor ties this handler to the Looper of the thread that built the
	 * holder, so StartPageViewNext changes the pager on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			StartPageViewNext();
		}
	};

	// 创建PageView
	private ImageView CreateImgView(String uri) {
		// Fills the pager width, takes its height from content and center-crops the image.
		// FinalBitmap loads uri into the view, with MyApplication.mLoadingBitmap passed as the
		// loading image.
		ImageView iv = new ImageView(this.mActivity);
		iv.setBackgroundColor(Color.WHITE);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.mFinalBitmap.display(iv, uri, MyApplication.mLoadingBitmap);
		return iv;
	}
}
