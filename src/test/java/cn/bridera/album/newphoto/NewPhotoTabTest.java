/*
 * Checks that UpdateNewPhotoService fills NewPhotoDatabase with each camera or screenshot photo's
 * time, coordinates and city. It also checks that NewPhotoFragment's pages show those photos
 * grouped by day, by place and by folder. setUp writes four JPEGs with set modification times,
 * registers MediaStoreStub and writes GPS values into three of the media-store rows. runService
 * starts the service and polls until the rows and the place lookups are done. headers() turns each
 * sticky-grid header and the photos under it into one string, so a single assertion checks both
 * grouping and order.
 */
package cn.bridera.album.newphoto;

import static cn.bridera.album.cloud.CloudFixture.await;
import static cn.bridera.album.importing.ImportTest.jpeg;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import cn.bridera.album.R;
import cn.bridera.album.activity.NewPhotoMorePicActivity;
import cn.bridera.album.database.NewPhotoDatabase;
import cn.bridera.album.domian.NewPhoto;
import cn.bridera.album.fragment.NewPhotoFragment;
import cn.bridera.album.host.MediaStoreStub;
import cn.bridera.album.importing.ImportTest;
import cn.bridera.album.service.UpdateNewPhotoService;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

/** The "new photos" tab and the service that fills it. */
@RunWith(RobolectricTestRunner.class)
public class NewPhotoTabTest {

	private AlbumApplication app;
	private NewPhotoDatabase db;
	/**
	 * The four test photos; c alone has no GPS values.
	 */
	private File a, b, c, d;

	/** Camera: a (Shanghai, day 1), b (Shanghai, day 1), c (no GPS, day 2); Screenshots: d (Chengdu, day 2) */
	@Before
	public void setUp() throws Exception {
		app = (AlbumApplication) RuntimeEnvironment.getApplication();
		app.setSize(60);
		db = new NewPhotoDatabase(app);
		a = jpeg("Camera", "a.jpg", 0);
		b = jpeg("Camera", "b.jpg", 60);
		// c and d are modified a day after a and b, so the time page puts them in a second, newer
		// group.
		c = jpeg("Camera", "c.jpg", 24 * 60 + 1);
		d = jpeg("Screenshots", "d.jpg", 24 * 60 + 2);
		// The GPS updates below go through the content resolver to the stub's rows, so they have
		// to come after it is registered.
		MediaStoreStub.register();
		gps(a, 31.23, 121.47);
		gps(b, 31.24, 121.48);
		gps(d, 30.66, 104.06);
	}

	/**
	 * Matches the media-store row by its DATA path and sets its latitude and longitude.
	 */
	private void gps(File f, double lat, double lng) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.LATITUDE, lat);
		v.put(MediaStore.Images.Media.LONGITUDE, lng);
		app.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v,
				MediaStore.Images.Media.DATA + "=?", new String[] { f.getPath() });
	}

	private void runService() throws Exception {
		// Only create() is called, so the service's scan has to start there; its results arrive
		// asynchronously, which is why they are awaited.
		Robolectric.buildService(UpdateNewPhotoService.class).create();
		await("the four photos and their places", () -> db.findAllNewPhotoOrderTime().size() == 4 && db.findNewPhotoCityIsNull().isEmpty());
	}

	private FragmentActivity openTab() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewPhotoFragment())
				.commitNow();
		// Idles the main looper so loads the tab posted have run before the test reads its views.
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/** the view of page i (0 time, 1 place, 2 folders) */
	private static View page(FragmentActivity host, int i) {
		// The tab is the host's only fragment; its child fragments are the pages, by index.
		NewPhotoFragment tab = (NewPhotoFragment) host.getSupportFragmentManager().getFragments().get(0);
		return tab.getChildFragmentManager().getFragments().get(i).getView();
	}

	/** the sticky grid of one page: header texts "tv1|tv2|tv3" with the photos under each */
	private List<String> headers(View page) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridview);
		// The grid's adapter is the library's wrapper; the wrapped adapter is the one that knows
		// headers and per-header counts.
		StickyGridHeadersBaseAdapter sections = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter())
				.getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		// pos runs across all headers because getItem takes a flat position while counts are per
		// header. For example, with 2 photos under header 0, header 1 starts at pos 2.
		for (int h = 0, pos = 0; h < sections.getNumHeaders(); h++) {
			View v = sections.getHeaderView(h, null, grid);
			StringBuilder sb = new StringBuilder();
			for (int id : new int[] { R.id.tv1, R.id.tv2, R.id.tv3 }) {
				TextView tv = (TextView) v.findViewById(id);
				// Only visible header texts are kept, each trimmed and ended with '|', so a hidden
				// field leaves no gap.
				if (tv.getVisibility() == View.VISIBLE) sb.append(tv.getText().toString().trim()).append('|');
			}
			for (int i = 0; i < sections.getCountForHeader(h); i++, pos++) {
				sb.append(' ').append(new File(((NewPhoto) sections.getItem(pos)).getPath()).getName());
			}
			out.add(sb.toString());
		}
		return out;
	}

	@Test
	public void serviceRecordsCameraPhotosAndTheirPlace() throws Exception {
		NewPhoto gone = new NewPhoto();
		gone.setPath(new File(a.getParentFile(), "deleted.jpg").getPath());
		// A row whose file does not exist; the service must delete it.
		db.insertNewPhoto(gone);
		runService();
		List<NewPhoto> rows = db.findAllNewPhotoOrderTime();
		assertEquals(4, rows.size());
		assertNull(db.findNewPhotoByPath(gone.getPath()));
		NewPhoto ra = db.findNewPhotoByPath(a.getPath());
		// The time taken is the file's lastModified value.
		assertEquals(a.lastModified(), ra.getDatetaken());
		assertEquals(31.23, ra.getLatitude(), 1e-6);
		assertEquals(121.47, ra.getLongitude(), 1e-6);
		assertEquals("上海市", ra.getCity());
		assertEquals("成都市", db.findNewPhotoByPath(d.getPath()).getCity());
		// c has no GPS values, so it gets no city.
		assertNull(db.findNewPhotoByPath(c.getPath()).getCity());
	}

	@Test
	public void timePageGroupsByDayNewestFirst() throws Exception {
		runService();
		// b was taken into an album: no longer new
		new cn.bridera.album.database.PhotoDatabase(app).insertPhoto(Utils.DCIM_ALBUM_DIR + "b.jpg", "b.jpg",
				b.getPath(), 1001, 1, "201512", 1, 1, 6, 8, 1, "2015-12-13", 0, 0, 0, null, 1);
		FragmentActivity host = openTab();
		View page = page(host, 0);
		// The page loads asynchronously, so the test waits for both day groups.
		await("the two days", () -> headers(page).size() == 2);
		// Day labels are built with the app's own formatter, so they match the headers whatever
		// the locale.
		String day2 = Utils.getM_D_Y(app).format(new Date(d.lastModified()));
		String day1 = Utils.getM_D_Y(app).format(new Date(a.lastModified()));
		List<String> h = headers(page);
		// The newest day comes first, and within it d, the later photo, comes before c.
		assertTrue(h.get(0), h.get(0).startsWith(day2 + "|") && h.get(0).endsWith(" d.jpg c.jpg"));
		// Day 1 holds only a now that b is in an album.
		assertTrue(h.get(1), h.get(1).startsWith(day1 + "|") && h.get(1).endsWith("| a.jpg"));
	}

	@Test
	public void placePageGroupsByPlace() throws Exception {
		runService();
		FragmentActivity host = openTab();
		host.findViewById(R.id.radiobutton_place).performClick();
		// The page switch posts work that must run before page 1's view is read.
		shadowOf(Looper.getMainLooper()).idle();
		View place = page(host, 1);
		// Headers read province|city|district. The Shanghai group lists b, the later photo, before
		// a, and c falls under the no-address string.
		assertEquals("[上海市|上海市|黄浦区| b.jpg a.jpg, 四川省|成都市|锦江区| d.jpg, "
				+ app.getString(R.string.no_address_info) + "| c.jpg]", headers(place).toString());
	}

	@Test
	public void folderPageOpensAFolder() throws Exception {
		// The service is not run here, so these folder counts do not come from rows the service
		// wrote.
		FragmentActivity host = openTab();
		host.findViewById(R.id.radiobutton_more).performClick();
		final AdapterView<?> list = (AdapterView<?>) host.findViewById(R.id.new_moew_photo_listview);
		await("the two folders", () -> list.getChildCount() == 2);
		List<String> labels = new ArrayList<String>();
		int camera = -1;
		for (int i = 0; i < 2; i++) {
			String label = ((TextView) list.getChildAt(i).findViewById(R.id.folder_list_path)).getText().toString();
			labels.add(label);
			// Camera's position is found by its label rather than assumed.
			if (label.startsWith("Camera")) camera = i;
		}
		// Each label is the folder name followed by its photo count in brackets.
		assertTrue(labels.toString(), labels.contains("Camera(3)") && labels.contains("Screenshots(1)"));
		list.performItemClick(list.getChildAt(camera), camera, camera);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(NewPhotoMorePicActivity.class.getName(), next.getComponent().getClassName());

		NewPhotoMorePicActivity pics = ImportTest.open(NewPhotoMorePicActivity.class, next);
		assertEquals("Camera", ((TextView) pics.findViewById(R.id.new_photo_more_pic_title)).getText().toString());
		final AdapterView<?> grid = (AdapterView<?>) pics.findViewById(R.id.new_photo_more_pic_gridview);
		await("the three camera photos", () -> grid.getChildCount() == 3);
		// The newest camera photo, c, is first.
		assertEquals(c.getPath(), ((NewPhoto) grid.getAdapter().getItem(0)).getPath());
		// Tapping item 1 checks only its box and leaves item 0 unchecked.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.image_list_checkbox)).isChecked());
		assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.image_list_checkbox)).isChecked());
	}
}
