/*
 * Static helpers shared across the app: logging under one tag, toasts, screen metrics, network
 * checks, MD5 hex, e-mail matching, date formats and storage paths. initPaths fills every path
 * field at class load, and since it is public it can rewrite them all together later. The image
 * loader is created once on first request and then shared.
 */
package cn.bridera.album.util;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 公共工具：日志、提示、尺寸换算、网络状态、MD5、日期格式和应用的文件目录。
 */
public class Utils {

	private static final String TAG = "album";

	/** 视频缩略图、相册封面缩略图目录 */
	public static String thumbnail_dir;
	/**
	 * Path of the .nomedia marker inside thumbnail_dir. BitmapUtil creates it there so the media
	 * scanner skips the thumbnails.
	 */
	public static String thumbnail_nomedia;
	/** 相册照片目录（MainActivity 创建），带结尾分隔符 */
	public static String DCIM_ALBUM_DIR;
	/** 头像目录和头像文件 */
	public static String DIR_HEADER;
	public static String PATH_HEADER;
	/** 冲印选中的照片 */
	public static String PRINTING_PhotoPath;
	/** 冲印页面生成的图片 */
	public static String PRINTING_PhotoPath_PIC;

	static {
		// Static blocks run in text order, so this runs before the date-format fields below are
		// set. That is fine because initPaths only assigns the path fields.
		initPaths();
	}

	/**
	 * 按当前外部存储位置计算各目录（AlbumApplication.onCreate 时再算一次，外部存储换了位置也能跟上）。
	 */
	public static void initPaths() {
		// Every path is rebuilt from the current external storage root. DCIM_ALBUM_DIR is the only
		// one that ends with a separator, so a file name can be appended to it directly.
		String ext = Environment.getExternalStorageDirectory().getPath();
		thumbnail_dir = ext + "/.bridera/thumbnail";
		thumbnail_nomedia = thumbnail_dir + "/.nomedia";
		DCIM_ALBUM_DIR = ext + "/DCIM/.bridera/album/";
		DIR_HEADER = ext + "/.bridera/header";
		PATH_HEADER = DIR_HEADER + "/header.jpg";
		PRINTING_PhotoPath = ext + "/.bridera/printing";
		PRINTING_PhotoPath_PIC = PRINTING_PhotoPath + "/pic";
	}

	/** photo.time 月份 */
	public static final SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyyMM", Locale.CHINA);
	/** photo.day 日期 */
	public static final SimpleDateFormat yMd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * SimpleDateFormat is not thread-safe, so these shared static instances must be used from one
	 * thread at a time.
	 */
	public static final SimpleDateFormat yMdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/** 写云空间到期日：2016年1月5日 */
	public static final SimpleDateFormat yyyynMydr = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
	/** 读云空间到期日（数字宽松解析，也认 yyyynMydr 写出的值） */
	public static final SimpleDateFormat yyyynMyddr = new SimpleDateFormat("yyyy年M月dd日", Locale.CHINA);
	public static final SimpleDateFormat yyyyPointMM = new SimpleDateFormat("yyyy.MM", Locale.CHINA);
	public static final SimpleDateFormat d = new SimpleDateFormat("dd", Locale.CHINA);

	/**
	 * Holds only the installed versionCode read by getAppInfo.
	 */
	public static class AppInfo {
		public int versionCode;
	}

	public static void i(String msg) {
		// Concatenating with "" turns a null message into the text "null", so Log never receives
		// null.
		Log.i(TAG, "" + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static int dipToPX(Context context, float dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 1 dip at
		// density 1.5 gives 1.5 + 0.5, which becomes 2.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static int getWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 状态栏高度（像素） */
	public static int getStatusHeight(Context context) {
		// Looks up the framework's own dimension by name. An id of 0 means it does not exist, and
		// then the height is 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 已安装版本信息，取不到时返回 null */
	public static AppInfo getAppInfo(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			AppInfo info = new AppInfo();
			info.versionCode = pi.versionCode;
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static BitmapUtils bitmapUtils;

	/** 全应用共用一个图片加载器（共用内存缓存） */
	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		// Synchronized so two threads cannot create two loaders. Holding the application context
		// keeps the passed Activity from being retained.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}

	/** 每次一个新配置：各适配器会各自修改它 */
	public static BitmapDisplayConfig getBitmapDisplayConfig() {
		return new BitmapDisplayConfig();
	}

	private static boolean isChinese(Context context) {
		Locale l = context.getResources().getConfiguration().locale;
		// A null locale is treated as Chinese, so the Chinese date patterns are the fallback.
		return l == null || "zh".equals(l.getLanguage());
	}

	/** 月-日（同一年的标题） */
	public static SimpleDateFormat getM_D(Context context) {
		return isChinese(context) ? new SimpleDateFormat("M月d日", Locale.CHINA)
				: new SimpleDateFormat("MMM d", Locale.getDefault());
	}

	/** 年-月-日（往年的标题） */
	public static SimpleDateFormat getM_D_Y(Context context) {
		return isChinese(context) ? new SimpleDateFormat("yyyy年M月d日", Locale.CHINA)
				: new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
	}

	/** 从 today 到 due 相隔的整天数，due 在前为负 */
	public static int getDays(Calendar today, Calendar due) {
		// Both calendars are cut to local midnight. Dividing by a day and rounding absorbs
		// daylight-saving shifts, so a 23-hour gap still counts as 1 day.
		return (int) Math.round((dayStart(due) - dayStart(today)) / 86400000d);
	}

	private static long dayStart(Calendar c) {
		// Works on a clone so the caller's calendar keeps its time fields.
		Calendar cal = (Calendar) c.clone();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** 大写十六进制 MD5 */
	public static String MD5(String s) {
		return md5Hex(s).toUpperCase(Locale.US);
	}

	/** 小写十六进制 MD5 */
	public static String getMd5LowValue(String s) {
		return md5Hex(s);
	}

	private static String md5Hex(String s) {
		try {
			// "" + s makes a null input hash as the text "null" instead of throwing.
			byte[] b = MessageDigest.getInstance("MD5").digest(("" + s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// %02x keeps leading zeros, so the result is always 32 hex characters.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this branch only wraps an
			// unexpected failure.
			throw new RuntimeException(e);
		}
	}

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	public static String convertNullStr(String s) {
		return s == null ? "" : s;
	}

	/** 关闭流，忽略为空的流，关闭出错时只打印 */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
