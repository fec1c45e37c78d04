/*
 * Robolectric tests of the discovery screens, run against the backend through the static helpers
 * imported from DiscoveryJobsTest (api, build, detail, db, text, waitFor, started, albumPhoto). A
 * test resets the app, logs in with a seeded account where it needs one, builds activities from
 * intents and clicks through them. It then checks toasts, views, the local shopping table or a
 * fresh backend query. Posts a test creates carry a nanoTime suffix so runs don't mix, and those
 * made through the raw API are deleted in finally blocks so a failed assertion leaves nothing
 * behind.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerio.Utils.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.evmerio.app.DiscoveryJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the discovery jobs rest on: pages loading at once, one seller per cart, publish checks, like state, comment deletion, the space's tabs, the login gate. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTestRules {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts from what TestApp.reset leaves, whatever order
		// the tests run in.
		TestApp.reset();
	}

	/**
	 * Extras come as alternating key/value strings: open(X, "id", "4", "type", "1") puts id="4"
	 * and type="1". Values always arrive as Strings, never ints. An odd number of extras throws
	 * ArrayIndexOutOfBoundsException when the last key is read.
	 */
	static Activity open(Class<? extends Activity> cls, String... extras) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return build(i).get();
	}

	/** A discovery of another seller, as that seller's app would publish it; returns its id. */
	static String otherSellersPost(String title) throws Exception {
		// Posts through the raw API as user 3 with list price 30 and sale price 25; the cart test
		// relies on the sale price.
		String reply = api("/mapi-discover/do-add", "uid", "3", "cate_id", "1", "title", title, "content", "x", "price", "30", "saleprice", "25");
		// Takes the digits out of a reply containing "result":"57", giving 57. If the pattern
		// doesn't match, replaceAll returns the whole reply unchanged, and the raw text would then
		// be used as the id.
		String id = reply.replaceAll(".*\"result\":\"(\\d+)\".*", "$1");
		// Attaches a three-byte image through the app's own upload helper so the post carries a
		// photo.
		org.apache.http.entity.mime.MultipartEntity photo = new org.apache.http.entity.mime.MultipartEntity();
		photo.addPart("uid", new org.apache.http.entity.mime.content.StringBody("3"));
		photo.addPart("discover_id", new org.apache.http.entity.mime.content.StringBody(id));
		photo.addPart("image", new org.apache.http.entity.mime.content.ByteArrayBody(new byte[] {1, 2, 3}, "tea.jpg"));
		com.evmerio.APIHelper.Discovery.uploadImage(photo);
		return id;
	}

	@Test
	public void theCartHoldsOneSellersGoodsAndTheBadgeCountsThem() throws Exception {
		TestApp.login("小鹿旅行", "123456");
		String id = otherSellersPost("崂山绿茶 " + System.nanoTime());
		try {
			// The same seeded goods is added twice and must end up as one row with number 2, not
			// as two rows.
			final Discover_detailed d = detail("泰山板栗 1kg");
			d.findViewById(R.id.linear_cart).performClick();
			// Waiting for the badge to read 1 lets the first add finish before the second click.
			waitFor(() -> "1".equals(text(d.getWindow().getDecorView(), R.id.txt_cart_num)));
			d.findViewById(R.id.linear_cart).performClick();
			assertEquals(1, db().SelectShopping().size());
			assertEquals("the same goods twice", "2", db().SelectShopping().get(0).get("number"));
			// Adding the other seller's post must replace the cart. That leaves one row whose
			// goods_id is that post and whose price is the sale price 25, stored as "25.0", not
			// the list price 30.
			final Activity other = open(Discover_detailed.class, "id", id, "type", "1");
			waitFor(() -> text(other.getWindow().getDecorView(), R.id.txtTitle).length() > 0);
			other.findViewById(R.id.linear_cart).performClick();
			assertEquals("another seller empties the cart first", 1, db().SelectShopping().size());
			assertEquals(id, db().SelectShopping().get(0).get("goods_id"));
			assertEquals("25.0", db().SelectShopping().get(0).get("price"));
			// A freshly built browse screen must show the badge, counting the single remaining
			// row.
			Activity browse = open(DiscoveryActivity.class);
			assertEquals(View.VISIBLE, browse.findViewById(R.id.txt_cart_num).getVisibility());
			assertEquals("1", text(browse.getWindow().getDecorView(), R.id.txt_cart_num));
		} finally {
			// Runs even when an assertion fails, so the other seller's post never outlives the
			// test.
			api("/mapi-discover/do-delete", "uid", "3", "id", id);
		}
	}

	@Test
	public void publishRefusesEachMissingFieldInOrderAndRemovesThePostWhenAnUploadFails() throws Exception {
		TestApp.login("shop@example.com", "123456");
		final Activity p = open(PublishDiscovery.class);
		final android.widget.GridView cates = (android.widget.GridView) p.findViewById(R.id.grv_descovery_type);
		// The category grid gets its adapter only after a load, so the test waits before clicking
		// anything.
		waitFor(() -> cates.getAdapter() != null);
		// Each row holds the value to set, the target view id as text, and the toast expected
		// after tapping publish. Because the checks fire in order, a row only passes once every
		// earlier field is filled. The 301-character description triggers the 300 limit before the
		// next row replaces it with a short text.
		String[][] steps = {
				{null, null, "请至少选择一张图片 ！"},
				{"photo", null, "请填写标题信息！"},
				{"title", String.valueOf(R.id.edit_title), "请填写描述信息！"},
				{new String(new char[301]).replace('\0', '字'), String.valueOf(R.id.edit_content), "描述不能超过300字符！"},
				{"麦秆手工编织。", String.valueOf(R.id.edit_content), "请填写价格信息！"},
				{"80", String.valueOf(R.id.edit_price), "请填写折后价格信息！"},
				{"66", String.valueOf(R.id.edit_price1), "请选择分类 ！"}};
		String title = "坏图片 " + System.nanoTime();
		for (String[] step : steps) {
			// Adds a path to a file that doesn't exist. The checks only need Bimp.drr to be
			// non-empty, and the second publish below, with the backend reachable, can only fail
			// on this file.
			if ("photo".equals(step[0])) {
				Bimp.drr.add(RuntimeEnvironment.getApplication().getCacheDir() + "/missing.jpg");
			} else if (step[1] != null) {
				((TextView) p.findViewById(Integer.parseInt(step[1]))).setText(step[0].equals("title") ? title : step[0]);
			}
			p.findViewById(R.id.image_add).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// Picking the first category clears the last check, so the next tap really publishes.
		cates.performItemClick(cates.getAdapter().getView(0, null, cates), 0, 0);
		// Points the app at an address nothing answers on for one attempt, then restores the saved
		// value. If the property was unset, setProperty with a null value throws
		// NullPointerException in the finally block.
		String backend = System.getProperty("evmerio.backend");
		System.setProperty("evmerio.backend", "http://127.0.0.1:9");
		try { // the server out of reach
			p.findViewById(R.id.image_add).performClick();
			waitFor(() -> "上传失败请查看网络状态!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("evmerio.backend", backend);
		}
		// With the toast cleared, the wait below can only be satisfied by a new failure toast.
		ShadowToast.reset();
		p.findViewById(R.id.image_add).performClick();
		waitFor(() -> "上传失败请查看网络状态!".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed upload the screen stays open for another try.
		assertFalse(p.isFinishing());
		// The backend listing of up to 100 posts must not contain the unique title. So the post
		// created before the image upload failed was deleted again.
		assertFalse("the post is removed again", api("/mapi-discover/do-list", "uid", "4", "page_size", "100").contains(title));
	}

	@Test
	public void aLikeStaysAfterReopeningUntilItIsToggledOff() throws Exception {
		TestApp.login("海边的猫", "123456");
		// Two rounds toggle the like one way and then back. Both directions are checked, and the
		// backend ends as it began.
		for (int round = 0; round < 2; round++) {
			final Activity d = open(Discover_detailed.class, "id", "4", "type", "1");
			waitFor(() -> text(d.getWindow().getDecorView(), R.id.txtTitle).length() > 0);
			// Extra looper time lets the icon show the state loaded with the detail before it is
			// recorded.
			StartApp.run(500);
			final ImageView like = (ImageView) d.findViewById(R.id.imag_like_normal);
			// The drawable's source resource id tells the on and off icons apart.
			final int was = shadowOf(like.getDrawable()).getCreatedFromResId();
			d.findViewById(R.id.imag_like_normal).performClick();
			waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() != was);
			final Activity again = open(Discover_detailed.class, "id", "4", "type", "1");
			final ImageView shown = (ImageView) again.findViewById(R.id.imag_like_normal);
			// now is read from the first screen's icon after the toggle. The reopened screen must
			// come to show the same resource.
			final int now = shadowOf(like.getDrawable()).getCreatedFromResId();
			waitFor(() -> shown.getDrawable() != null && shadowOf(shown.getDrawable()).getCreatedFromResId() == now);
			// The on icon must agree with the backend's favourite check for user 3 on item 4,
			// whose reply contains "200" when the like exists.
			assertEquals(now == R.drawable.icon_link_on, api("/mapi-favorite/do-check", "uid", "3", "related_id", "4", "type", "1").contains("\"200\""));
		}
	}

	@Test
	public void onlyTheAuthorOrTheItemsOwnerIsOfferedToDeleteAComment() throws Exception {
		String words = "看起来不错 " + System.nanoTime();
		// A comment from user 3 to user 4 on item 1, with unique text so it can be found in the
		// list.
		api("/mapi-comment/do-add", "uid", "3", "to_uid", "4", "related_id", "1", "type", "1", "content", words);
		// Each viewer is paired with the expected visibility of the reply/delete control. Two
		// accounts, the comment's author and the item's owner, see it; the third sees it gone.
		String[][] viewers = {{"小鹿旅行", "" + View.GONE}, {"shop@example.com", "" + View.VISIBLE}, {"海边的猫", "" + View.VISIBLE}};
		for (String[] viewer : viewers) {
			// Reset and delUser run between viewers so the previous login doesn't stay in the
			// local database.
			TestApp.reset();
			db().delUser();
			TestApp.login(viewer[0], "123456");
			// as My comments opens it: ids as text
			Activity c = open(comment_activity.class, "uid", "4", "id", "1", "content", "c", "time", "", "type", "1");
			final ListView list = (ListView) c.findViewById(R.id.mylistview);
			waitFor(() -> list.getAdapter().getCount() > 0);
			// Row 0 must be the comment just added, identified by its unique text.
			View top = list.getAdapter().getView(0, null, list);
			assertEquals(words, text(top, R.id.txtdesc));
			assertEquals(viewer[0], Integer.parseInt(viewer[1]), top.findViewById(R.id.txtreply).getVisibility());
		}
	}

	@Test
	public void theSpaceOfAUserOutsideTheSellerGroupHasNoDiscoveriesTab() throws Exception {
		// uid and index go in as ints here, unlike open(), which only puts strings.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SpaceActivity.class).putExtra("uid", 1).putExtra("index", 1);
		final SpaceActivity space = (SpaceActivity) build(i).get();
		// Once the user's group is known the discoveries tab label is hidden, and the pager must
		// then hold two pages.
		waitFor(() -> space.findViewById(R.id.txtdiscover).getVisibility() == View.GONE);
		assertEquals(2, ((android.support.v4.view.ViewPager) space.findViewById(R.id.myviewpager)).getAdapter().getCount());
	}

	@Test
	public void screensOfOnesOwnOpenTheLoginScreenAndCloseWhenLoggedOut() throws Exception {
		Class<?>[] screens = {My_Commnet.class, my_discovery.class, My_Like.class, OrdersSubmit.class, UpOrderPrice.class, MyOrderDetail.class};
		for (Class<?> screen : screens) {
			// Only create() runs. With no one logged in after the reset, each screen must already
			// start the login screen and finish in onCreate.
			Activity shown = org.robolectric.Robolectric.buildActivity(screen.asSubclass(Activity.class)).create().get();
			assertEquals(screen.getName(), LoginActivity.class.getName(), TestApp.nextName());
			assertTrue(screen.getName() + " closes: after the login it would show nothing", shown.isFinishing());
		}
	}

	@Test
	public void aDetailWithoutPhotosShowsItsGoodsAndOneThatFailedToLoadOffersNoActions() throws Exception {
		TestApp.login("小鹿旅行", "123456");
		final String title = "无图的草帽 " + System.nanoTime();
		// Posted as user 4 with no image upload, so the detail has no photos.
		String id = api("/mapi-discover/do-add", "uid", "4", "cate_id", "4", "title", title, "content", "x", "price", "2", "saleprice", "1")
				.replaceAll(".*\"result\":\"(\\d+)\".*", "$1");
		try {
			final Activity d = open(Discover_detailed.class, "id", id, "type", "1");
			waitFor(() -> text(d.getWindow().getDecorView(), R.id.txtTitle).equals(title));
			// The sale price 1 is shown as a double after the yuan sign.
			assertEquals("￥1.0", text(d.getWindow().getDecorView(), R.id.txtprice));
			d.findViewById(R.id.txtmerchants).performClick();
			// Tapping the merchant opens the seller's space with uid 4 as an int extra.
			assertEquals(4, started().getIntExtra("uid", 0));
		} finally {
			api("/mapi-discover/do-delete", "uid", "4", "id", id);
		}
		// Reopened after deletion, the load fails. The test waits for the loading dialog to close
		// before tapping.
		Activity gone = open(Discover_detailed.class, "id", id, "type", "1");
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// None of cart, buy now or merchant may start a screen or add a cart row.
		for (int action : new int[] {R.id.linear_cart, R.id.txt_buyNow, R.id.txtmerchants}) {
			gone.findViewById(action).performClick();
		}
		assertNull(started());
		assertTrue(db().SelectShopping().isEmpty());
	}

	@Test
	public void aCameraShotJoinsThePhotosToPublish() throws Exception {
		albumPhoto();
		TestApp.login("shop@example.com", "123456");
		org.robolectric.android.controller.ActivityController<? extends Activity> ctl = build(new Intent(RuntimeEnvironment.getApplication(), PublishDiscovery.class));
		Activity p = ctl.get();
		shadowOf(p).setCurrentFocus(p.findViewById(R.id.edit_title));
		android.widget.GridView photos = (android.widget.GridView) p.findViewById(R.id.grv_photo);
		// Position 0 is the add tile while no photo is chosen; tapping it opens the popup with the
		// camera item.
		photos.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result data is null, as when a capture has written straight to its output file.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		// After pause and resume the screen picks up the shot: the grid holds the photo plus the
		// add tile (2), and Bimp.drr holds one path.
		ctl.pause().resume();
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals(1, Bimp.drr.size());
		assertTrue(new java.io.File(Bimp.drr.get(0)).exists());
		byte[] shot = java.nio.file.Files.readAllBytes(new java.io.File(Album.photo).toPath());
		// Each copy is zero-padded by Arrays.copyOf to 2100 KiB, which is 2,150,400 bytes against
		// the 2024 KiB limit of 2,072,576 checked below.
		for (int n = 0; n < 2; n++) { // two photos in a row over the size limit
			java.io.File big = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "BIG_" + n + ".jpg");
			java.nio.file.Files.write(big.toPath(), java.util.Arrays.copyOf(shot, 2100 * 1024));
			Bimp.drr.add(big.getPath());
		}
		// After the next resume all three files must be at most 2024 KiB, so the two big ones were
		// shrunk in place.
		ctl.pause().resume();
		assertEquals(3, Bimp.drr.size());
		for (String path : Bimp.drr) {
			assertTrue(path, new java.io.File(path).length() <= 2024 * 1024);
		}
	}

	@Test
	public void pagesLoadingAtOnceEachListTheirOwnCategory() throws Exception {
		// Each category's titles, loaded alone, serve as the expected answer for the concurrent
		// loads.
		String[] alone = new String[4];
		for (int c = 0; c < 4; c++) alone[c] = titles(c + 1);
		// A sanity check that categories 1 and 2 really differ, so a swapped result would show.
		assertTrue(alone[0].contains("泰山板栗 1kg") && !alone[0].contains("把子肉") && alone[1].contains("把子肉"));
		// the pager loads every category's page at once, each on its own thread (DiscoveryList)
		for (int round = 0; round < 50; round++) {
			// atOnce runs four loads together, with pages 0..3 mapping to categories 1..4, and
			// returns the results by page. Fifty rounds make a shared-state race likely to surface
			// as a mixed-up array.
			assertArrayEquals(alone, com.evmerio.APIHelper.ApiLayerTest.atOnce(4, page -> titles(page + 1)));
		}
	}

	static String titles(int cate) {
		StringBuilder b = new StringBuilder();
		// Page 1, 20 per page, the given category, an empty string and 0. Titles are joined with
		// '|', so comparing the strings compares whole lists, order included.
		for (com.evmerio.Models.DiscoveryListModel d : new com.evmerio.APIHelper.Discovery().discoveryList(1, 20, cate, "", 0).getResultData()) {
			b.append(d.getTitle()).append('|');
		}
		return b.toString();
	}
}
