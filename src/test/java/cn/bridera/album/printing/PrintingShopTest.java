/*
 * Runs the cart, payment and order screens with an OrderFixture account, checking the database and
 * the server's files. setUp logs in, takes the cloud fixture's application and opens the database.
 * work stores a finished cart project, tab opens the home screen on a tab, and row idles the
 * looper and returns a laid-out list row. serverOrder puts an order on the server through
 * CloudUploadUtils, with upload turning its callback into a returned body. PayTask.paidForTests
 * switches the payment result and is reset in a finally block.
 */
package cn.bridera.album.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.cloud.CloudUploadUtils;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.host.StubServer;
import cn.bridera.album.printing.utils.PrintingAdress;
import cn.bridera.album.printing.utils.PrintingOrder;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;

/** Cart, payment with the order upload, orders; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PrintingShopTest {

	Application app;
	PrintingAlbumDatabase db;
	String email;

	@Before
	public void setUp() throws Exception {
		// The account name is kept, because serverOrder identifies this user to the server by it
		// and by its MD5.
		email = OrderFixture.account();
		app = CloudFixture.app();
		db = new PrintingAlbumDatabase(app);
	}

	/** A finished work in the cart: pictures, rendered cover and pages. */
	PrintingProject work(String name) throws Exception {
		// A mould "0" project of 11 pages built from the TIMES fixture.
		PrintingProject p = MouldTestData.project(app, "0", 11, MouldTestData.TIMES);
		p.setProjectname(name);
		p.setGoodname("时光24P");
		db.insertPrintingProject(p);
		// MouldTestData.page(createtime) is the cover file the delete and upload checks look for;
		// a gray photo is moved there.
		MouldTestData.rendered(app, p, 0);
		new File(MouldTestData.photo(Color.GRAY)).renameTo(MouldTestData.page(p.getCreatetime()));
		return p;
	}

	PrintingMainActivity tab(int tab) {
		PrintingMainActivity home = Robolectric.buildActivity(PrintingMainActivity.class).setup().get();
		((RadioButton) home.findViewById(tab)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Idles first because checking a box can rebuild the list; getChildAt returns null for a
		// row that is not laid out.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cartListsUnpaidWorksDeletesOneAndPaysOnlyOne() throws Exception {
		// Marks the first cart download as done, the value the cart test waits for, so only the
		// three local works are in play.
		CloudUtils.getCloudEditor(app).putInt("ISgetShoppingcart", 1).commit();
		final PrintingProject a = work("A");
		work("B");
		// The third work is marked paid with "1", so the cart lists only A and B.
		db.UpdatePrintingProject("1", work("paid").getCreatetime());
		PrintingMainActivity home = tab(R.id.printing_tab_menu_cart);
		assertEquals(2, ((ListView) home.findViewById(R.id.listView)).getCount());

		home.findViewById(R.id.go_pay).performClick();
		// Paying with nothing checked is refused.
		assertEquals("亲，你还没有选中！", ShadowToast.getTextOfLatestToast());
		row(home, 0).findViewById(R.id.cb).performClick();
		row(home, 1).findViewById(R.id.cb).performClick();
		// A bare row call only idles, so the checks are applied before pay is pressed.
		row(home, 0);
		home.findViewById(R.id.go_pay).performClick();
		// Two checked works are refused, since one work can be bought at a time.
		assertEquals("亲，抱歉！一次只能购买一个作品。", ShadowToast.getTextOfLatestToast());

		// The row order is not fixed, so A's row is found by name and the other row is unchecked,
		// leaving only A checked for delete.
		int ofA = text(row(home, 0), R.id.name).equals("A") ? 0 : 1;
		row(home, 1 - ofA).findViewById(R.id.cb).performClick();
		row(home, 0);
		home.findViewById(R.id.delete).performClick();
		confirm();
		assertEquals(1, ((ListView) home.findViewById(R.id.listView)).getCount());
		assertEquals("B", db.findPrintingProject().get(0).getProjectname());
		final File cover = MouldTestData.page(a.getCreatetime());
		// Files and rows are removed after the list updates, so the test polls until A's cover,
		// pictures and page positions are gone.
		CloudFixture.await("the deleted work's files and rows gone", () -> !cover.exists()
				&& db.findAllPicByProjectcreatetime(a.getCreatetime()).isEmpty()
				&& db.findAllPagePostionByProject(a.getCreatetime()).isEmpty());
	}

	@Test
	public void payingUploadsTheWorkAndItsOrder() throws Exception {
		PrintingProject p = work("我们的书");
		db.insertAdress(new PrintingAdress("1", "张三", "13800000000", "广东", "深圳", "福田区", "深南大道1号", 8));
		// the default index the address list leaves after deleting its first row while it was the default
		app.getSharedPreferences("setting", 0).edit().putInt("ShoppingAdressIndex", -1).commit();
		ArrayList<PrintingProject> slist = new ArrayList<PrintingProject>(Collections.singletonList(p));
		ShoppingPayActivity pay = Robolectric.buildActivity(ShoppingPayActivity.class,
				new Intent().putExtra("slist", slist)).setup().get();
		assertEquals("张三  13800000000", text(pay.getWindow().getDecorView(), R.id.pay_adress_name));

		// PayTask reports the first payment as unfinished: the work stays in the cart and no order
		// is stored.
		pay.findViewById(R.id.pay_alipay).performClick();
		CloudFixture.await("the unpaid toast", () -> "支付未完成，作品仍在购物车中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, db.findPrintingProject().size());
		assertTrue(db.findPrintingAllOrder().isEmpty());

		// Makes PayTask report success; the finally block resets it so later tests start unpaid.
		PayTask.paidForTests = true;
		try {
			pay.findViewById(R.id.pay_alipay).performClick();
			// State 100 is what the order reaches once its upload is done.
			CloudFixture.await("the paid order uploaded", () -> db.findPrintingAllOrder().size() == 1
					&& db.findPrintingAllOrder().get(0).getOrder_state() == 100);
		} finally {
			PayTask.paidForTests = false;
		}
		assertTrue(db.findPrintingProject().isEmpty());
		PrintingOrder order = db.findPrintingAllOrder().get(0);
		assertEquals("订单已提交", PrintingOrderDetailActivity.stateText(order));
		// the server holds the cover and the 11 pages of that order
		File[] sent = new File(StubServer.filesDir(), "printing/" + order.getOrder_sn()).listFiles();
		assertEquals(12, sent.length);
	}

	/** An order of this user the server already has (cover, one page, sent). */
	void serverOrder() throws Exception {
		// The same gray photo is sent as cover and as the single page.
		File img = new File(MouldTestData.photo(Color.GRAY));
		String md5 = Utils.MD5(email);
		JSONObject cover = new JSONObject().put("numbers", email).put("md5_numbers", md5)
				.put("ordercreatetime", "5").put("createtime", "5").put("projectname", "服务器上的书")
				.put("projectpage", "24P").put("cover_img", "5.jpg").put("order_serial", "1-1")
				.put("goodname", "时光24P").put("mould", "0").put("shipping_id", 8).put("product_id", "1")
				.put("goods_number", "1").put("goods_price", 98);
		// The cover upload answers with JSON holding the order_sn that ties the page and shipping
		// calls to this order.
		String sn = new JSONObject(upload("printingcover.action", "coverjson", cover, img)).getString("order_sn");
		// page_number 1 with is_end true makes this the order's last page.
		upload("printingfile.action", "printfilejson", new JSONObject().put("order_sn", sn).put("md5_numbers", md5)
				.put("page_number", "1").put("is_end", true), img);
		// The shipping call sends no file, so upload passes null for the files and the field name.
		upload("OrderSendServlet", "orderjson", new JSONObject().put("order_sn", sn).put("md5_numbers", md5)
				.put("province", "北京").put("city", "").put("district", "东城区").put("consignee", "李四")
				.put("ship_addr", "长安街1号").put("ship_mobile", "13900000000"), null);
	}

	static String upload(String servlet, String field, JSONObject json, File file) throws Exception {
		// A one-element array lets the callback hand its answer back to the polling thread.
		final String[] body = new String[1];
		Map<String, String> params = new HashMap<String, String>();
		params.put(field, json.toString());
		// Without a file neither a files map nor the "img" field is sent.
		Map<String, File> files = file == null ? null : Collections.singletonMap(file.getName(), file);
		CloudUploadUtils.getInstance().upload(0, 0, files, file == null ? null : "img",
				"https://www.album-service.example:8443/AlbumSystem/" + servlet, params,
				new CloudUploadUtils.OnUploadProcessListener() {
					public void onPrepareUpload(long size) {
					}

					public void onProcessUpload(int progress) {
					}

					public void onFinishUpload(int i, int l, int code, String message, File f) {
						// Stores "code message", e.g. "1001 {...}" for a success.
						body[0] = code + " " + message;
					}
				});
		CloudFixture.await(servlet + "'s answer", () -> body[0] != null);
		assertTrue(body[0], body[0].startsWith("1001 "));
		// Drops the five characters of "1001 " and returns the server's message.
		return body[0].substring(5);
	}

	@Test
	public void ordersShowTheirStateDownloadOnceAndOpenTheirDetail() throws Exception {
		serverOrder();
		// A local order whose ship status is set to "2"; the list must show it as shipped while
		// the server order shows as submitted.
		PrintingOrder shipped = new PrintingOrder();
		shipped.setOrdercreatetime("7");
		shipped.setOrder_sn("L7");
		shipped.setProjectname("本地的书");
		shipped.setProjectcover("");
		shipped.setGoods_number("1");
		shipped.setOrder_state(100);
		db.insertPrintingOrders(shipped);
		db.UpdatePrintingShipstatus("2", "L7");

		final PrintingMainActivity home = tab(R.id.printing_tab_menu_order);
		CloudFixture.await("the two orders listed", () -> ((ListView) home.findViewById(R.id.listView)).getCount() == 2);
		// Opening the order tab also leaves ISgetShoppingcart at 1.
		assertEquals(1, CloudUtils.getCloudSetting(app).getInt("ISgetShoppingcart", 0));
		List<String> states = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			states.add(text(row(home, i), R.id.name) + ":" + text(row(home, i), R.id.order_state));
		}
		// The row order is not fixed, so both name:state pairs are looked for in the list.
		assertTrue(states.toString(), states.contains("本地的书:已发货") && states.contains("服务器上的书:订单已提交"));

		row(home, 0).findViewById(R.id.sc_rel).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(PrintingOrderDetailActivity.class.getName(), open.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(PrintingOrderDetailActivity.class, open).setup().get();
		// The detail screen shows the same state text as the row it was opened from.
		assertEquals(text(row(home, 0), R.id.order_state), text(detail.getWindow().getDecorView(), R.id.detail_state));

		// opened again: the two orders, no second download
		final PrintingMainActivity again = tab(R.id.printing_tab_menu_order);
		CloudFixture.await("the two orders listed again", () -> ((ListView) again.findViewById(R.id.listView)).getCount() == 2);
		// After a second opening the table still holds two orders, so the server order is not
		// stored twice.
		assertEquals(2, db.findPrintingAllOrder().size());
	}
}
