/*
 * Robolectric tests of the order list for buyers and sellers: orders are placed, paid and shipped
 * directly on the backend through ShopJobsTest.post, then the test walks in from PersonalCenter,
 * checks the action button shown for each state, and reads the new state back from the backend.
 * Helpers such as post, orders, next and waitFor come from ShopJobsTest by static import. asSeller
 * replaces the logged-in user, so anything done as the buyer must come before it.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

import static com.evmerio.app.ShopJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The order jobs: my orders for buyer and seller, pay again, remove, change the price, ship, confirm receipt. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTestOrders {

	/**
	 * Each test starts from TestApp.reset() and registers its own buyer.
	 */
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	/** Places an order on the stand-in as the buyer's checkout does; returns {order_sn, payment_fee}. */
	static JSONObject place(int buyer, String goods, String counts) throws Exception {
		// goods and counts are comma lists paired by position: "3,2" with "1,2" means one of goods
		// 3 and two of goods 2; the returned object carries the order_sn the other helpers match
		// on.
		return post("/mapi-discover/do-add_order", "discover_id", goods, "uid", "" + buyer, "real_name", "张三", "amount", counts,
				"mobile", "13800000000", "address", "China,山东省,济南市,历下区泉城路1号", "address_id", "", "bank_id", "1", "remark", "")
				.getJSONObject("result");
	}

	/** The payment service's notice for an order: only a test makes it. */
	static void paid(JSONObject order) throws Exception {
		// Sends the payment notice for the order's number, which moves it into the paid state that
		// the list and detail then show.
		post("/alipay-notify", "out_trade_no", order.getString("order_sn"), "trade_status", "TRADE_SUCCESS");
	}

	/**
	 * Searches the buyer's first page for the order's order_sn and returns null when it is not
	 * there, which the removal test relies on; each orders() call is a fresh request.
	 */
	static JSONObject state(int buyer, JSONObject order) throws Exception {
		for (int i = 0; i < orders(buyer).length(); i++) {
			if (orders(buyer).getJSONObject(i).getString("order_sn").equals(order.getString("order_sn"))) {
				return orders(buyer).getJSONObject(i);
			}
		}
		return null;
	}

	/** My orders as a user reaches it: the personal centre's "my orders". */
	static ActivityController<? extends Activity> myOrders() throws Exception {
		// PersonalCenter is built directly, and the wait for rows means an empty order list times
		// out.
		Activity center = Robolectric.buildActivity(PersonalCenter.class).setup().get();
		center.findViewById(R.id.txt_myorder).performClick();
		ActivityController<? extends Activity> list = next();
		final LinearLayout rows = (LinearLayout) list.get().findViewById(R.id.linear_order);
		waitFor(() -> rows.getChildCount() > 0);
		return list;
	}

	/** The merchant header of the order shown at the given place (newest first). */
	static View header(Activity list, int place) {
		// linear_order mixes headers, goods rows and total rows, and only headers hold
		// txt_merchants; seen is raised only on a header, so place 0 is the first header, and a
		// place past the last header returns null.
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.linear_order);
		int seen = -1;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i).findViewById(R.id.txt_merchants) != null && ++seen == place) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	static String action(Activity list, int place) {
		// The button's label names the action for the order's current state.
		return ((Button) header(list, place).findViewById(R.id.btn_submit)).getText().toString();
	}

	static void asSeller() throws Exception {
		// The local user is deleted before logging in as the merchant account, so the screens then
		// act as the seller.
		db().delUser();
		TestApp.login("齐鲁特产铺", "123456");
	}

	// ---------------------------------------------------------------- job 6: my orders and the detail

	@Test
	public void myOrdersShowEachOrdersStateAndOpenTheDetail() throws Exception {
		int buyer = newBuyer();
		// The unpaid order is two of goods 1; the paid order, placed later, is listed first.
		JSONObject unpaid = place(buyer, "1", "2");
		JSONObject paid = place(buyer, "3,2", "1,2");
		paid(paid);
		Activity list = myOrders().get();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.linear_order);
		// The paid order takes a header, two goods rows and a total row; the unpaid one takes a
		// header, one goods row and a total row: 7 in all.
		assertEquals("header, 2 goods, total; header, 1 goods, total", 7, rows.getChildCount());
		assertEquals("等待发货", action(list, 0));
		// Only the unpaid order offers removal.
		assertEquals(View.GONE, header(list, 0).findViewById(R.id.btn_del).getVisibility());
		assertEquals("齐鲁特产铺", ((TextView) header(list, 0).findViewById(R.id.txt_merchants)).getText().toString());
		assertEquals("Total: ￥247.80", ((TextView) rows.getChildAt(3).findViewById(R.id.txtprice)).getText().toString());
		assertEquals("去支付", action(list, 1));
		assertEquals(View.VISIBLE, header(list, 1).findViewById(R.id.btn_del).getVisibility());
		assertEquals("Qty: 2", ((TextView) rows.getChildAt(5).findViewById(R.id.count_adjust_count)).getText().toString());
		// A goods row shows the unit price 238.00, not 2 × 238.
		assertEquals("Price: 238.00", ((TextView) rows.getChildAt(5).findViewById(R.id.txtprice)).getText().toString());

		// Child 1 is the first goods row of the paid order, and clicking it opens that order's
		// detail.
		rows.getChildAt(1).performClick();
		Activity detail = next().get();
		assertTrue(detail instanceof MyOrderDetail);
		assertEquals(paid.getString("order_sn"), text(detail, R.id.txt_order_number));
		assertEquals("张三", text(detail, R.id.txtUserName));
		assertEquals("支付宝支付", text(detail, R.id.txt_pay));
		assertEquals("等待发货", text(detail, R.id.txt_order_status));
		LinearLayout goods = (LinearLayout) detail.findViewById(R.id.linear_order);
		assertEquals("header and two goods", 3, goods.getChildCount());
		// Child 2 of the detail's list is its second goods row, goods 2, which opens that goods'
		// detail.
		goods.getChildAt(2).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(Discover_detailed.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("id"));
	}

	// ---------------------------------------------------------------- job 7: pay again, remove an unpaid order

	@Test
	public void anUnpaidOrderIsPaidAgainOrRemoved() throws Exception {
		int buyer = newBuyer();
		// Three of goods 4 give a fee of 147.00.
		JSONObject order = place(buyer, "4", "3");
		Activity list = myOrders().get();
		// On an unpaid order the action button reopens WebViewPay with the same order number.
		header(list, 0).findViewById(R.id.btn_submit).performClick();
		Activity pay = next().get();
		assertTrue(pay instanceof WebViewPay);
		assertEquals(order.getString("order_sn"), pay.getIntent().getStringExtra("WIDout_trade_no"));
		assertEquals("147.00", pay.getIntent().getStringExtra("WIDtotal_fee"));

		header(list, 0).findViewById(R.id.btn_del).performClick();
		// As in the cart, the dialog's btn_del cancels and btn_confirm removes.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_del).performClick();
		assertNotNull("cancel keeps it", state(buyer, order));
		header(list, 0).findViewById(R.id.btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
		final LinearLayout rows = (LinearLayout) list.findViewById(R.id.linear_order);
		// Once the removal succeeds the list becomes empty and the backend no longer has the
		// order.
		waitFor(() -> rows.getChildCount() == 0);
		assertNull(state(buyer, order));
	}

	// ---------------------------------------------------------------- job 8: the seller changes an unpaid order's price

	@Test
	public void theSellerChangesAnUnpaidOrdersPrice() throws Exception {
		int buyer = newBuyer();
		JSONObject order = place(buyer, "5", "2");
		asSeller();
		Activity list = myOrders().get();
		// The seller sees a price-change action on an unpaid order, and the change screen shows
		// the current fee, 2 of goods 5 = 50.00.
		assertEquals("修改价格", action(list, 0));
		header(list, 0).findViewById(R.id.btn_submit).performClick();
		final Activity change = next().get();
		assertEquals("50.00", text(change, R.id.txtprice));
		type(change, R.id.edit_price, "");
		change.findViewById(R.id.btn_submit).performClick();
		// The empty price is refused first, then the missing description; only with both filled
		// does the change go through.
		assertEquals("请填写价格！", ShadowToast.getTextOfLatestToast());
		type(change, R.id.edit_price, "45");
		change.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写描述！", ShadowToast.getTextOfLatestToast());
		type(change, R.id.edit_content, "老顾客优惠");
		change.findViewById(R.id.btn_submit).performClick();
		waitFor(change::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// The new price is stored as the order's payment_fee with two decimals.
		assertEquals("45.00", state(buyer, order).getString("payment_fee"));
	}

	// ---------------------------------------------------------------- job 9: the seller ships a paid order

	@Test
	public void theSellerShipsAPaidOrderWithAScannedNumber() throws Exception {
		int buyer = newBuyer();
		JSONObject order = place(buyer, "1", "1");
		paid(order);
		asSeller();
		Activity list = myOrders().get();
		assertEquals("去发货", action(list, 0));
		header(list, 0).findViewById(R.id.btn_submit).performClick();
		final Activity ship = next().get();
		final Spinner couriers = (Spinner) ship.findViewById(R.id.spinner);
		// The courier list loads asynchronously, so the adapter is awaited before item 1 is
		// chosen.
		waitFor(() -> couriers.getAdapter() != null);
		assertEquals("中通快递", couriers.getAdapter().getItem(1).toString());
		couriers.setSelection(1);
		StartApp.run(200);
		ship.findViewById(R.id.btn_submit).performClick();
		// Submitting without a tracking number is refused.
		assertEquals("请填写快递单号", ShadowToast.getTextOfLatestToast());

		ship.findViewById(R.id.btn_code).performClick();
		Intent scan = shadowOf(ship).getNextStartedActivityForResult().intent;
		assertEquals(CodeActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner screen's "code" result extra fills the tracking number field.
		shadowOf(ship).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "ZT7788"));
		assertEquals("ZT7788", text(ship, R.id.edit_expressNumber));
		ship.findViewById(R.id.btn_submit).performClick();
		waitFor(ship::isFinishing);
		assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MyOrder.class.getName(), TestApp.nextName());
		JSONObject now = state(buyer, order);
		assertEquals("中通快递", now.getString("express_name"));
		assertEquals("ZT7788", now.getString("delivery_number"));
		// After shipping, is_recept stays "0" until the buyer confirms receipt.
		assertEquals("0", now.getString("is_recept"));
		Activity again = myOrders().get();
		assertEquals("等待收货", action(again, 0));
		header(again, 0).findViewById(R.id.btn_submit).performClick();
		// On a shipped order the seller's button reopens the shipping screen so the number can be
		// corrected.
		assertEquals("the number can still be corrected", ExpressActivity.class.getName(), TestApp.nextName());
	}

	// ---------------------------------------------------------------- job 10: the buyer confirms receipt, then evaluates

	@Test
	public void theBuyerConfirmsReceiptAndIsAskedToEvaluate() throws Exception {
		int buyer = newBuyer();
		JSONObject order = place(buyer, "2", "1");
		paid(order);
		JSONObject row = state(buyer, order);
		// The order is shipped directly on the backend, so the buyer's list opens already in the
		// shipped state.
		post("/mapi-discover/do-delivery", "uid", "4", "orderid", row.getString("id"), "expressid", "1", "delivery_number", "SF1");
		ActivityController<? extends Activity> listing = myOrders();
		Activity list = listing.get();
		assertEquals("确认收货", action(list, 0));
		header(list, 0).findViewById(R.id.btn_submit).performClick();
		Intent evaluate = null;
		// Confirming receipt is asynchronous; the test polls up to 50 times for the evaluation
		// screen, and if it never starts, evaluate stays null and getComponent() fails.
		for (int i = 0; i < 50 && evaluate == null; i++) {
			StartApp.run(100);
			evaluate = shadowOf(list).getNextStartedActivity();
		}
		assertEquals(DiscoverEvaluation.class.getName(), evaluate.getComponent().getClassName());
		// The evaluation screen receives the order as a serialized OrderList with the same order
		// number.
		assertEquals(order.getString("order_sn"), ((com.evmerio.Models.OrderList) evaluate.getSerializableExtra("orderList")).getOrder_sn());
		assertEquals("1", state(buyer, order).getString("is_recept"));
		// Pausing and resuming the list reloads it, after which the first order's button offers
		// evaluation.
		listing.pause().resume();
		waitFor(() -> action(list, 0).equals("去评价"));
	}
}
