/*
 * Links one Homeheader to one User, keeping each as an id and an object.
 */
package com.solsavo.car.model;

public class Activity_User {
	public int ID;
	  public int HomeheaderID;
	  public Homeheader Homeheader;
	  public int UserID;
	  public User User;
}
