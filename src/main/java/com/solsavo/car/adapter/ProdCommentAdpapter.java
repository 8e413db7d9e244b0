/*
 * Shows product comments in a list, one row per Comment with user name, creation time and text.
 * Each row view is inflated once, keeps its TextViews in a holder stored as the view's tag, and is
 * refilled on reuse.
 */
package com.solsavo.car.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavo.car.R;
import com.solsavo.car.model.Comment;

import java.util.List;

public class ProdCommentAdpapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference, and getCount dereferences it, so it must be
	 * non-null.
	 */
	public List<Comment> mComments = null;
	private LayoutInflater mLayoutInflater;
	public boolean isLoad = false;

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class CommentItemViewHolder {
		public TextView UserName;
		public TextView CreateTime;
		public TextView Content;
	}

	public ProdCommentAdpapter(Activity mActivity, List<Comment> mComments) {
		this.mComments = mComments;
		this.mLayoutInflater = mActivity.getLayoutInflater();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the item layout's root layout params are not applied.
			convertView = mLayoutInflater.inflate(R.layout.prod_comment_item,
					null);
			CommentItemViewHolder holder = new CommentItemViewHolder();
			holder.UserName = (TextView) convertView.findViewById(R.id.UserName);
			holder.CreateTime = (TextView) convertView
					.findViewById(R.id.CreateTime);
			holder.Content = (TextView) convertView.findViewById(R.id.Content);

			convertView.setTag(holder);
		}
		CommentItemViewHolder holder = (CommentItemViewHolder) convertView
				.getTag();

		Comment mComment = mComments.get(position);
		holder.UserName.setText(mComment.User.UserName);
		// The time is rendered in the device locale's format through toLocaleString.
		holder.CreateTime.setText(mComment.CreateTime.toLocaleString());
		holder.Content.setText(mComment.Content);
		return convertView;
	}

}
