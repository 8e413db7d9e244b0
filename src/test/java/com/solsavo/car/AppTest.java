package com.solsavo.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.usermanage.UserLoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	protected static BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		if (backend == null) {
			backend = BackendServer.start(0);
			System.setProperty("car.server", backend.baseUrl);
		}
		backend.reset();
	}

	/** Runs the main looper until the condition holds (the app's replies arrive on it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits until the toast shows the text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the app's clock run on, for its own timers. */
	protected static void pass(long millis) throws Exception {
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
		Field geocoder = LocationClient.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		Address address = new Address(Locale.CHINA);
		address.setFeatureName(place);
		shadowOf((Geocoder) geocoder.get(home.mLocClient)).setFromLocation(Arrays.asList(address));
		gps(30.2741, 120.1551);
	}

	/** Opens the screen the activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected static void returnResult(Activity from, Activity finished) {
		Intent started = shadowOf(from).peekNextStartedActivityForResult() == null ? new Intent()
				: shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	protected static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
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
		final UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(a, R.id.UserName, user);
		type(a, R.id.PassWord, password);
		click(a, R.id.OK);
		waitFor(() -> a.isFinishing());
		assertNotNull(MyApplication.mApplication.getUser_2());
	}

	/** Robolectric's TabHost keeps the tabs but does not hide the other tabs' contents: do so for the picture. */
	protected static void showTab(HomeActivity home, int index) {
		int[] contents = { R.id.listView1, R.id.listView4, R.id.listView5, R.id.listView2, R.id.listView3 };
		for (int i = 0; i < contents.length; i++) {
			home.findViewById(contents[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	/** Saves what the screen shows as a PNG under target/screens and prints its path. */
	protected static File saveScreen(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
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
