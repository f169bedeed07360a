package cn.bridera.album.printing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.view.wheelview.WheelView;

/** What the cart, order and address tests share: a logged-in account, the server's lists, the wheels. */
class OrderFixture {

	/** Stand-in server up, a new account on it, logged in on the phone. */
	static String account() throws Exception {
		CloudFixture.phone(true);
		String email = CloudFixture.newAccount("123456");
		CloudFixture.loggedIn(email);
		return email;
	}

	/** What the server lists for the account: "AdressJson" (SelectAdressServlet) or "OrderJson". */
	static JSONArray serverList(String email, String key) throws Exception {
		boolean adress = key.equals("AdressJson");
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.album-print.example:8443/AlbumSystem/"
				+ (adress ? "SelectAdressServlet" : "SelectOrderServlet")).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(((adress ? "adressjson=" : "orderjson=")
				+ URLEncoder.encode("{\"numbers\":\"" + email + "\"}", "UTF-8")).getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		c.disconnect();
		return new JSONObject(buf.toString("UTF-8")).getJSONArray(key);
	}

	/** Turns a wheel until it shows the text, as a user scrolling it would. */
	static void turnTo(WheelView wheel, String text) {
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
			if (text.equals(wheel.getAdapter().getItem(i))) {
				wheel.setCurrentItem(i);
				return;
			}
		}
		throw new AssertionError(text + " is not on the wheel");
	}
}
