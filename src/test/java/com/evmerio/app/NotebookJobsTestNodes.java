/*
 * Robolectric tests of travel nodes: adding, editing and deleting them, dragging photos, tagging
 * attractions, the track map and grouping by day. Gallery is a fake media-store provider that
 * serves the album's pictures and records inserted ones. started() builds the screen a parent
 * asked for from a parcel copy of its intent, leaving the request in place for result() to pair
 * with the child's answer. Tests call started and later result for each child, in start order.
 * pickFromAlbum and pickOnMap chain these pairs through the album, its folder grid and the map
 * screen.
 */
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
		// The columns the album reads: row id, folder id, folder name and file path.
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "bucket_id", "bucket_display_name", "_data"});
		for (int i = 0; i < paths.length; i++) {
			photo(paths[i]);
			// Ids run 1..n as strings, all in one folder with id 7 named Camera; each file is
			// written before it is listed.
			c.addRow(new Object[] {"" + (i + 1), "7", "Camera", paths[i]});
		}
		// The static fields are shared by every provider instance. entered is cleared so ids from
		// insert restart at 1.
		Gallery.pictures = c;
		Gallery.entered.clear();
		// Registers the provider under the media store's authority, so the app's media queries and
		// inserts reach it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** The media store: the picture list (thumbnails: none), and pictures entered by path, read back as (_id, _data). */
	public static class Gallery extends android.content.ContentProvider {
		static MatrixCursor pictures;
		static final List<String> entered = new java.util.ArrayList<String>();
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
			// The images list gets the prepared cursor. Other URIs whose last segment isn't a
			// number, such as thumbnails, get null.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return pictures;
			if (!uri.getLastPathSegment().matches("\\d+")) return null;
			// Ids from insert are 1-based positions in entered: a URI ending in 3 reads
			// entered.get(2). An id past the list throws IndexOutOfBoundsException.
			int i = Integer.parseInt(uri.getLastPathSegment()) - 1;
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data"});
			c.addRow(new Object[] {i + 1, entered.get(i)});
			return c;
		}
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
			entered.add(v.getAsString(MediaStore.Images.Media.DATA));
			// The new size becomes the id, so the first insert gets 1.
			return android.content.ContentUris.withAppendedId(uri, entered.size());
		}
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	static String sd(String path) {
		return com.evmerio.Utils.FileUtils.getInstance().getSDPATH() + path;
	}

	/** From the node editor's add tile: the album, its first folder, the given pictures ticked, done. */
	static void pickFromAlbum(Activity editor, int... picks) throws Exception {
		((com.evmerio.Widgets.myGridLayout) editor.findViewById(R.id.photolayout)).additem.performClick();
		// The add tile opens the album. Position 1 of its grid is the first folder; position 0 is
		// the tile that starts a capture in the camera test.
		Activity album = started(editor);
		GridView buckets = (GridView) album.findViewById(R.id.myGridView);
		buckets.performItemClick(buckets.getAdapter().getView(1, null, buckets), 1, 1);
		Activity grid = started(album);
		GridView images = (GridView) grid.findViewById(R.id.myGridView);
		// Picks are positions in the folder's image grid, each tapped once to tick it.
		for (int p : picks) images.performItemClick(images.getAdapter().getView(p, null, images), p, p);
		grid.findViewById(R.id.image_add).performClick();
		// Results travel back in reverse: from the image grid to the album, which then closes, and
		// from the album to the editor.
		result(album, grid);
		assertTrue(album.isFinishing());
		result(editor, album);
	}

	/** Builds the activity that parent asked for a result, leaving the request in place for result(). */
	static Activity started(Activity parent) throws Exception {
		// Peeking leaves the request in place for result() to consume.
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(parent).peekNextStartedActivityForResult();
		TestApp.nextName();
		Class<? extends Activity> cls = Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class);
		// extras cross to the new screen as copies, as on a device
		android.os.Parcel parcel = android.os.Parcel.obtain();
		// A parcel round trip, so the child can't change the parent's intent, and an extra that
		// can't be parceled fails here as it would on a device.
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
		// myintent is read by reflection, and the map screen has it once it knows its location.
		until(() -> field(map, "myintent") != null);
		AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		// The first marker of the map's private marker list is the one the screen placed.
		Marker marker = NotebookJobsTestNodes.<List<Marker>>field(amap, "markers").get(0);
		marker.setPosition(new LatLng(lat, lon));
		// onMarkerDragEnd is called directly, since no touch drag happens. The lat extra must then
		// equal the string form, e.g. 36.2117 gives "36.2117".
		map.onMarkerDragEnd(marker);
		until(() -> ((Intent) field(map, "myintent")).getStringExtra("lat").equals(lat + ""));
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
		// A new node's editor hides the comment button.
		assertEquals(View.GONE, add.findViewById(R.id.btn_comment).getVisibility());
		((EditText) add.findViewById(R.id.edit_content)).setText("山顶的日出");
		pickFromAlbum(add, 0, 1);
		// Two photos plus the add tile make three children.
		assertEquals(3, ((com.evmerio.Widgets.myGridLayout) add.findViewById(R.id.photolayout)).getChildCount());
		pickOnMap(add, 36.2117, 117.1309);
		// The address looked up for the picked point fills the place text.
		assertTrue(((TextView) add.findViewById(R.id.textview)).getText().toString().contains("红门路"));
		add.findViewById(R.id.toprightbutton).performClick();
		// The looper run gives the save time to finish before the screen is checked.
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
		// Album pictures are copied into the travel's folder, so the originals stay.
		assertTrue("the album's copy stays", new File(sd("DCIM/Camera/a.jpg")).exists());
		ListView list = (ListView) travels.findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("山顶的日出", ((TextView) row.findViewById(R.id.travel_node_description)).getText().toString());
		assertEquals(2, ((android.view.ViewGroup) row.findViewById(R.id.drag_layout)).getChildCount());
		// With a node present, the empty hint is hidden.
		assertEquals(View.GONE, travels.findViewById(R.id.empty_layout).getVisibility());
	}

	@Test
	public void theCameraButtonAddsANodeWithAFreshPhoto() throws Exception {
		Travels travels = notebook();
		String localid = new MyTravel(travels).get_Travel("travel_selected=1").getLocalid();
		gallery();
		// Storage is reported mounted so the capture has somewhere to write.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// the album opens at once; leaving it leaves the new node too
		travels.findViewById(R.id.Camera).performClick();
		// The Camera button starts the editor, which starts the album at once. Backing out of the
		// album brings the editor back; it finishes, and no node is saved.
		Activity left = started(travels);
		Activity leftAlbum = started(left);
		leftAlbum.findViewById(R.id.topleftbutton).performClick();
		result(left, leftAlbum);
		assertTrue(left.isFinishing());
		result(travels, left);
		assertEquals(0, new MyTravel(travels).get_travelNodeList("pid=" + localid).size());

		travels.findViewById(R.id.Camera).performClick();
		Activity add = started(travels);
		// In camera mode the editor hides its text field.
		assertEquals(View.GONE, add.findViewById(R.id.edit_content).getVisibility());
		Activity album = started(add);
		GridView tiles = (GridView) album.findViewById(R.id.myGridView);
		// Tile 0 of the album starts the capture.
		tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
		Intent capture = shadowOf(album).getNextStartedActivityForResult().intent;
		// The photo is written at the EXTRA_OUTPUT path before RESULT_OK is answered.
		File shot = photo(((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(album).receiveResult(capture, Activity.RESULT_OK, new Intent());
		result(add, album);
		add.findViewById(R.id.toprightbutton).performClick();
		StartApp.run(800);
		result(travels, add);
		TravelNode_Model node = new MyTravel(travels).get_travelNodeList("pid=" + localid).get(0);
		List<TravelImages_Model> images = db().getTravelImages("localnodeid=" + node.getId());
		assertEquals(1, images.size());
		// The saved path keeps the shot's file name under the travel's images folder, and the
		// original is gone. Camera shots are moved, while album picks are copied.
		assertEquals("file://" + sd("evmerio/travels/" + localid + "/images/" + shot.getName()), images.get(0).getFilepath());
		assertFalse("moved, not copied", shot.exists());
		assertTrue(new File(images.get(0).getFilepath().substring(7)).exists());
	}

	/** Adds a node from the notebook's add button with the given text and album pictures; returns its local id. */
	static String addNode(Travels travels, String text, int... picks) throws Exception {
		return addNode(travels, text, null, picks);
	}

	/** The same, placed on the map at {lat, lon} when given. */
	static String addNode(Travels travels, String text, double[] at, int... picks) throws Exception {
		travels.findViewById(R.id.addtravel_btn).performClick();
		Activity add = started(travels);
		((EditText) add.findViewById(R.id.edit_content)).setText(text);
		if (picks.length > 0) pickFromAlbum(add, picks);
		if (at != null) pickOnMap(add, at[0], at[1]);
		add.findViewById(R.id.toprightbutton).performClick();
		StartApp.run(800);
		result(travels, add);
		// Finds the node by its text in a where clause, so the text must be unique and contain no
		// single quote; get(0) throws when nothing matches.
		return new MyTravel(travels).get_travelNodeList("description='" + text + "'").get(0).getId();
	}

	/** Long-presses the node row at position and taps a button of its dialog. */
	static void nodeDialog(Travels travels, int position, int button) {
		ListView list = (ListView) travels.findViewById(R.id.listview);
		View row = list.getAdapter().getView(position, null, list);
		// The long-click listener is invoked directly with a row built by the adapter, as no real
		// touch takes place.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Tapping any dialog button must close the dialog.
		assertFalse(dialog.isShowing());
	}

	/** Picks a value on a wheel screen and confirms it. */
	static void wheel(Activity editor, int button, int[] wheels, int[] positions) throws Exception {
		editor.findViewById(button).performClick();
		Activity w = started(editor);
		for (int i = 0; i < wheels.length; i++)
			((com.evmerio.Widgets.WheelView) w.findViewById(wheels[i])).setSelection(positions[i], false);
		// The wheels get looper time to settle before OK reads them.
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
		// Two photos plus the add tile.
		assertEquals(3, grid.getChildCount());
		// Month index 0 and day index 14 give -01-15 in the current year, as the assertion below
		// checks.
		wheel(edit, R.id.date_btn, new int[] {R.id.wheel_month, R.id.wheel_day}, new int[] {0, 14});
		String year = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
		assertEquals(year + "-01-15", ((TextView) edit.findViewById(R.id.date_btn)).getText().toString());
		// Hour index 8 and minute index 5 give "08:05", zero-padded.
		wheel(edit, R.id.time_btn, new int[] {R.id.wheel_hour, R.id.wheel_minute}, new int[] {8, 5});
		assertEquals("08:05", ((TextView) edit.findViewById(R.id.time_btn)).getText().toString());
		pickOnMap(edit, 36.2117, 117.1309);
		((EditText) edit.findViewById(R.id.edit_content)).setText("改过的文字");
		// the first photo is removed, a third one added
		grid.getChildAt(0).findViewById(R.id.btn_del).performClick();
		// Deleting the first photo leaves one photo plus the add tile.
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
		// The kept photo keeps its row id, and the removed photo's file is deleted from disk.
		assertEquals(before.get(1).getId(), after.get(0).getId());
		assertFalse(new File(before.get(0).getFilepath().substring(7)).exists());
		ListView list = (ListView) travels.findViewById(R.id.listview);
		assertEquals("改过的文字", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.travel_node_description)).getText().toString());

		// Deleting the node removes its image rows and their files, and the empty hint shows
		// again.
		nodeDialog(travels, 0, R.id.btn_del);
		assertNull(new MyTravel(travels).get_travelNode(id));
		assertEquals(0, db().getTravelImages("localnodeid=" + id).size());
		for (TravelImages_Model im : after) assertFalse(new File(im.getFilepath().substring(7)).exists());
		assertEquals(View.VISIBLE, travels.findViewById(R.id.empty_layout).getVisibility());
	}

	/** The photo grid of the node row shown with the given text. */
	static android.view.ViewGroup nodeGrid(Travels travels, String text) throws Exception {
		ListView list = (ListView) travels.findViewById(R.id.listview);
		// Only rows currently laid out are searched through getChildAt, so the node must be on
		// screen. The first match wins when texts repeat; with none, the result is null.
		StartApp.run(100);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.travel_node_description)).getText().toString().equals(text))
				return (android.view.ViewGroup) row.findViewById(R.id.drag_layout);
		}
		return null;
	}

	static android.view.ViewGroup strip(Travels travels) {
		// The strip is the drag_layout inside topPanel; node rows have drag_layouts of their own.
		return (android.view.ViewGroup) travels.findViewById(R.id.topPanel).findViewById(R.id.drag_layout);
	}

	/** Drops a dragged photo on a target, as Android reports the end of a drag started by DragImageView. */
	static void drop(View photo, View target) {
		assertTrue(photo instanceof com.evmerio.Widgets.DragImageView);
		// Dispatches started, drop and ended to the target, with the photo as local state; no drag
		// location is set.
		for (int action : new int[] {android.view.DragEvent.ACTION_DRAG_STARTED, android.view.DragEvent.ACTION_DROP, android.view.DragEvent.ACTION_DRAG_ENDED})
			target.dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(action).setLocalState(photo).build());
	}

	static String id(View photo) {
		return ((TravelImages_Model) photo.getTag()).getId();
	}

	@Test
	public void photosAreDraggedBetweenNodesTheStripAndTheBin() throws Exception {
		Travels travels = notebook();
		gallery(sd("DCIM/Camera/a.jpg"), sd("DCIM/Camera/b.jpg"), sd("DCIM/Camera/c.jpg"));
		// The first node holds photos a and b, the second holds c.
		String jia = addNode(travels, "甲", 0, 1), yi = addNode(travels, "乙", 2);
		String a = id(nodeGrid(travels, "甲").getChildAt(0)), b = id(nodeGrid(travels, "甲").getChildAt(1)), c = id(nodeGrid(travels, "乙").getChildAt(0));

		// Dropping on the second node's grid moves photo a's node id to that node.
		drop(nodeGrid(travels, "甲").getChildAt(0), nodeGrid(travels, "乙"));
		assertEquals(yi, db().getTravelImageSingle("id=" + a).getLocalnodeid());
		assertEquals(2, nodeGrid(travels, "乙").getChildCount());
		// Dropping on the scroll view empties photo b's node id and puts it first in the strip.
		// The first node, now photo-less, stays because it has text.
		drop(nodeGrid(travels, "甲").getChildAt(0), travels.findViewById(R.id.myscrollview));
		assertEquals("", db().getTravelImageSingle("id=" + b).getLocalnodeid());
		assertEquals(b, id(strip(travels).getChildAt(0)));
		assertEquals(0, nodeGrid(travels, "甲").getChildCount());
		assertNotNull("a node with text stays when emptied", new MyTravel(travels).get_travelNode(jia));

		String bfile = db().getTravelImageSingle("id=" + b).getFilepath().substring(7);
		// Dropping on the delete button removes both the row and the file.
		drop(strip(travels).getChildAt(0), travels.findViewById(R.id.btn_del));
		assertNull(db().getTravelImageSingle("id=" + b));
		assertFalse(new File(bfile).exists());
		assertEquals(0, strip(travels).getChildCount());

		// c may sit at 0 or 1 in the second node's grid since a joined it, so the view is picked
		// by id.
		View cview = nodeGrid(travels, "乙").getChildAt(id(nodeGrid(travels, "乙").getChildAt(0)).equals(c) ? 0 : 1);
		drop(cview, travels.findViewById(R.id.myscrollview));
		drop(strip(travels).getChildAt(0), nodeGrid(travels, "甲"));
		assertEquals(jia, db().getTravelImageSingle("id=" + c).getLocalnodeid());
		// Moved from the strip into a node, the photo's status is "0" again.
		assertEquals("0", db().getTravelImageSingle("id=" + c).getStatus());
		assertEquals(0, strip(travels).getChildCount());
		assertEquals(1, nodeGrid(travels, "甲").getChildCount());
	}

	static View nodePlace(Travels travels, int position) throws Exception {
		// The looper run lets the list lay out its rows before one is read by position.
		StartApp.run(100);
		return ((ListView) travels.findViewById(R.id.listview)).getChildAt(position).findViewById(R.id.node_location);
	}

	/** In the attraction screen's dialog: rating, price and description, then a button. */
	static void rate(float stars, String price, String text, int button) {
		// The rating dialog must already be showing when this is called.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((android.widget.RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(stars);
		((EditText) dialog.findViewById(R.id.price)).setText(price);
		((EditText) dialog.findViewById(R.id.description)).setText(text);
		dialog.findViewById(button).performClick();
	}

	@Test
	public void aNodeIsTaggedWithAFoundOrANewAttractionAndRatedAgainOnTheMap() throws Exception {
		Travels travels = notebook();
		String id = addNode(travels, "泉边");
		// An untagged node shows the question prompt in place of a name.
		assertEquals("这个地方是?", ((TextView) nodePlace(travels, 0)).getText().toString());
		nodePlace(travels, 0).performClick();
		final Activity poi = started(travels);
		ListView found = (ListView) poi.findViewById(R.id.listview);
		until(() -> found.getAdapter() != null);
		// At least two attractions plus the footer.
		assertTrue("the city's attractions and the footer", found.getAdapter().getCount() >= 3);
		((EditText) poi.findViewById(R.id.edit_name)).setText("趵突");
		// Typing narrows the list to one match plus the footer.
		until(() -> found.getAdapter().getCount() == 2);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		// Confirming four stars with price 40 stores the grade as "4" along with the price and
		// text.
		rate(4, "40", "泉水清", R.id.btn_confirm);
		result(travels, poi);
		TravelNode_Model node = new MyTravel(travels).get_travelNode(id);
		assertEquals("趵突泉", node.getAttraction_name());
		assertEquals("4", node.getAttraction_grade());
		assertEquals("40", node.getAttraction_price());
		assertEquals("泉水清", node.getAttraction_desc());
		assertEquals("趵突泉", ((TextView) nodePlace(travels, 0)).getText().toString());

		// tagged already: the place opens the mark screen on the map
		nodePlace(travels, 0).performClick();
		// A tagged node opens NodeMarkActivity, prefilled with the saved rating and description.
		Activity mark = TestApp.next();
		assertTrue(mark instanceof NodeMarkActivity);
		assertEquals(4f, ((android.widget.RatingBar) mark.findViewById(R.id.ratingBar1)).getRating(), 0);
		assertEquals("泉水清", ((EditText) mark.findViewById(R.id.description)).getText().toString());
		((android.widget.RatingBar) mark.findViewById(R.id.ratingBar1)).setRating(5);
		((EditText) mark.findViewById(R.id.price)).setText("35");
		// Saving from the mark screen updates the node's grade and price.
		mark.findViewById(R.id.btn_OK).performClick();
		assertTrue(mark.isFinishing());
		node = new MyTravel(travels).get_travelNode(id);
		assertEquals("5", node.getAttraction_grade());
		assertEquals("35", node.getAttraction_price());

		// a place the server does not know yet is created from the typed name
		String other = addNode(travels, "山脚");
		// Rows follow sort descending, so the new node's row is found the same way: 0 when it is
		// first, else 1.
		int row = new MyTravel(travels).get_travelNodeList("pid=" + node.getPid() + " order by sort desc").get(0).getId().equals(other) ? 0 : 1;
		nodePlace(travels, row).performClick();
		Activity poi2 = started(travels);
		String name = "无名小馆" + System.currentTimeMillis();
		((EditText) poi2.findViewById(R.id.edit_name)).setText(name + "x");
		((EditText) poi2.findViewById(R.id.edit_name)).getText().delete(name.length(), name.length() + 1);
		// The name is typed with an extra character that is then deleted, so the field ends on the
		// name after two edits. The new-place button must still be visible.
		assertEquals("a keyword is left", View.VISIBLE, poi2.findViewById(R.id.newpoi).getVisibility());
		poi2.findViewById(R.id.newpoi).performClick();
		// The rating dialog opens only after the place is created on the backend, so the test
		// waits for it.
		until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		rate(3, "", "", R.id.btn_skip);
		result(travels, poi2);
		TravelNode_Model tagged = new MyTravel(travels).get_travelNode(other);
		assertEquals(name, tagged.getAttraction_name());
		// The attraction id comes back from the server and must be positive.
		assertTrue("the server's id", Integer.parseInt(tagged.getAttraction_id()) > 0);
		assertNotEquals("skipped: the rating is not kept", "3", tagged.getAttraction_grade());
		nodePlace(travels, row).performClick();
		// A skipped rating leaves the mark screen at zero stars.
		assertEquals("not rated yet", 0f, ((android.widget.RatingBar) TestApp.next().findViewById(R.id.ratingBar1)).getRating(), 0);

		// a seeded attraction, picked and skipped: its mark screen opens unrated too
		String third = addNode(travels, "湖边");
		java.util.List<TravelNode_Model> shown = new MyTravel(travels).get_travelNodeList("pid=" + node.getPid() + " order by sort desc");
		int at = 0;
		while (!shown.get(at).getId().equals(third)) at++;
		// at is found by id in the same order the list uses.
		nodePlace(travels, at).performClick();
		Activity poi3 = started(travels);
		ListView lake = (ListView) poi3.findViewById(R.id.listview);
		until(() -> lake.getAdapter() != null);
		((EditText) poi3.findViewById(R.id.edit_name)).setText("大明");
		until(() -> lake.getAdapter().getCount() == 2);
		lake.performItemClick(lake.getAdapter().getView(0, null, lake), 0, 0);
		rate(2, "", "", R.id.btn_skip);
		result(travels, poi3);
		assertEquals("大明湖", new MyTravel(travels).get_travelNode(third).getAttraction_name());
		nodePlace(travels, at).performClick();
		// Skipping after picking a seeded attraction also opens an unrated mark screen.
		assertEquals("the seed's grade", 0f, ((android.widget.RatingBar) TestApp.next().findViewById(R.id.ratingBar1)).getRating(), 0);
	}

	@Test
	public void theTravelsTrackShowsAMarkerPerNodeJoinedByALine() throws Exception {
		Travels travels = notebook();
		addNode(travels, "起点", new double[] {36.6510658, 117.1204111});
		addNode(travels, "终点", new double[] {36.2117, 117.1309});
		// This button opens the track map of the selected travel.
		travels.findViewById(R.id.sendtravel_btn).performClick();
		Activity map = TestApp.next();
		AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		// The map's marker and polyline lists are private, so they are read by reflection.
		List<Marker> markers = field(amap, "markers");
		List<com.amap.api.maps.model.Polyline> lines = field(amap, "polylines");
		assertEquals(2, markers.size());
		assertEquals(1, lines.size());
		List<LatLng> points = lines.get(0).getPoints();
		assertEquals(2, points.size());
		// The markers and the line's points come in the same order.
		for (int i = 0; i < 2; i++) assertEquals(markers.get(i).getPosition().latitude, points.get(i).latitude, 1e-9);
		java.util.Set<Double> lats = new java.util.HashSet<Double>();
		for (LatLng p : points) lats.add(p.latitude);
		assertTrue(lats.contains(36.6510658) && lats.contains(36.2117));
		// The camera centres on the first marker at zoom 5.
		assertEquals(markers.get(0).getPosition().latitude, amap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(5f, amap.getCameraPosition().zoom, 0);

		// a node added with no network has no place; the track still opens, with its marker
		shadowOf((android.net.ConnectivityManager) travels.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the node gets no latitude, yet the map still shows three markers.
		assertNull(db().getTravelNodeSingle("id=" + addNode(travels, "离线")).getLatitude());
		travels.findViewById(R.id.sendtravel_btn).performClick();
		assertEquals(3, NotebookJobsTestNodes.<List<Marker>>field(((MapView) TestApp.next().findViewById(R.id.map)).getMap(), "markers").size());
	}

	@Test
	public void nodesAreGroupedByDayCountedFromTheOldest() throws Exception {
		Travels travels = notebook();
		MyTravel mytravel = new MyTravel(travels);
		String pid = mytravel.get_Travel("travel_selected=1").getLocalid();
		// Three nodes, two on one day and one two days later, inserted out of time order.
		String[][] at = {{"2024-05-01", "09:00"}, {"2024-05-03", "10:00"}, {"2024-05-01", "14:00"}};
		for (String[] d : at) {
			TravelNode_Model n = new TravelNode_Model();
			n.setPid(pid);
			n.setDescription(d[0] + " " + d[1]);
			n.setDate(d[0]);
			n.setHour(d[1]);
			// sort holds the seconds since the epoch of the date and time, so the list, sorted
			// descending, shows the latest first.
			n.setSort(com.evmerio.Utils.MyCalendar.getStringToDate(d[0] + " " + d[1]) / 1000 + "");
			n.setNodestatus("0");
			mytravel.add_travelNode(n);
		}
		travels.findViewById(R.id.camera_menu).performClick();
		// A freshly built Travels reads the rows inserted directly into the database.
		Travels shown = Robolectric.buildActivity(Travels.class).setup().get();
		ListView list = (ListView) shown.findViewById(R.id.listview);
		String[] texts = {"2024-05-03 10:00", "2024-05-01 14:00", "2024-05-01 09:00"};
		// Day numbers count from the oldest day: the later day is DAY3, the first day DAY1. The
		// third row shares DAY1 with the row above it, so its header is empty and hidden.
		String[] days = {"DAY3", "DAY1", ""};
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.travel_node_description)).getText().toString());
			assertEquals(days[i], ((TextView) row.findViewById(R.id.travel_node_day)).getText().toString());
			assertEquals(days[i].isEmpty() ? View.GONE : View.VISIBLE, row.findViewById(R.id.travel_item_top).getVisibility());
		}
	}

	@Test
	public void aNodeLeftWithoutPhotoTextOrPlaceByADragIsRemoved() throws Exception {
		Travels travels = notebook();
		gallery(sd("DCIM/Camera/a.jpg"), sd("DCIM/Camera/b.jpg"));
		String keep = addNode(travels, "留下", 0);
		travels.findViewById(R.id.addtravel_btn).performClick();
		Activity add = started(travels);
		// A node with one photo and no text or place.
		pickFromAlbum(add, 1);
		add.findViewById(R.id.toprightbutton).performClick();
		StartApp.run(800);
		result(travels, add);
		// Its empty description identifies it.
		String bare = new MyTravel(travels).get_travelNodeList("description=''").get(0).getId();
		String photo = db().getTravelImages("localnodeid=" + bare).get(0).getId();
		// Dragging its only photo to the other node leaves it with no photo, text or place, so it
		// is removed.
		drop(nodeGrid(travels, "").getChildAt(0), nodeGrid(travels, "留下"));
		StartApp.run(200);
		assertNull(new MyTravel(travels).get_travelNode(bare));
		assertEquals(keep, db().getTravelImageSingle("id=" + photo).getLocalnodeid());
		// Only the kept node is listed afterwards.
		assertEquals(1, ((ListView) travels.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so a field declared in a superclass
		// throws NoSuchFieldException. The cast is unchecked, so a wrong T fails at the caller.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
