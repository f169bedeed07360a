/*
 * Covers the parameters refresh, app update and calendar download. Each test starts StubServer and
 * gets a plain Activity with its "setting" preferences. The parameters refresh overwrites stored
 * ad types and update fields. A stored newer version opens a dialog whose confirm leads to the
 * installer, while a current one only toasts. The calendar download toasts when offline and when
 * the file is missing.
 */
package cn.bridera.album.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.host.StubServer;

/** Parameters refresh, app update, calendar download (its download: SettingsScreensTest), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Local copy of the served files; the installed package bytes are compared with the apk in it.
	 */
	private static final File WWW = new File("stubs/host/www/android/album");
	private Activity activity;
	private SharedPreferences setting;

	@Before
	public void setUp() {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		setting = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	@Test
	public void paramsUpdateRefreshesAdsAndUpdateSettings() throws Exception {
		// Nonzero values are preset, so reading 0 afterwards proves the refresh overwrote them.
		setting.edit().putInt("ads_app_type", 1).putInt("ads_native_type", 2).commit();
		// A one-element array lets the anonymous listener hand back its text; the test polls until
		// it is set.
		final String[] done = new String[1];
		ParamsUpdateUtils.update(activity, new ParamsUpdateUtils.UpdateListener() {
			public void done(String text) {
				done[0] = text;
			}
		});
		CloudFixture.await("the parameters refresh", () -> done[0] != null);
		assertEquals(0, setting.getInt("ads_app_type", -1));
		assertEquals(0, setting.getInt("ads_native_type", -1));
		assertEquals(1, setting.getInt("app_version", -1));
		assertEquals("http://www.acmesoft.example/android/album/apk/album.apk", setting.getString("app_url", ""));
	}

	@Test
	public void newerVersionPromptsAndDownloadsApk() throws Exception {
		// Stored version 2 counts as newer, while version 1 in the next test counts as current.
		setting.edit().putInt("app_version", 2).putString("app_instruction", "新功能")
				.putString("app_url", "http://www.acmesoft.example/android/album/apk/album.apk").commit();
		AppUpdateUtil.update(activity, true);
		CloudFixture.freshFileProviderRoots();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新功能", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.confirm).performClick();
		CloudFixture.await("the installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the installer reads the package from the app's own files, not from shared storage
		assertArrayEquals(Files.readAllBytes(new File(WWW, "apk/album.apk").toPath()),
				activity.getContentResolver().openInputStream(install.getData()).readAllBytes());
		// Nothing may be left at the shared-storage path.
		assertFalse(new File(Environment.getExternalStorageDirectory(), ".bridera/apk/album.apk").exists());
	}

	@Test
	public void noNewerVersionToastsUpToDate() {
		setting.edit().putInt("app_version", 1).commit();
		AppUpdateUtil.update(activity, true);
		assertEquals(activity.getString(R.string.update_latest_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void calendarDownloadWithoutNetworkToasts() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// No network, so the toast comes straight away.
		new DownLoadCalendar(activity).downloadCalendar("https://www.download.example/android/album/calendar/calendar.apk");
		assertEquals(activity.getString(R.string.update_connect_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingCalendarFileToastsFailure() throws Exception {
		new DownLoadCalendar(activity).downloadCalendar("https://www.download.example/android/album/calendar/none.apk");
		String failed = activity.getString(R.string.update_download_failed);
		// The failure shows up only after the request runs, so the test polls for the toast.
		CloudFixture.await("the download-failed toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}
}
