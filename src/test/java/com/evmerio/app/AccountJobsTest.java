/*
 * Robolectric tests that drive the account screens as a user would: tapping views, typing into
 * fields, and pumping the main looper through StartApp.run until network results arrive. Each test
 * resets the app with TestApp.reset, reaches MainActivity through home, and follows started
 * activities with TestApp.next or nextName. The static helpers are shared across tests: until
 * polls, stored and alias read the local user row and the push alias, newAccount registers fresh
 * accounts, and centre and settings reach screens behind a login. The checks cover the local
 * store, the chat SDK's current user, started intents and toasts.
 */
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

	/**
	 * This is the same ExecSql the app uses, so reads see what the screens stored.
	 */
	static ExecSql db() {
		return ExecSql.getExecSql(RuntimeEnvironment.getApplication());
	}

	/** Launches the app past the guide to the home screen, as a returning user does. */
	static MainActivity home() throws Exception {
		// A config row must exist before launch; given 2500 ms, the launch must then settle on
		// MainActivity.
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
		// Polls every 100 ms of looper time, up to 50 times. On timeout it returns quietly, so the
		// assertion that follows reports the failure.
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
		// The alias key is built from the stored device token; null means no alias was recorded
		// for that token.
		return push.getString("alias:" + push.getString("device_token", ""), null);
	}

	@Test
	public void loginFromTheMeMenuRefusesBadInputThenOpensThePersonalCentre() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.my_menu).performClick();
		final Activity login = TestApp.next();
		assertTrue(login instanceof LoginActivity);

		// The login form checks its fields locally and in order, first an empty account and then
		// an empty password, each with an immediate toast.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_name, "阿峰");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_pwd, "wrong-password");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password needs a round trip, so the wait is for the third toast, and no user may
		// be stored afterwards.
		until(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(db().getUserInfo());

		type(login, R.id.edit_pwd, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		// A successful login finishes the screen. The stored user, the chat login written to the
		// huanxin column, the chat SDK's current user and the push alias all follow
		// asynchronously, hence the separate waits.
		until(login::isFinishing);
		UserModel user = db().getUserInfo();
		assertEquals(2, user.getUid());
		assertEquals("阿峰", user.getUsername());
		until(() -> "2".equals(stored("huanxin")));
		assertEquals("chat login made", "2", stored("huanxin"));
		assertEquals("2", EMChatManager.getInstance().getCurrentUser());
		until(() -> alias() != null);
		assertEquals("2", alias());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PersonalCenter.class.getName(), next.getComponent().getClassName());
		// Login hands off to PersonalCenter with a type extra of 3.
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
		until(() -> "2".equals(stored("huanxin")));
		assertEquals("chat login made with the account's password", "2", stored("huanxin"));
		assertEquals(PersonalCenter.class.getName(), TestApp.nextName());
		db().delUser();
		// After the local user is forgotten, a fresh login screen using the same provider must
		// resolve to the same uid; the other provider must give a different account.
		assertEquals(sina, signIn(org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.txt_SinaWeibo));
		int qq = signIn(org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.txt_QQZone);
		assertNotEquals(sina, qq);
		until(() -> String.valueOf(qq).equals(EMChatManager.getInstance().getCurrentUser()));
		assertEquals(String.valueOf(qq), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void registerChecksTheFormThenMakesTheAccountThatLogsInAgain() throws Exception {
		home().findViewById(R.id.my_menu).performClick();
		TestApp.next().findViewById(R.id.btn_register).performClick();
		final Activity register = TestApp.next();
		assertTrue(register instanceof RegisterActivity);
		// Validation runs in order: a missing email, a malformed email, then a password under six
		// characters ("12345" has five).
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("请输入邮箱！", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edit_name, "not-an-email");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());
		// nanoTime keeps the nickname and the email unique across runs.
		String name = "新人" + System.nanoTime(), email = "u" + System.nanoTime() + "@example.com";
		type(register, R.id.edit_name, email);
		type(register, R.id.edit_nickname, name);
		type(register, R.id.edit_pwd, "12345");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("密码不能小于6个字符！", ShadowToast.getTextOfLatestToast());

		type(register, R.id.edit_pwd, "secret7");
		register.findViewById(R.id.btn_register).performClick();
		until(register::isFinishing);
		UserModel user = db().getUserInfo();
		assertEquals(name, user.getUsername());
		assertEquals(PersonalCenter.class.getName(), TestApp.nextName());
		until(() -> String.valueOf(user.getUid()).equals(EMChatManager.getInstance().getCurrentUser()));
		assertEquals(String.valueOf(user.getUid()), EMChatManager.getInstance().getCurrentUser());
		until(() -> alias() != null);
		assertEquals("push alias set to the new uid", String.valueOf(user.getUid()), alias());

		// After the local user is dropped, logging in with the new credentials must find the same
		// account.
		db().delUser();
		assertEquals(user.getUid(), TestApp.login(email, "secret7").getUid());
		until(() -> "2".equals(stored("huanxin")));
		assertEquals("the chat account takes the password that login sends", "2", stored("huanxin"));
	}

	/** Logs in, then opens the personal centre from the bottom menu's "Me" and waits for its profile. */
	static PersonalCenter centre(String name, String password) throws Exception {
		MainActivity main = home();
		TestApp.login(name, password);
		main.findViewById(R.id.my_menu).performClick();
		final PersonalCenter centre = (PersonalCenter) TestApp.next();
		// The title is read before the profile loads so that the wait can detect when it changes.
		final String shown = ((android.widget.TextView) centre.findViewById(R.id.txtTitle)).getText().toString();
		until(() -> !shown.equals(((android.widget.TextView) centre.findViewById(R.id.txtTitle)).getText().toString()));
		return centre;
	}

	@Test
	public void personalCentreShowsTheProfileAndOpensEachLink() throws Exception {
		PersonalCenter centre = centre("齐鲁特产铺", "123456");
		assertEquals("齐鲁特产铺", ((android.widget.TextView) centre.findViewById(R.id.txtUserName)).getText().toString());
		assertEquals("地道山东特产，产地直发", ((android.widget.TextView) centre.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("group 4 sees its discoveries", android.view.View.VISIBLE, centre.findViewById(R.id.txt_mydiscovery).getVisibility());
		// links and screens are parallel arrays: tapping links[i] must start screens[i].
		int[] links = {R.id.txt_mylike, R.id.txt_mytravel, R.id.txt_myorder, R.id.txt_mydiscovery, R.id.txt_trip, R.id.txt_book,
				R.id.txt_myguide, R.id.textcode, R.id.img_setting};
		Class<?>[] screens = {My_Like.class, MyTravels.class, MyOrder.class, my_discovery.class, my_group.class, BookAddress.class,
				my_guide.class, CodeActivity.class, SettingActivity.class};
		for (int i = 0; i < links.length; i++) {
			centre.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), TestApp.nextName());
		}

		db().delUser();
		// The second account lacks the discovery entries, so both the link and its section are
		// gone.
		centre = centre("阿峰", "123456");
		assertEquals(android.view.View.GONE, centre.findViewById(R.id.txt_mydiscovery).getVisibility());
		assertEquals(android.view.View.GONE, centre.findViewById(R.id.linear_discover).getVisibility());
	}

	/** A new account made on the backend stand-in through the app's own call; returns its email (password "secret7"). */
	static String newAccount() {
		// Registers through the app's own API call with a nanoTime-based name, so each call yields
		// a new, empty account.
		String name = "u" + System.nanoTime();
		assertTrue(new com.evmerio.APIHelper.UserInfo().register(name, "secret7", name + "@example.com", "", "", "").ResultOK());
		return name + "@example.com";
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Casts the found view to a TextView; the Activity overload searches the activity's whole
	 * decor view.
	 */
	static String text(android.view.View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void signatureAndAvatarChangesAreSavedAndShown() throws Exception {
		MainActivity main = home();
		TestApp.login(newAccount(), "secret7");
		main.findViewById(R.id.my_menu).performClick();
		// Only create runs at this point, so the centre exists before its profile request and the
		// editor can be opened early.
		org.robolectric.android.controller.ActivityController<PersonalCenter> opening = org.robolectric.Robolectric.buildActivity(
				PersonalCenter.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
		final PersonalCenter centre = opening.get();
		centre.findViewById(R.id.imageview).performClick();
		assertEquals("editing at once, before the profile arrives", android.view.View.VISIBLE, centre.findViewById(R.id.edit_content).getVisibility());
		opening.start().postCreate(null).resume().visible();
		StartApp.run(1500);
		type(centre, R.id.edit_content, "去看海");
		android.view.View page = centre.findViewById(R.id.mylayout);
		// A touch on the page outside the editor commits the signature and hides the editor.
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("去看海", text(centre, R.id.txtTitle));
		assertEquals(android.view.View.GONE, centre.findViewById(R.id.edit_content).getVisibility());

		centre.findViewById(R.id.imagePhoto).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// The camera button must start an ACTION_IMAGE_CAPTURE intent for a result from the
		// centre, which is the activity passed to the popup.
		Intent camera = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera: it writes an 8×8 JPEG to the path the popup stored, then
		// delivers RESULT_OK to the centre.
		java.io.FileOutputStream photo = new java.io.FileOutputStream(MyPopupWindow.imageurl);
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		final String before = stored("icon");
		shadowOf(centre).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload is complete once the stored icon changes to a path containing avatar_ and the
		// uid, and imageurl has been cleared.
		until(() -> !before.equals(stored("icon")));
		assertTrue(stored("icon"), stored("icon").contains("/uploads/avatar_" + db().getUserInfo().getUid() + "_"));
		assertNull(MyPopupWindow.imageurl);

		centre.findViewById(R.id.imagePhoto).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertEquals(PhotoAlbum.class.getName(), TestApp.nextName());
		// Simulates an album pick by putting the camera file into Bimp.drr; pausing and resuming
		// the centre must upload it and empty the list.
		com.evmerio.Utils.Bimp.drr.add(camera.<android.net.Uri>getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT).getPath());
		final String fromCamera = stored("icon");
		opening.pause().resume();
		until(() -> !fromCamera.equals(stored("icon")));
		assertNotEquals("the album's pick is uploaded too", fromCamera, stored("icon"));
		assertTrue(com.evmerio.Utils.Bimp.drr.isEmpty());

		main.findViewById(R.id.my_menu).performClick();
		final PersonalCenter again = (PersonalCenter) TestApp.next();
		// A fresh centre loads the profile again, so the signature must have been saved on the
		// backend.
		until(() -> text(again, R.id.txtTitle).equals("去看海"));
		assertEquals("the signature was saved on the backend", "去看海", text(again, R.id.txtTitle));
	}

	@Test
	public void registrationGiftOpensTheSameGiftPageTwiceAndTheGiftPackAdLeadsThroughLogin() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.destination_menu).performClick();
		final Activity travels = TestApp.next();
		// The ad image loads asynchronously; the looper then runs another 500 ms before the tap.
		until(() -> ((android.widget.ImageView) travels.findViewById(R.id.image_ads)).getDrawable() != null);
		StartApp.run(500);
		travels.findViewById(R.id.image_ads).performClick();
		Activity pack = TestApp.next();
		assertTrue(pack instanceof DalibaoActivity);
		pack.findViewById(R.id.btn_OK).performClick();
		assertEquals(android.view.View.VISIBLE, pack.findViewById(R.id.textview).getVisibility());
		pack.findViewById(R.id.btnLogin).performClick();
		final Activity login = TestApp.next();
		// The gift pack's login button passes "cls" as "2" to the login screen, and after login
		// the next screen is the personal centre.
		assertEquals("2", login.getIntent().getStringExtra("cls"));
		type(login, R.id.edit_name, newAccount());
		type(login, R.id.edit_pwd, "secret7");
		login.findViewById(R.id.btnLogin).performClick();
		until(login::isFinishing);
		final PersonalCenter centre = (PersonalCenter) TestApp.next();

		centre.findViewById(R.id.textyouhui).performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebBrowser.class.getName(), page.getComponent().getClassName());
		// The page URL must be the configured backend address followed by the gift path and a
		// numeric gift_id.
		assertTrue(page.getStringExtra("url"), page.getStringExtra("url").matches(java.util.regex.Pattern.quote(System.getProperty("evmerio.backend")) + "/mapi-showgift\\?gift_id=\\d+"));
		centre.findViewById(R.id.textyouhui).performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// A second tap must reopen the same gift rather than claim another.
		assertEquals("claimed already: the same gift", page.getStringExtra("url"),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void addressBookListsTheFriendsOfTheUser() throws Exception {
		MainActivity main = home();
		int me = TestApp.login(newAccount(), "secret7").getUid();
		com.evmerio.APIHelper.UserInfo api = new com.evmerio.APIHelper.UserInfo();
		// The friendship is made from both sides, so the address book lists exactly one friend.
		api.addFriends(me, 3);
		api.addFriends_with(3, me, 1);
		main.findViewById(R.id.my_menu).performClick();
		TestApp.next().findViewById(R.id.txt_book).performClick();
		final Activity book = TestApp.next();
		final android.widget.ListView list = (android.widget.ListView) book.findViewById(R.id.mylistview);
		until(() -> list.getAdapter() != null);
		// The adapter holds a single row, whose username view shows the friend's name.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("海边的猫", text(list.getAdapter().getView(0, null, list), R.id.txtUserName));
		assertEquals(android.view.View.GONE, book.findViewById(R.id.view_empty_data).getVisibility());
	}

	/** Logs in a new account and opens the settings from the personal centre's header tool. */
	static Activity settings(MainActivity main) throws Exception {
		// Each call registers a new account, so changes made in settings never touch the shared
		// test accounts.
		TestApp.login(newAccount(), "secret7");
		main.findViewById(R.id.my_menu).performClick();
		TestApp.next().findViewById(R.id.img_setting).performClick();
		return TestApp.next();
	}

	@Test
	public void settingsClearTheCacheOpenTheirPagesAndKeepTheOptions() throws Exception {
		final Activity settings = settings(home());
		// A file is created inside the image cache directory, so clearing must delete the
		// directory itself.
		java.io.File cache = new java.io.File(com.evmerio.Utils.FileUtils.getInstance().getSDPATH() + "evmerio/liudachage");
		cache.mkdirs();
		new java.io.File(cache, "a.jpg").createNewFile();
		settings.findViewById(R.id.textcache).performClick();
		// Clearing removes the whole directory, not just its files, and confirms with a toast.
		assertFalse(cache.exists());
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		// The about entry opens a screen with a fixed url extra; feedback and blacklist each open
		// their own screen.
		settings.findViewById(R.id.txtabout).performClick();
		assertEquals("http://m.shop.example", TestApp.next().getIntent().getStringExtra("url"));
		settings.findViewById(R.id.txtfeedback).performClick();
		assertEquals(Feedback.class.getName(), TestApp.nextName());
		settings.findViewById(R.id.txtblacklist).performClick();
		assertEquals(BlacklistActivity.class.getName(), TestApp.nextName());

		final android.widget.CheckBox position = (android.widget.CheckBox) settings.findViewById(R.id.chk_position);
		// The test starts from a shown location. A checked box means the location is hidden, and
		// the global flag changes only after the backend call returns.
		com.evmerio.Utils.AppConfig.isShowLocation = true;
		position.performClick();
		until(() -> !com.evmerio.Utils.AppConfig.isShowLocation);
		assertTrue("hidden on the backend", position.isChecked());
		position.performClick();
		until(() -> com.evmerio.Utils.AppConfig.isShowLocation);
		assertFalse("shown again", position.isChecked());

		// Each chat toggle flips the chat SDK option at once and is also persisted.
		boolean sound = EMChatManager.getInstance().getChatOptions().getNoticedBySound();
		settings.findViewById(R.id.chk_voice).performClick();
		assertEquals(!sound, EMChatManager.getInstance().getChatOptions().getNoticedBySound());
		assertEquals(!sound, com.evmerio.Utils.PreferenceUtils.getInstance(settings).getSettingMsgSound());
		boolean notify = EMChatManager.getInstance().getChatOptions().getNotificationEnable();
		settings.findViewById(R.id.chk_newmessage).performClick();
		assertEquals(!notify, EMChatManager.getInstance().getChatOptions().getNotificationEnable());
		// A new SettingActivity is built instead of reusing the open one, so its checkbox states
		// must come from storage.
		Activity again = org.robolectric.Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(!sound, ((android.widget.CheckBox) again.findViewById(R.id.chk_voice)).isChecked());
		assertEquals(!notify, ((android.widget.CheckBox) again.findViewById(R.id.chk_newmessage)).isChecked());
	}

	@Test
	public void logoutForgetsTheUserAndTheMeMenuAsksForALoginAgain() throws Exception {
		MainActivity main = home();
		Activity settings = settings(main);
		until(() -> alias() != null);
		// Logout clears the stored user and the chat session at once, returns to MainActivity with
		// REORDER_TO_FRONT, and removes the push alias later.
		settings.findViewById(R.id.btn_exit).performClick();
		assertNull(db().getUserInfo());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		until(() -> alias() == null);
		assertNull("push alias removed", alias());
		// With no user, the Me menu leads to the login screen again.
		main.findViewById(R.id.my_menu).performClick();
		assertEquals(LoginActivity.class.getName(), TestApp.nextName());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void groupQrCodeShowsItsImageAndQuickShareReportsSuccess() throws Exception {
		// Logging in before launch lets the destination screen show the group panel.
		TestApp.login("导游老王", "123456"); // the guide's group card opens the group's code
		MainActivity main = home();
		main.findViewById(R.id.destination_menu).performClick();
		final Activity tuhua = TestApp.next();
		// The panel appears once the tour data loads. The join button then leads to the group
		// intro, and the intro's icon leads to the code screen.
		until(() -> tuhua.findViewById(R.id.mypanel).getVisibility() == android.view.View.VISIBLE);
		tuhua.findViewById(R.id.btn_linktuan).performClick();
		final Activity intro = TestApp.next();
		until(() -> intro.findViewById(R.id.img_group_tour_icon) != null);
		intro.findViewById(R.id.img_group_tour_icon).performClick();
		final Activity code = TestApp.next();
		assertEquals("团二维码", text(code, R.id.activitytitle));
		until(() -> ((android.widget.ImageView) code.findViewById(R.id.myimage)).getDrawable() != null);
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) code.findViewById(R.id.myimage)).getDrawable()).getBitmap();
		int[] px = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(px, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		// The image is decoded with ZXing and must carry the group-number JSON.
		assertEquals("the join text a member's scan accepts", "{\"group_number\":\"TH1001\"}", new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
				new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(shown.getWidth(), shown.getHeight(), px)))).getText());
		code.findViewById(R.id.topleftbutton).performClick();
		// The header's back button must finish the code screen.
		assertTrue(code.isFinishing());

		final android.widget.GridView travels = (android.widget.GridView) main.findViewById(R.id.grvTravel);
		until(() -> travels.getAdapter() != null);
		// The first travel card's share button must open a chooser that wraps a text intent
		// containing a link, and a success toast must follow.
		travels.getAdapter().getView(0, null, travels).performClick();
		TestApp.next().findViewById(R.id.btn_Share).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
		until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
