/*
 * Drives the browsing screens end to end under Robolectric: each test builds or reaches an
 * activity, waits for data to arrive from the backend, and then asserts on views, adapters and the
 * intents that start the next screen. The private helpers unwrap pull-to-refresh lists and their
 * header-wrapped adapters, give a home screen a GPS fix, and run a day search, so every test
 * reaches a screen the same way. Data passed between screens is checked by parsing the JSON intent
 * extras with GsonHelper's Gson. Several tests wait on static fields shared across screens, such
 * as HomeActivity.location and UiUtil.pdialog.
 */
package com.solsavo.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.origamilabs.library.views.StaggeredGridView;
import com.solsavo.car.activity.AboutActivity;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.activity.MapActivity;
import com.solsavo.car.activity.ProductCommentActivity;
import com.solsavo.car.activity.ProductInfoActivity;
import com.solsavo.car.activity.ShopListActivity;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.activity.WebViewActivity;
import com.solsavo.car.activity.ZhaoShangShuoMingActivity;
import com.solsavo.car.adapter.ArticleAdapter;
import com.solsavo.car.adapter.ImagePagerAdapter;
import com.solsavo.car.adapter.ProdCommentAdpapter;
import com.solsavo.car.adapter.ProductAdapter;
import com.solsavo.car.adapter.ShopAdapter;
import com.solsavo.car.buycart.BuyCartHelper;
import com.solsavo.car.buycart.BuyCartManageActivity;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.ShopSearch;
import com.solsavo.car.order.OrderCheckActivity;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.UiUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import android.app.DownloadManager;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.List;

/** Browsing: search, shops, map, product, comments, discover, about, group buys, shops by type. */
public class BrowseJobsTest extends AppTest {

	/**
	 * Returns the home screen only once the fix passed to gps has reached HomeActivity.location,
	 * so searches made afterwards carry a latitude and shops carry a distance.
	 */
	private static HomeActivity locatedHome() throws Exception {
		HomeActivity home = home();
		gps(30.2741, 120.1551);
		waitFor(() -> HomeActivity.location != null);
		return home;
	}

	/**
	 * A ListView that has header or footer views wraps its adapter in a HeaderViewListAdapter, so
	 * the test's adapter sits one level down. The cast throws ClassCastException if the list holds
	 * a different adapter type, which fails the test at once rather than later.
	 */
	private static <T> T adapter(ListView list, Class<T> type) {
		return type.cast(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
	}

	/**
	 * The pull-to-refresh widget hosts the real ListView, and rows, headers and adapters are
	 * reached through it. The argument is typed Object so that findViewById results can be passed
	 * straight in.
	 */
	private static ListView list(Object ptr) {
		return ((PullToRefreshListView) ptr).getRefreshableView();
	}

	/**
	 * The spinner's positions start at one day, so the position is days minus one: 3 days selects
	 * position 2. days must be at least 1. The ShopListActivity returned is the one the search
	 * button started.
	 */
	private static ShopListActivity searchByDay(HomeActivity home, int days) throws Exception {
		click(home, R.id.date_model_select);
		((Spinner) home.findViewById(R.id.day_count_spinner)).setSelection(days - 1);
		click(home, R.id.search);
		return next(home, ShopListActivity.class);
	}

	/**
	 * The banner must reach three pages before a page can be tapped, because pages only exist once
	 * the banner data has loaded.
	 */
	@Test
	public void rentTabSearchesByDayAndOpensBannerAndMap() throws Exception {
		HomeActivity home = locatedHome();
		// The banner is looked up inside listView1, which is where the rent tab places its pager.
		ViewPager banner = (ViewPager) home.findViewById(R.id.listView1).findViewById(R.id.pager);
		waitFor(() -> banner.getAdapter().getCount() == 3);
		((ImagePagerAdapter) banner.getAdapter()).mViews.get(1).performClick();
		WebViewActivity page = next(home, WebViewActivity.class);
		// Tapping banner page 1 opens WebViewActivity on that page's article URL under the
		// backend's base URL.
		assertEquals(backend.baseUrl + "/Article/2.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		click(home, R.id.location_content);
		next(home, MapActivity.class);

		// The search made after the map check carries the settings the home screen shows. They
		// travel as JSON in the ShopSearch extra: day mode, three days, the latitude from gps, and
		// a start date matching the day_start_date label in yyyy-MM-dd form.
		ShopListActivity results = searchByDay(home, 3);
		ShopSearch search = GsonHelper.GetBaseGson().fromJson(results.getIntent().getStringExtra("ShopSearch"), ShopSearch.class);
		assertTrue(search.isDayModel);
		assertEquals(3, search.DayCount);
		assertEquals(30.2741, search.Latitude, 1e-9);
		assertEquals(((TextView) home.findViewById(R.id.day_start_date)).getText().toString(),
				new java.text.SimpleDateFormat("yyyy-MM-dd").format(search.StartTime));
	}

	/**
	 * Picks a start date ten days ahead, past the seven-day window the home screen allows. The
	 * screen must show the refusal toast and leave the visible start date unchanged.
	 */
	@Test
	public void dayStartMoreThanAWeekAheadIsRefused() throws Exception {
		HomeActivity home = locatedHome();
		String before = ((TextView) home.findViewById(R.id.day_start_date)).getText().toString();
		click(home, R.id.day_start_date_content);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DATE, 10);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("预约开始时间只能在未来7天内");
		assertEquals(before, ((TextView) home.findViewById(R.id.day_start_date)).getText().toString());
	}

	/**
	 * The hour dialog shows a DatePicker and a TimePicker side by side in one LinearLayout. The
	 * test finds the first DatePicker in the dialog's view tree, takes its parent, and reaches
	 * both pickers by child index: 0 for the date and 1 for the time.
	 */
	@Test
	public void hourPickerWritesTheChosenStartTime() throws Exception {
		HomeActivity home = locatedHome();
		click(home, R.id.time_start_date_content);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout pickers = (LinearLayout) ((DatePicker) findFirst(dialog.getWindow().getDecorView(), DatePicker.class)).getParent();
		((DatePicker) pickers.getChildAt(0)).updateDate(2027, 0, 2);
		((android.widget.TimePicker) pickers.getChildAt(1)).setHour(9);
		((android.widget.TimePicker) pickers.getChildAt(1)).setMinute(30);
		// DatePicker months start at 0, so updateDate(2027, 0, 2) means 2 January. With 09:30 set
		// on the TimePicker, the label must read 2027-01-02 09:30.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2027-01-02 09:30".equals(((TextView) home.findViewById(R.id.time_start_date)).getText().toString()));
	}

	/**
	 * Searches the tree depth first in child order and returns the first view that is an instance
	 * of type, including root itself. It returns null when no view matches, and callers cast the
	 * result without checking for null.
	 */
	private static View findFirst(View root, Class<?> type) {
		if (type.isInstance(root)) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = findFirst(((android.view.ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * With a fix, the first page holds ten shops, nearest first, and each row shows its distance.
	 * A pull up appends the next page, giving 11 shops, and a pull down reloads the first page
	 * alone, giving 10 again.
	 */
	@Test
	public void shopResultsAreNearestFirstWithDistanceAndPageOnPullUp() throws Exception {
		ShopListActivity results = searchByDay(locatedHome(), 1);
		ListView list = list(results.findViewById(R.id.pull_listview));
		ShopAdapter shops = adapter(list, ShopAdapter.class);
		waitFor(() -> shops.mShops.size() == 10);
		assertEquals("余杭租车店", shops.mShops.get(0).Name);
		assertEquals("距离1.01千米", ((TextView) shops.getView(0, null, list).findViewById(R.id.Location)).getText().toString());
		pull(results.findViewById(R.id.pull_listview), true);
		waitFor(() -> shops.mShops.size() == 11);
		pull(results.findViewById(R.id.pull_listview), false);
		waitFor(() -> shops.mShops.size() == 10);
		// Position 1 rather than 0 is clicked, so the click lands past the list's header row on
		// the first shop. The shop must arrive as JSON in the Shop extra of ShopProductActivity.
		list.performItemClick(list.getChildAt(0), 1, 0);
		assertEquals("余杭租车店", GsonHelper.GetBaseGson().fromJson(next(results, ShopProductActivity.class).getIntent().getStringExtra("Shop"),
				com.solsavo.car.model.Shop.class).Name);
	}

	@Test
	public void shopResultsShowBeforeTheFirstFixWithoutADistance() throws Exception {
		// Clearing HomeActivity.location before the search simulates a search made before any fix
		// has arrived.
		HomeActivity home = home();
		HomeActivity.location = null;
		ShopListActivity results = searchByDay(home, 1);
		ListView list = list(results.findViewById(R.id.pull_listview));
		ShopAdapter shops = adapter(list, ShopAdapter.class);
		waitFor(() -> shops.mShops.size() == 10);
		// A short pass lets pending UI work finish before a fresh row is built and read. Without a
		// fix, the distance text is empty and the first page starts with a different shop from the
		// located search.
		pass(100);
		View first = shops.getView(0, null, list);
		assertEquals("", ((TextView) first.findViewById(R.id.Location)).getText().toString());
		assertEquals("西湖租车店", shops.mShops.get(0).Name);
		assertEquals("3.85", ((TextView) first.findViewById(R.id.Fen_text)).getText().toString());
	}

	@Test
	public void mapPlacesAMarkerPerShopAndATapOpensTheShop() throws Exception {
		// The map is opened from the results screen once its first page of ten shops has loaded,
		// so it can place a marker for each of them.
		ShopListActivity results = searchByDay(locatedHome(), 1);
		ShopAdapter shops = adapter(list(results.findViewById(R.id.pull_listview)), ShopAdapter.class);
		waitFor(() -> shops.mShops.size() == 10);
		click(results, R.id.Location);
		MapActivity map = next(results, MapActivity.class);
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		// The MapView is laid out at 480 by 800 so that it has a size on which a screen point can
		// be mapped. The tap lands 48 pixels in from the top-right corner.
		view.layout(0, 0, 480, 800);
		// the farthest shop of the page lies at the top right of the box around them all
		float[] xy = { 480 - 48, 48 };
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, xy[0], xy[1], 0));
		assertEquals(shops.mShops.get(9).Name, GsonHelper.GetBaseGson().fromJson(next(map, ShopProductActivity.class).getIntent()
				.getStringExtra("Shop"), com.solsavo.car.model.Shop.class).Name);
	}

	/**
	 * The Shop extra carries only the ID. setup() takes the activity through create, start and
	 * resume, after which the page loads the rest itself.
	 */
	private ShopProductActivity shop(int id) {
		return Robolectric.buildActivity(ShopProductActivity.class,
				new Intent().putExtra("Shop", "{\"ID\":" + id + "}")).setup().get();
	}

	@Test
	public void shopPageShowsProductsTwoARowAndPagesOnPullUp() throws Exception {
		ShopProductActivity page = shop(2);
		ListView list = list(page.findViewById(R.id.listView1));
		ProductAdapter products = adapter(list, ProductAdapter.class);
		waitFor(() -> products.mProducts.size() == 10);
		assertEquals("西湖租车店", ((TextView) page.findViewById(R.id.Name)).getText().toString());
		// Ten products fill five rows because each row holds two, left and right. After a pull up
		// there are 12 products, so six rows.
		assertEquals(5, products.getCount());
		pull(page.findViewById(R.id.listView1), true);
		waitFor(() -> products.mProducts.size() == 12);
		View row = products.getView(0, null, list);
		// Clicking the first row at the position past the headers opens its left product, 101.
		// Item2 in the same row opens the right one, 102.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		assertEquals(101, GsonHelper.GetBaseGson().fromJson(next(page, ProductInfoActivity.class).getIntent().getStringExtra("Product"),
				com.solsavo.car.model.Product.class).ID);
		// one loading dialog shows at a time: each product page's load answers before the next tap
		waitFor(() -> UiUtil.pdialog == null);
		row.findViewById(R.id.Item2).performClick();
		assertEquals(102, GsonHelper.GetBaseGson().fromJson(next(page, ProductInfoActivity.class).getIntent().getStringExtra("Product"),
				com.solsavo.car.model.Product.class).ID);
		waitFor(() -> UiUtil.pdialog == null);
		login("13800000001", "123456");
		// Put1, once the user is logged in, goes straight to OrderCheckActivity with a cart line
		// for the row's left product.
		row.findViewById(R.id.Put1).performClick();
		OrderCheck check = GsonHelper.GetBaseGson().fromJson(next(page, OrderCheckActivity.class).getIntent().getStringExtra("OrderCheck"), OrderCheck.class);
		assertEquals(101, check.BuyCarts.get(0).ProductID);
		// a row that showed discounts, bound again to group buys, shows no discount
		com.solsavo.car.model.Product discounted = products.mProducts.get(2), groupBuy = products.mProducts.get(1);
		products.mProducts = java.util.Arrays.asList(discounted, discounted);
		// The row is first built from products that show discounts, so that both DisRMB views
		// start out visible. It is then rebound in place, through the convertView argument, to
		// group-buy products.
		View recycled = products.getView(0, null, list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.DisRMB2).getVisibility());
		products.mProducts = java.util.Arrays.asList(groupBuy, groupBuy);
		products.getView(0, recycled, list);
		assertEquals(View.GONE, recycled.findViewById(R.id.DisRMB1).getVisibility());
		assertEquals(View.GONE, recycled.findViewById(R.id.DisRMB2).getVisibility());
	}

	/**
	 * The page counts as loaded once ContentView is visible. Callers read its texts only after
	 * that.
	 */
	private ProductInfoActivity product(int id) throws Exception {
		ProductInfoActivity page = Robolectric.buildActivity(ProductInfoActivity.class,
				new Intent().putExtra("Product", "{\"ID\":" + id + "}")).setup().get();
		waitFor(() -> page.findViewById(R.id.ContentView).getVisibility() == View.VISIBLE);
		return page;
	}

	/**
	 * Reads the view's text as a String; the view must be a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void productShowsItsPriceByMode() throws Exception {
		// Product 101 has a plain price and a day price, and no group-buy block.
		ProductInfoActivity plain = product(101);
		assertEquals("大众朗逸", text(plain, R.id.ProductName));
		assertEquals("30", text(plain, R.id.RMB));
		assertEquals("200", text(plain, R.id.RMB_Day));
		assertEquals(View.GONE, plain.findViewById(R.id.GroupBuyRMB_Content).getVisibility());
		// swiping up past the end of the first page shows the second, with the details
		View details = plain.findViewById(R.id.ProdDetailInfo);
		assertTrue(((TextView) details).getText().toString().contains("车辆详情"));
		assertFalse(details.isShown());
		// The first page is the ScrollView two parents above ProductName. It is scrolled to its
		// child's full height so that it sits at its end before the drag.
		android.widget.ScrollView first = (android.widget.ScrollView) plain.findViewById(R.id.ProductName).getParent().getParent();
		first.scrollTo(0, first.getChildAt(0).getHeight());
		View pages = plain.findViewById(R.id.pullToNextLayout);
		// The gesture is a press at y 400 followed by a move and a release at y 100, an upward
		// drag of 300 pixels on the pullToNextLayout.
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP }) {
			pages.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 100, action == android.view.MotionEvent.ACTION_DOWN ? 400 : 100, 0));
		}
		assertTrue(details.isShown());

		// Product 102 shows the group-buy block with its price and the count OnlyCount. Product
		// 103 shows the discount block.
		ProductInfoActivity group = product(102);
		assertEquals(View.VISIBLE, group.findViewById(R.id.GroupBuyRMB_Content).getVisibility());
		assertEquals("25.0", text(group, R.id.GroupBuyRMB));
		assertEquals("2", text(group, R.id.OnlyCount));

		ProductInfoActivity discount = product(103);
		assertEquals(View.VISIBLE, discount.findViewById(R.id.Dis_Content).getVisibility());
		assertTrue(text(discount, R.id.DisRMB).contains("32"));
		// 1.2 seconds is long enough for the countdown to tick at least once. After it, Time must
		// read as three numbers separated by " : ".
		pass(1200);
		assertTrue(text(discount, R.id.Time).matches("\\d+ : \\d+ : \\d+"));
	}

	/**
	 * Ticks the last radio button in every option group of the dialog. For product 104 those are
	 * the two choices the cart assertions expect.
	 */
	private static void chooseAll(Dialog dialog) {
		LinearLayout choices = (LinearLayout) dialog.findViewById(R.id.ProdChoose_Content);
		for (int i = 0; i < choices.getChildCount(); i++) {
			android.widget.RadioGroup group = (android.widget.RadioGroup) choices.getChildAt(i).findViewById(R.id.FlowRadioGroup);
			((RadioButton) group.getChildAt(group.getChildCount() - 1)).setChecked(true);
		}
	}

	/** OK with the count cleared is refused; then OK with one car. */
	private static void emptyCountThenOne(Dialog dialog) throws Exception {
		// Clearing the count makes OK show a refusal toast. Setting the count back to 1 is what
		// lets the second OK go through.
		android.widget.EditText count = (android.widget.EditText) dialog.findViewById(R.id.Count_et);
		count.setText("");
		dialog.findViewById(R.id.btn_ok).performClick();
		waitForToast("请选择购买数量");
		count.setText("1");
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void productOptionsGoIntoTheLocalCartAndMergeTheSameLine() throws Exception {
		// The same product with the same two options is added twice while logged out. The second
		// add must merge into the first line instead of creating a new one.
		for (int n = 0; n < 2; n++) {
			ProductInfoActivity page = product(104);
			click(page, R.id.Add_to_BuyCart);
			Dialog dialog = ShadowDialog.getLatestDialog();
			chooseAll(dialog);
			emptyCountThenOne(dialog);
			waitForToast("加入购物车成功");
		}
		// The logged-out cart lives in shared preferences under BuyCarts as a JSON list, and it is
		// read back with BuyCartHelper's own Gson. After the loop there is one line with Count 2,
		// holding both chosen options in order.
		List<BuyCart> cart = BuyCartHelper.gson.fromJson(MyApplication.mApplication.mSharedata.getString("BuyCarts", ""),
				new TypeToken<List<BuyCart>>() {
				}.getType());
		assertEquals(1, cart.size());
		assertEquals(2, cart.get(0).Count);
		assertEquals("黑色", cart.get(0).ProdChooses.get(0).Name);
		assertEquals("真皮", cart.get(0).ProdChooses.get(1).Name);
	}

	@Test
	public void buyNowCarriesTheChosenOptionsToCheckout() throws Exception {
		login("13800000001", "123456");
		ProductInfoActivity page = product(104);
		click(page, R.id.Go_To_Order);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the first colour is ticked, so the second option group has no choice. OK is refused
		// with a toast asking the user to choose.
		android.widget.RadioGroup colours = (android.widget.RadioGroup) ((LinearLayout) dialog.findViewById(R.id.ProdChoose_Content))
				.getChildAt(0).findViewById(R.id.FlowRadioGroup);
		((RadioButton) colours.getChildAt(0)).setChecked(true);
		dialog.findViewById(R.id.btn_ok).performClick();
		waitForToast("请选择");
		// chooseAll then moves the colour to the last button and fills the second group, so the
		// checkout carries two options. The second option's ID is 22.
		chooseAll(dialog);
		emptyCountThenOne(dialog);
		OrderCheck check = GsonHelper.GetBaseGson().fromJson(next(page, OrderCheckActivity.class).getIntent().getStringExtra("OrderCheck"), OrderCheck.class);
		assertEquals(2, check.BuyCarts.get(0).ProdChooses.size());
		assertEquals(22, check.BuyCarts.get(0).ProdChooses.get(1).ID);
	}

	@Test
	public void productCopiesAContactAndOpensCommentsAndCart() throws Exception {
		ProductInfoActivity page = product(101);
		((android.view.ViewGroup) page.findViewById(R.id.Phone)).getChildAt(1).performClick();
		waitForToast("已复制：13900000000");
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13900000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Msg opens the comments screen and BuyCart opens the cart manager, both started from the
		// product page.
		click(page, R.id.Msg);
		next(page, ProductCommentActivity.class);
		click(page, R.id.BuyCart);
		next(page, BuyCartManageActivity.class);
	}

	@Test
	public void commentsListAndAddOneOnceLoggedIn() throws Exception {
		// The Product extra carries only the ID; the comments are loaded from the backend.
		ProductCommentActivity page = Robolectric.buildActivity(ProductCommentActivity.class,
				new Intent().putExtra("Product", "{\"ID\":101}")).setup().get();
		ListView list = list(page.findViewById(R.id.listView1));
		ProdCommentAdpapter comments = adapter(list, ProdCommentAdpapter.class);
		waitFor(() -> comments.getCount() == 1);
		click(page, R.id.Add_Msg);
		assertEquals(View.VISIBLE, page.findViewById(R.id.Add_Msg_Content).getVisibility());
		type(page, R.id.Add_Msg_Edit, "很好开");
		// Sending while logged out is refused with a toast. The same typed text is then sent again
		// after login.
		click(page, R.id.Add_Msg_OK);
		waitForToast("登录后才能评论");
		login("13800000001", "123456");
		click(page, R.id.Add_Msg_OK);
		// The new comment appears at position 0, ahead of the one that was already there, and
		// shows the phone number as the user name.
		waitFor(() -> comments.getCount() == 2);
		assertEquals("很好开", ((TextView) comments.getView(0, null, list).findViewById(R.id.Content)).getText().toString());
		assertEquals("13800000001", ((TextView) comments.getView(0, null, list).findViewById(R.id.UserName)).getText().toString());
	}

	@Test
	public void discoverTabShowsCarouselAndListPagesAndOpensAnArticle() throws Exception {
		HomeActivity home = home();
		// Tab 3 holds the article list, whose header holds a three-page carousel.
		tab(home, 3);
		ListView list = list(home.findViewById(R.id.listView2).findViewById(R.id.pull_listview));
		ArticleAdapter articles = adapter(list, ArticleAdapter.class);
		waitFor(() -> articles.getCount() == 10);
		ViewPager carousel = (ViewPager) list.findViewById(R.id.pager);
		assertEquals(3, carousel.getAdapter().getCount());
		// A next-page load that first fails and is then retried still adds the second page, taking
		// the count from 10 to 12.
		pullUpFailsThenRetry(home.findViewById(R.id.listView2).findViewById(R.id.pull_listview));
		waitFor(() -> articles.getCount() == 12);
		// Clicking the row itself, here the last article loaded, opens that article in
		// WebViewActivity.
		articles.getView(11, null, list).performClick();
		WebViewActivity page = next(home, WebViewActivity.class);
		assertEquals(backend.baseUrl + "/Article/21.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersionAndDownloadsTheNewerOne() throws Exception {
		HomeActivity home = home();
		tab(home, 4);
		click(home, R.id.About);
		AboutActivity about = next(home, AboutActivity.class);
		assertEquals("1.0", text(about, R.id.VersionName));
		// The installed version is shown at once, while the newer version arrives from the backend
		// later, so the test waits for it.
		waitFor(() -> "2.0".equals(text(about, R.id.NewVersionName)));
		assertEquals(View.VISIBLE, about.findViewById(R.id.isNewVersion).getVisibility());
		click(about, R.id.NewVersionUpDate);
		// Confirming the update dialog hands exactly one request to DownloadManager, for the newer
		// APK under the backend's base URL.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(downloads);
		waitFor(() -> shadow.getRequestCount() == 1);
		assertEquals(Uri.parse(backend.baseUrl + "/Download/car-2.0.apk"), shadowOf(shadow.getRequest(0)).getUri());
	}

	@Test
	public void zhaoShangShowsTheUpdateRecordsOtherText() throws Exception {
		HomeActivity home = home();
		tab(home, 4);
		// ZhaoShang opens ZhaoShangShuoMingActivity, whose Other text is filled once the backend
		// answers.
		click(home, R.id.ZhaoShang);
		ZhaoShangShuoMingActivity page = next(home, ZhaoShangShuoMingActivity.class);
		waitFor(() -> text(page, R.id.Other).contains("欢迎各地租车门店加盟"));
	}

	@Test
	public void groupBuyGridPagesAndOpensTheProduct() throws Exception {
		HomeActivity home = home();
		tab(home, 1);
		PullToRefreshStaggeredGridView ptr = (PullToRefreshStaggeredGridView) home.findViewById(R.id.home_holder_gridview);
		StaggeredGridView grid = ptr.getRefreshableView();
		// The grid is read only after HomeActivity.mHomeHolder is set and ten cells are in place,
		// so the count is not taken from a grid that is still empty.
		waitFor(() -> HomeActivity.mHomeHolder != null && gridItems(grid) == 10);
		pullUpFailsThenRetry(ptr);
		waitFor(() -> gridItems(grid) == 11);
		// a cell bound again to a group buy with a product lacking its picture, then to one with no product
		com.solsavo.car.adapter.HomeGroupBuyAdapter cells = new com.solsavo.car.adapter.HomeGroupBuyAdapter(home);
		com.solsavo.car.model.GroupBuy priced = new com.solsavo.car.model.GroupBuy(), bare = new com.solsavo.car.model.GroupBuy();
		priced.Name = "团购";
		priced.Product = new com.solsavo.car.model.Product();
		priced.Product.RMB = 35;
		bare.Name = "拼车";
		cells.mGroupBuys = java.util.Arrays.asList(priced, bare);
		View cell = cells.getView(0, null, grid);
		// RMB 35 is shown as ￥35.0. Rebinding the same cell to the group buy with no Product must
		// clear the price to an empty string rather than keep 35.0.
		assertEquals("￥35.0", ((TextView) cell.findViewById(R.id.Price)).getText().toString());
		cells.getView(1, cell, grid);
		assertEquals("", ((TextView) cell.findViewById(R.id.Price)).getText().toString());
		// The grid's first child is a row holding one LinearLayout per column. Its first column's
		// first cell is the group buy for product 102.
		LinearLayout firstColumn = (LinearLayout) ((LinearLayout) grid.getChildAt(0)).getChildAt(0);
		firstColumn.getChildAt(0).performClick();
		assertEquals(102, GsonHelper.GetBaseGson().fromJson(next(home, ProductInfoActivity.class).getIntent().getStringExtra("Product"),
				com.solsavo.car.model.Product.class).ID);
	}

	/**
	 * Counts the cells in the two columns of the grid's first child. It assumes exactly two
	 * columns, and any further ones are not counted.
	 */
	private static int gridItems(StaggeredGridView grid) {
		LinearLayout row = (LinearLayout) grid.getChildAt(0);
		return ((LinearLayout) row.getChildAt(0)).getChildCount() + ((LinearLayout) row.getChildAt(1)).getChildCount();
	}

	@Test
	public void shopsByTypeFilterThroughTheDialog() throws Exception {
		HomeActivity home = home();
		tab(home, 2);
		// The adapter is taken before the fix arrives. The list's first page of ten shops is
		// awaited only after gps, and a failed then retried pull up brings the count to 11.
		ListView list = list(home.findViewById(R.id.Shop_holder_listview));
		ShopAdapter shops = adapter(list, ShopAdapter.class);
		gps(30.2741, 120.1551);
		waitFor(() -> shops.mShops.size() == 10);
		pullUpFailsThenRetry(home.findViewById(R.id.Shop_holder_listview));
		waitFor(() -> shops.mShops.size() == 11);
		click(home, R.id.tune);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Ticks the radio button whose text matches the brand. The label beside the group echoes
		// the choice before OK.
		android.widget.RadioGroup brands = (android.widget.RadioGroup) dialog.findViewById(R.id.FlowRadioGroup0);
		for (int i = 0; i < brands.getChildCount(); i++) {
			if ("丰田".equals(((RadioButton) brands.getChildAt(i)).getText())) {
				((RadioButton) brands.getChildAt(i)).setChecked(true);
			}
		}
		assertEquals("丰田", ((TextView) dialog.findViewById(R.id.FlowRadioGroup0_Text)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		// The filtered reload replaces the list, so it holds two shops, each with a ShopType
		// starting with the chosen brand.
		waitFor(() -> shops.mShops.size() == 2);
		for (com.solsavo.car.model.Shop s : shops.mShops) {
			assertTrue(s.ShopType.startsWith("丰田"));
		}
		list.performItemClick(list.getChildAt(0), 1, 0);
		next(home, ShopProductActivity.class);
	}
}
