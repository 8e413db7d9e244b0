/*
 * Gzip helpers for strings: compress gzips the string's bytes and returns them packed one byte per
 * char, and unCompressBase64 Base64-decodes text, gunzips it and reads the bytes as UTF-8.
 */
package com.solsavo.car.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIP {
	/**
	 * 压缩字符串
	 * 
	 * @throws IOException
	 */
	public static String compress(String str) throws IOException {
		if (str == null || str.length() <= 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes());
		gzip.close();
		// ISO-8859-1 maps each byte 0–255 to exactly one char, so no compressed byte is lost or
		// changed in the String.
		str = out.toString("ISO-8859-1");
		return str;
	}

	/**
	 * 解压缩Base64编码数据
	 */
	public static String unCompressBase64(String str) {
		if (str == null || str.length() <= 0) {
			return null;
		}
		String out = null;
		try {
			ByteArrayOutputStream tmout = new ByteArrayOutputStream();
			ByteArrayInputStream ary = new ByteArrayInputStream(Base64.decode(
					str, Base64.NO_WRAP));
			GZIPInputStream gzip = new GZIPInputStream(ary);
			byte[] buffer = new byte[256];
			int n = 0;
			while ((n = gzip.read(buffer)) >= 0) {// 将未压缩数据读入字节数组
				// 将指定 byte 数组中从偏移量 off 开始的 n 个字节写入此 byte 数组输出流
				tmout.write(buffer, 0, n);
			}
			out = tmout.toString("utf-8");
			tmout.flush();
			tmout.close();
			ary.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null for null or empty input, or when reading throws an IOException.
		return out;
	}
}
