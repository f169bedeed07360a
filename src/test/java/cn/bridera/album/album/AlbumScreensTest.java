/*
 * Covers the album screens across three levels. These are AlbumActivity with its six browse modes
 * and its camera and add buttons, the folder screens listing sub-albums, and the level-two and
 * level-three album screens. AlbumFixture supplies the data: it inserts albums and sub-albums and
 * writes photos as real JPEG files. Results are read back from AlbumDatabase, the photo table, or
 * the intents the shadows record. Screens are chained by replaying each started intent into the
 * next activity. addFolder drives the new-folder dialog, and drag sends a touch gesture across a
 * folder grid.
 */
package cn.bridera.album.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.List;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.bridera.album.R;
import cn.bridera.album.activity.AlbumActivity;
import cn.bridera.album.activity.AlbumFolderActivity;
import cn.bridera.album.activity.AlbumFolderTwoActivity;
import cn.bridera.album.activity.AlbumThreeActivity;
import cn.bridera.album.activity.AlbumTwoActivity;
import cn.bridera.album.activity.ChoosePhotoActivity;
import cn.bridera.album.activity.PhotoPlayActivity;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.fragment.AlbumGridFragment;
import cn.bridera.album.fragment.AlbumListFragment;
import cn.bridera.album.fragment.AlbumLocationFragment;
import cn.bridera.album.fragment.AlbumSizeFragment;
import cn.bridera.album.fragment.AlbumTimeFragment;
import cn.bridera.album.fragment.AlbumUpdateTimeFragment;
import cn.bridera.album.util.Utils;

import static cn.bridera.album.album.AlbumFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {

	/**
	 * A fixed millisecond timestamp used as the taken time, so header dates can be formatted from
	 * the same Date.
	 */
	private static final long MARCH_8_2015 = 1425780000000L;

	/**
	 * Reads the fragment held in R.id.album_content, where the browse-mode fragment is placed.
	 */
	private static Fragment shown(AlbumActivity act) {
		return act.getSupportFragmentManager().findFragmentById(R.id.album_content);
	}

	/** The setting's mode shows first, the menu switches among the six. */
	@Test
	public void openAlbumInSettingModeAndSwitchAmongSixModes() throws Exception {
		Album a = album("旅行");
		photo(a.getCreatetime(), "a.jpg", 0, MARCH_8_2015);
		photo(a.getCreatetime(), "b.jpg", 0, MARCH_8_2015 + 1000);
		// Storing mode 0 before opening makes the list fragment appear first.
		AlbumActivity act = open(a, 0);
		assertEquals("旅行", ((TextView) act.findViewById(R.id.activity_head_title_textview)).getText().toString());
		assertTrue(shown(act) instanceof AlbumListFragment);
		assertEquals(2, ((AdapterView<?>) act.findViewById(R.id.album_listview)).getAdapter().getCount());

		// items and modes pair by index, so each menu item must bring up the fragment class at the
		// same position, ending back on the list.
		int[] items = { R.id.small_pic_browse, R.id.time_pic_browse, R.id.updatetime_pic_browse,
				R.id.location_pic_browse, R.id.size_pic_browse, R.id.big_pic_browse };
		Class<?>[] modes = { AlbumGridFragment.class, AlbumTimeFragment.class, AlbumUpdateTimeFragment.class,
				AlbumLocationFragment.class, AlbumSizeFragment.class, AlbumListFragment.class };
		for (int i = 0; i < items.length; i++) {
			// Each pass opens the view menu, taps one item and waits for the new fragment; the
			// popup must be closed by then.
			act.findViewById(R.id.button_view).performClick();
			PopupWindow popup = shadowOf(getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(items[i]).performClick();
			shows(act);
			assertFalse(popup.isShowing());
			assertEquals(modes[i], shown(act).getClass());
			if (modes[i] == AlbumTimeFragment.class) {
				StickyGridHeadersGridView g = (StickyGridHeadersGridView) shown(act).getView().findViewById(R.id.gridview);
				// The sticky header is filled only after layout, so the test waits for non-empty
				// header text before reading it.
				CloudFixture.await("the day's header", () -> g.getHeaderAt(0) != null
						&& ((TextView) g.getHeaderAt(0).findViewById(R.id.tv1)).length() > 0);
				assertEquals(6, g.getAdapter().getCount()); // header row, then the day's two photos
				TextView header = (TextView) g.getHeaderAt(0).findViewById(R.id.tv1);
				assertEquals(Utils.getM_D_Y(act).format(new Date(MARCH_8_2015)), header.getText().toString());
			}
		}
		// Back on the list fragment, both photos are listed again.
		assertEquals(2, ((AdapterView<?>) act.findViewById(R.id.album_listview)).getAdapter().getCount());
	}

	/** The camera's JPEG joins the album; the add button opens the picker with album and level. */
	@Test
	public void cameraPhotoJoinsAlbumAndAddOpensPicker() throws Exception {
		// Storage is marked mounted and the album folder is created first, so the capture has
		// somewhere to be copied.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/.bridera/album").mkdirs();
		Album a = album("家庭");
		AlbumActivity act = open(a, 1);
		ShadowActivity sa = shadowOf(act);

		// Add must start ChoosePhotoActivity with the album's createtime as "album" and level 1 in
		// "postions".
		act.findViewById(R.id.button_add).performClick();
		Intent choose = sa.getNextStartedActivity();
		assertEquals(ChoosePhotoActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(a.getCreatetime(), choose.getLongExtra("album", 0));
		assertEquals(1, choose.getIntExtra("postions", 0));

		act.findViewById(R.id.button_camera).performClick();
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent carries a file URI for its output; writing a JPEG there stands in for
		// the capture before the result arrives.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(out.getPath()));
		sa.receiveResult(camera.intent, Activity.RESULT_OK, null);

		List<Photo> list = photos(a.getCreatetime());
		assertEquals(1, list.size());
		assertTrue(new File(list.get(0).getPath()).length() > 0);
		// The capture becomes one non-empty album photo, and the camera's file is removed.
		assertFalse(new File(out.getPath()).exists());
	}

	/** A camera photo that cannot be copied into the album stays where the camera wrote it. */
	@Test
	public void cameraPhotoIsKeptWhenAlbumFolderIsMissing() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Album a = album("毕业");
		AlbumActivity act = open(a, 1);
		// Without the album folder, the result must add no photo and must leave the camera's file
		// in place.
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/.bridera/album").exists());
		ShadowActivity sa = shadowOf(act);
		act.findViewById(R.id.button_camera).performClick();
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(out.getPath()));
		sa.receiveResult(camera.intent, Activity.RESULT_OK, null);

		assertEquals(0, photos(a.getCreatetime()).size());
		assertTrue(new File(out.getPath()).length() > 0);
	}

	/** With storage unmounted the camera's result leaves the album screen running. */
	@Test
	public void cameraResultWithoutStorageKeepsAlbumOpen() throws Exception {
		Album a = album("运动");
		AlbumActivity act = open(a, 1);
		// Unmounting after the screen opens makes the camera intent carry no output URI. A result
		// with an empty intent must neither close the screen nor add a photo.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		ShadowActivity sa = shadowOf(act);
		act.findViewById(R.id.button_camera).performClick();
		ShadowActivity.IntentForResult camera = sa.getNextStartedActivityForResult();
		assertNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		sa.receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

		assertFalse(act.isFinishing());
		assertEquals(0, photos(a.getCreatetime()).size());
	}

	/**
	 * Opens the new-folder dialog, types name into its content field and confirms. The dialog is
	 * the latest one the shadow recorded.
	 */
	private static void addFolder(Activity act, String name) {
		act.findViewById(R.id.button_add_folder).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.content)).setText(name);
		d.findViewById(R.id.confirm).performClick();
	}

	/** Add folder moves the photos into a new sub-album, down to the third level. */
	@Test
	public void addFolderMovesPhotosAndOpensFolderScreensDownToLevelThree() throws Exception {
		Album a = album("宝宝");
		photo(a.getCreatetime(), "c.jpg", 0, MARCH_8_2015);
		photo(a.getCreatetime(), "d.jpg", 0, MARCH_8_2015);
		AlbumActivity act = open(a, 1);
		// A blank name keeps the dialog showing. It is cancelled so the next addFolder call works
		// on a fresh dialog.
		addFolder(act, "   ");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(act.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

		addFolder(act, "一岁");
		// A valid name finishes the album screen and starts the folder screen, and both photos
		// move from the album into the new level-2 album.
		assertTrue(act.isFinishing());
		Intent folder = shadowOf(act).getNextStartedActivity();
		assertEquals(AlbumFolderActivity.class.getName(), folder.getComponent().getClassName());
		List<Album> kids = new AlbumDatabase(ctx()).findAllTWOAlbum(a.getCreatetime());
		assertEquals(1, kids.size());
		Album two = kids.get(0);
		assertEquals(2, photos(two.getCreatetime()).size());
		assertEquals(0, photos(a.getCreatetime()).size());

		AlbumFolderActivity folderAct = Robolectric.buildActivity(AlbumFolderActivity.class, folder).setup().visible().get();
		AdapterView<?> grid = (AdapterView<?>) folderAct.findViewById(R.id.album_folder_gridview);
		// While the child has no sub-albums, clicking it in the level-1 folder screen opens
		// AlbumTwoActivity.
		grid.performItemClick(null, 0, 0);
		Intent open2 = shadowOf(folderAct).getNextStartedActivity();
		assertEquals(AlbumTwoActivity.class.getName(), open2.getComponent().getClassName());

		AlbumTwoActivity twoAct = Robolectric.buildActivity(AlbumTwoActivity.class, open2).setup().visible().get();
		shows(twoAct);
		// Adding a folder on level 2 moves that album's photos into a new level-3 album and starts
		// the level-2 folder screen.
		addFolder(twoAct, "生日");
		Intent folder2 = shadowOf(twoAct).getNextStartedActivity();
		assertEquals(AlbumFolderTwoActivity.class.getName(), folder2.getComponent().getClassName());
		Album three = new AlbumDatabase(ctx()).findAllThreeAlbum(two.getCreatetime()).get(0);
		assertEquals(2, photos(three.getCreatetime()).size());

		// the level-1 folder screen now opens the level-2 folder screen for this child
		folderAct = Robolectric.buildActivity(AlbumFolderActivity.class, folder).setup().visible().get();
		((AdapterView<?>) folderAct.findViewById(R.id.album_folder_gridview)).performItemClick(null, 0, 0);
		assertEquals(AlbumFolderTwoActivity.class.getName(),
				shadowOf(folderAct).getNextStartedActivity().getComponent().getClassName());

		AlbumFolderTwoActivity folderTwo = Robolectric.buildActivity(AlbumFolderTwoActivity.class, folder2).setup().visible().get();
		((AdapterView<?>) folderTwo.findViewById(R.id.album_folder_gridview)).performItemClick(null, 0, 0);
		Intent open3 = shadowOf(folderTwo).getNextStartedActivity();
		assertEquals(AlbumThreeActivity.class.getName(), open3.getComponent().getClassName());
		AlbumThreeActivity threeAct = Robolectric.buildActivity(AlbumThreeActivity.class, open3).setup().visible().get();
		// The level-3 title joins the three album names with hyphens, from the top level down.
		assertEquals("宝宝-一岁-生日", ((TextView) threeAct.findViewById(R.id.activity_head_title_textview)).getText().toString());
	}

	/** AlbumTwo reloads its photos on resume: photos added meanwhile play. */
	@Test
	public void levelTwoPlaysPhotosAddedWhileItWasPaused() {
		Album a = album("风景");
		// A level-2 album at position 1 under the new top-level album.
		Album two = child("albumtwo", a.getCreatetime(), "山", 1);
		ActivityController<AlbumTwoActivity> c = Robolectric.buildActivity(AlbumTwoActivity.class,
				new Intent().putExtra("album", two).putExtra("album_name", "风景")).setup();
		// The photo is inserted between pause and resume, so it reaches the play list only if the
		// screen reloads on resume.
		c.pause();
		photo(two.getCreatetime(), "e.jpg", 0, MARCH_8_2015);
		c.resume();
		c.get().findViewById(R.id.button_play).performClick();
		Intent play = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(PhotoPlayActivity.class.getName(), play.getComponent().getClassName());
		// The play intent must carry a serializable list holding just that photo.
		assertEquals(1, ((List<?>) play.getSerializableExtra("photos")).size());
	}

	/**
	 * Simulates a drag from the centre of child from to the centre of child to. It sends a down, a
	 * 30-pixel move to start the drag, a move onto the target, then an up, at times 0 to 30 ms.
	 * from and to are indexes among visible children, not adapter positions.
	 */
	static void drag(AdapterView<?> grid, int from, int to) {
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
		float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ax, ay, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, ax + 30, ay, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, bx, by, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, bx, by, 0));
	}

	/** Dragging a sub-album in the folder screen stores the new order. */
	@Test
	public void dragInFolderScreenStoresNewOrder() {
		Album a = album("工作");
		child("albumtwo", a.getCreatetime(), "甲", 1);
		child("albumtwo", a.getCreatetime(), "乙", 2);
		child("albumtwo", a.getCreatetime(), "丙", 3);
		AlbumFolderActivity act = Robolectric.buildActivity(AlbumFolderActivity.class,
				new Intent().putExtra("album", a)).setup().visible().get();
		AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.album_folder_gridview);
		// Drag mode is switched on before the gesture and off after it; the stored order is only
		// checked after it is switched off.
		act.findViewById(R.id.button_drag).performClick();
		// Dragging child 0 onto child 1 trades the first two albums' places and leaves the third
		// in place.
		drag(grid, 0, 1);
		act.findViewById(R.id.button_drag).performClick();
		List<Album> order = new AlbumDatabase(ctx()).findAllTWOAlbum(a.getCreatetime());
		assertEquals("乙", order.get(0).getName());
		assertEquals("甲", order.get(1).getName());
		assertEquals("丙", order.get(2).getName());
		// A click after the drag follows the new order, so position 1 opens the album that was
		// first before.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("甲", ((Album) shadowOf(act).getNextStartedActivity().getSerializableExtra("album")).getName());

		// one level down: the level-2 folder screen orders its level-3 albums the same way
		Album two = order.get(2);
		child("albumthree", two.getCreatetime(), "子", 1);
		child("albumthree", two.getCreatetime(), "丑", 2);
		AlbumFolderTwoActivity act2 = Robolectric.buildActivity(AlbumFolderTwoActivity.class,
				new Intent().putExtra("album", two).putExtra("album_name", "工作")).setup().visible().get();
		act2.findViewById(R.id.button_drag).performClick();
		drag((AdapterView<?>) act2.findViewById(R.id.album_folder_gridview), 1, 0);
		// Here back ends the drag instead of the drag button, and the order is already stored:
		// dragging child 1 onto child 0 puts the second child first.
		act2.findViewById(R.id.button_back).performClick();
		assertEquals("丑", new AlbumDatabase(ctx()).findAllThreeAlbum(two.getCreatetime()).get(0).getName());
		((AdapterView<?>) act2.findViewById(R.id.album_folder_gridview)).performItemClick(null, 0, 0);
		assertEquals("丑", ((Album) shadowOf(act2).getNextStartedActivity().getSerializableExtra("album")).getName());
	}

	/** A level-3 album added while the level-2 folder screen was paused can be dragged to the front. */
	@Test
	public void levelTwoFolderDragsAlbumAddedWhileItWasPaused() throws Exception {
		Album a = album("学习");
		Album two = child("albumtwo", a.getCreatetime(), "语文", 1);
		child("albumthree", two.getCreatetime(), "一", 1);
		ActivityController<AlbumFolderTwoActivity> c = Robolectric.buildActivity(AlbumFolderTwoActivity.class,
				new Intent().putExtra("album", two).putExtra("album_name", "学习")).setup().visible();
		// The second level-3 album is inserted while the screen is paused, so only a reload on
		// resume puts it in the grid.
		c.pause();
		child("albumthree", two.getCreatetime(), "二", 2);
		c.resume();
		AlbumFolderTwoActivity act = c.get();
		AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.album_folder_gridview);
		// The reloaded grid may not be laid out yet, so the test waits until a second child
		// exists.
		CloudFixture.await("the added album in the grid", () -> grid.getChildAt(1) != null);
		act.findViewById(R.id.button_drag).performClick();
		// Dragging the added album from child 1 onto child 0 must store it first, so the drag has
		// to act on the reloaded list.
		drag(grid, 1, 0);
		act.findViewById(R.id.button_back).performClick();
		assertEquals("二", new AlbumDatabase(ctx()).findAllThreeAlbum(two.getCreatetime()).get(0).getName());
	}
}
