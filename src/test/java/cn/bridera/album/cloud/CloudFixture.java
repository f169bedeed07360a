package cn.bridera.album.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.host.StubServer;
import cn.bridera.album.util.Utils;

/** What the cloud tests share: the phone's network and id, accounts on the stand-in server, waiting. */
public class CloudFixture {

	public static final String IMEI = "860000000000001";

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone: stand-in server up, Wi-Fi (or mobile data), a device id. */
	public static void phone(boolean wifi) {
		StubServer.start();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	/** POSTs one form field to the AlbumSystem backend, as the app does; returns the answer's body. */
	public static String post(String servlet, String field, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.photo-cloud.example/AlbumSystem/" + servlet)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write((field + "=" + URLEncoder.encode(json, "UTF-8")).getBytes("UTF-8"));
		out.close();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		c.disconnect();
		return body;
	}

	/** A new account on the server (password hashed as registration does). */
	public static String newAccount(String password) throws Exception {
		String email = "u" + System.nanoTime() + "@mail.example";
		post("RegisterServlet", "register",
				"{\"numbers\":\"" + email + "\",\"pwd\":\"" + Utils.MD5(password) + "\",\"type\":1}");
		return email;
	}

	/** What a login leaves in the cloud settings. */
	public static void loggedIn(String email) {
		CloudUtils.getCloudEditor(app()).putBoolean("islogin", true)
				.putString("user_information", "{\"numbers\":\"" + email + "\",\"photo\":\"\"}").commit();
	}

	/** The started services await has run, each once as on the phone; the started list stays for the tests to read. */
	private static final Set<Intent> RUN = Collections.newSetFromMap(new WeakHashMap<Intent, Boolean>());

	/**
	 * Runs the main looper, its clock and every service the app starts (as the phone would) until
	 * done answers true; fails, naming what, if it does not within a minute.
	 */
	public static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.nanoTime() + 60_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call()) {
				return;
			}
			for (Intent next : shadowOf(app()).getAllStartedServices()) {
				if (RUN.add(next)) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
					Robolectric.buildService(cls, next).create().startCommand(0, 1);
				}
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the toast the screen answers with. */
	public static void awaitToast(int resId) throws Exception {
		final String text = app().getString(resId);
		await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * FileProvider keeps each authority's roots in a static cache; every test has its own files
	 * folder, so a test that installs a download drops the roots of the test before it.
	 */
	public static void freshFileProviderRoots() throws Exception {
		java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}
}
