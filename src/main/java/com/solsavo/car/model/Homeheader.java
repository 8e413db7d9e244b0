/*
 * Describes one indexed header entry with name, info, image, phone and a skip target given by
 * SkipID and SkipType. It can be tied to a shop, a grab buy or a group buy, and to users through
 * Activity_User.
 */
package com.solsavo.car.model;

import java.util.List;

public class Homeheader {
	public int ID;
	public int Index;
	public String Name;
	public String Info;
	public Shop Shop;
	public int SkipID;
	public String SkipType;
	public int StateID;
	public State State;
	public String Type;
	public com.solsavo.car.model.Image Image;// 图片
	public List<Activity_User> Activity_Users;
	public String Phone;//电话
	public String PhonePel;
	public GrabBuy GrabBuy; 
	public GroupBuy GroupBuy; //团
	 
}
