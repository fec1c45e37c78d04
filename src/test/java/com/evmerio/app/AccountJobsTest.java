package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: login, third-party sign-in, register, personal centre, settings, logout, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	static ExecSql db() {
		return ExecSql.getExecSql(RuntimeEnvironment.getApplication());
	}

	/** Launches the app past the guide to the home screen, as a returning user does. */
	static MainActivity home() throws Exception {
		db().addConfig("true", "true", "true", "1");
		Activity shown = StartApp.launch(2500);
		assertTrue(shown instanceof MainActivity);
		return (MainActivity) shown;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs the looper until the condition holds (at most about 5 s). */
	static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) {
			StartApp.run(100);
		}
	}

	/** A column of the stored user's row in t_user. */
	static String stored(String column) {
		android.database.Cursor c = com.evmerio.DBHelper.DBHelper.getInstance(RuntimeEnvironment.getApplication()).db
				.rawQuery("select " + column + " from t_user order by id desc", null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	static String alias() {
		android.content.SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_push", 0);
		return push.getString("alias:" + push.getString("device_token", ""), null);
	}

	@Test
	public void loginFromTheMeMenuRefusesBadInputThenOpensThePersonalCentre() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.my_menu).performClick();
		final Activity login = TestApp.next();
		assertTrue(login instanceof LoginActivity);

		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_name, "阿峰");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_pwd, "wrong-password");
		login.findViewById(R.id.btnLogin).performClick();
		until(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(db().getUserInfo());

		type(login, R.id.edit_pwd, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		until(login::isFinishing);
		UserModel user = db().getUserInfo();
		assertEquals(2, user.getUid());
		assertEquals("阿峰", user.getUsername());
		assertEquals("chat login made", "2", stored("huanxin"));
		assertEquals("2", EMChatManager.getInstance().getCurrentUser());
		until(() -> alias() != null);
		assertEquals("2", alias());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PersonalCenter.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("type", 0));
	}

	/** Taps a sign-in link of the login screen and returns the uid stored after it. */
	static int signIn(final Activity login, int link) throws Exception {
		login.findViewById(link).performClick();
		until(login::isFinishing);
		return db().getUserInfo().getUid();
	}

	@Test
	public void signInThroughSinaWeiboOrQQZoneFindsTheSameAccountTheSecondTime() throws Exception {
		home().findViewById(R.id.my_menu).performClick();
		int sina = signIn(TestApp.next(), R.id.txt_SinaWeibo);
		assertEquals("chat login made with the account's password", "2", stored("huanxin"));
		assertEquals(PersonalCenter.class.getName(), TestApp.nextName());
		db().delUser();
		assertEquals(sina, signIn(org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.txt_SinaWeibo));
		int qq = signIn(org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.txt_QQZone);
		assertNotEquals(sina, qq);
		assertEquals(String.valueOf(qq), EMChatManager.getInstance().getCurrentUser());
	}
}
