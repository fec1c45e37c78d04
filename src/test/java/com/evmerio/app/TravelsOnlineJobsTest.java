/*
 * Robolectric tests of the online travels: the public travel list with paging, ad and avatars, a
 * travel's story with its nodes, photos, likes, description and map, the photo pages, the user's
 * own travels merged from the server, downloaded and deleted as a task, city search, a group's
 * schedule with its weather, and turning a group itinerary into a local travel. The static helpers
 * build on each other: travels() launches the app and reaches the list, story() opens a card from
 * it, search() and myTravels() reach their screens, and waitFor polls a condition while
 * StartApp.run advances the main looper. Failure paths point the evmerio.backend property at an
 * address nothing answers on and restore it in finally. PostShadow records the POST made by the
 * map page.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerio.DBHelper.ExecSql;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Travels online, jobs 1-3: browse public travels, a travel's story, its node and photo pages. */
@RunWith(RobolectricTestRunner.class)
public class TravelsOnlineJobsTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		// Each test has a fresh application and database: the photo store's singleton too.
		Field images = com.evmerio.APIHelper.TravelImagesAPI.class.getDeclaredField("instance");
		images.setAccessible(true);
		images.set(null, null);
	}

	/**
	 * Checks up to 100 times with 100 ms of looper time in between, about 10 seconds, then checks
	 * once more so a condition that never held fails with "timed out".
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			StartApp.run(100);
		}
		assertTrue("timed out", done.call());
	}

	/** The rows of a pull-to-refresh or plain list, without its header and footer rows. */
	static int rows(ListView list) {
		// A list without an adapter counts as 0 rows, so waitFor can start before the first load.
		// Otherwise headers and footers are taken off: 9 items with one header and one footer give
		// 7 rows.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of an adapter position (header rows included), as the list would make it. */
	static View row(ListView list, int position) {
		// The null convertView makes a new row on each call, so the view is not the one on screen,
		// but it carries the listeners that getView sets.
		return list.getAdapter().getView(position, null, list);
	}

	/** A user's pull on the list: down asks for the first page again, up for the next one. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView list, boolean up) throws Exception {
		// Reads the library's private listener and calls it directly, which runs the same handler
		// a real pull would without any touch gestures: up calls onPullUpToRefresh for the next
		// page, and down calls onPullDownToRefresh for the first page again.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
		if (up) {
			l.onPullUpToRefresh(list);
		} else {
			l.onPullDownToRefresh(list);
		}
	}

	/** From the launcher to the travels list through the bottom menu, once its first page is shown. */
	static TuhuaActivity travels() throws Exception {
		// The config row is stored first so the launch skips the guide and ends on MainActivity,
		// whose bottom menu is tapped next.
		ExecSql.getExecSql(RuntimeEnvironment.getApplication()).addConfig("true", "true", "true", "1");
		Activity main = StartApp.launch(2500);
		main.findViewById(R.id.destination_menu).performClick();
		final TuhuaActivity travels = (TuhuaActivity) TestApp.next();
		final ListView list = ((PullToRefreshListView) travels.findViewById(R.id.mylistview)).getRefreshableView();
		waitFor(() -> rows(list) > 0);
		return travels;
	}

	/** Taps the card of the given title in the travels list and shows the story once it is loaded. */
	static TuhuaInfo story(TuhuaActivity travels, String title) throws Exception {
		ListView list = ((PullToRefreshListView) travels.findViewById(R.id.mylistview)).getRefreshableView();
		// Scans only data positions, between the headers and footers, and clicks the first match
		// with its own adapter position, which is the value the item-click listener receives.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			if (title.equals(((TextView) row(list, i).findViewById(R.id.traveltit)).getText().toString())) {
				list.performItemClick(row(list, i), i, i);
				// TestApp.next builds the TuhuaInfo that the click asked for, and the helper then
				// waits for the story's rows to load.
				final TuhuaInfo info = (TuhuaInfo) TestApp.next();
				waitFor(() -> rows((ListView) info.findViewById(R.id.mylistview)) > 0);
				return info;
			}
		}
		throw new AssertionError("no card " + title);
	}

	@Test
	public void browseTravelsPagesTheListShowsTheBannerAndOpensCardsAvatarsAndTheAd() throws Exception {
		final TuhuaActivity travels = travels();
		PullToRefreshListView ptr = (PullToRefreshListView) travels.findViewById(R.id.mylistview);
		ListView list = ptr.getRefreshableView();
		// The first page holds 7 cards, and the first card sits at adapter position 1, after the
		// header.
		assertEquals(7, rows(list));
		View first = row(list, 1);
		assertEquals("带团记：长城", ((TextView) first.findViewById(R.id.traveltit)).getText().toString());

		list.performItemClick(first, 1, 1);
		Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TuhuaInfo.class.getName(), card.getComponent().getClassName());
		// The card passes travel_id as a String and touid as an int, so each is read with its own
		// getter.
		assertEquals("7", card.getStringExtra("travel_id"));
		assertEquals(5, card.getIntExtra("touid", 0));
		first.findViewById(R.id.imagePhoto).performClick();
		Intent avatar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpaceActivity.class.getName(), avatar.getComponent().getClassName());
		assertEquals(5, avatar.getIntExtra("uid", 0));

		assertEquals(View.VISIBLE, travels.findViewById(R.id.adslayout).getVisibility());
		// adsmap is private and is set only when the ad load answers; waiting for it makes the ad
		// tap open something, whereas the failure test shows a tap with no ad opens nothing.
		final java.lang.reflect.Field ad = TuhuaActivity.class.getDeclaredField("adsmap");
		ad.setAccessible(true);
		waitFor(() -> ad.get(travels) != null);
		travels.findViewById(R.id.image_ads).performClick();
		assertEquals(DalibaoActivity.class.getName(), TestApp.nextName());
		travels.findViewById(R.id.btn_del).performClick();
		assertEquals(View.GONE, travels.findViewById(R.id.adslayout).getVisibility());

		// A pull-up past the last page must keep the cards visible and the message panel hidden;
		// the pull-down after it reloads the same 7 cards.
		pull(ptr, true);
		StartApp.run(1500);
		assertEquals("past the last page: the cards stay", View.GONE, travels.findViewById(R.id.msglayout).getVisibility());
		assertEquals(View.VISIBLE, ptr.getVisibility());
		pull(ptr, false);
		StartApp.run(1500);
		assertEquals(7, rows(list));
	}

	@Test
	public void aFailedLoadOfTheListOrAStoryClosesTheDialogAndShowsTheMessagePanel() throws Exception {
		String backend = System.getProperty("evmerio.backend");
		System.setProperty("evmerio.backend", "http://127.0.0.1:1");
		try {
			// With the backend unreachable, the first load fails: the message panel appears, the
			// progress dialog is closed and the list is hidden.
			final Activity travels = org.robolectric.Robolectric.buildActivity(TuhuaActivity.class).setup().get();
			waitFor(() -> travels.findViewById(R.id.msglayout).getVisibility() == View.VISIBLE);
			assertFalse(org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
			assertEquals(View.GONE, travels.findViewById(R.id.mylistview).getVisibility());
			travels.findViewById(R.id.image_ads).performClick();
			assertNull("no ad: the tap opens nothing", TestApp.nextName());
			// Recreating the story while its load is running acts as a rotation; the dialog of the
			// old activity must be dismissed along with it.
			org.robolectric.android.controller.ActivityController<TuhuaInfo> turned = org.robolectric.Robolectric.buildActivity(TuhuaInfo.class,
					new Intent().putExtra("travel_id", "2").putExtra("touid", 2)).setup();
			android.app.Dialog loading = org.robolectric.shadows.ShadowProgressDialog.getLatestDialog();
			turned.recreate();
			assertFalse("turned while loading: the dialog goes with its screen", loading.isShowing());
		} finally {
			System.setProperty("evmerio.backend", backend);
		}
		// With the backend restored, travel id 999 fails because of the answer and not the
		// connection, and the dialog must still close.
		Intent gone = new Intent(RuntimeEnvironment.getApplication(), TuhuaInfo.class).putExtra("travel_id", "999").putExtra("touid", 1);
		final Activity story = org.robolectric.Robolectric.buildActivity(TuhuaInfo.class, gone).setup().get();
		waitFor(() -> story.findViewById(R.id.msglayout).getVisibility() == View.VISIBLE);
		assertFalse("asked twice, then given up", org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(shadows = PostShadow.class)
	public void aStoryShowsItsDaysNodesAndPhotosAndOpensTheAuthorDescriptionAndMap() throws Exception {
		TuhuaInfo info = story(travels(), "夜爬泰山");
		ListView list = (ListView) info.findViewById(R.id.mylistview);
		// Two rows in the story: position 1 is its node, and the adapter's last position carries
		// the supplier and product text read below.
		assertEquals(2, rows(list));
		assertEquals("夜爬泰山", ((TextView) info.findViewById(R.id.traveltit)).getText().toString());
		assertEquals("1天2图", ((TextView) info.findViewById(R.id.travel_daycount)).getText().toString());
		View node = row(list, 1);
		assertEquals("红门出发", ((TextView) node.findViewById(R.id.node_description)).getText().toString());
		assertEquals(1, ((android.view.ViewGroup) node.findViewById(R.id.image_pool)).getChildCount());
		String footer = ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.textview)).getText().toString();
		assertTrue(footer, footer.contains("齐鲁国旅") && footer.contains("泰山三日游"));

		info.findViewById(R.id.usericon).performClick();
		Intent space = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(2, space.getIntExtra("uid", 0));

		info.findViewById(R.id.travel_description).performClick();
		Activity desc = TestApp.next();
		assertEquals("凌晨出发，山顶看日出。", ((TextView) desc.findViewById(R.id.description)).getText().toString());

		info.findViewById(R.id.travel_marker).performClick();
		// The body is cleared before the marker screen is built, so the checks read only the post
		// that this screen makes.
		PostShadow.body = null;
		Activity markers = TestApp.next();
		assertEquals(System.getProperty("evmerio.backend") + "/amap_changelocation.php", PostShadow.url);
		String body = new String(PostShadow.body, "UTF-8");
		// The body is param= followed by JSON; substring(6) skips those six characters before the
		// JSON is parsed.
		assertTrue(body.startsWith("param="));
		JSONObject param = new JSONObject(body.substring(6));
		assertEquals("travels", param.getString("apiname"));
		assertEquals("12", param.getString("zoom"));
		JSONArray points = param.getJSONArray("point");
		assertEquals(2, points.length());
		assertEquals("泰安市", points.getJSONObject(0).getString("tit"));
		// The request's latitude equals the first point's lat, so the map centres on the first
		// city in the list.
		assertEquals(param.getString("latitude"), points.getJSONObject(0).getString("lat"));
		assertNotNull(markers);
	}

	/** The like count shown on a photo of a story row. */
	static String photoLikes(TuhuaInfo info, int position) {
		ListView list = (ListView) info.findViewById(R.id.mylistview);
		// Reads btn_Like inside image_pool of a newly built row, so the count is the adapter's
		// current data and not a view on screen.
		return ((TextView) row(list, position).findViewById(R.id.image_pool).findViewById(R.id.btn_Like)).getText().toString();
	}

	@Test
	public void nodeAndPhotoPagesOpenAtTheTappedPhotoLikeCommentAndShare() throws Exception {
		// The like below is made as a logged-in user; logged out, the story's like opens
		// LoginActivity instead, as the last test shows.
		TestApp.login("阿峰", "123456");
		TuhuaActivity travels = travels();
		TuhuaInfo info = story(travels, "青岛的海");
		// The count is recorded before liking, so the checks hold whatever likes earlier runs left
		// on the server.
		String likes = photoLikes(info, 2);
		ListView list = (ListView) info.findViewById(R.id.mylistview);
		row(list, 2).findViewById(R.id.tuhuainfo_image).performClick();
		Activity pages = TestApp.next();
		ViewPager pager = (ViewPager) pages.findViewById(R.id.myviewpager);
		assertEquals("node 5, photo 6, node 6, photo 7", 4, pager.getAdapter().getCount());
		// The pages open at index 3, the tapped photo, and not at the first page.
		assertEquals(3, pager.getCurrentItem());
		assertEquals("青岛市市北区登州路", ((TextView) pages.findViewById(R.id.node_location)).getText().toString());
		// Moves to page 0 to check the node page, then back to 3, so the like and the comment act
		// on the photo.
		pager.setCurrentItem(0);
		assertEquals("八大关", ((TextView) pages.findViewById(R.id.attraction_title)).getText().toString());
		pager.setCurrentItem(3);

		pages.findViewById(R.id.btn_Like).performClick();
		StartApp.run(1500);
		// Opens the story again, so the count comes from a new server load and not from the
		// screen's own state.
		info = story(travels, "青岛的海");
		assertEquals(String.valueOf(Integer.parseInt(likes) + 1), photoLikes(info, 2));
		pages.findViewById(R.id.btn_Like).performClick();
		StartApp.run(1500);
		assertEquals("liked twice: unliked", likes, photoLikes(story(travels, "青岛的海"), 2));

		pages.findViewById(R.id.btn_comment).performClick();
		Intent comment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(comment_activity.class.getName(), comment.getComponent().getClassName());
		assertEquals("4", comment.getStringExtra("type"));
		// The id and uid extras are compared through String.valueOf, so the check does not depend
		// on which type they were put in as.
		assertEquals("7", String.valueOf(comment.getExtras().get("id")));
		assertEquals("to the travel's author", "3", String.valueOf(comment.getExtras().get("uid")));

		info.findViewById(R.id.btn_Share).performClick();
		StartApp.run(200);
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share is a chooser, so the text is read from the intent wrapped in EXTRA_INTENT.
		String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("http://www.travelshare.example/travel?id=3"));
	}

	/** The drawable resource an image view shows. */
	static int shown(View image) {
		// getCreatedFromResId gives the resource the drawable was made from, so icons can be
		// compared by resource id.
		return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aLikedPhotoOfTheUserSpaceUnlikesAndLikesOnItsOwnPage() throws Exception {
		int uid = TestApp.login("阿峰", "123456").getUid();
		// Makes photos 1 and 2 liked before the test begins: a like call that does not answer with
		// the success message has unliked a photo that was already liked, so a second call likes
		// it again.
		for (String photo : new String[] {"1", "2"}) {
			if (!"添加喜欢成功".equals(com.evmerio.APIHelper.Discovery.discovery_like(photo, uid, "4").get("msg"))) {
				com.evmerio.APIHelper.Discovery.discovery_like(photo, uid, "4");
			}
		}
		// Index 1 opens the space on its photo grid.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SpaceActivity.class).putExtra("uid", uid).putExtra("index", 1);
		Activity space = org.robolectric.Robolectric.buildActivity(SpaceActivity.class, open).setup().get();
		final android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) space.findViewById(R.id.myGridView))
				.getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagePhoto).performClick();
		Activity browse = TestApp.next();
		ViewPager pager = (ViewPager) browse.findViewById(R.id.myviewpager);
		assertTrue(pager.getAdapter().getCount() >= 2);
		// instantiateItem builds the first and last pages directly, so both like buttons exist
		// without swiping.
		final View first = ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.imag_like_normal);
		View last = ((View) pager.getAdapter().instantiateItem(pager, pager.getAdapter().getCount() - 1)).findViewById(R.id.imag_like_normal);
		first.performClick();
		// A tap on a liked photo turns its icon back to normal, while the last page keeps its
		// liked icon, so each page holds its own state.
		waitFor(() -> shown(first) == R.drawable.browse_mode_like_normal);
		assertEquals("other pages keep theirs", R.drawable.browse_mode_liked_normal, shown(last));
		first.performClick();
		waitFor(() -> shown(first) == R.drawable.browse_mode_liked_normal);
		String backend = System.getProperty("evmerio.backend");
		System.setProperty("evmerio.backend", "http://127.0.0.1:1");
		try {
			// With the backend unreachable, the tap fails and shows the failure toast.
			first.performClick();
			waitFor(() -> "喜欢失败!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("evmerio.backend", backend);
		}
		((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.img_comment_normal).performClick();
		Intent comment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("to the photo's author", "1", String.valueOf(comment.getExtras().get("uid")));
	}

	/** Signed in, from the launcher through the bottom menu's personal centre to My travels, once its first fetch is in. */
	static MyTravels myTravels() throws Exception {
		// Logs in before launching, so the personal centre opens and not the login screen.
		TestApp.login("小鹿旅行", "123456");
		ExecSql.getExecSql(RuntimeEnvironment.getApplication()).addConfig("true", "true", "true", "1");
		Activity main = StartApp.launch(2500);
		main.findViewById(R.id.my_menu).performClick();
		Activity centre = TestApp.next();
		centre.findViewById(R.id.txt_mytravel).performClick();
		MyTravels mine = (MyTravels) TestApp.next();
		// The closed progress dialog marks the end of the first server fetch.
		waitFor(() -> !org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
		return mine;
	}

	static java.util.List<com.evmerio.Models.Travel_Model> local() {
		// Counts local travels whose travel_status is not 2, the set the merge and delete checks
		// compare against.
		return ExecSql.getExecSql(RuntimeEnvironment.getApplication()).getTravels("travel_status!=2");
	}

	@Test
	public void myTravelsMergesTheServersOnceOpensOneAndCreatesOne() throws Exception {
		// logged out, from the bottom menu's circum screen: the local travels alone, none
		ExecSql.getExecSql(RuntimeEnvironment.getApplication()).addConfig("true", "true", "true", "1");
		StartApp.launch(2500).findViewById(R.id.circum_menu).performClick();
		// Logged out, My travels shows only local travels, and after the reset there are none.
		NotebookJobsTest.withText(TestApp.next().getWindow().getDecorView(), "My travels").performClick();
		final Activity none = TestApp.next();
		waitFor(() -> !org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals(0, rows(((PullToRefreshListView) none.findViewById(R.id.listview)).getRefreshableView()));

		MyTravels mine = myTravels();
		PullToRefreshListView ptr = (PullToRefreshListView) mine.findViewById(R.id.listview);
		ListView list = ptr.getRefreshableView();
		assertEquals("travels 4 and 1 of the server", 2, rows(list));
		assertEquals(2, local().size());
		// A pull-down and a pull-up fetch from the server again; the local count staying at 2
		// shows the server's travels are matched and not inserted a second time.
		pull(ptr, false);
		StartApp.run(1500);
		pull(ptr, true);
		StartApp.run(1500);
		assertEquals("fetched again: nothing copied twice", 2, local().size());
		assertEquals(2, rows(list));

		View first = row(list, 1);
		String title = ((TextView) first.findViewById(R.id.traveltit)).getText().toString();
		list.performItemClick(first, 1, 1);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Travels.class.getName(), open.getComponent().getClassName());
		// The id extra of the opened travel finds the local row whose name matches the tapped
		// card.
		assertEquals(title, ExecSql.getExecSql(RuntimeEnvironment.getApplication()).getTravelSingle("id=" + open.getStringExtra("id")).getTravel_name());

		// Adding a travel creates a third local row; TestApp.next builds the screen the button
		// asked for, and that screen then asks for Travels.
		mine.findViewById(R.id.addtravel_btn).performClick();
		TestApp.next();
		StartApp.run(500);
		assertEquals(3, local().size());
		assertEquals(Travels.class.getName(), TestApp.nextName());
	}

	/** The list position of the row titled so. */
	static int position(ListView list, String title) {
		// Searches only between headers and footers and throws AssertionError when no row has the
		// title.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			if (title.equals(((TextView) row(list, i).findViewById(R.id.traveltit)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void myTravelsDownloadsAServerTravelAndDeletesOneAsATask() throws Exception {
		MyTravels mine = myTravels();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// A real AppService is created and registered for bindService, so the screen's binding
		// receives this service's binder.
		com.evmerio.Services.AppService service = org.robolectric.Robolectric.buildService(com.evmerio.Services.AppService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.evmerio.Services.AppService.class),
				service.onBind(null));
		final ExecSql db = ExecSql.getExecSql(app);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listview)).getRefreshableView();
		int one = position(list, "泉城一日");
		// The local id is kept because the nodes and images written by the download are stored
		// under it.
		final String localid = ((com.evmerio.Models.Travel_Model) list.getItemAtPosition(one)).getLocalid();
		row(list, one).findViewById(R.id.btn_syn).performClick();
		// The download writes 2 nodes and 3 photos asynchronously, so the test waits on each count
		// in turn.
		waitFor(() -> db.getTravelNodes("pid=" + localid).size() == 2);
		waitFor(() -> db.getTravelImages("localtravelid=" + localid).size() == 3);
		assertEquals("趵突泉三股水", db.getTravelNodes("pid=" + localid + " order by sort").get(0).getDescription());

		int other = position(list, "故宫半日");
		// The long-press handler returns true, so the press is consumed and the item click that
		// opens the travel does not fire.
		assertTrue("handled: the travel does not open too", list.getOnItemLongClickListener().onItemLongClick(list, row(list, other), other, other));
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the dialog's button runs before the counts are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, local().size());
		assertEquals(1, rows(list));
		java.util.List<com.evmerio.Models.Task_Model> tasks = db.getTaskList("apiname='DELETE_TRAVEL'");
		assertEquals(1, tasks.size());
		// The deletion is stored as one DELETE_TRAVEL task whose param is the server id 4.
		assertEquals("4", tasks.get(0).getParam());
		pull((PullToRefreshListView) mine.findViewById(R.id.listview), false);
		StartApp.run(1500);
		assertEquals("its deletion is still queued: not copied back", 1, local().size());
	}

	@Test
	public void aUserSpaceListsTheirTravelsOnceAndOpensTheStory() throws Exception {
		TuhuaActivity travels = travels();
		ListView cards = ((PullToRefreshListView) travels.findViewById(R.id.mylistview)).getRefreshableView();
		// The avatar on the card opens the author's space, whose travel list is checked here.
		row(cards, position(cards, "夜爬泰山")).findViewById(R.id.imagePhoto).performClick();
		Activity space = TestApp.next();
		final PullToRefreshListView ptr = (PullToRefreshListView) space.findViewById(R.id.listview);
		final ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 2);
		pull(ptr, true);
		StartApp.run(1500);
		assertEquals("the next page is empty", 2, rows(list));
		pull(ptr, false);
		StartApp.run(1500);
		assertEquals("page 1 again", 2, rows(list));
		int night = position(list, "夜爬泰山");
		list.performItemClick(row(list, night), night, night);
		Intent story = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TuhuaInfo.class.getName(), story.getComponent().getClassName());
		assertEquals("2", story.getStringExtra("travel_id"));
		assertEquals(2, story.getIntExtra("touid", 0));
		// Besides the id and user, the space passes the city list, share link, product link and
		// supplier to the story as extras.
		assertEquals("[泰安市]", story.getStringExtra("citylist"));
		assertEquals("http://www.travelshare.example/travel?id=2", story.getStringExtra("share_url"));
		assertEquals("http://m.shop.example/product/1001", story.getStringExtra("product_url"));
		assertEquals("齐鲁国旅", story.getStringExtra("supplier_name"));
	}

	/** From the travels list's search tool, the list found for the city typed. */
	static Activity search(TuhuaActivity travels, String city) throws Exception {
		travels.findViewById(R.id.btn_search).performClick();
		Activity search = TestApp.next();
		// typed with one character too many, then corrected
		((android.widget.EditText) search.findViewById(R.id.et_search_prompt_text)).setText(city + "市");
		((android.widget.EditText) search.findViewById(R.id.et_search_prompt_text)).getText().delete(city.length(), city.length() + 1);
		// The search runs on the text left after the deletion, that is the city name without the
		// extra character.
		search.findViewById(R.id.tv_search_button).performClick();
		Activity found = TestApp.next();
		waitFor(() -> !org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
		return found;
	}

	@Test
	public void searchByCityListsItsTravelsAndOpensOne() throws Exception {
		TuhuaActivity travels = travels();
		Activity found = search(travels, "泰安");
		ListView list = ((PullToRefreshListView) found.findViewById(R.id.mylistview)).getRefreshableView();
		assertEquals(1, rows(list));
		assertEquals("夜爬泰山", ((TextView) row(list, 1).findViewById(R.id.traveltit)).getText().toString());
		list.performItemClick(row(list, 1), 1, 1);
		Intent story = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TuhuaInfo.class.getName(), story.getComponent().getClassName());
		assertEquals("2", story.getStringExtra("travel_id"));
		assertEquals("齐鲁国旅", story.getStringExtra("supplier_name"));
		// A pull-up past the single result shows the last-page toast and keeps the one row.
		pull((PullToRefreshListView) found.findViewById(R.id.mylistview), true);
		StartApp.run(1500);
		assertEquals("已到最后一页!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list));

		// A city with no travels gives zero rows and the no-data toast.
		found = search(travels, "拉萨");
		assertEquals(0, rows(((PullToRefreshListView) found.findViewById(R.id.mylistview)).getRefreshableView()));
		assertEquals("未找到任何数据!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** The device's fix, as its location provider would report it. */
	static void fix(double lat, double lon) {
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The GPS provider must be enabled before the simulated fix is delivered to it.
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	@Test
	public void aGroupScheduleShowsItsItineraryTheWeatherHereAndOpensChatAndMembers() throws Exception {
		// The fix is placed so that the city and weather lookups return the city that is checked
		// below.
		fix(36.6512, 117.1206);
		TestApp.login("小鹿旅行", "123456");
		ExecSql.getExecSql(RuntimeEnvironment.getApplication()).addConfig("true", "true", "true", "1");
		Activity main = StartApp.launch(2500);
		main.findViewById(R.id.my_menu).performClick();
		TestApp.next().findViewById(R.id.txt_trip).performClick();
		Activity groups = TestApp.next();
		final ListView list = (ListView) groups.findViewById(R.id.mylistview);
		waitFor(() -> rows(list) == 2);
		for (int i = 0; i < rows(list); i++) {
			// Two groups are listed; only the one numbered TH1001 is opened.
			if ("TH1001".equals(((com.evmerio.Models.GroupModel) list.getItemAtPosition(i)).getGroup_number())) {
				list.performItemClick(row(list, i), i, i);
			}
		}
		final Activity trip = TestApp.next();
		final TextView title = (TextView) trip.findViewById(R.id.txtTitle);
		final TextView weather = (TextView) trip.findViewById(R.id.txt_weather);
		// The title and the weather load separately, so the test waits until both are filled.
		waitFor(() -> title.getText().length() > 0 && weather.getText().length() > 0);
		assertEquals("齐鲁国旅", title.getText().toString());
		// One day view for each of the group's three days.
		assertEquals(3, ((android.view.ViewGroup) trip.findViewById(R.id.liv_trip)).getChildCount());
		for (int day = 1; day <= 3; day++) // the group starts on 2024-05-01
			assertEquals("Day " + day + "  2024-05-0" + day, ((TextView) ((android.view.ViewGroup) trip.findViewById(R.id.liv_trip)).getChildAt(day - 1)
					.findViewById(R.id.travel_node_day)).getText().toString());
		assertTrue(((TextView) trip.findViewById(R.id.txt_city)).getText().toString().contains("济南市"));
		assertEquals("晴  24℃/12℃    3级", weather.getText().toString());

		trip.findViewById(R.id.imagePhoto).performClick();
		assertEquals(GroupDetailsActivity.class.getName(), TestApp.nextName());
		trip.findViewById(R.id.img_message).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The message icon opens the group's chat, keyed by its chat group id and not by its group
		// number.
		assertEquals("hx_group_1", chat.getStringExtra("groupId"));
	}

	@Test
	public void theWeatherOfACityTheServiceDoesNotHoldIsReportedAsFailed() throws Exception {
		// A fix in a city the weather service does not cover: the request fails with a toast and
		// leaves the weather text empty.
		fix(26.8722, 100.2331);
		// Fetches uid 1's group directly from the API and passes it as an extra, skipping the menu
		// path.
		com.evmerio.Models.GroupModel group = new com.evmerio.APIHelper.UserInfo().getGroupInfoByUid(1).getResultData();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyTripDetailedActivity.class).putExtra("group", group);
		final Activity trip = org.robolectric.Robolectric.buildActivity(MyTripDetailedActivity.class, open).setup().get();
		waitFor(() -> "获取天气预报失败!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) trip.findViewById(R.id.txt_weather)).getText().toString());
	}

	@Test
	public void theGroupButtonIntroducesTheGroupAndItsItineraryBecomesMyTravel() throws Exception {
		TestApp.login("小鹿旅行", "123456");
		final TuhuaActivity travels = travels();
		// The group panel appears only after the logged-in user's group info has loaded.
		waitFor(() -> travels.findViewById(R.id.mypanel).getVisibility() == View.VISIBLE);
		assertEquals("泰山三日游", ((TextView) travels.findViewById(R.id.tuanmember)).getText().toString());
		assertEquals("齐鲁国旅", ((TextView) travels.findViewById(R.id.lvxingshe)).getText().toString());
		travels.findViewById(R.id.btn_Msg).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GroupMessage.class.getName(), chat.getComponent().getClassName());
		assertEquals("TH1001", chat.getStringExtra("groupnumber"));
		travels.findViewById(R.id.btn_linktuan).performClick();
		Activity intro = TestApp.next();
		final ListView days = (ListView) intro.findViewById(R.id.mylistview);
		waitFor(() -> rows(days) == 3);
		assertEquals("团编号：TH1001", ((TextView) intro.findViewById(R.id.txt_group_number)).getText().toString());
		assertEquals("导游老王", ((TextView) intro.findViewById(R.id.txt_group_tour_name)).getText().toString());

		intro.findViewById(R.id.btn_linktuan).performClick();
		Activity convert = TestApp.next();
		ListView rows = (ListView) convert.findViewById(R.id.mylistview);
		// Adding with nothing ticked shows the tick-a-destination toast and creates no selected
		// travel.
		convert.findViewById(R.id.image_add).performClick();
		assertEquals("nothing ticked", "请勾选目的地", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(ExecSql.getExecSql(RuntimeEnvironment.getApplication()).getTravelSingle("travel_selected=1"));
		((android.widget.CheckBox) row(rows, 0).findViewById(R.id.mycheckbox)).setChecked(true);
		((android.widget.CheckBox) row(rows, 2).findViewById(R.id.mycheckbox)).setChecked(true);
		convert.findViewById(R.id.image_add).performClick();
		// Ticking rows 0 and 2, days 1 and 3, and adding converts them; the screen finishes and
		// opens Travels.
		waitFor(() -> convert.isFinishing());
		assertEquals(Travels.class.getName(), TestApp.nextName());
		assertEquals("转换成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		ExecSql db = ExecSql.getExecSql(RuntimeEnvironment.getApplication());
		// travel_selected=1 picks out the travel the conversion created.
		com.evmerio.Models.Travel_Model mine = db.getTravelSingle("travel_selected=1");
		assertEquals("TH1001", mine.getTuanid());
		java.util.List<com.evmerio.Models.TravelNode_Model> nodes = db.getTravelNodes("pid=" + mine.getLocalid() + " order by sort");
		// One node for each ticked day, dated on days 1 and 3 of the group.
		assertEquals(2, nodes.size());
		assertEquals("济南集合，游趵突泉和大明湖", nodes.get(0).getDescription());
		assertEquals("2024-05-01", nodes.get(0).getDate());
		assertEquals("2024-05-03", nodes.get(1).getDate());
		java.util.List<com.evmerio.Models.TravelImages_Model> photos = db.getTravelImages("localtravelid=" + mine.getLocalid());
		assertEquals("day 1 has a picture, day 3 none", 1, photos.size());
		// The one photo hangs on the first node, the day that had a picture.
		assertEquals(nodes.get(0).getId(), photos.get(0).getLocalnodeid());
		assertTrue(new java.io.File(photos.get(0).getFilepath().replace("file://", "")).exists());
	}

	@Test
	public void aStoryRowLikeTogglesAtOnceAndIsKeptByTheServerButAsksForLoginFirst() throws Exception {
		TuhuaActivity travels = travels();
		TuhuaInfo info = story(travels, "故宫半日");
		ListView list = (ListView) info.findViewById(R.id.mylistview);
		// Logged out, the like sends the user to LoginActivity first.
		row(list, 1).findViewById(R.id.btn_Like).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		TestApp.login("海边的猫", "123456");
		info = story(travels, "故宫半日");
		list = (ListView) info.findViewById(R.id.mylistview);
		android.widget.Button like = (android.widget.Button) row(list, 1).findViewById(R.id.btn_Like);
		int before = Integer.parseInt(like.getText().toString());
		like.performClick();
		// The count changes as soon as the button is tapped, before the server answers.
		assertEquals(String.valueOf(before + 1), like.getText().toString());
		StartApp.run(1500);
		// After 1.5 seconds the story is opened again, so the count shown is the one the server
		// kept.
		list = (ListView) story(travels, "故宫半日").findViewById(R.id.mylistview);
		like = (android.widget.Button) row(list, 1).findViewById(R.id.btn_Like);
		assertEquals(String.valueOf(before + 1), like.getText().toString());
		like.performClick();
		assertEquals(String.valueOf(before), like.getText().toString());
		StartApp.run(1500);
		list = (ListView) story(travels, "故宫半日").findViewById(R.id.mylistview);
		assertEquals(String.valueOf(before), ((TextView) row(list, 1).findViewById(R.id.btn_Like)).getText().toString());
	}

	/** Records what a WebView posts, as the page would receive it. */
	@Implements(WebView.class)
	public static class PostShadow extends ShadowWebView {
		/**
		 * Static, so the test reads what the last post recorded; the fields stay set from one test
		 * to the next.
		 */
		static String url;
		static byte[] body;

		/**
		 * Replaces WebView.postUrl: the URL and body are recorded and no page is loaded.
		 */
		@Implementation
		protected void postUrl(String url, byte[] postData) {
			PostShadow.url = url;
			body = postData;
		}
	}
}
