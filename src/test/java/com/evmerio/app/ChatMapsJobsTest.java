/*
 * Robolectric tests, run with native graphics so map views really measure and draw, that reach the
 * chat, location and map screens the way a user does and check toasts, list contents and the
 * intents the screens pass on. Before each test the chat, group, location and navigation
 * singletons are nulled through reflection so each test builds them afresh. Helpers play the
 * device's part: deviceFix sets last known fixes, show lays a screen out at 480x800, touch replays
 * a drag as motion events, and scan renders a code image into the file a camera capture was told
 * to write. waitFor polls in 100 ms steps of StartApp.run and reports the stored chat login state
 * when it gives up.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.evmerio.APIHelper.LocationManager;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.GroupModel;
import com.evmerio.Widgets.HeaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat, location and map jobs, each from where a user reaches it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMapsJobsTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		resetMaps();
	}

	/** Clears the chat, location and navigation singletons, as a fresh start of the app would find them. */
	static void resetMaps() throws Exception {
		// Logs out while the old chat manager is still reachable, before its instance is dropped.
		EMChatManager.getInstance().logout();
		for (String cls : new String[] {"com.easemob.chat.EMChatManager", "com.easemob.chat.EMGroupManager",
				"com.evmerio.Maps.AmapLocation", "com.evmerio.Maps.GLocationManager", "com.amap.api.navi.AMapNavi"}) {
			// Each listed class keeps its singleton in a static field named instance; nulling it
			// means the next use has to create it again.
			Field f = Class.forName(cls).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The device's last GPS fix (WGS-84), or none when lat is null. */
	static void deviceFix(Double lat, double lon) {
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The same fix is set for all three providers, so it is found whichever provider the code
		// asks; a null lat clears all three.
		for (String p : new String[] {"gps", "network", "passive"}) {
			Location fix = null;
			if (lat != null) {
				fix = new Location(p);
				fix.setLatitude(lat);
				fix.setLongitude(lon);
				fix.setTime(System.currentTimeMillis());
			}
			shadowOf(lm).setLastKnownLocation(p, fix);
		}
	}

	static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls up to 150 times with 100 ms of run time each, about 15 s in all, stopping as soon
		// as done is true.
		for (int i = 0; i < 150 && !done.call(); i++) {
			StartApp.run(100);
		}
		// The message carries the t_user chat state, showing on failure whether the chat login was
		// still pending ("1" failed, "2" logged in).
		assertTrue(what + " (t_user.huanxin " + huanxin() + ")", done.call());
	}

	/** The chat login state kept in t_user ("2" logged in, "1" failed). */
	static String huanxin() throws Exception {
		com.evmerio.Models.UserModel u = ExecSql.getExecSql(RuntimeEnvironment.getApplication()).getUserInfo();
		Field f = com.evmerio.Models.UserModel.class.getDeclaredField("huanxin");
		f.setAccessible(true);
		// Reads the private huanxin field through reflection; the result is null when no user row
		// is stored.
		return u == null ? null : (String) f.get(u);
	}

	static String toast() {
		// Null when no toast has been shown yet.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The title the screen's header shows. */
	static String title(Activity a) {
		StringBuilder out = new StringBuilder();
		// Collects the texts found under the header into one string, which is why callers check it
		// with contains.
		StartApp.texts(a.findViewById(R.id.headerview), out);
		return out.toString();
	}

	static void tool(Activity a, int id) {
		((HeaderView) a.findViewById(R.id.headerview)).findViewById(id).performClick();
	}

	/** Lays the screen out on a 480x800 display and draws it once, as the device would. */
	static void show(Activity a) {
		View root = a.getWindow().getDecorView();
		// Exact 480x800 specs give the views real sizes; without a layout the map's width and
		// height stay 0 and the touch coordinates would all land at the origin.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Draws once into an off-screen ARGB bitmap of the same size.
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
	}

	static void touch(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// Coordinates come as x,y pairs: the first pair is DOWN, the last UP and any between
			// MOVE; with four pairs i takes 0, 2, 4, 6, giving DOWN, MOVE, MOVE, UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each event is timed i * 50 ms after the down time, e.g. i = 4 is at t + 200.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, xy[i], xy[i + 1], 0));
		}
	}

	/**
	 * The scan a user makes: the screen that asked for a scan opens CodeActivity, the user takes a
	 * photo of the code (the camera writes the frame where it was told), CodeActivity hands its
	 * answer back. Returns CodeActivity's result.
	 */
	static Intent scan(Activity caller, String text) throws Exception {
		return scan(caller, text, BarcodeFormat.QR_CODE, 240, 240);
	}

	static Intent scan(Activity caller, String text, BarcodeFormat format, int w, int h) throws Exception {
		// The caller must have started CodeActivity for a result; building CodeActivity from that
		// intent keeps the request's extras.
		ShadowActivity.IntentForResult ask = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(CodeActivity.class.getName(), ask.intent.getComponent().getClassName());
		ActivityController<CodeActivity> c = Robolectric.buildActivity(CodeActivity.class, ask.intent);
		// The calling activity is set before setup, so it is already in place while CodeActivity
		// is created.
		shadowOf(c.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
		CodeActivity code = c.setup().get();
		code.findViewById(R.id.btn_Camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(code).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture request names its output file through EXTRA_OUTPUT, and the frame is written
		// there as a camera would write it.
		File frame = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		BitMatrix bits = new MultiFormatWriter().encode(text, format, w, h,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// Each set module becomes a black pixel and each clear one white, giving a w by h PNG that
		// CodeActivity decodes like a photo.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, bits.get(x, y) ? 0 : 0xffffff);
		ImageIO.write(img, "png", frame);
		// Delivering RESULT_OK for the capture makes CodeActivity read the frame and finish with
		// its answer.
		shadowOf(code).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertTrue(code.isFinishing());
		Intent result = shadowOf(code).getResultIntent();
		// CodeActivity's result code and intent go back to the caller under its original request,
		// as the system would deliver them.
		shadowOf(caller).receiveResult(ask.intent, shadowOf(code).getResultCode(), result);
		return result;
	}

	static Activity register(String name, String password) throws Exception {
		// The login name is name plus a mail domain; the nickname is name itself.
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.edit_name)).setText(name + "@mail.example");
		((EditText) reg.findViewById(R.id.edit_nickname)).setText(name);
		((EditText) reg.findViewById(R.id.edit_pwd)).setText(password);
		reg.findViewById(R.id.btn_register).performClick();
		return reg;
	}

	static String unique(String prefix) {
		// Appends the nanosecond clock modulo 10^8 in base 36, at most six characters: 123456789
		// ns keeps 23456789, written "dyrdh", so "chat" becomes "chatdyrdh".
		return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	@Test
	public void chatLoginAfterRegisterLogoutAndLoginAgain() throws Exception {
		String name = unique("chat");
		register(name, "secret1");
		// Registering also logs into chat; waits until t_user records "2".
		waitFor("chat login after register", () -> "2".equals(huanxin()));
		StartApp.launch(100); // the app's start keeps the chat session
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The settings screen's exit must end the chat session too.
		settings.findViewById(R.id.btn_exit).performClick();
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// After a restart, the app's start must not bring the ended session back.
		TestApp.restart();
		StartApp.launch(100);
		assertNull("logout ended the kept session", EMChatManager.getInstance().getCurrentUser());
		// A normal login then has to log into chat again.
		assertNotNull(TestApp.login(name, "secret1"));
		waitFor("chat login after logging in again", () -> "2".equals(huanxin()));
		assertNotNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void groupChatsListJoinByCodeAndOpen() throws Exception {
		String name = unique("join");
		register(name, "secret1");
		waitFor("chat login", () -> "2".equals(huanxin()));
		ActivityController<EaseGroupsActivity> c = Robolectric.buildActivity(EaseGroupsActivity.class).setup();
		EaseGroupsActivity groups = c.get();
		ListView list = (ListView) groups.findViewById(R.id.list);
		assertEquals("a new user is in no group", 0, list.getAdapter().getCount());

		// The header tool starts a scan; a code that names no group gets a refusal toast that
		// begins with the code.
		tool(groups, R.id.imagePhoto);
		scan(groups, "TH9999");
		waitFor("a code that is no group's is refused", () -> "TH9999该二维码不正确！".equals(toast()));

		tool(groups, R.id.imagePhoto);
		// A JSON group_number payload comes back unchanged in the code extra and joins that group.
		assertEquals("{\"group_number\":\"TH1001\"}", scan(groups, "{\"group_number\":\"TH1001\"}").getStringExtra("code"));
		waitFor("joined", () -> "已加入泰山三日游".equals(toast()));
		waitFor("listed on return", () -> {
			// Pausing and resuming on every poll re-runs whatever the screen does on return, until
			// the joined group is listed.
			c.pause().resume();
			return list.getAdapter().getCount() == 1;
		});
		assertEquals("泰山三日游", ((EMGroup) list.getAdapter().getItem(0)).getGroupName());

		// Tapping the group opens its ChatActivity with the group's name in the header.
		shadowOf(list).performItemClick(0);
		Activity chat = TestApp.next();
		assertTrue(chat instanceof ChatActivity);
		assertTrue(title(chat).contains("泰山三日游"));
	}

	@Test
	public void conversationSendsTextAndLocation() throws Exception {
		deviceFix(36.0570, 120.3470);
		LocationManager.getInstance(RuntimeEnvironment.getApplication()).getlocation(); // as AppStart does
		TestApp.login("海边的猫", "123456");
		// Waits until the account's chat groups have loaded, so the list has a first item to tap.
		waitFor("chat groups", () -> !com.easemob.chat.EMGroupManager.getInstance().getAllGroups().isEmpty());
		EaseGroupsActivity groups = Robolectric.buildActivity(EaseGroupsActivity.class).setup().get();
		shadowOf((ListView) groups.findViewById(R.id.list)).performItemClick(0);
		Activity chat = TestApp.next();
		ListView messages = (ListView) chat.findViewById(R.id.listview);
		int before = messages.getAdapter().getCount();

		// Sending with an empty field only toasts and adds no message.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入发送内容", toast());
		((EditText) chat.findViewById(R.id.edit_content)).setText("明早六点集合");
		chat.findViewById(R.id.btn_send).performClick();
		StartApp.run(200);
		assertEquals(before + 1, messages.getAdapter().getCount());

		// The location button starts SendLocateActivity for a result.
		chat.findViewById(R.id.btn_location).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(chat).getNextStartedActivityForResult();
		ActivityController<SendLocateActivity> located = Robolectric.buildActivity(SendLocateActivity.class, ask.intent).setup();
		Activity locate = located.get();
		// Laid out first, so the map has a size and the touch coordinates fall inside it.
		show(locate);
		MapView map = (MapView) locate.findViewById(R.id.map);
		float x = map.getWidth() / 2f + 100, y = map.getHeight() / 2f + 100;
		touch(map, x, y, x, y + 100, x, y + 200, x, y + 200); // pans the map north
		tool(locate, R.id.image_add);
		Intent picked = shadowOf(locate).getResultIntent();
		// The picked latitude must lie north of 36.0573, above the fix's 36.0570, showing the pan
		// changed the pick.
		assertTrue(picked.getDoubleExtra("latitude", 0) > 36.0573);
		assertEquals("青岛市市南区八大关街道山海关路9号", picked.getStringExtra("address"));
		located.pause().stop().destroy();
		// The map's private markers list, read through NotebookJobsTestNodes.field, must be empty
		// once the screen is destroyed.
		assertTrue("the closed screen's map is released", NotebookJobsTestNodes.<List<?>>field(map.getMap(), "markers").isEmpty());
		// The picked location goes back to the chat as the answer to its request and adds a second
		// message.
		shadowOf(chat).receiveResult(ask.intent, Activity.RESULT_OK, picked);
		StartApp.run(200);
		assertEquals(before + 2, messages.getAdapter().getCount());

		// A new ChatActivity built from the same intent reloads the conversation, so both sent
		// messages are still listed.
		Activity again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
		ListView kept = (ListView) again.findViewById(R.id.listview);
		assertEquals("the chat stand-in keeps the conversation", before + 2, kept.getAdapter().getCount());
		show(again);
		// The location message is the last item, at index before + 1; tapping it opens
		// AmapActivity with the same point and address.
		shadowOf(kept).performItemClick(before + 1);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AmapActivity.class.getName(), open.getComponent().getClassName());
		// Defaults of 0 and 1 differ, so a missing extra on either side fails the check.
		assertEquals(picked.getDoubleExtra("latitude", 0), open.getDoubleExtra("latitude", 1), 1e-9);
		assertEquals(picked.getStringExtra("address"), open.getStringExtra("address"));
	}

	@Test
	public void groupDetailsFromTheGroupSchedule() throws Exception {
		TestApp.login("小鹿旅行", "123456");
		waitFor("chat login", () -> "2".equals(huanxin()));
		GroupModel group = new GroupModel();
		group.setId("1");
		group.setGroup_number("TH1001");
		group.setGroup_name("泰山三日游");
		group.setHuanxin_id("hx_group_1");
		Activity trip = Robolectric.buildActivity(MyTripDetailedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyTripDetailedActivity.class).putExtra("group", group)).setup().get();
		// A second copy of the screen is only created and then destroyed before its schedule
		// arrives; its loading dialog must not stay showing.
		ActivityController<MyTripDetailedActivity> left = Robolectric.buildActivity(MyTripDetailedActivity.class, trip.getIntent()).create();
		// The latest dialog is the one that create just showed.
		android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		left.destroy(); // left before the schedule comes
		assertFalse("the loading dialog goes with the screen", loading.isShowing());
		trip.findViewById(R.id.imagePhoto).performClick();
		Activity details = TestApp.next();
		assertTrue(details instanceof GroupDetailsActivity);
		ListView members = (ListView) details.findViewById(R.id.listview);
		// The adapter is set only once the member list has loaded.
		waitFor("members listed", () -> members.getAdapter() != null);
		assertTrue(title(details).contains("泰山三日游"));
		List<String> names = new ArrayList<>();
		for (int i = 0; i < members.getAdapter().getCount(); i++) names.add((String) members.getAdapter().getItem(i));
		// The owner's entry and both users must be among the member names; the whole list is
		// printed on failure.
		assertTrue(names.toString(), names.contains("导游老王（群主）") && names.contains("小鹿旅行") && names.contains("阿峰"));
	}

	@Test
	public void scanHandsTheDecodedTextBack() throws Exception {
		TestApp.login("齐鲁特产铺", "123456");
		Activity express = Robolectric.buildActivity(ExpressActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ExpressActivity.class).putExtra("orderid", "1")).setup().get();
		express.findViewById(R.id.btn_code).performClick();
		// A 400x120 CODE_128 barcode shows that linear codes decode too, and the result fills the
		// express number field.
		assertEquals("SF1234567890", scan(express, "SF1234567890", BarcodeFormat.CODE_128, 400, 120).getStringExtra("code"));
		assertEquals("SF1234567890", ((EditText) express.findViewById(R.id.edit_expressNumber)).getText().toString());
	}

	@Test
	public void positionAndAddressFromTheDeviceFix() throws Exception {
		deviceFix(36.0570, 120.3470);
		LocationManager location = LocationManager.getInstance(RuntimeEnvironment.getApplication());
		location.getlocation();
		// Waits for city, then checks the position within 0.01 degrees and each address part.
		waitFor("address", () -> location.city != null);
		assertEquals(36.0570, location.lat, 0.01);
		assertEquals(120.3470, location.lon, 0.01);
		assertEquals("青岛市", location.city);
		assertEquals("山东省", location.Province);
		assertEquals("市南区八大关街道山海关路9号", location.strAddress);
	}

	@Test
	public void adjustPositionByDraggingTheMarker() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChangeLocation.class)
				.putExtra("lat", "36.6510658").putExtra("lon", "117.1204111").putExtra("zoom", "9");
		ActivityController<ChangeLocation> screen = Robolectric.buildActivity(ChangeLocation.class, open).setup();
		Activity pick = screen.get();
		// One second lets the map and location setup finish before the screen is laid out.
		StartApp.run(1000);
		show(pick);
		MapView map = (MapView) pick.findViewById(R.id.map);
		float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
		// Drag the marker about 55 km south (zoom 9).
		touch(map, cx, cy - 5, cx, cy + 100, cx, cy + 240, cx, cy + 240);
		StartApp.run(1000);
		tool(pick, R.id.image_add);
		Intent result = shadowOf(pick).getResultIntent();
		// A latitude below 36.3 shows the drag moved the pick south of the 36.65 it opened at.
		assertTrue(Double.parseDouble(result.getStringExtra("lat")) < 36.3);
		assertEquals("泰安市", result.getStringExtra("city"));
		assertEquals("泰山区红门路1号", result.getStringExtra("address"));
		// The zoom passed in is handed back unchanged.
		assertEquals("9", result.getStringExtra("zoom"));
		// The screen's own location listener is taken before destroy, through its private fields
		// myLocationManager and lin.
		Object own = NotebookJobsTestNodes.field(NotebookJobsTestNodes.field(pick, "myLocationManager"), "lin");
		screen.pause().stop().destroy();
		android.location.LocationManager device = (android.location.LocationManager) pick.getSystemService(android.content.Context.LOCATION_SERVICE);
		assertFalse("the screen's location updates end with it", shadowOf(device).getRequestLocationUpdateListeners().contains(own));
	}

	@Test
	public void showLocationHandsTheRouteToBaiduMapsInItsCoordinates() throws Exception {
		java.util.Locale.setDefault(java.util.Locale.GERMANY); // a decimal comma
		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		// With a package of this name installed, the screen hands the route to that app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(baidu);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AmapActivity.class)
				.putExtra("latitude", 36.0553).putExtra("longitude", 120.3517).putExtra("address", "山海关路9号");
		Activity map = Robolectric.buildActivity(AmapActivity.class, open).create().get();
		tool(map, R.id.image_add); // at once, before the coordinate lookups are back
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", view.getPackage());
		// The start is the fixed fallback (no fix); both points in BD-09.
		assertTrue(view.getDataString(), view.getDataString().startsWith("bdapp://map/direction?origin=latlng:36.657"));
		assertTrue(view.getDataString(), view.getDataString().contains("destination=latlng:36.061"));
	}

	@Test
	public void routePlanningThenNavigation() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AmapActivity.class)
				.putExtra("latitude", 36.2117).putExtra("longitude", 117.1309).putExtra("address", "红门路1号");
		Activity map = Robolectric.buildActivity(AmapActivity.class, open).setup().get();
		show(map);
		MapView view = (MapView) map.findViewById(R.id.map);
		// The tap lands just above the marker drawn at the map's centre: for a map 700 high and a
		// 40 px marker, y = 350 - 40 - 8 = 302.
		int marker = map.getResources().getDrawable(R.drawable.location_marker).getIntrinsicHeight();
		// One pair of coordinates gives a DOWN and an UP at the same point, a plain tap, which
		// opens the navigation screen.
		touch(view, view.getWidth() / 2f, view.getHeight() / 2f - marker - 8, view.getWidth() / 2f, view.getHeight() / 2f - marker - 8);
		Activity navi = TestApp.next();
		assertTrue(navi instanceof NaviAmapActivity);
		navi.findViewById(R.id.rbtn_walking).performClick();
		navi.findViewById(R.id.txt_nav).performClick();
		// Navigating before a route is planned only toasts.
		assertEquals("请先进行相对应的路径规划，再进行导航", toast());
		// 300 ms lets the walking route planning finish, so the second tap opens
		// SimpleNaviActivity with the route's total in its summary.
		StartApp.run(300);
		navi.findViewById(R.id.txt_nav).performClick();
		Activity go = TestApp.next();
		assertTrue(go instanceof SimpleNaviActivity);
		assertTrue(((TextView) go.findViewById(R.id.txt_nav)).getText().toString().startsWith("全程 48.9"));
	}
}
