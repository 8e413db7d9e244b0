/*
 * Names one indexed shop type and lists its shop links.
 */
package com.solsavo.car.model;

import java.util.List;

public class ShopType {
	public int ID;
    public String Name;
	public int Index;
    public List<ShopType_Shop> ShopType_Shop;

}
