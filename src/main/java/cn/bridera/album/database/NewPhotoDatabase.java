/*
 * Keeps the newphotos table of pictures found in the system gallery. Insert stores the taken date
 * formatted as datetimes; rows whose files are gone are pruned; reverse-looked-up addresses are
 * written back; and the not-yet-imported ones are listed by time or by place. Each public method
 * opens and closes the shared database in try/finally. Not imported means the path is not the
 * oldpath of any photo row, which ties this table to photo.
 */
package cn.bridera.album.database;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridera.album.domian.NewPhoto;
import cn.bridera.album.util.Utils;

/**
 * 系统图库新照片（newphotos 表）的添删改查
 */
public class NewPhotoDatabase {

	private DBOpenHelper openHelper;
	private SQLiteDatabase database;

	public NewPhotoDatabase(Context context) {
		openHelper = new DBOpenHelper(context);
	}

	private void open() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
	}

	private void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * 按路径查找，没有时返回 null
	 */
	public NewPhoto findNewPhotoByPath(String path) {
		open();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from newphotos where path = ?", new String[] { path });
			// Only the first row is returned if several share the path.
			if (cursor.moveToFirst()) {
				return getNewPhoto(cursor);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * 添加一张新照片，datetimes 记拍摄日期（与 photo.day 同格式）
	 */
	public void insertNewPhoto(NewPhoto p) {
		open();
		try {
			// Province, city, street, street number and address are left null;
			// findNewPhotoCityIsNull relies on that to find rows that still need an address.
			database.execSQL("insert into newphotos(path,thumbnail,type,datetimes,datetaken,modify,bucket,latitude,longitude)"
					+ " values(?,?,?,?,?,?,?,?,?)",
					new Object[] { p.getPath(), p.getThumbnail(), p.getType(),
							Utils.yMd.format(new Date(p.getDatetaken())), p.getDatetaken(), p.getModify(),
							p.getBucket(), p.getLatitude(), p.getLongitude() });
		} finally {
			close();
		}
	}

	/**
	 * 删除文件已不存在的记录
	 */
	public void deleteAllVoidNewPhoto() {
		open();
		Cursor cursor = null;
		try {
			// Paths are collected first and deleted after the scan, so no rows are deleted while
			// the cursor is being read.
			List<String> gone = new ArrayList<String>();
			cursor = database.rawQuery("select path from newphotos", null);
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// A null path counts as gone.
				if (path == null || !new File(path).exists()) {
					gone.add(path);
				}
			}
			for (String path : gone) {
				// "= ?" never matches NULL in SQL, so null paths need "is null".
				if (path == null) {
					database.execSQL("delete from newphotos where path is null");
				} else {
					database.execSQL("delete from newphotos where path = ?", new String[] { path });
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * 有经纬度但还没有城市信息的照片
	 */
	public List<NewPhoto> findNewPhotoCityIsNull() {
		// latitude defaults to 0, so "!= 0" skips photos with no location; insert never sets city,
		// so it stays null until updateNewPhoto.
		return findNewPhotos("select * from newphotos where city is null and latitude != 0");
	}

	/**
	 * 写入反查到的地址
	 */
	public void updateNewPhoto(NewPhoto p) {
		open();
		try {
			// Matches on id, so the NewPhoto must come from a query in this class.
			database.execSQL("update newphotos set province = ?, city = ?, street = ?, streetnumber = ?, address = ? where id = ?",
					new Object[] { p.getProvince(), p.getCity(), p.getStreet(), p.getStreetnumber(),
							p.getAddress(), p.getId() });
		} finally {
			close();
		}
	}

	/**
	 * 还没导入相册的新照片，拍摄时间降序（按时间页）
	 */
	public List<NewPhoto> findAllNewPhotoOrderTime() {
		return findNewPhotos(NOT_IMPORTED + "datetaken desc");
	}

	/**
	 * 还没导入相册的新照片，同一地点的相邻，没有地址的在最后（按地点页）
	 */
	public List<NewPhoto> findAllNewPhotoOrderPlace() {
		// "city is null" sorts 0 before 1, so rows with an address come first, grouped by
		// province, city, street and street number, newest first within a place.
		return findNewPhotos(NOT_IMPORTED + "city is null, province, city, street, streetnumber, datetaken desc");
	}

	/**
	 * Without "oldpath is not null", one null in the subquery would make "not in" null for every
	 * row and return nothing; rows with a null path never match either way.
	 */
	private static final String NOT_IMPORTED = "select * from newphotos where path not in"
			+ " (select oldpath from photo where oldpath is not null) order by ";

	/**
	 * Takes a complete statement with no bind arguments.
	 */
	private List<NewPhoto> findNewPhotos(String sql) {
		List<NewPhoto> list = new ArrayList<NewPhoto>();
		open();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				list.add(getNewPhoto(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return list;
	}

	private NewPhoto getNewPhoto(Cursor cursor) {
		NewPhoto p = new NewPhoto();
		p.setId(cursor.getInt(cursor.getColumnIndex("id")));
		p.setPath(cursor.getString(cursor.getColumnIndex("path")));
		p.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
		p.setType(cursor.getInt(cursor.getColumnIndex("type")));
		p.setDatetaken(cursor.getLong(cursor.getColumnIndex("datetaken")));
		p.setModify(cursor.getLong(cursor.getColumnIndex("modify")));
		p.setBucket(cursor.getString(cursor.getColumnIndex("bucket")));
		p.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
		p.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
		p.setProvince(cursor.getString(cursor.getColumnIndex("province")));
		p.setCity(cursor.getString(cursor.getColumnIndex("city")));
		p.setStreet(cursor.getString(cursor.getColumnIndex("street")));
		p.setStreetnumber(cursor.getString(cursor.getColumnIndex("streetnumber")));
		p.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		return p;
	}
}
