/*
 * Holds one stored image's URL, name, type code and state. Back-references point to the products,
 * shops, buy offers and Homeheader that use it in small, large or note slots. Only ProductID and
 * GoodNeighborID hold a link as an id.
 */
package com.solsavo.car.model;

import java.util.Date;

public class Image {
	public int ID;
	public String URL;
	public String Name;
	  /**
	   * Type is a bare int, so values other than the two noted are not rejected here.
	   */
	  public int Type;//1:默认 2：证书
	  public Product Product;
	  public Product MinProduct;
	  public Product BigProduct;
	  public Product NoteProduct;
	  public int ProductID;
	  public GrabBuy MinGrabBuy;
	  public GrabBuy BigGrabBuy;
	  public GrabBuy NoteGrabBuy;
	  public GroupBuy MinGroupBuy;
	  public GroupBuy BigGroupBuy;
	  public GroupBuy NoteGroupBuy;
	  public OneRmbGrabBuy MinOneRmbGrabBuy;
	  public OneRmbGrabBuy BigOneRmbGrabBuy;
	  public OneRmbGrabBuy NoteOneRmbGrabBuy;
	  public Shop MinShop;
	  public Shop BigShop;
	  public Date CreateTime;
	  public int StateID;
	  public State State;
	  public Homeheader Homeheader;//轮播
	  /**
	   * Only an id; no GoodNeighbor object field exists beside it.
	   */
	  public int GoodNeighborID  ;
}
