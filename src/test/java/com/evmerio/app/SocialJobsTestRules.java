/*
 * Robolectric tests of the social rules, each starting from a reset app: how friend state shows on
 * a user's space, nearby users sorted by distance, failed loads ending the pull-to-refresh
 * spinner, space paging after failures and after the screen is destroyed, chat paging back to
 * older messages, and who is offered the group broadcast tool. The tests drive screens through
 * helpers statically imported from SocialJobsTest and wait on conditions with await, while
 * StartApp.run advances the main looper. Two tests change the evmerio.backend system property and
 * restore it in a finally block, so later tests still reach the backend.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.NearUserModel;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.evmerio.app.SocialJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the social jobs rest on: friend states, distance order, failed loads, paging, the guide's tools. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTestRules {

	@Before
	public void setUp() throws Exception {
		// Clears the app's cached singletons and chat session so nothing carries over from the
		// previous test; stored data is kept, which is why the first test undoes earlier friend
		// links itself.
		TestApp.reset();
	}

	@Test
	public void friendsGetTheChatLabelAndARefusedRequestLeavesStrangers() throws Exception {
		UserInfo api = new UserInfo();
		// Undoes any friendship between users 1 and 4 from an earlier run, so the request that
		// follows starts from strangers and addFriends can return "true".
		api.removeFriends(1, 4);
		assertEquals("true", api.addFriends(4, 1));
		assertNotNull(api.addFriends_with(1, 4, 1));
		api.removeFriends(2, 3);
		api.addFriends(2, 3);
		// Users 2 and 3 take the refusing path: the third argument 0 answers the request, where 1
		// on the line before accepts it.
		assertNotNull(api.addFriends_with(3, 2, 0));
		assertEquals("refused: still strangers", "true", api.checkFriends(2, 3).get("result"));
		// A second answer to the same request returns null because the refused request no longer
		// exists.
		assertNull("the request is gone", api.addFriends_with(3, 2, 1));

		final AddContactActivity find = (AddContactActivity) tap(home("小鹿旅行"), R.id.menu_addcontact);
		EditText name = (EditText) find.findViewById(R.id.edit_name);
		name.setText("齐鲁");
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) find.findViewById(R.id.mylistview);
		// The name search is asynchronous, so the test waits for exactly one match before tapping
		// row 0.
		await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		final SpaceActivity space = space();
		final String send = space.getString(R.string.send_message);
		// The focus button's label changing to the send-message string is the sign that the space
		// treats user 4 as a friend.
		await(() -> send.equals(text(space, R.id.txtfocus)));
		assertEquals(View.GONE, space.findViewById(R.id.txt_messages).getVisibility());
		assertEquals("group id 4 keeps the discover tab", View.VISIBLE, space.findViewById(R.id.txtdiscover).getVisibility());
		space.findViewById(R.id.txtfocus).performClick();
		// Reading the next started intent checks the chat target, with user id 4 passed as a
		// string extra, without building the chat screen.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("4", chat.getStringExtra("userId"));
	}

	@Test
	public void nearbyPeopleComeNearestFirstAndAFailedLoadStopsTheSpinner() throws Exception {
		MainActivity main = home("小鹿旅行");
		main.findViewById(R.id.menu_near).performClick();
		StartApp.run(300);
		ListView list = rows(main.findViewById(R.id.mylistview));
		double last = -1;
		for (int i = 0; i < count(list); i++) {
			String square = ((NearUserModel) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getSquare();
			// Labels come in kilometres or metres, so both are turned into metres before
			// comparing: "1.2km" becomes 1200 and "850m" becomes 850, and each row must be at
			// least as far as the one before.
			double metres = square.endsWith("km") ? Double.parseDouble(square.replace("km", "")) * 1000 : Double.parseDouble(square.replace("m", ""));
			assertTrue(square, metres >= last);
			last = metres;
		}
		// Requiring three rows keeps the order check from passing on an empty or single-row list.
		assertTrue(count(list) >= 3);
		int quiet = 0, told = 0;
		// Keeps the adapter position, headers included, of the last row with an empty intro and of
		// the last row with one, for the recycling check below.
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count(list); i++) {
			if (((NearUserModel) list.getAdapter().getItem(i)).getMy_intro().equals("")) quiet = i; else told = i;
		}
		// Renders the intro row first and hands its view to the intro-less row as convertView, as
		// a scrolling list would, so a title left visible on the reused view would be caught.
		View recycled = list.getAdapter().getView(quiet, list.getAdapter().getView(told, null, list), list);
		assertNotEquals("a row without an intro drops the one it showed before", View.VISIBLE, recycled.findViewById(R.id.txtTitle).getVisibility());

		ExecSql db = ExecSql.getExecSql(main);
		db.delUser();
		// Swaps the logged-in user for uid 999, which the backend does not know, so the next
		// nearby load ends in the error panel.
		db.addUser("999", "不存在", "", "1", "普通用户", "", "不存在", "", "1");
		// Going home and back builds the nearby screen again, so its load runs with the swapped
		// user.
		main.findViewById(R.id.menu_home).performClick();
		StartApp.run(300);
		main.findViewById(R.id.menu_near).performClick();
		StartApp.run(300);
		final PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.mylistview);
		final View error = main.findViewById(R.id.rl_error_item);
		await(() -> error.getVisibility() == View.VISIBLE);
		// After the failure, a pull must still end with isRefreshing false; otherwise the spinner
		// would keep turning with nothing left to load.
		pull(ptr, true);
		await(() -> !ptr.isRefreshing());
		// A separate NearActivity repeats the failed-load check on the activity host as well as on
		// the fragment inside MainActivity.
		final NearActivity near = Robolectric.buildActivity(NearActivity.class).setup().get();
		final PullToRefreshListView more = (PullToRefreshListView) near.findViewById(R.id.mylistview);
		await(() -> near.findViewById(R.id.rl_error_item).getVisibility() == View.VISIBLE);
		pull(more, false);
		await(() -> !more.isRefreshing());
	}

	@Test
	public void aSpacesFailedRefreshesEndAndALeftSpaceTakesItsLastPage() throws Exception {
		// Opens user 5's space at index 1, where both the travel list and the discover grid exist.
		ActivityController<SpaceActivity> c = Robolectric.buildActivity(SpaceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SpaceActivity.class).putExtra("uid", 5).putExtra("index", 1)).setup();
		final PullToRefreshListView travels = (PullToRefreshListView) c.get().findViewById(R.id.listview);
		SpaceDiscover discover = NotebookJobsTestNodes.field(c.get(), "discover");
		final PullToRefreshGridView goods = (PullToRefreshGridView) discover.getView().findViewById(R.id.myGridView);
		rows(travels); // the guide's travel is in
		// The saved value is put back in the finally block, even when an assertion fails, so later
		// tests can still reach the backend.
		String backend = System.getProperty("evmerio.backend");
		System.setProperty("evmerio.backend", "http://127.0.0.1:1"); // no network
		try {
			pull(travels, false);
			pull(goods, true);
			// Both refreshes must end while the backend is unreachable, or their spinners would
			// stay on.
			await(() -> !travels.isRefreshing() && !goods.isRefreshing());
		} finally {
			System.setProperty("evmerio.backend", backend);
		}
		pull(goods, false); // the guide has no discoveries: the next page is empty
		// The destroy happens while the empty page is loading, and the 1000 ms run lets its answer
		// arrive; the test passes only if that late answer to a detached fragment throws nothing.
		c.pause().stop().destroy(); // left while that page loads: its answer comes to a detached page
		StartApp.run(1000);
	}

	@Test
	public void conversationPagesBackToOlderMessages() throws Exception {
		// The nanoTime tag keeps this run's messages apart from those that earlier runs left in
		// the shared conversation.
		String tag = "page " + System.nanoTime() + " #";
		// Sixteen messages are one more than the 15-row first page, so #0 is left over for the
		// older page.
		for (int i = 0; i < 16; i++) {
			UserInfo.sendMessage(5, "2", tag + i);
		}
		User user = userCentre("阿峰");
		ListView talks = rows(user.findViewById(R.id.listview));
		click(talks, 0);
		final UserMessageActivity chat = (UserMessageActivity) TestApp.next();
		PullToRefreshListView ptr = (PullToRefreshListView) chat.findViewById(R.id.listview);
		final ListView list = rows(ptr);
		assertEquals(15, count(list));
		// The first page holds the newest 15 in send order: #1 at row 0 through #15 at row 14.
		assertEquals(tag + 1, row(list, 0).get("content"));
		assertEquals(tag + 15, row(list, 14).get("content"));
		pull(ptr, false);
		await(() -> count(list) > 15);
		assertEquals("older messages come after, oldest first", tag + 0, row(list, count(list) - 1).get("content"));

		String reply = tag + "reply";
		((EditText) chat.findViewById(R.id.edit_content)).setText(reply);
		chat.findViewById(R.id.btn_send).performClick();
		await(() -> reply.equals(row(list, count(list) - 1).get("content")));
		// A send reloads the newest page and does not append: 17 messages now exist, and the
		// newest 15 are #2 to #15 plus the reply, still 15 rows.
		assertEquals("a send shows the newest page once", 15, count(list));
		pull(ptr, true);
		await(() -> !ptr.isRefreshing());
		assertEquals("a pull-down too", 15, count(list));
		assertEquals(reply, row(list, 14).get("content"));
	}

	@Test
	public void onlyTheGroupsGuideGetsTheBroadcastAndNoGroupMeansAToast() throws Exception {
		MainActivity main = home("小鹿旅行");
		final Activity travels = tap(main, R.id.destination_menu);
		await(() -> travels.findViewById(R.id.mypanel).getVisibility() == android.view.View.VISIBLE);
		// Reaches the member grid from the travels screen through the group-message button and
		// then its top-right button.
		final GroupMembers members = (GroupMembers) tap(tap(travels, R.id.btn_Msg), R.id.toprightbutton);
		await(() -> ((android.widget.GridView) members.findViewById(R.id.gridview)).getAdapter() != null);
		// The header view without an imagePhoto child means this user is not offered the broadcast
		// tool.
		assertNull("no broadcast tool", members.findViewById(R.id.headerview).findViewById(R.id.imagePhoto));

		// Resets again so the second part starts as a fresh app, without the previous user's
		// screens or singletons.
		TestApp.reset();
		User none = userCentre("齐鲁特产铺");
		none.findViewById(R.id.txt_tab_location).performClick();
		// A user with no group gets the no-group toast instead of a new screen.
		await(() -> "暂时没有团信息".equals(toast()));
	}
}
