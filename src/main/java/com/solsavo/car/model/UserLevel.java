/*
 * Describes one user level with number, minutes and name, and lists its users.
 */
package com.solsavo.car.model;

import java.util.List;

public class UserLevel {
	
	public int  ID	;
	public int  Level	;
	public int  Minutes	;
	public String Name	;

	public List<User> User	;
}
