/*
 * Joins a shop to a product type; Shop1 and Shop2 are extra Shop references with no ids.
 */
package com.solsavo.car.model;

public class Shop_In_ProdType {
	public int ID;
	public Shop Shop;
	public ProdType ProdType;
	
	public Shop Shop1;
	public Shop Shop2;
}
