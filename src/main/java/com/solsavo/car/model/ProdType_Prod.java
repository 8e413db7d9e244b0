/*
 * Joins one product to one product type under its own id.
 */
package com.solsavo.car.model;

public class ProdType_Prod {
	public int ID;
	public ProdType ProdType;
	public Product Product;
}
