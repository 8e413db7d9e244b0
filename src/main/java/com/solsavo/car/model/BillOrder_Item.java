/*
 * Stores one order line. It holds the product, shop and order links by id and object, the count,
 * prices per item and per day, the chosen options, a description score and the user's comment.
 */
package com.solsavo.car.model;

import java.util.Date;
import java.util.List;

public class BillOrder_Item {
	public int ID;// 
	public int BillOrderID;// 
	public int MiaoshuFen;//描述分
	public int ShopID;// 
	public String ShopName;// 
	public int ProductID;// 
	public String Name;// 
	public int Count;// 购买数量
	public String MinImageURL; // 对应小图片
        public Date CreateTime;// 
	public double BuyRMB;// 价格    
	/**
	 * Per-day price, used beside BuyRMB when IsDayModel marks the line as day based.
	 */
	public double BuyRMB_Day;
	public BillOrder BillOrder;// 
	public Product Product;// 
        public Shop Shop;// 
	public String UserComment;// 用户评论
	
	public String ProdChooseName;// 产品选择
	public boolean IsGroupBuy;// 是否是团购
	public boolean IsDayModel;
	
	public List<ProdChoose> ProdChooses;// 
}
