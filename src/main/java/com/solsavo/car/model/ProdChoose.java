/*
 * Describes one option value under a ProdChooseHeader, with count, bought count, index, time and
 * state.
 */
package com.solsavo.car.model;

import java.util.Date;

public class ProdChoose {
	public int ID;
	public String Name;// 名
	public int Count;// 数量
	public int StateID;// Sstate
        public State State;// 

	public int Index;// <index>

	public Date CreateTime;// CreateTime
        public int BuyCount;

	public int ProdChooseHeaderID;// HeaderID
	public ProdChooseHeader ProdChooseHeader;// 头	
}
