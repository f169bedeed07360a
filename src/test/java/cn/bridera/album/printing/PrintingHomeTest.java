/*
 * Tests the printing home and the step that starts a book. Tapping the times theme starts
 * PrintingMainDetailActivity with mould "0". Choosing the cart tab without an account shows the
 * login toast, starts CloudLoginActivity and finishes the home screen. The second test reads the
 * picker Intent the detail screen starts: how many photos it asks for and the PrintingProject it
 * carries.
 */
package cn.bridera.album.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudLoginActivity;
import cn.bridera.album.printing.utils.PrintingProject;

/** The printing home and starting a book. */
@RunWith(RobolectricTestRunner.class)
public class PrintingHomeTest {

	@Test
	public void homeShowsThemesAndTheCartAsksForALogin() {
		PrintingMainActivity home = Robolectric.buildActivity(PrintingMainActivity.class).setup().get();
		// Lets the home screen's posted work finish before its theme entry is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.printing_main_times).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(PrintingMainDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("0", detail.getStringExtra("mould"));

		((RadioButton) home.findViewById(R.id.printing_tab_menu_cart)).setChecked(true);
		// No account is set up in this test, so the cart tab asks for a login.
		assertEquals("请登录后再操作！", ShadowToast.getTextOfLatestToast());
		assertEquals(CloudLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void aTimesBookOf24PagesAsksFor34Photos() {
		Intent intent = new Intent().putExtra("mould", "0");
		PrintingMainDetailActivity detail = Robolectric.buildActivity(PrintingMainDetailActivity.class, intent)
				.setup().get();
		detail.findViewById(R.id.detail_start).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(PrintingChosePicActivity.class.getName(), pick.getComponent().getClassName());
		// The default 24-page size of mould "0" asks for 34 photos; the project records "24P", the
		// mould and the theme's name.
		assertEquals(34, pick.getIntExtra("pics", 0));
		PrintingProject project = (PrintingProject) pick.getSerializableExtra("printingproject");
		assertEquals("24P", project.getProjectpage());
		assertEquals("0", project.getMould());
		assertEquals("时光", project.getProjectname());

		// the other size of the YouthYear theme
		detail = Robolectric.buildActivity(PrintingMainDetailActivity.class, new Intent().putExtra("mould", "3"))
				.setup().get();
		((RadioButton) detail.findViewById(R.id.detail_size_32)).setChecked(true);
		// Mould "3" with the 32 size checked asks for 50 photos.
		detail.findViewById(R.id.detail_start).performClick();
		assertEquals(50, shadowOf(detail).getNextStartedActivity().getIntExtra("pics", 0));
	}
}
