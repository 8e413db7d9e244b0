/*
 * Holds one shop with its type, location, images and service contact. It also carries payment and
 * postage options, ratings, vouchers, and product and type groupings. Order items, orders,
 * Vouchers and AllVouchers start as empty lists so code can add to them at once. Every other list
 * starts null and must be assigned before use.
 */
package com.solsavo.car.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Shop {
	public int ID;// <id>
	public String ShopType;// 领域 例如饮食
	public Location Location; 
	public List<Product> Products;// 
	public Date CreateTime;// <CreateTime>
	public int StateID;// Sstate
        public State State;// 
	
	public String Info;// <info>
	public String Name;
	public int MinImageID;
	public int BigImageID;// 
	public int LogoImageID;// 
	public Image LogoImage; // Logo
	public Image MinImage; // 最小
	public Image BigImage;// 
        public ServiceInfo ServiceInfo;// 
	public int ServiceInfoID;// 服务
	public boolean  IsPostService;//是否邮递服务
	public double   PostServiceRMB;
	
	public boolean  IsOnlinePay;             //是否可以线上支付：BillOrder IsOnLinePay
    public boolean  IsOutlinePay;            //是否可以线下支付
    public boolean  IsEat;                   //是否是用餐餐食
    /**
     * A separate pair from IsOnlinePay and IsOutlinePay; no code here links the two pairs.
     */
    public boolean  CanOnlinePay;
    public boolean  CanOutlinePay;
	
	
	public double HeJi;// 合计

	/**
	 * Set to 0.0 explicitly; HeJi has no initializer and also starts at 0.0.
	 */
	public double kou = 0.0;// 折扣

	public List<BillOrder_Item> BillOrder_Items = new java.util.ArrayList<BillOrder_Item>();// <sti_Items>
	public List<BillOrder> BillOrders = new ArrayList<BillOrder>();
	/**
	 * No initializer, unlike the lists above, so this is null until assigned.
	 */
	public List<BuyCart> BuyCarts;// 

	public double MaxVoucherRMB;
	
	public int RepeatVoucherCount;
    public boolean IsWalletsPay;// 可以钱包抵扣
	 
	public List<ShopType_Shop> ShopType_Shops;//

	public Homeheader Homeheader;//
	public List<Voucher> Vouchers = new ArrayList<Voucher>();//

	public int FuwuFen;//服务评分
	public int WuliuFen;//物流评分
	public int FahuoFen;//发货评分

	public List<Shop_In_ProdType> Shop_In_ProdTypes;//店展示的类型
	public List<Shop_In_ProdType> Shop_In_ProdTypes1;//店展示的类型,别用
	public List<Shop_In_ProdType> Shop_In_ProdTypes2;//别用


	public List<Voucher> AllVouchers = new ArrayList<Voucher>();
}
