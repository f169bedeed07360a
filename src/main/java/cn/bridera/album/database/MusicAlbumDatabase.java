/*
 * Stores web music albums and the pictures picked while editing one, in the shared album.db
 * through DBOpenHelper. Every public method opens the database, works inside try/finally and
 * closes it, so no handle outlives a call. Albums are keyed by their createtime string:
 * YuninsertMusicAlbum skips a createtime already present, and updateMusicAlbum matches rows on it.
 */
package cn.bridera.album.database;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridera.album.domian.Musicalbum;
import cn.bridera.album.domian.MusicalbumPicture;

/**
 * 音乐影集（musicalbum 表）和制作影集时选中的图片（musicalbumpicture 表）
 */
public class MusicAlbumDatabase {

	private DBOpenHelper openHelper;
	/**
	 * Non-null only between open() and close() inside one public call.
	 */
	private SQLiteDatabase database;

	public MusicAlbumDatabase(Context context) {
		openHelper = new DBOpenHelper(context);
	}

	private void open() {
		// Opens only when no handle is held.
		if (database == null) {
			database = openHelper.getWritableDatabase();
		}
	}

	private void close() {
		if (database != null) {
			database.close();
			// Reset to null so the next open() gets a fresh handle, not the closed one.
			database = null;
		}
	}

	/**
	 * 添加一个新建的影集
	 */
	public void insertMusicAlbum(Musicalbum m) {
		open();
		try {
			// insert relies on open() having set database.
			insert(m);
		} finally {
			close();
		}
	}

	/**
	 * 从云平台取回的影集：本地已有同一 createtime 的不再添加
	 */
	public void YuninsertMusicAlbum(Musicalbum m) {
		open();
		Cursor cursor = null;
		try {
			// "" + createtime makes a null createtime the string "null", so the bind argument is
			// never null.
			cursor = database.rawQuery("select id from musicalbum where createtime = ?",
					new String[] { "" + m.getCreatetime() });
			// Inserts only when no row has that createtime; a duplicate from the cloud is dropped
			// without notice.
			if (cursor.getCount() == 0) {
				insert(m);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * Neither opens nor closes, so callers must hold an open handle; no id is passed, so
	 * autoincrement assigns one.
	 */
	private void insert(Musicalbum m) {
		database.execSQL("insert into musicalbum(phonema,title,createtime,style,music,cover,url,imagestring)"
				+ " values(?,?,?,?,?,?,?,?)",
				new Object[] { m.getPhonema(), m.getTitle(), m.getCreatetime(), m.getStyle(), m.getMusic(),
						m.getCover(), m.getUrl(), m.getImagestring() });
	}

	/**
	 * 所有影集，新建的在前
	 */
	public List<Musicalbum> findAllMuiscAlbum() {
		List<Musicalbum> list = new ArrayList<Musicalbum>();
		open();
		Cursor cursor = null;
		try {
			// Autoincrement ids only grow, so id desc lists the most recently inserted album
			// first.
			cursor = database.rawQuery("select * from musicalbum order by id desc", null);
			while (cursor.moveToNext()) {
				Musicalbum m = new Musicalbum();
				// Columns are looked up by name, so their order in the schema does not matter.
				m.setPhonema(cursor.getString(cursor.getColumnIndex("phonema")));
				m.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				m.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				m.setStyle(cursor.getInt(cursor.getColumnIndex("style")));
				m.setMusic(cursor.getString(cursor.getColumnIndex("music")));
				m.setCover(cursor.getString(cursor.getColumnIndex("cover")));
				m.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				m.setImagestring(cursor.getString(cursor.getColumnIndex("imagestring")));
				list.add(m);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return list;
	}

	/**
	 * 制作影集时选中的图片
	 */
	public List<MusicalbumPicture> findAllMusicAlbumDragPicture() {
		List<MusicalbumPicture> list = new ArrayList<MusicalbumPicture>();
		open();
		Cursor cursor = null;
		try {
			// id asc returns pictures in the order they were added.
			cursor = database.rawQuery("select * from musicalbumpicture order by id asc", null);
			while (cursor.moveToNext()) {
				list.add(new MusicalbumPicture(cursor.getInt(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("path"))));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return list;
	}

	public void deleteMusicAlbumDragOnePictures(String path) {
		open();
		try {
			// Removes every row with that path, so a picture added twice goes in one call.
			database.execSQL("delete from musicalbumpicture where path = ?", new String[] { path });
		} finally {
			close();
		}
	}

	/** 编辑影集：把一张图片加入可拖动图片表 */
	public void insertMusicAlbumDragPicture(String path) {
		open();
		try {
			database.execSQL("insert into musicalbumpicture(path) values(?)", new String[] { path });
		} finally {
			close();
		}
	}

	/** 开始编辑另一个影集前清空可拖动图片表 */
	public void deleteAllMusicAlbumDragPicture() {
		open();
		try {
			// Empties the table; with autoincrement the new ids continue after the highest id used
			// before.
			database.execSQL("delete from musicalbumpicture");
		} finally {
			close();
		}
	}

	/** 修改过的影集（按 createtime）：服务器返回的封面、图片、地址等 */
	public void updateMusicAlbum(Musicalbum m) {
		open();
		try {
			// createtime is the match key and is not itself updated; a createtime with no row
			// changes nothing.
			database.execSQL("update musicalbum set phonema=?,title=?,style=?,music=?,cover=?,url=?,imagestring=?"
					+ " where createtime = ?",
					new Object[] { m.getPhonema(), m.getTitle(), m.getStyle(), m.getMusic(), m.getCover(),
							m.getUrl(), m.getImagestring(), m.getCreatetime() });
		} finally {
			close();
		}
	}
}
