/*
 * Plain data holder for a product number and comment text.
 */
package com.solsavo.car.model;

public class mComment {
	public int ProdID;//产品编号
	public String Content;//评论内容
}
