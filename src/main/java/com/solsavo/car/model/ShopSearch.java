package com.solsavo.car.model;

import java.util.Date;

/**
 * Search query; the position defaults to 0,0 and DayCount to 0 when unset.
 */
public class ShopSearch {

	
	public double Longitude;// "经度"
	  public double Latitude;// "维度"
	  public Date StartTime;// "开始时间"
	  public String SearchStr;// "搜索名字"

	  public int DayCount;// "购买天数"

	public boolean isDayModel;// "是 包天模式"

}
