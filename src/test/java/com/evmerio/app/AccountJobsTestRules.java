/*
 * Robolectric tests that drive the app's screens by clicks and check which activity is started
 * next, with TestApp's shared state reset before each test and helpers imported statically from
 * AccountJobsTest. logIn fills the login form and waits until the login screen is finishing, so a
 * test can then read the screen that login opened. The blacklist test seeds the contacts table
 * only after the chat login has settled, and it removes its blacklist entry in a finally block so
 * later tests start without it.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.evmerio.DBHelper.UserDao;
import com.evmerio.Models.EaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.evmerio.app.AccountJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: the login gate and where it leads after login, and the stored contacts' nicknames. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTestRules {

	@Before
	public void setUp() throws Exception {
		// Resets TestApp's shared state before every test, so one test's login or started screens
		// do not carry into the next.
		TestApp.reset();
	}

	/**
	 * Types the name and a fixed password into the login form, clicks the button, then waits until
	 * the login screen is finishing, which is when it has handed over to the screen after login.
	 */
	static void logIn(Activity login, String name) throws Exception {
		type(login, R.id.edit_name, name);
		type(login, R.id.edit_pwd, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		until(login::isFinishing);
	}

	@Test
	public void theUserCentreSendsALoggedOutUserThroughLoginToThePersonalCentre() throws Exception {
		MainActivity main = home();
		((com.evmerio.Widgets.HeaderView) main.findViewById(R.id.headerview)).getbakBtn().performClick();
		StartApp.run(500);
		main.findViewById(R.id.menu_user).performClick();
		// Opened without a login, the user centre finishes at once, and the next screen in
		// TestApp's queue is the login screen.
		Activity user = TestApp.next();
		assertTrue(user.isFinishing());
		logIn(TestApp.next(), "阿峰");
		// The screen started after login must be the personal centre.
		assertEquals(PersonalCenter.class.getName(), TestApp.nextName());
	}

	@Test
	public void theLoginGateHandsTheCallersExtrasToTheScreenOpenedAfterLogin() throws Exception {
		android.os.Bundle extras = new android.os.Bundle();
		extras.putString("id", "7");
		extras.putString("newlogin", "1");
		// login returns false for a logged-out user and starts the login gate instead; the gate's
		// intent is read from the application's started-activity queue.
		assertFalse(home().login("3", extras));
		Intent gate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
		// The gate is built from that exact intent, so it carries whatever the caller put in it.
		logIn(Robolectric.buildActivity(LoginActivity.class, gate).setup().get(), "阿峰");
		Intent after = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// After login the gate opens SynTravel, and both extras arrive unchanged.
		assertEquals(SynTravel.class.getName(), after.getComponent().getClassName());
		assertEquals("7", after.getStringExtra("id"));
		assertEquals("1", after.getStringExtra("newlogin"));
	}

	@Test
	public void theBlacklistShowsAStoredContactByItsNickname() throws Exception {
		MainActivity main = home();
		TestApp.login("阿峰", "123456");
		// Waits until the stored chat login state reaches "2" before seeding contacts.
		until(() -> "2".equals(stored("huanxin")));
		StartApp.run(1000); // the chat login's success wipes the stored contacts: it comes first
		EaseUser cat = new EaseUser();
		cat.setUid("3");
		cat.setUsername("haimao");
		cat.setNick("海边的猫");
		UserDao.getUserDao(main).saveContactList(Collections.singletonList(cat));
		// Blacklisting uid "3" is undone in the finally block, so a failed assertion does not
		// leave it in place for later tests.
		EMContactManager.getInstance().addUserToBlackList("3", false);
		try {
			main.findViewById(R.id.my_menu).performClick();
			TestApp.next().findViewById(R.id.img_setting).performClick();
			TestApp.next().findViewById(R.id.txtblacklist).performClick();
			ListView list = (ListView) TestApp.next().findViewById(R.id.mylistview);
			// The first row shows the contact's nickname, not its username or uid.
			assertEquals("海边的猫", list.getAdapter().getItem(0));
		} finally {
			EMContactManager.getInstance().deleteUserFromBlackList("3");
		}
	}
}
