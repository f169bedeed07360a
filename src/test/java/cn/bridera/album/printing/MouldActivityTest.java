/*
 * Checks that each theme's mould screen renders the cover and pages of a stored project to image
 * files at print size, then stores the project. The tests open the screen with the extras built by
 * `open`, and `rendered` pre-writes some pages so that only the first few are left to draw. Each
 * test then waits with `await` for a file or database row and checks sizes and sampled pixel
 * colours with `near`. Preview is refused while pages are still being rendered and allowed once
 * they are done.
 */
package cn.bridera.album.printing;

import static cn.bridera.album.cloud.CloudFixture.await;
import static cn.bridera.album.printing.MouldTestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.widget.TextView;


import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingProject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class MouldActivityTest {
	/**
	 * Each test builds its own project with a fresh `System.nanoTime()` key, so rows and files
	 * from other tests sharing this context do not collide.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Builds the intent extras that every mould activity here is started with; the page count
	 * passed in each test is 11, matching the project built with 11 pages.
	 */
	static Intent open(Context c, Class<?> cls, PrintingProject pr, int pages) {
		return new Intent(c, cls).putExtra("isadd", true).putExtra("printingproject", pr).putExtra("pages", pages);
	}

	@Test
	public void timesProjectRendersEveryPageAtPrintSize() throws Exception {
		// No `rendered` call here, so the activity has to draw all 11 pages and the cover itself.
		final PrintingProject pr = project(ctx, "0", 11, TIMES);
		final PrintingAlbumDatabase db = new PrintingAlbumDatabase(ctx);
		ActivityController<TimesMouldActivity> c = Robolectric.buildActivity(TimesMouldActivity.class,
				open(ctx, TimesMouldActivity.class, pr, 11)).create();
		// The activity is only created, not started or resumed, so rendering has not finished and
		// the preview button must refuse.
		Activity a = c.get();
		// no preview while pages are still being rendered
		a.findViewById(R.id.button_preview).performClick();
		assertEquals(a.getString(R.string.printing_to_preview_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Completing the lifecycle lets the rendering run.
		c.start().postCreate(null).resume().visible();
		final List<PagePostion> pages = db.findAllPagePostionByProject(pr.getCreatetime());
		// the project is stored once every page is rendered
		await("the project stored once its pages are rendered", () -> db.findPrintingProject(pr.getCreatetime()).size() == 1);
		// The cover file is named after the project's createtime rather than a page's, and it is
		// wider than a page: 2804x1429 against 2265x1183.
		Bitmap cover = decode(page(pr.getCreatetime()));
		assertEquals(2804, cover.getWidth());
		assertEquals(1429, cover.getHeight());
		// (2000,700) falls on a cover photo, so it shows the red test photo.
		assertTrue(near(RED, cover.getPixel(2000, 700)));
		for (PagePostion p : pages) {
			Bitmap b = decode(page(p.getPagecreatetime()));
			assertEquals(2265, b.getWidth());
			assertEquals(1183, b.getHeight());
			// (400,400) lies inside the page's first photo and (50,50) on the template background,
			// so one check proves the photo was drawn and the other proves the template was.
			assertTrue(p.getPagename(), near(RED, b.getPixel(400, 400)));
			assertTrue(near(Color.parseColor("#F4EFE4"), b.getPixel(50, 50)));
		}
		a.findViewById(R.id.button_preview).performClick();
		// With every page rendered, the same click now starts the preview screen.
		assertEquals(PrintingPreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(3);
		// Pager item 3 is titled as page 3 of 11; the update tests use item 0 for the cover and
		// item 1 for the first page.
		assertEquals("3/11", ((TextView) a.findViewById(R.id.count_title)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
	public void aPageRenderedOnALargeScreenKeepsItsPhotos() throws Exception {
		final PrintingProject pr = project(ctx, "0", 11, TIMES);
		// Pages from list index 1 on are pre-written, so only the first page is drawn on this
		// larger xhdpi screen.
		rendered(ctx, pr, 1);
		final PagePostion first = new PrintingAlbumDatabase(ctx).findAllPagePostionByProject(pr.getCreatetime()).get(0);
		Robolectric.buildActivity(TimesMouldActivity.class, open(ctx, TimesMouldActivity.class, pr, 11)).setup();
		await("the first page rendered", () -> page(first.getPagecreatetime()).exists());
		// the screen holds a print-size drawing cache, so the page's photos are drawn twice
		assertTrue(near(RED, decode(page(first.getPagecreatetime())).getPixel(400, 400)));
	}

	@Test
	public void twoPagesOnOneTemplateShowSideBySide() throws Exception {
		PrintingProject pr = project(ctx, "0", 11, TIMES);
		// Every page file already exists, so this test looks only at paging and not at rendering.
		rendered(ctx, pr, 0);
		List<PagePostion> pages = new PrintingAlbumDatabase(ctx).findAllPagePostionByProject(pr.getCreatetime());
		// the second page uses the first page's template
		ctx.openOrCreateDatabase("album.db", 0, null).execSQL("update pagepostion set pos=0 where pagecreatetime=?",
				new Object[] { pages.get(1).getPagecreatetime() });
		// With the second page now on template 0, paging from item 1 to item 2 must still title
		// item 2 as page 2 of 11.
		Activity a = Robolectric.buildActivity(TimesMouldActivity.class, open(ctx, TimesMouldActivity.class, pr, 11)).setup().get();
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
		assertEquals("2/11", ((TextView) a.findViewById(R.id.count_title)).getText().toString());
	}

	@Test
	public void babyTravelAndYouthYearPagesRenderInTheirTemplates() throws Exception {
		// Each row holds the activity, the photos per mould, and the expected colour at (50,50) of
		// the first page, or null to skip that check.
		Object[][] themes = { { BabyMouldActivity.class, BABY, "#D877A4" },
				{ TravelMouldActivity.class, TRAVEL, null }, { YouthYearMouldActivity.class, YOUTH, null } };
		final PrintingAlbumDatabase db = new PrintingAlbumDatabase(ctx);
		for (Object[] t : themes) {
			final PrintingProject pr = project(ctx, "1", 11, (int[]) t[1]);
			// From index 3 on the pages are pre-written, so exactly the first three are drawn,
			// which the loop below checks.
			rendered(ctx, pr, 3);
			Robolectric.buildActivity((Class<Activity>) t[0], open(ctx, (Class<?>) t[0], pr, 11)).setup();
			// The same `db` is polled for each theme; each project has its own createtime key, so
			// the row count for it is 1.
			await("the project stored once its pages are rendered", () -> db.findPrintingProject(pr.getCreatetime()).size() == 1);
			List<PagePostion> pages = db.findAllPagePostionByProject(pr.getCreatetime());
			assertEquals(2804, decode(page(pr.getCreatetime())).getWidth());
			for (int i = 0; i < 3; i++) {
				Bitmap b = decode(page(pages.get(i).getPagecreatetime()));
				assertEquals(1183, b.getHeight());
				assertTrue(near(RED, b.getPixel(400, 400)));
			}
			if (t[2] != null) {
				// For the baby theme, (50,50) of page 1 shows the template colour #D877A4.
				assertTrue(near(Color.parseColor((String) t[2]), decode(page(pages.get(0).getPagecreatetime())).getPixel(50, 50)));
			}
			if (t[0] == YouthYearMouldActivity.class) {
				// page 2 (template 2): its first photo is clipped to a circle in a 800px square at (166,191)
				Bitmap b = decode(page(pages.get(1).getPagecreatetime()));
				// The circle's centre is the square's corner plus half its side: (166+400,
				// 191+400) = (566,591), which shows the red photo.
				assertTrue(near(RED, b.getPixel(566, 591)));
				// (180,205) is inside the 800px square but outside the circle, so the template
				// colour #D8BF77 shows there.
				assertTrue(near(Color.parseColor("#D8BF77"), b.getPixel(180, 205)));
			}
		}
	}

	@Test
	public void aPageWhoseTurnedPhotoIsGoneStillRenders() throws Exception {
		final PrintingProject pr = project(ctx, "1", 11, BABY);
		// Pages from index 2 on are pre-written, so the first page, whose photo is altered below,
		// is drawn by the activity.
		rendered(ctx, pr, 2);
		final PrintingAlbumDatabase db = new PrintingAlbumDatabase(ctx);
		final PagePostion first = db.findAllPagePostionByProject(pr.getCreatetime()).get(0);
		String path = db.findAllPagePicByPagecreatetime(first.getPagecreatetime()).get(0).getPath();
		// the photo was turned a quarter, then deleted from the phone
		db.UpdatePrintingPictures(0, 0, 0, 90, path);
		// The source file is removed, so the renderer has to produce the page without reading that
		// photo.
		new File(path).delete();
		Robolectric.buildActivity(BabyMouldActivity.class, open(ctx, BabyMouldActivity.class, pr, 11)).setup();
		await("the page rendered without that photo", () -> page(first.getPagecreatetime()).exists());
		// Only the page height is checked, which shows the page was produced at print size.
		assertEquals(1183, decode(page(first.getPagecreatetime())).getHeight());
	}
}
