/*
 * Exercises password setup, clearing and recovery. PasswordManagerActivity writes its choices to
 * the "setting" preferences and starts EncryptService, which the test then runs by hand. The
 * service renames album photos to their Encryption.encrypt names, or back again, and keeps
 * PhotoDatabase and the gallery in step. photo() writes a file into the album directory plus a
 * PhotoDatabase row whose camera location uses the desEncrypt name. draw() turns point indices 0–8
 * into touches on a 3×3 grid, and a stored gesture password is those digits in order.
 */
package cn.bridera.album.password;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.activity.AlbumEncryptSelectActivity;
import cn.bridera.album.activity.PasswordFindActivity;
import cn.bridera.album.activity.PasswordManagerActivity;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.host.MediaStoreStub;
import cn.bridera.album.service.EncryptService;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;
import cn.bridera.album.view.GestureLockView;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private Context ctx;
	private SharedPreferences setting;
	private List<Album> albums;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		setting = ctx.getSharedPreferences("setting", 0);
		// The tests use albums 0 to 2, so the database must already hold at least three albums.
		albums = new AlbumDatabase(ctx).findAllAlbum();
		// photo() writes into this directory without creating it, so it is created here.
		new File(Utils.DCIM_ALBUM_DIR).mkdirs();
	}

	/** 相册里一张照片：文件在相册目录，原图位置在 DCIM/Camera */
	private File photo(Album album, String name) throws Exception {
		File f = new File(Utils.DCIM_ALBUM_DIR + name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(name.getBytes());
		out.close();
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		PhotoDatabase db = new PhotoDatabase(ctx);
		db.insertPhoto(f.getPath(), name, new File(camera, Encryption.desEncrypt(name)).getPath(), album.getCreatetime(),
				0L, "201501", 0L, 0L, 1, 1, 1L, "2015-01-01", 0, 0.0, 0.0, "", db.findMaxNumber() + 1);
		return f;
	}

	private PasswordManagerActivity manager() {
		return Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
	}

	private void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void draw(GestureLockView v, int... points) {
		// c is one cell's side. Point p is at column p % 3 and row p / 3, and each touch lands on
		// that cell's centre; for example p = 5 gives (2.5c, 1.5c).
		float c = v.getWidth() / 3f;
		// The loop runs one step past the last point. For 0,1,2,5,8 it sends DOWN at 0, MOVE at 1,
		// 2, 5 and 8, then UP at 8, because the index is clamped to the last point.
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (p % 3 + 0.5f) * c, (p / 3 + 0.5f) * c, 0));
		}
	}

	/** 图库（MediaStore）里叫这个名字的行数 */
	private int galleryRows(String name) {
		// Counts media-store rows by display name; a provider must be registered first, or query
		// has nothing to answer it.
		Cursor c = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"_display_name = ?", new String[] { name }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** 像手机一样执行 PasswordManagerActivity 启动的 EncryptService */
	private void runEncryptService() {
		// Takes the next service intent the application started, asserts that it is EncryptService
		// and runs it once with that intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(EncryptService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(EncryptService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle(); // the media-scanner broadcasts reach the gallery
	}

	@Test
	public void textPasswordForWholeAppEncryptsFileNames() throws Exception {
		File f = photo(albums.get(0), "a.jpg");
		File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
		// A copy in DCIM/Camera, registered by the stub, gives the gallery one row for a.jpg
		// before the password is set.
		Files.copy(f.toPath(), gallery.toPath());
		MediaStoreStub.register();
		assertEquals(1, galleryRows("a.jpg"));
		PasswordManagerActivity a = manager();
		a.findViewById(R.id.password_type_text).performClick();
		a.findViewById(R.id.password_object_all).performClick();
		type(a, R.id.password_text, "1234");
		type(a, R.id.password_text_confirm, "1234");
		type(a, R.id.password_question, "猫的名字");
		type(a, R.id.password_answer, "咪咪");
		a.findViewById(R.id.button_complete).performClick();

		assertTrue(a.isFinishing());
		assertEquals("1234", setting.getString("password", ""));
		// Type 0 is text and object 1 is the whole app; open_password becomes 1.
		assertEquals(0, setting.getInt("password_type", -1));
		assertEquals(1, setting.getInt("password_object", -1));
		assertEquals(1, setting.getInt("open_password", 0));
		assertEquals("咪咪", setting.getString("answer", ""));
		runEncryptService();
		// The photo is renamed in place in the album directory, and its PhotoDatabase path follows
		// the new name.
		File enc = new File(f.getParent(), Encryption.encrypt("a.jpg"));
		assertTrue(enc.exists());
		assertFalse(f.exists());
		assertEquals(enc.getPath(), new PhotoDatabase(ctx).findAllPhotos().get(0).getPath());
		// The gallery copy and its media-store row are both removed.
		assertFalse(gallery.exists());
		assertEquals(0, galleryRows("a.jpg"));
	}

	@Test
	public void gesturePasswordForChosenAlbumsEncryptsOnlyTheirPhotos() throws Exception {
		File f1 = photo(albums.get(0), "b1.jpg"), f2 = photo(albums.get(1), "b2.jpg"), f3 = photo(albums.get(2), "b3.jpg");
		PasswordManagerActivity a = manager();
		a.findViewById(R.id.password_type_gesture).performClick();
		a.findViewById(R.id.password_object_albums).performClick();
		// Choosing "albums" opens the album selector, where the first two albums are picked.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumEncryptSelectActivity.class.getName(), next.getComponent().getClassName());
		AlbumEncryptSelectActivity select = Robolectric.buildActivity(AlbumEncryptSelectActivity.class, next).setup().get();
		ListView list = (ListView) select.findViewById(R.id.listView);
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);

		GestureLockView g = (GestureLockView) a.findViewById(R.id.password_gesture);
		// The same gesture is drawn twice, once to enter it and once to confirm it.
		draw(g, 0, 1, 2, 5, 8);
		draw(g, 0, 1, 2, 5, 8);
		type(a, R.id.password_question, "q");
		type(a, R.id.password_answer, "a");
		a.findViewById(R.id.button_complete).performClick();

		assertEquals("01258", setting.getString("password", ""));
		// Type 1 is gesture and object 0 is chosen albums.
		assertEquals(1, setting.getInt("password_type", -1));
		assertEquals(0, setting.getInt("password_object", -1));
		runEncryptService();
		assertTrue(new File(f1.getParent(), Encryption.encrypt("b1.jpg")).exists());
		assertTrue(new File(f2.getParent(), Encryption.encrypt("b2.jpg")).exists());
		// The photo in the album that was not picked keeps its plain name.
		assertTrue(f3.exists());
	}

	@Test
	public void clearingThePasswordBringsTheNamesBack() throws Exception {
		// The state a text password for the whole app leaves behind, with the photo already under
		// its encrypted name.
		setting.edit().putString("password", "1234").putInt("password_type", 0).putInt("password_object", 1).commit();
		File f = photo(albums.get(0), Encryption.encrypt("c.jpg"));
		MediaStoreStub.register();
		PasswordManagerActivity a = manager();
		a.findViewById(R.id.password_clear).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work started by the dialog's positive button finishes.
		shadowOf(Looper.getMainLooper()).idle();

		// Non-empty defaults prove that the keys were written as "" and 0 rather than left
		// missing.
		assertEquals("", setting.getString("password", "x"));
		assertEquals(0, setting.getInt("open_password", 1));
		runEncryptService();
		assertFalse(f.exists());
		// The plain name comes back in the album directory and in PhotoDatabase, and a DCIM/Camera
		// copy with one gallery row reappears.
		assertTrue(new File(f.getParent(), "c.jpg").exists());
		assertEquals(new File(f.getParent(), "c.jpg").getPath(), new PhotoDatabase(ctx).findAllPhotos().get(0).getPath());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/c.jpg").exists());
		assertEquals(1, galleryRows("c.jpg"));
	}

	@Test
	public void securityAnswerRecoversThePassword() {
		setting.edit().putString("password", "1234").putString("question", "猫的名字").putString("answer", "咪咪").commit();
		ActivityController<PasswordFindActivity> c = Robolectric.buildActivity(PasswordFindActivity.class).setup();
		PasswordFindActivity a = c.get();
		// A wrong answer gives the wrong-answer toast and leaves the screen open.
		type(a, R.id.find_answer, "旺财");
		a.findViewById(R.id.find_confirm).performClick();
		assertEquals(ctx.getString(R.string.password_find_wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		type(a, R.id.find_answer, "咪咪");
		a.findViewById(R.id.find_confirm).performClick();
		// The right answer closes the screen with a result whose "find" extra is true.
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("find", false));
	}

	@Test
	public void mismatchedEntriesAreRefused() {
		PasswordManagerActivity a = manager();
		a.findViewById(R.id.password_type_text).performClick();
		type(a, R.id.password_text, "1234");
		type(a, R.id.password_text_confirm, "1235");
		type(a, R.id.password_question, "q");
		type(a, R.id.password_answer, "a");
		a.findViewById(R.id.button_complete).performClick();
		// Text entries that differ are refused with the not-same toast.
		assertEquals(ctx.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.password_type_gesture).performClick();
		GestureLockView g = (GestureLockView) a.findViewById(R.id.password_gesture);
		// The two gestures differ only in their last point and are refused with the gesture-needed
		// toast. Nothing is stored and the screen stays open.
		draw(g, 0, 4, 8, 7);
		draw(g, 0, 4, 8, 5);
		a.findViewById(R.id.button_complete).performClick();
		assertEquals(ctx.getString(R.string.password_gesture_needed), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("", setting.getString("password", ""));
	}
}
