package com.solsavo.car.model;

import java.util.Date;

/**
 * One voucher instance; User and ScanUser are separate users, each with its own id field.
 */
public class VoucherItem {
	
	 public int ID;            //"ID"
	  public int BillOrderID;
         public BillOrder BillOrder;

	  public int VoucherID;// "代金卷ID"
	  public User User;// "体用户"
	  public User ScanUser;// "扫描用户"
	  public int ScanUserID;// "扫描用户"
	  
	  public int UserID;// "体用户ID"
	  public boolean IsUse;// "是否使用"
	  public String GUID;// "guid"
	  
	  public State State;// "状态"
	  public int StateID;// "状态"
	  
	  public Date CreateTime;//
	  public Voucher Voucher;
}
