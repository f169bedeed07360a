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
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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

	/** Lets AsyncTasks on the thread pool finish and reach the main thread. */
	public static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper and every service the app starts (as the phone would) until done
	 * answers true; false after 20 s.
	 */
	public static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app()).getNextStartedService()) != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
				Robolectric.buildService(cls, next).create().startCommand(0, 1);
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
