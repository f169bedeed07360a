/*
 * Compresses large photos from the memo database's OSS backup list on a background thread, then
 * stops itself and, if asked, starts DownloadSyncService. onCreate loads that list, and
 * onStartCommand reads the "compress" extra. It then does one of three things: logs and skips if a
 * pass is already running, starts a background pass if the list has entries, or stops at once. The
 * compressing flag is set when a pass starts and cleared in onPostExecute, so a repeated start
 * does not launch a second pass over the same list.
 */
package cn.bridera.album.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import cn.bridera.album.database.BPhotoMemoService;
import cn.bridera.album.domian.BPhoto;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;
import cn.bridera.album.util.bitmap.MyBitmapUtil;
import cn.bridera.album.util.bitmap.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressPhotoService extends Service {
	private static String TAG = "msgs";
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	private Boolean islogin;
	private BPhotoMemoService bMemoService;
	private List<BPhoto> OSSmemoList;
	private SharedPreferences cloudSetting;
	/**
	 * Last "compress" extra received, 0 until one arrives. It is kept across starts, so a start
	 * with a null intent reuses the previous value. A non-zero value makes the end of a pass, or
	 * an empty list, lead to startDownloadService.
	 */
	int compress = 0;
	private boolean compressing = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate");
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();
		cloudSetting = CloudUtils.getCloudSetting(CompressPhotoService.this);
		bMemoService = new BPhotoMemoService(CompressPhotoService.this);

		// The list is filled only here, so later starts of this same instance reuse this list
		// without querying again.
		OSSmemoList = new ArrayList<BPhoto>();
		OSSmemoList.clear();
		OSSmemoList.addAll(bMemoService.findOSSBMemoBackup());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart delivers a null intent, so compress keeps its earlier value.
		if (intent == null) {
			Log.e(TAG, "compress=======intent==null=====");
		} else {
			Log.e(TAG, "compress=======else=====");
			compress = intent.getExtras().getInt("compress");
		}
		Log.e(TAG, "compress============" + compress);

		Log.e(TAG, "开始压缩OSSmemoList.size:" + OSSmemoList.size());
		if (compressing) {
			Log.e(TAG, "压缩进行中");
		} else if (OSSmemoList.size() > 0) {
			compressing = true;
			CompressPhotoinBackground(OSSmemoList);
		} else {
			stopSelf();
			if (compress != 0) {
				startDownloadService();
			}

		}

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	private void CompressPhotoinBackground(List<BPhoto> oSSmemoList) {

		// Runs on the parallel thread pool, so this pass can overlap other AsyncTasks in the app.
		new AsyncTask<Void, Double, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {

					Log.e(TAG, "开始压缩");
					CompressPhoto(oSSmemoList);

				} catch (Exception e) {
					Log.e(TAG, "压缩异常");
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {

					Log.e(TAG, "doInBackground结束");
					// onPostExecute runs on the main thread, the same thread that reads
					// compressing in onStartCommand.
					compressing = false;

					stopSelf();
					if (compress != 0) {
						startDownloadService();
					}
				} catch (Exception e) {
					Utils.i(e.toString());
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void startDownloadService() {
		Log.e(TAG, "开始DownloadSyncService");

		// 判断网络是否联网成功
		if (Utils.isNetworkConnected(CompressPhotoService.this) == true) {
			if (Utils.isWifi(CompressPhotoService.this)) { // wifi网络
				// The download service starts only when the network is up, it is Wi-Fi, and the
				// cloud settings hold islogin=true.
				islogin = cloudSetting.getBoolean("islogin", false);

				if (islogin) {
					Log.e(TAG, "已经登录了！");
					Intent service = new Intent(CompressPhotoService.this, DownloadSyncService.class);
					startService(service);

				} else {
					Log.e(TAG, "没有登录了！");
				}

			}
		}
	}

	private void CompressPhoto(List<BPhoto> oSSmemoList2) {

		for (int i = 0; i < oSSmemoList2.size(); i++) {
			String oldPath = oSSmemoList2.get(i).getPath();
			Bitmap.CompressFormat format;
			// 增加判断格式
			if (oldPath.toLowerCase().endsWith(".jpg") || oldPath.toLowerCase().endsWith(".jpeg") || oldPath.toLowerCase().endsWith(".gif")
					|| oldPath.toLowerCase().endsWith(".bmp")) {
				format = Bitmap.CompressFormat.JPEG;
			} else if (oldPath.toLowerCase().endsWith(".png")) {
				format = Bitmap.CompressFormat.PNG;
			} else {
				format = Bitmap.CompressFormat.JPEG;
			}
			File oldFile = new File(oldPath);

			Size size = MyBitmapUtil.getBitMapSize(oldFile.getPath());
			// A photo is skipped when it is under 1600 px wide or under 320 KB. The size test uses
			// integer division, so a 327,679-byte file gives 319 and is skipped, while 327,680
			// bytes gives 320 and is compressed.
			if (size.getWidth() < 1600 || (oldFile.length() / 1024) < 320) {// 已经不能压缩了
			} else {
				// 获取目标路径
				File newFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator
						+ ".bridera" + File.separator + "album" + File.separator + oldFile.getName());
				BitmapUtil.OSScompressPhoto(this, oldPath, newFile.getPath(), format);
			}
			Log.e(TAG, "结束压缩-" + i);

		}

	}

}
