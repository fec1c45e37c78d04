/*
 * Robolectric tests of the travel notebook, plus static helpers that the node tests reuse through
 * a static import. reset clears TestApp and, by reflection, the TravelImagesAPI singleton; both
 * test classes call it in @Before. notebook() launches the home screen and walks into the Travels
 * screen, creating a first travel through CreateTravelActivity and AddTravel when none exists.
 * result() stands in for Android handing a finished child's result to its parent. until() runs the
 * main looper in slices while worker threads and the backend catch up.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerio.APIHelper.MyTravel;
import com.evmerio.DBHelper.ExecSql;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.Travel_Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The notebook jobs: open, create, switch, rename, describe a travel and snap a photo into it. */
@RunWith(RobolectricTestRunner.class)
public class NotebookJobsTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** TestApp.reset, and the photo store's singleton, which holds the previous test's database. */
	static void reset() throws Exception {
		TestApp.reset();
		// Nulls the static field by name so the next use builds a fresh instance over the new
		// database. If the field is renamed, getDeclaredField throws NoSuchFieldException.
		java.lang.reflect.Field f = com.evmerio.APIHelper.TravelImagesAPI.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	static ExecSql db() {
		return ExecSql.getExecSql(RuntimeEnvironment.getApplication());
	}

	/** Home screen, then the bottom menu's camera item: the notebook, made through CreateTravelActivity and AddTravel when none is there. */
	static Travels notebook() throws Exception {
		// A config row is stored before launch; the launch must then end on MainActivity, as
		// asserted below.
		db().addConfig("true", "true", "true", "1");
		Activity main = StartApp.launch(2500);
		assertTrue(main instanceof MainActivity);
		main.findViewById(R.id.camera_menu).performClick();
		Activity shown = TestApp.next();
		StartApp.run(300);
		// With no travel, Travels finishes at once and asks for CreateTravelActivity. The test
		// builds that screen itself, taps its New trip item, waits for AddTravel to finish and
		// takes the Travels screen started next.
		if (shown instanceof Travels && shown.isFinishing()) {
			assertEquals(CreateTravelActivity.class.getName(), TestApp.nextName());
			Activity create = Robolectric.buildActivity(CreateTravelActivity.class).setup().get();
			withText(create.getWindow().getDecorView(), "New trip").performClick();
			Activity add = TestApp.next();
			assertTrue(add instanceof AddTravel);
			until(() -> add.isFinishing());
			shown = TestApp.next();
			StartApp.run(300);
		}
		assertTrue(shown instanceof Travels);
		return (Travels) shown;
	}

	/** Runs the main looper until the condition holds (worker threads and the backend answer in their own time). */
	static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// At most 150 slices of 100 ms of looper time, about 15 s, then one last check whose
		// failure reads "timed out". The condition is called again after it succeeds, so it must
		// not change state.
		for (int i = 0; i < 150 && !condition.call(); i++) StartApp.run(100);
		assertTrue("timed out", condition.call());
	}

	/** The visible view that shows the given text. */
	static View withText(View v, String text) {
		// Searches depth-first and returns the first TextView, Buttons included, whose text
		// matches exactly, or null. A null result makes the caller's performClick throw.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** A small JPEG file, as the camera or the gallery would leave it. */
	static File photo(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		// An 8x8 solid bitmap compressed as JPEG, so decoders get a real image. The parent folders
		// are created first, since camera paths may point into folders that don't exist yet.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Hands the result that child set back to parent, as Android does when child finishes. */
	static void result(Activity parent, Activity child) {
		// Takes the next recorded request off parent, checks it was for child's class, then
		// delivers child's result code and intent. Call it once per request, in start order, after
		// child has set its result.
		Intent asked = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(child.getClass().getName(), asked.getComponent().getClassName());
		shadowOf(parent).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void openingTheNotebookWithNoTravelCreatesOneAndShowsIt() throws Exception {
		Travels travels = notebook();
		// The where clause picks the selected travel, the one the notebook shows.
		Travel_Model t = new MyTravel(travels).get_Travel("travel_selected=1");
		// A new travel is unnamed and has status "0".
		assertEquals("未命名", t.getTravel_name());
		assertEquals("0", t.getTravel_status());
		assertEquals(View.VISIBLE, travels.findViewById(R.id.empty_layout).getVisibility());
		// Its images folder is created under the SD path, named by its local id.
		assertTrue(new File(com.evmerio.Utils.FileUtils.getInstance().getSDPATH() + "evmerio/travels/" + t.getLocalid() + "/images").isDirectory());
		// the next visit opens the same travel straight away
		travels.findViewById(R.id.camera_menu).performClick();
		assertNull("already on the notebook", TestApp.nextName());
		assertEquals(1, db().getTravels("1=1").size());
	}

	/** Opens the notebook's popup from its header tool and taps one of its items. */
	static void popup(Travels travels, int item) {
		travels.findViewById(R.id.toprightbutton).performClick();
		// The popup is read from the application's shadow, so it must be the newest popup window
		// shown.
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(item).performClick();
	}

	/** The left panel's travel list once it has loaded. */
	static ListView leftPanel(Travels travels) throws Exception {
		StartApp.run(300);
		// The left panel's list sits inside leftPanelContent; the looper run lets it load first.
		return (ListView) travels.findViewById(R.id.leftPanelContent).findViewById(R.id.travel_popwindowlistview);
	}

	@Test
	public void travelsAreCreatedRenamedDescribedSwitchedAndSetDefault() throws Exception {
		Travels travels = notebook();
		MyTravel mytravel = new MyTravel(travels);
		String first = mytravel.get_Travel("travel_selected=1").getLocalid();

		popup(travels, R.id.edit_name);
		// Renaming finishes the notebook, and the rename screen comes prefilled with the current
		// name.
		assertTrue(travels.isFinishing());
		Activity rename = TestApp.next();
		assertEquals("未命名", ((EditText) rename.findViewById(R.id.edit_content)).getText().toString());
		((EditText) rename.findViewById(R.id.edit_content)).setText("  泰山之行 ");
		// The saved name is trimmed: "  泰山之行 " is stored as "泰山之行".
		rename.findViewById(R.id.toprightbutton).performClick();
		assertEquals("泰山之行", mytravel.get_Travel("id=" + first).getTravel_name());
		// After saving, a new Travels screen is started.
		travels = (Travels) TestApp.next();

		popup(travels, R.id.destination_menu);
		Activity describe = TestApp.next();
		((EditText) describe.findViewById(R.id.edit_content)).setText("登顶看日出");
		describe.findViewById(R.id.toprightbutton).performClick();
		assertTrue(describe.isFinishing());
		assertEquals("登顶看日出", mytravel.get_Travel("id=" + first).getTravel_description());

		// a second travel becomes the current one
		Activity create = Robolectric.buildActivity(CreateTravelActivity.class).setup().get();
		withText(create.getWindow().getDecorView(), "New trip").performClick();
		Activity add = TestApp.next();
		until(() -> add.isFinishing());
		travels = (Travels) TestApp.next();
		String second = mytravel.get_Travel("travel_selected=1").getLocalid();
		// The new travel becomes the selected one, so its local id differs from the first.
		assertNotEquals(first, second);

		// the left panel lists both, the current one in green; tapping the first switches to it
		ListView list = leftPanel(travels);
		assertEquals(2, list.getAdapter().getCount());
		View row0 = list.getAdapter().getView(0, null, list), row1 = list.getAdapter().getView(1, null, list);
		assertEquals("泰山之行", ((TextView) row0.findViewById(R.id.travel_title)).getText().toString());
		// Rows follow creation order, so row 1 is the second, current travel, drawn in green
		// 0xff7ebf00.
		assertEquals(0xff7ebf00, ((TextView) row1.findViewById(R.id.travel_title)).getCurrentTextColor());
		// Tapping the first row switches the selection, and after a reload the first row is the
		// green one.
		list.performItemClick(row0, 0, 0);
		assertEquals(first, mytravel.get_Travel("travel_selected=1").getLocalid());
		list = leftPanel(travels);
		assertEquals(0xff7ebf00, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.travel_title)).getCurrentTextColor());

		// set as default from the popup of a travel opened by id
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Travels.class).putExtra("id", second);
		// Opened by the id extra, the notebook shows that travel even though it is not selected;
		// the popup's default item then selects it.
		travels = Robolectric.buildActivity(Travels.class, open).setup().get();
		popup(travels, R.id.btn_SetDefault);
		assertEquals(second, mytravel.get_Travel("travel_selected=1").getLocalid());
		// Exactly one travel stays selected after setting the default.
		assertEquals(1, db().getTravels("travel_selected=1").size());
	}

	@Test
	public void aPhotoSnappedFromTheTravelsScreenLandsInTheCurrentTravelsStrip() throws Exception {
		Travels travels = notebook();
		String localid = new MyTravel(travels).get_Travel("travel_selected=1").getLocalid();
		// This tool opens TuhuaActivity, which carries the camera button.
		travels.findViewById(R.id.destination_menu).performClick();
		Activity tuhua = TestApp.next();
		tuhua.findViewById(R.id.btn_Camera).performClick();
		Intent capture = shadowOf(tuhua).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture writes to the EXTRA_OUTPUT path, so the test puts a photo there before
		// answering RESULT_OK.
		android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		File shot = photo(out.getPath());
		shadowOf(tuhua).receiveResult(capture, Activity.RESULT_OK, new Intent());
		// The result brings up a new Travels screen, whose top strip shows the photo once saving
		// is done.
		Travels shown = (Travels) TestApp.next();
		until(() -> ((LinearLayout) shown.findViewById(R.id.drag_layout)).getChildCount() == 1);
		travels = shown;

		List<TravelImages_Model> images = db().getTravelImages("localtravelid=" + localid);
		assertEquals(1, images.size());
		// Status "0" and an empty node id: the photo belongs to the travel but to no node, which
		// is why it sits in the strip.
		assertEquals("0", images.get(0).getStatus());
		assertEquals("", images.get(0).getLocalnodeid());
		// The shot is moved out of the camera folder, not copied.
		assertFalse("moved out of the camera folder", shot.exists());
		assertTrue(new File(images.get(0).getFilepath().replace("file://", "")).exists());
		assertTrue(images.get(0).getFilepath().contains("evmerio/travels/" + localid + "/images/"));
		LinearLayout strip = (LinearLayout) travels.findViewById(R.id.drag_layout);
		assertEquals(1, strip.getChildCount());
		assertEquals(images.get(0).getId(), ((TravelImages_Model) strip.getChildAt(0).getTag()).getId());
		// The static PHOTOURI must be null once the photo is saved.
		assertNull("saved once", TuhuaActivity.PHOTOURI);
	}
}
