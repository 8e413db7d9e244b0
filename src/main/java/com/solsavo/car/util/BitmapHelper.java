/*
 * Works in two passes. A bounds-only decode picks a power-of-two sample size, then a real decode
 * at that size is scaled to fit exactly. If decoding or writing fails, srcPath is returned instead
 * of a new file.
 */
package com.solsavo.car.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

	/**
	 * 把图片缩小到指定尺寸以内，写入缓存目录，返回新文件路径
	 */
	public static String compressBitmap(Context context, String srcPath, int maxWidth, int maxHeight, boolean keepPng) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Doubles only while the halved image still covers both limits. For example, 4000x3000
		// into 800x600 stops at 4 (1000x750), because 8 would give 500x375.
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return srcPath;
		}
		// The scale is capped at 1 so small images are never enlarged; the 1000x750 sample above
		// scales by 0.8 to 800x600.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// The name comes from the source file's name, so compressing the same file again
		// overwrites the earlier output.
		File out = new File(context.getCacheDir(), "compress_" + new File(srcPath).getName() + (keepPng ? ".png" : ".jpg"));
		try {
			FileOutputStream fos = new FileOutputStream(out);
			scaled.compress(keepPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return srcPath;
		}
		return out.getAbsolutePath();
	}
}
