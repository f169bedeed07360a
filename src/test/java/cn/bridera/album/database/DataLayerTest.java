/*
 * Checks the database classes inside a Robolectric app with a fresh database. It covers albums on
 * three levels keyed by createtime, photo queries in several orders, and the sync queues
 * ossphotobackup and filebackup that edits write as a side effect. It also checks the printing
 * tables and file-name encryption. rows() reads any table directly through DBOpenHelper, so a test
 * can see queue rows that the classes never return.
 */
package cn.bridera.album.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.BPhoto;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.printing.utils.PrintingAdress;
import cn.bridera.album.printing.utils.PrintingOrder;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Encryption;

/** The data layer's jobs, through the first commit's database classes. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Application context shared by every database class the tests build.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** rows of a table as "col1|col2" strings */
	private List<String> rows(String sql) {
		List<String> out = new ArrayList<String>();
		SQLiteDatabase db = new DBOpenHelper(ctx).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? "|" : "").append(c.getString(i));
			out.add(sb.toString());
		}
		c.close();
		db.close();
		return out;
	}

	private List<String> names(List<Album> albums) {
		List<String> out = new ArrayList<String>();
		for (Album a : albums) out.add(a.getName());
		return out;
	}

	/**
	 * Inserts a photo using taken for its dates (taken+5 for the fifth argument), numbered one
	 * past the current maximum, and returns the id found by path. Because of that lookup, each
	 * path must be unique.
	 */
	private long addPhoto(PhotoDatabase db, String path, long album, long taken, long size, int type) {
		db.insertPhoto(path, null, "/sdcard/DCIM/" + path, album, taken + 5, "201601", taken, taken, 10, 20, size,
				"2016-01-01", type, 30.5, 120.1, null, db.findMaxNumber() + 1);
		return db.findPhotoByPath(path).getId();
	}

	@Test
	public void albumsOnThreeLevelsAreCreatedRenamedReorderedAndDeleted() {
		AlbumDatabase db = new AlbumDatabase(ctx);
		List<Album> top = db.findAllAlbum();
		// A new database holds six top-level albums, with id 1 first.
		assertEquals(6, top.size());
		assertEquals(1, top.get(0).getId());
		db.insertAlbum(6, "旅行");
		// The new album comes seventh, after the built-in ones.
		Album trip = db.findAllAlbum().get(6);
		db.updateAlbumName("album", "旅游", trip.getCreatetime(), trip.getId());
		assertEquals("旅游", db.findAlbumById(trip.getCreatetime()).getName());

		db.insertAlbumTwo(0, "A", 2001, trip.getCreatetime());
		db.insertAlbumTwo(1, "B", 2002, trip.getCreatetime());
		List<Album> two = db.findAllTWOAlbum(trip.getCreatetime());
		// Swapping the two positions reverses the list: A moves to 1 and B to 0, giving [B, A].
		db.updateAlbumTwoPostions(two.get(0).getId(), 1, 2001L);
		db.updateAlbumTwoPostions(two.get(1).getId(), 0, 2002L);
		assertEquals("[B, A]", names(db.findAllTWOAlbum(trip.getCreatetime())).toString());

		db.insertAlbumThree(0, "C", 3001, 2001);
		// A third-level album is renamed by its own createtime, 3001, and its id.
		db.updateAlbumName("albumthree", "D", 3001, 1);
		assertEquals("[D]", names(db.findAllThreeAlbum(2001)).toString());
		// The lookup walks from 3001 to its parent 2001 and returns that album's top-level
		// createtime, the trip.
		assertEquals(trip.getCreatetime(), (long) db.findAlbumThreeCreatetimeById(3001));

		db.deleteAlbum("albumthree", 3001, 1);
		db.deleteAlbum("albumtwo", 2002, two.get(1).getId());
		// With C deleted no third-level album is left under 2001, and deleting B leaves only A.
		assertEquals(0, db.findAllThreeAlbumCounts(2001));
		assertEquals("[A]", names(db.findAllTWOAlbum(trip.getCreatetime())).toString());
	}

	@Test
	public void photoIsFoundByAlbumPathAndInTimePlaceAndSizeOrder() {
		PhotoDatabase db = new PhotoDatabase(ctx);
		long a = 1001;
		addPhoto(db, "p1.jpg", a, 100, 300, 0);
		long id2 = addPhoto(db, "p2.jpg", a, 300, 100, 0);
		long id3 = addPhoto(db, "p3.jpg", a, 200, 200, 0);
		// Only p2 and p3 get a city; p1 stays without one.
		db.updatePhotoCity((int) id2, "浙江", "杭州", "西湖", "路1号");
		db.updatePhotoCity((int) id3, "浙江", "宁波", "海曙", "路2号");

		assertEquals("p3.jpg", db.findAllByAlbum(a).get(0).getPath());
		assertEquals(a, db.findPhotoByPath("p1.jpg").getAlbum());
		// By time, p2 comes first (taken 300, the latest); by place, the Hangzhou photo comes
		// first; by size, p1 comes first (300, the largest).
		assertEquals("p2.jpg", db.findAllPhotosOrderTime(a).get(0).getPath());
		assertEquals("杭州", db.findAllPhotosOrderPlace(a).get(0).getCity());
		assertEquals("p1.jpg", db.findAllPhotosOrderSize(a).get(0).getPath());
		assertEquals(3, db.findAlbumCountById(a));
	}

	@Test
	public void photoMovesToAnotherAlbum() {
		PhotoDatabase db = new PhotoDatabase(ctx);
		long id = addPhoto(db, "m.jpg", 1001, 100, 1, 0);
		// Moving the photo to album 1002 leaves album 1001 empty.
		db.updatePhotoForAlbum(1002, (int) id, "m.jpg", 0);
		assertTrue(db.findAllByAlbum(1001).isEmpty());
		assertEquals("m.jpg", db.findAllByAlbum(1002).get(0).getPath());
	}

	@Test
	public void favouritesAreMarkedAndListed() {
		PhotoDatabase db = new PhotoDatabase(ctx);
		addPhoto(db, "a.jpg", 1001, 100, 1, 0);
		long id = addPhoto(db, "b.jpg", 1001, 100, 1, 0);
		db.updatePhotoFavorite((int) id, 1);
		List<Photo> fav = db.findAllByFavorite();
		assertEquals(1, fav.size());
		// Only the photo marked with favourite 1 is listed.
		assertEquals("b.jpg", fav.get(0).getPath());
	}

	@Test
	public void changesWriteTheSyncQueues() {
		PhotoDatabase photos = new PhotoDatabase(ctx);
		long id = addPhoto(photos, "s.jpg", 1001, 100, 1, 0);
		addPhoto(photos, "v.mp4", 1001, 100, 1, 1);
		photos.updatePhotoForAlbum(1002, (int) id, "s.jpg", 0);
		// The move leaves a single queue row for s.jpg with sync_type 2, and inserting v.mp4 adds
		// none.
		assertEquals("[s.jpg|2]", rows("select path,sync_type from ossphotobackup").toString());

		AlbumDatabase albums = new AlbumDatabase(ctx);
		albums.updateAlbumName("album", "x", 1002, 2);
		albums.deleteAlbum("album", 1003, 3);
		// Renaming queues sync_type 3 and deleting queues 1, each keyed by file_id and createtime.
		assertEquals("[2|1002|3, 3|1003|1]", rows("select file_id,createtime,sync_type from filebackup").toString());
	}

	@Test
	public void editedAlbumThatIsDeletedLeavesADeleteInTheSyncQueue() {
		AlbumDatabase albums = new AlbumDatabase(ctx);
		albums.updateAlbumName("album", "x", 1002, 2);
		albums.deleteAlbum("album", 1002, 2);
		// Rename then delete of the same album leaves one row, of type 1, not two.
		assertEquals("[2|1002|1]", rows("select file_id,createtime,sync_type from filebackup").toString());
	}

	@Test
	public void printingProjectWithPagesPicturesOrderAndAddressIsStoredAndReadBack() {
		PrintingAlbumDatabase db = new PrintingAlbumDatabase(ctx);
		// Project id "77" ties the pages, pictures and order below to this project.
		db.insertPrintingProject(new PrintingProject(null, "77", null, "书", "77.jpg", "24P", "0", "s", "Times",
				8, "p1", "1", 99.5f, 0, "2016-01-01", 0));
		db.insertPagePostions(new PagePostion("501", "page1", 1, 2, "77", "a.jpg", 0, 10, null, 20, null));
		db.insertPagePics(new PrintingPic("/x/a.jpg", "c", 5, "501", "77", 0, 0, 0, 0));
		// Picture edits are matched by the picture's path.
		db.UpdatePrintingPictures(1.5f, 2f, 3f, 90, "/x/a.jpg");
		db.insertPrintingOrders(new PrintingOrder("900", "sn", 99.5f, "书", "77.jpg", "24P", "Times", 8, "1",
				"浙江", "杭州", "西湖", "张三", "路1号", "013800", "2016-01-01", 0, null));
		db.insertAdress(new PrintingAdress("42", "张三", "013800", "浙江", "杭州", "西湖", "路1号", 8));

		assertEquals("书", db.findPrintingProject().get(0).getProjectname());
		PagePostion page = db.findAllPagePostionByProject("77").get(0);
		assertEquals(0, page.getPic_state());
		assertEquals(20, page.getDatatime2());
		PrintingPic pic = db.findAllPagePicByPagecreatetime("501").get(0);
		assertEquals(90, pic.getRotate());
		assertEquals(3f, pic.getTotalRatio(), 0);
		PrintingOrder order = db.findPrintingAllOrder().get(0);
		// A new order has ship status "0" and counts as not complete.
		assertEquals("0", order.getShip_status());
		assertEquals(1, db.findPrintingNoCompleteOrder().size());
		assertEquals("013800", db.findAllPrintingAdress().get(0).getShip_mobile());
	}

	@Test
	public void fileNameIsEncryptedAndDecryptedBack() {
		String name = "IMG_照片 1.jpg";
		String enc = Encryption.encrypt(name);
		// The encrypted name has no dot and is the same on every call; desEncrypt restores it, and
		// returns a string that isn't in its format unchanged.
		assertFalse(enc.contains("."));
		assertEquals(enc, Encryption.encrypt(name));
		assertEquals(name, Encryption.desEncrypt(enc));
		assertEquals("plain", Encryption.desEncrypt("plain"));
	}

	@Test
	public void deletedPhotoKeepsItsPathInTheSyncQueue() {
		PhotoDatabase photos = new PhotoDatabase(ctx);
		addPhoto(photos, "d.jpg", 1001, 100, 1, 0);
		SQLiteDatabase sql = new DBOpenHelper(ctx).getWritableDatabase();
		// Queue rows are forced to type 3 before the delete, so the check shows the delete
		// replacing that state.
		sql.execSQL("update ossphotobackup set sync_type=3");
		sql.close();
		photos.deletePhotoByPath("d.jpg");
		List<BPhoto> queue = new BPhotoMemoService(ctx).findOSSBMemoBackup();
		assertEquals("d.jpg", queue.get(0).getPath());
		// The delete queues type 1 and keeps the path, so the sync still knows which object to
		// remove.
		assertEquals(1, queue.get(0).getSync_type());
	}

	@Test
	public void onlyPhotosWithGpsAndNoCityNeedAGeocode() {
		PhotoDatabase db = new PhotoDatabase(ctx);
		addPhoto(db, "gps.jpg", 1001, 100, 1, 0);
		// Latitude and longitude of 0 mean no GPS, so this photo needs no geocoding.
		db.insertPhoto("nogps.jpg", null, "o", 1001, 1, "201601", 1, 1, 1, 1, 1, "2016-01-01", 0, 0, 0, null, 9);
		List<Photo> todo = db.findPhotoCityIsNull();
		assertEquals(1, todo.size());
		assertEquals("gps.jpg", todo.get(0).getPath());
	}

	@Test
	public void photoAddedAndDeletedBeforeSyncLeavesNoQueueEntry() {
		PhotoDatabase db = new PhotoDatabase(ctx);
		addPhoto(db, "t.jpg", 1001, 100, 1, 0);
		db.deletePhotoByPath("t.jpg");
		// A photo added and deleted before any sync leaves the queue empty.
		assertTrue(rows("select * from ossphotobackup").isEmpty());
	}

	@Test
	public void lockedAlbumIsHiddenAndItsPhotosNeedEncryption() {
		AlbumDatabase db = new AlbumDatabase(ctx);
		// Locks the sixth album, createtime 1006.
		db.updateAlbumPassword(6, 1006, 1);
		// The locked album is left out, so five of the six remain.
		assertEquals(5, db.findNoEncryptAlbum().size());
		assertTrue(db.isNeedEncrypt(1006));
		assertFalse(db.isNeedEncrypt(1001));
	}
}
