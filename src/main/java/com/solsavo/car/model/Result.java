/*
 * Wraps a response holding a code, a message and two string payloads that arrive Base64-encoded
 * and GZIP-compressed. Check passes only when Code is 1 and the raw Value is non-empty. getValue
 * and getValue1 decompress their field on the first call and store the result in place.
 */
package com.solsavo.car.model;

import com.solsavo.car.util.GZIP;

public class Result {
	private int Code;
	private String Msg;

	/**
	 * Set once Value holds decompressed text. setValue does not clear it, so text set after the
	 * first get is returned unchanged.
	 */
	private boolean isUnCompress = false;
	private boolean isUnCompress1 = false;
	
	public boolean Check(){
		return this.CheckCode() && this.CheckValue();
	}
	
	public boolean CheckCode() {
		return this.getCode() == 1;
	}
	public boolean CheckMsg() {
		return this.getMsg() != null && this.getMsg().length() > 0;
	}
	/**
	 * Reads the raw field, not getValue, so before the first get it tests the compressed text.
	 */
	public boolean CheckValue() {
		return Value != null && Value.length() > 0;
	}
	public boolean CheckValue1() {
		return Value1 != null && Value1.length() > 0;
	}
	private String Value;
	private String Value1;

	/**
	 * Code is a primitive int starting at 0, so this never returns null and a fresh Result fails
	 * CheckCode.
	 */
	public Integer getCode() {
		return Code;
	}

	/**
	 * Unboxes the argument, so passing null throws NullPointerException.
	 */
	public void setCode(Integer code) {
		Code = code;
	}

	public String getMsg() {
		return Msg;
	}

	public void setMsg(String msg) {
		Msg = msg;
	}

	// 首次读取时解压 Base64 编码的 GZIP 内容
	public String getValue() {
		if(!this.isUnCompress){
			// Replaces the stored field, so later reads and CheckValue see the decompressed text.
			Value = GZIP.unCompressBase64(Value);
			this.isUnCompress = true;
		}
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public String getValue1() {
		if(!this.isUnCompress1){
			Value1 = GZIP.unCompressBase64(Value1);
			this.isUnCompress1 = true;
		}
		return Value1;
	}

	public void setValue1(String value) {
		Value1 = value;
	}

	 
}
