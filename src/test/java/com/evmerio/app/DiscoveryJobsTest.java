/*
 * Exercises the discovery screens end to end under Robolectric. Tests launch real activities,
 * click their views, pump the main looper with StartApp.run, and read adapters, started intents
 * and toasts. Backend data is both seeded and checked through api(), which posts form fields to
 * the URL in the evmerio.backend system property, so the screens and the direct checks see the
 * same rows. The helpers chain together: home() writes the config and launches, discover() and
 * myDiscoveries() navigate from there, grid() and page() reach the pull-to-refresh grids, and
 * waitFor bounds each asynchronous step. Titles that tests create carry System.nanoTime so each
 * run finds its own rows.
 */
package com.evmerio.app;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evmerio.DBHelper.ExecSql;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** The discovery jobs: browse, detail, search, publish, my posts, comments, likes, spaces and evaluations. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	/**
	 * The app's own SQL helper; here it only writes the config row that home() needs before
	 * launch.
	 */
	static ExecSql db() {
		return ExecSql.getExecSql(RuntimeEnvironment.getApplication());
	}

	/** Runs the looper until the condition holds (about ten seconds at most). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Waits for up to 100 rounds of 100 ms. The last call re-checks the condition, so one that
		// turns true in the final round still passes.
		for (int i = 0; i < 100 && !done.call(); i++) {
			StartApp.run(100);
		}
		assertTrue("timed out", done.call());
	}

	/** Launches the app past the splash and guide to the home screen. */
	static MainActivity home() throws Exception {
		// Written before launch so the start-up flow reads it; after 2500 ms the shown activity
		// must be MainActivity or the test fails.
		db().addConfig("true", "true", "true", "1");
		Activity shown = StartApp.launch(2500);
		assertTrue(shown instanceof MainActivity);
		return (MainActivity) shown;
	}

	/** Home, then its Discover entry. */
	static DiscoveryActivity discover() throws Exception {
		home().findViewById(R.id.linear_discover).performClick();
		final DiscoveryActivity d = (DiscoveryActivity) TestApp.next();
		// The pager gets its adapter only after the categories load, so waiting on it means the
		// tabs exist.
		waitFor(() -> ((ViewPager) d.findViewById(R.id.myviewpager)).getAdapter() != null);
		return d;
	}

	/** The pull-to-refresh grid's adapter, once it holds at least min rows. */
	static ListAdapter grid(final View grid, final int min) throws Exception {
		// PullToRefreshGridView wraps the real GridView, and getRefreshableView returns the inner
		// view whose adapter holds the rows.
		final GridView g = ((PullToRefreshGridView) grid).getRefreshableView();
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() >= min);
		return g.getAdapter();
	}

	/** Pulls the grid up (next page) or down (first page) as a user's swipe would. */
	@SuppressWarnings("unchecked")
	static void pull(View grid, boolean up) throws Exception {
		// The listener is a private field of PullToRefreshBase, so it is read by reflection and
		// called directly, skipping the gesture. It must be an OnRefreshListener2, or the cast or
		// the call fails.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<GridView> l = (PullToRefreshBase.OnRefreshListener2<GridView>) f.get(grid);
		if (up) {
			l.onPullUpToRefresh((PullToRefreshGridView) grid);
		} else {
			l.onPullDownToRefresh((PullToRefreshGridView) grid);
		}
	}

	/** Browse, then the card with this title in the first category's page. */
	static Discover_detailed detail(String title) throws Exception {
		DiscoveryActivity d = discover();
		ViewPager pager = (ViewPager) d.findViewById(R.id.myviewpager);
		ListAdapter a = grid(page(pager, 0), 1);
		// Each row view is built fresh to read its title. The photo, not the row, carries the
		// click that opens the detail.
		for (int i = 0; i < a.getCount(); i++) {
			View card = row(a, i);
			if (text(card, R.id.txtTitle).equals(title)) {
				card.findViewById(R.id.imagePhoto).performClick();
				final Discover_detailed shown = (Discover_detailed) TestApp.next();
				// Detail data is bound asynchronously; an empty title means the reply has not been
				// applied yet.
				waitFor(() -> text(shown.getWindow().getDecorView(), R.id.txtTitle).length() > 0);
				return shown;
			}
		}
		throw new AssertionError("no card " + title);
	}

	/** The grid of the pager's page for this tab. */
	static View page(ViewPager pager, int i) {
		// instantiateItem returns the fragment the adapter already holds for that position, so its
		// view is the page on screen; before that page is created, getView can be null.
		return ((DiscoveryList) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter())
				.instantiateItem(pager, i)).getView().findViewById(R.id.gridview);
	}

	/**
	 * Pops the next intent recorded by the shadow application. Each call consumes one, so tests
	 * read intents in the order they were started.
	 */
	static android.content.Intent started() {
		return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Logs in as the seller (the group that has "my discoveries") and opens them from the personal centre. */
	static my_discovery myDiscoveries() throws Exception {
		// Logs in before home() so the personal centre it opens shows the seller's entries.
		TestApp.login("shop@example.com", "123456");
		home().findViewById(R.id.my_menu).performClick();
		TestApp.next().findViewById(R.id.txt_mydiscovery).performClick();
		return (my_discovery) TestApp.next();
	}

	static org.robolectric.android.controller.ActivityController<? extends Activity> build(android.content.Intent i) throws Exception {
		// Builds the activity named by the intent's component and runs setup (create, start,
		// resume), so a test can follow an intent as the system would.
		return org.robolectric.Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}

	/** The device's media store: one picture in the album "Camera". */
	public static class Album extends android.content.ContentProvider {
		static String photo;

		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(android.net.Uri uri, String[] cols, String sel, String[] args, String order) {
			if (cols == null) { // the row of a photo the camera just saved
				android.database.MatrixCursor shot = new android.database.MatrixCursor(new String[] {"_id", "_data"});
				// Id 2 matches the Uri that insert() returns, so a capture that is looked up again
				// resolves to the same file.
				shot.addRow(new Object[] {"2", photo});
				return shot;
			}
			android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
			// Thumbnail queries get an empty cursor. Other queries get one row with "1", "7",
			// "Camera" and the path, which assumes the caller asked for exactly four columns in
			// that order.
			if (!uri.getPath().contains("thumbnails")) {
				c.addRow(new Object[] {"1", "7", "Camera", photo});
			}
			return c;
		}

		public String getType(android.net.Uri uri) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			// Every insert reports its new row as id 2, the same id query() gives for a null
			// projection.
			return android.net.Uri.withAppendedPath(uri, "2");
		}

		public int delete(android.net.Uri uri, String sel, String[] args) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues v, String sel, String[] args) {
			return 0;
		}
	}

	static void albumPhoto() throws Exception {
		// The file exists and is a real JPEG, so code that opens the path gets decodable image
		// data.
		java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
		java.io.FileOutputStream out = new java.io.FileOutputStream(f);
		android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Album.photo = f.getPath();
		// Must be registered before the publish screen opens its album picker.
		org.robolectric.Robolectric.setupContentProvider(Album.class, "media");
	}

	/** Sets up state in the backend stand-in directly, as another device would; returns the reply. */
	static String api(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// kv alternates names and values, and only the values are URL-encoded;
		// ("uid","4","type","1") gives uid=4&type=1. An odd count throws on the last name.
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// Writing to the output stream with doOutput set makes this a POST. The reply is read
		// whole as UTF-8, and an HTTP error status makes getInputStream throw.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("evmerio.backend") + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Makes sure the user likes the discovery (the like call toggles). */
	static void liked(String uid, String id) throws Exception {
		// Adds only when the check reply lacks "200"; calling add without checking would remove a
		// like that already exists.
		if (!api("/mapi-favorite/do-check", "uid", uid, "related_id", id, "type", "1").contains("\"200\"")) {
			api("/mapi-favorite/do-add", "uid", uid, "related_id", id, "type", "1");
		}
	}

	static View row(ListAdapter a, int i) {
		// A null convertView and parent make the adapter inflate a new row each time, so clicks go
		// to that new view's listeners, not to a row on screen.
		return a.getView(i, null, null);
	}

	static String text(View v, int id) {
		// Throws if the view has no such id or the id is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void browseShowsOneTabPerCategoryWithItsPagesAndOpensDetailAndSpace() throws Exception {
		// Four tabs, with the second labelled 美食; clicking it moves the pager to page 1.
		DiscoveryActivity d = discover();
		LinearLayout tabs = (LinearLayout) d.findViewById(R.id.linear_tab);
		assertEquals(4, tabs.getChildCount());
		assertEquals("美食", ((TextView) tabs.getChildAt(1)).getText().toString());
		ViewPager pager = (ViewPager) d.findViewById(R.id.myviewpager);
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		View food = page(pager, 1);
		ListAdapter a = grid(food, 1);
		assertEquals(1, a.getCount());
		assertEquals("把子肉", text(row(a, 0), R.id.txtTitle));
		// A goods item without a price shows 暂无 instead of a currency value.
		assertEquals("暂无", text(row(a, 0), R.id.txtprice));
		// Pulling up on a one-row category asks for the next page, which is empty, so the
		// last-page toast shows and the one row stays.
		pull(food, true);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(d.getString(R.string.already_last_page), ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.getCount());
		final Object shown = a.getItem(0);
		// Pulling down reloads page 1: the item object changes but the count stays 1, so a refresh
		// replaces the rows rather than appending them.
		pull(food, false);
		waitFor(() -> a.getItem(0) != shown);
		assertEquals("page 1 again, not added to what is shown", 1, a.getCount());

		// The photo opens the detail with the id as a String extra; the avatar opens the owner's
		// space with uid as an int extra.
		row(a, 0).findViewById(R.id.imagePhoto).performClick();
		android.content.Intent detail = started();
		assertEquals(Discover_detailed.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("id"));
		row(a, 0).findViewById(R.id.imageIcon).performClick();
		android.content.Intent space = started();
		assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(4, space.getIntExtra("uid", 0));
	}

	@Test
	public void detailShowsTheGoodsTogglesTheLikeAndOpensItsActions() throws Exception {
		TestApp.login("小鹿旅行", "123456");
		final Discover_detailed d = detail("东阿阿胶 250g");
		// Prices are shown as formatted doubles, with the sale price in txtprice and the other
		// price in txtprice1.
		assertEquals("￥238.0", text(d.getWindow().getDecorView(), R.id.txtprice));
		assertEquals("￥298.0", text(d.getWindow().getDecorView(), R.id.txtprice1));
		assertEquals("产地直发的东阿阿胶。", text(d.getWindow().getDecorView(), R.id.txtdesc));
		// The count text ends in 人. Because the user's starting like state is not fixed, the first
		// click may raise or lower it by one, and the second click must restore it exactly.
		final String likes = text(d.getWindow().getDecorView(), R.id.txt_like_num);
		d.findViewById(R.id.imag_like_normal).performClick();
		waitFor(() -> !likes.equals(text(d.getWindow().getDecorView(), R.id.txt_like_num)));
		int now = Integer.parseInt(text(d.getWindow().getDecorView(), R.id.txt_like_num).replace("人", ""));
		assertEquals(1, Math.abs(now - Integer.parseInt(likes.replace("人", ""))));
		d.findViewById(R.id.imag_like_normal).performClick();
		waitFor(() -> likes.equals(text(d.getWindow().getDecorView(), R.id.txt_like_num)));

		// The comments tab shows the list and hides the image section.
		d.findViewById(R.id.txt_comments1).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.mylistview).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.linear_image).getVisibility());
		d.findViewById(R.id.linear_comment_normal).performClick();
		android.content.Intent i = started();
		assertEquals(comment_activity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getExtras().get("id"));
		assertNotNull(i.getExtras().get("time"));
		d.findViewById(R.id.txtmerchants).performClick();
		i = started();
		assertEquals(SellerDiscover.class.getName(), i.getComponent().getClassName());
		assertEquals(4, i.getIntExtra("uid", 0));
		d.findViewById(R.id.imag_customer).performClick();
		i = started();
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4", i.getStringExtra("userId"));
		// Buy now passes a one-item cart whose price is the sale price as text, 238.0.
		d.findViewById(R.id.txt_buyNow).performClick();
		i = started();
		assertEquals(OrdersSubmit.class.getName(), i.getComponent().getClassName());
		assertEquals("238.0", ((java.util.List<java.util.Map<String, String>>) i.getSerializableExtra("cartlist")).get(0).get("price"));
		d.findViewById(R.id.img_share_normal).performClick();
		// Share first opens a chooser; the success toast comes afterwards, so the wait follows the
		// chooser check.
		assertEquals(android.content.Intent.ACTION_CHOOSER, started().getAction());
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())); // the share's answer comes within this test
	}

	@Test
	public void searchByHotKeywordTypedWordOrRegionEndsInTheMatchingGoods() throws Exception {
		discover().findViewById(R.id.image_search).performClick();
		DiscoverSerach s = (DiscoverSerach) TestApp.next();
		final android.widget.GridLayout keys = (android.widget.GridLayout) s.findViewById(R.id.gridlayout_keyword);
		// The five hot keywords load asynchronously; the first, 阿胶, lists exactly one goods item.
		waitFor(() -> keys.getChildCount() == 5);
		assertEquals("阿胶", ((TextView) keys.getChildAt(0)).getText().toString());
		keys.getChildAt(0).performClick();
		Activity seller = TestApp.next();
		ListAdapter a = grid(seller.findViewById(R.id.gridview), 1);
		assertEquals(1, a.getCount());
		assertEquals("东阿阿胶 250g", text(row(a, 0), R.id.txtTitle));
		// For one pull, the backend property points where the request fails, then finally restores
		// it so later steps reach the backend again. The failed next page must leave the grid
		// visible.
		String backend = System.getProperty("evmerio.backend");
		System.setProperty("evmerio.backend", "http://127.0.0.1:9");
		try {
			pull(seller.findViewById(R.id.gridview), true);
			StartApp.run(1000);
		} finally {
			System.setProperty("evmerio.backend", backend);
		}
		assertEquals("a failed next page keeps the goods shown", View.VISIBLE, seller.findViewById(R.id.gridview).getVisibility());
		android.widget.EditText typed = (android.widget.EditText) s.findViewById(R.id.edit_title);
		// Searching with nothing typed opens a result screen where the empty view shows and the
		// grid is hidden.
		typed.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		final Activity none = TestApp.next();
		waitFor(() -> none.findViewById(R.id.view_empty_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.gridview).getVisibility());
		// The same search screen is reused: typing a word and searching again finds its goods.
		typed.setText("泰山");
		typed.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		Activity found = TestApp.next();
		assertEquals("泰山板栗 1kg", text(row(grid(found.findViewById(R.id.gridview), 1), 0), R.id.txtTitle));

		s.findViewById(R.id.txt_regions).performClick();
		DiscoverCityActivity c = (DiscoverCityActivity) TestApp.next();
		android.widget.ListView cities = (android.widget.ListView) c.findViewById(R.id.city_display);
		View blade = c.findViewById(R.id.city_myletterlistview);
		// The touch lands at 3.5/27 of the letter bar's height, the middle of its fourth of 27
		// equal slots, and the list scrolls so that C's first entry, Canada, is on top.
		blade.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, blade.getHeight() * 3.5f / 27, 0));
		StartApp.run(100);
		assertEquals("the letter C", "Canada", cities.getItemAtPosition(cities.getFirstVisiblePosition()));
		// Row 14 of this list is China; picking it opens SellerDiscover with that name as
		// keywords.
		cities.getAdapter().getView(14, null, cities).findViewById(R.id.city_item).performClick();
		android.content.Intent region = started();
		assertEquals(SellerDiscover.class.getName(), region.getComponent().getClassName());
		assertEquals("China", region.getStringExtra("keywords"));
	}

	@Test
	public void publishWithAnAlbumPhotoAndAPlaceShowsThePostInMyListDetailAndRegionSearch() throws Exception {
		// The album provider must exist before the publish form's picker queries it.
		albumPhoto();
		myDiscoveries().findViewById(R.id.image_price).performClick();
		org.robolectric.android.controller.ActivityController<? extends Activity> ctl = build(started());
		final PublishDiscovery p = (PublishDiscovery) ctl.get();
		final GridView cates = (GridView) p.findViewById(R.id.grv_descovery_type);
		waitFor(() -> cates.getAdapter() != null);
		cates.performItemClick(cates.getAdapter().getView(2, null, cates), 2, 2);
		org.robolectric.Shadows.shadowOf(p).setCurrentFocus(p.findViewById(R.id.edit_title)); // the device focuses the first field
		GridView photos = (GridView) p.findViewById(R.id.grv_photo);
		// Position 0 is the add slot while no photo is chosen. It opens a popup whose Photo entry
		// leads to the album list, then to the picture grid.
		photos.performItemClick(null, 0, 0);
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Activity album = TestApp.next();
		((GridView) album.findViewById(R.id.myGridView)).performItemClick(null, 0, 0);
		Activity pick = TestApp.next();
		((GridView) pick.findViewById(R.id.myGridView)).performItemClick(null, 0, 0);
		pick.findViewById(R.id.image_add).performClick();
		assertTrue(pick.isFinishing());
		// The form picks up the selection on resume; the grid then holds the photo plus the add
		// slot, 2 items, and position 0 now opens the photo viewer.
		ctl.pause().resume();
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		android.content.Intent view = started();
		assertEquals(PhotoActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(0, view.getIntExtra("ID", -1));

		p.findViewById(R.id.txtLocation).performClick();
		android.content.Intent ask = started();
		Activity places = build(ask).get();
		android.widget.ListView list = (android.widget.ListView) places.findViewById(R.id.city_display);
		list.getAdapter().getView(0, null, list).findViewById(R.id.city_item).performClick();
		// The picker's result is handed to the form by hand, as the system would do when the place
		// screen finishes.
		org.robolectric.Shadows.shadowOf(p).receiveResult(ask, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(places).getResultIntent());
		assertEquals("China", text(p.getWindow().getDecorView(), R.id.txtLocation));
		// The nanoTime suffix keeps this title unique across runs, so the checks below match only
		// this post.
		final String title = "手编草帽 " + System.nanoTime();
		((TextView) p.findViewById(R.id.edit_title)).setText(title);
		((TextView) p.findViewById(R.id.edit_content)).setText("麦秆手工编织。");
		((TextView) p.findViewById(R.id.edit_price)).setText("80");
		((TextView) p.findViewById(R.id.edit_price1)).setText("66");
		// Submitting uploads the post and finishes the form; the seller's list opens next with the
		// new post first.
		p.findViewById(R.id.image_add).performClick();
		waitFor(() -> p.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Activity mine = TestApp.next();
		ListAdapter a = grid(mine.findViewById(R.id.gridview), 1);
		assertEquals(title, text(row(a, 0), R.id.txtTitle));
		((PullToRefreshGridView) mine.findViewById(R.id.gridview)).getRefreshableView().performItemClick(null, 0, 0);
		final Activity detail = TestApp.next();
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.txtTitle).equals(title));
		// The detail's main price is the value typed into edit_price1 (66 becomes ￥66.0), not the
		// one in edit_price.
		assertEquals("￥66.0", text(detail.getWindow().getDecorView(), R.id.txtprice));

		// A fresh search screen, built directly, checks that the new post is found by its region.
		android.content.Intent search = new android.content.Intent(RuntimeEnvironment.getApplication(), DiscoverSerach.class);
		build(search).get().findViewById(R.id.txt_regions).performClick();
		Activity cities = TestApp.next();
		list = (android.widget.ListView) cities.findViewById(R.id.city_display);
		list.getAdapter().getView(0, null, list).findViewById(R.id.city_item).performClick();
		assertEquals(title, text(row(grid(TestApp.next().findViewById(R.id.gridview), 1), 0), R.id.txtTitle));
	}

	@Test
	public void myDiscoveryIsDeletedAfterTheConfirmDialog() throws Exception {
		String title = "临时发布 " + System.nanoTime();
		// The post is created through the API as uid 4, the seller, so the test owns a row it can
		// delete.
		api("/mapi-discover/do-add", "uid", "4", "cate_id", "4", "title", title, "content", "x", "price", "2", "saleprice", "1");
		final my_discovery mine = myDiscoveries();
		GridView g = ((PullToRefreshGridView) mine.findViewById(R.id.gridview)).getRefreshableView();
		final ListAdapter a = grid(mine.findViewById(R.id.gridview), 1);
		assertEquals(title, text(row(a, 0), R.id.txtTitle));
		final int n = a.getCount();
		// Waiting for the last-page toast means the loaded rows are the whole list, so n counts
		// them all.
		pull(mine.findViewById(R.id.gridview), true);
		waitFor(() -> mine.getString(R.string.already_last_page).equals(ShadowToast.getTextOfLatestToast()));
		// The long press must report itself handled; the confirmation is an activity started for a
		// result.
		assertTrue("handled: the detail does not open too", g.getOnItemLongClickListener().onItemLongClick(g, row(a, 0), 0, 0));
		android.content.Intent ask = started();
		assertEquals(AlertDialog.class.getName(), ask.getComponent().getClassName());
		Activity dialog = build(ask).get();
		dialog.findViewById(R.id.btn_confirm).performClick();
		// The dialog's result code is passed back by hand; the confirm result makes the list
		// delete the post and drop its row.
		org.robolectric.Shadows.shadowOf(mine).receiveResult(ask, org.robolectric.Shadows.shadowOf(dialog).getResultCode(), null);
		waitFor(() -> a.getCount() == n - 1);
		assertNotEquals(title, text(row(a, 0), R.id.txtTitle));
		// The backend must no longer list the title among uid 4's first 100 posts.
		assertFalse(api("/mapi-discover/do-list", "uid", "4", "page_size", "100").contains(title));
	}

	@Test
	public void commentThreadReadsPostsAndDeletesOnesOwnComment() throws Exception {
		TestApp.login("小鹿旅行", "123456");
		detail("泰山板栗 1kg").findViewById(R.id.linear_comment_normal).performClick();
		final comment_activity c = (comment_activity) build(started()).get();
		final android.widget.ListView list = (android.widget.ListView) c.findViewById(R.id.mylistview);
		// One second of loading before the count is read, so before holds the thread as it stands.
		StartApp.run(1000);
		final int before = list.getAdapter().getCount();
		String words = "板栗很香 " + System.nanoTime();
		((TextView) c.findViewById(R.id.edit_content)).setText(words);
		org.robolectric.Shadows.shadowOf(c).setCurrentFocus(c.findViewById(R.id.edit_content));
		c.findViewById(R.id.btn_send).performClick();
		waitFor(() -> list.getAdapter().getCount() == before + 1);
		View mineRow = list.getAdapter().getView(0, null, list);
		assertEquals(words, text(mineRow, R.id.txtdesc));
		// The user's own new comment comes first and shows txtreply, the control used here to
		// delete it.
		assertEquals(View.VISIBLE, mineRow.findViewById(R.id.txtreply).getVisibility());
		assertTrue(api("/mapi-comment/do-list", "related_id", "2", "type", "1").contains(words));
		mineRow.findViewById(R.id.txtreply).performClick();
		// Deleting a comment confirms in a Dialog, unlike the AlertDialog activity used for posts.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> list.getAdapter().getCount() == before);
		assertFalse(api("/mapi-comment/do-list", "related_id", "2", "type", "1").contains(words));
	}

	@Test
	public void myCommentsFromTheUserCentreAndMyLikesFromThePersonalCentre() throws Exception {
		TestApp.login("小鹿旅行", "123456");
		String words = "海鲜不错 " + System.nanoTime();
		// Seeds a comment from uid 1 to uid 4 on discovery 3 and a like from uid 1 on the same
		// discovery, so the lists opened below have known entries.
		api("/mapi-comment/do-add", "uid", "1", "to_uid", "4", "related_id", "3", "type", "1", "content", words);
		liked("1", "3");
		MainActivity main = home();
		((com.evmerio.Widgets.HeaderView) main.findViewById(R.id.headerview)).getbakBtn().performClick();
		main.findViewById(R.id.menu_user).performClick();
		TestApp.next().findViewById(R.id.txt_mycomments).performClick();
		Activity comments = TestApp.next();
		final android.widget.ListView list = (android.widget.ListView) comments.findViewById(R.id.mylistview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(words, text(list.getAdapter().getView(0, null, list), R.id.txtdesc));
		// Tapping a comment opens its thread with the discovery id and the comment text as extras.
		list.performItemClick(null, 0, 0);
		android.content.Intent thread = started();
		assertEquals(comment_activity.class.getName(), thread.getComponent().getClassName());
		assertEquals("3", thread.getStringExtra("id"));
		assertEquals(words, thread.getStringExtra("content"));

		main.findViewById(R.id.my_menu).performClick();
		TestApp.next().findViewById(R.id.txt_mylike).performClick();
		ListAdapter likes = grid(TestApp.next().findViewById(R.id.gridview), 1);
		boolean found = false;
		// Other likes may be present, so the expected row is searched for by its description
		// instead of being assumed first.
		for (int i = 0; i < likes.getCount(); i++) {
			found |= text(row(likes, i), R.id.txtdesc).equals("青岛海鲜干货礼盒");
		}
		assertTrue(found);
	}

	@Test
	public void aSellersSpaceShowsItsLikesAndDiscoveriesTabs() throws Exception {
		// Seller 4 likes discovery 3 so that its space has a like to show.
		liked("4", "3");
		DiscoveryActivity d = discover();
		ListAdapter a = grid(page((ViewPager) d.findViewById(R.id.myviewpager), 1), 1);
		row(a, 0).findViewById(R.id.imageIcon).performClick();
		final SpaceActivity space = (SpaceActivity) TestApp.next();
		final ViewPager pager = (ViewPager) space.findViewById(R.id.myviewpager);
		StartApp.run(1000);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, space.findViewById(R.id.txtdiscover).getVisibility());
		// Page 2 holds the discoveries grid; it must show as many items as the backend reply has
		// "title" keys for uid 4 (split length minus one).
		ListAdapter goods = grid(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.myGridView), 5);
		assertEquals(api("/mapi-discover/do-list", "uid", "4", "page_size", "100").split("\"title\"").length - 1, goods.getCount());
		space.findViewById(R.id.txtlike).performClick();
		ListAdapter likes = grid(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.myGridView), 1);
		assertEquals("青岛海鲜干货礼盒", text(row(likes, 0), R.id.txtdesc));
	}

	@Test
	public void evaluatingAPurchasedItemPostsTheGradeAndText() throws Exception {
		TestApp.login("小鹿旅行", "123456");
		// One seller group with one goods item, so the evaluation screen builds exactly one form
		// row.
		com.evmerio.Models.OrderList order = new com.google.gson.Gson().fromJson("{\"id\":\"1\",\"items\":[{\"salerid\":\"4\",\"user_name\":\"齐鲁特产铺\","
				+ "\"goods_list\":[{\"id\":\"4\",\"title\":\"章丘大葱 5kg\",\"image\":\"\"}]}]}", com.evmerio.Models.OrderList.class);
		Activity e = build(new android.content.Intent(RuntimeEnvironment.getApplication(), DiscoverEvaluation.class).putExtra("orderList", order)).get();
		LinearLayout rows = (LinearLayout) e.findViewById(R.id.linear_order);
		assertEquals(1, rows.getChildCount());
		View form = rows.getChildAt(0);
		form.findViewById(R.id.btn_evaluation).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.relative_evaluation).getVisibility());
		((android.widget.RatingBar) form.findViewById(R.id.ratbat_evaluation)).setProgress(4);
		String words = "大葱很新鲜，推荐 " + System.nanoTime();
		((TextView) form.findViewById(R.id.edit_content)).setText(words);
		form.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		String list = api("/mapi-comment/do-list", "related_id", "4", "type", "1");
		assertTrue(list.contains(words));
		assertTrue(list.contains("\"grade\":\"4\""));
		final Activity goods = build(new android.content.Intent(RuntimeEnvironment.getApplication(), Discover_detailed.class).putExtra("id", "4").putExtra("type", "1")).get();
		goods.findViewById(R.id.txt_comments1).performClick();
		final android.widget.ListView shown = (android.widget.ListView) goods.findViewById(R.id.mylistview);
		waitFor(() -> shown.getAdapter().getCount() > 0);
		View top = shown.getAdapter().getView(0, null, shown);
		assertEquals(words, text(top, R.id.txt_comments));
		assertEquals(4f, ((android.widget.RatingBar) top.findViewById(R.id.ratbat_evaluation)).getRating(), 0.01);
		final Object first = shown.getAdapter().getItem(0);
		int n = shown.getAdapter().getCount();
		// Switching to details and back reloads the comments: the first item is a new object, but
		// the count stays n.
		goods.findViewById(R.id.txtdetailed).performClick();
		goods.findViewById(R.id.txt_comments1).performClick();
		waitFor(() -> shown.getAdapter().getItem(0) != first);
		assertEquals("the comments once, not again on top", n, shown.getAdapter().getCount());
	}
}
