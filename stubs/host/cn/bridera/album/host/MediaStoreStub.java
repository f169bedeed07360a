/*
 * Stand-in for the phone's MediaStore (the "media" content provider), test side. register() installs
 * it with Robolectric and indexes the image and video files found under
 * Environment.getExternalStorageDirectory()/DCIM into an in-memory SQLite database, so the app's
 * projections, selections (including "distinct col" and LIKE) and sort orders run for real; delete
 * removes rows. A media-scanner broadcast (ACTION_MEDIA_SCANNER_SCAN_FILE) re-indexes its file, as
 * the phone's scanner does; like it, hidden files and folders (name starting with '.') and folders
 * holding a .nomedia file are left out. Thumbnail and audio tables (external and internal volume) exist
 * and start empty.
 */
package cn.bridera.album.host;

import java.io.File;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

public class MediaStoreStub extends ContentProvider {

	private static final String[] TABLES = { "images", "video", "images_thumbnails", "video_thumbnails", "audio", "internal_audio" };
	private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
			+ " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER,"
			+ " latitude REAL, longitude REAL, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER,"
			+ " duration INTEGER, title TEXT";
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/images/media", 0);
		MATCHER.addURI("media", "external/video/media", 1);
		MATCHER.addURI("media", "external/images/thumbnails", 2);
		MATCHER.addURI("media", "external/video/thumbnails", 3);
		MATCHER.addURI("media", "external/audio/media", 4);
		MATCHER.addURI("media", "external/audio/media/#", 14);
		MATCHER.addURI("media", "internal/audio/media", 5);
		MATCHER.addURI("media", "external/images/media/#", 10);
		MATCHER.addURI("media", "external/video/media/#", 11);
		MATCHER.addURI("media", "external/images/thumbnails/#", 12);
		MATCHER.addURI("media", "external/video/thumbnails/#", 13);
	}

	private SQLiteDatabase db;

	/** Installs the provider for the "media" authority and indexes DCIM. Call after the files exist. */
	public static MediaStoreStub register() {
		final MediaStoreStub stub = Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		stub.scanFolder(new File(Environment.getExternalStorageDirectory(), "DCIM"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getData() != null && intent.getData().getPath() != null) {
					stub.scanFile(new File(intent.getData().getPath()));
				}
			}
		}, filter);
		return stub;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (" + MEDIA_COLUMNS + ")");
		db.execSQL("CREATE TABLE video (" + MEDIA_COLUMNS + ")");
		db.execSQL("CREATE TABLE audio (" + MEDIA_COLUMNS + ")");
		db.execSQL("CREATE TABLE internal_audio (" + MEDIA_COLUMNS + ")");
		db.execSQL("CREATE TABLE images_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
		db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
		return true;
	}

	private void scanFolder(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				scanFolder(f);
			} else {
				scanFile(f);
			}
		}
	}

	/** Adds (or refreshes) the row of one file; a file that no longer exists loses its row. */
	synchronized void scanFile(File f) {
		String name = f.getName().toLowerCase(Locale.ROOT);
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		String table = null;
		String mime = null;
		if (ext.matches("jpe?g|png|gif|bmp|webp")) {
			table = "images";
			mime = "image/" + (ext.startsWith("jp") ? "jpeg" : ext);
		} else if (ext.matches("mp4|3gp|mkv|webm|mov|avi")) {
			table = "video";
			mime = "video/" + (ext.equals("3gp") ? "3gpp" : ext);
		}
		if (table == null) {
			return;
		}
		String path = f.getAbsolutePath();
		db.delete(table, "_data = ?", new String[] { path });
		if (!f.isFile() || hidden(f)) {
			return;
		}
		ContentValues v = new ContentValues();
		File parent = f.getParentFile();
		v.put("_data", path);
		v.put("_display_name", f.getName());
		v.put("title", dot < 0 ? f.getName() : f.getName().substring(0, dot));
		v.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
		v.put("bucket_display_name", parent.getName());
		v.put("datetaken", f.lastModified());
		v.put("date_modified", f.lastModified() / 1000);
		v.put("mime_type", mime);
		v.put("_size", f.length());
		v.put("duration", 0);
		double lat = 0, lng = 0;
		if (table.equals("images")) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			v.put("width", Math.max(o.outWidth, 0));
			v.put("height", Math.max(o.outHeight, 0));
			try {
				float[] ll = new float[2];
				if (new ExifInterface(path).getLatLong(ll)) {
					lat = ll[0];
					lng = ll[1];
				}
			} catch (Exception e) {
				// 没有 EXIF 时经纬度为 0
			}
		}
		v.put("latitude", lat);
		v.put("longitude", lng);
		db.insert(table, null, v);
	}

	/** The scanner skips hidden files, hidden folders and folders with a .nomedia file. */
	private static boolean hidden(File f) {
		File top = Environment.getExternalStorageDirectory();
		for (File p = f; p != null && !p.equals(top); p = p.getParentFile()) {
			if (p.getName().startsWith(".") || (p != f && new File(p, ".nomedia").exists())) {
				return true;
			}
		}
		return false;
	}

	private String table(Uri uri) {
		int m = MATCHER.match(uri);
		if (m < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return TABLES[m % 10];
	}

	private static String withId(Uri uri, String selection) {
		if (MATCHER.match(uri) < 10) {
			return selection;
		}
		return selection == null || selection.length() == 0 ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	/** an item URI's id goes first among the arguments, for withId's "_id = ?" */
	private static String[] withIdArgs(Uri uri, String[] args) {
		if (MATCHER.match(uri) < 10) {
			return args;
		}
		int n = args == null ? 0 : args.length;
		String[] all = new String[n + 1];
		all[0] = String.valueOf(Long.parseLong(uri.getLastPathSegment()));
		for (int i = 0; i < n; i++) {
			all[i + 1] = args[i];
		}
		return all;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, withId(uri, selection), withIdArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), withId(uri, selection), withIdArgs(uri, selectionArgs));
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, withId(uri, selection), withIdArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) >= 10 ? "vnd.android.cursor.item/" + table(uri) : "vnd.android.cursor.dir/" + table(uri);
	}
}
