/*
 * Robolectric tests of the social screens, each logging a seed user in through home(), which also
 * stores a config row and launches the app to MainActivity. Screens are then opened by clicks and
 * followed with TestApp.next(), or read from the intents Robolectric records. Several tests seed
 * data or check results by calling the UserInfo and MyGroup APIs directly, so the server side of
 * each action is checked as well as the screen. The helpers cover waiting (await polls while
 * running the app), list rows offset past header views, and pull-to-refresh, which pull() drives
 * by calling the view's stored listener through reflection.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerio.APIHelper.MyGroup;
import com.evmerio.APIHelper.UserInfo;
import com.evmerio.DBHelper.InviteMessgeDao;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.GroupModel;
import com.evmerio.Utils.WebUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The social jobs (user centre, messages, fans, spaces, groups, people nearby, friend requests) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	// seed users: 1 小鹿旅行, 2 阿峰, 3 海边的猫, 4 齐鲁特产铺 (group id "4"), 5 导游老王 (group id "4", guide of groups TH1001 and TH1002)

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset app, so logins, local tables and queued intents do not
		// carry over between tests.
		TestApp.reset();
	}

	/**
	 * Polls up to 60 rounds, running the app for 100 units between checks, and stops as soon as
	 * the condition holds.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 60 && !done.call(); i++) {
			StartApp.run(100);
		}
		// The final check runs once more, so a condition that came true during the last run still
		// passes.
		assertTrue("timed out", done.call());
	}

	/** Logs in, then launches the app to the home screen. */
	static MainActivity home(String user) throws Exception {
		assertNotNull(TestApp.login(user, "123456"));
		// Writes a config row before launch, so the start-up path reads it instead of finding
		// none.
		ExecSql.getExecSql(RuntimeEnvironment.getApplication()).addConfig("true", "true", "true", "1");
		// Drops intents queued by login, so launch and later next() calls see only what the app
		// starts from here on.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity shown = StartApp.launch(2500);
		// On failure the message names the activity that was shown instead.
		assertTrue(String.valueOf(shown), shown instanceof MainActivity);
		return (MainActivity) shown;
	}

	static Activity tap(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// Returns the activity the click started, taken from TestApp's queue.
		return TestApp.next();
	}

	static User userCentre(String user) throws Exception {
		return (User) tap(home(user), R.id.menu_user);
	}

	/** The list inside a pull-to-refresh view, once its adapter has rows. */
	static ListView rows(View ptr) throws Exception {
		final ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
		// Waits for more adapter rows than headers plus footers, which means at least one data row
		// has loaded.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> row(ListView list, int i) {
		// Index 0 is the first data row: the header count is added because the adapter counts
		// header views as rows.
		return (Map<String, String>) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	static void click(ListView list, int i) {
		list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
	}

	static int count(ListView list) {
		// Data rows only, e.g. 5 adapter rows with 1 header and 1 footer give 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A pull released past its threshold, as PullToRefreshBase handles it: refreshing, then the listener. */
	@SuppressWarnings("unchecked")
	static <V extends View> void pull(PullToRefreshBase<V> ptr, boolean down) throws Exception {
		// Puts the view into its refreshing state first, so callers can wait on isRefreshing()
		// turning false once the screen finishes the refresh.
		ptr.setRefreshing(false);
		// The listeners sit in private fields of PullToRefreshBase, so they are read by
		// reflection; these field names must match the library's.
		Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener"), two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		one.setAccessible(true);
		two.setAccessible(true);
		PullToRefreshBase.OnRefreshListener<V> l1 = (PullToRefreshBase.OnRefreshListener<V>) one.get(ptr);
		PullToRefreshBase.OnRefreshListener2<V> l2 = (PullToRefreshBase.OnRefreshListener2<V>) two.get(ptr);
		// A single-listener screen gets onRefresh whatever the direction; a two-way listener gets
		// the pull-down or pull-up callback that down selects.
		if (l1 != null) l1.onRefresh(ptr);
		else if (l2 != null && down) l2.onPullDownToRefresh(ptr);
		else if (l2 != null) l2.onPullUpToRefresh(ptr);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The index of the first row whose key holds the value. */
	static int find(ListView list, String key, String value) {
		// Walks rows until the key holds the value, so the value must be in the list.
		int i = 0;
		while (!value.equals(row(list, i).get(key))) i++;
		return i;
	}

	static SpaceActivity space() throws Exception {
		final SpaceActivity space = (SpaceActivity) TestApp.next();
		// A space screen fills the user name after loading, so waiting on it means the profile is
		// in.
		await(() -> ((TextView) space.findViewById(R.id.txtUserName)).getText().length() > 0);
		return space;
	}

	@Test
	public void userCentreTabsAndLinksOpenTheirScreens() throws Exception {
		User user = userCentre("小鹿旅行");
		ViewPager pager = (ViewPager) user.findViewById(R.id.myviewpager);
		assertEquals(0, pager.getCurrentItem());
		// The user centre pages are messages (0) and location (1), switched by their tabs.
		assertEquals(2, pager.getAdapter().getCount());
		user.findViewById(R.id.txt_tab_location).performClick();
		assertEquals(1, pager.getCurrentItem());
		user.findViewById(R.id.txt_tab_message).performClick();
		assertEquals(0, pager.getCurrentItem());
		user.findViewById(R.id.txt_tab_my).performClick();
		assertEquals("小鹿旅行", text(space(), R.id.txtUserName));
		// Links and screens are parallel arrays: the click on links[i] must start screens[i].
		int[] links = { R.id.txt_tab_group, R.id.txt_fans, R.id.txt_attention, R.id.txt_myguide, R.id.txt_mytravel,
				R.id.txt_mycomments, R.id.txt_mydiscovery, R.id.toprightbutton };
		Class<?>[] screens = { my_group.class, my_fans.class, My_follow.class, my_guide.class, MyTravels.class,
				My_Commnet.class, my_discovery.class, SettingActivity.class };
		for (int i = 0; i < links.length; i++) {
			user.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), TestApp.nextName());
		}
	}

	@Test
	public void messageCentreShowsNoticesAndConversationsAndRefreshes() throws Exception {
		// nanoTime makes the text unique, so an older message with the same content cannot satisfy
		// the check.
		String first = "centre " + System.nanoTime();
		UserInfo.sendMessage(3, "1", first);
		new UserInfo().addFriends(5, 1); // leaves a notice for user 1
		User user = userCentre("小鹿旅行");
		// The notices list must have rows after the friend request above.
		ListView notices = rows(user.findViewById(R.id.mylistview));
		assertTrue(count(notices) > 0);
		PullToRefreshListView ptr = (PullToRefreshListView) user.findViewById(R.id.listview);
		ListView talks = rows(ptr);
		// The newest conversation comes first, here the one from user 3.
		assertEquals("3", row(talks, 0).get("from_user_id"));
		assertEquals(first, row(talks, 0).get("content"));

		String second = "again " + System.nanoTime();
		UserInfo.sendMessage(2, "1", second);
		// A pull-down refresh reloads the conversations; the wait ends when the screen clears the
		// refreshing state.
		pull(ptr, true);
		await(() -> !ptr.isRefreshing());
		// The message just sent by user 2 now heads the list.
		assertEquals(second, row(talks, 0).get("content"));
		assertEquals("2", row(talks, 0).get("from_user_id"));

		click(talks, 0);
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserMessageActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the other side's id and name as extras.
		assertEquals("2", chat.getStringExtra("touid"));
		assertEquals("阿峰", chat.getStringExtra("toname"));
	}

	@Test
	public void privateConversationSendsAndTheOtherUserSeesIt() throws Exception {
		UserInfo.sendMessage(3, "1", "hi from 3 " + System.nanoTime());
		User user = userCentre("小鹿旅行");
		ListView talks = rows(user.findViewById(R.id.listview));
		// Row order depends on other traffic, so the conversation from user 3 is found by its
		// sender.
		click(talks, find(talks, "from_user_id", "3"));
		final UserMessageActivity chat = (UserMessageActivity) TestApp.next();
		assertEquals("海边的猫", text(chat, R.id.activitytitle));
		ListView list = rows(chat.findViewById(R.id.listview));
		// The last data row is the received message: its incoming layout shows and the own-message
		// layout is hidden.
		View theirs = list.getAdapter().getView(list.getHeaderViewsCount() + count(list) - 1, null, list);
		assertEquals(View.VISIBLE, theirs.findViewById(R.id.linearLayout1).getVisibility());
		assertEquals(View.GONE, theirs.findViewById(R.id.linear_Message).getVisibility());

		// Sending with an empty box only shows a toast.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入发送内容", toast());
		String content = "reply " + System.nanoTime();
		((EditText) chat.findViewById(R.id.edit_content)).setText(content);
		chat.findViewById(R.id.btn_send).performClick();
		// The sent reply becomes the last row; the input box is cleared afterwards.
		await(() -> content.equals(row(list, count(list) - 1).get("content")));
		assertEquals("", text(chat, R.id.edit_content));
		View mine = list.getAdapter().getView(list.getHeaderViewsCount() + count(list) - 1, null, list);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linear_Message).getVisibility());
		assertEquals(content, ((TextView) mine.findViewById(R.id.txt_msg)).getText().toString());

		// The recipient's message list, read straight from the API, starts with this reply from
		// user 1.
		Map<String, String> theirList = UserInfo.getMessage(3).get(0);
		assertEquals("1", theirList.get("from_user_id"));
		assertEquals(content, theirList.get("content"));
	}

	@Test
	public void fansFollowsAndGuidesOpenTheUsersSpace() throws Exception {
		User user = userCentre("小鹿旅行");
		my_fans fans = (my_fans) tap(user, R.id.txt_fans);
		ListView list = rows(fans.findViewById(R.id.mylistview));
		click(list, find(list, "user_name", "阿峰"));
		assertEquals("阿峰", text(space(), R.id.txtUserName));

		My_follow follows = (My_follow) tap(user, R.id.txt_attention);
		list = rows(follows.findViewById(R.id.mylistview));
		click(list, find(list, "user_name", "海边的猫"));
		assertEquals("海边的猫", text(space(), R.id.txtUserName));

		my_guide guides = (my_guide) tap(user, R.id.txt_myguide);
		final GridView grid = (GridView) guides.findViewById(R.id.myGridView);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		int guide = 0;
		while (!"导游老王".equals(((Map<?, ?>) grid.getAdapter().getItem(guide)).get("user_name"))) guide++;
		// The photo inside the rendered cell carries the click that opens the space.
		grid.getAdapter().getView(guide, null, grid).findViewById(R.id.imagePhoto).performClick();
		assertEquals("导游老王", text(space(), R.id.txtUserName));
	}

	@Test
	public void spaceOfAnotherUserAddsAFriendAndOpensTheChat() throws Exception {
		User user = userCentre("小鹿旅行");
		My_follow follows = (My_follow) tap(user, R.id.txt_attention);
		ListView list = rows(follows.findViewById(R.id.mylistview));
		click(list, find(list, "user_name", "海边的猫"));
		final SpaceActivity space = space();
		assertEquals("喜欢看海，也喜欢拍照", text(space, R.id.txtTitle));
		// Another user's space hides the discovery link.
		assertEquals(View.GONE, space.findViewById(R.id.txtdiscover).getVisibility());
		final String add = space.getString(R.string.add_friends), send = space.getString(R.string.send_message);
		await(() -> NotebookJobsTestNodes.field(space, "checkUserMap") != null); // the friendship check is in
		// Before any request the focus button offers to add a friend and the message link shows.
		assertEquals(add, text(space, R.id.txtfocus));
		assertEquals(View.VISIBLE, space.findViewById(R.id.txt_messages).getVisibility());

		space.findViewById(R.id.txtfocus).performClick();
		// After the request the button switches to sending a message, and a toast says the request
		// awaits approval.
		await(() -> send.equals(text(space, R.id.txtfocus)));
		assertEquals("等待好友通过认证！", toast());
		// Repeating the request through the API answers "true", confirming the request the screen
		// made exists on the server.
		assertEquals("true", new UserInfo().addFriends(1, 3)); // the request stands on the server
		space.findViewById(R.id.txt_messages).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("3", chat.getStringExtra("userId"));

		user.findViewById(R.id.txt_tab_my).performClick();
		SpaceActivity own = space();
		// The user's own space hides both the friend button and the message link.
		assertEquals(View.GONE, own.findViewById(R.id.txtfocus).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.txt_messages).getVisibility());
	}

	@Test
	public void findUsersToastsOnNoMatchAndOpensTheSpace() throws Exception {
		final AddContactActivity find = (AddContactActivity) tap(home("小鹿旅行"), R.id.menu_addcontact);
		EditText name = (EditText) find.findViewById(R.id.edit_name);
		name.setText("没有这个人");
		// The search runs on the keyboard's search action, not a button.
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> "未找到用户信息！".equals(toast()));
		name.setText("海边");
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) find.findViewById(R.id.mylistview);
		// Only one user matches the partial name, so the list holds exactly one row.
		await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals("海边的猫", text(space(), R.id.txtUserName));
	}

	@Test
	public void myTripsShowTheirStateAndJoinByQrCode() throws Exception {
		MainActivity main = home("阿峰");
		PersonalCenter centre = (PersonalCenter) tap(main, R.id.my_menu);
		final my_group trips = (my_group) tap(centre, R.id.txt_trip);
		final ListView list = (ListView) trips.findViewById(R.id.mylistview);
		await(() -> list.getAdapter().getCount() > 0);
		GroupModel first = (GroupModel) list.getAdapter().getItem(0);
		// The first trip is TH1001, shown as in progress, and its click passes the whole group to
		// the detail screen.
		assertEquals("TH1001", first.getGroup_number());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("进行中", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyTripDetailedActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("TH1001", ((GroupModel) detail.getSerializableExtra("group")).getGroup_number());

		trips.findViewById(R.id.imagePhoto).performClick();
		Intent scan = shadowOf(trips).getNextStartedActivityForResult().intent;
		assertEquals(CodeActivity.class.getName(), scan.getComponent().getClassName());
		// The scan screen is started for a result with type 2.
		assertEquals(2, scan.getIntExtra("type", 0));
		// The scan answer is JSON holding the group number; joining TH1002 toasts the group's name
		// and adds it as a second row shown as ended.
		shadowOf(trips).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "{\"group_number\":\"TH1002\"}"));
		await(() -> toast() != null && toast().contains("青岛海滨游"));
		await(() -> list.getAdapter().getCount() == 2);
		View ended = list.getAdapter().getView(1, null, list);
		assertEquals("已结束", ((TextView) ended.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void ownGroupIsCreatedStoredAndShownAgain() throws Exception {
		// A fresh account per run, so it starts with no group.
		String owner = "g" + System.nanoTime();
		assertTrue(new UserInfo().register(owner, "123456", owner + "@example.com", "", "", "").ResultOK());
		MainActivity main = home(owner);
		int uid = ExecSql.getExecSql(main).getUserInfo().getUid();
		final MygroupActivity create = (MygroupActivity) tap(main, R.id.menu_mygroup);
		// The create form appears only after the screen finds no group for the user.
		await(() -> create.findViewById(R.id.btn_submit) != null);
		String name = "看海小分队" + System.nanoTime() % 1000;
		((EditText) create.findViewById(R.id.edit_name)).setText(name);
		create.findViewById(R.id.btn_submit).performClick();
		// After submission the screen switches to the group view, whose title is the new name.
		await(() -> create.findViewById(R.id.activitytitle) != null);
		assertEquals(name, text(create, R.id.activitytitle));
		Map<String, String> stored = ExecSql.getExecSql(create).getGroup(uid);
		// The locally stored group id must equal the one the server reports for the owner.
		assertEquals(new MyGroup().getGroupInfo(uid).get("groupid"), stored.get("groupid"));

		final MygroupActivity again = (MygroupActivity) tap(main, R.id.menu_mygroup);
		await(() -> again.findViewById(R.id.activitytitle) != null);
		assertEquals(name, text(again, R.id.activitytitle));

		new com.evmerio.DBHelper.DBHelper(main).db.delete("t_group", null, null); // a fresh install: the group is on the server alone
		final MygroupActivity fresh = (MygroupActivity) tap(main, R.id.menu_mygroup);
		// Waits for either view, so a screen that fell back to the create form fails on the title
		// check instead of timing out.
		await(() -> fresh.findViewById(R.id.activitytitle) != null || fresh.findViewById(R.id.btn_submit) != null);
		assertEquals(name, text(fresh, R.id.activitytitle));
	}

	@Test
	public void groupMembersAndTheGuidesBroadcast() throws Exception {
		MainActivity main = home("导游老王"); // guide of TH1001, group id "4"
		final Activity travels = tap(main, R.id.destination_menu);
		// The travels panel appears once the guide's group has loaded, and only then does the
		// message button open the group screen.
		await(() -> travels.findViewById(R.id.mypanel).getVisibility() == View.VISIBLE);
		GroupMessage message = (GroupMessage) tap(travels, R.id.btn_Msg);
		assertEquals("泰山三日游", text(message, R.id.activitytitle));
		message.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入发送内容", toast());
		String content = "明早七点集合 " + System.nanoTime();
		((EditText) message.findViewById(R.id.edit_content)).setText(content);
		message.findViewById(R.id.btn_send).performClick();
		await(() -> "发送成功".equals(toast()));
		assertEquals("", text(message, R.id.edit_content));
		// A member's newest notice is the group title, a colon and the broadcast text.
		assertEquals("a member's notices", "泰山三日游：" + content, UserInfo.getNotice(2).get(0).get("content"));

		final GroupMembers members = (GroupMembers) tap(message, R.id.toprightbutton);
		final GridView guides = (GridView) members.findViewById(R.id.myGridView);
		final GridView all = (GridView) members.findViewById(R.id.gridview);
		await(() -> guides.getAdapter() != null);
		// The group has one guide and at least three members in all.
		assertEquals(1, guides.getAdapter().getCount());
		assertTrue(all.getAdapter().getCount() >= 3);
		assertTrue("a guide writes to the group", tap(members, R.id.imagePhoto) instanceof GroupMessage);
	}

	@Test
	@org.robolectric.annotation.Config(shadows = TravelsOnlineJobsTest.PostShadow.class)
	public void groupLocationSharingPostsTheMapPage() throws Exception {
		User user = userCentre("阿峰");
		user.findViewById(R.id.txt_tab_location).performClick();
		android.webkit.WebView map = (android.webkit.WebView) user.findViewById(R.id.map);
		// Every method the page can reach through the "doWebkit" object must carry
		// @JavascriptInterface.
		for (java.lang.reflect.Method m : shadowOf(map).getJavascriptInterface("doWebkit").getClass().getDeclaredMethods()) {
			assertNotNull("a page can call only annotated methods", m.getAnnotation(android.webkit.JavascriptInterface.class));
		}
		// The post body and the location fragment are private, so both are read by reflection.
		Field page = location_Sharing.class.getDeclaredField("param"), location = User.class.getDeclaredField("location");
		page.setAccessible(true);
		location.setAccessible(true);
		final Object fragment = location.get(user);
		await(() -> page.get(fragment) != null);
		// The body names the user and group: uid 2 and group id 1.
		assertEquals("uid=2&id=1", page.get(fragment));
		// The map page is posted to the configured backend plus /mobile-showmap.
		await(() -> (System.getProperty("evmerio.backend") + "/mobile-showmap").equals(TravelsOnlineJobsTest.PostShadow.url));
		ArrayList<NameValuePair> body = new ArrayList<NameValuePair>();
		body.add(new BasicNameValuePair("uid", "2"));
		body.add(new BasicNameValuePair("id", "1"));
		// Posting the same body directly gives the page, which must list the group title, the user
		// marked as self and the guide tagged as guide.
		String html = new WebUtils().postHttpData("http://www.app.example/mobile-showmap", body);
		assertTrue(html, html.contains("泰山三日游") && html.contains("阿峰（我）") && html.contains("[导游] 导游老王"));
	}

	@Test
	public void peopleNearbyAreListedByDistanceAndOpenTheSpace() throws Exception {
		// Clears the static flag so the wait below sees the screen set it.
		com.evmerio.Utils.AppConfig.isShowLocation = false;
		MainActivity main = home("小鹿旅行");
		// When user 1 is not yet among user 2's nearby results, the API is expected to answer
		// "false" for user 1's shown location.
		if (!new UserInfo().getNearUser(2, null, null, 1, 50).getResultString().contains("小鹿旅行"))
			assertEquals("shown before the visit", "false", new UserInfo().showLocation(1));
		main.findViewById(R.id.menu_near).performClick(); // the first visit leaves a shown location shown
		await(() -> com.evmerio.Utils.AppConfig.isShowLocation);
		// After the visit user 1 appears in user 2's nearby results.
		assertTrue("shown to others", new UserInfo().getNearUser(2, null, null, 1, 50).getResultString().contains("小鹿旅行"));
		ListView list = rows(main.findViewById(R.id.mylistview));
		// The first data row is the nearest user, and clicking row 0 opens that user's space.
		com.evmerio.Models.NearUserModel nearest = (com.evmerio.Models.NearUserModel) list.getAdapter().getItem(list.getHeaderViewsCount());
		click(list, 0);
		assertEquals(nearest.getUser_name(), text(space(), R.id.txtUserName));
	}

	@Test
	public void friendRequestsAreAcceptedOrShowTheEmptyView() throws Exception {
		MainActivity main = home("小鹿旅行");
		NewFriendsMsgActivity none = (NewFriendsMsgActivity) tap(main, R.id.menu_newfriends);
		// With no requests yet the screen shows its empty view.
		assertEquals(View.VISIBLE, none.findViewById(R.id.view_empty_data).getVisibility());

		// Removes the friendship between users 1 and 2 so a new request can be made.
		new UserInfo().removeFriends(1, 2);
		home("阿峰"); // asks from 小鹿旅行's space, after the app restarts
		TestApp.restart();
		final AddContactActivity find = (AddContactActivity) tap(StartApp.launch(2500), R.id.menu_addcontact);
		await(() -> !com.easemob.chat.EMGroupManager.getInstance().getAllGroups().isEmpty()); // the chat session resumed
		EditText name = (EditText) find.findViewById(R.id.edit_name);
		name.setText("小鹿旅行");
		name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> ((ListView) find.findViewById(R.id.mylistview)).getAdapter().getCount() == 1);
		((ListView) find.findViewById(R.id.mylistview)).performItemClick(null, 0, 0);
		final SpaceActivity space = space();
		await(() -> NotebookJobsTestNodes.field(space, "checkUserMap") != null); // the friendship check is in
		assertEquals(space.getString(R.string.add_friends), text(space, R.id.txtfocus));
		space.findViewById(R.id.txtfocus).performClick();
		await(() -> space.getString(R.string.send_message).equals(text(space, R.id.txtfocus)));
		home("小鹿旅行"); // the request made while offline reaches the notices at login
		// The request made while user 1 was away is stored as one invite message after login.
		await(() -> new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList().size() == 1);
		TestApp.restart(); // the stored chat session resumes, and 海边的猫 asks from another phone
		main = (MainActivity) StartApp.launch(2500);
		assertEquals("true", new UserInfo().addFriends(3, 1)); // as SpaceActivity asks: the backend's request, then the chat server's
		ShopJobsTest.post("/easemob/contacts/invite", "from", "3", "to", "1", "reason", "申请加为好友");
		// The second invite, from user 3, brings the stored invites to two.
		await(() -> new InviteMessgeDao(RuntimeEnvironment.getApplication()).getMessagesList().size() == 2);
		NewFriendsMsgActivity requests = (NewFriendsMsgActivity) tap(main, R.id.menu_newfriends);
		final ListView list = (ListView) requests.findViewById(R.id.mylistview);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is user 3's request, which is refused; row 1 is accepted.
		final View refused = list.getAdapter().getView(0, null, list), agreed = list.getAdapter().getView(1, null, list);
		assertEquals("海边的猫", ((TextView) refused.findViewById(R.id.txtUserName)).getText().toString());
		refused.findViewById(R.id.btn_cancel).performClick();
		agreed.findViewById(R.id.btn_OK).performClick();
		// Each row is rendered again, reusing its old view, to read the button text after the
		// click.
		await(() -> "已拒绝".equals(((TextView) list.getAdapter().getView(0, refused, list).findViewById(R.id.btn_OK)).getText().toString()));
		await(() -> "已同意".equals(((TextView) list.getAdapter().getView(1, agreed, list).findViewById(R.id.btn_OK)).getText().toString()));
		assertEquals("false", new UserInfo().checkFriends(1, 2).get("result"));
		assertEquals("true", new UserInfo().checkFriends(1, 3).get("result"));
	}
}
