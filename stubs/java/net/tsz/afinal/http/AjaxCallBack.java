/* Stand-in for afinal's AjaxCallBack (afinal is not served by any registry): the callbacks FinalHttp calls on the main thread. */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	/**
	 * Only these three callbacks exist here; afinal's AjaxCallBack also reports progress through
	 * onLoading.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
