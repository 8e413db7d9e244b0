/*
 * Parses a Type and Data string pair from JSON. On first use it builds one shared Gson through
 * GsonHelper.
 */
package com.solsavo.car.model;

import com.solsavo.car.util.GsonHelper;
import com.google.gson.Gson;

public class SkipPage {
	public String Type;
	public String Data;
	
	/**
	 * Public and static, so assigning it replaces the parser for every later call.
	 */
	public static Gson Gson;
	
	public static SkipPage formJson(String json){
		if(Gson == null){
			Gson = GsonHelper.GetBaseGson();
		}
		
		return Gson.fromJson(json,SkipPage.class);
	}
	
}
