/*
 * Robolectric tests of MainActivity and the screens it opens. Each test starts from the phone
 * state set in setUp, drives the UI with clicks, key and touch events, and checks the intents
 * started, the toasts and dialogs shown, and what landed in the setting preferences and the album
 * database. Asynchronous work is waited for with CloudFixture.await or by idling the main looper.
 */
package cn.bridera.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mobeta.android.dslv.DragSortListView;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.cloud.CloudLoginActivity;
import cn.bridera.album.cloud.CloudSyncActivity;
import cn.bridera.album.cloud.CopyFileService;
import cn.bridera.album.cloud.SpaceBuyActivity;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.fragment.MainFragment;
import cn.bridera.album.fragment.MusicAlbumFragment;
import cn.bridera.album.fragment.NewPhotoFragment;
import cn.bridera.album.fragment.SettingFragment;
import cn.bridera.album.host.MediaStoreStub;
import cn.bridera.album.printing.PrintingMainActivity;
import cn.bridera.album.service.UpdateNewPhotoService;
import cn.bridera.album.util.Utils;
import cn.bridera.album.view.GestureLockView;

/** The start, the tabs, the home and settings tabs, the lock screens, album management. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainActivityTest {

	/**
	 * The app's setting preferences, used both to prepare a case and to check what the app stored.
	 */
	private SharedPreferences setting;
	private AlbumDatabase db;

	@Before
	public void setUp() {
		CloudFixture.phone(true);
		MediaStoreStub.register();
		setting = CloudFixture.app().getSharedPreferences("setting", 0);
		// Opened here so tests can read and change albums directly.
		db = new AlbumDatabase(CloudFixture.app());
	}

	/**
	 * Runs every task queued on the main looper, so posted work finishes before the checks.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * visible() attaches the window so views get laid out; grid children exist only after layout.
	 */
	private MainActivity start() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle();
		return a;
	}

	/**
	 * Takes the next started activity intent and checks its class; with no intent it throws, so a
	 * missing start fails the test.
	 */
	private static Intent next(android.app.Activity a, Class<?> expected) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Depth-first collection of the texts of views with the given id; a matching view must be a
	 * TextView.
	 */
	private static void texts(View v, int id, List<String> out) {
		if (v.getId() == id) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				texts(((android.view.ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/**
	 * ads_app_type is set to 1 first so that seeing 0 later proves the refresh overwrote it. The
	 * database holds six albums after start, and the grid's first six names must match them in
	 * database order. Started services are drained from the application's queue.
	 */
	@Test
	public void startShowsTheBuiltInAlbumsMakesItsFoldersStartsItsServicesAndRefreshesParams() throws Exception {
		setting.edit().putInt("ads_app_type", 1).commit();
		MainActivity a = start();
		List<String> names = new ArrayList<String>();
		texts(a.findViewById(R.id.fragment_main_gridview), R.id.album_list_name, names);
		List<String> stored = new ArrayList<String>();
		for (Album album : db.findAllAlbum()) {
			stored.add(album.getName());
		}
		assertEquals(6, stored.size());
		assertEquals(stored, names.subList(0, 6));
		File ext = Environment.getExternalStorageDirectory();
		assertTrue(new File(ext, ".bridera/album/.nomedia").isFile());
		assertTrue(new File(ext, "DCIM/.bridera/album/.nomedia").isFile());
		assertTrue(new File(ext, ".bridera/database").isDirectory());
		List<String> services = new ArrayList<String>();
		Intent s;
		while ((s = shadowOf(CloudFixture.app()).getNextStartedService()) != null) {
			services.add(s.getComponent().getClassName());
		}
		assertTrue(services.contains(UpdateNewPhotoService.class.getName()));
		assertTrue(services.contains(CopyFileService.class.getName()));
		CloudFixture.await("the parameters refresh", () -> setting.getInt("ads_app_type", -1) == 0);
	}

	@Test
	public void tabsSwitchFragmentsAndBackTwiceLeaves() throws Exception {
		MainActivity a = start();
		int[] tabs = { R.id.main_tab_menu_new, R.id.main_tab_menu_musicalbum, R.id.main_tab_menu_setting, R.id.main_tab_menu_main };
		Class<?>[] fragments = { NewPhotoFragment.class, MusicAlbumFragment.class, SettingFragment.class, MainFragment.class };
		// Each tab click is waited on until the fragment in main_content has the expected class,
		// in the order new, music, settings, home.
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			final Class<?> shown = fragments[i];
			CloudFixture.await("the " + shown.getSimpleName(),
					() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content).getClass() == shown);
		}
		// The first back press only shows a toast; the second, right after it, finishes the
		// activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals(a.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	/**
	 * The album inserted here with the second album's createtime is what makes position 1 open
	 * AlbumFolderActivity while position 0 opens AlbumActivity. A long press opens the editor, and
	 * the header and edit buttons open printing and management.
	 */
	@Test
	public void homeOpensAnAlbumItsFoldersItsEditorPrintingAndManagement() {
		List<Album> albums = db.findAllAlbum();
		db.insertAlbumTwo(1, "子相册", System.currentTimeMillis(), albums.get(1).getCreatetime());
		MainActivity a = start();
		GridView grid = (GridView) a.findViewById(R.id.fragment_main_gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(albums.get(0).getName(), ((Album) next(a, AlbumActivity.class).getSerializableExtra("album")).getName());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		next(a, AlbumFolderActivity.class);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		next(a, AlbumEditActivity.class);
		a.findViewById(R.id.activity_head_albumji_textview).performClick();
		next(a, PrintingMainActivity.class);
		a.findViewById(R.id.album_edit).performClick();
		next(a, AlbumManagerActivity.class);
	}

	@Test
	public void aLockedAlbumOpensOnlyWithTheRightTextOrGesturePassword() {
		Album locked = db.findAllAlbum().get(2);
		// The third album is marked locked and a text password set with password_type 0;
		// password_object 0 leaves the start itself unguarded.
		db.updateAlbumPassword(locked.getId(), locked.getCreatetime(), 1);
		setting.edit().putString("password", "1234").putInt("password_type", 0).putInt("password_object", 0).commit();
		MainActivity a = start();
		GridView grid = (GridView) a.findViewById(R.id.fragment_main_gridview);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent verify = next(a, TextPasswordVerifyActivity.class);
		// The verify screen is told its case by the action: 1 here, 0 for the whole-app check and
		// 2 from settings.
		assertEquals("1", verify.getAction());
		TextPasswordVerifyActivity text = Robolectric.buildActivity(TextPasswordVerifyActivity.class, verify).setup().get();
		((EditText) text.findViewById(R.id.text_password)).setText("12");
		// Verification reacts to text changes: two digits start nothing, the full password opens
		// the album.
		assertNull(shadowOf(text).getNextStartedActivity());
		((EditText) text.findViewById(R.id.text_password)).setText("1234");
		next(text, AlbumActivity.class);

		// Switching password_type to 1 makes the same click open the gesture screen instead.
		setting.edit().putString("password", "0125").putInt("password_type", 1).commit();
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		verify = next(a, GesturePasswordVerifyActivity.class);
		GesturePasswordVerifyActivity gesture = Robolectric.buildActivity(GesturePasswordVerifyActivity.class, verify).setup().visible().get();
		GestureLockView lock = (GestureLockView) gesture.findViewById(R.id.gesture_lock);
		// Points 0,1,2,4 do not match the stored pattern and start nothing; 0,1,2,5 does and opens
		// the locked album.
		draw(lock, 0, 1, 2, 4);
		assertNull(shadowOf(gesture).getNextStartedActivity());
		draw(lock, 0, 1, 2, 5);
		assertEquals(locked.getName(), ((Album) next(gesture, AlbumActivity.class).getSerializableExtra("album")).getName());
	}

	/**
	 * Sends a down at the first point, a move for each later point and an up that repeats the
	 * last. Cells are one third of the width on both axes, so point 5 sits in column 2, row 1, at
	 * x = 2.5c and y = 1.5c.
	 */
	private static void draw(GestureLockView v, int... points) {
		float c = v.getWidth() / 3f;
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (p % 3 + 0.5f) * c, (p / 3 + 0.5f) * c, 0));
		}
	}

	/**
	 * A name of spaces only adds nothing, so six albums remain; a real name is appended as the
	 * seventh.
	 */
	@Test
	public void albumManagementAddsAndReordersTopLevelAlbums() throws Exception {
		AlbumManagerActivity m = Robolectric.buildActivity(AlbumManagerActivity.class).setup().visible().get();
		m.findViewById(R.id.button_add).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_create_album_name_edittext)).setText("  ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(6, db.findAllAlbum().size());
		m.findViewById(R.id.button_add).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_create_album_name_edittext)).setText("旅行");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<Album> albums = db.findAllAlbum();
		assertEquals("旅行", albums.get(6).getName());

		// DragSortListView keeps its drop listener private, so reflection fetches it and drop(6,
		// 0) is called as a finished drag would; the new album moves to the top and the former
		// first becomes second.
		Field drop = DragSortListView.class.getDeclaredField("mDropListener");
		drop.setAccessible(true);
		((DragSortListView.DropListener) drop.get(m.findViewById(R.id.selected_listview))).drop(6, 0);
		List<Album> reordered = db.findAllAlbum();
		assertEquals("旅行", reordered.get(0).getName());
		assertEquals(albums.get(0).getName(), reordered.get(1).getName());
	}

	/**
	 * With password_object 1 a launcher intent makes MainActivity finish at once and start the
	 * text check with action 0; after the right password the check starts MainActivity again,
	 * which then stays open.
	 */
	@Test
	public void aWholeAppPasswordIsAskedForAtTheStart() {
		setting.edit().putString("password", "1234").putInt("password_type", 0).putInt("password_object", 1).commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(CloudFixture.app(), MainActivity.class);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(a.isFinishing());
		Intent verify = next(a, TextPasswordVerifyActivity.class);
		assertEquals("0", verify.getAction());
		TextPasswordVerifyActivity text = Robolectric.buildActivity(TextPasswordVerifyActivity.class, verify).setup().get();
		((EditText) text.findViewById(R.id.text_password)).setText("1234");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(text, MainActivity.class)).setup().get();
		assertFalse(main.isFinishing());
	}

	/** A settings row clicked as the user taps it. */
	private static void tap(SettingFragment f, int list, int position) {
		// performItemClick needs a row view, so it is built through the adapter; the position
		// doubles as the id.
		ListView lv = (ListView) f.getView().findViewById(list);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void settingsItemsOpenTheirScreensOrDoTheirJobs() throws Exception {
		MainActivity a = start();
		a.findViewById(R.id.main_tab_menu_setting).performClick();
		CloudFixture.await("the settings lists", () -> a.findViewById(R.id.fragment_setting_listview_4) != null);
		SettingFragment f = (SettingFragment) a.getSupportFragmentManager().findFragmentByTag("setting");
		int l1 = R.id.fragment_setting_listview_1, l2 = R.id.fragment_setting_listview_2,
				l3 = R.id.fragment_setting_listview_3, l4 = R.id.fragment_setting_listview_4;
		// Each row holds a list id, a position and the activity that tapping it must start.
		Object[][] opens = { { l1, 0, ChineseCalendarActivity.class }, { l1, 1, CloudLoginActivity.class },
				{ l1, 2, FavoriteActivity.class }, { l2, 0, RecommandBackgroundActivity.class },
				{ l2, 1, AlbumManagerActivity.class }, { l2, 3, PasswordManagerActivity.class },
				{ l3, 0, SystemAlbumFolderActivity.class }, { l3, 2, BackupIntoComputerActivity.class },
				{ l4, 2, AboutUsActivity.class } };
		for (Object[] row : opens) {
			tap(f, (Integer) row[0], (Integer) row[1]);
			next(a, (Class<?>) row[2]);
		}
		// Once logged in, the same cloud row opens the sync screen instead of login; with a
		// password set, the password row first asks for it with action 2.
		CloudFixture.loggedIn(CloudFixture.newAccount("secret"));
		tap(f, l1, 1);
		next(a, CloudSyncActivity.class);
		setting.edit().putString("password", "1234").putInt("password_type", 0).commit();
		tap(f, l2, 3);
		assertEquals("2", next(a, TextPasswordVerifyActivity.class).getAction());

		// Picking the time line in the browse-mode dialog stores mode 2; the remarks row stores
		// false under extra_remarks.
		tap(f, l2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.time_browse_line).performClick();
		assertEquals(2, setting.getInt("browse_mode", -1));
		tap(f, l2, 4);
		assertFalse(setting.getBoolean("extra_remarks", true));

		// A file placed in the cache directory must be gone after the clear-cache row, with its
		// toast shown.
		File cached = new File(a.getCacheDir(), "thumb.jpg");
		cached.createNewFile();
		tap(f, l3, 1);
		assertFalse(cached.exists());
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

		// The fourth list's rows send feedback by mail, report the latest version in a toast and
		// open the store page.
		tap(f, l4, 0);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@support.example", mail.getDataString());
		tap(f, l4, 1);
		assertEquals(a.getString(R.string.update_latest_version), ShadowToast.getTextOfLatestToast());
		tap(f, l4, 3);
		assertEquals("market://details?id=cn.bridera.album", shadowOf(a).getNextStartedActivity().getDataString());

		// An unpaid purchase leaves isAdsShow unset, so reading it still yields the default.
		tap(f, l3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.taobao_pay_line).performClick();
		CloudFixture.awaitToast(R.string.pay_unpaid);
		assertTrue(setting.getBoolean("isAdsShow", true));
		assertFalse(setting.contains("isAdsShow"));
	}

	/**
	 * A web cloud space whose end date is ten days ahead makes the settings tab show a renewal
	 * dialog counting those days; its renew line opens SpaceBuyActivity.
	 */
	@Test
	public void cloudSpaceEndingWithin30DaysAsksForRenewalOnTheSettingsTab() throws Exception {
		CloudFixture.loggedIn(CloudFixture.newAccount("secret"));
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, 10);
		cn.bridera.album.cloud.CloudUtils.getCloudEditor(CloudFixture.app()).putBoolean("cloud_space_web", true)
				.putString("cloud_space_date", Utils.yyyynMyddr.format(due.getTime())).commit();
		MainActivity a = start();
		a.findViewById(R.id.main_tab_menu_setting).performClick();
		idle();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertEquals("“您的云空间将在10日后到期，请及时续费。”",
				((TextView) tips.findViewById(R.id.space_buy_tips_title)).getText().toString());
		tips.findViewById(R.id.renewal_now_line).performClick();
		next(a, SpaceBuyActivity.class);
	}
}
