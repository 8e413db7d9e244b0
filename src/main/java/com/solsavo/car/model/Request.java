package com.solsavo.car.model;

/**
 * Generic request: a ModeName, eight Value strings and a login state.
 */
public class Request {
	public String ModeName;// "餐食"
	public String Value;// "{0}宫保鸡丁"
	public String Value1;// "{0}宫保鸡丁"
	public String Value2;// "{0}宫保鸡丁"
	public String Value3;// "{0}宫保鸡丁"
	public String Value4;// "{0}宫保鸡丁"
	public String Value5;// "{0}宫保鸡丁"
	public String Value6;// "{0}宫保鸡丁"
	public String Value7;// "{0}宫保鸡丁"
	public UserLoginState UserLoginState;
	 
}
