/*
 * Robolectric tests for PhotoManagerActivity covering selecting, sharing, deleting, reordering and
 * moving photos. manage() builds the screen for an album and makes it visible, so the grid has
 * laid-out children that tick() can click. Work that finishes after the click is waited for with
 * CloudFixture.await, which idles the main looper and runs started services. Each move screen is
 * built on its own, so its results are passed back by hand with receiveResult, level three first.
 * The last row of the move list exports to the gallery instead of naming an album.
 */
package cn.bridera.album.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.activity.PhotoManagerActivity;
import cn.bridera.album.activity.PhotoMoveActivity;
import cn.bridera.album.activity.PhotoMoveThreeActivity;
import cn.bridera.album.activity.PhotoMoveTwoActivity;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;

import static cn.bridera.album.album.AlbumFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {

	/**
	 * All photos share one timestamp; the grid shows them highest file number first, as the tick
	 * comments note.
	 */
	private static final long T = 1425780000000L;

	private static PhotoManagerActivity manage(Album a) {
		return Robolectric.buildActivity(PhotoManagerActivity.class,
				new Intent().putExtra("album", a).putExtra("index", 1)).setup().visible().get();
	}

	/**
	 * The position is an index among the grid's laid-out children, so the screen must be visible
	 * and laid out first.
	 */
	private static void tick(AdapterView<?> grid, int position) {
		((CheckBox) grid.getChildAt(position).findViewById(R.id.image_list_checkbox)).performClick();
	}

	/** Select all, share, delete two, drag to reorder. */
	@Test
	public void selectAllShareDeleteTwoAndDrag() throws Exception {
		Album a = album("管理");
		Photo p1 = photo(a.getCreatetime(), "p1.jpg", 0, T);
		Photo p2 = photo(a.getCreatetime(), "p2.jpg", 0, T);
		Photo p3 = photo(a.getCreatetime(), "p3.jpg", 0, T);
		Photo p4 = photo(a.getCreatetime(), "p4.jpg", 0, T);
		PhotoManagerActivity act = manage(a);
		AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.photo_manage_gridview);

		act.findViewById(R.id.button_select).performClick();
		// After select-all the button offers deselect_all, and sharing then sends all four files.
		assertEquals(act.getString(R.string.deselect_all), ((Button) act.findViewById(R.id.button_select)).getText().toString());
		act.findViewById(R.id.button_share).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND_MULTIPLE intent, whose EXTRA_STREAM
		// holds one file Uri per selected photo.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(4, files.size());
		assertTrue(files.contains(Uri.fromFile(new File(p1.getPath()))));

		act.findViewById(R.id.button_select).performClick();
		// The second click deselects all; idling the main looper lets the grid redraw before
		// single boxes are ticked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tick(grid, 0); // p4 (highest number first)
		tick(grid, 1); // p3
		act.findViewById(R.id.button_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion ends after the click returns, so the test waits for the adapter to drop to two
		// before it checks the database and the files.
		CloudFixture.await("the two photos left on screen", () -> grid.getAdapter().getCount() == 2);
		List<Photo> left = photos(a.getCreatetime());
		assertEquals(2, left.size());
		assertFalse(new File(p4.getPath()).exists());
		assertFalse(new File(p3.getPath()).exists());
		assertTrue(new File(p2.getPath()).exists());

		// Drag mode swaps in a second grid. With p2 at position 0 and p1 at position 1, dragging 0
		// onto 1 and clicking again leaves the stored order as p1 then p2.
		act.findViewById(R.id.button_drag).performClick();
		AdapterView<?> grid2 = (AdapterView<?>) act.findViewById(R.id.photo_manage_gridview2);
		CloudFixture.await("the two photos to drag", () -> grid2.getChildCount() == 2);
		AlbumScreensTest.drag(grid2, 0, 1);
		act.findViewById(R.id.button_drag).performClick();
		left = photos(a.getCreatetime());
		assertEquals(p1.getId(), left.get(0).getId());
		assertEquals(p2.getId(), left.get(1).getId());
	}

	/** Move selected photos to another album through the move screens down to level three. */
	@Test
	public void moveSelectedPhotosDownToLevelThree() throws Exception {
		Album src = album("来源");
		photo(src.getCreatetime(), "m.jpg", 0, T);
		Album dst = album("目标");
		// There are two nested levels under the target album, so picking it leads to level two and
		// then to level three.
		Album two = child("albumtwo", dst.getCreatetime(), "二级", 1);
		Album three = child("albumthree", two.getCreatetime(), "三级", 1);
		PhotoManagerActivity act = manage(src);
		act.findViewById(R.id.button_move).performClick();
		ShadowActivity.IntentForResult toMove = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(PhotoMoveActivity.class.getName(), toMove.intent.getComponent().getClassName());

		PhotoMoveActivity move = Robolectric.buildActivity(PhotoMoveActivity.class, toMove.intent).setup().get();
		AdapterView<?> list = (AdapterView<?>) move.findViewById(R.id.move_folders);
		int srcRow = -1, dstRow = -1;
		// The loop stops before the last row, which exports to the gallery rather than holding an
		// album.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			Album row = (Album) list.getAdapter().getItem(i);
			if (row.getCreatetime() == src.getCreatetime()) srcRow = i;
			if (row.getCreatetime() == dst.getCreatetime()) dstRow = i;
		}
		list.performItemClick(null, srcRow, srcRow);
		// Picking the album the photo already sits in is refused with a toast.
		assertEquals("同一相册不需要移动", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, dstRow, dstRow);
		ShadowActivity.IntentForResult toTwo = shadowOf(move).getNextStartedActivityForResult();
		assertEquals(PhotoMoveTwoActivity.class.getName(), toTwo.intent.getComponent().getClassName());

		PhotoMoveTwoActivity moveTwo = Robolectric.buildActivity(PhotoMoveTwoActivity.class, toTwo.intent).setup().get();
		((AdapterView<?>) moveTwo.findViewById(R.id.move_folders)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult toThree = shadowOf(moveTwo).getNextStartedActivityForResult();
		assertEquals(PhotoMoveThreeActivity.class.getName(), toThree.intent.getComponent().getClassName());

		PhotoMoveThreeActivity moveThree = Robolectric.buildActivity(PhotoMoveThreeActivity.class, toThree.intent).setup().get();
		((AdapterView<?>) moveThree.findViewById(R.id.move_folders)).performItemClick(null, 0, 0);
		// Picking the leaf moves the photo at once and finishes the screen with result code 1001.
		assertTrue(moveThree.isFinishing());
		assertEquals(1001, shadowOf(moveThree).getResultCode());
		assertEquals(1, photos(three.getCreatetime()).size());
		assertEquals(0, photos(src.getCreatetime()).size());

		Intent back = shadowOf(moveThree).getResultIntent();
		// Robolectric does not pass a finished screen's result to its caller, so the test feeds it
		// up the chain by hand. After that, level one is finishing and the manager's grid is
		// empty.
		shadowOf(moveTwo).receiveResult(toThree.intent, 1001, back);
		shadowOf(move).receiveResult(toTwo.intent, 1001, back);
		shadowOf(act).receiveResult(toMove.intent, 1001, back);
		assertTrue(move.isFinishing());
		assertEquals(0, ((AdapterView<?>) act.findViewById(R.id.photo_manage_gridview)).getAdapter().getCount());
	}

	/** Export to the gallery copies the file to DCIM/Camera and drops it from the album. */
	@Test
	public void exportToGalleryCopiesIntoCameraFolder() throws Exception {
		Album a = album("导出");
		Photo p = photo(a.getCreatetime(), "x.jpg", 0, T);
		PhotoManagerActivity act = manage(a);
		act.findViewById(R.id.button_move).performClick();
		Intent toMove = shadowOf(act).getNextStartedActivityForResult().intent;
		PhotoMoveActivity move = Robolectric.buildActivity(PhotoMoveActivity.class, toMove).setup().get();
		AdapterView<?> list = (AdapterView<?>) move.findViewById(R.id.move_folders);
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(null, last, last);
		// The export finishes later. Once the move screen is finishing, the file sits under
		// DCIM/Camera with its own name and is gone from the album folder and the database.
		CloudFixture.await("the export", () -> move.isFinishing());
		File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/x.jpg");
		assertTrue(copy.length() > 0);
		assertFalse(new File(p.getPath()).exists());
		assertEquals(0, photos(a.getCreatetime()).size());
		assertEquals(1001, shadowOf(move).getResultCode());
		assertTrue(move.isFinishing());
	}
}
