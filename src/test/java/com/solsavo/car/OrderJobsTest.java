/*
 * Runs the cart, checkout, payment and order screens as a customer and as shop staff or manager,
 * logging in with different phone numbers and checking the orders and amounts the backend returns.
 * Helpers build cart lines and checkout intents directly, find list rows by adapter position, and
 * reach an order detail by scanning a car. Orders made in one test, such as the unpaid checkout,
 * are read again in later screens through the intent extras they carry. PayService's static "paid"
 * answer is shared and is reset after every test. The detail screen's timer thread is read by
 * reflection so tests can check that it is replaced or stopped.
 */
package com.solsavo.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.adapter.BuyCartItemAdapter;
import com.solsavo.car.adapter.OrderEditItemAdapter;
import com.solsavo.car.adapter.OrderItemAdapter;
import com.solsavo.car.adapter.ProductAdapter;
import com.solsavo.car.buycart.BuyCartHelper;
import com.solsavo.car.buycart.BuyCartManageActivity;
import com.solsavo.car.model.BillOrder;
import com.solsavo.car.model.BuyCart;
import com.solsavo.car.model.OrderCheck;
import com.solsavo.car.model.Product;
import com.solsavo.car.model.Shop;
import com.solsavo.car.order.AddOrderCommentActivity;
import com.solsavo.car.order.OrderCheckActivity;
import com.solsavo.car.order.OrderCheckHelper;
import com.solsavo.car.order.OrderEditActivity;
import com.solsavo.car.order.OrderManageActivity;
import com.solsavo.car.order.OrderPayManageActivity;
import com.solsavo.car.order.PointsOrderCheckActivity;
import com.solsavo.car.util.GsonHelper;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import onlinepay.PayService;

/** Orders: cart, checkout, pay, order lists and detail, car scan, rating. */
public class OrderJobsTest extends AppTest {

	/**
	 * PayService's answer is static, so a test that sets it to paid would leak into the next test
	 * unless it is reset here.
	 */
	@After
	public void unpaid() {
		PayService.setAnswerPaid(false);
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listView1)).getRefreshableView();
	}

	/** The row the list shows for the adapter's item. */
	private static View row(ListView list, int item) {
		// Converts an adapter position into a child index: headers are added and the first visible
		// position is subtracted. Item 0 with one header and nothing scrolled is child 1. The
		// result is null when the row is off screen, which waitFor conditions use as "not built
		// yet".
		return list.getChildAt(item + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static void addToCart(Activity host, int productId, int count) throws Exception {
		// The line carries only what the cart screen shows: product ID, name, unit price 30, a
		// picture URL on the backend, shop 2 and the count.
		BuyCart line = new BuyCart();
		line.Product = new Product();
		line.Product.ID = productId;
		line.Product.Name = "大众朗逸";
		line.Product.RMB = 30;
		line.Product.MinImage = new com.solsavo.car.model.Image();
		line.Product.MinImage.URL = backend.baseUrl + "/Images/car.png";
		line.Shop = new Shop();
		line.Shop.ID = 2;
		line.Count = count;
		// A one-element array lets the anonymous callback change the flag. onFailure leaves it
		// false, so the waitFor below never succeeds on failure.
		final boolean[] done = { false };
		new BuyCartHelper(new BuyCartHelper.BuyCartCallBack() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onFailure() {
			}
		}).AddUserBuyCart(host, line);
		waitFor(() -> done[0]);
	}

	private static BuyCartItemAdapter cartOf(BuyCartManageActivity cart) {
		return (BuyCartItemAdapter) ((HeaderViewListAdapter) list(cart).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void loggedOutCartIsFilledFromTheDataTotalsTheCheckedAndAsksForLogin() throws Exception {
		HomeActivity home = home();
		// Two adds of product 101, with counts 2 and 1, merge into one line with Count 3.
		addToCart(home, 101, 2);
		addToCart(home, 101, 1);
		BuyCartManageActivity cart = launch(BuyCartManageActivity.class, null);
		BuyCartItemAdapter lines = cartOf(cart);
		// The wait also requires RMB_Day to reach 200, which is filled in from the backend and was
		// never set on the line. This shows the screen has refreshed the line from the server's
		// data.
		waitFor(() -> lines.BuyCarts != null && lines.BuyCarts.size() == 1 && lines.BuyCarts.get(0).Product.RMB_Day == 200);
		assertEquals(3, lines.BuyCarts.get(0).Count);
		click(cart, R.id.CheckAll);
		// Checking all totals the ticked lines at the unit price: 3 × 30 = 90.0.
		assertEquals("90.0", ((TextView) cart.findViewById(R.id.HeJiRMB)).getText().toString());
		click(cart, R.id.OK);
		waitForToast("请登录");
	}

	@Test
	public void serverCartEditsCountsDeletesAndGoesToCheckout() throws Exception {
		login("13800000001", "123456");
		HomeActivity home = home();
		addToCart(home, 101, 1);
		addToCart(home, 105, 1);
		BuyCartManageActivity cart = launch(BuyCartManageActivity.class, null);
		BuyCartItemAdapter lines = cartOf(cart);
		waitFor(() -> lines.BuyCarts != null && lines.BuyCarts.size() == 2);
		pass(100);
		// Both lines belong to shop 2, so they sit together in the first row's BuyCart_Content,
		// with product 101 at child 0.
		ViewGroup shopLines = (ViewGroup) row(list(cart), 0).findViewById(R.id.BuyCart_Content);
		click(cart, R.id.Edit);
		// The first Edit enters edit mode, the plus button raises the first line's count from 1 to
		// 2, and the second Edit leaves edit mode, after which the list reloads with the new
		// count.
		shopLines.getChildAt(0).findViewById(R.id.Count_Right_ib).performClick();
		click(cart, R.id.Edit);
		waitFor(() -> lines.BuyCarts.size() == 2 && lines.BuyCarts.get(0).Count == 2);
		pass(100);
		// The reload rebuilds the rows, so the line views are looked up again instead of reusing
		// the old references.
		shopLines = (ViewGroup) row(list(cart), 0).findViewById(R.id.BuyCart_Content);
		click(cart, R.id.Edit);
		// In edit mode, ticking a line turns OK into the delete button. Deleting product 105
		// leaves one line, which totals 2 × 30 = 60.0 once checked.
		shopLines.getChildAt(1).findViewById(R.id.CheckBox).performClick();
		assertEquals("删除", ((TextView) cart.findViewById(R.id.OK)).getText().toString());
		click(cart, R.id.OK);
		waitFor(() -> lines.BuyCarts.size() == 1);
		click(cart, R.id.CheckAll);
		assertEquals("60.0", ((TextView) cart.findViewById(R.id.HeJiRMB)).getText().toString());
		click(cart, R.id.OK);
		OrderCheck check = GsonHelper.GetBaseGson().fromJson(next(cart, OrderCheckActivity.class).getIntent().getStringExtra("OrderCheck"), OrderCheck.class);
		assertEquals(2, check.BuyCarts.get(0).Count);
	}

	@Test
	public void cartWithNothingTickedSaysSo() throws Exception {
		login("13800000001", "123456");
		addToCart(home(), 101, 1);
		BuyCartManageActivity cart = launch(BuyCartManageActivity.class, null);
		waitFor(() -> cartOf(cart).BuyCarts != null && cartOf(cart).BuyCarts.size() == 1);
		click(cart, R.id.OK);
		waitForToast("请勾选需要配送的商品");
	}

	/** Fills the checkout of one car of the product by the day for two days; the shop pays in store unless told. */
	private static OrderCheckActivity checkoutTwoDays(int productId, int... ticks) throws Exception {
		login("13800000001", "123456");
		Intent intent = new Intent().putExtra("OrderCheck", GsonHelper.GetBaseGson().toJson(OrderCheckHelper.CreateOrderCheck(car(productId, 2), null, 1)));
		OrderCheckActivity check = launch(OrderCheckActivity.class, intent);
		// The row must exist and show WalletsPay before it can be used, because the wallet option
		// appears only after the page's data has loaded.
		waitFor(() -> check.findViewById(R.id.ContentView).getVisibility() == View.VISIBLE && row(list(check), 0) != null
				&& row(list(check), 0).findViewById(R.id.WalletsPay).getVisibility() == View.VISIBLE);
		View shop = row(list(check), 0);
		((Spinner) shop.findViewById(R.id.model_spinner)).setSelection(0);
		((Spinner) shop.findViewById(R.id.day_count_spinner)).setSelection(1);
		for (int tick : ticks) {
			shop.findViewById(tick).performClick();
		}
		pass(200);
		return check;
	}

	/** Checks out one car by the day for two days with the wallet's part, and returns the pay screen. */
	private static OrderPayManageActivity checkoutTwoDaysWithWallet() throws Exception {
		OrderCheckActivity check = checkoutTwoDays(101, R.id.OnlinePay, R.id.WalletsPay);
		// Two days at 200 come to 400, and the wallet's 120 brings the total to 280.
		assertEquals("280", ((TextView) row(list(check), 0).findViewById(R.id.HeJi)).getText().toString());
		click(check, R.id.OK);
		waitForToast("提交订单成功");
		return next(check, OrderPayManageActivity.class);
	}

	@Test
	public void checkoutByDayWithTheWalletMakesTheOrderAndOpensPay() throws Exception {
		OrderPayManageActivity pay = checkoutTwoDaysWithWallet();
		// The pay screen receives the orders as JSON in BillOrders. The single order keeps the
		// full 400 as BuyRMB, notes the 120 wallet part separately and starts in state 1.
		List<BillOrder> orders = GsonHelper.GetBaseGson().fromJson(pay.getIntent().getStringExtra("BillOrders"), new TypeToken<List<BillOrder>>() {
		}.getType());
		assertEquals(1, orders.size());
		assertEquals(400, orders.get(0).BuyRMB, 0);
		assertEquals(120, orders.get(0).WalletsPayRMB, 0);
		assertEquals(1, orders.get(0).BillOrder_StateID);
		assertEquals("合计：￥280", ((TextView) pay.findViewById(R.id.HeJiRMB)).getText().toString());
	}

	@Test
	public void payScreenRefusesWhileUnpaidThenPaidOrdersMoveToState2() throws Exception {
		OrderPayManageActivity pay = checkoutTwoDaysWithWallet();
		// With PayService answering unpaid, OK shows the refusal toast and the screen stays open.
		click(pay, R.id.OK);
		waitForToast("支付未完成");
		assertFalse(pay.isFinishing());
		PayService.setAnswerPaid(true);
		click(pay, R.id.OK);
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Paid orders are expected in the list opened on Order_State_ID 2. Both the earlier order
		// and this one must show there in state 2.
		OrderManageActivity orders = launch(OrderManageActivity.class, new Intent().putExtra("Order_State_ID", 2));
		OrderItemAdapter inUse = orders.getOrderItemAdapter(2);
		// the receiver's call runs on while the list loads: pull down until it shows
		for (int i = 0; i < 20 && inUse.BillOrders.size() < 2; i++) {
			pass(300);
			pull(orders.getPullToRefreshListView(2), false);
		}
		waitFor(() -> inUse.BillOrders.size() == 2);
		assertEquals(2, inUse.BillOrders.get(0).BillOrder_StateID);
		assertEquals(400, inUse.BillOrders.get(0).BuyRMB, 0);
	}

	@Test
	public void payScreenTakesOnlyTheOnlineOrders() throws Exception {
		login("13800000001", "123456");
		// Order 902 is paid online and order 903 in store. Only 902's 400 counts toward the total
		// shown.
		String orders = "[{\"ID\":902,\"BillNo\":\"20261202100000902\",\"IsOnlinePay\":true,\"BuyRMB\":400},"
				+ "{\"ID\":903,\"BillNo\":\"20261203100000903\",\"IsOutlinePay\":true,\"BuyRMB\":30}]";
		OrderPayManageActivity pay = launch(OrderPayManageActivity.class, new Intent().putExtra("BillOrders", orders));
		assertEquals("合计：￥400", ((TextView) pay.findViewById(R.id.HeJiRMB)).getText().toString());
		PayService.setAnswerPaid(true);
		click(pay, R.id.OK);
		// The last broadcast sent after a paid OK carries the orders handed on, and 903 must not
		// be among them.
		List<Intent> sent = shadowOf(pay.getApplication()).getBroadcastIntents();
		assertFalse(sent.get(sent.size() - 1).getStringExtra("BillOrders").contains("903"));
	}

	@Test
	public void pointsCheckoutTakesThePointsAndOpensThePaidOrder() throws Exception {
		login("13800000001", "123456");
		// Shop 1's page lists two products. Put1 on the first row opens the points checkout
		// instead of the regular one.
		ShopProductActivity points = launch(ShopProductActivity.class, new Intent().putExtra("Shop", "{\"ID\":1}"));
		ProductAdapter products = (ProductAdapter) ((HeaderViewListAdapter) list(points).getAdapter()).getWrappedAdapter();
		waitFor(() -> products.mProducts.size() == 2);
		products.getView(0, null, list(points)).findViewById(R.id.Put1).performClick();
		PointsOrderCheckActivity check = next(points, PointsOrderCheckActivity.class);
		waitFor(() -> check.findViewById(R.id.ContentView).getVisibility() == View.VISIBLE && row(list(check), 0) != null);
		com.solsavo.car.adapter.PointsOrderCheckItemAdapter shops = (com.solsavo.car.adapter.PointsOrderCheckItemAdapter) ((HeaderViewListAdapter) list(check)
				.getAdapter()).getWrappedAdapter();
		((TextView) row(list(check), 0).findViewById(R.id.Other)).setText("请加满油");
		assertEquals("请加满油", shops.Shops.get(0).BuyCarts.get(0).Other);
		// the row built for one cart, bound again to the shop with a second cart
		View oneCart = shops.getView(0, null, list(check));
		shops.Shops.get(0).BuyCarts.add(shops.Shops.get(0).BuyCarts.get(0));
		shops.getView(0, oneCart, list(check));
		shops.Shops.get(0).BuyCarts.remove(1);
		click(check, R.id.OK);
		OrderEditActivity order = next(check, OrderEditActivity.class);
		BillOrder made = GsonHelper.GetBaseGson().fromJson(order.getIntent().getStringExtra("BillOrder"), BillOrder.class);
		// The points order is already paid when made, state 2, and costs 100 points, which the
		// detail row shows with the points suffix.
		assertEquals(2, made.BillOrder_StateID);
		assertEquals(100, made.BuyRMB, 0);
		waitFor(() -> order.findViewById(R.id.ContentView).getVisibility() == View.VISIBLE);
		pass(100);
		assertEquals("100积分", ((OrderEditItemAdapter.OrderShopItemViewHolder) row(list(order), 0).getTag()).RMB.getText().toString());
		// Logging in again reloads the user from the backend, which is how the new points balance
		// of 400 is read.
		login("13800000001", "123456");
		assertEquals(400, MyApplication.mApplication.getLoginUser().Points);
	}

	@Test
	public void customerTabsFilterByStateAndCancelAnUnpaidOrder() throws Exception {
		login("13800000001", "123456");
		OrderManageActivity orders = launch(OrderManageActivity.class, new Intent().putExtra("Order_State_ID", 1));
		OrderItemAdapter unpaid = orders.getOrderItemAdapter(1);
		waitFor(() -> unpaid.BillOrders.size() == 1);
		// The customer's only unpaid order is 903, made in store, which the cancel below removes
		// from this tab.
		assertEquals("20261203100000903", unpaid.BillOrders.get(0).BillNo);
		ListView list = orders.getPullToRefreshListView(1).getRefreshableView();
		pass(100);
		row(list, 0).findViewById(R.id.Delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> unpaid.BillOrders.isEmpty());
		((ViewGroup) orders.findViewById(R.id.Tab_Content)).getChildAt(3).performClick();
		OrderItemAdapter cancelled = orders.getOrderItemAdapter(3);
		waitFor(() -> cancelled.BillOrders.size() == 1);
		assertEquals(5, cancelled.BillOrders.get(0).BillOrder_StateID);
		// a next page that fails and is retried is the second page
		pullUpFailsThenRetry(orders.getPullToRefreshListView(3));
		waitFor(() -> !orders.getPullToRefreshListView(3).isRefreshing());
		// A next page that fails and is then retried leaves the adapter's page counter p at 2.
		assertEquals(2, cancelled.p);
	}

	@Test
	public void staffCollectPaymentInTheShop() throws Exception {
		// The second phone number logs in as shop staff; their tab 1 lists the shop's two orders
		// awaiting settlement.
		login("13800000002", "123456");
		OrderManageActivity orders = launch(OrderManageActivity.class, new Intent().putExtra("Order_State_ID", 2));
		OrderItemAdapter toSettle = orders.getOrderItemAdapter(1);
		waitFor(() -> toSettle.BillOrders.size() == 2);
		ListView list = orders.getPullToRefreshListView(1).getRefreshableView();
		pass(100);
		// The two orders may come back in either order, so the row of the one still in state 1 is
		// chosen at run time. After Payed, both orders are in state 2.
		int unpaid = toSettle.BillOrders.get(0).BillOrder_StateID == 1 ? 0 : 1;
		row(list, unpaid).findViewById(R.id.Payed).performClick();
		waitForToast("操作成功");
		waitFor(() -> toSettle.BillOrders.size() == 2 && toSettle.BillOrders.get(0).BillOrder_StateID == 2
				&& toSettle.BillOrders.get(1).BillOrder_StateID == 2);
	}

	@Test
	public void managerChecksAllSetsAStateSendsANoticeAndCollects() throws Exception {
		// The third phone number logs in as the manager, who has the CheckAll, PostMsg, Spinner
		// and Payed controls on the list screen.
		login("13800000003", "123456");
		OrderManageActivity orders = launch(OrderManageActivity.class, new Intent().putExtra("Order_State_ID", 2));
		OrderItemAdapter toSettle = orders.getOrderItemAdapter(1);
		waitFor(() -> toSettle.BillOrders.size() == 2);
		click(orders, R.id.CheckAll);
		assertEquals("2", ((TextView) orders.findViewById(R.id.Count)).getText().toString());
		click(orders, R.id.PostMsg);
		waitForToast("发送通知成功");
		// One notice is sent for each checked order, so the backend records two.
		assertEquals(2, backend.calls.notices.size());
		((Spinner) orders.findViewById(R.id.Spinner)).setSelection(4);
		waitForToast("修改成功");
		waitFor(() -> toSettle.BillOrders.size() == 2 && toSettle.BillOrders.get(0).BillOrder_StateID == 4);
		click(orders, R.id.CheckAll);
		// Collecting payment moves both orders into the finished tab, child 2, which then holds
		// three orders.
		click(orders, R.id.Payed);
		waitForToast("收款成功");
		OrderItemAdapter finished = orders.getOrderItemAdapter(2);
		((ViewGroup) orders.findViewById(R.id.Tab_Content)).getChildAt(2).performClick();
		waitFor(() -> finished.BillOrders.size() == 3);
	}

	@Test
	public void staffPickACarPowerItOnAndOff() throws Exception {
		login("13800000002", "123456");
		OrderManageActivity orders = launch(OrderManageActivity.class, new Intent().putExtra("Order_State_ID", 2));
		OrderItemAdapter toSettle = orders.getOrderItemAdapter(1);
		waitFor(() -> toSettle.BillOrders.size() == 2);
		pass(100);
		// Opens whichever of the two orders is already paid, state 2, since only that one shows
		// the staff power controls.
		int paid = toSettle.BillOrders.get(0).BillOrder_StateID == 2 ? 0 : 1;
		row(orders.getPullToRefreshListView(1).getRefreshableView(), paid).performClick();
		OrderEditActivity detail = next(orders, OrderEditActivity.class);
		waitFor(() -> detail.findViewById(R.id.ContentView).getVisibility() == View.VISIBLE);
		pass(100);
		View orderRow = row(list(detail), 0);
		assertEquals(View.VISIBLE, orderRow.findViewById(R.id.ManageOpenCar).getVisibility());
		// The car spinner defaults to car 1, which is also the CarClientId shown once the car is
		// powered on.
		assertEquals("1", ((Spinner) orderRow.findViewById(R.id.ManageOpenCarSpinner)).getSelectedItem());
		orderRow.findViewById(R.id.ManageOpenCar).performClick();
		waitForToast("通电成功");
		waitFor(() -> detail.findViewById(R.id.CommClose).isEnabled() && detail.findViewById(R.id.CommClose).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) detail.findViewById(R.id.CarClientId)).getText().toString());
		// After 1.1 seconds the use-time text has ticked at least once and shows a seconds value.
		pass(1100);
		assertTrue(((TextView) detail.findViewById(R.id.UseTime)).getText().toString().contains("秒"));
		// a reload's timer takes the place of the last one, which stops
		Thread first = timer(detail);
		// A pull down reloads the detail and starts a fresh timer thread. The old thread must end
		// within two seconds of join.
		pull(detail.findViewById(R.id.listView1), false);
		waitFor(() -> timer(detail) != first);
		first.join(2000);
		assertFalse(first.isAlive());
		click(detail, R.id.CommClose);
		waitForToast("断电成功");
		waitFor(() -> detail.findViewById(R.id.OverContent).getVisibility() == View.VISIBLE);
		assertEquals("退款到余额", ((TextView) detail.findViewById(R.id.IsFull)).getText().toString());
		// Stripping ".0" accepts both ￥200 and ￥200.0 as the refund shown.
		assertEquals("￥200", ((TextView) detail.findViewById(R.id.FullRMB)).getText().toString().replace(".0", ""));
	}

	@Test
	public void orderDetailStopsItsTimerWhenClosed() throws Exception {
		HomeActivity home = scanCar();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The detail is built from the intent the scan started, through a controller, so the test
		// can drive its lifecycle itself.
		org.robolectric.android.controller.ActivityController<OrderEditActivity> detail = Robolectric.buildActivity(OrderEditActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		waitFor(() -> detail.get().findViewById(R.id.CommOpen).getVisibility() == View.VISIBLE);
		click(detail.get(), R.id.CommOpen);
		waitForToast("通电成功");
		waitFor(() -> timer(detail.get()) != null);
		Thread running = timer(detail.get());
		// Taking the activity through pause, stop and destroy must end the timer thread that
		// power-on started.
		detail.pause().stop().destroy();
		running.join(2000);
		assertFalse(running.isAlive());
	}

	@Test
	public void twoShopCheckoutSpendsTheWalletOnceAndRebindsRowsOfOtherSizes() throws Exception {
		login("13800000001", "123456");
		// Clears the static search that other tests may have set, so the checkout's defaults do
		// not come from an earlier search.
		com.solsavo.car.holder.ProdSearchHolder.mShopSearch = null;
		// Products 101 and 105 are in shop 2 and product 300 in shop 3, so the checkout has two
		// shop rows, the first holding two cars.
		OrderCheck two = OrderCheckHelper.CreateOrderCheck(car(101, 2), null, 1);
		two.BuyCarts.add(OrderCheckHelper.CreateOrderCheck(car(105, 2), null, 1).BuyCarts.get(0));
		two.BuyCarts.add(OrderCheckHelper.CreateOrderCheck(car(300, 3), null, 1).BuyCarts.get(0));
		OrderCheckActivity check = launch(OrderCheckActivity.class, new Intent().putExtra("OrderCheck", GsonHelper.GetBaseGson().toJson(two)));
		waitFor(() -> check.findViewById(R.id.ContentView).getVisibility() == View.VISIBLE);
		com.solsavo.car.adapter.OrderCheckItemAdapter shops = (com.solsavo.car.adapter.OrderCheckItemAdapter) ((HeaderViewListAdapter) list(check)
				.getAdapter()).getWrappedAdapter();
		assertEquals(2, shops.Shops.get(0).BuyCarts.size());
		// The wallet is ticked on shop 3's one-car row. That row's view is then rebound to shop
		// 2's two-car row and the wallet is ticked there too. The final getView calls rebuild both
		// rows from nothing, and the total is read after them.
		View oneCar = shops.getView(1, null, list(check));
		oneCar.findViewById(R.id.WalletsPay).performClick();
		shops.getView(0, oneCar, list(check)).findViewById(R.id.WalletsPay).performClick();
		shops.getView(0, null, list(check));
		shops.getView(1, null, list(check));
		// 200 + 150 and 180 a day, less the wallet's 120 once
		assertEquals("410", ((TextView) check.findViewById(R.id.HeJiRMB)).getText().toString());
	}

	/** The order detail's use-time timer thread. */
	private static Thread timer(OrderEditActivity detail) throws Exception {
		// getDeclaredField reaches the private TimeThread field. The result is null until a timer
		// is started, which is what the waitFor above relies on.
		java.lang.reflect.Field timer = OrderEditActivity.class.getDeclaredField("TimeThread");
		timer.setAccessible(true);
		return (Thread) timer.get(detail);
	}

	/**
	 * A product holding only an ID and a shop ID is enough for OrderCheckHelper to build a
	 * checkout line.
	 */
	private static Product car(int id, int shop) {
		Product car = new Product();
		car.ID = id;
		car.ShopID = shop;
		return car;
	}

	@Test
	public void staffWithNoCarToPickSendsNothing() throws Exception {
		// Without ticks the order is paid in store, and the staff then open it from the intent the
		// pay screen received.
		OrderCheckActivity check = checkoutTwoDays(105);
		click(check, R.id.OK);
		waitForToast("提交订单成功");
		String orders = next(check, OrderPayManageActivity.class).getIntent().getStringExtra("BillOrders");
		login("13800000002", "123456");
		BillOrder made = GsonHelper.GetBaseGson().fromJson(orders, BillOrder[].class)[0];
		OrderEditActivity detail = launch(OrderEditActivity.class, new Intent().putExtra("BillOrder", GsonHelper.GetBaseGson().toJson(made)));
		waitFor(() -> detail.findViewById(R.id.ContentView).getVisibility() == View.VISIBLE);
		pass(100);
		row(list(detail), 0).findViewById(R.id.Payed).performClick();
		waitForToast("操作成功");
		waitFor(() -> row(list(detail), 0).findViewById(R.id.ManageOpenCar).getVisibility() == View.VISIBLE);
		// Trying to power on with no car to pick sends nothing. The latest toast is still the
		// earlier success toast, and the detail stays open.
		row(list(detail), 0).findViewById(R.id.ManageOpenCar).performClick();
		pass(300);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}

	/** The customer scans the car CAR-101-1 from the rent tab's scan icon. */
	private static HomeActivity scanCar() throws Exception {
		login("13800000001", "123456");
		HomeActivity home = home();
		// On the rent tab the BuyCart view inside listView1 is the scan icon. The scan result
		// names car 1 of product 101.
		home.findViewById(R.id.listView1).findViewById(R.id.BuyCart).performClick();
		scan(home, "CAR-101-1");
		return home;
	}

	@Test
	public void scanningACarOpensItsOrderPowersOnAndSettlesOnPowerOff() throws Exception {
		HomeActivity home = scanCar();
		OrderEditActivity detail = next(home, OrderEditActivity.class);
		// A detail opened by a scan carries isScan true and offers CommOpen to the customer.
		assertTrue(detail.getIntent().getBooleanExtra("isScan", false));
		waitFor(() -> detail.findViewById(R.id.CommOpen).getVisibility() == View.VISIBLE);
		click(detail, R.id.CommOpen);
		waitForToast("通电成功");
		waitFor(() -> detail.findViewById(R.id.CommClose).isEnabled());
		click(detail, R.id.CommClose);
		waitForToast("断电成功");
		waitFor(() -> detail.findViewById(R.id.OverContent).getVisibility() == View.VISIBLE);
		assertEquals("退款到余额", ((TextView) detail.findViewById(R.id.IsFull)).getText().toString());
		// Logging in again reloads the user, so the wallet balance after settlement is read from
		// the backend.
		login("13800000001", "123456");
		assertEquals(320, MyApplication.mApplication.getLoginUser().Wallets, 0);
	}

	@Test
	public void ratingAFinishedOrderNeedsBothRatings() throws Exception {
		login("13800000001", "123456");
		// Finished orders waiting for a rating are listed under Order_State_ID 3. InMsg on the
		// order's row opens the rating screen.
		OrderManageActivity orders = launch(OrderManageActivity.class, new Intent().putExtra("Order_State_ID", 3));
		OrderItemAdapter toRate = orders.getOrderItemAdapter(3);
		waitFor(() -> toRate.BillOrders.size() == 1);
		pass(100);
		row(orders.getPullToRefreshListView(3).getRefreshableView(), 0).findViewById(R.id.InMsg).performClick();
		AddOrderCommentActivity rate = next(orders, AddOrderCommentActivity.class);
		// Submitting with no ratings is refused, naming the missing rating first. Both rating bars
		// must be set before it succeeds.
		click(rate, R.id.button1);
		waitForToast("请评分 店员服务");
		((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(4);
		((RatingBar) rate.findViewById(R.id.ratingBar2)).setRating(5);
		type(rate, R.id.editText1, "车很干净");
		click(rate, R.id.button1);
		waitForToast("评价完成");
		// Handing the rating screen's result back to the orders screen makes it reload. The order
		// then carries FuwuFen 4, and its InMsg button is hidden.
		returnResult(orders, rate);
		waitFor(() -> toRate.BillOrders.size() == 1 && "4".equals(toRate.BillOrders.get(0).FuwuFen));
		pass(100);
		assertEquals(View.GONE, row(orders.getPullToRefreshListView(3).getRefreshableView(), 0).findViewById(R.id.InMsg).getVisibility());
	}
}
