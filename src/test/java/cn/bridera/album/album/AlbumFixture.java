package cn.bridera.album.album;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.bridera.album.R;
import cn.bridera.album.activity.AlbumActivity;
import cn.bridera.album.activity.PhotoBrowseActivity;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;

import static org.junit.Assert.assertEquals;

/** Test data for the album screens: albums in the database, photos as real JPEG files. */
final class AlbumFixture {

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Screen sizes as MainFragment computes them when the app starts. */
	static void screen() {
		AlbumApplication app = (AlbumApplication) ctx();
		DisplayMetrics dm = ctx().getResources().getDisplayMetrics();
		app.setHeight(dm.heightPixels);
		app.setWidth(dm.widthPixels);
		app.setSize(dm.widthPixels / 3 - 4);
		app.setImage_height(dm.heightPixels / 5);
		app.setImage_width(dm.heightPixels / 6);
	}

	/** A top-level album; the clock moves on so every createtime differs. */
	static Album album(String name) {
		screen();
		SystemClock.sleep(10);
		new AlbumDatabase(ctx()).insertAlbum(100, name);
		SystemClock.sleep(10);
		for (Album a : new AlbumDatabase(ctx()).findAllAlbum()) {
			if (a.getName().equals(name)) {
				return a;
			}
		}
		throw new AssertionError(name);
	}

	/** A sub-album (level 2 when table is albumtwo, 3 when albumthree) under parent. */
	static Album child(String table, long parent, String name, int position) {
		SystemClock.sleep(10);
		long createtime = System.currentTimeMillis();
		AlbumDatabase db = new AlbumDatabase(ctx());
		if ("albumtwo".equals(table)) {
			db.insertAlbumTwo(position, name, createtime, parent);
		} else {
			db.insertAlbumThree(position, name, createtime, parent);
		}
		return new AlbumDatabase(ctx()).findAllTWOAlbumById(table, createtime);
	}

	/** A photo (type 0) or video (type 1) of the album, stored where the app keeps them. */
	static Photo photo(long album, String name, int type, long taken) {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/.bridera/album");
		dir.mkdirs();
		File f = new File(dir, name);
		jpeg(f);
		PhotoDatabase db = new PhotoDatabase(ctx());
		db.insertPhoto(f.getPath(), name, "/sdcard/DCIM/Camera/" + name, album, taken, "201503", taken, taken,
				60, 80, f.length(), "2015-03-08", type, 0, 0, null, db.findMaxNumber() + 1);
		return new PhotoDatabase(ctx()).findPhotoByPath(f.getPath());
	}

	static void jpeg(File f) {
		try {
			f.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static List<Photo> photos(long album) {
		return new PhotoDatabase(ctx()).findAllByAlbum(album);
	}

	/** Waits until the screen shows the fragment of its browse mode. */
	static void shows(FragmentActivity act) throws Exception {
		CloudFixture.await("the album's photos on screen", () -> {
			Fragment f = act.getSupportFragmentManager().findFragmentById(R.id.album_content);
			return f != null && f.getView() != null;
		});
	}

	/** AlbumActivity opened in a browse mode (0 list, 1 grid, 2 time, ...) */
	static AlbumActivity open(Album a, int mode) throws Exception {
		ctx().getSharedPreferences("setting", 0).edit().putInt("browse_mode", mode).commit();
		AlbumActivity act = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("album", a))
				.setup().visible().get();
		shows(act);
		return act;
	}

	static PhotoBrowseActivity browse(Intent i) {
		assertEquals(PhotoBrowseActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(PhotoBrowseActivity.class, i).setup().visible().get();
	}

	static String title(PhotoBrowseActivity b) {
		return ((TextView) b.findViewById(R.id.photo_browse_title)).getText().toString();
	}
}
