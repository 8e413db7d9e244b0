/*
 * Records one change to a user's points as In, Before and After ints, with time, state and user.
 */
package com.solsavo.car.model;

import java.util.Date;

public class PointLog {
	  public int ID;
	  public int UserID;
	  public Date CreateTime;
	  public int In;
	  public int After;
	  public int Before;
	  public int StateID;
	  public State State;
	  public User User;
}
