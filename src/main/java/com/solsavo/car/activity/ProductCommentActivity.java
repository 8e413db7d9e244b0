/*
 * Lists the comments for one product and lets a logged-in user post a new one. The product arrives
 * as JSON in the "Product" extra. LoadData posts its ID to GetProductComments and replaces the
 * adapter's list; it runs on start, on pull-down and after a successful post. The add panel stays
 * hidden until the Add_Msg view is tapped. Its OK button checks for text and calls
 * AddProductComment, which sends the user to login when nobody is signed in, and otherwise posts
 * the comment and reloads.
 */
package com.solsavo.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.adapter.ProdCommentAdpapter;
import com.solsavo.car.model.Comment;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.mComment;
import com.solsavo.car.usermanage.UserLoginActivity;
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

import org.apache.http.entity.StringEntity;

public class ProductCommentActivity extends BaseActivity {
	private ListView mListView;
	// 适配器
	private ProdCommentAdpapter mProdCommentAdpapter;

	/**
	 * Parsed once in onCreate; both requests send its ID.
	 */
	private Product SampleProduct;
	
	private ImageView Add_Msg_Close;
	private LinearLayout Add_Msg_Content;
	private EditText Add_Msg_Edit;
	private Button Add_Msg_OK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_prod_comment);
		
		SampleProduct = gson.fromJson(getIntent().getStringExtra("Product"), Product.class);

		// The empty view is added to the list's parent so it fills the same area and shows while
		// the adapter holds no comments.
		LinearLayout mEmptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.prod_comments_list_e_view, null, false);
		// 在一开始获取Pull的试图
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		// 设置刷新监听器
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LoadData();
			}

			// Pull-up does nothing, because LoadData fetches all comments in one request with no
			// page number.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		// 获取PulllistView
		mListView = mPullToRefreshListView.getRefreshableView();
		((ViewGroup) mListView.getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mListView.setEmptyView(mEmptyView);

		mProdCommentAdpapter = new ProdCommentAdpapter(this, new ArrayList<Comment>());
		// 给listview设置适配器
		mListView.setAdapter(mProdCommentAdpapter);
		Add_Msg_Close = (ImageView) findViewById(R.id.Add_Msg_Close);
		Add_Msg_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Add_Msg_Content.setVisibility(View.GONE);
			}
		});
		Add_Msg_OK = (Button) findViewById(R.id.Add_Msg_OK);
		// The listener reads Add_Msg_Edit only at click time, so assigning it a few lines below is
		// enough.
		Add_Msg_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content_str = Add_Msg_Edit.getText().toString();
				// An empty field is rejected locally with a prompt; whitespace-only text still
				// passes.
				if(content_str.length() <= 0){
					Toast.makeText(ProductCommentActivity.this, "请输入您的评论", Toast.LENGTH_SHORT).show();
					return;
				}
				AddProductComment(SampleProduct.ID, content_str);
			}
		});
		Add_Msg_Edit = (EditText) findViewById(R.id.Add_Msg_Edit);
		Add_Msg_Content = (LinearLayout) findViewById(R.id.Add_Msg_Content);
		// Hidden at start; the Add_Msg view shows it, and the close icon or a successful post
		// hides it.
		Add_Msg_Content.setVisibility(View.GONE);
		findViewById(R.id.Add_Msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Add_Msg_Content.setVisibility(View.VISIBLE);
			}
		});
		

		LoadData();
	}

	/**
	 *  加载数据
	 */
	public void LoadData() {
		// The mComment is serialized into Value, and then the whole Request is serialized again,
		// so the body carries the comment JSON as a string inside the outer object.
		Request mRequest = new Request();

		mComment mComment = new mComment();
		mComment.ProdID = SampleProduct.ID;
		
		mRequest.Value = gson.toJson(mComment);
		
		String over = gson.toJson(mRequest);

		try {
			// The callback is given the pull-to-refresh view, and its onReLoad reruns LoadData.
			fh.post(URL.GetProductComments, new StringEntity(over, "UTF-8"), "application/json", new MyAjaxCallBack<String>(
					this, mPullToRefreshListView, true) {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = GsonHelper.GetBaseGson();
					Result result = gson.fromJson(t, Result.class);
					// On success the adapter's list is replaced, not appended; a failed check
					// shows the server message and keeps the old list.
					if (result.Check()) {
						mProdCommentAdpapter.mComments = gson.fromJson(result
								.getValue(), new TypeToken<List<Comment>>() {
						}.getType());
						mProdCommentAdpapter.notifyDataSetChanged();
					}else{
						Toast.makeText(ProductCommentActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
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
	/**
	 *  提交评论
	 */
	public void AddProductComment(int id, String content) {
		// Without a logged-in user the comment is not sent and the login screen opens; the text
		// stays in the field, so it can be sent after returning.
		if(MyApplication.mApplication.getLoginUser() == null){
			Toast.makeText(this, "登录后才能评论", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, UserLoginActivity.class));
			return;
		}else{
			Request mRequest = new Request();
			// The user's login state travels in the request next to the comment payload.
			mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
			
			mComment mComment = new mComment();
			mComment.ProdID = id;
			mComment.Content = content;
			
			mRequest.Value = gson.toJson(mComment);
			
			String over = gson.toJson(mRequest);

			try {
				fh.post(URL.AddProductComment, new StringEntity(over, "UTF-8"), "application/json", new MyAjaxCallBack<String>(
						this, true, true){

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = GsonHelper.GetBaseGson();
						Result result = gson.fromJson(t, Result.class);
						// Only the result code is checked here, unlike LoadData's Check; on
						// success the panel closes and the list reloads to include the new
						// comment.
						if (result.CheckCode()) {
							Toast.makeText(ProductCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
							Add_Msg_Content.setVisibility(View.GONE);
							LoadData();
						}else{
							Toast.makeText(ProductCommentActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onReLoad() {
						// A reload only defers to the base callback; the comment is not resent.
						super.onReLoad();
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
