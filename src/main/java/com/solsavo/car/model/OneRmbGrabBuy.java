package com.solsavo.car.model;

import java.util.Date;

/**
 * Same fields as GrabBuy without OverTime and Homeheader, plus StartTime.
 */
public class OneRmbGrabBuy {

	  public int ID;// "ID"
	  public String Name;// "名称"
	  public String Info;// "內容"
	  public Image BigImage;// 图片
	  public Image MinImage;// 图片
	  public int BuyQty;// 购买个数
	  public Product Product;// 产品
	  public double OriRMB;//原价
	  public int Qty;// 份数
	  public Date CreateTime;// 创建时间

	  public State State;// "状态"
	  public int StateID;// "状态"
	  public Image NoteImage;// 图片
	  public double RMB;// 报名费
	  public Date StartTime; 
}
