/*
 * Builds the single album.db schema at version 1 and seeds the built-in top-level albums from a
 * string-array resource. Each database class creates its own helper, opens a writable handle for
 * each call and closes it afterwards. The getters lock on the class, so concurrent first opens
 * from a service thread and the UI run onCreate only once. onUpgrade is empty, so raising VERSION
 * leaves existing tables unchanged.
 */
package cn.bridera.album.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.bridera.album.R;

/**
 * 数据库：相册（三级）、照片、云同步队列、新照片、音乐影集和冲印的各表。
 * 所有值都以字符串绑定，列的 INTEGER/REAL 类型保证排序、max() 和跨表比较按数值进行。
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "album.db";
	private static final int VERSION = 1;

	/** 内置一级相册的创建时间 = 1000 + id（照片以 album=createtime 关联，>= 100） */
	public static final long DEFAULT_ALBUM_CREATETIME = 1000;

	/**
	 * Kept only so onCreate can read the default album names from resources.
	 */
	private final Context context;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	/**
	 * Column list shared by all three album levels, so a photo's album value, a createtime, has
	 * the same meaning at every level.
	 */
	private static final String ALBUM_COLUMNS = "id integer primary key autoincrement, name text,"
			+ " password integer default 0, cover text default '', music text default '',"
			+ " animation integer default 0, isloop integer default 0, createtime integer,"
			+ " position integer default 0";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 一、二、三级相册，照片以 album = 相册 createtime 关联
		db.execSQL("create table album(" + ALBUM_COLUMNS + ")");
		// The second and third levels append albumcreatetime after the shared columns.
		db.execSQL("create table albumtwo(" + ALBUM_COLUMNS + ", albumcreatetime integer)");
		db.execSQL("create table albumthree(" + ALBUM_COLUMNS + ", albumcreatetime integer)");
		// 相册同步队列：sync_type 1 删除, 2 添加, 3 修改
		db.execSQL("create table filebackup(id integer primary key autoincrement, file_id integer,"
				+ " createtime integer, sync_type integer)");
		// 照片：pathname、city 无默认值（is null 表示未上传 / 未取地址）
		db.execSQL("create table photo(id integer primary key autoincrement, path text, pathname text,"
				+ " oldpath text, album integer, addtime integer, time text, createtime integer,"
				+ " modifytime integer, height integer, width integer, size integer,"
				+ " favorite integer default 0, remarks text, day text, type integer default 0,"
				+ " province text, city text, district text, address text,"
				+ " latitude real default 0, longitude real default 0, thumbnail text, number integer default 0)");
		// 照片同步队列
		db.execSQL("create table ossphotobackup(id integer primary key autoincrement, path text, sync_type integer)");
		// 系统图库中的新照片
		db.execSQL("create table newphotos(id integer primary key autoincrement, path text, thumbnail text,"
				+ " type integer default 0, datetimes text, datetaken integer, modify integer, bucket text,"
				+ " latitude real default 0, longitude real default 0, province text, city text,"
				+ " street text, streetnumber text, address text)");
		// 音乐影集
		db.execSQL("create table musicalbum(id integer primary key autoincrement, phonema text, title text,"
				+ " createtime text, style integer, music text, cover text, url text, imagestring text)");
		// Holds only path; ids from autoincrement give the order in which pictures were picked.
		db.execSQL("create table musicalbumpicture(id integer primary key autoincrement, path text)");
		// 冲印
		db.execSQL("create table printingchosepic(id integer primary key autoincrement, path text,"
				+ " oldpath text, createtime text, time integer)");
		db.execSQL("create table pagepostion(id integer primary key autoincrement, pagename text,"
				+ " pagecreatetime text, projectcreatetime text, pos integer, pagepostion integer, pic text,"
				+ " pic_state integer default 0, datatime1 integer, content1 text, datatime2 integer, content2 text)");
		db.execSQL("create table printingpic(id integer primary key autoincrement, path text, createtime text,"
				+ " time integer, pagecreatetime text, projectcreatetime text, totalTranslateX real default 0,"
				+ " totalTranslateY real default 0, totalRatio real default 0, rotate integer default 0)");
		db.execSQL("create table printingproject(id integer primary key autoincrement, ordercreatetime text,"
				+ " createtime text, order_sn text, projectname text, projectcover text, projectpage text,"
				+ " mould text, order_serial text, goodname text, shipping_id integer, product_id text,"
				+ " goods_number text, goods_price real, ispay integer default 0, order_data text, updatetime integer)");
		// ship_status is text defaulting to '0', while order_state is an integer defaulting to 0.
		db.execSQL("create table printingorder(id integer primary key autoincrement, ordercreatetime text,"
				+ " order_sn text, projectname text, projectcover text, projectpage text, goodname text,"
				+ " shipping_id integer, goods_number text, goods_price real, province text, city text,"
				+ " district text, consignee text, ship_addr text, ship_mobile text, order_data text,"
				+ " order_state integer default 0, ship_status text default '0')");
		db.execSQL("create table printingadress(id integer primary key autoincrement, createtime text,"
				+ " consignee text, ship_mobile text, province text, city text, district text,"
				+ " ship_addr text, shipping_id integer)");

		// 内置的六个一级相册：id 1..6
		String[] names = context.getResources().getStringArray(R.array.default_album_names);
		// Inserts explicit ids so the built-in albums have fixed ids: the third name gets id 3,
		// position 2, password 0 and createtime 1003.
		for (int i = 0; i < names.length; i++) {
			db.execSQL("insert into album(id,name,password,createtime,position) values(?,?,?,?,?)",
					new Object[] { i + 1, names[i], 0, DEFAULT_ALBUM_CREATETIME + i + 1, i });
		}
	}

	/**
	 * Empty, so a version change runs nothing and keeps the old tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 每个数据库类各建一个 helper，服务的线程可能和界面同时打开数据库：一次只让一个打开，
	 * 后打开的就看到先打开的已建好的表，不会再建一遍（否则 "table album already exists"）
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Locks on the class, not the instance, because every database class builds its own helper
		// and instance locks would not exclude each other.
		synchronized (DBOpenHelper.class) {
			return super.getWritableDatabase();
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		synchronized (DBOpenHelper.class) {
			return super.getReadableDatabase();
		}
	}
}
