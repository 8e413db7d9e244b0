/*
 * Holds one Android release entry: code name, numeric code, URL, extra text, info and creation
 * time.
 */
package com.solsavo.car.model;

import java.util.Date;

public class AndroidUpDate {
	public int ID;
	  public String CodeName;
	  public int Code;
	  public String URL;
	  public String Other;
	  public String Info;
	  public Date CreateDate;
}
