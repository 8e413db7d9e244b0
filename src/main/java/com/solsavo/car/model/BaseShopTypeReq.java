/*
 * Carries three string fields named after ShopType, with no other data or behavior.
 */
package com.solsavo.car.model;

public class BaseShopTypeReq {
	public String ShopType_Str;
	public String ShopType_Str1;
	public String ShopType_Str2;
}
