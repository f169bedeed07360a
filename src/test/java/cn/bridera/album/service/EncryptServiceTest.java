package cn.bridera.album.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.host.MediaStoreStub;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;

/** EncryptService hides and restores photo file names as the password settings say. */
@RunWith(RobolectricTestRunner.class)
public class EncryptServiceTest {
	private Context app;
	private SharedPreferences setting;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	/** A photo of built-in album 1000+albumId: its gallery original and its copy in the album folder. */
	private File addPhoto(String name, long album) throws Exception {
		File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		File copy = new File(Utils.DCIM_ALBUM_DIR, name);
		for (File f : new File[] { gallery, copy }) {
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(name.getBytes());
			out.close();
		}
		new PhotoDatabase(app).insertPhoto(copy.getPath(), name, gallery.getPath(), album, 1L, "2024-05-01", 1L, 1L,
				10, 10, 8, "2024-05-01", 0, 0, 0, null, 1);
		return copy;
	}

	private void runService() {
		Robolectric.buildService(EncryptService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int galleryRows(String name) {
		Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"_display_name = ?", new String[] { name }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void passwordEncryptsNamesAndClearingItRestoresThem() throws Exception {
		File photo = addPhoto("beach.jpg", 1001);
		MediaStoreStub.register();
		File hidden = new File(photo.getParent(), Encryption.encrypt("beach.jpg"));

		setting.edit().putString("password", "1234").commit();
		runService();
		assertTrue(hidden.exists());
		assertFalse(photo.exists());
		assertEquals(hidden.getPath(), new PhotoDatabase(app).findAllPhotos().get(0).getPath());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg").exists());
		assertEquals(0, galleryRows("beach.jpg"));

		setting.edit().putString("password", "").commit();
		runService();
		assertTrue(photo.exists());
		assertEquals(photo.getPath(), new PhotoDatabase(app).findAllPhotos().get(0).getPath());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg").exists());
		assertEquals(1, galleryRows("beach.jpg"));
	}
}
