/*
 * Robolectric tests of the rules behind the shop screens: the state text and action button of an
 * order detail for a buyer and then a seller, the shipping-address editor reached from order
 * submission, a submission the server refuses, and the empty views shown while the backend cannot
 * be reached. Each test starts from TestApp.reset(), makes or logs in an account, fills the cart
 * or builds an order, then drives the screens by clicks. The helpers here build one order detail
 * from four state codes and find its action button.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.evmerio.Models.OrderList;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.evmerio.app.ShopJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the shop jobs rest on: an order's state and action for buyer and seller, the address editor, failures. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTestRules {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	/**
	 * Builds an order from JSON with the four state codes spliced in and opens the detail screen
	 * with it as the "item" extra. The id, order number SN9 and fee 99.00 are fixed, so the pay
	 * click can check them.
	 */
	static MyOrderDetail detail(String pay, String delivery, String recept, String status) {
		OrderList order = new Gson().fromJson("{\"id\":\"9\",\"order_sn\":\"SN9\",\"pay_status\":\"" + pay + "\",\"is_delivery\":\"" + delivery
				+ "\",\"is_recept\":\"" + recept + "\",\"status\":\"" + status + "\",\"payment_fee\":\"99.00\",\"bank_id\":\"1\","
				+ "\"items\":[{\"salerid\":\"4\",\"user_name\":\"齐鲁特产铺\",\"goods_list\":[{\"id\":\"1\",\"title\":\"东阿阿胶\",\"amount\":\"1\",\"unit_price\":\"99.00\"}]},"
				+ "{\"salerid\":\"3\",\"user_name\":\"海边的猫\",\"goods_list\":[]}]}", // two sellers' goods: the seller's own come first
				OrderList.class);
		return Robolectric.buildActivity(MyOrderDetail.class, new Intent().putExtra("item", order)).setup().get();
	}

	/** The order's own action button, below its goods (each merchant header holds a hidden one). */
	static Button button(Activity detail) {
		// The order's own button is taken as the last child of the parent of linear_order, so the
		// test depends on it staying the final view on the page.
		ViewGroup page = (ViewGroup) detail.findViewById(R.id.linear_order).getParent();
		return (Button) page.getChildAt(page.getChildCount() - 1);
	}

	/** pay_status, is_delivery, is_recept, status -> buyer's state and action, seller's state and action. */
	static final String[][] TABLE = {
			{"0", "0", "-1", "0", "去支付", "去支付", "未支付", "修改价格"},
			{"2", "0", "-1", "0", "去支付", "去支付", "未支付", "修改价格"},
			{"1", "0", "-1", "0", "等待发货", "等待发货", "去发货", "去发货"},
			{"1", "1", "-1", "0", "未发货", "未发货", "未发货", "未发货"},
			{"1", "1", "0", "0", "确认收货", "确认收货", "等待收货", "等待收货"},
			{"1", "1", "1", "1", "交易成功", "去评价", "交易成功", "交易成功"},
			{"1", "1", "1", "0", "交易失败", "交易失败", "交易失败", "交易失败"},
			{"3", "0", "-1", "0", "支付失败", "支付失败", "未支付", "支付失败"},
			{"4", "0", "-1", "0", "面议无需支付 ", "面议无需支付 ", "未支付", "面议无需支付 "},
	};

	@Test
	public void anOrdersStateGivesBuyerAndSellerTheirOwnAction() throws Exception {
		// Pass 0 runs as the new buyer; the end of that pass logs in as the seller account, so
		// pass 1 reads the seller's columns.
		newBuyer();
		for (int seller = 0; seller < 2; seller++) {
			for (String[] row : TABLE) {
				MyOrderDetail shown = detail(row[0], row[1], row[2], row[3]);
				// Tags each assertion with the side and the four codes joined, e.g. "seller 10-10"
				// for the row pay 1, delivery 0, receipt -1, status 0.
				String what = (seller == 1 ? "seller " : "buyer ") + row[0] + row[1] + row[2] + row[3];
				// Column 4 + 2 × seller picks the state text: column 4 for the buyer, column 6 for
				// the seller; the button uses the next column.
				assertEquals(what, row[4 + 2 * seller], text(shown, R.id.txt_order_status));
				assertEquals(what, row[5 + 2 * seller], button(shown).getText().toString());
			}
			// Only states with an action are clicked: the buyer pays an unpaid order or reviews a
			// finished one; the seller edits an unpaid order's price or opens the shipping screen
			// for paid or shipped orders.
			String[][] clicks = seller == 0
					? new String[][] {{"0", "0", "-1", "0", WebViewPay.class.getName()}, {"1", "1", "1", "1", DiscoverEvaluation.class.getName()}}
					: new String[][] {{"0", "0", "-1", "0", UpOrderPrice.class.getName()}, {"1", "0", "-1", "0", ExpressActivity.class.getName()},
							{"1", "1", "0", "0", ExpressActivity.class.getName()}};
			for (String[] c : clicks) {
				MyOrderDetail shown = detail(c[0], c[1], c[2], c[3]);
				button(shown).performClick();
				Intent started = shadowOf(shown).getNextStartedActivity();
				assertEquals(c[4], started.getComponent().getClassName());
				// Just the pay screen gets the order number, fee and pay page URL as extras, so
				// only it is checked for them.
				if (c[4].equals(WebViewPay.class.getName())) {
					assertEquals("SN9", started.getStringExtra("WIDout_trade_no"));
					assertEquals("99.00", started.getStringExtra("WIDtotal_fee"));
					assertEquals("https://pay.shop.example/alipayapi.php", started.getStringExtra("url"));
				}
			}
			// Delivery set but receipt still -1 shows the same text on both sides, and its click
			// must start nothing.
			MyOrderDetail shipped = detail("1", "1", "-1", "0");
			button(shipped).performClick();
			assertNull("no action while not shipped", shadowOf(shipped).getNextStartedActivity());
			// Clears the buyer's local login before the seller logs in for the second pass.
			db().delUser();
			TestApp.login("齐鲁特产铺", "123456");
		}
	}

	@Test
	public void anAddressIsEditedAndItsRegionAndStreetFilledFromTheLocation() throws Exception {
		int uid = newBuyer();
		// Saves a shipping address on the backend first, so the submission screen can load the
		// buyer's name and address.
		post("/mapi-updateusershipaddress", "uid", "" + uid, "nickname", "李四", "mobile", "13900000000", "region", "China,北京,北京市,东城区",
				"address", "景山前街4号", "zip", "");
		db().addShopping(4, "齐鲁特产铺", "5", "把子肉", "", 25.0);
		cart().findViewById(R.id.txt_Settlement).performClick();
		// The controller is kept so the submission screen can be paused and resumed after editing,
		// making it reload the address.
		ActivityController<? extends Activity> submitting = next();
		Activity submit = submitting.get();
		waitFor(() -> text(submit, R.id.txtUserName).equals("李四"));
		submit.findViewById(R.id.rv_address).performClick();
		Activity edit = next().get();
		assertEquals("李四", text(edit, R.id.edit_name));
		assertEquals("China,北京,北京市,东城区", text(edit, R.id.txt_region));
		assertEquals("景山前街4号", text(edit, R.id.edit_address));

		// the wheels at a province the region table holds without cities
		com.evmerio.DBHelper.AssetsDatabaseManager.initManager(edit);
		android.database.sqlite.SQLiteDatabase regions = android.database.sqlite.SQLiteDatabase.openDatabase(
				com.evmerio.DBHelper.AssetsDatabaseManager.getManager().getDatabase("liudadb.db").getPath(), null, 0);
		regions.execSQL("insert or replace into tb_delivery_region (id, pid, name, region_level) values (99, 1, '台湾省', 2)");
		regions.close();
		edit.findViewById(R.id.txt_region).performClick();
		final Activity[] wheels = new Activity[1];
		// The wheel screen is started for a result; forResult stores it in the one-slot array so
		// the callback can drag its province wheel and confirm.
		forResult(edit, () -> {
			// A drag of 4 steps is expected to land on the inserted province, as the region check
			// below shows.
			drag(wheels[0], (com.evmerio.Widgets.WheelView) wheels[0].findViewById(R.id.wheel_province), 4);
			wheels[0].findViewById(R.id.btn_OK).performClick();
			return null;
		}, wheels);
		// Empty city and district still keep their separators, hence the two trailing commas.
		assertEquals("China,台湾省,,", text(edit, R.id.txt_region));

		// The location button fills region and street; StartApp.run(500) lets that work finish
		// before the fields are read.
		edit.findViewById(R.id.image_address).performClick();
		StartApp.run(500);
		assertEquals("China,山东,济南,历下区", text(edit, R.id.txt_region));
		assertEquals("泉城路188号", text(edit, R.id.edit_address));
		edit.findViewById(R.id.image_add).performClick();
		waitFor(edit::isFinishing);
		// Pausing and resuming the kept controller makes the submission screen read the saved
		// address again.
		submitting.pause().resume();
		// The address line is the region joined directly to the street, with no separator.
		waitFor(() -> text(submit, R.id.txtaddress).equals("China,山东,济南,历下区泉城路188号"));
		assertEquals("李四", text(submit, R.id.txtUserName));
	}

	@Test
	public void anOrderTheServerRefusesKeepsTheCart() throws Exception {
		int uid = newBuyer();
		post("/mapi-updateusershipaddress", "uid", "" + uid, "nickname", "王五", "mobile", "13700000000", "region", "China,山东省,青岛市,市南区",
				"address", "山海关路9号", "zip", "");
		// Two items from one seller: goods 999 is not known to the server, so the order is
		// expected to be refused.
		db().addShopping(4, "齐鲁特产铺", "3", "青岛海鲜干货礼盒", "", 168.0);
		db().addShopping(4, "齐鲁特产铺", "999", "已下架的商品", "", 10.0);
		ShoppingCart cart = cart();
		// 168.0 plus the unknown goods' stored 10.0 gives 178.0.
		assertEquals("a goods the server no longer has keeps its old price", "178.0", total(cart));
		cart.findViewById(R.id.txt_Settlement).performClick();
		Activity submit = next().get();
		waitFor(() -> text(submit, R.id.txtUserName).equals("王五"));
		submit.findViewById(R.id.txt_pay).performClick();
		// Answers the payment chooser with method id "1", so submission is not stopped for want of
		// a payment method.
		shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("id", "1").putExtra("title", "Alipay"));
		submit.findViewById(R.id.txt_Settlement).performClick();
		waitFor(() -> "提交订单失败！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast the screen stays open, both cart rows remain and the server
		// holds no order for this buyer.
		assertFalse(submit.isFinishing());
		assertEquals(2, db().SelectShopping().size());
		assertEquals(0, orders(uid).length());
	}

	@Test
	public void withoutTheServerTheCartAndTheOrdersShowTheirEmptyViews() throws Exception {
		// Places one order first, so the order list has a row to show once the server is reachable
		// again.
		ShopJobsTestOrders.place(newBuyer(), "1", "1");
		db().addShopping(4, "齐鲁特产铺", "1", "东阿阿胶 250g", "", 238.0);
		// Keeps the configured backend so the finally block can put it back for later steps and
		// tests.
		String backend = System.getProperty("evmerio.backend");
		// Port 9 on the local host accepts no app requests, so every call from the cart and order
		// screens fails.
		System.setProperty("evmerio.backend", "http://127.0.0.1:9");
		ActivityController<MyOrder> listing;
		try {
			ShoppingCart cart = (ShoppingCart) Robolectric.buildActivity(ShoppingCart.class).setup().get();
			waitFor(() -> cart.findViewById(R.id.linear_cart).getVisibility() == View.VISIBLE);
			// A null adapter means the cart list was never filled while the empty cart view is
			// shown.
			assertNull(((ListView) cart.findViewById(R.id.listview)).getAdapter());
			listing = Robolectric.buildActivity(MyOrder.class).setup();
			waitFor(() -> listing.get().findViewById(R.id.view_empty_data).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, listing.get().findViewById(R.id.scrollview).getVisibility());
		} finally {
			System.setProperty("evmerio.backend", backend);
		}
		listing.pause().resume(); // back on the screen with the server there again
		waitFor(() -> listing.get().findViewById(R.id.view_empty_data).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, listing.get().findViewById(R.id.scrollview).getVisibility());
		// With the backend restored, the resumed list holds at least the order placed at the
		// start.
		assertTrue(((ViewGroup) listing.get().findViewById(R.id.linear_order)).getChildCount() > 0);
	}
}
