/*
 * Carries a Shop and three string fields named after Shop_In_ProdType, with no behavior.
 */
package com.solsavo.car.model;

public class BaseShopProdTypeReq {
	public String Shop_In_ProdType_Str;
	public Shop Shop;
	
	public String Shop_In_ProdType_Str1;

	public String Shop_In_ProdType_Str2;
}
