/*
 * Returns "" for a valid ID number, otherwise the message of the first rule that fails. Input is
 * trimmed and upper-cased, so a lowercase x passes. A 15-character number becomes a 17-digit body
 * by inserting "19" after the sixth digit. The body must be all digits and hold a real birth date
 * from 1900 up to today; 18-character numbers also need the right final character.
 */
package com.solsavo.car.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验
 */
public class IDCard {
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK = "10X98765432";

	/**
	 * 合法返回""，否则返回错误信息
	 */
	public static String IDCardValidate(String IDStr) throws ParseException {
		String id = IDStr == null ? "" : IDStr.trim().toUpperCase(Locale.ROOT);
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位。";
		}
		String body = id.length() == 18 ? id.substring(0, 17) : id.substring(0, 6) + "19" + id.substring(6, 15);
		if (!body.matches("\\d{17}")) {
			return "身份证号码除最后一位外都应为数字。";
		}
		String birth = body.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		format.setLenient(false);
		Date birthday;
		try {
			birthday = format.parse(birth);
		} catch (ParseException e) {
			return "身份证生日无效。";
		}
		if (birthday.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
			return "身份证生日不在有效范围。";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHT[i];
			}
			// The expected character is CHECK at the weighted digit sum modulo 11; for example, a
			// remainder of 2 requires a final 'X'.
			if (CHECK.charAt(sum % 11) != id.charAt(17)) {
				return "身份证无效，不是合法的身份证号码";
			}
		}
		return "";
	}
}
