/* Stand-in for afinal's FinalHttp: POSTs over HttpURLConnection off the main thread, answers on the main thread. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;

public class FinalHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private int timeout = 30000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public <T> void post(String url, AjaxCallBack<T> callBack) {
		post(url, (AjaxParams) null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		if (params == null) {
			post(url, null, null, callBack);
			return;
		}
		try {
			post(url, params.getEntity(), params.getContentType(), callBack);
		} catch (Exception e) {
			callBack.onFailure(e, 0, e.getMessage());
		}
	}

	/**
	 * Never calls the callback's onLoading progress method, whereas afinal calls it while reading
	 * when the callback enables progress.
	 */
	public <T> void post(final String url, final HttpEntity entity, final String contentType, final AjaxCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		POOL.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new java.net.URL(url).openConnection();
					con.setConnectTimeout(timeout);
					con.setReadTimeout(timeout);
					con.setRequestMethod("POST");
					if (contentType != null) {
						con.setRequestProperty("Content-Type", contentType);
					}
					if (entity != null) {
						con.setDoOutput(true);
						OutputStream out = con.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					final int code = con.getResponseCode();
					InputStream in = code < 300 ? con.getInputStream() : con.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							body.write(buf, 0, n);
						}
						in.close();
					}
					final String text = body.toString("UTF-8");
					main.post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							if (code >= 300) {
								callBack.onFailure(new java.io.IOException("HTTP " + code), code, text);
							} else {
								callBack.onSuccess((T) text);
							}
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				}
			}
		});
	}
}
