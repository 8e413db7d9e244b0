/*
 * Stores one address entry with contact name and phone, code, longitude and latitude as doubles,
 * an owner, a state and a default flag.
 */
package com.solsavo.car.model;

public class Location {
	  public int ID;// "ID"
	  public String Name;
	  public String Phone;
      public String LocationHeader;
	  public String LocationInfo;
	  public String Code;
	  public double Longitude;// "经度"
	  public double Latitude;// "维度"
	  public User User;// "用户"
	  public int StateID;// "状态"
	  public State State;// "状态"
	  
	  public boolean IsDf;//是否是默认
}
