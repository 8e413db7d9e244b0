/*
 * Pairs an order with a day number and creation time under its own id.
 */
package com.solsavo.car.model;

import java.util.Date;

public class BillNo {
	public int ID;
	  public BillOrder BillOrder;
	  public int DayNo;
	  public Date CreateTime;
}
