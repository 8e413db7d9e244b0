/*
 * Holds the stock quantity for one product combination of two option values. ProdChoose1 and
 * ProdChoose2 are each also stored as an id.
 */
package com.solsavo.car.model;

import java.util.Date;

public class ProdChooseQty {
	public int ID;// ID
	public int Qty;// 数量
	public int StateID;// Sstate
        public State State;// 
	public int ProdChooseID1;// Choose
	public int ProdChooseID2;// choose1

	public Date CreateTime;// CreateTime

	public int ProductID;
	public Product Product;//
	
	public ProdChoose ProdChoose1;
	public ProdChoose ProdChoose2;

}
