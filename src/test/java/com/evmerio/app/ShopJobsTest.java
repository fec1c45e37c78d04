/*
 * Robolectric tests drive the shop screens as a user would: each test registers a fresh buyer on
 * the backend named by the evmerio.backend system property, seeds the app's local cart table
 * through ExecSql, clicks from the home screen through the cart, OrdersSubmit and WebViewPay, and
 * finally reads the resulting orders back from the backend over plain HTTP. The helpers share two
 * pieces of state: the app database and Robolectric's queue of started activities. next() and
 * forResult() each take one intent from that queue, so every click that starts a screen must be
 * matched by one such read, in order, before the following click.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Widgets.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shop jobs: cart, checkout with address and payment type, the payment page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	/**
	 * TestApp.reset() runs before each test, and every test registers its own buyer, so no test
	 * depends on a user or order made by another.
	 */
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	// ---------------------------------------------------------------- helpers

	static ExecSql db() {
		// Every helper reads and writes the app's database through the ExecSql obtained for the
		// Robolectric application context.
		return ExecSql.getExecSql(RuntimeEnvironment.getApplication());
	}

	/** A form POST straight to the backend stand-in (the test's own call), answering the envelope. */
	static JSONObject post(String path, String... kv) throws Exception {
		// kv holds alternating names and values; only the values are URL-encoded, so post("/x",
		// "a", "1 2", "b", "c") sends "a=1+2&b=c", and an odd count throws at kv[i + 1].
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// If evmerio.backend is unset, the URL becomes "null" plus the path and the constructor
		// throws MalformedURLException.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("evmerio.backend") + path).openConnection();
		// With doOutput set, writing the body turns the request into a POST.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// getInputStream throws on an HTTP error status, so a failing backend call fails the test
		// instead of returning an error body.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The bytes are gathered first and decoded as UTF-8 only once complete, so multi-byte
		// characters in the Chinese fields are never split.
		for (int b; (b = in.read()) != -1; ) {
			data.write(b);
		}
		return new JSONObject(data.toString("UTF-8"));
	}

	/** Registers a new user on the stand-in and logs in as them through LoginActivity; returns the uid. */
	static int newBuyer() throws Exception {
		// The nanoTime suffix gives each registration its own username and email, so repeated runs
		// never hit a duplicate account.
		String name = "buyer" + System.nanoTime();
		post("/mapi-register", "username", name, "email", name + "@shop.example", "password1", "123456", "password2", "123456");
		// The login goes through TestApp, so the app itself holds this buyer as the current user
		// for the screens that follow.
		return TestApp.login(name, "123456").getUid();
	}

	/** The buyer's orders as the stand-in keeps them, newest first. */
	static JSONArray orders(int uid) throws Exception {
		// Only the first page of ten is read; the tests take index 0 as the order they just
		// placed.
		return post("/mapi-discover/do-myorder", "uid", "" + uid, "page", "1", "page_size", "10").getJSONArray("result");
	}

	/**
	 * Checks the condition up to 80 times with StartApp.run(100) between checks, then checks it
	 * once more, so a condition that turns true on the last run still passes and one that never
	 * does fails with "timed out".
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 80 && !done.call(); i++) {
			StartApp.run(100);
		}
		assertTrue("timed out", done.call());
	}

	/** Starts the activity the app asked for and returns its controller. */
	static ActivityController<? extends Activity> open(Intent next) throws Exception {
		// A null intent means the last click started nothing; asserting it gives a clear failure
		// instead of an NPE on getComponent().
		assertNotNull("nothing was started", next);
		// The activity class is loaded from the intent's component name; asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so its views are ready when
		// the controller is returned.
		return Robolectric.buildActivity(cls, next).setup();
	}

	static ActivityController<? extends Activity> next() throws Exception {
		// Takes one started intent off the application's queue; a second call without a new start
		// returns null and fails in open().
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Runs the screen asked for with startActivityForResult and hands its result back, as Android would. */
	static Activity forResult(Activity caller, Callable<Void> onScreen, Activity[] screen) throws Exception {
		// The screen goes out through a one-element array because the onScreen lambda can only
		// capture effectively final locals, yet must reach the activity created here.
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		screen[0] = open(request).get();
		onScreen.call();
		// The result is read only after the screen has called finish(); a screen that never
		// finishes fails here rather than delivering an empty result.
		assertTrue(screen[0].isFinishing());
		// receiveResult hands the code and data to the caller's onActivityResult with the request
		// code of the original request.
		shadowOf(caller).receiveResult(request, shadowOf(screen[0]).getResultCode(), shadowOf(screen[0]).getResultIntent());
		return screen[0];
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Drags a wheel up by the given number of items and lets it settle, as a finger would. */
	static void drag(Activity a, WheelView wheel, int items) throws Exception {
		// Measuring and laying out the window at 480x800 gives the wheel a real height; with a
		// height of 0, dy would be 0 and the drag would move nothing.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// One item is taken as a fifth of the wheel's height, so with a 400 px wheel and items = 1
		// the finger moves 80 px up from the centre.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, dy = items * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// The down, move and up events are a second apart, which makes a slow drag rather than a
		// quick flick.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - dy, 0));
		// The wheel is given 600 ms to settle before the caller reads or confirms its choice.
		StartApp.run(600);
	}

	/** Opens the cart as a user does: home, the discover tile, the cart icon of the discovery screen. */
	static ShoppingCart cart() throws Exception {
		// The config row is written before StartApp.launch, so the home screen starts with it
		// already in place.
		db().addConfig("true", "true", "true", "1");
		Activity home = StartApp.launch(2500);
		home.findViewById(R.id.linear_discover).performClick();
		Activity discovery = next().get();
		discovery.findViewById(R.id.toprightbutton).performClick();
		final ShoppingCart cart = (ShoppingCart) next().get();
		// The cart is ready once the list has an adapter or the empty-cart view is showing;
		// waiting for only one of them would time out on the other case.
		waitFor(() -> ((ListView) cart.findViewById(R.id.listview)).getAdapter() != null
				|| cart.findViewById(R.id.linear_cart).getVisibility() == View.VISIBLE);
		return cart;
	}

	static String total(ShoppingCart cart) {
		// Rows carry their own txtprice, so the search is limited to frame_layout so that it finds
		// the bottom total and not a row's price.
		return ((TextView) cart.findViewById(R.id.frame_layout).findViewById(R.id.txtprice)).getText().toString();
	}

	static View row(ShoppingCart cart, int position) {
		ListView list = (ListView) cart.findViewById(R.id.listview);
		// A null convertView makes the adapter build a fresh view, so the row reflects the data at
		// call time; the tests fetch rows again after each change for this reason.
		return list.getAdapter().getView(position, null, list);
	}

	// ---------------------------------------------------------------- job 1: the cart

	@Test
	public void cartShowsCurrentPricesAndItsTotalFollowsCountsAndTicks() throws Exception {
		// The rows are stored at price 1.0, yet the screen shows 39.9 and 317.8 = 238 + 2 × 39.9,
		// so the cart prices each row at the current price rather than the stored one.
		newBuyer();
		// put in the cart on the goods' detail screen (Discover_detailed's linear_cart), at prices since changed
		db().addShopping(4, "齐鲁特产铺", "1", "东阿阿胶 250g", "", 1.0);
		db().addShopping(4, "齐鲁特产铺", "2", "泰山板栗 1kg", "", 1.0);
		// The same goods added twice ends up as one row with count 2, hence two rows in total.
		db().addShopping(4, "齐鲁特产铺", "2", "泰山板栗 1kg", "", 1.0);
		ShoppingCart cart = cart();
		ListView list = (ListView) cart.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("齐鲁特产铺", text(cart, R.id.txtUserName));
		// Row 0 is the chestnuts (goods 2), the goods added last.
		View chestnuts = row(cart, 0);
		assertEquals("￥39.9", ((TextView) chestnuts.findViewById(R.id.txtprice)).getText().toString());
		assertEquals("2", ((TextView) chestnuts.findViewById(R.id.count_adjust_count)).getText().toString());
		assertEquals("317.8", total(cart));

		chestnuts.findViewById(R.id.count_adjust_right).performClick();
		StartApp.run(200);
		// Raising the count to 3 gives 238 + 3 × 39.9 = 357.7.
		assertEquals("357.7", total(cart));
		row(cart, 0).findViewById(R.id.count_adjust_left).performClick();
		// Two decrements from 3 stop at 1, and the minus button is then disabled.
		row(cart, 0).findViewById(R.id.count_adjust_left).performClick();
		StartApp.run(200);
		assertEquals("1", ((TextView) row(cart, 0).findViewById(R.id.count_adjust_count)).getText().toString());
		assertFalse("no count below one", row(cart, 0).findViewById(R.id.count_adjust_left).isEnabled());

		CheckBox tick = (CheckBox) row(cart, 1).findViewById(R.id.cy_checkbox);
		assertTrue(tick.isChecked());
		tick.performClick();
		StartApp.run(200);
		// Unticking row 1, goods 1 at 238, leaves only 1 × 39.9.
		assertEquals("untick: only the chestnuts count", "39.9", total(cart));
		cart.findViewById(R.id.checlAll).performClick();
		// Select-all ticks every row when not all are ticked, giving 238 + 39.9 = 277.9; a second
		// click clears them all to 0.0.
		assertEquals("not all ticked: all selects all", "277.9", total(cart));
		cart.findViewById(R.id.checlAll).performClick();
		assertEquals("0.0", total(cart));
		// A cy_checkbox found from the activity root rather than from a row also selects
		// everything: 0.0 becomes 277.9.
		cart.findViewById(R.id.cy_checkbox).performClick();
		assertEquals("277.9", total(cart));
		CheckBox byHand = (CheckBox) row(cart, 1).findViewById(R.id.cy_checkbox);
		byHand.performClick();
		// Unticking and ticking row 1 again by hand leaves every row ticked, so select-all must
		// then clear rather than select.
		byHand.performClick();
		StartApp.run(200);
		cart.findViewById(R.id.checlAll).performClick();
		assertEquals("all ticked again by hand: all clears", "0.0", total(cart));

		// Clicking a row opens that row's goods detail, passing its goods id as the "id" extra.
		list.performItemClick(row(cart, 1), 1, 1);
		Intent goods = shadowOf(cart).getNextStartedActivity();
		assertEquals(Discover_detailed.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("id"));
	}

	@Test
	public void removingARowKeepsTheOthersTicksAndAnEmptyCartGoesShopping() throws Exception {
		newBuyer();
		// The stored prices here equal the current ones, so the totals below read the same either
		// way.
		db().addShopping(4, "齐鲁特产铺", "1", "东阿阿胶 250g", "", 238.0);
		db().addShopping(4, "齐鲁特产铺", "2", "泰山板栗 1kg", "", 39.9);
		ShoppingCart cart = cart();
		((CheckBox) row(cart, 1).findViewById(R.id.cy_checkbox)).performClick();
		StartApp.run(200);
		assertEquals("39.9", total(cart));

		row(cart, 0).findViewById(R.id.imgbtn_del).performClick();
		// In this dialog btn_del cancels and btn_confirm deletes.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_del).performClick();
		assertEquals("cancel keeps the row", 2, db().SelectShopping().size());
		row(cart, 0).findViewById(R.id.imgbtn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
		StartApp.run(200);
		List<Map<String, String>> left = db().SelectShopping();
		assertEquals(1, left.size());
		assertEquals("1", left.get(0).get("goods_id"));
		// The remaining goods 1 row keeps its unticked state after the other row is removed, so
		// the total drops to 0.0 rather than 238.
		assertFalse("the unticked row stays unticked", ((CheckBox) row(cart, 0).findViewById(R.id.cy_checkbox)).isChecked());
		assertEquals("0.0", total(cart));

		row(cart, 0).findViewById(R.id.imgbtn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
		StartApp.run(200);
		// Removing the last row shows the empty-cart view, and its button goes to
		// DiscoveryActivity and closes the cart.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.linear_cart).getVisibility());
		cart.findViewById(R.id.btn_empty_cart).performClick();
		assertEquals(DiscoveryActivity.class.getName(), TestApp.nextName());
		assertTrue(cart.isFinishing());
	}

	// ---------------------------------------------------------------- jobs 2-5: check out, address, payment type, submit, pay page

	static String bottomTotal(Activity a) {
		// The total is the txtprice beside the settle button under the same parent, not one of the
		// item prices on the screen.
		return ((TextView) ((View) a.findViewById(R.id.txt_Settlement).getParent()).findViewById(R.id.txtprice)).getText().toString();
	}

	/**
	 * PostShadow records the URL the payment page posts to, and its static url field is read once
	 * WebViewPay has opened.
	 */
	@Test
	@org.robolectric.annotation.Config(shadows = TravelsOnlineJobsTest.PostShadow.class)
	public void checkoutFromTheCartWithANewAddressAndPaymentTypeOpensThePaymentPage() throws Exception {
		int uid = newBuyer();
		db().addShopping(4, "齐鲁特产铺", "1", "东阿阿胶 250g", "", 238.0);
		db().addShopping(4, "齐鲁特产铺", "2", "泰山板栗 1kg", "", 39.9);
		db().addShopping(4, "齐鲁特产铺", "2", "泰山板栗 1kg", "", 39.9);
		ShoppingCart cart = cart();
		cart.findViewById(R.id.txt_Settlement).performClick();
		ActivityController<? extends Activity> submitting = next();
		final Activity submit = submitting.get();
		assertTrue(submit instanceof OrdersSubmit);
		assertEquals("齐鲁特产铺", text(submit, R.id.txt_merchants));
		// The count shows 2, the number of cart rows, while the total 317.8 covers all three
		// units.
		assertEquals("共2件", text(submit, R.id.txt_cart_num));
		assertEquals("317.8", bottomTotal(submit));
		waitFor(() -> submit.findViewById(R.id.txtempty_address).getVisibility() == View.VISIBLE); // the name row shows until the address is in
		submit.findViewById(R.id.txt_Settlement).performClick();
		// Settling without an address only shows a toast, and the screen stays open.
		assertEquals("no address: refused", "请填写收货人地址！", ShadowToast.getTextOfLatestToast());

		// the address form: each empty field refused, the region picked on the wheels
		submit.findViewById(R.id.rv_address).performClick();
		ActivityController<? extends Activity> editing = next();
		final Activity edit = editing.get();
		assertEquals(1, edit.getIntent().getIntExtra("type", 0));
		// Each press of save with a field still empty shows that field's hint, and the field is
		// then filled. Index 2 has no EditText: the region comes from the city picker, and it
		// shares the address's hint text.
		String[] hints = {"Please enter the recipient", "Please enter a mobile number", "Please enter the address", "Please enter the address"};
		int[] fields = {R.id.edit_name, R.id.edit_mobile, 0, R.id.edit_address};
		String[] values = {"张三", "13800000000", null, "泉城路1号"};
		final Activity[] city = new Activity[1];
		for (int i = 0; i < 4; i++) {
			edit.findViewById(R.id.image_add).performClick();
			assertEquals(hints[i], ShadowToast.getTextOfLatestToast());
			if (fields[i] != 0) {
				type(edit, fields[i], values[i]);
			} else {
				edit.findViewById(R.id.txt_region).performClick();
				forResult(edit, () -> {
					// Each wheel is moved up one item, which the next assertion shows as the
					// selected province and district.
					drag(city[0], (WheelView) city[0].findViewById(R.id.wheel_province), 1);
					drag(city[0], (WheelView) city[0].findViewById(R.id.wheel_region), 1);
					city[0].findViewById(R.id.btn_OK).performClick();
					return null;
				}, city);
				assertEquals("China,山东省,济南市,市中区", text(edit, R.id.txt_region));
			}
		}
		edit.findViewById(R.id.image_add).performClick();
		waitFor(edit::isFinishing);
		// Pausing and resuming the submit screen mimics a return to it; the test then waits for
		// the saved address to appear there.
		submitting.pause().resume();
		waitFor(() -> text(submit, R.id.txtUserName).equals("张三"));
		assertEquals("13800000000", text(submit, R.id.txt_phoneNum));
		assertEquals("China,山东省,济南市,市中区泉城路1号", text(submit, R.id.txtaddress));

		submit.findViewById(R.id.txt_Settlement).performClick();
		// With an address but no payment type, settling is still refused.
		assertEquals("no payment type: refused", "请选择支持方式！", ShadowToast.getTextOfLatestToast());
		submit.findViewById(R.id.txt_pay).performClick();
		final Activity[] payment = new Activity[1];
		forResult(submit, () -> {
			RadioGroup group = (RadioGroup) payment[0].findViewById(R.id.radiogroup);
			((RadioButton) group.getChildAt(0)).performClick();
			return null;
		}, payment);
		assertEquals("Alipay", text(submit, R.id.txt_pay));

		type(submit, R.id.txt_note, "尽快发货");
		submit.findViewById(R.id.txt_Settlement).performClick();
		// A successful submit finishes the screen and empties the local cart.
		waitFor(submit::isFinishing);
		assertTrue("the cart is cleared", db().SelectShopping().isEmpty());
		JSONObject order = orders(uid).getJSONObject(0);
		// The backend keeps the fee with two decimals ("317.80"), and goods_list follows the
		// cart's row order: chestnuts ×2, then goods 1 ×1.
		assertEquals("317.80", order.getString("payment_fee"));
		assertEquals("1", order.getString("bank_id"));
		assertEquals("尽快发货", order.getString("remark"));
		JSONArray goods = order.getJSONArray("items").getJSONObject(0).getJSONArray("goods_list");
		assertEquals("2", goods.getJSONObject(0).getString("amount"));
		assertEquals("1", goods.getJSONObject(1).getString("amount"));

		Activity pay = next().get();
		assertTrue(pay instanceof WebViewPay);
		// The payment page receives the backend's order number and the two-decimal fee as its
		// extras.
		assertEquals(order.getString("order_sn"), pay.getIntent().getStringExtra("WIDout_trade_no"));
		assertEquals("317.80", pay.getIntent().getStringExtra("WIDtotal_fee"));
		assertEquals(System.getProperty("evmerio.backend") + "/alipayapi.php", TravelsOnlineJobsTest.PostShadow.url);
		assertEquals("the payment stand-in answers unpaid", "0", orders(uid).getJSONObject(0).getString("pay_status"));
		// the page's "back to my orders" link calls the bridge; a page can call only annotated methods
		Object bridge = shadowOf((android.webkit.WebView) pay.findViewById(R.id.webview)).getJavascriptInterface("jumpaction");
		java.lang.reflect.Method back = bridge.getClass().getMethod("intentOrder");
		assertNotNull(back.getAnnotation(android.webkit.JavascriptInterface.class));
		back.invoke(bridge);
		assertEquals(MyOrder.class.getName(), TestApp.nextName());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void goodsGoIntoTheCartOrAreBoughtAtOnceFromTheirDetail() throws Exception {
		int uid = newBuyer();
		// The address is saved on the backend beforehand, so OrdersSubmit fills it in without the
		// address form.
		post("/mapi-updateusershipaddress", "uid", "" + uid, "nickname", "赵六", "mobile", "13600000000", "region", "China,山东省,泰安市,泰山区",
				"address", "红门路1号", "zip", "");
		Discover_detailed detail = DiscoveryJobsTest.detail("泰山板栗 1kg");
		// The cart button stores one row holding goods id 2 and its current price.
		detail.findViewById(R.id.linear_cart).performClick();
		List<Map<String, String>> cart = db().SelectShopping();
		assertEquals(1, cart.size());
		assertEquals("2", cart.get(0).get("goods_id"));
		assertEquals("39.9", cart.get(0).get("price"));

		// Buy-now bypasses the cart: one item, total 39.9.
		detail.findViewById(R.id.txt_buyNow).performClick();
		final Activity submit = next().get();
		assertEquals("共1件", text(submit, R.id.txt_cart_num));
		assertEquals("39.9", bottomTotal(submit));
		waitFor(() -> text(submit, R.id.txtUserName).equals("赵六"));
		submit.findViewById(R.id.txt_pay).performClick();
		// The payment screen's result is delivered straight to OrdersSubmit, with the same id and
		// title extras that screen returns.
		shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("id", "1").putExtra("title", "Alipay"));
		submit.findViewById(R.id.txt_Settlement).performClick();
		waitFor(submit::isFinishing);
		JSONObject order = orders(uid).getJSONObject(0);
		assertEquals("39.90", order.getString("payment_fee"));
		// The order's address is the region followed directly by the street, with no separator
		// between them.
		assertEquals("China,山东省,泰安市,泰山区红门路1号", order.getString("address"));
		assertEquals(WebViewPay.class.getName(), TestApp.nextName());
	}
}
