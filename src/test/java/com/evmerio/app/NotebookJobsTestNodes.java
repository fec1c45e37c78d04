package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.evmerio.APIHelper.MyTravel;
import com.evmerio.Models.TravelImages_Model;
import com.evmerio.Models.TravelNode_Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static com.evmerio.app.NotebookJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The notebook's node jobs: add and edit a node with its photos and place, delete it. */
@RunWith(RobolectricTestRunner.class)
public class NotebookJobsTestNodes {

	@Before
	public void setUp() throws Exception {
		NotebookJobsTest.reset();
	}

	/** The device's pictures, one folder, as the media store lists them. */
	static void gallery(String... paths) throws Exception {
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "bucket_id", "bucket_display_name", "_data"});
		for (int i = 0; i < paths.length; i++) {
			photo(paths[i]);
			c.addRow(new Object[] {"" + (i + 1), "7", "Camera", paths[i]});
		}
		Gallery.pictures = c;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** The media store's picture list (thumbnails: none). */
	public static class Gallery extends android.content.ContentProvider {
		static MatrixCursor pictures;
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
			return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? pictures : null;
		}
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	static String sd(String path) {
		return com.evmerio.Utils.FileUtils.getInstance().getSDPATH() + path;
	}

	/** From the node editor's add tile: the album, its first folder, the given pictures ticked, done. */
	static void pickFromAlbum(Activity editor, int... picks) throws Exception {
		((com.evmerio.Widgets.myGridLayout) editor.findViewById(R.id.photolayout)).additem.performClick();
		Activity album = started(editor);
		GridView buckets = (GridView) album.findViewById(R.id.myGridView);
		buckets.performItemClick(buckets.getAdapter().getView(1, null, buckets), 1, 1);
		Activity grid = started(album);
		GridView images = (GridView) grid.findViewById(R.id.myGridView);
		for (int p : picks) images.performItemClick(images.getAdapter().getView(p, null, images), p, p);
		grid.findViewById(R.id.image_add).performClick();
		result(album, grid);
		assertTrue(album.isFinishing());
		result(editor, album);
	}

	/** Builds the activity that parent asked for a result, leaving the request in place for result(). */
	static Activity started(Activity parent) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(parent).peekNextStartedActivityForResult();
		TestApp.nextName();
		Class<? extends Activity> cls = Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class);
		// extras cross to the new screen as copies, as on a device
		android.os.Parcel parcel = android.os.Parcel.obtain();
		asked.intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return Robolectric.buildActivity(cls, copy).setup().get();
	}

	/** On the map screen: the marker dragged to a point, the address looked up, then the OK tool. */
	static void pickOnMap(Activity editor, double lat, double lon) throws Exception {
		editor.findViewById(R.id.btn_postion).performClick();
		ChangeLocation map = (ChangeLocation) started(editor);
		StartApp.run(500);
		AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		Field f = AMap.class.getDeclaredField("markers");
		f.setAccessible(true);
		Marker marker = ((List<Marker>) f.get(amap)).get(0);
		marker.setPosition(new LatLng(lat, lon));
		map.onMarkerDragEnd(marker);
		StartApp.run(500);
		map.findViewById(R.id.image_add).performClick();
		result(editor, map);
	}

	@Test
	public void aNodeIsAddedWithTextAlbumPhotosAndAPlacePickedOnTheMap() throws Exception {
		Travels travels = notebook();
		String localid = new MyTravel(travels).get_Travel("travel_selected=1").getLocalid();
		gallery(sd("DCIM/Camera/a.jpg"), sd("DCIM/Camera/b.jpg"));
		travels.findViewById(R.id.addtravel_btn).performClick();
		Activity add = started(travels);
		assertEquals(View.GONE, add.findViewById(R.id.btn_comment).getVisibility());
		((EditText) add.findViewById(R.id.edit_content)).setText("山顶的日出");
		pickFromAlbum(add, 0, 1);
		assertEquals(3, ((com.evmerio.Widgets.myGridLayout) add.findViewById(R.id.photolayout)).getChildCount());
		pickOnMap(add, 36.2117, 117.1309);
		assertTrue(((TextView) add.findViewById(R.id.textview)).getText().toString().contains("红门路"));
		add.findViewById(R.id.toprightbutton).performClick();
		StartApp.run(800);
		assertTrue(add.isFinishing());
		result(travels, add);

		List<TravelNode_Model> nodes = new MyTravel(travels).get_travelNodeList("pid=" + localid);
		assertEquals(1, nodes.size());
		TravelNode_Model node = nodes.get(0);
		assertEquals("山顶的日出", node.getDescription());
		assertEquals("泰安市", node.getCity());
		assertEquals("36.2117", node.getLatitude());
		assertEquals("0", node.getNodestatus());
		List<TravelImages_Model> images = db().getTravelImages("localnodeid=" + node.getId());
		assertEquals(2, images.size());
		for (TravelImages_Model im : images) {
			assertEquals("0", im.getStatus());
			assertTrue(im.getFilepath().startsWith("file://" + sd("evmerio/travels/" + localid + "/images/")));
			assertTrue(new File(im.getFilepath().substring(7)).exists());
		}
		assertTrue("the album's copy stays", new File(sd("DCIM/Camera/a.jpg")).exists());
		ListView list = (ListView) travels.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("山顶的日出", ((TextView) row.findViewById(R.id.travel_node_description)).getText().toString());
		assertEquals(2, ((android.view.ViewGroup) row.findViewById(R.id.drag_layout)).getChildCount());
		assertEquals(View.GONE, travels.findViewById(R.id.empty_layout).getVisibility());
	}

	/** Adds a node from the notebook's add button with the given text and album pictures; returns its local id. */
	static String addNode(Travels travels, String text, int... picks) throws Exception {
		travels.findViewById(R.id.addtravel_btn).performClick();
		Activity add = started(travels);
		((EditText) add.findViewById(R.id.edit_content)).setText(text);
		if (picks.length > 0) pickFromAlbum(add, picks);
		add.findViewById(R.id.toprightbutton).performClick();
		StartApp.run(800);
		result(travels, add);
		return new MyTravel(travels).get_travelNodeList("description='" + text + "'").get(0).getId();
	}

	/** Long-presses the node row at position and taps a button of its dialog. */
	static void nodeDialog(Travels travels, int position, int button) {
		ListView list = (ListView) travels.findViewById(R.id.listview);
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Picks a value on a wheel screen and confirms it. */
	static void wheel(Activity editor, int button, int[] wheels, int[] positions) throws Exception {
		editor.findViewById(button).performClick();
		Activity w = started(editor);
		for (int i = 0; i < wheels.length; i++)
			((com.evmerio.Widgets.WheelView) w.findViewById(wheels[i])).setSelection(positions[i], false);
		StartApp.run(300);
		w.findViewById(R.id.btn_OK).performClick();
		result(editor, w);
	}

	@Test
	public void aNodeIsEditedThenDeleted() throws Exception {
		Travels travels = notebook();
		gallery(sd("DCIM/Camera/a.jpg"), sd("DCIM/Camera/b.jpg"), sd("DCIM/Camera/c.jpg"));
		String id = addNode(travels, "初稿", 0, 1);
		List<TravelImages_Model> before = db().getTravelImages("localnodeid=" + id);

		nodeDialog(travels, 0, R.id.btn_edit);
		Activity edit = started(travels);
		assertEquals("初稿", ((EditText) edit.findViewById(R.id.edit_content)).getText().toString());
		com.evmerio.Widgets.myGridLayout grid = (com.evmerio.Widgets.myGridLayout) edit.findViewById(R.id.photolayout);
		assertEquals(3, grid.getChildCount());
		wheel(edit, R.id.date_btn, new int[] {R.id.wheel_month, R.id.wheel_day}, new int[] {0, 14});
		String year = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
		assertEquals(year + "-01-15", ((TextView) edit.findViewById(R.id.date_btn)).getText().toString());
		wheel(edit, R.id.time_btn, new int[] {R.id.wheel_hour, R.id.wheel_minute}, new int[] {8, 5});
		assertEquals("08:05", ((TextView) edit.findViewById(R.id.time_btn)).getText().toString());
		pickOnMap(edit, 36.2117, 117.1309);
		((EditText) edit.findViewById(R.id.edit_content)).setText("改过的文字");
		// the first photo is removed, a third one added
		grid.getChildAt(0).findViewById(R.id.btn_del).performClick();
		assertEquals(2, grid.getChildCount());
		pickFromAlbum(edit, 2);
		edit.findViewById(R.id.toprightbutton).performClick();
		StartApp.run(800);
		assertTrue(edit.isFinishing());
		result(travels, edit);

		TravelNode_Model node = new MyTravel(travels).get_travelNode(id);
		assertEquals("改过的文字", node.getDescription());
		assertEquals(year + "-01-15", node.getDate());
		assertEquals("08:05", node.getHour());
		assertEquals("泰安市", node.getCity());
		assertEquals("0", node.getNodestatus());
		List<TravelImages_Model> after = db().getTravelImages("localnodeid=" + id);
		assertEquals(2, after.size());
		assertEquals(before.get(1).getId(), after.get(0).getId());
		assertFalse(new File(before.get(0).getFilepath().substring(7)).exists());
		ListView list = (ListView) travels.findViewById(R.id.listview);
		assertEquals("改过的文字", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.travel_node_description)).getText().toString());

		nodeDialog(travels, 0, R.id.btn_del);
		assertNull(new MyTravel(travels).get_travelNode(id));
		assertEquals(0, db().getTravelImages("localnodeid=" + id).size());
		for (TravelImages_Model im : after) assertFalse(new File(im.getFilepath().substring(7)).exists());
		assertEquals(View.VISIBLE, travels.findViewById(R.id.empty_layout).getVisibility());
	}
}
