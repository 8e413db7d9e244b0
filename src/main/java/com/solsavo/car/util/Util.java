/*
 * Stateless static helpers for the app's own PackageInfo, Date differences and the clipboard.
 */
package com.solsavo.car.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solsavo.car.model.AndroidUpDate;

import java.text.ParseException;
import java.util.Date;

public class Util {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so a failed lookup becomes an unchecked
			// exception instead of a checked one for every caller.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 版本名
	 */
	public static String getVersion(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 版本号
	 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * 服务器版本号是否高于当前安装的版本
	 */
	public static boolean isUpDateVersion(Context context, AndroidUpDate upDate) {
		// A null update or an equal Code means no update; only a strictly higher Code counts.
		return upDate != null && upDate.Code > getVersionCode(context);
	}

	public static long millisBetween(Date start, Date end) throws ParseException {
		if (start == null || end == null) {
			// A missing date raises ParseException at offset 0 instead of a NullPointerException.
			throw new ParseException("no date", 0);
		}
		return end.getTime() - start.getTime();
	}

	public static long secondsBetween(Date start, Date end) throws ParseException {
		// Integer division truncates toward zero: 1999 ms gives 1 second and -1500 ms gives -1.
		return millisBetween(start, end) / 1000;
	}

	public static void CopyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
