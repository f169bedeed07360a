/*
 * Drives a whole sync through CloudSyncActivity against the fixture's local cloud store and checks
 * two rules. When the quota is full, the upload stops and the purchase screen opens, and paying
 * for a plan lets the upload finish. When a password is set, both the cloud object and the local
 * file take the encrypted name. Each test starts on a phone set up with CloudFixture.phone(true)
 * and a freshly created, logged-in account, and tearDown clears PayTask.paidForTests.
 */
package cn.bridera.album.cloud;

import static cn.bridera.album.cloud.CloudFixture.app;
import static cn.bridera.album.cloud.CloudFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;

/** Rules around a sync: the quota and what a paid plan unlocks; file names under a password. */
@RunWith(RobolectricTestRunner.class)
public class CloudRulesTest {

	/**
	 * Id of the account made in setUp; cloud() uses it as the folder under the album bucket.
	 */
	private String email;

	@Before
	public void setUp() throws Exception {
		// With false, the same call makes a sync stop with the no-Wi-Fi toast (see CloudSyncTest),
		// so true lets the sync run.
		CloudFixture.phone(true);
		email = CloudFixture.newAccount("secret");
		CloudFixture.loggedIn(email);
	}

	@After
	public void tearDown() {
		// paidForTests is a static flag, so clearing it here keeps a paid state from reaching
		// later tests in the same run.
		PayTask.paidForTests = false;
	}

	/**
	 * Writes a file whose bytes are its own name into the album folder and adds its row, numbered
	 * one past the current maximum.
	 */
	private static File photo(String name) throws Exception {
		File f = new File(Utils.DCIM_ALBUM_DIR + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), name.getBytes("UTF-8"));
		PhotoDatabase db = new PhotoDatabase(app());
		db.insertPhoto(f.getPath(), name, "/sdcard/DCIM/Camera/" + name, 1, 1, "201601", 1, 1, 10, 20, f.length(),
				"2016-01-01", 0, 0, 0, null, db.findMaxNumber() + 1);
		return f;
	}

	/**
	 * Path where the fixture's cloud store keeps an object: filesDir/oss/<bucket>/<email>/<name>.
	 */
	private File cloud(String name) {
		return new File(app().getFilesDir(), "oss/" + OSSservices.BUCKET_ALBUM + "/" + email + "/" + name);
	}

	/**
	 * Sync is tapped only after cloud_space_web turns true in the cloud settings, that is, once
	 * the page has stored the server's plan.
	 */
	private void sync() throws Exception {
		CloudSyncActivity a = Robolectric.buildActivity(CloudSyncActivity.class).setup().get();
		await("the server's plan", () -> CloudUtils.getCloudSetting(app()).getBoolean("cloud_space_web", false));
		a.findViewById(R.id.sync).performClick();
	}

	@Test
	public void overTheFreeQuotaTheUploadStopsUntilAPlanIsBought() throws Exception {
		// The music albums already fill the free space.
		CloudUtils.getCloudEditor(app()).putInt("getMusicAlbun_size", 1)
				.putLong("cloud_musicalbum_space_size", CloudUtils.getCloudSpaceSize(0)).commit();
		// The music albums are already recorded at getCloudSpaceSize(0), so even this small photo
		// pushes past the free space.
		photo("q.jpg");
		sync();
		await("the not-enough-space toast", () -> app().getString(R.string.cloud_space_not_enough_tip).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cloud("q.jpg").exists());
		// The refused sync starts SpaceBuyActivity with service=true, and the shop below is opened
		// from that same intent.
		Intent buy = Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(SpaceBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertTrue(buy.getBooleanExtra("service", false));

		// Paying for combo 1 raises the quota, and the upload starts again by itself.
		PayTask.paidForTests = true;
		SpaceBuyActivity shop = Robolectric.buildActivity(SpaceBuyActivity.class, buy).setup().get();
		shop.findViewById(R.id.buy).performClick();
		// With paidForTests set, the taobao_pay_line path reports a completed payment.
		// SpaceBuyTest shows it reporting pay_unpaid when the flag is off.
		ShadowDialog.getLatestDialog().findViewById(R.id.taobao_pay_line).performClick();
		// Sync is not tapped again, so the upload must resume from the purchase alone.
		await("q.jpg in the cloud", () -> cloud("q.jpg").isFile());
		assertEquals(1, CloudUtils.getCloudSetting(app()).getInt("cloud_space_type", 0));
	}

	@Test
	public void withAPasswordTheCloudHoldsEncryptedNames() throws Exception {
		app().getSharedPreferences("setting", 0).edit().putString("password", "1234").commit();
		File plain = photo("s.jpg");
		// encrypt gives the same output for the same input (DataLayerTest checks this), so the
		// expected cloud name can be worked out before syncing.
		final String secret = Encryption.encrypt("s.jpg");
		sync();
		await("the encrypted name in the cloud", () -> cloud(secret).isFile());
		assertFalse(cloud("s.jpg").exists());
		// The plain local file is gone too, and the photo row now points at the encrypted path in
		// the album folder.
		assertFalse(plain.exists());
		assertEquals(Utils.DCIM_ALBUM_DIR + secret,
				new PhotoDatabase(app()).findPhotoByPath(Utils.DCIM_ALBUM_DIR + secret).getPath());
	}
}
