/*
 * Holds one product record: stock, text, per-item and per-day prices, images, shop, neighborhood
 * and service links, discount settings, rating totals, option groups and type links. Two methods
 * check the discount fields. isDis needs all four set and an end time after now. isDis_not_time
 * only checks that they are set.
 */
package com.solsavo.car.model;

import java.util.Date;
import java.util.List;

public class Product {
	public int ID;// "ID"
	public String Name;// "名称"
	public int Qty;// "数量"
	public String Info;// "内容"
	public String DetailInfo;// "内容"
	public int Index;//
	public int ShopID;// "店铺id"
	public int GoodNeighborID;// "商圈ID"
	public int ServiceInfoID;// "服务ID"
	public int MinImageID;// "最小图片"
	public int BigImageID;// "最大图片"
	public Image BigImage;// 
	public Image MinImage;// 
	public int StateID;// "状态"
	public State State;// 
	public double RMB;//
	public double RMB_Day;//
	public Date CreateTime;// "商品创建时间"
	public String Other;// 备注
	public ServiceInfo ServiceInfo;
	public Shop Shop;
	public GoodNeighbor GoodNeighbor;
	public int BuyQty;// 购买数量
	public boolean IsVoucher;//是否使用代金券
	public List<Image> Images;
	public List<BuyCart> BuyCarts;
	public List<BillOrder_Item> BillOrder_Items;
	public GroupBuy GroupBuy;
	public GrabBuy GrabBuy;
	public List<Voucher> Vouchers;
	public List<CarClient> CarClients;
	public Image NoteImage;//
	public int NoteImageID;
	public boolean IsGroupBuy;// 

	
	public double Dis;//折扣
	public Date DisStartTime;//折扣
	public Date DisEndTime;//折扣
	public String DisPrefix;//折扣前缀（折扣优惠:）.
	 
	public int MiaoShuCount;  //评论的多少条
	public int MiaoShuFen;  //评论的一共多少分
	
	public int ProductModeID;

	public   List<ProdChooseQty> ProdChooseQtys ;
	public List<ProdChooseHeader> ProdChooseHeaders ;
	
	public List<ProdType_Prod> ProdType_Prods;
	
	public OneRmbGrabBuy OneRmbGrabBuy;

	// 折扣信息齐全且尚未过期
	public boolean isDis() {
		
		// Dis counts as unset only at exactly 0.0; any null among the other three gives false.
		boolean re = (this.Dis != 0.0
				&& this.DisPrefix != null
				&& this.DisStartTime != null
				&&
				this.DisEndTime != null);
		
		if(re){
			// Uses the current clock in milliseconds; an end time equal to or before now gives
			// false. DisStartTime is only null-checked here. Example: an end time one hour ahead
			// returns true, one hour ago returns false.
			if(this.DisEndTime.getTime() > (new Date()).getTime()){
				re = true;
			}else{
				re = false;
			}
		}
		return re;
	}
	// 只检查折扣信息是否齐全，不看时间
	public boolean isDis_not_time() {
		
		// The same test as isDis without the clock, so an expired discount still returns true.
		boolean re = (this.Dis != 0.0
				&& this.DisPrefix != null
				&& this.DisStartTime != null
				&&
				this.DisEndTime != null);
		 
		return re;
	}
	

}
