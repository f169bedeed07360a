/*
 * Checks that the service fills place names of photos from their coordinates. Photos go in through
 * PhotoDatabase, the service is created, and the test polls until no photo lacks a city before
 * reading the stored province, city and district. The second test removes the active network and
 * waits for the service to stop itself.
 */
package cn.bridera.album.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;

/** CityService fills province/city/district of photos that have coordinates. */
@RunWith(RobolectricTestRunner.class)
public class CityServiceTest {

	@Test
	public void photosWithCoordinatesGetTheirPlace() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PhotoDatabase db = new PhotoDatabase(app);
		db.insertPhoto("/sdcard/a.jpg", "a.jpg", "/sdcard/DCIM/a.jpg", 1001, 1L, "2024-05-01", 1L, 1L, 10, 10, 8,
				"2024-05-01", 0, 31.2304, 121.4737, null, 1);
		db.insertPhoto("/sdcard/b.jpg", "b.jpg", "/sdcard/DCIM/b.jpg", 1001, 1L, "2024-05-01", 1L, 1L, 10, 10, 8,
				"2024-05-01", 0, 30.6598, 104.0633, null, 2);
		Robolectric.buildService(CityService.class).create();
		// The lookup runs off the test thread, so this polls until findPhotoCityIsNull returns no
		// rows.
		CloudFixture.await("the photos' places", () -> db.findPhotoCityIsNull().isEmpty());
		// Rows are expected in insertion order: the first holds the Shanghai coordinates, the
		// second the Chengdu ones.
		List<Photo> photos = db.findAllPhotos();
		assertEquals("上海市 上海市 黄浦区", photos.get(0).getProvince() + " " + photos.get(0).getCity() + " "
				+ photos.get(0).getDistrict());
		assertEquals("四川省 成都市 锦江区", photos.get(1).getProvince() + " " + photos.get(1).getCity() + " "
				+ photos.get(1).getDistrict());
	}

	@Test
	public void withoutANetworkTheServiceStopsSoTheNextImportStartsItAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		new PhotoDatabase(app).insertPhoto("/sdcard/a.jpg", "a.jpg", "/sdcard/DCIM/a.jpg", 1001, 1L, "2024-05-01", 1L, 1L,
				10, 10, 8, "2024-05-01", 0, 31.2304, 121.4737, null, 1);
		// With a null active network the connectivity manager reports the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CityService service = Robolectric.buildService(CityService.class).create().get();
		CloudFixture.await("the service to stop", () -> shadowOf(service).isStoppedBySelf());
	}
}
