/*
 * Names one order state and lists the orders currently in it.
 */
package com.solsavo.car.model;

import java.util.List;

public class BillOrder_State {
	public int ID;
    public String Name;    
    public List<BillOrder> BillOrders;
}
