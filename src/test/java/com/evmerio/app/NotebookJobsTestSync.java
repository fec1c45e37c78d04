/*
 * Robolectric tests that drive the photo preview and travel sync screens by clicks, then check the
 * local database through db() and a live backend through the travel APIs. Each sync goes the same
 * way: bindable registers AppService for binding, syncScreen opens SynTravel, the travel gets a
 * name, Sync is clicked, and the test waits until the screen finishes. SynImageService then runs
 * until the upload task list is empty. Every test starts from NotebookJobsTest.reset() and uses
 * helpers from NotebookJobsTest and NotebookJobsTestNodes. One test points the evmerio.backend
 * system property at an unreachable address for a while.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evmerio.APIHelper.BaseAPI;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.APIHelper.TravelsAPI;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;
import com.evmerio.Models.Travel_Model;
import com.evmerio.Models.TuhuaInfo_Model;
import com.evmerio.Services.AppService;
import com.evmerio.Services.SynImageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static com.evmerio.app.NotebookJobsTest.*;
import static com.evmerio.app.NotebookJobsTestNodes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photo details and the sync of a travel to the server. */
@RunWith(RobolectricTestRunner.class)
public class NotebookJobsTestSync {

	@Before
	public void setUp() throws Exception {
		NotebookJobsTest.reset();
	}

	@Test
	public void aPhotosDetailsAreDescribedMadeTheCoverAndBeautified() throws Exception {
		Travels travels = notebook();
		gallery(sd("DCIM/Camera/a.jpg"), sd("DCIM/Camera/b.jpg"));
		// Node 甲 gets gallery photos 0 and 1, so photos holds two rows; the cover loop and the
		// count of two after beautifying depend on that.
		String node = addNode(travels, "甲", 0, 1);
		List<TravelImages_Model> photos = db().getTravelImages("localnodeid=" + node);

		// Tapping the node's first photo cell opens PreviewTravelPhoto, whose id extra names the
		// photo's database row.
		nodeGrid(travels, "甲").getChildAt(0).performClick();
		Activity preview = TestApp.next();
		assertTrue(preview instanceof PreviewTravelPhoto);
		String id = preview.getIntent().getStringExtra("id");
		TextView button = (TextView) preview.findViewById(R.id.btn_Msg);
		// The first click switches the preview into editing, shown by the label 确定; the second
		// click saves the text and turns the label back to 修改描述. The runs in between let the
		// posted UI work finish.
		button.performClick();
		StartApp.run(700);
		assertEquals("确定", button.getText().toString());
		((EditText) preview.findViewById(R.id.edit_content)).setText("泉水边");
		button.performClick();
		StartApp.run(500);
		assertEquals("泉水边", db().getTravelImageSingle("id=" + id).getDescription());
		assertEquals("修改描述", button.getText().toString());

		// each photo in turn made the cover: one cover at a time
		for (TravelImages_Model photo : photos) {
			// A fresh preview for each photo; after each one is made the cover, exactly one row
			// has is_cover='1', so the earlier cover must have been cleared.
			Activity p = Robolectric.buildActivity(PreviewTravelPhoto.class,
					new Intent().putExtra("id", photo.getId())).setup().get();
			p.findViewById(R.id.toprightbutton).performClick();
			// The menu opened by the top-right button is a popup window, reached through the
			// shadow application's latest popup.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_setdefaultimg).performClick();
			assertEquals("1", db().getTravelImageSingle("id=" + photo.getId()).getIs_cover());
			assertEquals(1, db().getTravelImages("is_cover='1'").size());
		}

		// beautified: the editor's picture takes the photo's place in its node
		preview.findViewById(R.id.toprightbutton).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pictures).performClick();
		// The editor started from the preview hands its result back to the preview, which marks
		// the old row deleted (status 2) and adds a new row with status 0.
		Activity editor = started(preview);
		result(preview, editor);
		assertEquals("2", db().getTravelImageSingle("id=" + id).getStatus());
		// Rows with status 2 are left out, leaving the untouched photo and the edited one; index 1
		// is taken as the edited row.
		List<TravelImages_Model> now = db().getTravelImages("localnodeid=" + node + " and status<>2");
		assertEquals(2, now.size());
		TravelImages_Model edited = now.get(1);
		assertNotEquals(id, edited.getId());
		assertEquals("0", edited.getStatus());
		assertTrue(edited.getFilepath().contains("evmerio/travels/" + photos.get(0).getLocaltravelid() + "/images/"));
		assertTrue(new File(edited.getFilepath().replace("file://", "")).exists());
		assertEquals(0, new File(sd("DCIM/Aviary")).list().length);
	}

	/** A user of its own for each test, so that what it syncs changes no one else's travels. */
	static String traveller() {
		// The name is 旅人 plus the last eight digits of nanoTime, so separate runs register
		// separate users; the e-mail comes from the name's hashCode.
		String name = "旅人" + System.nanoTime() % 100000000;
		assertTrue(new com.evmerio.APIHelper.UserInfo().register(name, "123456", name.hashCode() + "@mail.example", "", "", "").ResultOK());
		return name;
	}

	/** Android's side of SynTravel's bindService: the app's own AppService, created and bound. */
	static void bindable() {
		// Robolectric binds no service by itself; registering the binder returned by onBind for
		// the AppService component makes bindService deliver it.
		AppService service = Robolectric.buildService(AppService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AppService.class), service.onBind(null));
	}

	/** The sync screen opened from the notebook's popup; a login first when no one is logged in. */
	static Activity syncScreen(Travels travels, boolean loginFirst) throws Exception {
		popup(travels, R.id.sny_travel);
		Activity syn = started(travels);
		if (loginFirst) {
			// With no user, SynTravel finishes at once and opens the login screen with cls "3".
			// After the login, the app starts SynTravel again.
			assertTrue("no user: the login gate", syn.isFinishing());
			Activity login = TestApp.next();
			assertEquals("3", login.getIntent().getStringExtra("cls"));
			((EditText) login.findViewById(R.id.edit_name)).setText(traveller());
			((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
			login.findViewById(R.id.btnLogin).performClick();
			// Waits for both the stored user and the activity the login starts. bindable runs
			// before that activity is taken.
			until(() -> db().getUserInfo() != null && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			bindable();
			syn = TestApp.next();
		}
		assertTrue(syn instanceof SynTravel);
		return syn;
	}

	@Test
	public void aTravelIsSyncedBehindTheLoginGateAndTheOnlineScreensShowIt() throws Exception {
		Travels travels = notebook();
		gallery(sd("DCIM/Camera/a.jpg"));
		String node = addNode(travels, "趵突泉边", 0);
		String localid = new MyTravel(travels).get_Travel("travel_selected=1").getLocalid();
		Activity syn = syncScreen(travels, true);
		// The count label shows the number of the travel's photos, here one.
		assertEquals("1张", ((TextView) syn.findViewById(R.id.imageview)).getText().toString());
		assertEquals("the default name is not offered", "", ((EditText) syn.findViewById(R.id.edit_content)).getText().toString());
		((EditText) syn.findViewById(R.id.edit_content)).setText("泉城一游");
		withText(syn.getWindow().getDecorView(), "Sync").performClick();
		until(() -> syn.isFinishing());
		// A successful sync finishes SynTravel with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(syn).getResultCode());

		Travel_Model travel = new MyTravel(travels).get_Travel("id=" + localid);
		// Once synced, the travel has status 1, the typed name and the logged-in user's uid.
		assertEquals("1", travel.getTravel_status());
		assertEquals("泉城一游", travel.getTravel_name());
		assertEquals(db().getUserInfo().getUid(), travel.getUid());
		List<TravelNode_Model> nodes = new MyTravel(travels).get_travelNodeList("pid=" + localid);
		assertEquals("read back without a second copy", 1, nodes.size());
		assertEquals("1", nodes.get(0).getNodestatus());
		// The single photo is queued as one upload task, which the image service then drains.
		assertEquals(1, db().getUploadImageTaskList("1=1").size());

		// the photo goes up with the image service
		SynImageService uploader = Robolectric.buildService(SynImageService.class).create().get();
		// Waits until the queue is empty; after that the photo row has status 1.
		until(() -> db().getUploadImageTaskList("1=1").isEmpty());
		uploader.onDestroy();
		TravelImages_Model photo = db().getTravelImages("localnodeid=" + node).get(0);
		assertEquals("1", photo.getStatus());

		// Fetches the travel's nodes from the server. The server node id and image id must match
		// the local nodeid and imageid.
		BaseAPI<List<TuhuaInfo_Model>> shown = TravelsAPI.getInstance(travels).getTuhuaInfo(travel.getTravel_id(), "480", null, 0);
		assertTrue(shown.ResultOK());
		List<TuhuaInfo_Model> online = shown.getResultData();
		assertEquals(1, online.size());
		assertEquals("趵突泉边", online.get(0).getDescription());
		assertEquals(nodes.get(0).getNodeid(), online.get(0).getId() + "");
		assertEquals(photo.getImageid(), online.get(0).getImagelist().get(0).getId() + "");
		java.net.URLConnection c = new java.net.URL(online.get(0).getImagelist().get(0).getImage()).openConnection();
		assertEquals(new File(photo.getFilepath().substring(7)).length(), c.getInputStream().readAllBytes().length);
	}

	@Test
	public void aSyncTheServerRefusesEndsWithAMessage() throws Exception {
		Travels travels = notebook();
		TestApp.login(traveller(), "123456");
		Activity syn = syncScreen(travels, false);
		withText(syn.getWindow().getDecorView(), "Sync").performClick();
		// An empty name stops the sync with a toast, before any progress dialog is made, so pd is
		// still null.
		assertEquals("no name, no sync", "给你的行程起个名字吧!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(NotebookJobsTestNodes.field(syn, "pd"));
		((EditText) syn.findViewById(R.id.edit_content)).setText("去不了的游记");
		String backend = System.getProperty("evmerio.backend");
		// Port 9 on localhost makes the request fail. The old value is put back in finally, so
		// later syncs reach the real backend again.
		System.setProperty("evmerio.backend", "http://127.0.0.1:9");
		try {
			withText(syn.getWindow().getDecorView(), "Sync").performClick();
			until(() -> !((android.app.ProgressDialog) NotebookJobsTestNodes.field(syn, "pd")).isShowing());
		} finally {
			System.setProperty("evmerio.backend", backend);
		}
		assertFalse("the screen stays for another try", syn.isFinishing());
		assertEquals("同步失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The failed sync leaves the selected travel without a server travel_id.
		assertEquals("", String.valueOf(new MyTravel(travels).get_Travel("travel_selected=1").getTravel_id()).replace("null", ""));

		// travel 2 is another account's: the server refuses it with 103
		Travel_Model taken = new MyTravel(travels).get_Travel("travel_selected=1");
		// A server id belonging to another account makes the same sync fail: the screen stays open
		// and shows the same toast.
		taken.setTravel_id("2");
		new MyTravel(travels).update_Travel(taken);
		Activity again = syncScreen(travels, false);
		((EditText) again.findViewById(R.id.edit_content)).setText("别人的游记");
		withText(again.getWindow().getDecorView(), "Sync").performClick();
		until(() -> !((android.app.ProgressDialog) NotebookJobsTestNodes.field(again, "pd")).isShowing());
		assertFalse(again.isFinishing());
		assertEquals("同步失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Syncs the current travel under the given name and lets the image service send its photos. */
	static void sync(Travels travels, String name) throws Exception {
		// The user is already logged in, so no login gate is passed and the service must be made
		// bindable here.
		bindable();
		Activity syn = syncScreen(travels, false);
		((EditText) syn.findViewById(R.id.edit_content)).setText(name);
		withText(syn.getWindow().getDecorView(), "Sync").performClick();
		until(() -> syn.isFinishing());
		// Hands SynTravel's result back to the notebook before the photos are uploaded.
		result(travels, syn);
		SynImageService uploader = Robolectric.buildService(SynImageService.class).create().get();
		until(() -> db().getUploadImageTaskList("1=1").isEmpty());
		uploader.onDestroy();
	}

	@Test
	public void editedDeletedAndDetachedNodesAndPhotosReachTheServerOnTheNextSync() throws Exception {
		Travels travels = notebook();
		TestApp.login(traveller(), "123456");
		gallery(sd("DCIM/Camera/a.jpg"), sd("DCIM/Camera/b.jpg"), sd("DCIM/Camera/c.jpg"));
		// 甲 takes photos a and b, 乙 takes photo c.
		String jia = addNode(travels, "甲", 0, 1), yi = addNode(travels, "乙", 2);
		sync(travels, "状态游记");
		MyTravel mytravel = new MyTravel(travels);
		String travelId = mytravel.get_travelNode(yi).getTravel_id();
		// After the first sync, every photo row has status 1.
		assertEquals(0, db().getTravelImages("status<>'1'").size());
		String c = db().getTravelImages("localnodeid=" + yi).get(0).getId();
		String jiaNodeid = mytravel.get_travelNode(jia).getNodeid();

		// edited: status 3
		StartApp.run(200);
		// The order of node rows is not fixed, so 乙's row is found by its description.
		int yiRow = ((TextView) ((android.widget.ListView) travels.findViewById(R.id.listview)).getChildAt(0)
				.findViewById(R.id.travel_node_description)).getText().toString().equals("乙") ? 0 : 1;
		nodeDialog(travels, yiRow, R.id.btn_edit);
		Activity edit = started(travels);
		((EditText) edit.findViewById(R.id.edit_content)).setText("乙改");
		edit.findViewById(R.id.toprightbutton).performClick();
		StartApp.run(800);
		result(travels, edit);
		// Editing a node that is already synced gives it status 3.
		assertEquals("3", mytravel.get_travelNode(yi).getNodestatus());
		// a synced photo taken back to the strip: status 3, no node
		drop(nodeGrid(travels, "乙改").getChildAt(0), travels.findViewById(R.id.myscrollview));
		assertEquals("3", db().getTravelImageSingle("id=" + c).getStatus());
		assertEquals("", db().getTravelImageSingle("id=" + c).getNodeid());
		// deleted: the node and its photos are kept, status 2, until the sync
		nodeDialog(travels, 1 - yiRow, R.id.btn_del);
		assertEquals("2", mytravel.get_travelNode(jia).getNodestatus());
		assertEquals(2, db().getTravelImages("localnodeid=" + jia + " and status='2'").size());
		// a sync of another travel leaves this travel's detached photo waiting
		Activity create = Robolectric.buildActivity(CreateTravelActivity.class).setup().get();
		// New trip opens an activity that finishes by itself and then a second Travels screen for
		// the new travel.
		withText(create.getWindow().getDecorView(), "New trip").performClick();
		Activity add = TestApp.next();
		until(() -> add.isFinishing());
		Travels other = (Travels) TestApp.next();
		sync(other, "另一游记");
		// Syncing the other travel leaves this travel's detached photo at status 3.
		assertEquals("3", db().getTravelImageSingle("id=" + c).getStatus());
		android.widget.ListView list = leftPanel(other);
		// Picks the first row of the left panel's travel list before the notebook is synced again.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		sync(travels, "状态游记");
		// After the sync, the deleted node and its photos are gone locally, and the edited node
		// and the detached photo have status 1.
		assertNull(mytravel.get_travelNode(jia));
		assertEquals(0, db().getTravelImages("localnodeid=" + jia).size());
		assertEquals("1", mytravel.get_travelNode(yi).getNodestatus());
		assertEquals("1", db().getTravelImageSingle("id=" + c).getStatus());
		List<TuhuaInfo_Model> online = TravelsAPI.getInstance(travels).getTuhuaInfo(travelId, "480", null, 0).getResultData();
		assertEquals(1, online.size());
		assertEquals("乙改", online.get(0).getDescription());
		// The server keeps only 乙改, with no photos and an id other than 甲's.
		assertEquals("the detached photo is on no node", 0, online.get(0).getImagelist().size());
		assertNotEquals(jiaNodeid, online.get(0).getId() + "");

		// a photo that another phone put on the node comes down into it with the next sync
		TravelImages_Model more = new TravelImages_Model();
		// Uploads a photo directly to 乙's server node, acting as another phone. The next sync must
		// bring it down under 乙's local id.
		more.setNodeid(mytravel.get_travelNode(yi).getNodeid());
		more.setUid(db().getUserInfo().getUid() + "");
		more.setStatus("0");
		more.setIs_cover("0");
		more.setDescription("");
		more.setFilepath(photo(sd("DCIM/Camera/d.jpg")).getPath());
		mytravel.Syn_UploadImage(more);
		sync(travels, "状态游记");
		assertEquals(yi, db().getTravelImageSingle("imageid='" + more.getImageid() + "'").getLocalnodeid());
	}
}
