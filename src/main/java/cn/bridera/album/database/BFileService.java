/*
 * Writes album records that come from the cloud into the local SQLite database and keeps them in
 * step with the filebackup table. Each insert method first looks for a filebackup row whose
 * sync_type is not 2 and that matches the record by sid or by createtime. If such a row exists,
 * the method deletes the matching backup rows and writes nothing else. Otherwise it inserts or
 * updates the row in album, albumtwo or albumthree. Every method shares one database field, opened
 * lazily from DBOpenHelper and closed through close() at the end, so the delete helpers end the
 * connection for any caller still using it.
 */
package cn.bridera.album.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.bridera.album.domian.BFile;

public class BFileService {
	private DBOpenHelper openHelper;
	/**
	 * Shared connection: each public method opens it when it is null, and close() sets it back to
	 * null so the next call reopens it.
	 */
	private SQLiteDatabase database;

	/**
	 * 数据库助手
	 */
	public BFileService(Context context) {
		openHelper = new DBOpenHelper(context);
	}

	/**
	 * 插入云转本的相册或文件夹封面(以sid为准)删除用过的封面备份
	 */
	public void insertCloudBFile(final BFile bfile) {
		Log.e("msgs", "更新相册封面表数据操作");
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		boolean isexist = false;
		// Matches backup rows whose file_id equals the sid and ignores rows whose sync_type is 2.
		Cursor oss_select = database.rawQuery("select * from filebackup where sync_type !=2 and file_id=?",
				new String[] { "" + (bfile.getSid()) });
		if (oss_select != null) {
			// moveToFirst succeeds only when a row exists, so isexist becomes true exactly when a
			// matching backup row was found.
			if (oss_select.moveToFirst()) {
				int recordCount = oss_select.getCount();
				if (recordCount > 0) {// 如果同步表中有
					isexist = true;
				} else {
					isexist = false;
				}
				// Removes every backup row for this sid, whatever its sync_type, and closes the
				// shared connection; the album work below is skipped on this path because isexist
				// is true, so it never touches the closed connection.
				deleteOssBFileBackup(bfile.getSid());// 删除备份表
			}
		}
		oss_select.close();

		// With no pending backup row, the cloud record is written into album, matched by id.
		if (isexist == false) {
			boolean isexit = false;
			Cursor cursor = database.rawQuery("select * from album where  id=?", new String[] { "" + bfile.getSid() });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int recordCount = cursor.getCount();
					if (recordCount > 0) {
						isexit = true;
					} else {
						isexit = false;
					}
				}
			}
			// A new row gets the current time as createtime, and id is not among the inserted
			// columns.
			if (isexit == false) {
				Log.e("msgs", "insertCloudBFile--insert操作");
				database.execSQL(
						"insert into album(name,password,cover,animation,isloop,position,createtime) values(?,?,?,?,?,?,?)",
						new String[] { bfile.getName(), "" + bfile.getPassword(), "" + bfile.getCover(),
								"" + bfile.getAnimation(), "" + bfile.getIsloop(), "" + bfile.getPosition(),
								"" + System.currentTimeMillis() });
			} else {
				Log.e("msgs", "insertCloudBFile--update操作");
				// Updates by id but writes back each matched row's own createtime, so an existing
				// album keeps its timestamp; a row with id 5 and createtime 1000 still has 1000
				// afterwards.
				do {
					long this_createtime = cursor.getLong(cursor.getColumnIndex("createtime"));
					database.execSQL(
							"update album set name=?,password=?,cover=?,animation=?,isloop=?,position=?,createtime=?  where id=?",
							new String[] { bfile.getName(), "" + bfile.getPassword(), "" + bfile.getCover(),
									"" + bfile.getAnimation(), "" + bfile.getIsloop(), "" + bfile.getPosition(),
									"" + this_createtime, "" + bfile.getSid() });
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// Runs on every path; if the backup delete already closed the connection, database is null
		// and this does nothing.
		close();
	}

	/**
	 * 插入云转本的相册或文件夹封面(以时间戳为准)删除用过的封面备份
	 */
	public void insertCloudBFile2(final BFile bfile) {
		Log.e("msgs", "更新相册封面表数据操作");
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		boolean isexist = false;
		// Same backup check as insertCloudBFile, but keyed on createtime instead of sid.
		Cursor oss_select = database.rawQuery("select * from filebackup where sync_type !=2 and createtime=? ",
				new String[] { "" + (bfile.getCreatetime()) });
		if (oss_select != null) {
			if (oss_select.moveToFirst()) {
				int recordCount = oss_select.getCount();
				if (recordCount > 0) {// 如果同步表中有
					isexist = true;
				} else {
					isexist = false;
				}
				// Closes the connection through deleteOssBFileBackup2; this is reached only when
				// isexist is true, so nothing below runs afterwards.
				deleteOssBFileBackup2(bfile.getCreatetime());// 删除备份表
			}
		}
		oss_select.close();

		if (isexist == false) {
			boolean isexit = false;
			// First looks for an album that already carries this timestamp.
			Cursor cursor = database.rawQuery("select * from album where createtime=? ",
					new String[] { "" + (bfile.getCreatetime()) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int recordCount = cursor.getCount();
					if (recordCount > 0) {
						isexit = true;
					} else {
						isexit = false;
					}
				}
			}
			cursor.close();
			if (isexit == false) {

				// No album has the timestamp, so this falls back to the id, which finds a local
				// album whose createtime differs from the cloud one.
				Cursor idcursor = database.rawQuery("select * from album where  id=?",
						new String[] { "" + bfile.getSid() });
				if (idcursor != null && idcursor.moveToFirst()) {
					// Photos refer to albums by createtime, so they are repointed before the album
					// row changes; album id 5 with createtime 1000 and a cloud createtime of 2000
					// moves photos from album 1000 to 2000, then the album row takes 2000.
					do {
						long this_createtime = idcursor.getLong(idcursor.getColumnIndex("createtime"));
						// 保存图片的相册时间戳一起跟着改
						database.execSQL("update photo set album=? where album=?",
								new String[] { "" + bfile.getCreatetime(), "" + this_createtime });
					} while (idcursor.moveToNext());

					// id存在但是时间戳已经不同了
					database.execSQL(
							"update album set name=?,password=?,cover=?,animation=?,isloop=?,position=?,createtime=?  where  id=?",
							new String[] { bfile.getName(), "" + bfile.getPassword(), "" + bfile.getCover(),
									"" + bfile.getAnimation(), "" + bfile.getIsloop(), "" + bfile.getPosition(),
									"" + bfile.getCreatetime(), "" + bfile.getSid() });
				} else {
					Log.e("msgs", "insertCloudBFile--insert操作");
					// Neither timestamp nor id matched: inserts with the cloud createtime rather
					// than the current time that insertCloudBFile uses.
					database.execSQL(
							"insert into album(name,password,cover,animation,isloop,position,createtime) values(?,?,?,?,?,?,?)",
							new String[] { bfile.getName(), "" + bfile.getPassword(), "" + bfile.getCover(),
									"" + bfile.getAnimation(), "" + bfile.getIsloop(), "" + bfile.getPosition(),
									"" + bfile.getCreatetime() });
				}
				idcursor.close();
			} else {
				Log.e("msgs", "insertCloudBFile--update操作");
				// Runs exactly once; the row is found by createtime, so createtime itself stays
				// unchanged.
				do {
					database.execSQL(
							"update album set name=?,password=?,cover=?,animation=?,isloop=?,position=?  where createtime=? ",
							new String[] { bfile.getName(), "" + bfile.getPassword(), "" + bfile.getCover(),
									"" + bfile.getAnimation(), "" + bfile.getIsloop(), "" + bfile.getPosition(),
									"" + bfile.getCreatetime() });
				} while (false);
			}
		}
		close();
	}

	/**
	 * 删除备份表中的一条记录,以sid为条件
	 */
	public void deleteOssBFileBackup(int sid) {

		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Deletes all backup rows with this file_id regardless of sync_type, then closes the
		// connection, so a caller must not use database after calling this.
		database.execSQL("delete from filebackup where file_id=?", new String[] { "" + sid });
		close();
	}

	/**
	 * 删除备份表中的一条记录,以时间戳createtime为条件
	 */
	public void deleteOssBFileBackup2(long createtime) {

		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Same as deleteOssBFileBackup but matched on createtime; it also closes the shared
		// connection.
		database.execSQL("delete from filebackup where createtime=?", new String[] { "" + createtime });
		close();
	}

	/***
	 * 清空封面云转本备份表
	 */
	public void clearBFileBackup() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Removes every row of filebackup, whatever its sync_type.
		database.execSQL("delete from filebackup");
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

	/**
	 * 插入云转本的2级目录(以时间戳为准)删除用过的封面备份
	 */
	public void insertCloudAlbumTwo(final BFile bfile) {
		Log.e("msgs", "更新相册封面表数据操作");
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		boolean isexist = false;
		// Same backup check and early delete as insertCloudBFile2; only the target table differs.
		Cursor oss_select = database.rawQuery("select * from filebackup where sync_type !=2 and createtime=? ",
				new String[] { "" + (bfile.getCreatetime()) });
		if (oss_select != null) {
			if (oss_select.moveToFirst()) {
				int recordCount = oss_select.getCount();
				if (recordCount > 0) {// 如果同步表中有
					isexist = true;
				} else {
					isexist = false;
				}
				deleteOssBFileBackup2(bfile.getCreatetime());// 删除备份表
			}
		}
		oss_select.close();
		if (isexist == false) {
			boolean isexit = false;
			// Second-level entries are matched only by createtime, with no id fallback as in
			// insertCloudBFile2.
			Cursor cursor = database.rawQuery("select * from albumtwo where createtime=? ",
					new String[] { "" + (bfile.getCreatetime()) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int recordCount = cursor.getCount();
					if (recordCount > 0) {
						isexit = true;
					} else {
						isexit = false;
					}
				}
			}
			if (isexit == false) {
				Log.e("msgs", "insertCloudBFile--2级相册insert操作");
				// Stores albumcreatetime alongside the row's own createtime.
				database.execSQL(
						"insert into albumtwo(name,password,cover,animation,isloop,position,createtime,albumcreatetime) values(?,?,?,?,?,?,?,?)",
						new String[] { bfile.getName(), "" + bfile.getPassword(), "" + bfile.getCover(),
								"" + bfile.getAnimation(), "" + bfile.getIsloop(), "" + bfile.getPosition(),
								"" + bfile.getCreatetime(), "" + bfile.getAlbumcreatetime() });
			} else {
				Log.e("msgs", "insertCloudBFile--2级相册update操作");
				// Runs once and rewrites every field except createtime, including albumcreatetime,
				// so that value follows the cloud record.
				do {
					database.execSQL(
							"update albumtwo set name=?,password=?,cover=?,animation=?,isloop=?,position=?,albumcreatetime=?  where createtime=? ",
							new String[] { bfile.getName(), "" + bfile.getPassword(), "" + bfile.getCover(),
									"" + bfile.getAnimation(), "" + bfile.getIsloop(), "" + bfile.getPosition(),
									"" + bfile.getAlbumcreatetime(), "" + bfile.getCreatetime() });
				} while (false);
			}
			cursor.close();
		}
		close();
	}

	/**
	 * 插入云转本的3级目录(以时间戳为准)删除用过的封面备份
	 */
	public void insertCloudAlbumThree(final BFile bfile) {
		Log.e("msgs", "更新相册封面表数据操作");
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		boolean isexist = false;
		Cursor oss_select = database.rawQuery("select * from filebackup where sync_type !=2 and createtime=? ",
				new String[] { "" + (bfile.getCreatetime()) });
		if (oss_select != null) {
			if (oss_select.moveToFirst()) {
				int recordCount = oss_select.getCount();
				if (recordCount > 0) {// 如果同步表中有
					isexist = true;
				} else {
					isexist = false;
				}
				deleteOssBFileBackup2(bfile.getCreatetime());// 删除备份表
			}
		}
		oss_select.close();

		if (isexist == false) {
			boolean isexit = false;
			// Same flow as insertCloudAlbumTwo, against albumthree.
			Cursor cursor = database.rawQuery("select * from albumthree where createtime=? ",
					new String[] { "" + (bfile.getCreatetime()) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int recordCount = cursor.getCount();
					if (recordCount > 0) {
						isexit = true;
					} else {
						isexit = false;
					}
				}
			}
			if (isexit == false) {
				Log.e("msgs", "insertCloudBFile--3级相册insert操作");
				database.execSQL(
						"insert into albumthree(name,password,cover,animation,isloop,position,createtime,albumcreatetime) values(?,?,?,?,?,?,?,?)",
						new String[] { bfile.getName(), "" + bfile.getPassword(), "" + bfile.getCover(),
								"" + bfile.getAnimation(), "" + bfile.getIsloop(), "" + bfile.getPosition(),
								"" + bfile.getCreatetime(), "" + bfile.getAlbumcreatetime() });
			} else {
				Log.e("msgs", "insertCloudBFile--3级相册update操作");
				do {
					database.execSQL(
							"update albumthree set name=?,password=?,cover=?,animation=?,isloop=?,position=?,albumcreatetime=?  where createtime=? ",
							new String[] { bfile.getName(), "" + bfile.getPassword(), "" + bfile.getCover(),
									"" + bfile.getAnimation(), "" + bfile.getIsloop(), "" + bfile.getPosition(),
									"" + bfile.getAlbumcreatetime(), "" + bfile.getCreatetime() });
				} while (false);
			}
			cursor.close();
		}
		close();
	}
}
