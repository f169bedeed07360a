/*
 * Checks that a paid order's upload waits for its cover file across service starts. A work is
 * stored and linked to order "42" with state 0, then its cover file is deleted. The first start of
 * PrintingSynFileService shows the missing-page toast and leaves the state at 0. Once a gray photo
 * is moved back to the cover path, a second start uploads the order, its state reaches 100 and the
 * submitted toast shows.
 */
package cn.bridera.album.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.cloud.PrintingSynFileService;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PrintingOrder;
import cn.bridera.album.printing.utils.PrintingProject;

/** The order upload keeps its step: a cover missing at one start is sent at the next. */
@RunWith(RobolectricTestRunner.class)
public class PrintingUploadTest {

	@Test
	public void missingCoverIsToldAndSentOnTheNextStart() throws Exception {
		OrderFixture.account();
		Application app = RuntimeEnvironment.getApplication();
		final PrintingAlbumDatabase db = new PrintingAlbumDatabase(app);
		PrintingProject work = OrderFixture.work(app);
		// a paid order, as ShoppingPayActivity stores it
		PrintingOrder order = new PrintingOrder();
		order.setOrdercreatetime("42");
		order.setOrder_sn("42");
		order.setGoods_number("1");
		order.setOrder_state(0);
		db.insertPrintingOrders(order);
		// Links the work to order "42", the same key as its order_sn and ordercreatetime.
		db.UpdatePrintingProject("42", work.getCreatetime());
		File cover = MouldTestData.page(work.getCreatetime());
		// The cover is the file MouldTestData.page names for this work; deleting it stops the
		// first upload.
		cover.delete();

		app.startService(new Intent(app, PrintingSynFileService.class));
		CloudFixture.await("the missing-page toast", () -> "照片书页面文件丢失，订单暂时无法上传".equals(ShadowToast.getTextOfLatestToast()));
		// The failed start leaves the order at state 0, so the next start retries it.
		assertEquals(0, db.findPrintingAllOrder().get(0).getOrder_state());

		new File(MouldTestData.photo(Color.GRAY)).renameTo(cover);
		app.startService(new Intent(app, PrintingSynFileService.class));
		CloudFixture.await("the order uploaded", () -> db.findPrintingAllOrder().get(0).getOrder_state() == 100);
		assertEquals("照片书订单已提交", ShadowToast.getTextOfLatestToast());
	}
}
