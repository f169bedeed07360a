/*
 * Builds each adapter from rows inserted through the app's database classes. Each test calls
 * getView or getHeaderView, usually with a null convert view, then reads the text, visibility,
 * check state or layout width of the returned row. addPhoto is the shared insert helper: it gives
 * every photo fixed size, date and location values and a number one past the current maximum.
 * Photo tests query by their own album key, either a real album's createtime or 5005 or 6006. The
 * printing test also writes JPEG files into the printing picture folder so the page rows have
 * images to load.
 */
package cn.bridera.album.adapter;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.MoreFromAlbumPhotoAdapter;
import cn.bridera.album.printing.PostionsManagerListViewAdapter;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.util.Utils;

/** Each adapter family renders rows from real database rows; the tests read what the user sees. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {

	/**
	 * The Robolectric application context, so databases and preferences are the app's own.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * A wrong id yields null from findViewById, so the test fails with a NullPointerException
	 * rather than an assertion message.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The path is also appended to /sdcard/DCIM/ for another column, and taken fills three
	 * argument positions. The last argument is findMaxNumber() + 1, so each insert gets the next
	 * number after the largest stored one.
	 */
	private static void addPhoto(PhotoDatabase db, String path, long album, long taken) {
		db.insertPhoto(path, null, "/sdcard/DCIM/" + path, album, taken, "201601", taken, taken, 10, 20, 2048,
				"2016-01-01", 0, 30.5, 120.1, null, db.findMaxNumber() + 1);
	}

	@Test
	public void albumGridShowsEachAlbumsNameCountAndLock() {
		AlbumDatabase adb = new AlbumDatabase(ctx);
		// Index 1 of the default albums becomes the locked one; the test relies on that list
		// having at least two albums.
		Album family = adb.findAllAlbum().get(1);
		PhotoDatabase pdb = new PhotoDatabase(ctx);
		addPhoto(pdb, "a.jpg", family.getCreatetime(), 100);
		addPhoto(pdb, "b.jpg", family.getCreatetime(), 200);
		// The album's password flag is set to 1, and a stored password with password_object 0 is
		// the setup under which its cell shows the lock.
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
		// Album 0 has no photos here, so its count reads 0 and its lock stays GONE.
		assertEquals("0", text(open, R.id.album_list_number));
		assertEquals(View.GONE, open.findViewById(R.id.album_list_lock).getVisibility());
		// six albums fill six cells and two blank ones
		assertEquals(8, adapter.getCount());
		// Position 7 is one of the padding cells, and its frame is GONE so the cell draws nothing.
		assertEquals(View.GONE, adapter.getView(7, null, grid).findViewById(R.id.album_list_frame).getVisibility());
	}

	@Test
	public void encryptSelectRowShowsTheStoredFlagEvenWhenItsListIsStale() {
		AlbumDatabase adb = new AlbumDatabase(ctx);
		List<Album> albums = adb.findAllAlbum();
		// The adapter keeps the list read before the password update below, so a stale Album
		// object cannot supply the check state.
		AlbumEncryptSelectAdapter adapter = new AlbumEncryptSelectAdapter(ctx, albums);
		ListView list = new ListView(ctx);
		View row = adapter.getView(2, null, list);
		assertEquals(albums.get(2).getName(), text(row, R.id.album_encrypt_name));
		assertFalse(((CheckBox) row.findViewById(R.id.album_checkbox)).isChecked());
		// the screen stores the tap in the database only; a rebound row must still show it
		adb.updateAlbumPassword(albums.get(2).getId(), albums.get(2).getCreatetime(), 1);
		// Passing the old row as convertView exercises the recycled-view path, which must still
		// refresh the checkbox from the stored flag.
		assertTrue(((CheckBox) adapter.getView(2, row, list).findViewById(R.id.album_checkbox)).isChecked());
	}

	@Test
	public void pickerGridChecksTheSelectedPhotosAndReportsThem() {
		PhotoDatabase pdb = new PhotoDatabase(ctx);
		addPhoto(pdb, "x.jpg", 5005, 100);
		addPhoto(pdb, "y.jpg", 5005, 200);
		List<Photo> photos = pdb.findPhotoByAlbum(5005);
		// selected is sized to the photo list; a second all-false array of the same length is
		// passed as the last argument.
		boolean[] selected = new boolean[photos.size()];
		MoreFromAlbumPhotoAdapter adapter = new MoreFromAlbumPhotoAdapter(ctx, photos, selected, 120, 3,
				new boolean[photos.size()]);
		GridView grid = new GridView(ctx);
		// setSelected is called before binding, so row 1's checkbox must come up checked and its
		// layout width must be the 120 passed in.
		adapter.setSelected(1, true);
		View second = adapter.getView(1, null, grid);
		assertTrue(((CheckBox) second.findViewById(R.id.image_list_checkbox)).isChecked());
		assertEquals(120, second.getLayoutParams().width);
		assertFalse(((CheckBox) adapter.getView(0, null, grid).findViewById(R.id.image_list_checkbox)).isChecked());
		// getSelected reflects the change: index 1 is true and index 0 stays false.
		assertTrue(adapter.getSelected()[1]);
		assertFalse(adapter.getSelected()[0]);
	}

	/**
	 * Returns a local-time instant on the given March 2016 day and hour. Minutes and seconds are
	 * zeroed, but milliseconds keep the current clock value because set() leaves them alone.
	 */
	private static long at(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(2016, Calendar.MARCH, day, hour, 0, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void timeGridPutsPhotosUnderTheirDayHeader() {
		PhotoDatabase pdb = new PhotoDatabase(ctx);
		addPhoto(pdb, "morning.jpg", 6006, at(5, 8));
		addPhoto(pdb, "evening.gif", 6006, at(5, 21));
		addPhoto(pdb, "before.jpg", 6006, at(4, 12));
		// The query decides the order, so the loop below finds each photo's index by its path
		// instead of assuming positions.
		List<Photo> photos = pdb.findAllPhotosOrderTime(6006);
		AlbumPhotoTimeAdapter adapter = new AlbumPhotoTimeAdapter(ctx, new ArrayList<String>(), photos, 100);
		GridView grid = new GridView(ctx);
		int gif = -1, before = -1;
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).getPath().equals("evening.gif")) gif = i;
			if (photos.get(i).getPath().equals("before.jpg")) before = i;
		}
		// The three indexes are 0, 1 and 2 in some order, so the morning photo is the one left
		// over. For example, with gif 0 and before 2, morning is 3 - 0 - 2 = 1.
		int morning = 3 - gif - before;
		// Both photos of day 5 share a header id, while day 4 gets a different one, so grouping is
		// by calendar day and not by exact time.
		assertEquals(adapter.getHeaderId(gif), adapter.getHeaderId(morning));
		assertNotEquals(adapter.getHeaderId(gif), adapter.getHeaderId(before));
		assertEquals(Utils.getM_D_Y(ctx).format(at(4, 12)), text(adapter.getHeaderView(before, null, grid), R.id.tv1));
		// The GIF header is compared with the 8 o'clock date because both photos fall on day 5.
		assertEquals(Utils.getM_D_Y(ctx).format(at(5, 8)), text(adapter.getHeaderView(gif, null, grid), R.id.tv1));
		// the GIF shows its badge, the still photo none
		assertEquals(View.VISIBLE, adapter.getView(gif, null, grid).findViewById(R.id.image_list_video).getVisibility());
		assertEquals(View.GONE, adapter.getView(morning, null, grid).findViewById(R.id.image_list_video).getVisibility());
	}

	@Test
	public void settingRowsShowTheBrowseModeAndTheRemarksSwitch() {
		// The preferences are committed before the adapter is built, so its rows read browse mode
		// 2 and remarks off.
		ctx.getSharedPreferences("setting", 0).edit().putInt("browse_mode", 2).putBoolean("extra_remarks", false).commit();
		SettingAdapter adapter = new SettingAdapter(ctx, ctx.getResources().getStringArray(R.array.setting_items_2));
		ListView list = new ListView(ctx);
		View mode = adapter.getView(2, null, list);
		// Row 2 shows entry 2 of browse_modes, matching the stored mode. Row 4's checkbox below
		// must mirror extra_remarks.
		assertEquals(ctx.getResources().getStringArray(R.array.browse_modes)[2], text(mode, R.id.setting_list_texview_content));
		assertEquals(View.VISIBLE, mode.findViewById(R.id.setting_list_texview_content).getVisibility());
		CheckBox remarks = (CheckBox) adapter.getView(4, null, list).findViewById(R.id.setting_list_checkbox);
		assertEquals(View.VISIBLE, remarks.getVisibility());
		assertFalse(remarks.isChecked());
		View plain = adapter.getView(0, null, list);
		// A plain row's checkbox is INVISIBLE, so it still keeps its space in the layout.
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.setting_list_checkbox).getVisibility());
	}

	@Test
	public void printingPageListNamesCoverAndSpreadsAndShowsTheRenderedPage() throws Exception {
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(ctx);
		for (int i = 0; i < 3; i++) {
			// Three pages of project "proj", indexed 0 to 2, each naming a picture pg0.jpg to
			// pg2.jpg.
			db.insertPagePostions(new PagePostion("pg" + i, "page" + i, i, i, "proj", "pg" + i + ".jpg", 0, 0, null, 0, null));
		}
		File dir = new File(Utils.PRINTING_PhotoPath_PIC);
		dir.mkdirs();
		// Only pages 0 and 2 get 40 by 20 JPEG files, so the row checked below has an image to
		// load.
		for (String name : new String[] { "pg0.jpg", "pg2.jpg" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}

		PostionsManagerListViewAdapter adapter = new PostionsManagerListViewAdapter(ctx, db.findAllPagePostionByProject("proj"));
		ListView list = new ListView(ctx);
		View cover = adapter.getView(0, null, list);
		assertEquals("封面", text(cover, R.id.preview_name));
		// Row 0 is labelled as the cover and its drag handle is INVISIBLE.
		assertEquals(View.INVISIBLE, cover.findViewById(R.id.drager).getVisibility());
		View spread = adapter.getView(2, null, list);
		// Row 2 is labelled with pages 3 and 4, so each row after the cover is a two-page spread:
		// row n shows pages 2n-1 and 2n, here 2*2-1 = 3 and 2*2 = 4.
		assertEquals("第3/4页", text(spread, R.id.preview_name));
		assertEquals(View.VISIBLE, spread.findViewById(R.id.drager).getVisibility());
		ImageView img = (ImageView) spread.findViewById(R.id.preview_img);
		// The page image loads asynchronously, so the test polls until the ImageView has a
		// drawable.
		CloudFixture.await("the rendered page in its row", () -> img.getDrawable() != null);
	}
}
