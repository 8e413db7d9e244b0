/*
 * Walks through the user's jobs end to end: the home screen's update prompt, offline notice and
 * cleanup on destroy, login and registration with their input checks, password reset, the 我的 tab's
 * rows, the account page, real-name upload, wallet logs and vouchers. Where an account is needed,
 * each test first logs in through the AppTest base. It then launches one screen and drives it with
 * clicks and typing. Results are read from started activities through next(), or from toasts,
 * dialogs and adapters. Upload pictures are built on the fly as PNG files and handed back through
 * the shadow content resolver.
 */
package com.solsavo.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsavo.car.activity.AboutActivity;
import com.solsavo.car.activity.HomeActivity;
import com.solsavo.car.activity.ShopProductActivity;
import com.solsavo.car.activity.ZhaoShangShuoMingActivity;
import com.solsavo.car.adapter.WalletLogAdpapter;
import com.solsavo.car.order.OrderManageActivity;
import com.solsavo.car.usermanage.UpUserRealInfoActivity;
import com.solsavo.car.usermanage.UserInfoActivity;
import com.solsavo.car.usermanage.UserLoginActivity;
import com.solsavo.car.usermanage.UserRegister_PhoneActivity;
import com.solsavo.car.usermanage.User_Reset_PasswordActivity;
import com.solsavo.car.usermanage.WalletLogsActivity;
import com.solsavo.car.voucher.VoucherItemManageActivity;
import com.solsavo.car.voucher.VoucherManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

/** The user: start, login, register, reset, 我的, account, real name, wallet, vouchers. */
public class UserJobsTest extends AppTest {

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeOffersTheNewerVersionAndShowsStaffTheirCoordinates() throws Exception {
		login("13800000002", "123456");
		HomeActivity home = home();
		// For this account home raises an update dialog; the test waits until it is showing, then
		// checks that its title names the newer version.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("检查到新版本 : 2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		locate(home, "西湖区文三路");
		// For this account the location line shows latitude and longitude rather than an address,
		// and it must be made visible.
		waitFor(() -> text(home, R.id.location_ll).equals(" 纬度：30.2741 经度：120.1551"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.location_ll).getVisibility());
	}

	@Test
	public void homeWithoutANetworkSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(MyApplication.mApplication.isNetworkConnected());
		// Clearing the active network already makes isNetworkConnected false; the Wi-Fi and mobile
		// entries are cleared too, so no lookup by network type still finds a connection when home
		// starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(MyApplication.mApplication.isNetworkConnected());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		home();
		waitForToast("无法连接网络");
	}

	@Test
	public void homeClosedLetsGoOfItsReceiverAndBannerThreads() throws Exception {
		// Threads alive before setup are recorded, so only threads started by this HomeActivity
		// are counted.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		pass(100);
		List<Thread> banners = new ArrayList<Thread>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// A banner thread is recognised by Holder$ThreadShow.run on its stack; exactly two
			// must be running 100 ms after setup.
			if (!before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains("Holder$ThreadShow.run")) {
				banners.add(t.getKey());
			}
		}
		assertEquals(2, banners.size());
		home.pause().stop().destroy();
		for (Thread banner : banners) {
			// Each thread gets up to 2 s to end after destroy; one still alive means it outlived
			// the activity.
			banner.join(2000);
			assertFalse(banner.isAlive());
		}
		for (ShadowApplication.Wrapper receiver : shadowOf(MyApplication.mApplication).getRegisteredReceivers()) {
			// Receiver classes declared inside HomeActivity carry its name, so any of them still
			// registered after destroy fails here.
			assertFalse(receiver.getBroadcastReceiver().getClass().getName().contains("HomeActivity"));
		}
	}

	@Test
	public void loginChecksItsInputThenRefreshesTheMeTab() throws Exception {
		HomeActivity home = home();
		tab(home, 4);
		click(home, R.id.Login);
		UserLoginActivity login = next(home, UserLoginActivity.class);
		// An empty name is refused first, then a 13-character name breaks the 12-character limit,
		// then a wrong password is refused before the right one is typed.
		click(login, R.id.OK);
		waitForToast("请输入用户名");
		type(login, R.id.UserName, "1380000000123");
		click(login, R.id.OK);
		waitForToast("输入的用户名不能超过12位");
		type(login, R.id.UserName, "13800000001");
		type(login, R.id.PassWord, "wrong");
		click(login, R.id.OK);
		waitForToast("用户名或密码错误");
		type(login, R.id.PassWord, "123456");
		click(login, R.id.OK);
		waitFor(() -> login.isFinishing());
		// Finishing the login screen is not enough: the already-open home must refresh its me tab
		// to show the user block, name, wallet and points without a relaunch.
		waitFor(() -> home.findViewById(R.id.UserInfo).getVisibility() == View.VISIBLE && "张三".equals(text(home, R.id.Info)));
		assertEquals("￥120", text(home, R.id.Wallets_Count));
		assertEquals("500", text(home, R.id.Points));
	}

	/** Asks for the SMS code for the phone, types the code the stand-in sent and the passwords. */
	private static void smsForm(Activity form, String phone, String password, String again) throws Exception {
		type(form, R.id.UserName, phone);
		click(form, R.id.GetYzm);
		waitForToast("验证码已发送");
		// The code is read only after the send toast, once the code for this phone has been
		// issued.
		type(form, R.id.Yzm, backend.calls.smsCode(phone));
		type(form, R.id.PassWord, password);
		type(form, R.id.PassWord2, again);
	}

	@Test
	public void registerWithAnSmsCodeLogsTheNewUserIn() throws Exception {
		UserLoginActivity login = launch(UserLoginActivity.class, null);
		click(login, R.id.Register_text);
		UserRegister_PhoneActivity register = next(login, UserRegister_PhoneActivity.class);
		// The passwords differ in one character, so the first submit must stop at the mismatch
		// check and leave the form open.
		smsForm(register, "13912345678", "abc123", "abc124");
		click(register, R.id.OK);
		waitForToast("两次输入的密码不一致");
		type(register, R.id.PassWord2, "abc123");
		click(register, R.id.OK);
		waitFor(() -> register.isFinishing());
		// Success is reported through the result Intent under the key Result, compared exactly as
		// "Succes".
		assertEquals("Succes", shadowOf(register).getResultIntent().getStringExtra("Result"));
		// Handing that result back makes login finish and leaves the new phone number as the
		// logged-in user.
		returnResult(login, register);
		assertTrue(login.isFinishing());
		assertEquals("13912345678", MyApplication.mApplication.getLoginUser().UserName);
	}

	@Test
	public void resetThePasswordThenLogInWithTheNewOne() throws Exception {
		UserLoginActivity login = launch(UserLoginActivity.class, null);
		click(login, R.id.FindPassWord_text);
		User_Reset_PasswordActivity reset = next(login, User_Reset_PasswordActivity.class);
		smsForm(reset, "13800000005", "new123", "new123");
		click(reset, R.id.OK);
		waitFor(() -> reset.isFinishing());
		returnResult(login, reset);
		// A reset logs no one in; the following login with the new password shows that the change
		// took effect.
		assertNull(MyApplication.mApplication.getLoginUser());
		login("13800000005", "new123");
	}

	@Test
	public void meTabRefreshesTheSessionAndOpensEveryRow() throws Exception {
		login("13800000001", "123456");
		HomeActivity home = home();
		tab(home, 4);
		waitFor(() -> "13800000001".equals(text(home, R.id.UserName)));
		// Each row id is paired with the activity its click must start; two rows both open
		// OrderManageActivity.
		Object[][] rows = { { R.id.UserInfo, UserInfoActivity.class }, { R.id.Wallets, WalletLogsActivity.class },
				{ R.id.PointShop, ShopProductActivity.class }, { R.id.About, AboutActivity.class },
				{ R.id.AllBillOrder, OrderManageActivity.class }, { R.id.Billorder8, OrderManageActivity.class },
				{ R.id.Voucher, VoucherManageActivity.class }, { R.id.ZhaoShang, ZhaoShangShuoMingActivity.class } };
		for (Object[] row : rows) {
			click(home, (Integer) row[0]);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent from its own click.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void accountOpensTheWalletAndPasswordAndLogsOutClearingTheCart() throws Exception {
		login("13800000001", "123456");
		// A cart is stored under BuyCarts before the account opens, so logout has something to
		// clear.
		MyApplication.mApplication.mSharedataEditor.putString("BuyCarts", "[{\"Count\":1}]").commit();
		UserInfoActivity account = launch(UserInfoActivity.class, null);
		// The account page shows the wallet with one decimal, unlike the whole-number text on the
		// me tab.
		assertEquals("￥120.0", text(account, R.id.Wallets));
		assertEquals("已通过", text(account, R.id.State));
		// This account gets no Scan button, unlike the account used for redeeming below.
		assertEquals(View.GONE, account.findViewById(R.id.Scan).getVisibility());
		click(account, R.id.WalletContent);
		next(account, WalletLogsActivity.class);
		click(account, R.id.ChangePassWord);
		next(account, User_Reset_PasswordActivity.class);
		click(account, R.id.ExitLogin);
		assertTrue(account.isFinishing());
		assertNull(MyApplication.mApplication.getLoginUser());
		// Logout writes an empty string to BuyCarts rather than removing the key, so the null
		// default is never returned.
		assertEquals("", MyApplication.mApplication.mSharedata.getString("BuyCarts", null));
	}

	@Test
	public void voucherManagerRedeemsACustomersVoucherByScan() throws Exception {
		login("13800000004", "123456");
		UserInfoActivity account = launch(UserInfoActivity.class, null);
		click(account, R.id.Scan);
		scan(account, "VI-0001");
		// The redeem dialog is told apart from other dialogs by its User field; it shows the
		// voucher's name and its owner's account.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.User) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("全店20元券", ((TextView) dialog.findViewById(R.id.Name)).getText().toString());
		assertEquals("13800000001", ((TextView) dialog.findViewById(R.id.User)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		waitForToast("消费成功！");
		click(account, R.id.Scan);
		scan(account, "VI-0001");
		// The same code scanned after redeeming is refused, so a voucher item is consumed once.
		waitForToast("无效的优惠券");
	}

	private static File picture(int size, String name) throws Exception {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// Seeding with the size makes each picture identical on every run; random pixels barely
		// compress, so 600 × 600 holds about 1,080,000 bytes of colour and the PNG stays above
		// 512,000 bytes.
		Random random = new Random(size);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		File file = new File(MyApplication.mApplication.getCacheDir(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Taps a picture's box and hands back the file the picker chose. */
	private static void pick(UpUserRealInfoActivity page, int box, File file) throws Exception {
		click(page, box);
		// Tapping a box must start a GET_CONTENT picker for result, which the test then answers
		// itself.
		Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Uri uri = Uri.parse("content://pictures.test/" + file.getName());
		RoboCursor cursor = new RoboCursor();
		// A query on the Uri for the DATA column then yields the file's absolute path.
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { file.getAbsolutePath() } });
		shadowOf(page.getContentResolver()).setCursor(uri, cursor);
		shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void realNameUploadsShrunkPicturesChecksTheIdNumberAndWaitsForApproval() throws Exception {
		login("13800000005", "123456");
		UserInfoActivity account = launch(UserInfoActivity.class, null);
		assertEquals("未通过", text(account, R.id.State));
		click(account, R.id.RealName);
		UpUserRealInfoActivity page = next(account, UpUserRealInfoActivity.class);
		File large = picture(600, "front.png");
		// The front picture exceeds 512000 bytes, so its upload works on a large file; the 40 × 40
		// back picture stays small.
		assertTrue(large.length() > 512000);
		pick(page, R.id.IdCardImage_Content, large);
		waitFor(() -> page.findViewById(R.id.IdCardImage).getVisibility() == View.VISIBLE);
		// Once a picture shows, its add placeholder is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.IdCardImage_Add).getVisibility());
		pick(page, R.id.IdCardBackImage_Content, picture(40, "back.png"));
		waitFor(() -> page.findViewById(R.id.IdCardBackImage).getVisibility() == View.VISIBLE);
		// a picture from a provider that gives no file path, only its content
		click(page, R.id.SchoolCardImage_Content);
		Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
		Uri document = Uri.parse("content://documents.test/school.png");
		// Only an input stream is registered for this Uri, with no cursor, so the page must read
		// the picture's bytes rather than a file path.
		shadowOf(page.getContentResolver()).registerInputStream(document, new java.io.FileInputStream(picture(40, "school.png")));
		shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
		waitFor(() -> page.findViewById(R.id.SchoolCardImage).getVisibility() == View.VISIBLE);
		type(page, R.id.RealName, "李四");
		type(page, R.id.IdCardCode, "110105194912310021");
		click(page, R.id.Up);
		// This number fails only its check digit, so the submit is refused at the identity check
		// after all pictures are in place.
		waitForToast("身份证无效，不是合法的身份证号码");
		type(page, R.id.IdCardCode, "11010519491231002X");
		click(page, R.id.Up);
		waitForToast("提交成功，请等待审核");
		assertTrue(page.isFinishing());
		// A fresh login reloads the user, and the account page then shows the awaiting-approval
		// state.
		login("13800000005", "123456");
		assertEquals("审批中", text(launch(UserInfoActivity.class, null), R.id.State));
	}

	@Test
	public void walletLogsPageOnPullUp() throws Exception {
		login("13800000001", "123456");
		WalletLogsActivity logs = launch(WalletLogsActivity.class, null);
		ListView list = ((PullToRefreshListView) logs.findViewById(R.id.listView1)).getRefreshableView();
		WalletLogAdpapter rows = logs.mWalletLogAdpapter;
		// The first page holds 10 logs; the newest shows its amount and the balance after it.
		waitFor(() -> rows.getCount() == 10);
		View newest = rows.getView(0, null, list);
		assertEquals("-10", ((TextView) newest.findViewById(R.id.In)).getText().toString());
		assertEquals("余额：￥60", ((TextView) newest.findViewById(R.id.Left)).getText().toString());
		pull(logs.findViewById(R.id.listView1), true);
		// A pull up adds 2 more logs; a further pull leaves the count at 12, so nothing more is
		// added once the logs run out.
		waitFor(() -> rows.getCount() == 12);
		pull(logs.findViewById(R.id.listView1), true);
		pass(500);
		assertEquals(12, rows.getCount());
	}

	@Test
	public void myVouchersShowTheirCodesOneByOneClaimByScanAndListTheCodes() throws Exception {
		login("13800000001", "123456");
		VoucherManageActivity vouchers = launch(VoucherManageActivity.class, null);
		ListView list = ((PullToRefreshListView) vouchers.findViewById(R.id.listView1)).getRefreshableView();
		android.widget.Adapter mine = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> mine.getCount() == 1);
		pass(100);
		// Position 1 is taken as the first voucher behind the list's header; pass(100) first lets
		// the list lay out a child there.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Dialog codes = ShadowDialog.getLatestDialog();
		codes.findViewById(R.id.btn_ok).performClick();
		codes.dismiss();
		((com.solsavo.car.model.Voucher) mine.getItem(0)).VoucherItems.clear();
		list.performItemClick(list.getChildAt(1), 1, 0);
		waitForToast("暂无券码");
		assertFalse(codes.isShowing());
		click(vouchers, R.id.Scan);
		// Scanning a claim code adds a voucher, and the list reloads to two entries.
		scan(vouchers, "NEW10");
		waitForToast("领取成功！");
		waitFor(() -> mine.getCount() == 2);
		pass(100);
		// A long click on the voucher opens its item list, which loads one code.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		VoucherItemManageActivity items = next(vouchers, VoucherItemManageActivity.class);
		ListView itemList = ((PullToRefreshListView) items.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(() -> ((HeaderViewListAdapter) itemList.getAdapter()).getWrappedAdapter().getCount() == 1);
	}
}
