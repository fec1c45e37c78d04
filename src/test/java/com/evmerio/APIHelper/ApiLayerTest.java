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

		assertEquals("a 200 without result", 500, parse("{\"code\":\"200\",\"msg\":\"ok\"}").getCode());
		assertEquals("no answer", 500, parse(null).getCode());
		assertEquals("not JSON", 500, parse("<html>").getCode());

		JsonHepler json = new JsonHepler();
		Map<String, String> row = json.resolveData("[{\"id\":2,\"tags\":[\"a\"]}]").get(0);
		assertEquals("2", row.get("id"));
		assertEquals("[\"a\"]", row.get("tags"));
		assertTrue(json.resolveData("{}").isEmpty());
	}

	@Test
	public void accountRegisterLoginAndInfoAgainstTheBackend() {
		String name = "walker" + System.nanoTime(), email = name + "@mail.example";
		BaseAPI<UserModel> registered = new UserInfo().register(name, "secret1", email, "", "", "");
		assertTrue(registered.ErrorMsg(), registered.ResultOK());
		UserModel user = registered.getResultData();
		assertTrue(user.getUid() > 0);
		assertEquals(email, user.getEmail());
		assertFalse("the same email twice", new UserInfo().register(name + "b", "secret1", email, "", "", "").ResultOK());

		Map<String, String> login = new UserInfo().login(email, "secret1", "", "", "");
		assertEquals("200", login.get("code"));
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
		db.addConfig("true", "true", "true", "0");
		db.addConfig("true", "false", "true", "1");
		assertEquals("1", db.getConfig().get("yd"));
		assertEquals("false", db.getConfig().get("autoupload"));
	}
}
