/*
 * Runs the page-editing flow end to end. `edit` opens a project in a mould activity, waits for its
 * renders and taps the update button, then opens the update activity that the resulting intent
 * names. A test then drags a photo, replaces it through the changephoto screens, or sets a
 * caption, and saves. `edit` fills the shared fields `mould`, `pr`, `pageFile` and
 * `pagecreatetime`, and `renderedAgain` uses them, so it must run after `edit`. Saving deletes the
 * old render. Pausing and resuming the mould screen draws the page again, and the new file is
 * checked pixel by pixel.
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
import android.support.v4.app.FragmentActivity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.host.MediaStoreStub;
import cn.bridera.album.printing.changephoto.MoreFromAlbumActivity;
import cn.bridera.album.printing.changephoto.MoreFromPhotoActivity;
import cn.bridera.album.printing.changephoto.PrintingChosePicActivity;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.printing.utils.ZoomImageUpdateView;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class MouldUpdateTest {
	/**
	 * `BABY_MOULD1` is the template colour of page 1 of the baby theme; `GREEN` marks the
	 * replacement photo so that it is told apart from RED.
	 */
	static final int BABY_MOULD1 = Color.parseColor("#D877A4"), GREEN = Color.rgb(30, 200, 60);
	Context ctx = RuntimeEnvironment.getApplication();
	PrintingAlbumDatabase db = new PrintingAlbumDatabase(ctx);
	/**
	 * These fields are set by `edit` and read by the test body and by `renderedAgain`.
	 */
	ActivityController<? extends Activity> mould;
	PrintingProject pr;
	File pageFile;
	String pagecreatetime;

	<T extends Activity> T editFirstPage(Class<? extends Activity> mouldClass, int[] counts, int update,
			Class<T> updateClass, int slotId) throws Exception {
		// Pager item 1 is the first page; item 0 is the cover.
		return edit(1, mouldClass, counts, update, updateClass, slotId);
	}

	/** opens the project in its mould activity, waits for the renders, taps "edit" on the cover (0) or page 1 */
	<T extends Activity> T edit(int pager, Class<? extends Activity> mouldClass, int[] counts, int update,
			Class<T> updateClass, int slotId) throws Exception {
		// Every project here is stored with mould "0", whatever the theme's activity.
		pr = project(ctx, "0", 11, counts);
		// Pages from list index 2 on are pre-written, so the activity draws the first two pages,
		// including the page being edited, before `edit` continues.
		rendered(ctx, pr, 2);
		mould = Robolectric.buildActivity(mouldClass, MouldActivityTest.open(ctx, mouldClass, pr, 11)).setup();
		await("the project stored once its pages are rendered", () -> db.findPrintingProject(pr.getCreatetime()).size() == 1);
		// The first page row's key is the one under edit; its photos and caption are looked up by
		// it.
		pagecreatetime = db.findAllPagePostionByProject(pr.getCreatetime()).get(0).getPagecreatetime();
		// The cover's render is named after the project createtime, while a page's render is named
		// after the page.
		pageFile = page(pager == 0 ? pr.getCreatetime() : pagecreatetime);
		((ViewPager) mould.get().findViewById(R.id.viewpager)).setCurrentItem(pager);
		mould.get().findViewById(update).performClick();
		Intent edit = shadowOf(mould.get()).getNextStartedActivity();
		// The update screen is told which pager item to edit through "index", which must equal the
		// item selected.
		assertEquals(pager, edit.getIntExtra("index", -1));
		final T u = Robolectric.buildActivity(updateClass, edit).setup().get();
		final View slot = u.findViewById(slotId);
		// The slot's centre turns red only once the photo has loaded, so the gestures that follow
		// act on a drawn image.
		await("the photo in the slot", () -> near(RED, centre(slot)));
		return u;
	}

	/** back on the mould screen, the page renders again; what it shows */
	Bitmap renderedAgain() throws Exception {
		// Saving has deleted `pageFile`, so waiting for it to exist waits for the new render
		// triggered by the pause and resume.
		mould.pause().resume();
		await("the page rendered again", () -> pageFile.exists());
		return decode(pageFile);
	}

	@Test
	public void dragAPhotoStoresItsTransformAndThePageIsRenderedWithIt() throws Exception {
		Activity u = editFirstPage(BabyMouldActivity.class, BABY, R.id.baby_mould_update, BabyMouldUpdateActivity.class,
				R.id.baby_mould1_img1);
		ZoomImageUpdateView slot = (ZoomImageUpdateView) u.findViewById(R.id.baby_mould1_img1);
		// The translation before the drag is read first, because the stored value is checked
		// against it plus the drag distance.
		float x = slot.getTotalTranslateX();
		slot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// The finger moves from x 20 to x 120, a 100px drag to the right, which is why the stored
		// translation is `x + 100`.
		slot.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 20, 0));
		slot.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 20, 0));
		u.findViewById(R.id.mould_update_save).performClick();
		assertTrue(u.isFinishing());
		PrintingPic p = db.findAllPagePicByPagecreatetime(pagecreatetime).get(0);
		assertEquals(x + 100, p.getTotalTranslateX(), 0.01);
		assertEquals(slot.getTotalRatio(), p.getTotalRatio(), 0.0001);
		// The save removed the old render, so the page must be drawn again.
		assertFalse(pageFile.exists());
		// the photo moved right: the left strip of its slot (x 100..) now shows the template
		Bitmap b = renderedAgain();
		// At (130,591) the slot's left strip, which the photo moved away from, shows the template
		// colour; at (800,591) the photo is still red.
		assertTrue(near(BABY_MOULD1, b.getPixel(130, 591)));
		assertTrue(near(RED, b.getPixel(800, 591)));
	}

	@Test
	public void editTheCoverOfAYouthYearBook() throws Exception {
		Activity u = edit(0, YouthYearMouldActivity.class, YOUTH, R.id.youth_year_mould_update,
				YouthYearMouldUpdateActivity.class, R.id.youth_years_cover_img1);
		ZoomImageUpdateView slot = (ZoomImageUpdateView) u.findViewById(R.id.youth_years_cover_img1);
		slot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// The drag moves 10px down; the stored Y translation must equal the view's own value.
		slot.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 30, 0));
		u.findViewById(R.id.mould_update_save).performClick();
		// Cover photos are stored under the page key "1000" rather than under a page row.
		PrintingPic p = db.findCoverPicByProjectcreatetime(pr.getCreatetime(), "1000").get(0);
		assertEquals(slot.getTotalTranslateY(), p.getTotalTranslateY(), 0.01);
		assertNotEquals(0, p.getTotalRatio(), 0);
		assertFalse(pageFile.exists());
		// the new cover: its front photo is still a circle in the 1000px square at (1552,214)
		Bitmap b = renderedAgain();
		assertEquals(2804, b.getWidth());
		// The circle's centre is the square's corner plus half its side: (1552+500, 214+500) =
		// (2052,714), which shows the photo.
		assertTrue(near(RED, b.getPixel(2052, 714)));
		// (1565,227) is inside the 1000px square but outside the circle, so the cover's colour
		// #D8D377 shows there.
		assertTrue(near(Color.parseColor("#D8D377"), b.getPixel(1565, 227)));
	}

	@Test
	public void replaceAPhotoFromAnAlbum() throws Exception {
		replaceFirstPhoto(true);
	}

	/** the picker opens on the phone's photos (MediaStore) */
	@Test
	public void replaceAPhotoFromThePhonesPhotos() throws Exception {
		replaceFirstPhoto(false);
	}

	/** replaces photo 1 of page 1 with a green one, through the changephoto screens */
	void replaceFirstPhoto(boolean fromAlbum) throws Exception {
		Activity u = editFirstPage(BabyMouldActivity.class, BABY, R.id.baby_mould_update, BabyMouldUpdateActivity.class,
				R.id.baby_mould1_img1);
		String path = db.findAllPagePicByPagecreatetime(pagecreatetime).get(0).getPath();
		// Stores non-zero transform values for the photo before it is replaced, so the ratio of 0
		// checked at the end shows that the replacement reset them.
		db.UpdatePrintingPictures(5, 5, 2, 0, path);
		// the grid cell size that the main screen computes when the app opens
		((AlbumApplication) RuntimeEnvironment.getApplication()).setSize(200);
		File green = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/green.jpg");
		green.getParentFile().mkdirs();
		// The green photo is moved under DCIM/Camera in external storage.
		new File(photo(GREEN)).renameTo(green);
		MediaStoreStub.register();
		AlbumDatabase albums = new AlbumDatabase(ctx);
		albums.insertAlbum(99, "旅行");
		for (Album a : albums.findAllAlbum()) {
			if ("旅行".equals(a.getName())) {
				// The same file is also listed in the album "旅行", so the album route has it to
				// offer.
				new PhotoDatabase(ctx).insertPhoto5(green.getPath(), "", a.getCreatetime(), "0");
			}
		}

		// The change button of the first slot carries the tag "change1"; the picker is told which
		// file to overwrite through "filepath".
		u.findViewById(R.id.mould_update_content).findViewWithTag("change1").performClick();
		Intent choose = shadowOf(u).getNextStartedActivity();
		assertEquals(path, choose.getStringExtra("filepath"));
		FragmentActivity host = Robolectric.buildActivity(PrintingChosePicActivity.class, choose).setup().get();
		if (fromAlbum) {
			host.findViewById(R.id.album_lin).performClick();
			// Switching to the album tab changes the fragment, and idling the main looper applies
			// the switch before the visible fragment is looked up.
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				final ListView list = (ListView) f.getView().findViewById(R.id.choose_musicalbum_photo_listview);
				await("the photos to pick from", () -> list.getCount() > 0);
				// The last row of the visible list is clicked, which opens the screen of photos to
				// pick from.
				int row = list.getCount() - 1;
				list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			}
		}
		Intent pick = shadowOf(host).getNextStartedActivity();
		Class<? extends Activity> screen = fromAlbum ? MoreFromAlbumActivity.class : MoreFromPhotoActivity.class;
		final Activity photos = Robolectric.buildActivity(screen, pick).setup().get();
		((AdapterView<?>) photos.findViewById(R.id.photo_manage_gridview)).performItemClick(null, 0, 0);
		assertEquals("1/1", ((TextView) photos.findViewById(R.id.count_title)).getText().toString());
		await("the picked photo's copy", () -> new File(Utils.PRINTING_PhotoPath, "temp.jpg").exists());
		photos.findViewById(R.id.button_complete).performClick();
		await("the photo screen to close", () -> photos.isFinishing());
		// the answer goes back up the chain: photos -> picker -> page editor
		assertEquals(1024, shadowOf(photos).getResultCode());
		shadowOf(host).receiveResult(pick, 1024, shadowOf(photos).getResultIntent());
		assertTrue(host.isFinishing());
		shadowOf(u).receiveResult(choose, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());

		// The replacement is written over the original photo's path; (60,45) is the centre of a
		// 120x90 photo.
		assertTrue(near(GREEN, decode(new File(path)).getPixel(60, 45)));
		assertEquals(0, db.findAllPagePicByPagecreatetime(pagecreatetime).get(0).getTotalRatio(), 0);
		assertFalse(pageFile.exists());
		assertTrue(near(GREEN, renderedAgain().getPixel(400, 400)));
	}

	@Test
	public void aTimesCaptionShowsOnThePage() throws Exception {
		Activity u = editFirstPage(TimesMouldActivity.class, TIMES, R.id.times_mould_update, TimesMouldUpdateActivity.class,
				R.id.times_mould1_img1);
		// Tapping the first caption opens the text editor with "textview_type" 1.
		u.findViewById(R.id.times_mould1_textview1).performClick();
		Intent edit = shadowOf(u).getNextStartedActivity();
		assertEquals(1, edit.getIntExtra("textview_type", 0));
		Activity text = Robolectric.buildActivity(TimesMouldTextActivity.class, edit).setup().get();
		((EditText) text.findViewById(R.id.add_update_tv)).setText("  海边的第一天 ");
		text.findViewById(R.id.save).performClick();
		shadowOf(u).receiveResult(edit, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
		u.findViewById(R.id.mould_update_save).performClick();

		PagePostion p = db.findAllPagePostionBypagecreatetime(pagecreatetime).get(0);
		// The surrounding spaces are trimmed before storing, and the second caption is stored as
		// an empty string.
		assertEquals("海边的第一天", p.getContent1());
		assertEquals("", p.getContent2());
		renderedAgain();
		// whichever pager's page 1 rendered it holds the caption
		String shown = "";
		// The caption is looked for under both pagers, and their texts are joined, so the test
		// passes whichever pager holds the re-rendered page 1.
		for (int pager : new int[] { R.id.viewpager, R.id.viewpager2 }) {
			shown += ((TextView) mould.get().findViewById(pager).findViewById(R.id.times_mould1_textview1)).getText();
		}
		assertTrue(shown, shown.contains("海边的第一天"));
	}
}
