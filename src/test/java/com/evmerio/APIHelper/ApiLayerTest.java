/*
 * Robolectric tests of the lower layers. They cover BaseAPI's parsing of the code/msg/result
 * envelope, JsonHepler's row parsing, the UserInfo, Order and Discovery calls against the
 * configured backend, and ExecSql's user and config tables, including an upgrade from version 1.
 * Every test starts from TestApp.reset. The last test checks that concurrent calls on separate
 * threads never mix their parameters.
 */
package com.evmerio.APIHelper;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.LiudaUserInfo;
import com.evmerio.Models.UserModel;
import com.evmerio.app.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.*;

/** The logic layers: the backend envelope, the account calls against the backend stand-in, the local store. */
@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	/**
	 * Feeds raw response text to a new BaseAPI, so each case is parsed on its own.
	 */
	private static BaseAPI<Object> parse(String data) {
		BaseAPI<Object> api = new BaseAPI<Object>();
		api.SerializeResult(data);
		return api;
	}

	@Test
	public void envelopeNeedsCodeMsgAndResult() {
		BaseAPI<Object> ok = parse("{\"code\":\"200\",\"msg\":\"ok\",\"result\":[{\"id\":\"1\"}]}");
		assertTrue(ok.ResultOK());
		assertEquals("[{\"id\":\"1\"}]", ok.getResultString());

		BaseAPI<Object> refused = parse("{\"code\":\"101\",\"msg\":\"wrong password\"}");
		assertFalse(refused.ResultOK());
		assertEquals(101, refused.getCode());
		assertEquals("wrong password", refused.ErrorMsg());

		// Anything short of a complete envelope comes out as code 500: a 200 without a result, no
		// text at all, or text that is not JSON.
		assertEquals("a 200 without result", 500, parse("{\"code\":\"200\",\"msg\":\"ok\"}").getCode());
		assertEquals("no answer", 500, parse(null).getCode());
		assertEquals("not JSON", 500, parse("<html>").getCode());

		JsonHepler json = new JsonHepler();
		// Row values are flattened to strings: the number 2 becomes "2" and the nested array stays
		// as its JSON text. An object that is not an array gives no rows.
		Map<String, String> row = json.resolveData("[{\"id\":2,\"tags\":[\"a\"]}]").get(0);
		assertEquals("2", row.get("id"));
		assertEquals("[\"a\"]", row.get("tags"));
		assertTrue(json.resolveData("{}").isEmpty());
	}

	@Test
	public void accountRegisterLoginAndInfoAgainstTheBackend() {
		// nanoTime makes the name and the email unique, so repeated registrations never collide.
		String name = "walker" + System.nanoTime(), email = name + "@mail.example";
		BaseAPI<UserModel> registered = new UserInfo().register(name, "secret1", email, "", "", "");
		assertTrue(registered.ErrorMsg(), registered.ResultOK());
		UserModel user = registered.getResultData();
		assertTrue(user.getUid() > 0);
		assertEquals(email, user.getEmail());
		assertFalse("the same email twice", new UserInfo().register(name + "b", "secret1", email, "", "", "").ResultOK());

		Map<String, String> login = new UserInfo().login(email, "secret1", "", "", "");
		assertEquals("200", login.get("code"));
		// login returns a raw map whose result entry is JSON text; it is parsed here to compare
		// its uid.
		assertEquals(String.valueOf(user.getUid()), new JsonHepler().getJsonMap(login.get("result")).get("uid"));
		assertFalse("200".equals(new UserInfo().login(email, "wrong", "", "", "").get("code")));

		BaseAPI<LiudaUserInfo> info = new UserInfo().getUserInfo(user.getUid());
		assertTrue(info.ErrorMsg(), info.ResultOK());
		assertFalse(new UserInfo().getUserInfo(987654).ResultOK());
	}

	@Test
	public void localStoreKeepsOneUserAndTheLastConfigRow() {
		ExecSql db = ExecSql.getExecSql(RuntimeEnvironment.getApplication());
		assertNull(db.getUserInfo());
		db.addUser("7", "walker", "w@mail.example", "1", "member", "icon", "Walker", "pwd", "1");
		UserModel user = db.getUserInfo();
		assertEquals(7, user.getUid());
		assertEquals("Walker", user.getNikename());
		db.delUser();
		assertNull(db.getUserInfo());

		assertTrue(db.getConfig().isEmpty());
		// Two config rows are added, and the reads after the update must reflect the last row,
		// whose fourth value is "1".
		db.addConfig("true", "true", "true", "0");
		db.addConfig("true", "false", "true", "1");
		assertTrue("an update that changes rows says so", db.updateConfig("true", "false", "true", "1"));
		assertEquals("1", db.getConfig().get("yd"));
		assertEquals("false", db.getConfig().get("autoupload"));
	}

	@Test
	public void aVersion1StoreGainsTheNodeAddressColumnsOnItsUpgrade() {
		// Builds a version-1 store. It creates today's tables in the app's database file, drops
		// the columns that later versions add, and stamps version 1. ExecSql must then upgrade the
		// store before it can save and read back the node's district.
		android.database.sqlite.SQLiteDatabase v1 = RuntimeEnvironment.getApplication().openOrCreateDatabase("tuhua.db", 0, null);
		new com.evmerio.DBHelper.DBHelper(RuntimeEnvironment.getApplication(), "v1", 1).createTable(v1);
		v1.execSQL("ALTER TABLE t_user DROP COLUMN groupid");
		for (String c : new String[] {"district", "street", "streetnumber"}) v1.execSQL("ALTER TABLE t_travelnode DROP COLUMN " + c);
		v1.setVersion(1);
		v1.close();
		com.evmerio.Models.TravelNode_Model node = new com.evmerio.Models.TravelNode_Model();
		node.setPid("1");
		node.setDistrict("历下区");
		ExecSql db = ExecSql.getExecSql(RuntimeEnvironment.getApplication());
		assertEquals("历下区", db.getTravelNodes("id=" + db.addTravelNode(node)).get(0).getDistrict());
	}

	@Test
	public void anOrdersDetailIsTheOrderAskedFor() {
		String name = "buyer" + System.nanoTime();
		// For a new buyer, the first entry of page 1 is the order just placed.
		int uid = new UserInfo().register(name, "secret1", name + "@mail.example", "", "", "").getResultData().getUid();
		String sn = new Order().addOrder("2", uid, "张三", "1", "13800000000", "泉城路1号", "", "1", "").get("order_sn");
		String id = new Order().myOrderList(uid, 1, 10, "").getResultData().get(0).getId();
		assertEquals(sn, new Order().myOrderDetail(id).getResultData().getOrder_sn());
	}

	/** Screens load at once, each on a thread of its own: each call sends its own parameters. */
	@Test
	public void callsAtOnceOnOtherThreadsEachSendTheirOwnParameters() throws Exception {
		// Baseline first: alone[kind][call] holds each answer fetched one at a time. For example,
		// k = 11 fills alone[1][3] with discovery 4's detail.
		String[][] alone = new String[2][8];
		for (int k = 0; k < 16; k++) alone[k / 8][k % 8] = ask(k / 8, k % 8);
		for (int round = 0; round < 80; round++) {
			final int kind = round % 2;
			// Eighty rounds alternate the kind. Eight simultaneous calls must reproduce the
			// baseline exactly, so any parameter leaking between threads changes an answer.
			assertArrayEquals(alone[kind], atOnce(8, call -> ask(kind, call)));
		}
	}

	/** Makes each call on a thread of its own, all let go at once, and gives their answers in order. */
	public static String[] atOnce(int n, java.util.function.IntFunction<String> call) throws Exception {
		// The barrier releases the n threads only when every one of them is waiting, so the calls
		// truly overlap.
		final java.util.concurrent.CyclicBarrier start = new java.util.concurrent.CyclicBarrier(n);
		final String[] answers = new String[n];
		Thread[] calls = new Thread[n];
		for (int k = 0; k < n; k++) {
			final int i = k;
			calls[k] = new Thread(() -> {
				try {
					start.await();
					// Each thread writes only its own slot. An exception ends just that thread and
					// leaves its slot null, which then fails the comparison.
					answers[i] = call.apply(i);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			calls[k].start();
		}
		for (Thread t : calls) t.join();
		return answers;
	}

	/** A user's info (UserInfo's helper) or a discovery's detail (JsonHepler.getInstance()). */
	private static String ask(int kind, int k) {
		// IDs cycle from 1 to 4, so each of the eight calls in a round shares its ID with one
		// other call.
		return kind == 0 ? new UserInfo().getUserInfo(k % 4 + 1).getResultString() : new Discovery().discovery_detailed("" + (k % 4 + 1)).getResultString();
	}
}
