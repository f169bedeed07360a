/*
 * Runs the import screens against real JPEG files under DCIM and a media store registered by
 * MediaStoreStub. It covers choosing photos while keeping or deleting the gallery originals,
 * keeping two files of the same name, and listing only a folder's not-yet-imported photos. It also
 * covers choosing videos, previewing while choosing, and deleting photos and folders from the
 * system albums. Helpers open each screen from an intent sent through a Parcel, wait for grids
 * with CloudFixture.await, and answer the latest alert dialog. After each answer they idle the
 * main looper so its work lands before the asserts.
 */
package cn.bridera.album.importing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.activity.*;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.DBOpenHelper;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.host.MediaStoreStub;
import cn.bridera.album.service.CityService;
import cn.bridera.album.service.EncryptService;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

/** Importing photos and videos from the phone's gallery, and the system-album cleaner. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	/** the first built-in album */
	private static final long ALBUM = DBOpenHelper.DEFAULT_ALBUM_CREATETIME + 1;
	/**
	 * Cast to AlbumApplication so setUp can call setSize before any screen opens.
	 */
	private AlbumApplication app;
	private PhotoDatabase photos;

	@Before
	public void setUp() {
		app = (AlbumApplication) RuntimeEnvironment.getApplication();
		app.setSize(60);
		photos = new PhotoDatabase(app);
		new File(Utils.DCIM_ALBUM_DIR).mkdirs(); // MainActivity makes it at start
	}

	/** a small real JPEG under DCIM/folder, taken at minute m */
	public static File jpeg(String folder, String name, int m) throws Exception {
		// Creates the folder, so each test can put photos in any DCIM subfolder.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		dir.mkdirs();
		File f = new File(dir, name);
		// ImageIO writes an 8x6 image, so the file is a real, decodable JPEG rather than arbitrary
		// bytes.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// Modified time is a fixed base plus m minutes, so a larger m makes a newer file; m=3
		// gives the base plus 180000 ms.
		f.setLastModified(1450000000000L + m * 60000L);
		return f;
	}

	/**
	 * Counts media-store rows whose DATA column equals the path; 0 means the gallery entry was
	 * removed.
	 */
	static int mediaRows(Uri table, String path) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** a copy of the intent through a Parcel, as the phone hands extras to the next screen */
	static Intent parcelled(Intent intent) {
		// The intent is written and then read back from position 0; without setDataPosition,
		// createFromParcel would start reading at the end. An extra that cannot be parcelled fails
		// here, as it would between screens on a phone.
		android.os.Parcel p = android.os.Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Every screen is built from the parcelled copy, so it sees only extras that survive a
		// Parcel.
		return Robolectric.buildActivity(cls, parcelled(intent)).setup().get();
	}

	static AdapterView<?> grid(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// The click posts work to the main looper; idling runs it before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** ChoosePhotoActivity: tick cells 0 and 2, complete; the dialog answers with button. */
	private ChoosePhotoActivity chooseTwoOfThree(int button) throws Exception {
		// Minutes 1 to 3 make c the newest, so the grid shows c, b, a.
		jpeg("Camera", "a.jpg", 1);
		jpeg("Camera", "b.jpg", 2);
		jpeg("Camera", "c.jpg", 3);
		MediaStoreStub.register();
		final ChoosePhotoActivity a = open(ChoosePhotoActivity.class,
				new Intent().putExtra("album", ALBUM).putExtra("postions", 1));
		final AdapterView<?> grid = grid(a, R.id.choose_photo_gridview);
		// Thumbnails load asynchronously, so the three cell views appear only after a wait.
		CloudFixture.await("the three camera photos", () -> grid.getChildCount() == 3);
		a.findViewById(R.id.button_complete).performClick();
		// Completing with nothing ticked only shows a toast, and the screen stays open.
		assertEquals(a.getString(R.string.select_no_photos), ShadowToast.getTextOfLatestToast());
		// newest first: c, b, a
		grid.getChildAt(0).findViewById(R.id.image_list_checkbox).performClick();
		grid.getChildAt(2).findViewById(R.id.image_list_checkbox).performClick();
		a.findViewById(R.id.button_complete).performClick();
		// The button chooses the outcome: per the two tests, NEGATIVE keeps the gallery originals
		// and POSITIVE deletes them.
		answer(button);
		CloudFixture.await("the chooser to close", () -> a.isFinishing());
		return a;
	}

	@Test
	public void choosePhotosKeepsOriginals() throws Exception {
		chooseTwoOfThree(DialogInterface.BUTTON_NEGATIVE);
		List<Photo> rows = photos.findAllByAlbum(ALBUM);
		assertEquals(2, rows.size());
		for (String n : new String[] { "a.jpg", "c.jpg" }) {
			File copy = new File(Utils.DCIM_ALBUM_DIR + n);
			File orig = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + n);
			// The copy in the album folder is exactly as long as its original.
			assertEquals(orig.length(), copy.length());
			assertNotNull(photos.findPhotoByPath(copy.getPath()));
		}
		// The unticked photo is not imported.
		assertFalse(new File(Utils.DCIM_ALBUM_DIR + "b.jpg").exists());
		// Import starts CityService and then EncryptService; getNextStartedService pops them in
		// that order.
		assertEquals(CityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(EncryptService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void choosePhotosDeletesFromGallery() throws Exception {
		chooseTwoOfThree(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, photos.findAllByAlbum(ALBUM).size());
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		assertFalse(new File(camera, "a.jpg").exists());
		assertFalse(new File(camera, "c.jpg").exists());
		assertTrue(new File(camera, "b.jpg").exists());
		// Deleting from the gallery removes the file and its media-store row for the ticked photos
		// only.
		assertEquals(0, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, "a.jpg").getPath()));
		assertEquals(1, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, "b.jpg").getPath()));
		assertTrue(new File(Utils.DCIM_ALBUM_DIR + "a.jpg").exists());
	}

	@Test
	public void twoPhotosOfOneNameFromTwoFoldersAreBothKept() throws Exception {
		File first = jpeg("Camera", "a.jpg", 1);
		// Same file name in a second folder, one minute newer.
		File second = jpeg("100ANDRO", "a.jpg", 2);
		long size = first.length();
		MediaStoreStub.register();
		final ChoosePhotoActivity a = open(ChoosePhotoActivity.class,
				new Intent().putExtra("album", ALBUM).putExtra("postions", 1));
		final AdapterView<?> grid = grid(a, R.id.choose_photo_gridview);
		CloudFixture.await("the two photos", () -> grid.getChildCount() == 2);
		grid.getChildAt(0).findViewById(R.id.image_list_checkbox).performClick();
		grid.getChildAt(1).findViewById(R.id.image_list_checkbox).performClick();
		a.findViewById(R.id.button_complete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		CloudFixture.await("the chooser to close", () -> a.isFinishing());
		// Both originals were deleted from the gallery.
		assertFalse(first.exists() || second.exists());
		List<Photo> rows = photos.findAllByAlbum(ALBUM);
		assertEquals(2, rows.size());
		// The two copies got different paths, and each keeps the full byte size of its original.
		assertNotEquals(rows.get(0).getPath(), rows.get(1).getPath());
		for (Photo p : rows) {
			assertEquals(size, new File(p.getPath()).length());
		}
	}

	@Test
	public void chooseGalleryFolderListsOnlyNewPhotos() throws Exception {
		File s1 = jpeg("Screenshots", "s1.jpg", 1);
		File s2 = jpeg("Screenshots", "s2.jpg", 2);
		jpeg("Camera", "a.jpg", 3);
		MediaStoreStub.register();
		// s1 was imported before
		photos.insertPhoto(Utils.DCIM_ALBUM_DIR + "s1.jpg", "s1.jpg", s1.getPath(), ALBUM, 1, "201512", 1, 1, 6, 8,
				s1.length(), "2015-12-13", 0, 0, 0, null, 1);
		final ChooseMorePhotoActivity folders = open(ChooseMorePhotoActivity.class,
				new Intent().putExtra("album", ALBUM).putExtra("postions", 1));
		final AdapterView<?> list = grid(folders, R.id.choose_more_photo_folder_listview);
		// Screenshots and Camera are the two folders, in an order the test doesn't rely on.
		CloudFixture.await("the two folders", () -> list.getAdapter().getCount() == 2);
		int row = -1;
		for (int i = 0; i < 2; i++) {
			cn.bridera.album.util.Constant.ImageFolder f = (cn.bridera.album.util.Constant.ImageFolder) list.getAdapter().getItem(i);
			if (f.name.equals("Screenshots")) {
				row = i;
				// pisNum counts only photos not yet imported: s2 of s1 and s2.
				assertEquals(1, f.pisNum);
			}
		}
		list.performItemClick(null, row, row);
		Intent next = shadowOf(folders).getNextStartedActivity();
		assertEquals(MorePhotoActivity.class.getName(), next.getComponent().getClassName());

		final MorePhotoActivity more = open(MorePhotoActivity.class, next);
		final AdapterView<?> grid = grid(more, R.id.more_photo_gridview);
		CloudFixture.await("the new screenshot", () -> grid.getAdapter().getCount() == 1);
		// The folder screen lists only s2, identified by its gallery path.
		assertEquals(s2.getPath(), ((Photo) grid.getAdapter().getItem(0)).getOldPath());
		more.findViewById(R.id.button_select).performClick();
		more.findViewById(R.id.button_complete).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		CloudFixture.await("the chooser to close", () -> more.isFinishing());
		// The screen ends with result code 1024 and isadded=true.
		assertEquals(1024, shadowOf(more).getResultCode());
		assertTrue(shadowOf(more).getResultIntent().getBooleanExtra("isadded", false));
		assertTrue(new File(Utils.DCIM_ALBUM_DIR + "s2.jpg").exists());
		assertEquals(2, photos.findAllByAlbum(ALBUM).size());

		// Handing that result back to the folder list makes it finish with the same code.
		shadowOf(folders).receiveResult(next, 1024, shadowOf(more).getResultIntent());
		assertTrue(folders.isFinishing());
		assertEquals(1024, shadowOf(folders).getResultCode());
	}

	@Test
	public void chooseVideos() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Movies");
		dir.mkdirs();
		File v = new File(dir, "v.mp4");
		// A 2048-byte file, whose size the row must record.
		java.nio.file.Files.write(v.toPath(), new byte[2048]);
		MediaStoreStub.register();
		final ChooseVideoActivity folders = open(ChooseVideoActivity.class, new Intent().putExtra("album", ALBUM));
		final AdapterView<?> list = grid(folders, R.id.choose_video_folder_listview);
		CloudFixture.await("the video folder", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(folders).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
		// The path extra carries the folder name, not a full path.
		assertEquals("Movies", next.getStringExtra("path"));

		final VideoActivity video = open(VideoActivity.class, next);
		final AdapterView<?> grid = grid(video, R.id.video_gridview);
		CloudFixture.await("the video", () -> grid.getAdapter().getCount() == 1);
		video.findViewById(R.id.button_select).performClick();
		// No dialog is answered here; completing the video chooser closes it directly.
		video.findViewById(R.id.button_complete).performClick();
		CloudFixture.await("the video chooser to close", () -> video.isFinishing());
		List<Photo> rows = photos.findAllByAlbum(ALBUM);
		assertEquals(1, rows.size());
		assertEquals(1, rows.get(0).getType());
		assertEquals(v.getPath(), rows.get(0).getOldPath());
		assertTrue(new File(rows.get(0).getPath()).exists());
		assertEquals(2048, rows.get(0).getSize());
		// the media store has no thumbnail row: a path under thumbnail_dir is kept for the frame
		assertTrue(rows.get(0).getThumbnail(), rows.get(0).getThumbnail().startsWith(Utils.thumbnail_dir + "/"));
		// As with photos, the video folder list passes result code 1024 on.
		shadowOf(folders).receiveResult(next, 1024, shadowOf(video).getResultIntent());
		assertEquals(1024, shadowOf(folders).getResultCode());
	}

	@Test
	public void previewWhileChoosing() throws Exception {
		jpeg("Camera", "a.jpg", 1);
		jpeg("Camera", "b.jpg", 2);
		MediaStoreStub.register();
		ChoosePhotoActivity a = open(ChoosePhotoActivity.class, new Intent().putExtra("album", ALBUM));
		final AdapterView<?> grid = grid(a, R.id.choose_photo_gridview);
		CloudFixture.await("the two camera photos", () -> grid.getChildCount() == 2);
		// Tapping the image of cell 1, rather than its checkbox, opens the preview.
		grid.getChildAt(1).findViewById(R.id.image_list_imageview).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChosePhotoBrowseActivity.class.getName(), next.getComponent().getClassName());

		ChosePhotoBrowseActivity browse = open(ChosePhotoBrowseActivity.class, next);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) browse
				.findViewById(R.id.chose_photo_browse_pager);
		android.widget.TextView index = (android.widget.TextView) browse.findViewById(R.id.chose_photo_browse_index);
		// The pager opens at the tapped index, and the label counts from 1, so it reads "2/2".
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", index.getText().toString());
		pager.setCurrentItem(0);
		assertEquals("1/2", index.getText().toString());
	}

	@Test
	public void systemAlbums() throws Exception {
		File p1 = jpeg("Camera", "p1.jpg", 1);
		File p2 = jpeg("Camera", "p2.jpg", 2);
		File p3 = jpeg("Camera", "p3.jpg", 3);
		File w1 = jpeg("WeiXin", "w1.jpg", 4);
		MediaStoreStub.register();
		final SystemAlbumFolderActivity folders = open(SystemAlbumFolderActivity.class, new Intent());
		final AdapterView<?> list = grid(folders, R.id.listview);
		CloudFixture.await("the two folders", () -> list.getAdapter().getCount() == 2 && list.getOnItemLongClickListener() != null);
		// The folder order isn't fixed, so the Camera row is found by name.
		int camera = ((cn.bridera.album.util.Constant.ImageFolder) list.getAdapter().getItem(0)).name.equals("Camera") ? 0 : 1;
		assertEquals(3, ((cn.bridera.album.util.Constant.ImageFolder) list.getAdapter().getItem(camera)).pisNum);

		// open Camera, delete p3 and p2 (newest first), return
		list.performItemClick(null, camera, camera);
		Intent next = shadowOf(folders).getNextStartedActivity();
		final SystemAlbumActivity album = open(SystemAlbumActivity.class, next);
		final AdapterView<?> grid = grid(album, R.id.gridview);
		CloudFixture.await("the three camera photos", () -> grid.getChildCount() == 3);
		// The first tap enters selection mode and shows the complete bar; the looper is idled
		// before the second tap.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, album.findViewById(R.id.button_complete_layout).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		album.findViewById(R.id.button_delete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The two newest photos, p3 and p2, are gone and p1 remains.
		assertFalse(p3.exists());
		assertFalse(p2.exists());
		assertTrue(p1.exists());
		assertEquals(0, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, p2.getPath()));
		// The grid drops the deleted cells, leaving one.
		assertEquals(1, grid.getAdapter().getCount());
		album.findViewById(R.id.button_back).performClick();
		// The result is passed back through a Parcel as on a phone, and the folder's count falls
		// to 1.
		shadowOf(folders).receiveResult(next, shadowOf(album).getResultCode(), parcelled(shadowOf(album).getResultIntent()));
		assertEquals(1, ((cn.bridera.album.util.Constant.ImageFolder) list.getAdapter().getItem(camera)).pisNum);

		// long-press WeiXin in the list and delete the whole folder
		int weixin = 1 - camera;
		// The long-press listener is called directly with a null view to select the WeiXin row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, weixin, weixin);
		folders.findViewById(R.id.button_delete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(w1.exists());
		assertEquals(0, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, w1.getPath()));
		// Deleting the whole folder removes its file and media row, leaving one folder in the
		// list.
		assertEquals(1, list.getAdapter().getCount());
	}
}
