/*
 * Checks, one rule at a time, the helpers and single screens the app's jobs depend on: date text,
 * version comparison, the Gson date format, identity number checks, money text, option rows, the
 * local cart's merge rule, cart totals, order tab filters and shop distance. Most tests call a
 * static helper and compare the text it returns. The screen tests launch an activity through the
 * AppTest base and wait for its data. They then bind adapter rows by hand with edited models to
 * see how the recycled views react.
 */
package com.solsavo.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.activity.ShopListActivity;
import com.solsavo.car.adapter.ShopAdapter;
import com.solsavo.car.buycart.BuyCartHelper;
import com.solsavo.car.buycart.BuyCartManageActivity;
import com.solsavo.car.model.AndroidUpDate;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.Location;
import com.solsavo.car.model.ProdChoose;
import com.solsavo.car.model.ProdChooseHeader;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Request;
import com.solsavo.car.model.Shop;
import com.solsavo.car.model.ShopSearch;
import com.solsavo.car.order.OrderManageActivity;
import com.solsavo.car.util.DateTimePickDialogUtil;
import com.solsavo.car.util.GsonHelper;
import com.solsavo.car.util.IDCard;
import com.solsavo.car.util.UiUtil;
import com.solsavo.car.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The rules the jobs rest on. */
public class RulesTest extends AppTest {

	@Test
	public void dateTextRoundTripsWithAndWithoutTheTime() {
		// c.set leaves the seconds at zero, and the text forms stop at minutes, so only the fields
		// set here reach the output; the leftover milliseconds never show.
		Calendar c = Calendar.getInstance();
		c.set(2027, Calendar.MARCH, 4, 17, 5, 0);
		assertEquals("2027-03-04", DateTimePickDialogUtil.getStrDateByCalendar(false, c));
		assertEquals("2027-03-04 17:05", DateTimePickDialogUtil.getStrDateByCalendar(true, c));
		// Parsing a date-only text and formatting it back must give the same text, including the
		// last day of the year, where an off-by-one month or day would roll into the next year.
		for (String text : new String[] { "2027-03-04", "2027-12-31" }) {
			assertEquals(text, DateTimePickDialogUtil.getStrDateByCalendar(false, DateTimePickDialogUtil.getCalendarByStrDate(false, text)));
		}
		assertEquals("2027-03-04 17:05", DateTimePickDialogUtil.getStrDateByCalendar(true,
				DateTimePickDialogUtil.getCalendarByStrDate(true, "2027-03-04 17:05")));
	}

	@Test
	public void updateOnlyWhenTheServersCodeIsAboveTheInstalledOne() {
		AndroidUpDate update = new AndroidUpDate();
		// One above the installed code must offer an update; after the decrement the codes are
		// equal and must not, so the comparison is strictly greater-than.
		update.Code = Util.getVersionCode(MyApplication.mApplication) + 1;
		assertTrue(Util.isUpDateVersion(MyApplication.mApplication, update));
		update.Code--;
		assertFalse(Util.isUpDateVersion(MyApplication.mApplication, update));
	}

	@Test
	public void datesGoOnTheWireAsWrittenAndComeBack() {
		ShopSearch search = new ShopSearch();
		Calendar c = Calendar.getInstance();
		c.set(2027, Calendar.JANUARY, 2, 9, 30, 15);
		// The wire text has no milliseconds, so they are zeroed; otherwise the parsed Date would
		// differ from c.getTime() by the dropped fraction and the last equality would fail.
		c.set(Calendar.MILLISECOND, 0);
		search.StartTime = c.getTime();
		String json = GsonHelper.GetBaseGson().toJson(search);
		// json is the failure message, so a mismatch prints the whole serialized object.
		assertTrue(json, json.contains("\"StartTime\":\"2027-01-02 09:30:15\""));
		assertEquals(c.getTime(), GsonHelper.GetBaseGson().fromJson(json, ShopSearch.class).StartTime);
	}

	@Test
	public void idCardNumbersAreCheckedForLengthBirthDateAndCheckDigit() throws Exception {
		// An empty string means valid: the 18-character number ends in the check character X, and
		// the 15-digit form is accepted as well.
		assertEquals("", IDCard.IDCardValidate("11010519491231002X"));
		assertEquals("", IDCard.IDCardValidate("110105491231002"));
		// Sixteen characters break the length rule, a letter before the last place breaks the
		// digits rule, and a day the month does not have breaks the birthday rule.
		assertEquals("身份证号码长度应该为15位或18位。", IDCard.IDCardValidate("1101051949123100"));
		assertEquals("身份证号码除最后一位外都应为数字。", IDCard.IDCardValidate("11010519491231A02X"));
		assertEquals("身份证生日无效。", IDCard.IDCardValidate("110105194902300025"));
		// It differs from the accepted number only in its last character, so only the check-digit
		// rule can reject it.
		assertEquals("身份证无效，不是合法的身份证号码", IDCard.IDCardValidate("110105194912310021"));
	}

	@Test
	public void moneyTextKeepsTheLeadingZeroAndTheSign() {
		// Fractions keep two decimals and a leading zero, whole values print with no decimals, and
		// the minus sign stays in front in both forms.
		assertEquals("0.50", UiUtil.doubleToString(0.5));
		assertEquals("-2.50", UiUtil.doubleToString(-2.5));
		assertEquals("3", UiUtil.doubleToString(3));
		assertEquals("-10", UiUtil.doubleToString(-10));
	}

	/**
	 * The header object is always created, so code that reads the header's name never meets null
	 * in these tests.
	 */
	private static ProdChoose choose(int id, String name, String header) {
		ProdChoose pc = new ProdChoose();
		pc.ID = id;
		pc.Name = name;
		pc.ProdChooseHeader = new ProdChooseHeader();
		pc.ProdChooseHeader.Name = header;
		return pc;
	}

	@Test
	public void aReusedRowShowsItsOwnLinesOptions() {
		// The same LinearLayout is filled three times to imitate a recycled row that hands its old
		// option views back in.
		HomeActivity home = home();
		LinearLayout content = new LinearLayout(home);
		UiUtil.SetDataProdChooseViews(home, content, Arrays.asList(choose(11, "白色", "颜色")));
		UiUtil.SetDataProdChooseViews(home, content, Arrays.asList(choose(22, "真皮", "座椅"), choose(12, "黑色", "颜色")));
		// Two options give two children, in the order of the list, whatever the row held before.
		assertEquals(2, content.getChildCount());
		assertEquals("真皮", ((TextView) content.getChildAt(0).findViewById(R.id.ProdChoose)).getText().toString());
		assertEquals("黑色", ((TextView) content.getChildAt(1).findViewById(R.id.ProdChoose)).getText().toString());
		UiUtil.SetDataProdChooseViews(home, content, Arrays.asList(choose(11, "白色", "颜色")));
		assertEquals("白色", ((TextView) content.getChildAt(0).findViewById(R.id.ProdChoose)).getText().toString());
		// Going back to one option keeps the second child but hides it with GONE instead of
		// removing it, so the child count does not equal the number of visible options.
		assertEquals(View.GONE, content.getChildAt(1).getVisibility());
	}

	/**
	 * Every line belongs to shop 2 with count 1; with no options, ProdChooses is null rather than
	 * empty, so the merge rule must also compare against a null list.
	 */
	private static BuyCart line(int productId, ProdChoose... chooses) {
		BuyCart line = new BuyCart();
		line.Product = new Product();
		line.Product.ID = productId;
		line.Product.MinImage = new com.solsavo.car.model.Image();
		line.Shop = new Shop();
		line.Shop.ID = 2;
		line.Count = 1;
		line.ProdChooses = chooses.length == 0 ? null : new ArrayList<ProdChoose>(Arrays.asList(chooses));
		return line;
	}

	@Test
	public void localCartMergesOnlyTheSameProductAndOptions() {
		// Adds, in order: 104 white, 104 black, 104 white again, 101 with no options, 101 white.
		// Only the third matches an earlier line (same product, same option ID 11), so it raises
		// that line to count 2 and the cart holds four lines.
		assertTrue(BuyCartHelper.AddToLocaBuyCart(line(104, choose(11, "白色", "颜色"))));
		assertTrue(BuyCartHelper.AddToLocaBuyCart(line(104, choose(12, "黑色", "颜色"))));
		assertTrue(BuyCartHelper.AddToLocaBuyCart(line(104, choose(11, "白色", "颜色"))));
		assertTrue(BuyCartHelper.AddToLocaBuyCart(line(101)));
		assertTrue(BuyCartHelper.AddToLocaBuyCart(line(101, choose(11, "白色", "颜色"))));
		List<BuyCart> cart = BuyCartHelper.getLocaBuyCarts();
		assertEquals(4, cart.size());
		// The merged line is first with count 2; the line at index 1 kept count 1, so a different
		// option was not merged into it.
		assertEquals(2, cart.get(0).Count);
		assertEquals(1, cart.get(1).Count);
	}

	@Test
	public void cartTotalPricesGroupBuysAndDiscountsByTheirMode() throws Exception {
		BuyCartHelper.AddToLocaBuyCart(line(102));
		BuyCartHelper.AddToLocaBuyCart(line(103));
		BuyCartManageActivity cart = launch(BuyCartManageActivity.class, null);
		ListView list = ((PullToRefreshListView) cart.findViewById(R.id.listView1)).getRefreshableView();
		com.solsavo.car.adapter.BuyCartItemAdapter lines = (com.solsavo.car.adapter.BuyCartItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Both lines and a positive Dis on the second product are required, so the total is read
		// only after loaded product data, not just the local lines, has reached the adapter.
		waitFor(() -> lines.BuyCarts != null && lines.BuyCarts.size() == 2 && lines.BuyCarts.get(1).Product.Dis > 0);
		// Checking all lines makes the total cover both products, each priced by its own mode; the
		// expected text has one decimal place.
		click(cart, R.id.CheckAll);
		assertEquals("57.0", ((TextView) cart.findViewById(R.id.HeJiRMB)).getText().toString());
		// the shop's row bound again once the group buy has lost its data and the discount its rate
		View row = lines.getView(0, null, list);
		lines.BuyCarts.get(0).Product.GroupBuy = null;
		lines.BuyCarts.get(1).Product.Dis = 0;
		// Passing the first call's view back as convertView rebinds the recycled row with the
		// changed models; the loop then checks that both names still show, in order.
		lines.getView(0, row, list);
		LinearLayout items = (LinearLayout) row.findViewById(R.id.BuyCart_Content);
		for (int i = 0; i < 2; i++) {
			assertEquals(lines.BuyCarts.get(i).Product.Name, ((TextView) items.getChildAt(i).findViewById(R.id.Name)).getText().toString());
		}
	}

	@Test
	public void orderTabsAskForTheirStates() throws Exception {
		login("13800000001", "123456");
		OrderManageActivity customer = launch(OrderManageActivity.class, new Intent());
		// The progress dialog's disappearance is taken as the end of the first load, before any
		// filter is read.
		waitFor(() -> UiUtil.pdialog == null);
		// A customer has four tabs; the third covers states 2, 3 and 4 and is written to Value2 as
		// a bracketed list, while single states are plain numbers.
		String[] customerTabs = { "0", "1", "[2,3,4]", "5" };
		for (int i = 0; i < customerTabs.length; i++) {
			Request r = new Request();
			customer.SetStateFilter(r, i);
			assertEquals(customerTabs[i], r.Value2);
		}
		login("13800000002", "123456");
		OrderManageActivity staff = launch(OrderManageActivity.class, new Intent());
		// A staff login gets three tabs mapped differently, so SetStateFilter depends on the
		// logged-in user, not only on the tab index.
		String[] staffTabs = { "3", "[1,2,4]", "5" };
		for (int i = 0; i < staffTabs.length; i++) {
			Request r = new Request();
			staff.SetStateFilter(r, i);
			assertEquals(staffTabs[i], r.Value2);
		}
	}

	@Test
	public void nearShopsShowTheirDistanceInMetres() throws Exception {
		home();
		gps(30.2741, 120.1551);
		// The list is launched only once HomeActivity.location is set, since the distance is
		// expected from that fix.
		waitFor(() -> HomeActivity.location != null);
		// The search extra is an empty JSON object, so it carries no filters.
		ShopListActivity results = launch(ShopListActivity.class, new Intent().putExtra("ShopSearch", "{}"));
		ListView list = ((PullToRefreshListView) results.findViewById(R.id.pull_listview)).getRefreshableView();
		ShopAdapter shops = (ShopAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Shop near = new Shop();
		near.Name = "近处";
		near.Location = new Location();
		near.Location.Latitude = 30.2786;
		near.Location.Longitude = 120.1551;
		// The shop lies due north of the fix by 0.0045 degrees of latitude; on a sphere of radius
		// 6371 km that arc is about 500.38 m, shown to two decimals.
		shops.mShops = Arrays.asList(near);
		assertEquals("距离500.38米", ((TextView) shops.getView(0, null, list).findViewById(R.id.Location)).getText().toString());
	}
}
