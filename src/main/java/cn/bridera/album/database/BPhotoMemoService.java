/*
 * Reads and writes the local SQLite tables ossphotobackup and photo for photos that come from the
 * cloud. Finder methods turn backup rows into BPhoto lists. insertCloudPhotoBMemo inserts or
 * updates a photo row unless the backup table already holds its path, and small helpers look up,
 * rename, delete or clear backup rows. Every public method opens a writable database from
 * DBOpenHelper when the shared field is null and calls close() before returning normally, so no
 * connection stays open between calls. insertCloudPhotoBMemo also checks album, albumtwo and
 * albumthree and reassigns a photo whose album timestamp none of them holds.
 */
package cn.bridera.album.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.bridera.album.domian.BPhoto;

import java.util.ArrayList;
import java.util.List;

public class BPhotoMemoService {
	private DBOpenHelper openHelper;
	/**
	 * Shared connection, opened lazily by each public method and reset to null by close().
	 */
	private SQLiteDatabase database;

	/**
	 * 数据库助手
	 */
	public BPhotoMemoService(Context context) {
		openHelper = new DBOpenHelper(context);
	}

	/**
	 * 关联查询同步表和图片表,按sync_type升序排序
	 */
	public List<BPhoto> findOSSBMemoBackup() {
		List<BPhoto> bphotos_ = new ArrayList<BPhoto>();
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		try {
			// The left join keeps every backup row even when no photo has its path; ascending
			// sync_type puts rows with sync_type 1 before those with 2.
			StringBuffer buffer = new StringBuffer("select photo.*,ossphotobackup.* from ossphotobackup left join photo on ossphotobackup.path = photo.path" + " " + "order by ossphotobackup.sync_type asc");
			cursor = database.rawQuery(buffer.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Both tables are selected with *, so names such as id and path appear in
					// each; getColumnIndex resolves each name to one column.
					BPhoto bfile = new BPhoto(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("path")), cursor.getString(cursor.getColumnIndex("pathname")), cursor.getString(cursor.getColumnIndex("oldpath")), cursor.getLong(cursor.getColumnIndex("album")), cursor.getLong(cursor.getColumnIndex("addtime")), cursor.getString(cursor.getColumnIndex("time")), cursor.getLong(cursor.getColumnIndex("createtime")), cursor.getLong(cursor.getColumnIndex("modifytime")), cursor.getInt(cursor.getColumnIndex("height")), cursor.getInt(cursor.getColumnIndex("width")), cursor.getLong(cursor.getColumnIndex("size")), cursor.getInt(cursor.getColumnIndex("favorite")), cursor.getString(cursor.getColumnIndex("remarks")), cursor.getString(cursor.getColumnIndex("day")), cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("province")), cursor.getString(cursor.getColumnIndex("city")), cursor.getString(cursor.getColumnIndex("district")), cursor.getString(cursor.getColumnIndex("address")), cursor.getDouble(cursor.getColumnIndex("latitude")), cursor.getDouble(cursor.getColumnIndex("longitude")),cursor.getString(cursor.getColumnIndex("thumbnail")), cursor.getInt(cursor.getColumnIndex("number")), cursor.getInt(cursor.getColumnIndex("sync_type")));
					bphotos_.add(bfile);
				}
			}
		} catch (Exception e) {
			// Any failure is logged and the rows read so far are returned, so a caller can get a
			// partial list instead of an exception.
			Log.e("msgs", "异常" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closes the cursor and the connection on both success and failure.
			close();
		}
		return bphotos_;

	}

	
	  /**
		 * 拉取备份表里sync_type为1的数据
		 */
	public List<BPhoto> findOSSBMemoBackupByDelete() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<BPhoto> bphotos_ = new ArrayList<BPhoto>();
		Cursor cursor = null;
		try {
			String sql = "select * from ossphotobackup where sync_type=1";
			cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Reads only id, path and sync_type, through BPhoto's three-argument
					// constructor.
					BPhoto photo_ = new BPhoto(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("path")), cursor.getInt(cursor.getColumnIndex("sync_type")));
					bphotos_.add(photo_);
				}
			}
		} catch (Exception e) {
			Log.e("msgs", "sql异常" + e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return bphotos_;

	}

	/**
	 * 拉取备份表全部数据
	 */
	public List<BPhoto> findOSSBMemoBackupdata() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<BPhoto> bphotos_ = new ArrayList<BPhoto>();
		Cursor cursor = null;
		try {
			// Unfiltered: every backup row is returned whatever its sync_type, and an empty table
			// gives an empty list.
			String sql = "select * from ossphotobackup";
			cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					BPhoto photo_ = new BPhoto(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("path")), cursor.getInt(cursor.getColumnIndex("sync_type")));
					bphotos_.add(photo_);
				}
			}
		} catch (Exception e) {
			Log.e("msgs", "sql异常" + e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return bphotos_;

	}
	/**
	 * 拉取备份表里sync_type为2的数据
	 */
	public List<BPhoto> findOSSBMemoBackupdata2() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<BPhoto> bphotos_ = new ArrayList<BPhoto>();
		Cursor cursor = null;
		try {
			// Same mapping as findOSSBMemoBackupByDelete, limited to rows whose sync_type is 2.
			String sql = "select * from ossphotobackup where sync_type=2";
			cursor = database.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					BPhoto photo_ = new BPhoto(cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("path")), cursor.getInt(cursor.getColumnIndex("sync_type")));
					bphotos_.add(photo_);
				}
			}
		} catch (Exception e) {
			Log.e("msgs", "sql异常" + e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return bphotos_;

	}
	/**
	 * 插入或更新云转本的图片记录。同步表中已有该path时不写入图片表,sync_type为1的同步记录会被删除。
	 * 图片所属相册在各级相册表中都不存在时,改为firstalbumcreatetime。
	 */
	public void insertCloudPhotoBMemo(BPhoto bphoto, long firstalbumcreatetime) {
    // Only SQLException is caught; any other exception propagates, though finally still closes the
    // connection.
    try {
		Log.e("msgs", "更新图片表数据操作");
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		boolean isexist = false;
		// Any backup row for this path, of any sync_type, sets isexist, and then the photo table
		// is not written.
		Cursor oss_select = database.rawQuery(
				"select * from ossphotobackup where path=?",
				new String[] { "" + (bphoto.getPath()) });
				if(oss_select != null)
				{
				while (oss_select.moveToNext()) {
					Log.e("msgs", "insertCloudPhotoBMemo--delete2操作");
					if (oss_select.getInt(oss_select.getColumnIndex("sync_type")) == 1) {
								// Deletes through the open connection instead of
								// deleteOssPhotoBackup, because that method would close the
								// connection while the album check below still needs it.
								database.execSQL("delete from ossphotobackup where path=?",
										new String[] { "" + (bphoto.getPath()) });// 删除同步表
								isexist = true;
					} 
					else {
						isexist = true;
					}
				}
				}
				oss_select.close();

		if (isexist == false) {
			boolean isexit = false;
			// Photos are matched by path only.
			Cursor cursor = database.rawQuery("select * from photo where path=?", new String[] { "" + (bphoto.getPath()) });
			if(cursor != null)
			{
					// An empty result leaves isexit false, which leads to an insert.
					if (cursor.getCount() == 0) {
					}
					else if (cursor.moveToFirst()) {
						isexit = true;
					}
			}
			cursor.close();
			if (isexit == false) {
				Log.e("msgs", "insertCloudPhotoBMemo--insert操作");
				// favorite, remarks, province, city, district and address are not written, while
				// latitude and longitude are.
				database.execSQL("insert into photo(path,pathname,oldpath,album,addtime,time,createtime,modifytime,height,width,size,day,type,latitude,longitude,thumbnail,number) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new String[] { "" + bphoto.getPath(),""+bphoto.getPathname(), "" + bphoto.getOldPath(), "" + bphoto.getAlbum(), "" + bphoto.getAddTime(), "" + bphoto.getTime(), "" + bphoto.getCreatetime(), "" + bphoto.getModifytime(), "" + bphoto.getHeight(), "" + bphoto.getWidth(), "" + bphoto.getSize(),bphoto.getDay(), "" + bphoto.getType(),  "" + bphoto.getLatitude(),"" + bphoto.getLongitude(),bphoto.getThumbnail(), "" + bphoto.getNumber() });
			} else {
				Log.e("msgs", "insertCloudPhotoBMemo--update操作");
				// Overwrites the same columns as the insert, so favorite, remarks and the
				// place-name columns already on the row stay as they were.
				database.execSQL("update photo set path=?,pathname=?,oldpath=?,album=?,addtime=?,time=?,createtime=?,modifytime=?,height=?,width=?,size=?,day=?,type=?,latitude=?,longitude=?,thumbnail=?,number=?  where path=?",
						new String[] {"" + bphoto.getPath(),"" + bphoto.getPathname(), "" + bphoto.getOldPath(), "" + bphoto.getAlbum(), "" + bphoto.getAddTime(), "" + bphoto.getTime(), "" + bphoto.getCreatetime(), "" + bphoto.getModifytime(), "" + bphoto.getHeight(), "" + bphoto.getWidth(), "" + bphoto.getSize() , bphoto.getDay(),"" + bphoto.getType(),  "" + bphoto.getLatitude(),"" + bphoto.getLongitude(),bphoto.getThumbnail(), "" + bphoto.getNumber(), "" + bphoto.getPath() });
				
			}
		}
		// 图片所属相册在三级相册表中都不存在时,归入第一个相册
		    Cursor isexitalbum= database.rawQuery("select createtime from album where createtime=?   union  select createtime from albumtwo where createtime=?  union  select createtime from albumthree where createtime=?",
					new String[] { bphoto.getAlbum()+"" ,bphoto.getAlbum()+"" ,bphoto.getAlbum()+""});
		     // Runs whether or not the photo row was written above; album 3000, found in none of
		     // the three tables, with firstalbumcreatetime 1000 sets album to 1000 for every photo
		     // row with this path, and changes nothing if no such row exists.
		     if (isexitalbum == null || isexitalbum.getCount() == 0){
		    	 database.execSQL("update photo set album=? where path=?",
							new String[] {firstalbumcreatetime+"",bphoto.getPath()+"" });
		     }
		    	 isexitalbum.close();
	} catch (SQLException e) {
		Log.e("msgs", "异常" + e.getMessage());

	} finally {
		close();
	}
	

	}
/***
 * 查询同步表中是否存在该path
 */
	public boolean SelectIsInOssphotobackup(String path) {
		// True when at least one backup row has this path; false when there is none or when the
		// query throws.
		boolean backups = false;
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		Cursor oss_select = null;
		        try{
		        	oss_select = database.rawQuery("select * from ossphotobackup where path=?", new String[] { "" + path });
					if (oss_select != null) {
							if (oss_select.moveToFirst()) {
								int recordCount = oss_select.getCount();
								if (recordCount > 0) {// 如果同步表中有
									backups = true;
								} else {
									backups = false;
								}
							}
					}
		        }catch(Exception e)
			    {
		        	Log.e("msgs", "sql异常" + e.getMessage());
			    } 
				finally
				{
					if (oss_select != null) {
						oss_select.close();
					}
					close();
				}
				return backups;
	}
	  /**
	   * 以path为条件,更新同步表中的path
	   */
		public void UpdateOssPhotoBackup(String newpath, String path) {
			if (database == null) {
				database = openHelper.getWritableDatabase();
			}
			// The new path comes first and the old path second; every backup row with the old path
			// is renamed.
			database.execSQL("update ossphotobackup set path=? where path=?", new String[] { "" + newpath, "" + path });
			close();
		}
	  
	/**
	 * 删除备份表中的一条记录,以path为条件
	 */
	public void deleteOssPhotoBackup(String path) {

		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Removes every backup row with this path, whatever its sync_type, then closes the
		// connection.
		database.execSQL("delete from ossphotobackup where path=?", new String[] { "" + path });
		close();
	}

	/***
	 * 清空云转本的同步表
	 */
	public void clearAllOssPhotoBackup() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Empties ossphotobackup entirely.
		database.execSQL("delete from ossphotobackup");
		close();
	}

	// 如果database不为空就关闭database
	private void close() {
		// Setting the field to null after closing lets the next method's lazy check open a fresh
		// writable database.
		if (database != null) {
			if (database.isOpen()) {
				database.close();
				database = null;
			}
		}
	}

}
