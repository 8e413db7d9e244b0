/*
 * Base for Robolectric tests that drive the app's screens against a local BackendServer. The
 * server is started with port 0, its baseUrl is put in the "car.server" system property, and reset
 * runs before every test. settle waits out pending HTTP work after each test. The helpers launch
 * screens, follow started intents, pass results back, and fire pulls, GPS fixes, geocoder answers,
 * camera frames and outages. Waiting means idling the main looper, where the app's replies are
 * handled.
 */
package com.solsavo.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.qr_codescan.MipcaActivityCapture;
import com.solsavo.car.usermanage.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the backend stand-in once in this JVM, points the app at it, and lays its data anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static so that one server outlives the per-test instances JUnit creates.
	 */
	protected static BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		if (backend == null) {
			backend = BackendServer.start(0);
			System.setProperty("car.server", backend.baseUrl);
		}
		backend.reset();
	}

	/** Lets the test's own requests answer in the test itself, so that none lands in the next one. */
	@After
	public void settle() throws Exception {
		// Reflection reads FinalHttp's static POOL executor, whose active count shows requests
		// still running.
		Field pool = net.tsz.afinal.FinalHttp.class.getDeclaredField("POOL");
		pool.setAccessible(true);
		java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
		// Gives up after 5 s so a hung request cannot stall the suite, then drains the looper once
		// so replies run before the next test.
		long end = System.currentTimeMillis() + 5000;
		while (requests.getActiveCount() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException late) {
			// a late reply to a screen the test has left
		}
	}

	/** The stand-in stops answering, as on a lost connection; its data stay for {@link #serverUp()}. */
	protected static void serverDown() {
		backend.stop();
	}

	protected static void serverUp() throws Exception {
		BackendServer was = backend;
		// Restarts on the same port, parsed after the last ':' of baseUrl (a baseUrl ending
		// ":41237" gives 41237), so the address the app holds stays valid; calls is carried over
		// from the stopped server.
		backend = BackendServer.start(Integer.parseInt(was.baseUrl.substring(was.baseUrl.lastIndexOf(':') + 1)));
		backend.calls = was.calls;
	}

	/** A pull up that fails on a lost connection, then the failure dialog's 重试 once the stand-in answers again. */
	protected static void pullUpFailsThenRetry(Object view) throws Exception {
		// The server goes down first so the pull's request fails. finally brings it back even if
		// the wait times out, so later tests still find a server.
		serverDown();
		try {
			pull(view, true);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& "加载数据失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		} finally {
			serverUp();
		}
		// The retry is pressed only after serverUp, so the repeated request reaches a running
		// server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Runs the main looper until the condition holds (the app's replies arrive on it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 15 s, idling the looper each round; on timeout the failure
		// message includes the latest toast text.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** Waits until the toast shows the text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the app's clock run on, for its own timers. */
	protected static void pass(long millis) throws Exception {
		// Unlike waitFor it has no exit condition: it idles the main looper every 20 ms for the
		// whole span.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Gives the device a GPS position. */
	protected static void gps(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
	}

	/** The device's geocoder names the place, and a new GPS fix comes in. */
	protected static void locate(HomeActivity home, String place) throws Exception {
		// Reflection reaches the private geocoder inside the home screen's mLocClient, whose
		// shadow then answers with a single Address named place.
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		Address address = new Address(Locale.CHINA);
		address.setFeatureName(place);
		shadowOf((Geocoder) geocoder.get(home.mLocClient)).setFromLocation(Arrays.asList(address));
		// The fix uses fixed coordinates, so tests vary the place only through the geocoder
		// answer.
		gps(30.2741, 120.1551);
	}

	/** Runs the pull listener the screen registered on the list, as a pull down or up does. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(Object view, boolean up) throws Exception {
		PullToRefreshBase ptr = (PullToRefreshBase) view;
		// The two-way listener mOnRefreshListener2 is tried first; if only the single listener is
		// set, up makes no difference.
		Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		two.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) two.get(ptr);
		if (listener == null) {
			Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			one.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener) one.get(ptr)).onRefresh(ptr);
		} else if (up) {
			listener.onPullUpToRefresh(ptr);
		} else {
			listener.onPullDownToRefresh(ptr);
		}
	}

	/** Opens the screen the activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Waits because a screen may start its next activity only after a server reply. The
		// started intent is then checked against type and reused, so its extras reach the new
		// screen.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** Creates and shows a screen; on the home screen only the first tab's content shows, as on a device. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		// showTab runs right after create, before start and resume, so only tab 0's list is
		// visible when the screen first shows.
		if (controller.get() instanceof HomeActivity) {
			showTab((HomeActivity) controller.get(), 0);
		}
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected static void returnResult(Activity from, Activity finished) {
		// If nothing was started for a result, an empty Intent is used. Otherwise the recorded one
		// is consumed, so its request code goes back with the result.
		Intent started = shadowOf(from).peekNextStartedActivityForResult() == null ? new Intent()
				: shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	protected static HomeActivity home() {
		return launch(HomeActivity.class, null);
	}

	/** Taps a tab's button at the bottom of the home screen. */
	protected static void tab(HomeActivity home, int index) {
		// Index i taps button selectK and showTab shows listViewK+1 (index 1 taps select3 and
		// shows listView4), so the two arrays must keep the same order.
		int[] buttons = { R.id.select0, R.id.select3, R.id.select4, R.id.select1, R.id.select2 };
		click(home, buttons[index]);
		showTab(home, index);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	/** Logs in through the login screen, as a user does. */
	protected static void login(String user, String password) throws Exception {
		// The login screen finishing is taken as the end of login, after which the application
		// must hold a login user.
		final UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(a, R.id.UserName, user);
		type(a, R.id.PassWord, password);
		click(a, R.id.OK);
		waitFor(() -> a.isFinishing());
		assertNotNull(MyApplication.mApplication.getLoginUser());
	}

	/** Robolectric's TabHost keeps the tabs but does not hide the other tabs' contents as a device does: do so. */
	protected static void showTab(HomeActivity home, int index) {
		int[] contents = { R.id.listView1, R.id.listView4, R.id.listView5, R.id.listView2, R.id.listView3 };
		for (int i = 0; i < contents.length; i++) {
			home.findViewById(contents[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	/** A camera frame (NV21) that shows the QR code of the text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 holds width*height luminance bytes followed by half as many chroma bytes; for
		// example, 640x480 gives 460800 bytes. Dark modules become 0 and light ones 255.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				nv21[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		// The chroma part gets one constant value; the scanner's luminance source reads only the
		// first width*height bytes.
		java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		return nv21;
	}

	/** The scanner the screen opened reads the QR code of the text from a camera frame, and hands it back. */
	protected static void scan(Activity host, String text) throws Exception {
		MipcaActivityCapture scanner = next(host, MipcaActivityCapture.class);
		Field field = MipcaActivityCapture.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame must leave the scanner open; only the frame holding the code may finish
		// it.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(scanner.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		assertTrue(scanner.isFinishing());
		returnResult(host, scanner);
	}

	/** Saves what the screen shows as a PNG under target/screens and prints its path. */
	protected static File saveScreen(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// createBitmap rejects zero sizes, which a never-laid-out view would give, hence the floor
		// of 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file.getAbsolutePath());
		return file;
	}
}
