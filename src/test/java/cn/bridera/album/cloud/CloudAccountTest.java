/*
 * Robolectric tests for the cloud account screens: register, log in, recover a password and log
 * out. Before each test, CloudFixture.phone(true) starts the server, reports a connected Wi-Fi
 * network and sets a device id. Addresses include System.nanoTime(), so each run makes new
 * accounts. Results after a click are waited for with await or awaitToast, which idle the main
 * looper and run started services. Login state is read from the settings that
 * CloudUtils.getCloudSetting returns.
 */
package cn.bridera.album.cloud;

import static cn.bridera.album.cloud.CloudFixture.app;
import static cn.bridera.album.cloud.CloudFixture.await;
import static cn.bridera.album.cloud.CloudFixture.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;

/** Register, log in, find a lost password, log out. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

	@Before
	public void setUp() {
		CloudFixture.phone(true);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills in the address, password and repeat fields, clicks register, and returns without
	 * waiting for the answer.
	 */
	private CloudRegistActivity regist(String email, String pw, String repeat) {
		CloudRegistActivity a = Robolectric.buildActivity(CloudRegistActivity.class).setup().get();
		type(a, R.id.userId, email);
		type(a, R.id.password, pw);
		type(a, R.id.repeat_password, repeat);
		a.findViewById(R.id.regist).performClick();
		return a;
	}

	@Test
	public void registerAnAccount() throws Exception {
		regist("not-an-address", "secret", "secret");
		assertEquals(app().getString(R.string.sync_email_format_wrong), ShadowToast.getTextOfLatestToast());
		// A malformed address is turned away at once: the toast is already shown and no dialog has
		// appeared.
		assertNull("refused before any request", ShadowDialog.getLatestDialog());

		String email = "new" + System.nanoTime() + "@mail.example";
		regist(email, "secret", "secret");
		awaitToast(R.string.sync_register_success);

		// The same address a second time, even with another password, gets the account-exists
		// toast.
		regist(email, "other1", "other1");
		awaitToast(R.string.sync_register_account_exist);
	}

	@Test
	public void logInAndSeeTheCloudPage() throws Exception {
		String email = CloudFixture.newAccount("secret");
		final CloudLoginActivity login = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
		type(login, R.id.userId, email);
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		awaitToast(R.string.sync_login_fail);
		SharedPreferences cloud = CloudUtils.getCloudSetting(app());
		// A failed login leaves islogin false. The successful login below finishes the screen and
		// stores user JSON holding the address and an empty photo.
		assertFalse(cloud.getBoolean("islogin", false));

		type(login, R.id.password, "secret");
		login.findViewById(R.id.login).performClick();
		await("the login screen to close", () -> login.isFinishing());
		assertTrue(cloud.getBoolean("islogin", false));
		JSONObject user = new JSONObject(cloud.getString("user_information", ""));
		assertEquals(email, user.getString("numbers"));
		assertEquals("", user.getString("photo"));

		CloudSyncActivity sync = Robolectric.buildActivity(CloudSyncActivity.class).setup().get();
		// The await runs until cloud_space_web turns true. With nothing synced, the count label
		// then reads 0 followed by the sync_count text.
		await("the server's plan", () -> CloudUtils.getCloudSetting(app()).getBoolean("cloud_space_web", false));
		assertEquals("0" + app().getString(R.string.sync_count),
				((TextView) sync.findViewById(R.id.local_memo_count)).getText().toString());
		sync.findViewById(R.id.edit).performClick();
		Intent next = org.robolectric.Shadows.shadowOf(sync).getNextStartedActivity();
		// The intent started by the edit button is used to build CloudInfoActivity, which shows
		// the logged-in address.
		CloudInfoActivity info = Robolectric.buildActivity(CloudInfoActivity.class, next).setup().get();
		assertEquals(email, ((TextView) info.findViewById(R.id.account)).getText().toString());
	}

	@Test
	public void findALostPassword() throws Exception {
		String email = CloudFixture.newAccount("secret");
		CloudFindPasswordActivity a = Robolectric.buildActivity(CloudFindPasswordActivity.class,
				new Intent().putExtra("userId", email)).setup().get();
		a.findViewById(R.id.get).performClick();
		await("the dialog with the masked address", () -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		String masked = ((TextView) d.findViewById(R.id.message)).getText().toString();
		// For this address, the dialog keeps the leading u, then shows six asterisks and the
		// domain.
		assertTrue(masked, masked.contains("u******@mail.example"));

		type(a, R.id.userId, "nobody" + System.nanoTime() + "@mail.example");
		a.findViewById(R.id.get).performClick();
		awaitToast(R.string.sync_email_not_exist);
	}

	@Test
	public void logOutFromTheAccountPage() throws Exception {
		// Writes the login state straight into the settings instead of logging in through the
		// server.
		CloudFixture.loggedIn(CloudFixture.newAccount("secret"));
		// The sync screen is built first so the test can see logout finish it along with the info
		// screen.
		CloudSyncActivity sync = Robolectric.buildActivity(CloudSyncActivity.class).setup().get();
		CloudInfoActivity info = Robolectric.buildActivity(CloudInfoActivity.class).setup().get();
		info.findViewById(R.id.logout).performClick();
		SharedPreferences cloud = CloudUtils.getCloudSetting(app());
		// The flag is read with a default of true, so false here means logout wrote false rather
		// than only removing the key.
		assertFalse(cloud.getBoolean("islogin", true));
		assertFalse(cloud.contains("user_information"));
		assertTrue(info.isFinishing());
		assertTrue(sync.isFinishing());
	}
}
