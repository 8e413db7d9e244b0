/* Stand-in for afinal's FinalBitmap: shows the loading bitmap, then the image fetched and decoded off the main thread. */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(2);
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();

	public static FinalBitmap create(Context context) {
		// A new instance on each call here; afinal's create returns one shared instance.
		return new FinalBitmap();
	}

	public void display(View imageView, String uri) {
		display(imageView, uri, null);
	}

	public void display(final View imageView, final String uri, Bitmap loadingBitmap) {
		if (loadingBitmap != null) {
			show(imageView, loadingBitmap);
		}
		WANTED.put(imageView, uri);
		if (uri == null || uri.length() == 0) {
			return;
		}
		// Nothing is cached here: each call downloads the image again, whereas afinal's
		// FinalBitmap keeps memory and disk caches.
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			public void run() {
				try {
					InputStream in = new java.net.URL(uri).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						main.post(new Runnable() {
							public void run() {
								if (uri.equals(WANTED.get(imageView))) {
									show(imageView, bitmap);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
