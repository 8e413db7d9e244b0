/*
 * Lazily builds one shared Gson that reads and writes dates as "yyyy-MM-dd HH:mm:ss"; synchronized
 * stops two first calls from each building one.
 */
package com.solsavo.car.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static Gson mGson;

	/**
	 * 全局统一的Gson，日期格式与服务器一致
	 */
	public static synchronized Gson GetBaseGson() {
		if (mGson == null) {
			mGson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
		}
		return mGson;
	}
}
