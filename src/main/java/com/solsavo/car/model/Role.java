/*
 * Names one role with a numeric level and lists its users.
 */
package com.solsavo.car.model;

import java.util.List;

public class Role {

	public int ID;
	public String Name;
	public int Level;
	public List<User> Users;
	
}
