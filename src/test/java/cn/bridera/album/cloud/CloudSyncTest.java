/*
 * Exercises the cloud sync end to end on the fixture's local object store. It covers uploading
 * photos and the album backup, restoring both after the database and files are wiped, replaying a
 * deletion only when the phone is on Wi-Fi, and the renewal prompt for an expired plan. It also
 * checks that used space counts only this account's folder, and that CopyFileService moves a photo
 * into the album folder. Most tests create an account, seed rows straight into PhotoDatabase, call
 * tapSync, and wait for the sync_success toast before reading files through cloud().
 */
package cn.bridera.album.cloud;

import static cn.bridera.album.cloud.CloudFixture.app;
import static cn.bridera.album.cloud.CloudFixture.await;
import static cn.bridera.album.cloud.CloudFixture.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.host.StubServer;
import cn.bridera.album.util.Utils;

/** Sync up, back on a fresh install, deletions, Wi-Fi only, an expired plan. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

	/**
	 * Set by account(); names this account's folder in the cloud store.
	 */
	private String email;

	private void account() throws Exception {
		email = CloudFixture.newAccount("secret");
		CloudFixture.loggedIn(email);
	}

	/**
	 * Each file holds "bytes of <name>", so a restored file can be checked by its content. The row
	 * carries GPS coordinates and the given album value, which the first test takes from the
	 * album's createtime.
	 */
	private static void photo(String name, long album) throws Exception {
		File f = new File(Utils.DCIM_ALBUM_DIR + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("bytes of " + name).getBytes("UTF-8"));
		PhotoDatabase db = new PhotoDatabase(app());
		db.insertPhoto(f.getPath(), name, "/sdcard/DCIM/Camera/" + name, album, 1000, "201601", 1000, 1000, 10,
				20, f.length(), "2016-01-01", 0, 30.5, 120.1, null, db.findMaxNumber() + 1);
	}

	/**
	 * Same layout as the fixture's store: filesDir/oss/<bucket>/<email>/<name>.
	 */
	private File cloud(String name) {
		return new File(app().getFilesDir(), "oss/" + OSSservices.BUCKET_ALBUM + "/" + email + "/" + name);
	}

	/** Opens the cloud page, waits for the server's plan and date, taps sync. */
	private CloudSyncActivity tapSync() throws Exception {
		// Clearing the toasts means awaitToast and getTextOfLatestToast see only what this sync
		// shows.
		ShadowToast.reset();
		// The flag is removed first, so the wait below needs the page to fetch the plan again
		// instead of seeing the flag left by an earlier sync.
		CloudUtils.getCloudEditor(app()).remove("cloud_space_web").commit();
		CloudSyncActivity a = Robolectric.buildActivity(CloudSyncActivity.class).setup().get();
		await("the server's plan", () -> CloudUtils.getCloudSetting(app()).getBoolean("cloud_space_web", false));
		a.findViewById(R.id.sync).performClick();
		return a;
	}

	private static List<String> names(List<Album> albums) {
		List<String> out = new ArrayList<String>();
		for (Album a : albums) out.add(a.getName());
		return out;
	}

	@Test
	public void albumsGoUpAndComeBackOnAFreshInstall() throws Exception {
		CloudFixture.phone(true);
		account();
		AlbumDatabase albums = new AlbumDatabase(app());
		// a quote in the name travels through the backup as JSON's escape
		String tripName = "旅行 \"海边\"";
		albums.insertAlbum(6, tripName);
		// Index 6 is the album just added, after the six built-in albums that DataLayerTest finds
		// on a new database.
		long trip = albums.findAllAlbum().get(6).getCreatetime();
		photo("a.jpg", trip);
		photo("b.jpg", trip);

		tapSync();
		awaitToast(R.string.sync_success);
		assertEquals("bytes of a.jpg", new String(Files.readAllBytes(cloud("a.jpg").toPath()), "UTF-8"));
		assertTrue(cloud("b.jpg").isFile());
		// xcgj.txt is the backup object; its photojson array has one entry per photo, two here.
		JSONObject txt = new JSONObject(new String(Files.readAllBytes(cloud("xcgj.txt").toPath()), "UTF-8"));
		assertEquals(2, txt.getJSONArray("photojson").length());

		// A fresh install: no database, no photos; the cloud and the login remain.
		app().deleteDatabase("album.db");
		new File(Utils.DCIM_ALBUM_DIR + "a.jpg").delete();
		new File(Utils.DCIM_ALBUM_DIR + "b.jpg").delete();
		assertFalse(names(new AlbumDatabase(app()).findAllAlbum()).contains(tripName));

		// This second sync starts from an empty database, so whatever comes back must come from
		// the cloud.
		tapSync();
		awaitToast(R.string.sync_success);
		List<Album> back = new AlbumDatabase(app()).findAllAlbum();
		assertTrue(names(back).toString(), names(back).contains(tripName));
		// The restored album is found by name, and its createtime is read afresh to look up its
		// photos.
		long restored = back.get(names(back).indexOf(tripName)).getCreatetime();
		assertEquals(2, new PhotoDatabase(app()).findPhotoByAlbum(restored).size());
		assertEquals("bytes of b.jpg",
				new String(Files.readAllBytes(new File(Utils.DCIM_ALBUM_DIR + "b.jpg").toPath()), "UTF-8"));
	}

	@Test
	public void aDeletionSyncsAsADeletionAndOnlyOverWifi() throws Exception {
		CloudFixture.phone(true);
		account();
		photo("c.jpg", 1);
		photo("d.jpg", 1);
		tapSync();
		awaitToast(R.string.sync_success);
		assertTrue(cloud("c.jpg").isFile());

		// The row and the file both go, so the next sync sees a deletion rather than a missing
		// file.
		new PhotoDatabase(app()).deletePhotoByPath(Utils.DCIM_ALBUM_DIR + "c.jpg");
		new File(Utils.DCIM_ALBUM_DIR + "c.jpg").delete();

		// Off Wi-Fi the sync refuses at once with a toast, so nothing is awaited and the cloud
		// copy must still be there.
		CloudFixture.phone(false);
		tapSync();
		assertEquals(app().getString(R.string.sync_no_wifinetwork), ShadowToast.getTextOfLatestToast());
		assertTrue(cloud("c.jpg").isFile());

		CloudFixture.phone(true);
		tapSync();
		awaitToast(R.string.sync_success);
		// The deletion reaches the cloud, and the photo that was kept stays.
		assertFalse(cloud("c.jpg").exists());
		assertTrue(cloud("d.jpg").isFile());
	}

	@Test
	public void anExpiredPlanAsksForRenewal() throws Exception {
		CloudFixture.phone(true);
		account();
		// StubServer marks this account's plan as expired, so the sync shows a renewal dialog
		// instead of uploading.
		StubServer.expireSpace(email);
		CloudSyncActivity a = tapSync();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		d.findViewById(R.id.renewal_now_line).performClick();
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(SpaceBuyActivity.class.getName(), next.getComponent().getClassName());
		// Renewal opens the shop with service=false, while the quota case in CloudRulesTest passes
		// true.
		assertFalse(next.getBooleanExtra("service", true));
		// No service is started, so nothing is uploaded for an expired plan.
		assertTrue(Shadows.shadowOf(app()).getNextStartedService() == null);
	}

	@Test
	public void onlyThisAccountsObjectsCountAsItsUsedSpace() throws Exception {
		CloudFixture.phone(true);
		account();
		// another account whose id begins with this one
		File other = new File(app().getFilesDir(), "oss/" + OSSservices.BUCKET_ALBUM + "/" + email + ".cn/g.jpg");
		Files.write(mkdirs(other).toPath(), new byte[5000]);
		tapSync();
		awaitToast(R.string.sync_success);
		// This account has uploaded nothing, so its stored used space must be 0 and not the other
		// folder's size.
		assertEquals(0, CloudUtils.getCloudSetting(app()).getLong("cloud_space_size", -1));
	}

	@Test
	public void aPhotoMovedIntoTheAlbumFolderKeepsItsBytesBesideAnotherOfTheSameName() throws Exception {
		// An unrelated e.jpg already sits in the album folder, so the move has to avoid this name.
		File other = mkdirs(new File(Utils.DCIM_ALBUM_DIR + "e.jpg"));
		Files.write(other.toPath(), "another photo".getBytes("UTF-8"));
		File old = mkdirs(new File(Environment.getExternalStorageDirectory(), ".bridera/album/e.jpg"));
		Files.write(old.toPath(), "bytes of e.jpg".getBytes("UTF-8"));
		// The row records the old copy under .bridera/album; CopyFileService is expected to move
		// it into the album folder.
		new PhotoDatabase(app()).insertPhoto5(old.getPath(), "/sdcard/DCIM/Camera/e.jpg", 1, "1000");
		app().startService(new Intent(app(), CopyFileService.class));
		await("the photo moved", () -> !old.exists());
		// The new path is read back from the only photo row.
		File moved = new File(new PhotoDatabase(app()).findAllPhotos().get(0).getPath());
		assertEquals("bytes of e.jpg", new String(Files.readAllBytes(moved.toPath()), "UTF-8"));
		// The file that was already there is untouched, so the moved photo must have gone to a
		// different name.
		assertEquals("another photo", new String(Files.readAllBytes(other.toPath()), "UTF-8"));
	}

	/**
	 * Makes the parent folders and returns the same file, so a call can be wrapped in place.
	 */
	private static File mkdirs(File f) {
		f.getParentFile().mkdirs();
		return f;
	}
}
