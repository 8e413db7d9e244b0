/*
 * Gathers a user, the carts and their shops, the current location and a money total for one
 * checkout. BuyCarts and Shops start as empty lists and RMB at 0.0, so a new instance can be
 * filled without null checks.
 */
package com.solsavo.car.model;

public class OrderCheck {
    /**
     * The values equal the names; compare CreateType with equals, not ==.
     */
    public static final String ON_ONE_BUYCART = "ON_ONE_BUYCART";
	public static final String ON_BUYCARTS = "ON_BUYCARTS";

	public User User;//支持用户

	public java.util.List<BuyCart> BuyCarts = new java.util.ArrayList<BuyCart>();//支持多种
	public java.util.List<Shop> Shops = new java.util.ArrayList<Shop>();//对应的店，

	public String CreateType;//创建类
	public double RMB = 0.0;//计算总钱

	public Location UserLocation;//当前的位置
	  
}
