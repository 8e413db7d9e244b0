/*
 * Holds account input fields: user name, email, password, code, Yzm, and role and state ids.
 */
package com.solsavo.car.model;

public class BaseUser {
	  public String UserName;
	  public int StateID;
	  public int RoleID;
	  public String Code;
	  public String Email;
	  public String PassWord;
	  public String Yzm;
}
