/*
 * Holds one cart entry: a product and count, an optional day mode with day count and start time,
 * chosen options and a note. Links to user, shop and state are kept by id and by object.
 */
package com.solsavo.car.model;

import java.util.Date;
import java.util.List;

public class BuyCart {
	public int ID;
    public Date CreateTime;// "創建時間"
    public int Count;// "購買數量"
    public boolean IsDayModel;
    public int DayCount;
    public Date StartTime;
	public int ProductID;// "產品ID"
	public Product Product;// "產品"
    public int UserID;// "用戶ID"
    public User User;// "用戶"
	public State State;// "狀態"
	public Shop Shop;
    public int StateID;// "狀態"
	public int ShopID; // "店铺id"
	public String Other; // 备注
	public List<ProdChoose> ProdChooses;
	
}
