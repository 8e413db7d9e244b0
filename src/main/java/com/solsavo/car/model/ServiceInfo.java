package com.solsavo.car.model;

import java.util.List;

/**
 * Contact details referenced from both shops and products.
 */
public class ServiceInfo {
	public int ID;// "ID"
	public String QQ;// "QQ号"
	public String Phone;// "电话"
	public String Weixin;// "微信"
	
	public State State;// "状态"
	public int StateID;// "状态"
	public List<Shop> Shops;// "扩展属性"
	public List<Product> Products;// "扩展属性"
}
