/*
 * Drives the payment screen twice with one work passed in the "slist" extra. With no saved
 * address, tapping Alipay only raises the add-address toast. After one address is inserted,
 * tapping WeChat raises the install-WeChat toast. The last checks read the database: the work is
 * still among the printing projects and no order row exists.
 */
package cn.bridera.album.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PrintingAdress;
import cn.bridera.album.printing.utils.PrintingProject;

/** Paying is refused without an address, and WeChat (no WeChat app here) leaves the work unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingPayTest {

	@Test
	public void noAddressOrNoWeChatLeavesTheWorkInTheCart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(app);
		PrintingProject work = OrderFixture.work(app);
		Intent intent = new Intent().putExtra("slist", new ArrayList<PrintingProject>(Arrays.asList(work)));
		ShoppingPayActivity pay = Robolectric.buildActivity(ShoppingPayActivity.class, intent).setup().get();
		pay.findViewById(R.id.pay_alipay).performClick();
		assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

		db.insertAdress(new PrintingAdress("1", "张三", "13800000000", "广东省", "广州市", "天河区", "天河路1号", 8));
		// A fresh screen is built after the insert, so its setup runs with the saved address
		// already in the database.
		pay = Robolectric.buildActivity(ShoppingPayActivity.class, intent).setup().get();
		pay.findViewById(R.id.pay_weixin).performClick();
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.findPrintingProject().size());
		assertTrue(db.findPrintingAllOrder().isEmpty());
	}
}
