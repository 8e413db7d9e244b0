/*
 * Records one login session with user, time, state, client and GUID strings, and device name,
 * system and version.
 */
package com.solsavo.car.model;

import java.util.Date;

public class UserLoginState {
	public int ID;// "ID"
	  public User User;// "用户"
	  public int UserID;// "用户"
	  public Date CreateTime;
	  public State State;// "状态"
	  public int StateID;// "状态"
	  public String ClientID;
	  public User NowUser;
	  public String GUID;
	  public String DeviceName;
	  public String DeviceSystem;
	  public String DeviceVar;
}
