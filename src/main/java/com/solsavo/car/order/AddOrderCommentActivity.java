/*
 * Rating form for one order. It reads the order from the launching intent and requires both star
 * ratings and a message. It then posts them, with the chosen option and the user's login state, to
 * the AddOrderComment endpoint. On a success code it closes with RESULT_OK; otherwise it shows the
 * server's message and the form stays open for another try.
 */
package com.solsavo.car.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

//添加评论
public class AddOrderCommentActivity extends BaseActivity {
	/**
	 * Fixed number for this screen, used the same way OrderPayManageActivity.ACTIVITY_ID serves as
	 * a request code in OrderCheckActivity.
	 */
	public static final int ACTIVITY_ID=46527;
	
	private BillOrder billorder;
	private RatingBar ratingBar1;
	private RatingBar ratingBar2;
	private RadioGroup radioGroup1;
	private EditText editText1;
	private Button button1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_order_comment);
		
		//获取订单
		billorder=gson.fromJson(getIntent().getStringExtra("BillOrder"),BillOrder.class);
		// The order arrives as JSON in the "BillOrder" extra; its ID is what the comment is
		// attached to on submit.
		if(billorder==null)finish();
		
		ratingBar1 = (RatingBar)findViewById(R.id.ratingBar1);
		ratingBar2 = (RatingBar)findViewById(R.id.ratingBar2);
		radioGroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
		editText1 = (EditText)findViewById(R.id.editText1);
		button1 = (Button)findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A rating of 0 counts as not rated. The checks run in order, so each tap reports
				// only the first missing field.
				if(ratingBar1.getRating()==0){
					Toast.makeText(AddOrderCommentActivity.this, "请评分 店员服务", Toast.LENGTH_SHORT).show();
				}else if(ratingBar2.getRating()==0){
					Toast.makeText(AddOrderCommentActivity.this, "请评分 车辆卫生", Toast.LENGTH_SHORT).show();
				}else if(editText1.getText().toString().length()==0){
					Toast.makeText(AddOrderCommentActivity.this, "请填写留言", Toast.LENGTH_SHORT).show();
				}else{
					//网络提交上去
					Request mRequest=new Request();
					mRequest.UserLoginState=MyApplication.mApplication.getLoginUser().NowUserLoginState;
					// Answers travel as strings in fixed slots: Value is the order ID, Value1 and
					// Value2 the two ratings, Value3 the chosen option, Value4 the message.
					mRequest.Value=billorder.ID+"";
					// getRating returns a float, so concatenation gives text such as "4.5", or
					// "3.0" for three whole stars.
					mRequest.Value1=ratingBar1.getRating()+"";
					mRequest.Value2=ratingBar2.getRating()+"";
					// The visible label of the checked radio button is sent, not its view ID.
					mRequest.Value3=((RadioButton)radioGroup1.findViewById(radioGroup1.getCheckedRadioButtonId())).getText().toString();
					mRequest.Value4=editText1.getText().toString();
					try {
						// The StringEntity charset constructor declares
						// UnsupportedEncodingException, hence the catch; the request is serialized
						// to JSON and sent as the body.
						fh.post(URL.AddOrderComment, new StringEntity(gson.toJson(mRequest), "UTF-8"), "application/json", new MyAjaxCallBack<String>(AddOrderCommentActivity.this,true,true){
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson=GsonHelper.GetBaseGson();
								Result result=gson.fromJson(t, Result.class);
								// Only a passing CheckCode closes the screen; on failure the
								// entered ratings and text remain for a resubmit.
								if(result.CheckCode()){
									Toast.makeText(AddOrderCommentActivity.this, "评价完成", Toast.LENGTH_SHORT).show();
									// Tells a caller that started this screen for a result that
									// the comment was saved.
									setResult(Activity.RESULT_OK);
									finish();
								}else{
									Toast.makeText(AddOrderCommentActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
