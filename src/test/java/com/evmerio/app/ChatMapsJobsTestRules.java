/*
 * Drives the app's location, map, navigation and chat screens under Robolectric and checks the
 * coordinates, addresses, started intents and toasts they produce for a given device state. Every
 * test starts from TestApp.reset and ChatMapsJobsTest.resetMaps, so fixes, logins and map state
 * from one test do not carry into the next. Location tests go through located(), which asks the
 * LocationManager singleton for a position and polls until a city is filled in. Map and navigation
 * tests build their activities from intents that carry latitude, longitude and address extras,
 * then read the intent the activity starts or the toast it shows.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.evmerio.APIHelper.LocationManager;
import com.evmerio.Models.Location_Model;
import com.evmerio.Models.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the chat, location and map jobs rest on: coordinates, addresses, route checks, chat login and group errors. */
@RunWith(RobolectricTestRunner.class)
public class ChatMapsJobsTestRules {

	/**
	 * Both resets run before each test because LocationManager is reached through getInstance and
	 * keeps its fields between calls, as the manual clearing of city further down shows.
	 */
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		ChatMapsJobsTest.resetMaps();
	}

	/**
	 * Requests a position and blocks in ChatMapsJobsTest.waitFor until the reverse-geocoded city
	 * is set; callers read lat, lon and city once it returns.
	 */
	private static LocationManager located() throws Exception {
		LocationManager location = LocationManager.getInstance(RuntimeEnvironment.getApplication());
		location.getlocation();
		ChatMapsJobsTest.waitFor("address", () -> location.city != null);
		return location;
	}

	@Test
	public void gpsFixIsShiftedToMapCoordinatesAndALaterAMapFixWins() throws Exception {
		// The device reports 31.1774276, 121.5272106, but the manager stores 31.17530398364597,
		// 121.531541859215 (about 0.0021 lower and 0.0043 higher), so lat and lon hold the shifted
		// map point rather than the raw fix.
		ChatMapsJobsTest.deviceFix(31.1774276, 121.5272106);
		LocationManager location = located();
		assertEquals(31.17530398364597, location.lat, 1e-9);
		assertEquals(121.531541859215, location.lon, 1e-9);
		assertEquals("上海市", location.city);

		Location moved = new Location("gps");
		moved.setLatitude(36.0570);
		moved.setLongitude(120.3470);
		moved.setTime(System.currentTimeMillis());
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The new fix is pushed through the shadow system LocationManager, and 300 ms of looper
		// time lets the listener receive it before the next request.
		shadowOf(lm).simulateLocation(moved);
		StartApp.run(300);
		// Clearing city makes the second wait block on the new lookup instead of passing at once
		// on the earlier answer.
		location.city = null;
		location.getlocation();
		ChatMapsJobsTest.waitFor("address", () -> location.city != null);
		assertEquals(36.05722534143401, location.lat, 1e-9);
		assertEquals(120.35209533334576, location.lon, 1e-9);
		assertEquals("青岛市", location.city);
	}

	@Test
	public void noFixFallsBackToTheFixedPosition() throws Exception {
		// With no fix simulated, the manager reports this fixed point and its address; the web
		// route below starts from the same point.
		LocationManager location = located();
		assertEquals(36.6510658, location.lat, 1e-9);
		assertEquals(117.1204111, location.lon, 1e-9);
		assertEquals("济南市", location.city);
		assertEquals("历下区泉城路街道泉城路188号", location.strAddress);
	}

	@Test
	public void gpsOffAsksTheUserToTurnItOn() throws Exception {
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// With the gps provider disabled, the manager starts the location-source settings screen,
		// and located() still returns because a city is set anyway.
		shadowOf(lm).setProviderEnabled("gps", false);
		located();
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no request to turn on GPS", settings);
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
	}

	@Test
	public void addressIsBuiltFromTheRegeoAnswer() throws Exception {
		LocationManager location = LocationManager.getInstance(RuntimeEnvironment.getApplication());
		// getAddress takes latitude and longitude as strings and splits the regeo reply into
		// country, province, district, street and number.
		Location_Model near = location.getAddress("39.9170", "116.3970");
		assertEquals("中国", near.Country);
		assertEquals("北京市", near.Province);
		assertEquals("东城区", near.District);
		assertEquals("景山前街", near.Street);
		assertEquals("4号", near.Street_number);

		// A reply whose addressComponent has no street fields leaves Street null rather than
		// empty.
		Location_Model noNumber = location.getAmapAddress("{\"status\":\"1\",\"info\":\"OK\",\"regeocode\":{\"formatted_address\":\"云南省丽江市古城区\","
				+ "\"addressComponent\":{\"province\":\"云南省\",\"city\":\"丽江市\",\"district\":\"古城区\"}}}");
		assertEquals("古城区", noNumber.District);
		assertNull(noNumber.Street);

		// A status 0 reply does not throw; it yields a model with Province and formatted_address
		// left null.
		Location_Model refused = location.getAmapAddress("{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\"}");
		assertNull(refused.Province);
		assertNull(refused.formatted_address);
	}

	@Test
	public void routeHandOffPrefersAmapAndElseOpensTheWebMap() throws Exception {
		// The expected URLs below use dots, so under this locale the activity must format
		// coordinates independently of the default locale.
		java.util.Locale.setDefault(java.util.Locale.GERMANY); // a decimal comma
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AmapActivity.class)
				.putExtra("latitude", 36.0553).putExtra("longitude", 120.3517).putExtra("address", "山海关路9号&10号");
		Activity map = Robolectric.buildActivity(AmapActivity.class, open).setup().get();
		// With neither map package installed, the tool button opens the web route with no target
		// package. The from point is the fixed position with its longitude cut to 117.120411, and
		// the to point comes from the intent.
		ChatMapsJobsTest.tool(map, R.id.image_add);
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNull(web.getPackage());
		assertEquals("http://mo.amap.com/?from=36.6510658,117.120411&to=36.0553,120.3517&type=0&opt=1&dev=1", web.getDataString());

		// With both packages installed, the route intent targets com.autonavi.minimap even though
		// the other package is also present.
		for (String pkg : new String[] {"com.tencent.map", "com.autonavi.minimap"}) {
			android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
			app.packageName = pkg;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		}
		ChatMapsJobsTest.tool(map, R.id.image_add);
		Intent amap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", amap.getPackage());
		// Coordinates are written with six decimals (36.6510658 becomes 36.651066, 36.0553 becomes
		// 36.055300). The address in dname is encoded so that its & stays part of the name, as
		// getQueryParameter shows.
		assertTrue(amap.getDataString(), amap.getDataString().startsWith(
				"androidamap://route?sourceApplication=xiaojiaoyin&slat=36.651066&slon=117.120411&dlat=36.055300&dlon=120.351700&dname="));
		assertEquals("山海关路9号&10号", amap.getData().getQueryParameter("dname"));
	}

	/**
	 * Opens the navigation screen for a destination at the given latitude and a fixed longitude;
	 * setup plans a route from the current position.
	 */
	private static Activity navi(double lat) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NaviAmapActivity.class)
				.putExtra("latitude", lat).putExtra("longitude", 117.1309).putExtra("address", "红门路1号");
		return Robolectric.buildActivity(NaviAmapActivity.class, open).setup().get();
	}

	@Test
	public void navigationNeedsARouteOfTheChosenMode() throws Exception {
		// Only a drive route exists after setup, so choosing walking and pressing navigate shows a
		// toast and starts nothing. After switching to driving and letting 300 ms run, navigate
		// starts SimpleNaviActivity.
		Activity navi = navi(36.2117);
		StartApp.run(300);
		navi.findViewById(R.id.rbtn_walking).performClick();
		navi.findViewById(R.id.txt_nav).performClick();
		assertEquals("the drive route is not the walk route", "请先进行相对应的路径规划，再进行导航", ChatMapsJobsTest.toast());
		assertNull(TestApp.nextName());
		navi.findViewById(R.id.rbtn_driving).performClick();
		StartApp.run(300);
		navi.findViewById(R.id.txt_nav).performClick();
		assertEquals(SimpleNaviActivity.class.getName(), TestApp.nextName());

		// Latitude 120 is outside -90..90, so route calculation fails with a toast and the
		// navigate button then starts nothing.
		Activity bad = navi(120.0);
		assertEquals("路线计算失败,检查参数情况", ChatMapsJobsTest.toast());
		StartApp.run(300);
		bad.findViewById(R.id.txt_nav).performClick();
		assertNull(TestApp.nextName());

		// With the active network cleared, the check is only that the activity is still built.
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertNotNull("no network: the start stays 0", navi(36.2117));
	}

	@Test
	public void chatLoginRefusedIsRecorded() throws Exception {
		// A normal login also logs in to chat, and huanxin() turns to "2". A second HuanXin login
		// with a wrong password turns it to "1", which the wait label calls the refused login.
		UserModel user = TestApp.login("阿峰", "123456");
		ChatMapsJobsTest.waitFor("chat login", () -> "2".equals(ChatMapsJobsTest.huanxin()));
		HuanXin.loginHuanXin(RuntimeEnvironment.getApplication(), user.getUid(), "not-the-chat-password", "阿峰");
		ChatMapsJobsTest.waitFor("refused chat login", () -> "1".equals(ChatMapsJobsTest.huanxin()));
	}

	@Test
	public void groupScreensAskForLoginAndReportAnUnknownGroup() throws Exception {
		// With no logged-in user, the groups screen redirects to LoginActivity. After login, an
		// unknown group id ends in the failure toast.
		Robolectric.buildActivity(EaseGroupsActivity.class).setup();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		TestApp.login("阿峰", "123456");
		Robolectric.buildActivity(GroupDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupDetailsActivity.class).putExtra("groupId", "hx_group_none")).setup();
		ChatMapsJobsTest.waitFor("unknown group", () -> "获取群信息失败".equals(ChatMapsJobsTest.toast()));
	}
}
