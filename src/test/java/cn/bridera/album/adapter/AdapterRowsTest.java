package cn.bridera.album.adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.printing.MoreFromAlbumPhotoAdapter;

/** Each adapter family renders rows from real database rows; the tests read what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void addPhoto(PhotoDatabase db, String path, long album, long taken) {
		db.insertPhoto(path, null, "/sdcard/DCIM/" + path, album, taken, "201601", taken, taken, 10, 20, 2048,
				"2016-01-01", 0, 30.5, 120.1, null, db.findMaxNumber() + 1);
	}

	@Test
	public void albumGridShowsEachAlbumsNameCountAndLock() {
		AlbumDatabase adb = new AlbumDatabase(ctx);
		Album family = adb.findAllAlbum().get(1);
		PhotoDatabase pdb = new PhotoDatabase(ctx);
		addPhoto(pdb, "a.jpg", family.getCreatetime(), 100);
		addPhoto(pdb, "b.jpg", family.getCreatetime(), 200);
		adb.updateAlbumPassword(family.getId(), family.getCreatetime(), 1);
		ctx.getSharedPreferences("setting", 0).edit().putString("password", "1234")
				.putInt("password_object", 0).commit();

		AlbumAdapter adapter = new AlbumAdapter(ctx, adb.findAllAlbum(), 300, 200, 200);
		GridView grid = new GridView(ctx);
		View locked = adapter.getView(1, null, grid);
		assertEquals(family.getName(), text(locked, R.id.album_list_name));
		assertEquals("2", text(locked, R.id.album_list_number));
		assertEquals(View.VISIBLE, locked.findViewById(R.id.album_list_lock).getVisibility());
		View open = adapter.getView(0, null, grid);
		assertEquals("0", text(open, R.id.album_list_number));
		assertEquals(View.GONE, open.findViewById(R.id.album_list_lock).getVisibility());
		// six albums fill six cells and two blank ones
		assertEquals(8, adapter.getCount());
		assertEquals(View.GONE, adapter.getView(7, null, grid).findViewById(R.id.album_list_frame).getVisibility());
	}

	@Test
	public void encryptSelectRowShowsTheStoredFlagEvenWhenItsListIsStale() {
		AlbumDatabase adb = new AlbumDatabase(ctx);
		List<Album> albums = adb.findAllAlbum();
		AlbumEncryptSelectAdapter adapter = new AlbumEncryptSelectAdapter(ctx, albums);
		ListView list = new ListView(ctx);
		View row = adapter.getView(2, null, list);
		assertEquals(albums.get(2).getName(), text(row, R.id.album_encrypt_name));
		assertFalse(((CheckBox) row.findViewById(R.id.album_checkbox)).isChecked());
		// the screen stores the tap in the database only; a rebound row must still show it
		adb.updateAlbumPassword(albums.get(2).getId(), albums.get(2).getCreatetime(), 1);
		assertTrue(((CheckBox) adapter.getView(2, row, list).findViewById(R.id.album_checkbox)).isChecked());
	}

	@Test
	public void pickerGridChecksTheSelectedPhotosAndReportsThem() {
		PhotoDatabase pdb = new PhotoDatabase(ctx);
		addPhoto(pdb, "x.jpg", 5005, 100);
		addPhoto(pdb, "y.jpg", 5005, 200);
		List<Photo> photos = pdb.findPhotoByAlbum(5005);
		boolean[] selected = new boolean[photos.size()];
		MoreFromAlbumPhotoAdapter adapter = new MoreFromAlbumPhotoAdapter(ctx, photos, selected, 120, 3,
				new boolean[photos.size()]);
		GridView grid = new GridView(ctx);
		adapter.setSelected(1, true);
		View second = adapter.getView(1, null, grid);
		assertTrue(((CheckBox) second.findViewById(R.id.image_list_checkbox)).isChecked());
		assertEquals(120, second.getLayoutParams().width);
		assertFalse(((CheckBox) adapter.getView(0, null, grid).findViewById(R.id.image_list_checkbox)).isChecked());
		assertTrue(adapter.getSelected()[1]);
		assertFalse(adapter.getSelected()[0]);
	}
}
