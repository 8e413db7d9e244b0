/*
 * Holds one labeled count entry with name, info, index and a type string.
 */
package com.solsavo.car.model;

public class MeInfo {
	public String Name;
	public String Info;
	public int Count;
	public int Inedex;
	public String Type; //RefundItems->退款中
}
