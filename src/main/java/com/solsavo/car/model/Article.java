/*
 * Holds one article: name, sample, content and creation time, with small and large images, state
 * and article type. Each of these links is stored as both an int id and an object.
 */
package com.solsavo.car.model;

import java.util.Date;

public class Article {
	public int ID;
	  public int MinImageID;
	  public Image MinImage;
	  public int BigImageID;
	  public Image BigImage;
	  
	  public String Sample;
	  public String Name;
	  public String Content;
	  public Date CreateTime;
	  public int StateID;
	  public State State;
	  public int ArticleTypeID;
	  public ArticleType ArticleType;
}
