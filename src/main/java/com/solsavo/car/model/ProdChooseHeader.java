/*
 * Groups a product's option values under one named, indexed header with state and time.
 */
package com.solsavo.car.model;

import java.util.Date;
import java.util.List;

public class ProdChooseHeader {

	public int ID;

	public String Name;

	public int StateID;
        public State State;

	public int Index;

	public Date CreateTime;

	public int ProductID;
	public Product Product;

	public List<ProdChoose> ProdChooses;
	
}
