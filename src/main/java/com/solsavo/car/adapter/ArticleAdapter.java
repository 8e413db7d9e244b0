/*
 * Binds a list of articles to rows of the article_list_item layout, each showing a thumbnail
 * loaded through afinal's FinalBitmap with MyApplication.mLoadingBitmap as the placeholder.
 * Tapping a row opens WebViewActivity with the article's Content passed as the "URL" extra. Each
 * row view keeps an ArticleItemViewHolder in its tag, and getView updates that holder's article on
 * every bind, so a recycled row's click opens the article it now shows.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.WebViewActivity;
import com.solsavo.car.model.Article;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ArticleAdapter extends BaseAdapter {
	public Activity mActivity;
	public LayoutInflater mLayoutInflater;
	private  FinalBitmap mFinalBitmap ;
	public boolean isLoad = false ;
	public List<Article> mArticles = null;
	/**
	 * The list is kept by reference, so changes the caller makes to it appear after
	 * notifyDataSetChanged.
	 */
	public ArticleAdapter(Activity mActivity, List<Article> mArticles){
		mLayoutInflater = mActivity.getLayoutInflater();
		this.mActivity = mActivity;
		this.mArticles = mArticles;
		mFinalBitmap = FinalBitmap.create(mActivity);
	}
	@Override
	public int getCount() {
		return mArticles.size();
	}

	@Override
	public Object getItem(int position) {
		return mArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.article_list_item, parent,false);
			ArticleItemViewHolder holder = new ArticleItemViewHolder();
			holder.Content = convertView;
			holder.Image = (ImageView)convertView.findViewById(R.id.Image);
			convertView.setTag(holder);
			// The listener is attached once per inflated view; it reads mArticle at click time, so
			// rebinding only needs to swap the holder's article.
			holder.onCreate();
		}
		Article mArticle = mArticles.get(position);
		ArticleItemViewHolder holder = (ArticleItemViewHolder)convertView.getTag();
		holder.mArticle = mArticle;
		if(mArticle.MinImage!=null){
			mFinalBitmap.display(holder.Image, mArticle.MinImage.URL, MyApplication.mLoadingBitmap);
		}else{
			holder.Image.setImageBitmap(MyApplication.mLoadingBitmap);
		}
		return convertView;
	}
	public class ArticleItemViewHolder{
		public Article mArticle;
		public View Content;
		public ImageView Image;
		public void onCreate(){
			Content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mActivity,WebViewActivity.class);
					mIntent.putExtra("URL", mArticle.Content);
					mActivity.startActivity(mIntent);
				}
			});
		}
	}
}
