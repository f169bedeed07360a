/*
 * Drives the photo-book picking screens under Robolectric and checks the pick table in
 * PrintingAlbumDatabase after each step. Each screen is built from an Intent carrying "pics" (how
 * many photos the book needs) plus a folder path or an Album. Items are tapped through
 * performItemClick, and the "picked/needed" text of count_title is read back. setUp sets the
 * application size to 100, creates the printing photo folder and opens the database the assertions
 * read. The later tests reach the picker through PrintingMainDetailActivity, add pick rows
 * directly with picks, and replay a child screen's result with childReturns so the picker reloads
 * its count.
 */
package cn.bridera.album.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.host.MediaStoreStub;
import cn.bridera.album.printing.utils.ChosePrintingPhotodomin;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

/** Picking a book's photos from folders and albums, completing and leaving. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotosTest {

	/**
	 * Opened anew in setUp for each test; findAllChosepic on it is how the tests see which picks
	 * the screens stored.
	 */
	PrintingAlbumDatabase db;

	@Before
	public void setUp() {
		((AlbumApplication) RuntimeEnvironment.getApplication()).setSize(100);
		// The photo fixtures write into this folder, and the first test lists it, so it must exist
		// before a test starts; mkdirs does nothing when it is already there.
		new File(Utils.PRINTING_PhotoPath).mkdirs();
		db = new PrintingAlbumDatabase(RuntimeEnvironment.getApplication());
	}

	/**
	 * Reads count_title on any of the picking screens; the tests compare it as "picked/needed",
	 * e.g. "1/2" after one pick out of two.
	 */
	static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.count_title)).getText().toString();
	}

	/**
	 * Passes a null view and uses the position as the id too, so the screen's item listener is
	 * reached without a real row view.
	 */
	static void tap(Activity a, int list, int position) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		v.performItemClick(null, position, position);
	}

	/**
	 * Polls until the count shows the given text, for taps whose count update the test does not
	 * expect at once; the unpick further down is asserted without waiting.
	 */
	static void waitFor(final Activity a, final String text) throws Exception {
		CloudFixture.await("the count " + text, () -> count(a).equals(text));
	}

	@Test
	public void pickFromAPhoneFolderFollowsTheCountAndRefusesMore() throws Exception {
		// The three RED photos are created in the printing folder and then moved here, so
		// MediaStoreStub can list them under the "Camera" folder once it is registered.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		for (int i = 0; i < 3; i++) {
			MouldTestData.photo(MouldTestData.RED);
		}
		// Moves each file of the printing folder into DCIM/Camera; camera.mkdirs has no effect
		// after the first pass.
		for (File f : new File(Utils.PRINTING_PhotoPath).listFiles()) {
			camera.mkdirs();
			f.renameTo(new File(camera, f.getName()));
		}
		// Registered only after the files are in place, so the stub sees all three photos.
		MediaStoreStub.register();
		// "Camera" picks the folder and "pics" 2 caps the picks, so the grid opens at "0/2".
		Intent in = new Intent().putExtra("path", "Camera").putExtra("pics", 2);
		MoreFromPhotoActivity grid = Robolectric.buildActivity(MoreFromPhotoActivity.class, in).setup().get();
		assertEquals("0/2", count(grid));
		tap(grid, R.id.photo_manage_gridview, 0);
		waitFor(grid, "1/2");
		tap(grid, R.id.photo_manage_gridview, 1);
		waitFor(grid, "2/2");
		// With 2 of 2 already picked, a third tap is refused with the at-most-2 toast and the
		// table keeps two rows.
		tap(grid, R.id.photo_manage_gridview, 2);
		assertEquals("最多选择2张照片", ShadowToast.getTextOfLatestToast());
		assertEquals(2, db.findAllChosepic().size());
		// a copy of each pick sits in the printing folder
		assertTrue(new File(db.findAllChosepic().get(0).getPath()).exists());

		// Tapping a picked photo again unchecks it: the count drops to 1/2 without waiting and its
		// row is removed.
		tap(grid, R.id.photo_manage_gridview, 0);
		assertEquals("1/2", count(grid));
		assertEquals(1, db.findAllChosepic().size());
		// Completing with 1 of 2 picks is refused with the pick-all-2 toast.
		grid.findViewById(R.id.button_complete).performClick();
		assertEquals("请选完2张照片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uncheckingAPhotoNamedLikeAnEarlierPickKeepsThatPick() throws Exception {
		// A Camera photo named IMG_1.jpg and an earlier pick from Download with the same file
		// name: the grid counts that pick, and unchecking the Camera photo must leave both its
		// copy and its row.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		new File(MouldTestData.photo(MouldTestData.RED)).renameTo(new File(camera, "IMG_1.jpg"));
		MediaStoreStub.register();
		// picked earlier from another folder, under the same file name
		String copy = MouldTestData.photo(MouldTestData.RED);
		// The first argument is the copy in the printing folder (getPath returns it), the second
		// the source path, whose file name matches the Camera photo.
		db.insertChosepic(new ChosePrintingPhotodomin(copy, "/sdcard/Download/IMG_1.jpg", "0", 0));
		Intent in = new Intent().putExtra("path", "Camera").putExtra("pics", 2);
		MoreFromPhotoActivity grid = Robolectric.buildActivity(MoreFromPhotoActivity.class, in).setup().get();
		// Opens at 1/2 because the table already holds the pick from the other folder.
		assertEquals("1/2", count(grid));
		// Position 0 is the Camera photo, the only one in that folder.
		tap(grid, R.id.photo_manage_gridview, 0);
		assertTrue(new File(copy).exists());
		assertEquals(1, db.findAllChosepic().size());
		assertEquals("1/2", count(grid));
	}

	@Test
	public void pickFromASubAlbumAndTheFoldersFollowTheCount() throws Exception {
		// Builds a three-level album tree: a top album, a second level with createtime 1001 under
		// the top's createtime, and a third level 1002 under 1001.
		AlbumDatabase albums = new AlbumDatabase(RuntimeEnvironment.getApplication());
		albums.insertAlbum(100, "旅行");
		// The new top album is read back as the last entry of findAllAlbum.
		Album top = albums.findAllAlbum().get(albums.findAllAlbum().size() - 1);
		albums.insertAlbumTwo(0, "2015", 1001L, top.getCreatetime());
		albums.insertAlbumThree(0, "三亚", 1002L, 1001L);
		PhotoDatabase photos = new PhotoDatabase(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 2; i++) {
			String p = MouldTestData.photo(MouldTestData.RED);
			// Each photo is tied to the third-level album through 1002L; the last argument differs
			// per photo (1 and 2).
			photos.insertPhoto(p, "a.jpg", p, 1002L, 1, "201503", 1, 1, 60, 80, 1, "2015-03-08", 0, 0, 0, null, i + 1);
		}

		// The top album goes in as a Serializable extra, with room for 2 picks.
		Intent in = new Intent().putExtra("album", top).putExtra("pics", 2);
		PhotoChoseFolderTwoActivity two = Robolectric.buildActivity(PhotoChoseFolderTwoActivity.class, in).setup().get();
		// The second-level screen starts the third-level screen, but Robolectric does not launch
		// it, so the test takes the started Intent and builds that screen itself.
		tap(two, R.id.choose_musicalbum_photo_listview, 0);
		Intent toThree = shadowOf(two).getNextStartedActivity();
		assertEquals(PhotoChoseFolderThreeActivity.class.getName(), toThree.getComponent().getClassName());
		PhotoChoseFolderThreeActivity three = Robolectric.buildActivity(PhotoChoseFolderThreeActivity.class, toThree)
				.setup().get();
		tap(three, R.id.choose_musicalbum_photo_listview, 0);
		Intent toGrid = shadowOf(three).getNextStartedActivity();
		// The grid receives the third-level album, recognised by its createtime 1002.
		assertEquals(1002L, ((Album) toGrid.getSerializableExtra("album")).getCreatetime());
		MoreFromAlbumActivity grid = Robolectric.buildActivity(MoreFromAlbumActivity.class, toGrid).setup().get();
		tap(grid, R.id.photo_manage_gridview, 0);
		waitFor(grid, "1/2");

		// back from the grid: the folder screens reload the count; complete with too few is refused
		grid.findViewById(R.id.button_back).performClick();
		// The result the child would send is delivered by hand with request code 1024 and isadded
		// false, which makes the second-level screen reload its count from the table.
		shadowOf(two).receiveResult(toThree, 1024, new Intent().putExtra("isadded", false));
		assertEquals("1/2", count(two));
		two.findViewById(R.id.button_complete).performClick();
		assertEquals("请选完2张照片", ShadowToast.getTextOfLatestToast());
		// A refused completion keeps the folder screen open.
		assertFalse(two.isFinishing());
	}

	/** The picks a child screen stored, as it would: a copy under the printing folder and a row. */
	void picks(int n) {
		// Each row gets a fresh RED photo as its copy, a source "/sdcard/DCIM/i.jpg" and index i;
		// numbering restarts at 0 on every call, so picks(33) then picks(1) repeat source 0.jpg,
		// and the test still expects 34 rows.
		for (int i = 0; i < n; i++) {
			String p = MouldTestData.photo(MouldTestData.RED);
			db.insertChosepic(new ChosePrintingPhotodomin(p, "/sdcard/DCIM/" + i + ".jpg", "" + i, i));
		}
	}

	/**
	 * Goes the real route from the mould "0" detail screen, so the picker's Intent carries the
	 * "pics" and "printingproject" extras the detail screen sets (34 photos for this mould).
	 */
	PrintingChosePicActivity picker() {
		PrintingMainDetailActivity detail = Robolectric.buildActivity(PrintingMainDetailActivity.class,
				new Intent().putExtra("mould", "0")).setup().get();
		detail.findViewById(R.id.detail_start).performClick();
		return Robolectric.buildActivity(PrintingChosePicActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/** The picker as a child screen answers it (result 1024). */
	static void childReturns(PrintingChosePicActivity picker, boolean isadded) {
		// startActivityForResult records a request with code 1024 so the shadow can match the
		// result; idling the main looper runs the picker's reload before the caller asserts.
		Intent child = new Intent(picker, MoreFromPhotoActivity.class);
		picker.startActivityForResult(child, 1024);
		shadowOf(picker).receiveResult(child, 1024, new Intent().putExtra("isadded", isadded));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void completeStoresTheBookAndOpensTheTimesEditor() {
		PrintingChosePicActivity picker = picker();
		// 33 rows against 34 needed: the count shows 33/34 and completion is refused.
		picks(33);
		childReturns(picker, false);
		assertEquals("33/34", count(picker));
		picker.findViewById(R.id.print_button_complete).performClick();
		assertEquals("请选完34张照片", ShadowToast.getTextOfLatestToast());

		// One more row reaches 34 of 34.
		picks(1);
		childReturns(picker, false);
		picker.findViewById(R.id.print_button_complete).performClick();
		Intent editor = shadowOf(picker).getNextStartedActivity();
		assertEquals(TimesMouldActivity.class.getName(), editor.getComponent().getClassName());
		// Completion opens TimesMouldActivity with 11 pages and the project from the detail
		// screen, whose createtime keys the stored book rows.
		assertEquals(11, editor.getIntExtra("pages", 0));
		PrintingProject project = (PrintingProject) editor.getSerializableExtra("printingproject");
		String key = project.getCreatetime();
		// The cover rows are looked up with group "1000" and hold two pictures; the 11 page
		// positions and all 34 pictures are stored under the same key.
		assertEquals(2, db.findCoverPicByProjectcreatetime(key, "1000").size());
		assertEquals(11, db.findAllPagePostionByProject(key).size());
		assertEquals(34, db.findAllPicByProjectcreatetime(key).size());
		assertTrue(picker.isFinishing());
		// The detail screen finishes too, reached through its static instance.
		assertTrue(PrintingMainDetailActivity.instance.isFinishing());
	}

	@Test
	public void leavingWithPicksAsksThenRemovesThem() throws Exception {
		PrintingChosePicActivity picker = picker();
		picks(1);
		// The copy path is taken before leaving, because the rows are removed afterwards.
		final File copy = new File(db.findAllChosepic().get(0).getPath());
		childReturns(picker, false);
		// With a pick stored, back opens a confirm dialog instead of finishing.
		picker.findViewById(R.id.button_back).performClick();
		assertFalse(picker.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
		// The copy and rows are removed after the screen finishes, so the test polls for both.
		CloudFixture.await("the picks removed", () -> !copy.exists() && db.findAllChosepic().isEmpty());
	}
}
