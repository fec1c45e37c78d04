/*
 * Robolectric tests of app start: the splash writes a first-run config, starts two services and
 * counts down before it opens the guide, the guide's last page and checkbox decide whether the
 * guide shows on the next launch, and the home screen, side menu and bottom menu route to their
 * screens. Each test resets the app first. home() stores a config row before launching through
 * StartApp, so the launch ends on MainActivity. Navigation checks read the next started intent
 * through TestApp.nextName, so the target screen is not built.
 */
package com.evmerio.app;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Fragments.IndexFragment;
import com.evmerio.Fragments.NearFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The start jobs: splash, first-run guide, home screen, side menu and bottom menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	private ExecSql db() {
		// Goes through the app's singleton, which TestApp.reset clears, so after a reset each call
		// gets a helper on the fresh database.
		return ExecSql.getExecSql(RuntimeEnvironment.getApplication());
	}

	private MainActivity home() throws Exception {
		// Stores a config row before launching, so that, as the assertion below requires, the
		// launch ends on MainActivity instead of the guide.
		db().addConfig("true", "true", "true", "1");
		Activity shown = StartApp.launch(2500);
		assertTrue(shown instanceof MainActivity);
		return (MainActivity) shown;
	}

	@Test
	public void splashWritesTheFirstRunConfigAndOpensTheGuide() throws Exception {
		Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
		// Building the splash alone writes yd as "0", the value that the unticked guide also
		// leaves behind further down.
		assertEquals("0", db().getConfig().get("yd"));
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Each getNextStartedService call pops one intent, so the two checks also fix the start
		// order: AppService first, then SynImageService.
		assertEquals(com.evmerio.Services.AppService.class.getName(),
				org.robolectric.Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(com.evmerio.Services.SynImageService.class.getName(),
				org.robolectric.Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
		TextView countdown = (TextView) splash.findViewById(R.id.recLen);
		// The countdown reads 1 and reaches 0 after one second, but the guide is asked for only
		// after another 1.5 seconds, so the screen change comes well after the visible count ends.
		assertEquals("1", countdown.getText().toString());
		StartApp.run(1000);
		assertEquals("0", countdown.getText().toString());
		assertNull("the countdown still runs", TestApp.nextName());
		StartApp.run(1500);
		assertEquals(AppGuidance.class.getName(), TestApp.nextName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void guideOkWithTheBoxTickedSkipsTheGuideNextTime() throws Exception {
		Activity guide = StartApp.launch(2500);
		assertTrue(guide instanceof AppGuidance);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.myviewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.mylayout);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		assertEquals(View.GONE, guide.findViewById(R.id.btn_OK).getVisibility());
		// The dots match the pages one to one; the OK button and the checkbox appear only on the
		// last of the five pages, index 4.
		pager.setCurrentItem(4);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_OK).getVisibility());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.checkboxlayout).getVisibility());

		// OK with the box unticked still opens MainActivity but keeps yd at "0", so the guide
		// would show again.
		guide.findViewById(R.id.btn_OK).performClick();
		assertEquals(MainActivity.class.getName(), TestApp.nextName());
		assertEquals("unticked: the guide shows again", "0", db().getConfig().get("yd"));

		((android.widget.CheckBox) guide.findViewById(R.id.mycheckbox)).setChecked(true);
		guide.findViewById(R.id.btn_OK).performClick();
		assertEquals("1", db().getConfig().get("yd"));
		// A relaunch after the ticked OK skips the guide, because yd is now "1".
		assertTrue(StartApp.launch(2500) instanceof MainActivity);
	}

	@Test
	public void homeShowsAdsTravelsAndDiscoveriesAndOpensTheirScreens() throws Exception {
		MainActivity main = home();
		ViewPager ads = (ViewPager) main.findViewById(R.id.myviewpager);
		GridView travels = (GridView) main.findViewById(R.id.grvTravel);
		GridView discoveries = (GridView) main.findViewById(R.id.myGridView);
		// Waits up to 50 rounds of 200 ms, about 10 seconds, until all three asynchronous loads
		// have set their adapters.
		for (int i = 0; i < 50 && (ads.getAdapter() == null || travels.getAdapter() == null || discoveries.getAdapter() == null); i++) {
			StartApp.run(200);
		}
		assertTrue(ads.getAdapter().getCount() > 0);
		assertEquals(6, travels.getAdapter().getCount());
		assertEquals(3, discoveries.getAdapter().getCount());

		main.findViewById(R.id.linear_travel).performClick();
		assertEquals(TuhuaActivity.class.getName(), TestApp.nextName());
		main.findViewById(R.id.linear_discover).performClick();
		assertEquals(DiscoveryActivity.class.getName(), TestApp.nextName());
		main.findViewById(R.id.btn_Camera).performClick();
		assertEquals(Travels.class.getName(), TestApp.nextName());
		// The first carousel page opens its ad in WebBrowser.
		ads.getChildAt(0).performClick();
		assertEquals(WebBrowser.class.getName(), TestApp.nextName());
		View travel = travels.getAdapter().getView(0, null, travels);
		travel.performClick();
		assertEquals(TuhuaInfo.class.getName(), TestApp.nextName());
		// The avatar inside a travel card opens the author's space instead of the story that a tap
		// on the card opens.
		travel.findViewById(R.id.imagePhoto).performClick();
		assertEquals(SpaceActivity.class.getName(), TestApp.nextName());
		discoveries.getAdapter().getView(0, null, discoveries).findViewById(R.id.imagePhoto).performClick();
		assertEquals(Discover_detailed.class.getName(), TestApp.nextName());

		// The first back press is consumed and the activity stays open; only a second press
		// finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void sideMenuOpensFromTheAvatarAndSwitchesScreens() throws Exception {
		MainActivity main = home();
		View center = main.findViewById(R.id.center_frame);
		((com.evmerio.Widgets.HeaderView) main.findViewById(R.id.headerview)).getbakBtn().performClick();
		StartApp.run(500);
		// An open side menu slides the centre frame to the right, so a translationX above 0 is the
		// check.
		assertTrue("the menu is open", center.getTranslationX() > 0);
		ViewPager ads = (ViewPager) main.findViewById(R.id.myviewpager);
		for (int i = 0; i < 50 && ads.getAdapter() == null; i++) {
			StartApp.run(200);
		}

		main.findViewById(R.id.menu_near).performClick();
		StartApp.run(500);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.center_frame) instanceof NearFragment);
		// The nearby screen replaces the centre fragment even when logged out, and it also asks
		// for LoginActivity.
		assertEquals("logged out: the login gate", LoginActivity.class.getName(), TestApp.nextName());
		// Records the carousel page, lets 5.5 seconds pass and expects the same page, which shows
		// the home carousel stops turning once its fragment is replaced.
		int page = ads.getCurrentItem();
		StartApp.run(5500);
		assertEquals("the home carousel left behind stops", page, ads.getCurrentItem());
		main.findViewById(R.id.menu_home).performClick();
		StartApp.run(500);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.center_frame) instanceof IndexFragment);
		main.findViewById(R.id.menu_user).performClick();
		assertEquals(User.class.getName(), TestApp.nextName());
	}

	@Test
	public void bottomMenuMovesBetweenScreensAndStaysOnTheCurrentOne() throws Exception {
		MainActivity main = home();
		// Tapping the tab of the current screen starts nothing; the same holds on the travels
		// screen further down.
		main.findViewById(R.id.home_menu).performClick();
		assertNull(TestApp.nextName());
		main.findViewById(R.id.destination_menu).performClick();
		Activity travels = TestApp.next();
		assertTrue(travels instanceof TuhuaActivity);
		travels.findViewById(R.id.destination_menu).performClick();
		assertNull(TestApp.nextName());
		travels.findViewById(R.id.discovery_menu).performClick();
		assertEquals(DiscoveryActivity.class.getName(), TestApp.nextName());
		travels.findViewById(R.id.circum_menu).performClick();
		assertEquals(CircumActivity.class.getName(), TestApp.nextName());
		travels.findViewById(R.id.camera_menu).performClick();
		assertEquals(Travels.class.getName(), TestApp.nextName());
		travels.findViewById(R.id.my_menu).performClick();
		assertEquals("logged out: the login gate", LoginActivity.class.getName(), TestApp.nextName());
	}
}
