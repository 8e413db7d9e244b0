/*
 * Forms a category tree: ProdType1 points to one other type and ProdType2 lists many, with join
 * records to products and shops.
 */
package com.solsavo.car.model;

import java.util.List;

public class ProdType {
	public int ID;
	public String Name; 
	public ProdType ProdType1; 
	public List<ProdType> ProdType2; 
	public List<ProdType_Prod> ProdType_Prods; 
	public List<Shop_In_ProdType> Shop_In_ProdTypes; 
}
