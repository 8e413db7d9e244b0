/*
 * Runs the app start as a user meets it. The launcher intent must name MainActivity, which after
 * its splash delay starts HomeActivity and finishes itself. Home must then show its five tabs,
 * three banner pages and the resolved location text. The second test checks that leaving and
 * re-entering the splash does not start home twice.
 */
package com.solsavo.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TextView;

import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start, as the host runs it: launcher, 3-second splash, home with its tabs and the first tab's data. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void launcherHandsOverToHomeWithItsTabsAndData() throws Exception {
		gps(30.2741, 120.1551);
		Intent launcher = MyApplication.mApplication.getPackageManager().getLaunchIntentForPackage(MyApplication.mApplication.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity splash = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		saveScreen(splash, "1-splash");
		// 3200 ms covers the 3-second splash with margin for the delayed start to run.
		pass(3200);
		HomeActivity home = next(splash, HomeActivity.class);
		assertTrue(splash.isFinishing());
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		for (String tab : new String[] { "租车", "团购", "商家", "发现", "我的" }) {
			assertNotNull(tab, shadowOf(tabs).getSpecByTag(tab));
		}
		// The banner pager is looked up inside listView1, and the wait ends once three pages are
		// loaded.
		final ViewPager banner = (ViewPager) home.findViewById(R.id.listView1).findViewById(R.id.pager);
		waitFor(() -> banner.getAdapter().getCount() == 3);
		locate(home, "西湖区文三路");
		waitFor(() -> "西湖区文三路".equals(((TextView) home.findViewById(R.id.location_text)).getText().toString()));
		pass(500);
		saveScreen(home, "2-home");
	}

	@Test
	public void splashLeftAndShownAgainStartsHomeOnce() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().stop();
		pass(500);
		controller.restart().resume();
		// After 500 ms stopped and 3300 ms resumed, the first started intent must be HomeActivity
		// and the queue must then be empty, so stopping and restarting does not lead to two
		// starts.
		pass(3300);
		assertEquals(HomeActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
