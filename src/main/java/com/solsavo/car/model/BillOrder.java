/*
 * Holds one order as a plain data object. It covers timing, delivery contact, several payment
 * amounts and references, ratings, and links to its user, shop, client and two kinds of state. It
 * also holds lists of items, shipping notes and vouchers. Most related entities appear both as an
 * int id and as an object, and no method here keeps each pair in step or enforces the price
 * relations noted on the fields. Money values are doubles.
 */
package com.solsavo.car.model;

import java.util.Date;
import java.util.List;

public class BillOrder {
	   public int ID;
       public String BillNo;
       public Date CreateTime;
       public Date StartTime;
       public Date EndTime;
       public Date RealEndTime;
       public Date RealStartTime;
       public String ProdChooseName;
       public String Loca_Name;
       public String Loca_Header;
       public String Loca_Phone;
       public String Loca_Info;
       public String Loca_Code;
       public boolean IsFull;
       public boolean IsEat;
       public boolean IsGroupBuy;
       /**
        * When true, the order buys a voucher rather than goods; this flag sits alongside the other
        * Is flags.
        */
       public boolean IsBuyVoucher;//是否是买代金券
       public boolean IsDayModel;
       public boolean IsOnlinePay;
	   public boolean IsOutlinePay;

	
       public int Count;
       public int DayCount;
       public int DayNo;
       public Date FullPayTime;
       public String FullPayNo;
       public double FullPayRMB;
       public double FullPayRealRMB;//实付款的金额
       public String FullPayType;
       public String FullBillNo;
       public String FullPayWay;

       public String PayNo;
       public double PayRMB;
       public double PayRealRMB;//实际支付的金额
       public String PayWay;


       public String FuwuFen;//服务评分
       public String WuliuFen;//物流评分
       public String FahuoFen;//发货评分

       public String Return;//返回
       public double RealBuyRMB;//实际购买金额
       public double DiscountRMB;//店家让利
       public double BuyRMB;//实际售价  = 实际购买金额 + 店家让利 
       public double RealEndRMB;//实际售价 = 实际购买金额 
	   public int UserID; 
	   public int ShopID; 

       public String ShopName;

       public int BillOrder_StateID;
       public int CarClientID ;
       public String Other;
       public int StateID;
       public State State;


	   public boolean IsRefund; 
	   public double WalletsPayRMB; //钱包支付的钱
	   public double VoucherRMB; //代金券金额
	   /**
	    * A BillNo object, separate from the BillNo string field above.
	    */
	   public BillNo NoBillNo;
	   public double RefundPayRMB;
	   
	   /**
	    * These three lists have no initializer, so each is null until code assigns it.
	    */
	   public List<BillOrder_Item> BillOrder_Items;
       public List<PostInfo> PostInfos;
       public List<VoucherItem> VoucherItems;
	   public double PostServiceRMB; //邮费钱




       public User User;
       public Shop Shop;
       public CarClient CarClient;
       public BillOrder_State BillOrder_State;



       /**
        * Starts false on each new instance; it is the only field here given an explicit initial
        * value.
        */
       public boolean isChecked = false; 
}
