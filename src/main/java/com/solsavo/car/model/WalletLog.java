/*
 * Records one wallet change as double In, Before and After amounts. It also holds a type, both a
 * general and a log-specific state, the user, and Buyer and Return strings.
 */
package com.solsavo.car.model;

import java.util.Date;

public class WalletLog {
	
	public int ID;
	 public Date CreateTime;
	  public double In;
	  public double After;
	  public double Before;
	  public int StateID;
	  public State State;
	  public int UserID;// "体用户ID"
	  public User User;//
	  public int WalletLogTypeID;
	  public WalletLogType WalletLogType;//
	  public String Buyer;//
	  public String Return;//
	  public int WalletLog_StateID;
	  public WalletLog_State WalletLog_State;
	  
}
