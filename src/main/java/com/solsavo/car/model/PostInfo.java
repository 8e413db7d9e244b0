/*
 * Holds one text note with a time for an order, linked by id and object.
 */
package com.solsavo.car.model;

import java.util.Date;

public class PostInfo {
	public int ID;
	public int BillOrderID;
	public String Info;
	public Date CreateTime;
    public BillOrder BillOrder;
}
