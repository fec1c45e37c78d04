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

	static ExecSql db() {
		return ExecSql.getExecSql(RuntimeEnvironment.getApplication());
	}

	/** Runs the looper until the condition holds (about ten seconds at most). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			StartApp.run(100);
		}
		assertTrue("timed out", done.call());
	}

	/** Launches the app past the splash and guide to the home screen. */
	static MainActivity home() throws Exception {
		db().addConfig("true", "true", "true", "1");
		Activity shown = StartApp.launch(2500);
		assertTrue(shown instanceof MainActivity);
		return (MainActivity) shown;
	}

	/** Home, then its Discover entry. */
	static DiscoveryActivity discover() throws Exception {
		home().findViewById(R.id.linear_discover).performClick();
		final DiscoveryActivity d = (DiscoveryActivity) TestApp.next();
		waitFor(() -> ((ViewPager) d.findViewById(R.id.myviewpager)).getAdapter() != null);
		return d;
	}

	/** The pull-to-refresh grid's adapter, once it holds at least min rows. */
	static ListAdapter grid(final View grid, final int min) throws Exception {
		final GridView g = ((PullToRefreshGridView) grid).getRefreshableView();
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() >= min);
		return g.getAdapter();
	}

	/** Pulls the grid up (next page) or down (first page) as a user's swipe would. */
	@SuppressWarnings("unchecked")
	static void pull(View grid, boolean up) throws Exception {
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
		for (int i = 0; i < a.getCount(); i++) {
			View card = row(a, i);
			if (text(card, R.id.txtTitle).equals(title)) {
				card.findViewById(R.id.imagePhoto).performClick();
				final Discover_detailed shown = (Discover_detailed) TestApp.next();
				waitFor(() -> text(shown.getWindow().getDecorView(), R.id.txtTitle).length() > 0);
				return shown;
			}
		}
		throw new AssertionError("no card " + title);
	}

	/** The grid of the pager's page for this tab. */
	static View page(ViewPager pager, int i) {
		return ((DiscoveryList) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter())
				.instantiateItem(pager, i)).getView().findViewById(R.id.gridview);
	}

	static android.content.Intent started() {
		return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static View row(ListAdapter a, int i) {
		return a.getView(i, null, null);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void browseShowsOneTabPerCategoryWithItsPagesAndOpensDetailAndSpace() throws Exception {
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
		assertEquals("暂无", text(row(a, 0), R.id.txtprice));
		pull(food, true);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(d.getString(R.string.already_last_page), ShadowToast.getTextOfLatestToast());
		assertEquals(1, a.getCount());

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
		assertEquals("￥238.0", text(d.getWindow().getDecorView(), R.id.txtprice));
		assertEquals("￥298.0", text(d.getWindow().getDecorView(), R.id.txtprice1));
		assertEquals("产地直发的东阿阿胶。", text(d.getWindow().getDecorView(), R.id.txtdesc));
		final String likes = text(d.getWindow().getDecorView(), R.id.txt_like_num);
		d.findViewById(R.id.imag_like_normal).performClick();
		waitFor(() -> !likes.equals(text(d.getWindow().getDecorView(), R.id.txt_like_num)));
		int now = Integer.parseInt(text(d.getWindow().getDecorView(), R.id.txt_like_num).replace("人", ""));
		assertEquals(1, Math.abs(now - Integer.parseInt(likes.replace("人", ""))));
		d.findViewById(R.id.imag_like_normal).performClick();
		waitFor(() -> likes.equals(text(d.getWindow().getDecorView(), R.id.txt_like_num)));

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
		d.findViewById(R.id.txt_buyNow).performClick();
		i = started();
		assertEquals(OrdersSubmit.class.getName(), i.getComponent().getClassName());
		assertEquals("238.0", ((java.util.List<java.util.Map<String, String>>) i.getSerializableExtra("cartlist")).get(0).get("price"));
		d.findViewById(R.id.img_share_normal).performClick();
		assertEquals(android.content.Intent.ACTION_CHOOSER, started().getAction());
	}
}
