/*
 * Holds one comment by a user on a product, with text, time and state. Two Comment self-references
 * link it to other comments in a thread.
 */
package com.solsavo.car.model;

import java.util.Date;

public class Comment {

	  public int ID;
	  public int UserID;
	  public int ProductID;
	  public String Content;
	  public Date CreateTime;
	  public int StateID;
          public State State;

          
	  public Comment Comment_in;//回复谁
	  public Comment Comment_on;
	  public User User;
	  public Product Product;
}
