/*
 * Keeps the shopping cart as a JSON list in shared preferences under "BuyCarts" when no user is
 * logged in, and on the server when one is. AddUserBuyCart picks the path from the login user.
 * Both paths first shrink the item with SampleBuyCart. The server paths wrap the JSON in a Request
 * carrying the user's login state and post it as UTF-8 JSON. upBuyCartsData posts a cart list and,
 * when the reply checks out, replaces the local list with the server's list. Results come back
 * through the one BuyCartCallBack given to the constructor, which may be null.
 */
package com.solsavo.car.buycart;

import android.app.Activity;

import com.solsavo.car.MyApplication;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.ProdChoose;
import com.solsavo.car.model.ProdChooseHeader;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Result;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.User;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.MyAjaxCallBack;
import com.solsavo.car.util.MyFinalHttp;
import com.solsavo.car.util.URL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 购物车操作助手
 */
public class BuyCartHelper {
	/**
	 * Receives one onSuccess or onFailure per add or upload. Every call site checks it for null,
	 * so a helper without a listener still works.
	 */
	public BuyCartCallBack mBuyCartCallBack;

	public BuyCartHelper(BuyCartCallBack mBuyCartCallBack) {
		super();
		this.mBuyCartCallBack = mBuyCartCallBack;
	}

	/**
	 * 加入购物车
	 * 
	 * @param mBuyCart
	 */
	public void AddUserBuyCart(Activity context, BuyCart mBuyCart) {
		// A null login user means the cart lives only on the device, so the local save result
		// picks the callback before this method returns.
		User mUser = MyApplication.mApplication.getLoginUser();
		if (mUser == null) {
			if (AddToLocaBuyCart(mBuyCart)) {
				if (mBuyCartCallBack != null)
					mBuyCartCallBack.onSuccess();
			} else {
				if (mBuyCartCallBack != null)
					mBuyCartCallBack.onFailure();
			}
		} else {
			// The server path reports later, from the HTTP callback, not before this method
			// returns.
			AddToServerBuyCart(context, mBuyCart);
		}

	}

	/**
	 * Shared by the static local-cart methods and by the request bodies; the HTTP reply handlers
	 * build their own instance instead.
	 */
	public static Gson gson = GsonHelper.GetBaseGson();

	/**
	 * 将产品放入服务器购物车
	 * 
	 * @param mBuyCart
	 */
	public void AddToServerBuyCart(Activity context, BuyCart mBuyCart) {

		User mUser = MyApplication.mApplication.getLoginUser();
		// Without a login user nothing is sent and no callback fires.
		if (mUser != null) {
			// 将对象转成精简版
			BuyCartHelper.SampleBuyCart(mBuyCart);
			final MyFinalHttp fh = new MyFinalHttp();

			// 获取请求对象
			Request mRequest = new Request();
			// 请求实体
			mRequest.Value = gson.toJson(mBuyCart);
			// Pairs the cart JSON with the session state of the same login user read above.
			mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
			// 转成JSON数据
			String over = gson.toJson(mRequest);
			// 声明消息实体
			StringEntity mStringEntity;
			try {
				mStringEntity = new StringEntity(over, "UTF-8");
				fh.post(URL.AddUserBuyCart, mStringEntity, "application/json",
						new MyAjaxCallBack<String>(context, false, false) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result mResult = gson.fromJson(t, Result.class);
								// Only the result code is checked here. The reply's value is not
								// read, and the local cart is left as it was.
								if (mResult.CheckCode()) {
									if (mBuyCartCallBack != null)
										mBuyCartCallBack.onSuccess();
								} else {
									if (mBuyCartCallBack != null)
										mBuyCartCallBack.onFailure();
								}
							}

							@Override
							public void onReLoad() {
								super.onReLoad();
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (mBuyCartCallBack != null)
									mBuyCartCallBack.onFailure();
							}
						});

			} catch (UnsupportedEncodingException e) {
				// If encoding throws, the post is never made and neither callback method runs.
				e.printStackTrace();
			}
		}

	}

	/**
	 * 将产品放入本地购物车，如果本地购物车有效
	 * 
	 * @param mBuyCart
	 * @return true：加入成功 或 已经存在购物车，false加入失败，本地购物车无效
	 */
	public static boolean AddToLocaBuyCart(BuyCart mBuyCart) {
		// 将对象转成精简版
		BuyCartHelper.SampleBuyCart(mBuyCart);

		// 获取本地购物车列表
		List<BuyCart> mBuyCarts = getLocaBuyCarts();

		// 循环查找列表是否有本商品
		for (int i = 0; i < mBuyCarts.size(); i++) {
			// An item matches only if it has the same ProductID and the same set of option IDs; a
			// match adds to its Count instead of adding a new row. Example: stored product 7 with
			// options {3,5} and Count 2, new product 7 with options {5,3} and Count 1: right_count
			// reaches 2, equal to both sizes, so the stored Count becomes 3.
			BuyCart mbc = mBuyCarts.get(i);

			// A new item without options merges only with a stored item of the same product that
			// also has none.
			if (mBuyCart.ProdChooses == null || mBuyCart.ProdChooses.size() == 0) {
				if (mbc.ProductID == mBuyCart.ProductID && (mbc.ProdChooses == null || mbc.ProdChooses.size() == 0)) {
					mbc.Count += mBuyCart.Count;
					return saveLocaBuyCarts(mBuyCarts);
				}
			} else {
				if (mbc.ProductID == mBuyCart.ProductID && mbc.ProdChooses != null) {
					// Counts pairs of equal IDs across both lists. Requiring this count to equal
					// both list sizes rejects a stored item that has more or fewer options than
					// the new one.
					int right_count = 0;// 正确的配置数量
					for (ProdChoose mupc : mbc.ProdChooses) {
						for (ProdChoose mpc : mBuyCart.ProdChooses) {
							if (mupc.ID == mpc.ID) {
								right_count++;// 如果买车子里找到对应的配置，增加1
							}
						}
					}
					// 如果配置数量相符 表示购物车里已经有该商品，直接数量+
					if (right_count == mbc.ProdChooses.size() && right_count == mBuyCart.ProdChooses.size()) {
						mbc.Count += mBuyCart.Count;
						return saveLocaBuyCarts(mBuyCarts);
					}
				}
			}
		}
		// 没有在购物车中找到，直接加入购物车
		mBuyCarts.add(mBuyCart);
		// The boolean is the SharedPreferences commit result, so false means the write failed, not
		// that the item was rejected.
		return saveLocaBuyCarts(mBuyCarts);
	}

	/**
	 * 将购物车对象缩减体积，统一对象实体字段 方便服务器端转换 BuyCart显示：ID ShopID
	 * Count ProductID ProdChooses Product ProdChooseChecks重复性对象过多
	 * 
	 * @param mBuyCart
	 *            购物车对象
	 */
	public static void SampleBuyCart(BuyCart mBuyCart) {
		// 删除部分字段，减少数据传输
		if (mBuyCart.Product != null) {
			// 将商品详情的对象删掉
			Product newProduct = new Product();
			// Only ID, Name, RMB and MinImage survive. ProductID is copied from the nested
			// Product, so the local matching and the server can rely on it.
			newProduct.ID = mBuyCart.Product.ID;
			newProduct.Name = mBuyCart.Product.Name;
			newProduct.RMB = mBuyCart.Product.RMB;
			newProduct.MinImage = mBuyCart.Product.MinImage;
			// 将商品ID设置为ID
			mBuyCart.ProductID = mBuyCart.Product.ID;
			mBuyCart.Product = newProduct;
		}
		// 商铺对象删除
		if (mBuyCart.Shop != null) {
			// Only ID, Name, LogoImage and MinImage are kept, and ShopID is filled from the nested
			// Shop the same way.
			Shop newShop = new Shop();
			newShop.ID = mBuyCart.Shop.ID;
			newShop.Name = mBuyCart.Shop.Name;
			newShop.LogoImage = mBuyCart.Shop.LogoImage;
			newShop.MinImage = mBuyCart.Shop.MinImage;
			// 将商铺id设置为ID
			mBuyCart.ShopID = mBuyCart.Shop.ID;
			mBuyCart.Shop = newShop;
		}

		if (mBuyCart.ProdChooses != null) {
			List<ProdChoose> newProdChooses = new ArrayList<ProdChoose>();
			for (int i = 0; i < mBuyCart.ProdChooses.size(); i++) {
				// Each option keeps its own ID, header ID and Name plus its header's ID and Name.
				// The header must be present, since its fields are read without a check.
				ProdChoose lasProdChoose = mBuyCart.ProdChooses.get(i);
				ProdChoose newProdChoose = new ProdChoose();
				newProdChoose.ID = lasProdChoose.ID;
				newProdChoose.ProdChooseHeaderID = lasProdChoose.ProdChooseHeaderID;
				newProdChoose.Name = lasProdChoose.Name;
				// 配置的父对象
				newProdChoose.ProdChooseHeader = new ProdChooseHeader();
				newProdChoose.ProdChooseHeader.ID = lasProdChoose.ProdChooseHeader.ID;
				newProdChoose.ProdChooseHeader.Name = lasProdChoose.ProdChooseHeader.Name;

				newProdChooses.add(newProdChoose);
			}
			// The list is replaced with new objects, so other holders of the old option list see
			// no change.
			mBuyCart.ProdChooses = newProdChooses;
		}

	}

	// ___________________________________________读写本地购物车数据--------------

	/**
	 * 获取本地购物车
	 * 
	 * @return 本地购物车数据转成List,没有则返回一个空的List
	 */
	public static List<BuyCart> getLocaBuyCarts() {
		// 购物车JSON字符串
		String jsonStr = getLocaBuyCartsJsonStr();
		// 将购物数据JSON转成类
		java.lang.reflect.Type t = new TypeToken<List<BuyCart>>() {
		}.getType();
		// When nothing has been stored, Gson yields null. It is replaced by an empty list so
		// callers can iterate and add without a null check.
		List<BuyCart> mBuyCarts = gson.fromJson(jsonStr, t);
		if (mBuyCarts == null) {
			mBuyCarts = new ArrayList<BuyCart>();
		}
		return mBuyCarts;
	}

	/**
	 * 获取本地购物车JSON数据
	 * 
	 * @return String
	 */
	public static String getLocaBuyCartsJsonStr() {
		// Returns the raw stored JSON, or the default when the key was never written;
		// delLocaBuyCarts resets it to that same default.
		return MyApplication.mApplication.mSharedata.getString("BuyCarts", "");
	}

	/**
	 * 保存本地购物车
	 * 
	 * @param BuyCarts
	 *            :购物车集合
	 * @return 成功或失败
	 */
	public static boolean saveLocaBuyCarts(List<BuyCart> BuyCarts) {
		// The whole list is rewritten each time. commit writes synchronously and reports whether
		// the write succeeded.
		String json = gson.toJson(BuyCarts);
		MyApplication.mApplication.mSharedataEditor.putString("BuyCarts", json);
		return MyApplication.mApplication.mSharedataEditor.commit();
	}

	/**
	 * 删除当前购物车数据
	 * 
	 * @return 成功或失败
	 */
	public static boolean delLocaBuyCarts() {
		// Clears by storing the same default value used on read rather than removing the key, so
		// getLocaBuyCarts then returns an empty list.
		MyApplication.mApplication.mSharedataEditor.putString("BuyCarts", "");
		return MyApplication.mApplication.mSharedataEditor.commit();
	}

	/**
	 * 新增购物车数量数据
	 * 
	 * @param mBuyCarts
	 */
	public void upNewBuyCartsData(Activity context, List<BuyCart> mBuyCarts) {
		// Sends the given list as the cart's new state. The server's reply list then replaces the
		// local copy.
		upBuyCartsData(URL.UpNowBuyCarts, context, gson.toJson(mBuyCarts));
	}

	/**
	 * 上次本地购物车数据
	 * 将服务器购物车数据与本地合并
	 * 
	 * @param context
	 */
	public void upLastBuyCartsData(Activity context) {
		// Sends the raw locally stored JSON, so the device cart is merged into the server cart.
		upBuyCartsData(URL.UpLastBuyCarts, context, getLocaBuyCartsJsonStr());
	}

	/**
	 * 上传购车数量数据，并将结果集保存本地
	 * 
	 * @param url
	 *            上传的URL
	 * @param context
	 *            活动对象
	 * @param jsonvalue
	 *            转成JSON的数据值
	 */
	public void upBuyCartsData(String url, Activity context, String jsonvalue) {

		// Like AddToServerBuyCart, this does nothing and calls nothing back without a login user.
		User mUser = MyApplication.mApplication.getLoginUser();
		// 如果用户登录，将数据保存到服务器
		if (mUser != null) {

			final MyFinalHttp fh = new MyFinalHttp();

			// 获取请求对象
			Request mRequest = new Request();
			// 请求实体
			mRequest.Value = jsonvalue;
			mRequest.UserLoginState = MyApplication.mApplication.getLoginUser().NowUserLoginState;
			// 转成JSON数据
			String over = gson.toJson(mRequest);
			// 声明消息实体
			StringEntity mStringEntity;
			try {
				mStringEntity = new StringEntity(over, "UTF-8");
				fh.post(url, mStringEntity, "application/json",
						new MyAjaxCallBack<String>(context, false, false) {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Gson gson = GsonHelper.GetBaseGson();
								Result mResult = gson.fromJson(t, Result.class);
								// Uses Check rather than CheckCode. On success the returned list
								// replaces the local cart, and onSuccess fires only if that save
								// commits; otherwise control falls through to onFailure.
								if (mResult.Check()) {
									java.lang.reflect.Type type = new TypeToken<List<BuyCart>>() {
									}.getType();
									List<BuyCart> BuyCarts = gson.fromJson(mResult.getValue(), type);
									// 保存到本地
									if (saveLocaBuyCarts(BuyCarts)) {
										if (mBuyCartCallBack != null)
											mBuyCartCallBack.onSuccess();
										// Returning here stops the onFailure below from also
										// firing.
										return;
									}
								}
								if (mBuyCartCallBack != null)
									mBuyCartCallBack.onFailure();
							}

							@Override
							public void onReLoad() {
								super.onReLoad();

							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (mBuyCartCallBack != null)
									mBuyCartCallBack.onFailure();
							}
						});

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 服务器购物车数据回调
	 */
	public interface BuyCartCallBack {
		/**
		 * Fired when the local save, the HTTP request or the server's result check fails.
		 */
		public void onFailure();

		public void onSuccess();
	}

}
