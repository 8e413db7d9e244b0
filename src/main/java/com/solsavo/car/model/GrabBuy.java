/*
 * Describes one timed buy offer for a product, with total and bought quantities, original and
 * offer prices, images, an end time, state and its Homeheader.
 */
package com.solsavo.car.model;

import java.util.Date;

public class GrabBuy {
	  public int ID;
	  public String Name;
	  public String Info;
	  public Image BigImage;
	  public Image MinImage;
	  public Product Product;
	  public int Qty;
	  public int BuyQty;//购买个数
	  public double OriRMB;//原价
	  public double RMB;//报名费
	  public Date CreateTime;
	  public Date OverTime;
	  public int StateID;
	  public Homeheader Homeheader;
	  public State State;
	  public Image NoteImage;
}
