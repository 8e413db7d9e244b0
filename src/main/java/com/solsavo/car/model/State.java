/*
 * Holds one state's id and name; many records here refer to it through StateID and State.
 */
package com.solsavo.car.model;

public class State {
	public int ID;
	public String Name;
}
