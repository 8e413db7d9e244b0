/*
 * Describes one neighborhood venue with a shop type string, name, info, small and large images,
 * location, state and its products.
 */
package com.solsavo.car.model;

import java.util.Date;
import java.util.List;

public class GoodNeighbor {
	public int ID;
	  public String ShopType;//门店类型
          public String Name;
          public  String Info;
          public Image MinImage;
          public  Image BigImage;
          public Date CreateTime;
          public Location Location;
      	  public int StateID;
      	  public State State;
      	  public List<Product> Products;

}
