/*
 * Joins one shop to one shop type under its own id.
 */
package com.solsavo.car.model;

public class ShopType_Shop {
	public int ID;
	public Shop Shop;
	public ShopType ShopType;
}
