/*
 * Builds the OrderCheck that starts checkout. It builds one either from a single product with
 * chosen options and a count, or from a list of cart entries. The type is marked ON_ONE_BUYCART or
 * ON_BUYCARTS, and every entry passes through BuyCartHelper.SampleBuyCart first.
 */
package com.solsavo.car.order;

import com.solsavo.car.buycart.BuyCartHelper;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.ProdChoose;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Shop;
import com.solsavo.car.util.GsonHelper;
import com.google.gson.Gson;

import java.util.List;

/**
 * 创建下单对象
 */
public class OrderCheckHelper {
	public static Gson gson=GsonHelper.GetBaseGson();
	public static OrderCheck CreateOrderCheck(Product mProduct,List<ProdChoose> ProdChooses,int Count){
		OrderCheck mOrderCheck=new OrderCheck();
		
		mOrderCheck.CreateType=OrderCheck.ON_ONE_BUYCART;
		BuyCart mBuyCart=new BuyCart();
		mBuyCart.Product=mProduct;
		mBuyCart.Shop=mProduct.Shop;
		// When the product has only ShopID, a new Shop holding just that ID is used so the entry
		// still names its shop.
		if(mProduct.Shop==null){
			mBuyCart.Shop=new Shop();
			mBuyCart.Shop.ID=mProduct.ShopID;
		}
		mBuyCart.Count=Count;
		mBuyCart.ProdChooses=ProdChooses;
		
		BuyCartHelper.SampleBuyCart(mBuyCart);
		
		mOrderCheck.BuyCarts.add(mBuyCart);
		return mOrderCheck;
	}
	
	public static OrderCheck CreateOrderCheck(List<BuyCart> BuyCarts){
		OrderCheck mOrderCheck=new OrderCheck();
		mOrderCheck.CreateType=OrderCheck.ON_BUYCARTS;
		// The caller's list is attached by reference, so SampleBuyCart's changes to its entries
		// are seen by the caller too.
		mOrderCheck.BuyCarts=BuyCarts;
		for(BuyCart buyCart:BuyCarts){
			BuyCartHelper.SampleBuyCart(buyCart);
		}
		return mOrderCheck;
	}
}
