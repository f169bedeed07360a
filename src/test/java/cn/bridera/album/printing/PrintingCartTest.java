/*
 * Checks that the cart tab's first download from the server refreshes the rows it shows. With an
 * OrderFixture account logged in, the printing home is shown and switched to the cart tab. Two
 * works are saved while the download runs, and the test waits until the "ISgetShoppingcart" cloud
 * setting is 1 and the ListView has two child rows.
 */
package cn.bridera.album.printing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.cloud.CloudUtils;

/** The cart's first download from the server refreshes the list it shows. */
@RunWith(RobolectricTestRunner.class)
public class PrintingCartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstDownloadRefreshesTheCart() throws Exception {
		OrderFixture.account();
		// visible() attaches the window so the ListView lays out children; getChildCount counts
		// only laid-out rows.
		PrintingMainActivity main = Robolectric.buildActivity(PrintingMainActivity.class).setup().visible().get();
		((RadioButton) main.findViewById(R.id.printing_tab_menu_cart)).setChecked(true);
		// Runs the tab's posted work so the download starts before the works are saved.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView lv = (ListView) main.findViewById(R.id.listView);
		// two works are saved to the cart while the download is under way
		OrderFixture.work(app);
		OrderFixture.work(app);
		CloudFixture.await("the cart downloaded and its two rows", () -> CloudUtils.getCloudSetting(app).getInt("ISgetShoppingcart", 0) == 1
				&& lv.getChildCount() == 2);
	}
}
