package com.solsavo.car.model;

import java.util.Date;
import java.util.List;

/**
 * Links a product to a user and a client id; Data holds raw bytes and is null by default.
 */
public class CarClient {
	public int ID;// "ID"
	  public int ProductID;// "产品ID"
	  public Product Product;// "产品"
	  public Date CreateTime;// "创建时间"
	  public int UserID;// "用户ID"
	  public String ClientId;//
	  public String GUID;//
	  public Date ChangeTime;//
	  public State State;// "状态"
	  public int StateID;// "状态"
	  /**
	   * A separate primitive flag, false in a new instance, independent of StateID.
	   */
	  public boolean IsUse;// "状态"
	public List<BillOrder> BillOrder;// "扩展属性"
	  public User User;
	  public byte[] Data;// "二维码"
}
