/*
 * Drives the music-album screens the way a user would, then checks that MusicAlbumDatabase, the
 * uploaded files and the server's album list agree. setUp sizes the application from the xxhdpi
 * screen, adds album 6 and puts four 80×60 JPEGs in it. The helpers tap adapter items, follow the
 * next started activity and poll with await, because compression and uploads finish off the main
 * thread. The edit tests first use serverAlbum to place an album both on the server and in the
 * bucket directory. The failure tests block uploads by putting a plain file or a directory where
 * an upload has to write.
 */
package cn.bridera.album.musicalbum;

import static cn.bridera.album.cloud.CloudFixture.IMEI;
import static cn.bridera.album.cloud.CloudFixture.app;
import static cn.bridera.album.cloud.CloudFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.activity.MusicAlbumAddActivity;
import cn.bridera.album.activity.MusicAlbumChosePhotoActivity;
import cn.bridera.album.activity.MusicAlbumChoseStyleActivity;
import cn.bridera.album.activity.MusicAlbumPicChosePhotoActivity;
import cn.bridera.album.activity.MusicAlbumShowWebActivity;
import cn.bridera.album.activity.MusicAlbumUpdateActivity;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.cloud.CloudLoginActivity;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.cloud.OSSservices;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.MusicAlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Musicalbum;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.fragment.MusicAlbumFragment;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

/** Make, list, show and edit web music albums. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MusicAlbumTest {

	/**
	 * The album that every photo picker in these tests opens; added photos are tied to it through
	 * its createtime.
	 */
	private Album album;

	@Before
	public void setUp() throws Exception {
		CloudFixture.phone(true);
		AlbumApplication a = (AlbumApplication) app();
		DisplayMetrics dm = app().getResources().getDisplayMetrics();
		// The sizes are pixels. At w360dp and xxhdpi (a factor of 3) the width is 1080, so the
		// size set two lines down is 1080 / 3 - 4 = 356.
		a.setHeight(dm.heightPixels);
		a.setWidth(dm.widthPixels);
		a.setSize(dm.widthPixels / 3 - 4);
		AlbumDatabase albums = new AlbumDatabase(app());
		albums.insertAlbum(6, "旅行");
		// The list is read back at index 6, the same position the add screen's list is tapped at
		// before each picker opens.
		album = albums.findAllAlbum().get(6);
		// Four photos give room for the "at least two" refusal, a valid pick of three, and spares
		// for the edit tests.
		for (String name : new String[] { "p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg" }) {
			addPhoto(name);
		}
	}

	private void addPhoto(String name) throws Exception {
		File f = new File(Utils.DCIM_ALBUM_DIR + name);
		f.getParentFile().mkdirs();
		// A real encoded JPEG is written so the app has pixel data to compress and upload.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
		PhotoDatabase db = new PhotoDatabase(app());
		// Each row gets the next number after the highest one stored, so the numbers stay unique
		// as more photos are added.
		db.insertPhoto(f.getPath(), name, "/sdcard/DCIM/Camera/" + name, album.getCreatetime(), 1, "201601", 1,
				1, 60, 80, f.length(), "2016-01-01", 0, 0, 0, null, db.findMaxNumber() + 1);
	}

	/** The photo chooser for the album, opened from the add screen as a user would. */
	private MusicAlbumChosePhotoActivity chooser() throws Exception {
		// Logs a fresh account in before the add screen opens, then taps list position 6 there to
		// reach the chooser for this album.
		CloudFixture.loggedIn(CloudFixture.newAccount("secret"));
		MusicAlbumAddActivity add = Robolectric.buildActivity(MusicAlbumAddActivity.class).setup().get();
		tap((ListView) add.findViewById(R.id.choose_musicalbum_photo_listview), 6);
		return next(add, MusicAlbumChosePhotoActivity.class);
	}

	/** Taps complete until the chooser starts uploading: it refuses while the photos are being compressed. */
	private static void complete(final MusicAlbumChosePhotoActivity chose) throws Exception {
		// await repeats the check until it returns true. Each round clears the toast first, so a
		// null toast after the click means the chooser took the click instead of refusing it.
		await("the upload to start", () -> {
			ShadowToast.reset();
			chose.findViewById(R.id.button_complete).performClick();
			return ShadowToast.getTextOfLatestToast() == null;
		});
	}

	/**
	 * The directory where uploaded music-album files are looked for, laid out as
	 * phone/createtime/file name.
	 */
	private static File bucket() {
		return new File(app().getFilesDir(), "oss/" + OSSservices.BUCKET_MUSICALBUM);
	}

	/**
	 * The item view is built through the adapter rather than taken from the laid-out children, so
	 * positions that are off screen can be tapped. The id passed is the position itself.
	 */
	private static void tap(AdapterView<?> list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		list.performItemClick(v, position, position);
	}

	/**
	 * Reads the intent that the given activity started most recently, asserts its target class and
	 * launches that class with the same intent, so the extras carry over. If nothing was started,
	 * the intent is null and getComponent throws.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The album's pictures on the server, by their URLs. */
	private static JSONArray serverImages(String createtime) throws Exception {
		// Lists every album the server holds for this IMEI and keeps the one whose createtime
		// matches.
		JSONArray list = new JSONObject(CloudFixture.post("SelectMusicAlbumServlet", "MusicAlbumPhoneMa",
				"{\"phonema\":\"" + IMEI + "\"}")).getJSONArray("MusicAlbumJson");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("createtime").equals(createtime)) {
				// imagestring is itself a JSON array held in a string, so it is parsed a second
				// time.
				return new JSONArray(list.getJSONObject(i).getString("imagestring"));
			}
		}
		// No album matched. Callers that go on to call length() would then throw.
		return null;
	}

	@Test
	public void makeAMusicAlbum() throws Exception {
		CloudFixture.loggedIn(CloudFixture.newAccount("secret"));
		MusicAlbumChoseStyleActivity style = Robolectric.buildActivity(MusicAlbumChoseStyleActivity.class).setup().get();
		// Style tile 2 is chosen; the saved album must later report style 2.
		tap((GridView) style.findViewById(R.id.photo_manage_gridview), 2);
		style.findViewById(R.id.style_sure).performClick();
		MusicAlbumAddActivity add = next(style, MusicAlbumAddActivity.class);
		tap((ListView) add.findViewById(R.id.choose_musicalbum_photo_listview), 6);
		final MusicAlbumChosePhotoActivity chose = next(add, MusicAlbumChosePhotoActivity.class);
		GridView grid = (GridView) chose.findViewById(R.id.photo_manage_gridview);
		// With only one photo checked, complete is refused with the minimum-count toast and
		// nothing is uploaded.
		tap(grid, 0);
		chose.findViewById(R.id.button_complete).performClick();
		assertEquals("请至少选择2张照片", ShadowToast.getTextOfLatestToast());

		tap(grid, 1);
		tap(grid, 2);
		// Three photos are checked now, so complete is accepted once compression allows it.
		complete(chose);
		await("the chooser to close", () -> chose.isFinishing());
		List<Musicalbum> mine = new MusicAlbumDatabase(app()).findAllMuiscAlbum();
		assertEquals(1, mine.size());
		Musicalbum made = mine.get(0);
		assertEquals(2, made.getStyle());
		// One file per checked photo must be in the bucket under IMEI/createtime, and the server
		// must list the same three.
		assertEquals(3, new File(bucket(), IMEI + "/" + made.getCreatetime()).list().length);
		assertEquals(3, serverImages(made.getCreatetime()).length());
		// Completing closes the add screen as well as the chooser.
		assertTrue(add.isFinishing());

		// The chooser then opens the web viewer, whose wrapped Android WebView must have loaded
		// the URL stored with the new album.
		MusicAlbumShowWebActivity show = next(chose, MusicAlbumShowWebActivity.class);
		assertEquals(made.getUrl(), shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) show.findViewById(R.id.webview)).getView()).getLastLoadedUrl());
	}

	@Test
	public void aTapPastTwentyLeavesTheTwentyCheckedPhotosToUpload() throws Exception {
		// Seventeen more photos make 21 in the album, one past the limit of twenty.
		for (int i = 5; i <= 21; i++) {
			addPhoto("p" + i + ".jpg");
		}
		MusicAlbumChosePhotoActivity chose = chooser();
		GridView grid = (GridView) chose.findViewById(R.id.photo_manage_gridview);
		// Positions 1 to 20 fill the twenty allowed selections.
		for (int i = 1; i <= 20; i++) {
			tap(grid, i);
		}
		// A 21st tap, at position 0, is refused with the max-selected toast and leaves that photo
		// unchecked.
		tap(grid, 0);
		assertEquals(app().getString(R.string.compound_max_selected), ShadowToast.getTextOfLatestToast());
		complete(chose);
		await("the chooser to close", () -> chose.isFinishing());
		String made = new MusicAlbumDatabase(app()).findAllMuiscAlbum().get(0).getCreatetime();
		List<String> uploaded = java.util.Arrays.asList(new File(bucket(), IMEI + "/" + made).list());
		// Exactly the twenty checked photos were uploaded, and none of them is the photo at
		// position 0.
		assertEquals(20, uploaded.size());
		assertFalse(uploaded.contains(new File(((Photo) grid.getAdapter().getItem(0)).getPath()).getName()));
	}

	@Test
	public void whenNoPhotoUploadsTheChooserStaysWithAFailureToast() throws Exception {
		MusicAlbumChosePhotoActivity chose = chooser();
		GridView grid = (GridView) chose.findViewById(R.id.photo_manage_gridview);
		tap(grid, 0);
		tap(grid, 1);
		// the store cannot be written, as with no network
		bucket().getParentFile().mkdirs();
		// An empty regular file at the bucket path means no phone/createtime directory can be
		// created beneath it, so every upload fails.
		new java.io.FileOutputStream(bucket()).close();
		complete(chose);
		await("the failure toast", () -> "操作失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is closed again, and the chooser stays open so the user can try again.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertFalse(chose.isFinishing());
	}

	/** The home screen's activity holding the tab. */
	public static class Host extends FragmentActivity {
	}

	/**
	 * commitNow attaches the fragment at once, so its view exists when this returns.
	 */
	private static Host tab(MusicAlbumFragment f) {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return host;
	}

	/** An album already on the server (and in the OSS store) for this phone. */
	private static Musicalbum serverAlbum(String phone, String createtime, String... names) throws Exception {
		JSONArray images = new JSONArray();
		for (String name : names) {
			// Each picture is written into the bucket, with its own name as its content, and gets
			// a matching URL entry for the server.
			File f = new File(bucket(), phone + "/" + createtime + "/" + name);
			f.getParentFile().mkdirs();
			java.nio.file.Files.write(f.toPath(), name.getBytes("UTF-8"));
			images.put(new JSONObject().put("images_url", "http://media-bucket.example/" + phone + "/" + createtime + "/" + name));
		}
		// The cover is the first picture's URL. The Musicalbum built from the reply takes its url
		// and imagestring as the server returned them.
		JSONObject in = new JSONObject().put("numbers", "").put("phonema", phone).put("createtime", createtime)
				.put("title", "相册管家").put("style", 1).put("music", "31.mp3")
				.put("cover", images.getJSONObject(0).getString("images_url")).put("operation", 1)
				.put("imagejson", images);
		JSONObject out = new JSONObject(CloudFixture.post("MusicAlbumServlet", "albumjson", in.toString()));
		Musicalbum m = new Musicalbum();
		m.setPhonema(phone);
		m.setTitle(out.getString("title"));
		m.setCreatetime(createtime);
		m.setStyle(out.getInt("style"));
		m.setMusic(out.getString("music"));
		m.setCover(out.getString("cover"));
		m.setUrl(out.getString("url"));
		m.setImagestring(out.getString("imagestring"));
		return m;
	}

	@Test
	public void notLoggedInTheAddTileAsksToLogIn() throws Exception {
		// Only CloudFixture.phone(true) ran from setUp, with no loggedIn call, so the tab sees no
		// logged-in user.
		MusicAlbumFragment f = new MusicAlbumFragment();
		Host host = tab(f);
		GridView grid = (GridView) f.getView().findViewById(R.id.music_album_gridview);
		// The last grid position is the add tile. Tapping it logged out gives the login toast and
		// starts CloudLoginActivity.
		tap(grid, grid.getAdapter().getCount() - 1);
		assertEquals("亲，请登录后再制作音乐影集！", ShadowToast.getTextOfLatestToast());
		assertEquals(CloudLoginActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFreshInstallFetchesThePhonesAlbumsOnce() throws Exception {
		// A phone of its own: the server keeps every test's albums.
		String phone = "86" + System.nanoTime();
		// The device id is set to the new phone number, so the fragment asks the server about this
		// phone's albums only.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(phone);
		// The createtime is the current milliseconds plus a digit that each test picks
		// differently, so the tests do not share server albums.
		String ct = "" + System.currentTimeMillis() + "5";
		serverAlbum(phone, ct, "x.jpg", "y.jpg");
		MusicAlbumFragment f = new MusicAlbumFragment();
		tab(f);
		final GridView grid = (GridView) f.getView().findViewById(R.id.music_album_gridview);
		// A count of 2 means the one server album plus the add tile.
		await("the phone's album listed", () -> grid.getAdapter().getCount() == 2);
		List<Musicalbum> mine = new MusicAlbumDatabase(app()).findAllMuiscAlbum();
		assertEquals(1, mine.size());
		assertEquals(ct, mine.get(0).getCreatetime());
		// Once the phone's albums have been fetched, this setting holds 1. atMostTwentyAlbums sets
		// it to 1 before opening the tab.
		assertEquals(1, CloudUtils.getCloudSetting(app()).getInt("ISgetMusicAlbun", 0));
	}

	@Test
	public void editAnAlbumDeleteOneAddTwo() throws Exception {
		CloudFixture.loggedIn(CloudFixture.newAccount("secret"));
		final String ct = "" + System.currentTimeMillis() + "3";
		Musicalbum m = serverAlbum(IMEI, ct, "a.jpg", "b.jpg", "c.jpg");
		// The album is also stored locally, as it would be after a fetch, because the editor is
		// opened with this same object.
		new MusicAlbumDatabase(app()).insertMusicAlbum(m);

		// The controller is kept so the editor can be paused and resumed later, which reloads its
		// grid.
		org.robolectric.android.controller.ActivityController<MusicAlbumUpdateActivity> c = Robolectric
				.buildActivity(MusicAlbumUpdateActivity.class, new Intent().putExtra("musicalbum", m)).setup();
		final MusicAlbumUpdateActivity update = c.get();
		GridView grid = (GridView) update.findViewById(R.id.photo_manage_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// The delete button on the first item removes a.jpg. The removal from the bucket happens
		// off the main thread, so it is awaited.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_list_delete).performClick();
		final File a = new File(bucket(), IMEI + "/" + ct + "/a.jpg");
		await("a.jpg gone from the bucket", () -> !a.exists());

		update.findViewById(R.id.button_add).performClick();
		MusicAlbumAddActivity add = next(update, MusicAlbumAddActivity.class);
		tap((ListView) add.findViewById(R.id.choose_musicalbum_photo_listview), 6);
		// Picking from the add screen during an edit opens MusicAlbumPicChosePhotoActivity, not
		// the chooser used for a new album.
		MusicAlbumPicChosePhotoActivity pick = next(add, MusicAlbumPicChosePhotoActivity.class);
		GridView photos = (GridView) pick.findViewById(R.id.photo_manage_gridview);
		tap(photos, 0);
		tap(photos, 1);
		pick.findViewById(R.id.button_complete).performClick();
		// Completing the picker closes both the picker and the add screen and returns to the
		// editor.
		assertTrue(pick.isFinishing());
		assertTrue(add.isFinishing());

		c.pause().resume();
		// 3 pictures - 1 deleted + 2 picked = 4 after the resume.
		assertEquals(4, grid.getAdapter().getCount());
		update.findViewById(R.id.button_complete).performClick();
		await("the editor to close", () -> update.isFinishing());
		// The local row, the server list and the bucket must all hold four pictures, and a.jpg
		// must appear nowhere on the server.
		assertEquals(4, new JSONArray(new MusicAlbumDatabase(app()).findAllMuiscAlbum().get(0).getImagestring()).length());
		JSONArray onServer = serverImages(ct);
		assertEquals(4, onServer.length());
		assertFalse(onServer.toString().contains("a.jpg"));
		assertEquals(4, new File(bucket(), IMEI + "/" + ct).list().length);
	}

	@Test
	public void anEditWhosePictureFailsToUploadStaysWithAFailureToast() throws Exception {
		CloudFixture.loggedIn(CloudFixture.newAccount("secret"));
		String ct = "" + System.currentTimeMillis() + "7";
		Musicalbum m = serverAlbum(IMEI, ct, "a.jpg", "b.jpg");
		new MusicAlbumDatabase(app()).insertMusicAlbum(m);
		org.robolectric.android.controller.ActivityController<MusicAlbumUpdateActivity> c = Robolectric
				.buildActivity(MusicAlbumUpdateActivity.class, new Intent().putExtra("musicalbum", m)).setup();
		// a photo added from the album, as the picker leaves it; its upload cannot be stored
		new MusicAlbumDatabase(app()).insertMusicAlbumDragPicture(Utils.DCIM_ALBUM_DIR + "p1.jpg");
		// The flag and the dragged-picture row are written before the pause and resume below, so
		// the resumed editor shows p1.jpg as a new picture.
		app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("isneedpicUpdate", true).commit();
		// A directory at the exact path p1.jpg would be uploaded to makes that one upload fail,
		// while the bucket itself stays writable.
		new File(bucket(), IMEI + "/" + ct + "/p1.jpg/taken").mkdirs();
		c.pause().resume();
		final MusicAlbumUpdateActivity update = c.get();
		update.findViewById(R.id.button_complete).performClick();
		await("the failure toast", () -> "操作失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertFalse(update.isFinishing());
		// The local album still holds its original two pictures; the failed edit changed nothing.
		assertEquals(2, new JSONArray(new MusicAlbumDatabase(app()).findAllMuiscAlbum().get(0).getImagestring()).length());
	}

	@Test
	public void atMostTwentyAlbums() throws Exception {
		CloudFixture.loggedIn(CloudFixture.newAccount("secret"));
		// Presets the setting that a fresh install sets after fetching, so the grid should hold
		// just the twenty rows inserted here plus the add tile.
		CloudUtils.getCloudEditor(app()).putInt("ISgetMusicAlbun", 1).commit();
		for (int i = 0; i < 20; i++) {
			Musicalbum m = new Musicalbum();
			m.setPhonema(IMEI);
			m.setTitle("影集" + i);
			// Createtimes 0 to 19 keep the twenty rows distinct.
			m.setCreatetime("" + i);
			m.setCover("http://media-bucket.example/none.jpg");
			new MusicAlbumDatabase(app()).insertMusicAlbum(m);
		}
		MusicAlbumFragment f = new MusicAlbumFragment();
		Host host = tab(f);
		GridView grid = (GridView) f.getView().findViewById(R.id.music_album_gridview);
		// Position 20 is the add tile that follows the twenty albums. It must be refused with the
		// limit toast, and no activity may start.
		tap(grid, 20);
		assertEquals("抱歉，影集不得超过20个！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void aPictureAlreadyInTheAlbumCannotBeChosenAgain() throws Exception {
		// MusicAlbumUpdateActivity keeps the album's pictures by their URLs
		new MusicAlbumDatabase(app()).insertMusicAlbumDragPicture("http://media-bucket.example/" + IMEI + "/1/p2.jpg");
		MusicAlbumPicChosePhotoActivity pick = Robolectric.buildActivity(MusicAlbumPicChosePhotoActivity.class,
				new Intent().putExtra("album", album)).setup().get();
		GridView grid = (GridView) pick.findViewById(R.id.photo_manage_gridview);
		// The position of p2.jpg is searched for rather than assumed, since the grid's order is
		// not fixed here.
		int in = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((cn.bridera.album.domian.Photo) grid.getAdapter().getItem(i)).getPath().endsWith("p2.jpg")) in = i;
		}
		tap(grid, in);
		assertEquals(app().getString(R.string.musicalbum_pic_already_in), ShadowToast.getTextOfLatestToast());
		// The picture already in the album counts toward the twenty, and the refused tap adds
		// nothing, so the count reads 1/20.
		assertEquals("1/20", ((android.widget.TextView) pick.findViewById(R.id.count_title)).getText().toString());
		// Any other position is a fresh photo, so picking it raises the count to 2/20.
		tap(grid, in == 0 ? 1 : 0);
		assertEquals("2/20", ((android.widget.TextView) pick.findViewById(R.id.count_title)).getText().toString());
	}
}
