/*
 * Defines one voucher offer for a shop or product. It holds face value, online and offline flags,
 * a discount factor, a per-account limit, a daily count and an end time, and lists the issued
 * VoucherItem records.
 */
package com.solsavo.car.model;

import java.util.Date;
import java.util.List;

public class Voucher {
	public int ID;
	 public String Name;
	 public double RMB;
	 public boolean IsOnline;// "線上購買"
	 public boolean IsOutline;// "線下購買"
	 public double kou;// "折扣（打九折就是0.9 直接輸入，打九折，輸入0.9）"
	 public boolean IsUserOnlyOne;// "是否每個帳號值享受一次优惠"
	 public int Count;// "每天产生的代金卷数量 "
	 public Date CreateTime;
	 public Date EndTime;//到期时间
	 public int StateID;
	  public int ProductID;
	  public Shop Shop;
	  public Product Product;
	  public State State;
	  public int ShopID;
	  /**
	   * Starts false for each new instance.
	   */
	  public boolean isChecked = false; // 是否选择
	  public List<VoucherItem> VoucherItems;
	
}
