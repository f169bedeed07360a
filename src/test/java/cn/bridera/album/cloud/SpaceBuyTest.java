/*
 * Buys plan combo 1 on SpaceBuyActivity through both lines of the pay dialog. It checks that the
 * plan reaches the cloud settings only after a payment is confirmed. The Alipay result comes from
 * PayTask.paidForTests. WeChat Pay is confirmed by passing WXPayEntryActivity a PayResp with
 * errCode 0, which sets "ispayed" in the setting preferences; SpaceBuyActivity picks this up the
 * next time it resumes.
 */
package cn.bridera.album.cloud;

import static cn.bridera.album.cloud.CloudFixture.app;
import static cn.bridera.album.cloud.CloudFixture.await;
import static cn.bridera.album.cloud.CloudFixture.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.bridera.album.R;
import cn.bridera.album.util.Utils;
import cn.bridera.album.wxapi.WXPayEntryActivity;

/** Buying space with Alipay and with WeChat Pay. */
@RunWith(RobolectricTestRunner.class)
public class SpaceBuyTest {

	/**
	 * Cloud settings, where a confirmed purchase stores cloud_space_type and cloud_space_date.
	 */
	private SharedPreferences cloud;

	@Before
	public void setUp() throws Exception {
		CloudFixture.phone(true);
		CloudFixture.loggedIn(CloudFixture.newAccount("secret"));
		cloud = CloudUtils.getCloudSetting(app());
	}

	@After
	public void tearDown() {
		PayTask.paidForTests = false;
	}

	/** Taps buy, then one way of paying in the dialog. */
	private void pay(SpaceBuyActivity a, int line) {
		a.findViewById(R.id.buy).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(line).performClick();
	}

	private void awaitPlan() throws Exception {
		// Type 1 is combo 1, the plan both tests buy.
		await("the plan stored", () -> cloud.getInt("cloud_space_type", 0) == 1);
	}

	/**
	 * Expected expiry date, one year from today, in the same yyyynMydr format that
	 * cloud_space_date uses.
	 */
	private static String inAYear() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 1);
		return Utils.yyyynMydr.format(cal.getTime());
	}

	@Test
	public void alipayUnpaidChangesNothingPaidStoresThePlan() throws Exception {
		SpaceBuyActivity a = Robolectric.buildActivity(SpaceBuyActivity.class).setup().get();
		pay(a, R.id.taobao_pay_line);
		// An unpaid result leaves no plan, and buy stays enabled so the user can try again.
		awaitToast(R.string.pay_unpaid);
		assertEquals(0, cloud.getInt("cloud_space_type", 0));
		assertTrue(a.findViewById(R.id.buy).isEnabled());

		PayTask.paidForTests = true;
		// The same activity is reused, so this checks that a retry after a failed payment works.
		pay(a, R.id.taobao_pay_line);
		awaitPlan();
		// The server has the purchase: a year from today (combo 1, bought today).
		assertEquals(inAYear(), cloud.getString("cloud_space_date", ""));
		// Once a plan is held, buying is turned off and renewal is turned on.
		assertFalse(a.findViewById(R.id.buy).isEnabled());
		assertTrue(a.findViewById(R.id.renewal).isEnabled());
	}

	@Test
	public void weChatPaymentIsPostedOnlyAfterWeChatSaysPaid() throws Exception {
		ActivityController<SpaceBuyActivity> c = Robolectric.buildActivity(SpaceBuyActivity.class).setup();
		pay(c.get(), R.id.weixin_pay_line);
		// The order reaches WeChat's server and the screen logs its answer, but there is no WeChat
		// app to pay it.
		await("WeChat's order answer", () -> ShadowLog.getLogsForTag("msgs").stream().anyMatch(l -> l.msg.startsWith("result----")));
		// Resuming before any WeChat answer must not store a plan.
		c.pause().resume();
		assertEquals(0, cloud.getInt("cloud_space_type", 0));

		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		resp.errCode = 0;
		// errCode 0 is the success code; the entry screen records the payment and finishes.
		wx.onResp(resp);
		assertTrue(wx.isFinishing());
		assertTrue(app().getSharedPreferences("setting", 0).getBoolean("ispayed", false));

		// This resume is the point where SpaceBuyActivity reads ispayed and posts the purchase.
		c.pause().resume();
		awaitPlan();
		assertEquals(inAYear(), cloud.getString("cloud_space_date", ""));
		// The default of true means the assertion passes only if ispayed is stored as false after
		// use, not merely missing.
		assertFalse(app().getSharedPreferences("setting", 0).getBoolean("ispayed", true));
	}
}
