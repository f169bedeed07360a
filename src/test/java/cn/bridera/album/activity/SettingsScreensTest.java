/*
 * Exercises the settings-tab screens under Robolectric. Each test builds a real activity, then
 * checks what it stores in the "setting" preferences, shows in its views or starts as the next
 * activity. The background test runs end to end: the picker stores a file path, MainActivity is
 * built afterwards and read for the bitmap width, and the default entry clears the path again. The
 * calendar test uses a stub server and fresh file-provider roots, then registers a launcher
 * activity with the shadow package manager to make the package look installed. The web test calls
 * the WebViewClient's error callback by hand to reach the failure page.
 */
package cn.bridera.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.host.StubServer;
import cn.bridera.album.util.Utils;

/** The settings tab's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Test
	public void choosingABuiltInBackgroundStoresItsFile() {
		// setup() runs create, start and resume, so the click listeners are attached before the
		// click below.
		RecommandBackgroundActivity activity = Robolectric.buildActivity(RecommandBackgroundActivity.class).setup().get();
		activity.findViewById(R.id.bg_2).performClick();
		// Clicking bg_2 must store a path to an existing file, not a resource id, and must also
		// finish the picker.
		String bg = activity.getSharedPreferences("setting", 0).getString("bg", "");
		assertTrue(new File(bg).isFile());
		assertTrue(activity.isFinishing());
		// MainActivity is built only after the stub server is up; a width of 64 pixels is what the
		// test expects from the stored background file.
		StubServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Drawable shown = main.findViewById(R.id.main).getBackground();
		assertEquals(64, ((BitmapDrawable) shown).getBitmap().getWidth());
		// A second picker is built because the first is already finishing. The "x" default shows
		// that bg_default stores an empty string rather than removing the key, since a removed key
		// would return "x".
		Robolectric.buildActivity(RecommandBackgroundActivity.class).setup().get().findViewById(R.id.bg_default).performClick();
		assertEquals("", activity.getSharedPreferences("setting", 0).getString("bg", "x"));
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The whole label is compared, so any change to the prefix or spacing in the screen's
		// formatting fails this test.
		assertEquals("版本1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void backupShowsTheAlbumFolderAndItsPhotoCount() throws Exception {
		File dir = new File(Utils.DCIM_ALBUM_DIR);
		dir.mkdirs();
		// Three files are written but the expected count is 2, so the screen must leave the
		// .nomedia marker out of its photo count.
		for (String name : new String[] { "a.jpg", "b.jpg", ".nomedia" }) {
			new FileOutputStream(new File(dir, name)).close();
		}
		// The folder is filled before the activity is built, and the asserts follow setup
		// directly, so the path and count must be set during setup.
		BackupIntoComputerActivity activity = Robolectric.buildActivity(BackupIntoComputerActivity.class).setup().get();
		assertEquals(Utils.DCIM_ALBUM_DIR, ((TextView) activity.findViewById(R.id.backup_path)).getText().toString());
		assertEquals("共 2 张照片", ((TextView) activity.findViewById(R.id.backup_count)).getText().toString());
	}

	@Test
	public void calendarIsDownloadedWhenMissingAndOpenedWhenInstalled() throws Exception {
		// File-provider roots and the stub server are prepared before the activity exists, because
		// the download starts from its first click.
		CloudFixture.freshFileProviderRoots();
		StubServer.start();
		ActivityController<ChineseCalendarActivity> controller = Robolectric.buildActivity(ChineseCalendarActivity.class).setup();
		ChineseCalendarActivity activity = controller.get();
		Button button = (Button) activity.findViewById(R.id.download);
		// With no calendar package registered, the button starts with the download label.
		assertEquals(activity.getString(R.string.calendar_download), button.getText().toString());
		button.performClick();
		// The download completes asynchronously, so the test polls until the install intent is
		// recorded instead of reading it at once.
		CloudFixture.await("the installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the installer reads the package from the app's own files, not from shared storage
		assertTrue(activity.getContentResolver().openInputStream(install.getData()).readAllBytes().length > 0);
		// The old shared-storage location must stay empty after the download.
		assertFalse(new File(Environment.getExternalStorageDirectory(), ".acmesoft/apk/calendar.apk").exists());

		// Adding the component with a MAIN/LAUNCHER filter makes the package manager report the
		// calendar as launchable.
		ComponentName calendar = new ComponentName("cn.bridera.calendar", "cn.bridera.calendar.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(calendar);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(calendar, filter);
		// The label switches only after this pause and resume cycle, so the screen is expected to
		// re-check the package on resume.
		controller.pause().resume();
		assertEquals(activity.getString(R.string.calendar_open), button.getText().toString());
		button.performClick();
		// The open click must start exactly the registered component.
		assertEquals(calendar, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void webPageLoadsItsUrlAndShowsTheFailurePageOnError() throws Exception {
		// The same URL goes into both picurl and posturl; the test only checks that the WebView's
		// last load equals it.
		String url = "http://www.acmesoft.example/android/album/params/params.txt";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumWebShowActivity.class)
				.putExtra("picurl", url).putExtra("posturl", url);
		AlbumWebShowActivity activity = Robolectric.buildActivity(AlbumWebShowActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webshow);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The client's error callback is invoked directly to simulate a failed host lookup.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
		// trim() tolerates surrounding whitespace in the loaded URL. The part after the asset
		// prefix must name a real asset, because opening a missing one throws.
		String page = shadowOf(web).getLastLoadedUrl().trim();
		assertEquals("file:///android_asset/web/nowork.html", page);
		activity.getAssets().open(page.substring("file:///android_asset/".length())).close();
	}
}
