/*
 * Reads and writes a three-level album hierarchy kept in the SQLite tables album, albumtwo and
 * albumthree. Each row is keyed by its createtime, and a child row points to its parent through
 * albumcreatetime. Each public method opens the shared connection when the database field is null.
 * Most methods release it through close(), which nulls the field so the next call reopens it. Most
 * edits also record a pending change in filebackup through OssBFileBackup, which closes the
 * connection for its caller; rows are mapped column by column into Album or AlbumTwo.
 */
package cn.bridera.album.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.AlbumTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册的数据添删改查处理
 */
public class AlbumDatabase {

	// 数据库打开辅助类
	private DBOpenHelper openHelper;
	/**
	 * Shared connection, opened on demand by each method and set back to null by close(); a method
	 * that never closes, such as the insert methods, leaves it open for the next call to reuse.
	 */
	private SQLiteDatabase database;

	/**
	 * Only stores the helper; no connection is opened until the first query or update.
	 */
	public AlbumDatabase(Context context) {
		openHelper = new DBOpenHelper(context);
	}

	/**
	 * Returns every top-level album sorted by position ascending; an empty table yields an empty
	 * list, and an exception while mapping rows is caught, leaving the rows added before it.
	 */
	public List<Album> findAllAlbum() {
		List<Album> album_list = new ArrayList<Album>();
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from album order by position asc",
					null);// 查询所有数据
			// A null cursor returns null instead of a list, so callers see either null or a
			// possibly empty list.
			if (cursor == null) {
				close();
				return null;
			}
			if (cursor != null && cursor.getCount() > 0) // 有资源数据
			{
				while (cursor.moveToNext()) {
					// Columns are found by name, so what must match Album is the argument order
					// (id, name, password, cover, music, animation, isloop, createtime, position),
					// not the table's column order.
					album_list.add(new Album(cursor.getInt(cursor
							.getColumnIndex("id")), cursor.getString(cursor
							.getColumnIndex("name")), cursor.getInt(cursor
							.getColumnIndex("password")), cursor
							.getString(cursor.getColumnIndex("cover")), cursor
							.getString(cursor.getColumnIndex("music")), cursor
							.getInt(cursor.getColumnIndex("animation")), cursor
							.getInt(cursor.getColumnIndex("isloop")), cursor
							.getLong(cursor.getColumnIndex("createtime")),
							cursor.getInt(cursor.getColumnIndex("position"))));// 把读出的资源数据储存Album
				}
			}
		} catch (Exception e) {
		} finally {
			// Closing the connection here sets the field to null, so the next method call reopens
			// the database.
			cursor.close();
			close();
		}
		return album_list;
	}
	
	// 判断专辑，相册时都需要密码
	public Boolean isNeedEncrypt(long createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		Boolean mboolean = false; // 是否要去密码验证
		try {   // 查询对应的密码
			// The same createtime is bound three times, once per select, so the key is looked up
			// across all three levels; UNION merges equal password values into one row.
			cursor = database.rawQuery("select password from  album  where createtime = ?   union  select password  from  albumtwo  where createtime = ?  union  select password  from  albumthree  where createtime = ?",
					new String[] { createtime + "", createtime + "", createtime + "" });
			if (cursor == null) {
				close();
				return false;
			}
			// Only the first row is read and the result is true only when its password is exactly
			// 1; when no row matches, reading it throws, the exception is caught and false is
			// returned.
			cursor.moveToFirst();
			if (  cursor.getInt(cursor
							.getColumnIndex("password")) == 1 ) // 专辑，相册
																// 需要去密码验证
			{
				mboolean = true;
			} else {
				mboolean = false;
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return mboolean;
	}

	
	// 查询所有无密码的首页专辑
	public List<Album> findNoEncryptAlbum() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<Album> album_list = new ArrayList<Album>();
		Cursor cursor = null;
		try {
			// password = 0 marks an album without a password, the same value insertAlbum writes
			// and deleteAlbumPassword resets to.
			cursor = database.rawQuery("select * from album where password = 0   order by position asc",
					null);
			if (cursor == null) {
				close();
				return null;
			}
			while (cursor.moveToNext()) {
				album_list.add(new Album(cursor.getInt(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getInt(cursor
						.getColumnIndex("password")), cursor.getString(cursor
						.getColumnIndex("cover")), cursor.getString(cursor
						.getColumnIndex("music")), cursor.getInt(cursor
						.getColumnIndex("animation")), cursor.getInt(cursor
						.getColumnIndex("isloop")), cursor.getLong(cursor
						.getColumnIndex("createtime")), cursor
						.getInt(cursor.getColumnIndex("position"))));// 把读出的资源数据储存Album
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return album_list;
	}
	
	// 通过专辑ID查询对象
	public Album findAlbumById(long createtime ) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		Album mAlbum = null;
		try {
			cursor = database.rawQuery("select * from album where createtime = ?",
					new String[] { createtime + "" });
			if (cursor == null) {
				close();
				return null;
			}
			cursor.moveToFirst();
			mAlbum = new Album(cursor.getInt(cursor
					.getColumnIndex("id")), cursor.getString(cursor
					.getColumnIndex("name")), cursor.getInt(cursor
					.getColumnIndex("password")), cursor.getString(cursor
					.getColumnIndex("cover")), cursor.getString(cursor
					.getColumnIndex("music")), cursor.getInt(cursor
					.getColumnIndex("animation")), cursor.getInt(cursor
					.getColumnIndex("isloop")), cursor.getLong(cursor
					.getColumnIndex("createtime")), cursor
					.getInt(cursor.getColumnIndex("position")));
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return mAlbum;
	}
	
	
	// 通过专辑NAME查询对象 OSS
		public Album OSSfindAlbumIdByName(String name ) {
			if (database == null) {
				database = openHelper.getWritableDatabase();
			}
			Cursor cursor = null;
			Album mAlbum = null;
			try {
				// Matches the exact name and maps the first row only; with no ORDER BY, which of
				// several same-named albums comes back is up to SQLite. With no match null is
				// returned.
				cursor = database.rawQuery("select * from album where name = ?",
						new String[] { name + "" });
				if (cursor == null) {
					close();
					return null;
				}
				cursor.moveToFirst();
				mAlbum = new Album(cursor.getInt(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getInt(cursor
						.getColumnIndex("password")), cursor.getString(cursor
						.getColumnIndex("cover")), cursor.getString(cursor
						.getColumnIndex("music")), cursor.getInt(cursor
						.getColumnIndex("animation")), cursor.getInt(cursor
						.getColumnIndex("isloop")), cursor.getLong(cursor
						.getColumnIndex("createtime")), cursor
						.getInt(cursor.getColumnIndex("position")));
			} catch (Exception e) {
			} finally {
				cursor.close();
				close();
			}
			return mAlbum;
		}

	// 查询所有专辑名字，末尾附加"导出到图库"选项
	public String[] findAllAlbumName() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		String[] temp = null;
		// Names come in table order, not sorted by position as in findAllAlbum.
		Cursor cursor = database.rawQuery("select * from album", null);// 查询所有数据
		if (cursor != null) {
			// One extra slot holds the trailing label: with 3 albums the array has 4 entries,
			// names at 0 to 2 and the label at 3.
			temp = new String[cursor.getCount() + 1];
			int i = 0;
			while (cursor.moveToNext()) {
				temp[i] = cursor.getString(cursor.getColumnIndex("name"));
				i++;
			}
			temp[cursor.getCount()] = "导出到图库";
		} else {
			close();
			return temp;
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		close();
		return temp;
	}

	// 通过专辑，相册，相册ID 查询专辑(相册)名字
	public String findAlbumNameById(long createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		String temp = null;
		
		// Searches all three levels by createtime; null is returned when no level has that key.
		Cursor cursor = database.rawQuery("select name from  album  where createtime = ?   union  select name  from  albumtwo  where createtime = ?  union  select name  from  albumthree  where createtime = ?",
				new String[] { createtime + "", createtime + "", createtime + "" });

		if (cursor == null) {
			close();
			return null;
		} else {
			if (cursor.moveToFirst()) {
				temp = cursor.getString(cursor.getColumnIndex("name"));
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		close();
		return temp;
	}

	/** 增加构建同步数据 更新专辑名字 */
	public void updateAlbumName(String sable_name, String name, long createtime,
			int id) { // 更新专辑、相册名
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// sable_name is concatenated into the SQL and selects the table, so it must name a table
		// that has name and createtime columns.
		database.execSQL("update " + sable_name + " set name = ? where createtime= ?",
				new String[] { name, createtime + "" });
		
		// No close() follows because OssBFileBackup closes the connection.
		OssBFileBackup(id, createtime, 3); //  增加构建同步数据
		
	}
	

	/** 设置专辑密码 */
	public void updateAlbumPassword(int id, long createtime, int password) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Only the top-level album table is updated; the stored value is what isNeedEncrypt
		// compares with 1.
		database.execSQL("update album set password = ? where createtime= ?",
				new String[] { password + "", createtime + "" });
		
		OssBFileBackup(id, createtime, 3); //  增加构建同步数据
		
	}
	
	
	
	
	
	/** 删除所有专辑密码 */
	public void deleteAlbumPassword() {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Resets every album row to 0 with no where clause and writes no sync records.
		database.execSQL("update album set password = ?",
				new String[] { "0" });
		close();
		
	}

	/** 设置专辑封面 */
	public void updateAlbumCover(long createtime, String cover, int id) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// This overload always targets album; the overload below takes the table name.
		database.execSQL("update album set cover = ? where createtime= ?",
				new String[] { cover, createtime + "" });
		
		OssBFileBackup(id, createtime, 3); //  增加构建同步数据
		
		
	}

	/** 设置专辑封面 */
	public void updateAlbumCover(String sable_name, long createtime, String cover,
			int id) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL("update " + sable_name + " set cover = ? where createtime= ?",
				new String[] { cover, createtime + "" });
		
		OssBFileBackup(id, createtime, 3); //  增加构建同步数据		
		
	}
	

	/** 插入专辑数据 */
	public void insertAlbum(int postion, String name) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// createtime is the current time in milliseconds and becomes the key every other method
		// looks rows up by; password starts at 0. The connection stays open and no sync record is
		// written.
		database.execSQL(
				"insert into album(name,password,createtime,position) values(?,?,?,?)",
				new String[] { name, "0", System.currentTimeMillis() + "",
						postion + "" });
	}

	/** 删除专辑数据 */
	public void deleteAlbum(String sable_name, long createtime, int id) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL("delete from " + sable_name + " where createtime = ?",
				new String[] { createtime + "" });
		
		// Type 1 marks a deletion; OssBFileBackup merges it with any pending record for the same
		// createtime.
		OssBFileBackup(id, createtime, 1);
		
	}
	
	
	/** 修改专辑轮播状态 */
	public void updateIsloop(int number, long createtime, int id) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL("update album set isloop = ? where createtime= ?",
				new String[] { number + "", createtime + "" });
		
		OssBFileBackup(id, createtime, 3); // 增加构建同步数据
	}
	
	/** 修改专辑音乐ID */
	public void updateAlbumMusic(String sable_name, long createtime, String music) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL("update " + sable_name + " set music = ? where createtime= ?",
				new String[] { music, createtime + "" });
		// Unlike most setters this writes no sync record, so it closes the connection itself.
		close();
	}
	
	/** 修改专辑动画 */
	public void updateAlbumAnimation(String sable_name, long createtime, int animation, int id) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL("update " + sable_name + " set animation = ? where createtime= ?",
				new String[] { animation+"", createtime + "" });
		
		OssBFileBackup(id, createtime, 3); // 增加构建同步数据
	}
	
	/** OSS反向操作 删除专辑数据 */
	public void OSSdeleteAlbum(String sable_name, long createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Same delete as deleteAlbum, but no filebackup record is written.
		database.execSQL("delete from " + sable_name + " where createtime = ?",
				new String[] { createtime + "" });
		close();
	}
	
	
/** 增加构建同步数据 */
    public void OssBFileBackup(int id, long createtime, int sync_type) {
    if (database == null) {
	      database = openHelper.getWritableDatabase();
   		}	    
    switch (sync_type) {
		case 1: // 删除专辑，，id 是 file_id ...
			// A delete that finds a pending add (type 2) for the same createtime drops that record,
			// so the add and the delete cancel out. A pending record of any other type becomes
			// type 1, and a type 1 row is inserted when no record exists.
			Cursor deleteCursor = database.rawQuery("select * from filebackup where createtime=?", new String[]{createtime+""});
			if(deleteCursor != null && deleteCursor.moveToFirst()){
				if(deleteCursor.getInt(deleteCursor.getColumnIndex("sync_type")) == 2){
					database.execSQL("delete from filebackup where createtime=?" ,new String[] { createtime+""});
				}else{
					database.execSQL("update filebackup set sync_type=1 where createtime=?" ,new String[] { createtime+""});
				}
			}else{
				database.execSQL("insert into filebackup(file_id,createtime,sync_type) values(?,?,?)", new String[]{id + "",createtime+"",sync_type+""});
			}
			deleteCursor.close();
			break;
		// No method in this class passes type 2.
		case 2:
			database.execSQL("insert into filebackup(file_id,createtime,sync_type) values(?,?,?)", new String[]{id + "",createtime+"",sync_type+""});
			break;
		case 3: //增加，修改专辑名字... id 是 file_id 
			// An existing record keeps its type: an item pending as added (2) and then renamed
			// stays 2, and one already marked deleted stays 1.
			Cursor backupCursor = database.rawQuery("select * from filebackup where createtime=?", new String[]{createtime+""});
			if(backupCursor != null && backupCursor.moveToFirst()){
				// 已有同步记录时不再插入
				backupCursor.getCount();
			}else{
					database.execSQL("insert into filebackup(file_id,createtime,sync_type) values(?,?,?)", new String[]{id + "",createtime+"",sync_type+""});
			}
			backupCursor.close();
			break;
		default:
			break;
		}
    // This close is what releases the connection for every update method that delegates here.
    close();
    }
    
    /**
     * Requires an open connection; afterwards the field is null, so the next method's null check
     * reopens it.
     */
    private void close() {
    	database.close();
    	database = null;
    }

    /** 通过专辑id查询专辑的createtime */
	public Long selectCreatimeByalbum(long id) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		Long temp = null;
		Cursor cursor = database.rawQuery("select createtime from album where id = ?",
				new String[] { id + "" });
	
		if (cursor == null) {
			close();
			return null;
		}
		// Returns null when no album has that id.
		if (cursor.moveToFirst()) {
			temp = cursor.getLong(cursor.getColumnIndex("createtime"));
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		close();
		return temp;
	}

	/** 构建排序更新 参数 表， 排序后的数据*/
	public void updatePostions(String sable_name, Album card) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// The row is matched by the card's createtime and receives the card's position; card must
		// be non-null.
		database.execSQL("update " + sable_name + " set position=? where createtime=?",
                new String[] { card.getPosition()+"", card.getCreatetime() +"" });
		OssBFileBackup(card.getId(), card.getCreatetime(), 3); // 增加构建同步数据
	}
	
	/** 构建排序更新 二级 */
	public void updateAlbumTwoPostions(int id, int number,Long createtime) {	
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// This level matches the row by id while the sync record is keyed by the given createtime,
		// so both must refer to the same row; a null createtime throws when unboxed for
		// OssBFileBackup.
		database.execSQL("update albumtwo set position = ? where id = ?",
				new String[] { number + "" ,id+""});
		OssBFileBackup(id, createtime, 3); // 增加构建同步数据
		
	}
	
	/** 构建排序更新 三级 */
	public void updateAlbumThreePostions(int id, int number,Long createtime) {	
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Same as the second-level version, applied to albumthree.
		database.execSQL("update albumthree set position = ? where id = ?",
				new String[] { number + "" ,id+""});
		OssBFileBackup(id, createtime, 3); // 增加构建同步数据
		
	}

	/** 查询二级，三级列表 */
	public List<AlbumTwo> findAllTWOAlbums(String table_name) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<AlbumTwo> album_list = new ArrayList<AlbumTwo>();
		Cursor cursor = null;
		try {
			// Reads the whole table with no filter or ordering and maps each row to AlbumTwo,
			// which also carries albumcreatetime, the createtime of the parent row.
			cursor = database.rawQuery("select * from " + table_name ,
					null);// 查询所有数据
			if (cursor == null) {
				close();
				return null;
			}
			if (cursor != null && cursor.getCount() > 0) // 有资源数据
			{
				while (cursor.moveToNext()) {
					album_list.add(new AlbumTwo( cursor
							.getInt(cursor.getColumnIndex("id")), cursor
							.getString(cursor.getColumnIndex("name")), cursor
							.getInt(cursor.getColumnIndex("password")), cursor
							.getString(cursor.getColumnIndex("cover")), cursor
							.getString(cursor.getColumnIndex("music")), cursor
							.getInt(cursor.getColumnIndex("animation")), cursor
							.getInt(cursor.getColumnIndex("isloop")), cursor
							.getLong(cursor.getColumnIndex("createtime")),
							cursor.getInt(cursor.getColumnIndex("position")),cursor.getLong(cursor.getColumnIndex("albumcreatetime"))));// 把读出的资源数据储存AlbumTwo
				}
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return album_list;
	}
	/** 查询所有二级相册 */
	public List<Album> findAllTWOAlbum(long createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<Album> album_list = new ArrayList<Album>();
		Cursor cursor = null;
		try {
			// Children of one album: rows whose albumcreatetime equals the parent's createtime,
			// ordered by position; mapping to Album drops albumcreatetime.
			cursor = database.rawQuery("select * from albumtwo where albumcreatetime=?  order by position asc",
					new String[]{createtime+""});
			if (cursor == null) {
				close();
				return null;
			}
			if (cursor != null && cursor.getCount() > 0) // 有资源数据
			{
				while (cursor.moveToNext()) {
					album_list.add(new Album( cursor
							.getInt(cursor.getColumnIndex("id")), cursor
							.getString(cursor.getColumnIndex("name")), cursor
							.getInt(cursor.getColumnIndex("password")), cursor
							.getString(cursor.getColumnIndex("cover")), cursor
							.getString(cursor.getColumnIndex("music")), cursor
							.getInt(cursor.getColumnIndex("animation")), cursor
							.getInt(cursor.getColumnIndex("isloop")), cursor
							.getLong(cursor.getColumnIndex("createtime")),
							cursor.getInt(cursor.getColumnIndex("position"))));// 把读出的资源数据储存Album
				}
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return album_list;
	}
	
	/** 查询所有二级相册中的数量 */
	public int findAllTWOAlbumCounts(long createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		int counts =  0;
		try {
			cursor = database.rawQuery("select count(*) as counts from albumtwo where albumcreatetime=?  order by position asc",
					new String[]{createtime+""});
			if (cursor == null) {
				close();
				return 0;
			}
			cursor.moveToFirst();
			// count(*) always yields one row, so a parent without children reads 0.
			counts = cursor.getInt(cursor.getColumnIndex("counts"));
		
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return counts;
	}

	/** 查询所有三级相册 */
	public List<Album> findAllThreeAlbum(long createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		List<Album> album_list = new ArrayList<Album>();
		Cursor cursor = null;
		try {
			// Same as findAllTWOAlbum one level down; albumthree rows point at an albumtwo
			// createtime.
			cursor = database.rawQuery("select * from albumthree where albumcreatetime=?  order by position asc",
					new String[]{createtime+""});
			if (cursor == null) {
				close();
				return null;
			}
			if (cursor != null && cursor.getCount() > 0) // 有资源数据
			{
				while (cursor.moveToNext()) {
					album_list.add(new Album( cursor
							.getInt(cursor.getColumnIndex("id")), cursor
							.getString(cursor.getColumnIndex("name")), cursor
							.getInt(cursor.getColumnIndex("password")), cursor
							.getString(cursor.getColumnIndex("cover")), cursor
							.getString(cursor.getColumnIndex("music")), cursor
							.getInt(cursor.getColumnIndex("animation")), cursor
							.getInt(cursor.getColumnIndex("isloop")), cursor
							.getLong(cursor.getColumnIndex("createtime")),
							cursor.getInt(cursor.getColumnIndex("position"))));// 把读出的资源数据储存Album
				}
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return album_list;
	}
	
	/** 查询所有三级相册中的数量 */
	public int findAllThreeAlbumCounts(long createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		int counts =  0;
		try {
			cursor = database.rawQuery("select count(*) as counts from albumthree where albumcreatetime=?  order by position asc",
					new String[]{createtime+""});
			if (cursor == null) {
				close();
				return 0;
			}
			cursor.moveToFirst();
			counts = cursor.getInt(cursor.getColumnIndex("counts"));
		
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return counts;
	}
	
	/**通过专辑，相册ID 查询 专辑/相册 对象 */
	public Album findAllTWOAlbumById(String table_name,long createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}

		Cursor cursor = null;
		Album mAlbum = null;

		try {
				// table_name selects the level; the first row with that createtime is mapped, and
				// null is returned when none matches.
				cursor = database.rawQuery("select * from " + table_name //查询专辑，相册
					+ " where createtime = ?",
					new String[] { createtime + "" });
		
				if (cursor == null) {
					close();
					return null;
				}
				cursor.moveToFirst();
				mAlbum = new Album(cursor.getInt(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getInt(cursor
						.getColumnIndex("password")), cursor.getString(cursor
						.getColumnIndex("cover")), cursor.getString(cursor
						.getColumnIndex("music")), cursor.getInt(cursor
						.getColumnIndex("animation")), cursor.getInt(cursor
						.getColumnIndex("isloop")), cursor.getLong(cursor
						.getColumnIndex("createtime")), cursor
						.getInt(cursor.getColumnIndex("position")));
	
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return mAlbum;
	}

	/** 插入二级相册 */
	public void insertAlbumTwo(int postion, String name,long createtime, long albumcreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		// Unlike insertAlbum, createtime comes from the caller; albumcreatetime links the row to
		// its parent. The connection stays open and no sync record is written.
		database.execSQL(
				"insert into albumtwo(name,password,createtime,position,albumcreatetime) values(?,?,?,?,?)",
				new String[] { name, "0", createtime+ "",
						postion + "", albumcreatetime+"" });
	}
	
	/** 插入三级相册 */
	public void insertAlbumThree(int postion, String name,long createtime, long albumcreatetime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		database.execSQL(
				"insert into albumthree(name,password,createtime,position,albumcreatetime) values(?,?,?,?,?)",
				new String[] { name, "0", createtime+ "",
						postion + "", albumcreatetime+"" });
	}
	
	// 通过二级的ID 查询 一级的createtime
	public Long findAlbumTwoCreatetimeById(long createtime) {
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		long m_createtime = 0;
		try {
			// The subquery turns the albumtwo key into its albumcreatetime and the outer query
			// finds the album with it; when no album matches, the read throws and 0 is returned,
			// boxed into a Long.
			cursor = database.rawQuery(
					"select * from album " // 查询专辑所有
			   + " where createtime in (select albumcreatetime from albumtwo where createtime=? )",
					new String[] { createtime + "" });
			if (cursor == null) {
				close();
				return null;
			}
			cursor.moveToFirst();
			m_createtime = cursor.getLong(cursor
					.getColumnIndex("createtime"));
		} catch (Exception e) {
		} finally {
			cursor.close();
			close();
		}
		return m_createtime;
	}
	
	// 通过三级的ID 查询 一级的createtime
		public Long findAlbumThreeCreatetimeById(long createtime) {
			if (database == null) {
				database = openHelper.getWritableDatabase();
			}
			Cursor cursor = null;
			long m_createtime = 0;
			try {
				// Follows two links: albumthree's albumcreatetime finds the albumtwo row, whose
				// albumcreatetime finds the album. Example: album 100, albumtwo 200 with
				// albumcreatetime 100, albumthree 300 with albumcreatetime 200; passing 300
				// returns 100.
				cursor = database.rawQuery(
						"select * from album " // 查询专辑所有
				   + " where createtime in (select albumcreatetime from albumtwo where createtime in ( select albumcreatetime from albumthree where createtime=?) )",
						new String[] { createtime + "" });
				if (cursor == null) {
					close();
					return null;
				}
				cursor.moveToFirst();
				m_createtime = cursor.getLong(cursor
						.getColumnIndex("createtime"));
			} catch (Exception e) {
			} finally {
				cursor.close();
				close();
			}
			return m_createtime;
		}
		
		// 通过三级相册的ID 查询 二级的createtime
		public Long findAlbumfourCreatetimeById(long createtime) {
			if (database == null) {
				database = openHelper.getWritableDatabase();
			}
			Cursor cursor = null;
			long m_createtime = 0;
			try {
				// Follows one link only: returns the albumtwo createtime that a third-level row
				// points at, 200 for 300 in the example above, or 0 when none matches.
				cursor = database.rawQuery(
						"select * from albumtwo " // 查询二级相册
				   + " where createtime in ( select albumcreatetime from albumthree where createtime=?)",
						new String[] { createtime + "" });
				if (cursor == null) {
					close();
					return null;
				}
				cursor.moveToFirst();
				m_createtime = cursor.getLong(cursor
						.getColumnIndex("createtime"));
			} catch (Exception e) {
			} finally {
				cursor.close();
				close();
			}
			return m_createtime;
		}
}
