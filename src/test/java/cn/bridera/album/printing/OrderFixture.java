package cn.bridera.album.printing;

import android.content.Context;
import android.graphics.Color;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PrintingProject;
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

	/** A finished Times book of 11 pages in the cart: its photos, rendered pages and cover on disk. */
	static PrintingProject work(Context c) throws Exception {
		PrintingProject pr = MouldTestData.project(c, "0", 11, MouldTestData.TIMES);
		pr.setGoodname("照片书");
		pr.setProduct_id("1");
		pr.setShipping_id(8);
		pr.setOrder_serial("1-1");
		pr.setProjectcover(new File(MouldTestData.photo(Color.BLUE)).getName());
		new PrintingAlbumDatabase(c).insertPrintingProject(pr);
		MouldTestData.rendered(c, pr, 0);
		new File(MouldTestData.photo(Color.GRAY)).renameTo(MouldTestData.page(pr.getCreatetime()));
		return pr;
	}

	/** What the server lists for the account: "AdressJson" (SelectAdressServlet) or "OrderJson". */
	static JSONArray serverList(String email, String key) throws Exception {
		boolean adress = key.equals("AdressJson");
		return new JSONObject(CloudFixture.post(adress ? "SelectAdressServlet" : "SelectOrderServlet",
				adress ? "adressjson" : "orderjson", "{\"numbers\":\"" + email + "\"}")).getJSONArray(key);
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
