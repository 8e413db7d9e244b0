/*
 * Collects real-name verification data. Each of three image slots picks an image with
 * ACTION_GET_CONTENT, and onActivityResult uploads it at once to UpUserIdCardImage. The server's
 * returned name for that image is stored in RealUserInfoRequest: Value2 for IdCardImage, Value3
 * for IdCardBackImage, Value7 for SchoolCardImage. The Up button checks that Value2 and Value3 are
 * set and validates the name and the code. It then fills the rest of the same request, posts it to
 * UpUserRealInfo and closes on success. The requestCode field carries the slot of the latest pick
 * from onActivityResult into the asynchronous upload callback.
 */
package com.solsavo.car.usermanage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solsavo.car.MyApplication;
import com.solsavo.car.R;
import com.solsavo.car.activity.BaseActivity;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.util.BitmapHelper;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.IDCard;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.view.ScaleImageView;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.entity.StringEntity;

public class UpUserRealInfoActivity extends BaseActivity {
	public static final int ACTIVITY_ID = 86752;
	/**
	 * One instance accumulates the image names from uploads and the text fields at submit time.
	 * Uploading again for a slot overwrites that slot's name.
	 */
	private Request RealUserInfoRequest;

	/** 上传证件照 */
	private ScaleImageView IdCardImage;
	/** IdCardImage 添加 */
	private ImageView IdCardImage_Add;
	/** 上传证件照 */
	private ScaleImageView IdCardBackImage;
	/** IdCardBackImage 添加 */
	private ImageView IdCardBackImage_Add;
	/** 上传证件照 */
	private ScaleImageView SchoolCardImage;
	/** SchoolCardImage 添加 */
	private ImageView SchoolCardImage_Add;

	/** 上传 */
	private Button Up;
	/** 真实姓名 */
	private EditText RealName;
	/** 证件号 */
	private EditText IdCardCode;
	/** 证件照 */
	private LinearLayout IdCardImage_Content;
	/** 证件照 */
	private LinearLayout IdCardBackImage_Content;
	/** 学生证 */
	private LinearLayout SchoolCardImage_Content;
	/** 学生校 */
	private EditText SchoolName;
	/** 学生学院专业 */
	private EditText SchoolColleges;
	/** 学生学号 */
	private EditText SchoolCode;

	private FinalBitmap mFinalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFinalBitmap = FinalBitmap.create(this);

		RealUserInfoRequest = new Request();
		setContentView(R.layout.activity_up_user_real_info);

		Up = (Button) findViewById(R.id.Up);
		Up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Value2 and Value3 are set only by successful uploads. The school card image
				// (Value7) is not required.
				if (RealUserInfoRequest.Value2 == null) {
					Toast.makeText(UpUserRealInfoActivity.this, "请上传身份证正面照",
							Toast.LENGTH_SHORT).show();
				} else if (RealUserInfoRequest.Value3 == null) {
					Toast.makeText(UpUserRealInfoActivity.this, "请上传身份证背面照",
							Toast.LENGTH_SHORT).show();
				} else {

					String name = RealName.getText().toString();
					// A one-character name such as "A" is rejected, while "AB" passes this check.
					if (name.length() < 2) {
						Toast.makeText(UpUserRealInfoActivity.this, "请输入正确的真实姓名",
								Toast.LENGTH_SHORT).show();
					} else {
						String code = IdCardCode.getText().toString();
						String coderes = "";
						try {
							coderes = IDCard.IDCardValidate(code);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Any text returned by IDCardValidate is shown as the error and blocks the
						// submission.
						if (!coderes.equals("")) {

							Toast.makeText(UpUserRealInfoActivity.this,
									coderes, Toast.LENGTH_SHORT).show();
						} else {
							// Value holds the name and Value1 the code. Value4 to Value6 take the
							// school fields, which may be empty because none of them is checked.
							RealUserInfoRequest.Value = name;
							RealUserInfoRequest.Value1 = code;
							RealUserInfoRequest.Value4 = SchoolName.getText()
									.toString();
							RealUserInfoRequest.Value5 = SchoolColleges
									.getText().toString();
							RealUserInfoRequest.Value6 = SchoolCode.getText()
									.toString();

							RealUserInfoRequest.UserLoginState = MyApplication.mApplication
									.getLoginUser().NowUserLoginState;

							try {
								fh.post(URL.UpUserRealInfo,
										new StringEntity(
												gson.toJson(RealUserInfoRequest),
												"UTF-8"), "application/json",
										new MyAjaxCallBack<String>(
												UpUserRealInfoActivity.this,
												true, true) {

											@Override
											public void onSuccess(String t) {
												super.onSuccess(t);
												Gson gson = GsonHelper
														.GetBaseGson();
												Result result = gson.fromJson(
														t, Result.class);
												// Only a passing code closes the screen. The server
												// message is shown as a toast in both cases.
												if (result.CheckCode()) {

													UpUserRealInfoActivity.this
															.finish();
												}
												Toast.makeText(context,
														result.getMsg(),
														Toast.LENGTH_SHORT)
														.show();
											}

											@Override
											public void onReLoad() {
												super.onReLoad();
											}

											@Override
											public void onFailure(Throwable t,
													int errorNo, String strMsg) {
												super.onFailure(t, errorNo,
														strMsg);
											}
										});
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

		});
		IdCardImage = (ScaleImageView) findViewById(R.id.IdCardImage);
		IdCardBackImage = (ScaleImageView) findViewById(R.id.IdCardBackImage);
		SchoolCardImage = (ScaleImageView) findViewById(R.id.SchoolCardImage);
		IdCardImage_Add = (ImageView) findViewById(R.id.IdCardImage_Add);
		IdCardBackImage_Add = (ImageView) findViewById(R.id.IdCardBackImage_Add);
		SchoolCardImage_Add = (ImageView) findViewById(R.id.SchoolCardImage_Add);

		RealName = (EditText) findViewById(R.id.RealName);
		IdCardCode = (EditText) findViewById(R.id.IdCardCode);
		SchoolName = (EditText) findViewById(R.id.SchoolName);
		SchoolColleges = (EditText) findViewById(R.id.SchoolColleges);
		SchoolCode = (EditText) findViewById(R.id.SchoolCode);

		IdCardImage_Content = (LinearLayout) findViewById(R.id.IdCardImage_Content);
		IdCardImage_Content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The request codes 0, 1 and 2 identify the slot. onActivityResult copies the code
				// into the requestCode field, and the upload callback switches on it.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 0);
			}
		});

		IdCardBackImage_Content = (LinearLayout) findViewById(R.id.IdCardBackImage_Content);
		IdCardBackImage_Content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
		});

		SchoolCardImage_Content = (LinearLayout) findViewById(R.id.SchoolCardImage_Content);
		SchoolCardImage_Content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * Written in onActivityResult before the path is resolved. The cache file name and the upload
	 * callback both use it. The callback reads it when the response arrives, so it reflects the
	 * most recent pick.
	 */
	private int requestCode = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.requestCode = requestCode;
		// A cancelled pick uploads nothing and changes no slot.
		if (resultCode == RESULT_OK) {
			 String url = getRealPathFromURI(data.getData());
			 File image=new File(url);
			// Files over 512000 bytes are replaced by the path BitmapHelper.compressBitmap
			// returns, called with 300, 300. For example, an 800000-byte photo is compressed
			// first, while a 400000-byte photo is uploaded as picked.
			if (image.length() > 512000) {
			 image = new File(BitmapHelper.compressBitmap(UpUserRealInfoActivity.this,	url, 300, 300, false));
			}
			System.err.println("length:" + image.length());
			AjaxParams params = new AjaxParams();
			try {
				// The file goes in the multipart part "image". If the file is not found, a toast
				// is shown and nothing is uploaded.
				params.put("image", image);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			fh.post(URL.UpUserIdCardImage,params,
					new MyAjaxCallBack<String>(UpUserRealInfoActivity.this,
							true, true) {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = GsonHelper.GetBaseGson();
							Result result = gson.fromJson(t, Result.class);
							if (result.CheckCode()) {
								// Double quotes are stripped from both values. Value becomes the
								// stored name and Value1 the URL shown in the slot's image view;
								// for example "\"a.jpg\"" becomes a.jpg.
								String name = result.getValue().replace(
										"\"", "");
								String url = result.getValue1().replace(
										"\"", "");

								// Each case hides the slot's add icon, shows its image view, and
								// stores the name in that slot's Value field.
								switch (UpUserRealInfoActivity.this.requestCode) {
								case 0:// 身份证正面

									IdCardImage_Add.setVisibility(View.GONE);
									IdCardImage.setVisibility(View.VISIBLE);
									RealUserInfoRequest.Value2 = name;
									mFinalBitmap.display(IdCardImage, url,
											MyApplication.mLoadingBitmap);
									break;
								case 1:// 身份证反面
									IdCardBackImage_Add.setVisibility(View.GONE);
									IdCardBackImage.setVisibility(View.VISIBLE);
									RealUserInfoRequest.Value3 = name;
									mFinalBitmap.display(IdCardBackImage, url,
											MyApplication.mLoadingBitmap);
									break;
								case 2:// 学生证
									SchoolCardImage_Add.setVisibility(View.GONE);
									SchoolCardImage.setVisibility(View.VISIBLE);
									RealUserInfoRequest.Value7 = name;
									mFinalBitmap.display(SchoolCardImage, url,
											MyApplication.mLoadingBitmap);
									break;

								default:
									break;
								}
							} else {
								Toast.makeText(context, result.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

					});
		}

	}

	/**
	 * Resolves a picked content Uri to a file path. It first reads the MediaStore DATA column of
	 * the first row. When no path is found it copies the content into the cache directory and
	 * returns that copy's path.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		if (cursor != null) {
			cursor.close();
		}
		// 没有文件路径的图片（云端、文档等），复制到缓存目录再上传
		if (res == null) {
			// The copy is named after the slot, for example pick_1 for the IdCardBackImage slot. A
			// later pick for the same slot overwrites it.
			File copy = new File(getCacheDir(), "pick_" + requestCode);
			try {
				InputStream in = getContentResolver().openInputStream(contentUri);
				FileOutputStream out = new FileOutputStream(copy);
				byte[] buf = new byte[8192];
				// Copies in 8192-byte chunks until read returns no more bytes.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// On a read or write error the partial copy is deleted, but its path is still
				// returned below.
				copy.delete();
			}
			res = copy.getAbsolutePath();
		}
		return res;
	}

}
