/*
 * Uploads pending memo photo files to an OSS bucket one at a time, then packs the local album,
 * photo-wall, nested-album and photo tables plus lock settings into one JSON text object stored
 * under the user's folder. onStartCommand reads the user number from the cloud settings, loads the
 * pending BPhoto records and prepares the OSS client. asyncUpload then walks that list by index,
 * and each step is started from the previous step or from its upload callback. Reaching the end
 * calls MakeDataToTxt, which hands the JSON to uploadDatabase, and the result is broadcast to the
 * UI before the service stops itself. The fields userId, bucket, ossService and bMemoService are
 * set before the chain starts and are read by its callbacks.
 */
package cn.bridera.album.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.BFileService;
import cn.bridera.album.database.BPhotoMemoService;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.AlbumTwo;
import cn.bridera.album.domian.BPhoto;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 备忘录后台上传服务
 * 
 */
public class SyncService extends Service {

	/**
	 * Filled by OSSUpload from the prepared OSSservices instance and shared by every file upload
	 * and by the final JSON upload.
	 */
	private OSSBucket bucket;
	private OSSService ossService;
	private OSSservices oss;

	/**
	 * cloudSetting holds the cloud account and quota values; setting holds the app's lock
	 * settings, which are copied into the uploaded JSON.
	 */
	private SharedPreferences cloudSetting, setting;
	private SharedPreferences.Editor cloudEditor;
	/**
	 * Prefix of every object key ("userId/name"); parsed in onStartCommand. If parsing fails, the
	 * field keeps whatever value it already had.
	 */
	private String userId;
	private String TAG = "msgs";
	private BPhotoMemoService bMemoService;
	/**
	 * Records from findOSSBMemoBackupdata2; any photo whose path matches one of them is left out
	 * of the photo JSON.
	 */
	private List<BPhoto> OSSNomemoList;
	private List<Album> albumList;
	private List<AlbumTwo> albumList_two;
	private List<AlbumTwo> albumList_three;
	private List<Photo> photoList;
	private AlbumDatabase albumdatabse;
	private PhotoDatabase photodatabse;
	private BFileService bFileService;
	/**
	 * Chunk size, 4096 bytes, used when reading a file into memory before upload.
	 */
	private int BUFFER_SIZE = 1024 * 4;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound; returning null means bindService clients get no interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		/** 保存云相册个人信息 */
		cloudSetting = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);
		setting = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		OSSNomemoList = new ArrayList<BPhoto>();

		albumList = new ArrayList<Album>();
		albumList_two = new ArrayList<AlbumTwo>();
		albumList_three = new ArrayList<AlbumTwo>();
		photoList = new ArrayList<Photo>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The stored user information is JSON text, and its "numbers" field becomes the user id;
		// an empty default fails parsing and only prints the stack trace.
		String user_info = cloudSetting.getString("user_information", "");
		try {
			JSONObject jsonObject = new JSONObject(user_info);
			userId = jsonObject.getString("numbers");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		List<BPhoto> OSSMemoList = new ArrayList<BPhoto>();
		bMemoService = new BPhotoMemoService(this);
		// Pending uploads are re-read from the backup table on every start command.
		OSSMemoList = bMemoService.findOSSBMemoBackup();

		oss = new OSSservices();
		// Must run before OSSUpload, which reads oss.ossService and oss.bucketName from this
		// instance.
		oss.initOssService(this);
		// Each start command runs the whole chain again from index 0.
		OSSUpload(OSSMemoList);

		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * 
	 * OSS上传业务逻辑
	 * 
	 * */
	private void OSSUpload(List<BPhoto> OSSMemoList) {

		ossService = oss.ossService;
		// The bucket is looked up once and reused for every object in this run.
		bucket = ossService.getOssBucket(oss.bucketName);

		// Index 0 starts the sequential walk; an empty list goes straight to MakeDataToTxt.
		asyncUpload(0, OSSMemoList);
	}

	/**
	 * 
	 * OSS异步上传业务逻辑
	 * 
	 * */
	public void asyncUpload(final int index, final List<BPhoto> OSSmemoList) {

		Log.e("msgs", "异步上传图片数据" + OSSmemoList.size());
		// Reaching the list size means every entry was uploaded, skipped or dropped, so the JSON
		// snapshot is built next.
		if (index == OSSmemoList.size()) {
			MakeDataToTxt();
		} else {
			// Entries with sync_type 1 or 3 are passed over without upload or deletion, so they
			// stay in the backup table.
			if (OSSmemoList.get(index).getSync_type() == 1
					|| OSSmemoList.get(index).getSync_type() == 3) {
				asyncUpload(index + 1, OSSmemoList);
			} else {
				// 判断云端容量大小
				int space_size = cloudSetting.getInt("cloud_space_type", 0);
				// The limit comes from the stored plan type; used space is the photo usage plus
				// the music-album usage.
				long maxSize = CloudUtils.getCloudSpaceSize(space_size);
				long used_space_size = cloudSetting.getLong(
						"cloud_space_size", 0)
						+ cloudSetting.getLong(
								"cloud_musicalbum_space_size", 0);
				long new_sync_size = 0;
				File file = new File(OSSmemoList.get(index).getPath());

				// A vanished file has its backup record deleted so it is not tried again, then the
				// walk moves on.
				if (!file.exists()) {// 文件不存在即文件被删除，跳过后删除记录
					bMemoService.deleteOssPhotoBackup(OSSmemoList.get(index)
							.getPath());
					asyncUpload(index + 1, OSSmemoList);
				} else {
					// new_sync_size starts at 0 on each call, so only this one file is measured
					// against the quota, not the whole batch.
					new_sync_size += file.length();
					// Example: limit 1000, used 900, file 200 gives 1100 > 1000, so the quota
					// branch runs; a file of 100 gives exactly 1000 and is uploaded.
					if ((new_sync_size + used_space_size) > maxSize) {
						// 告诉用户云盘空间已满
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								Utils.toast(getApplicationContext(),
										R.string.cloud_space_not_enough_tip);
							}
						});

						// 跳转到购买空间界面
						Intent i2 = new Intent(this, SpaceBuyActivity.class);
						i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i2.putExtra("service", true);
						startActivity(i2);

						// Passing true stops the service, so the remaining entries and the JSON
						// upload are not reached in this run.
						sendBroadcast2Act(true, "fail");// 空间不足的提示
					} else {
						String file_path = file.getPath();
						// Only the file name is kept in the key, so files with the same name in
						// different folders map to the same object.
						OSSData ossdata = ossService.getOssData(bucket, userId
								+ "/" + file.getName());
						// 上传文件（以流的形式）
						FileInputStream fileOutputStream = null;
						try {
							// If the file cannot be opened, the record is kept and the walk
							// continues with the next entry.
							fileOutputStream = new FileInputStream(file_path);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
							asyncUpload(index + 1, OSSmemoList);
							return;
						}

						// The whole file is buffered in memory in 4 KB reads before the upload
						// starts.
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						byte[] data0 = new byte[BUFFER_SIZE];
						int count = -1;

						try {
							while ((count = fileOutputStream.read(data0, 0,
									BUFFER_SIZE)) != -1) {
								outStream.write(data0, 0, count);

							}
						} catch (IOException e1) {
							// On a read error, the bytes already buffered are still uploaded
							// below.
							e1.printStackTrace();
						} finally {
							try {
								fileOutputStream.close();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
						}

						data0 = outStream.toByteArray();
						// Every file is sent with the content type text/plain, whatever its real
						// type.
						ossdata.setData(data0, "text/plain"); // 设置要上传的byte数组、及文件类型。
						ossdata.uploadInBackground(new SaveCallback() {

							@Override
							public void onSuccess(String objectKey) {
								Log.e(TAG, "[onSuccess] - " + objectKey
										+ " upload success!");
								// The backup record is removed only after a confirmed upload;
								// starting the next index from this callback keeps uploads
								// strictly one at a time.
								bMemoService.deleteOssPhotoBackup(OSSmemoList
										.get(index).getPath());
								asyncUpload(index + 1, OSSmemoList);
							}

							@Override
							public void onProgress(String objectKey,
									int byteCount, int totalSize) {
							}

							@Override
							public void onFailure(String objectKey,
									OSSException ossException) {
								Log.e(TAG, "[onFailure] - upload " + objectKey
										+ " failed!\n" + ossException.toString());
								// A failed upload keeps its record for the next start but does not
								// halt the walk.
								asyncUpload(index + 1, OSSmemoList);
							}
						});
					}
				}
			}
		}

	}

	/**
	 * Builds the snapshot object with keys albumjson, albumjsontwo, albumjsonthree and photojson
	 * plus lock settings. Numbers are stored as strings through + "". Each section has its own try
	 * block, so a JSONException leaves only that section's key out.
	 */
	private void MakeDataToTxt() {
		Log.e("msgs", "封装数据库数据成txt");
		// 相册数据
		albumList = new ArrayList<Album>();
		albumList.clear();
		albumdatabse = new AlbumDatabase(this);
		// The list is recreated and refilled from a new AlbumDatabase so the snapshot reflects the
		// table as it is now.
		albumList.addAll(albumdatabse.findAllAlbum());
		// 照片数据
		photoList = new ArrayList<Photo>();
		photoList.clear();
		photodatabse = new PhotoDatabase(this);
		photoList.addAll(photodatabse.findAllOSSPhotos());
		JSONObject Allobj = new JSONObject();
		JSONArray album_array = new JSONArray();
		// 相册数据
		try {
			for (int i = 0; i < albumList.size(); i++) {
				JSONObject childObj = new JSONObject();
				childObj.put("id", albumList.get(i).getId() + "");
				childObj.put("name",
						Utils.convertNullStr(albumList.get(i).getName()));
				childObj.put("password", albumList.get(i).getPassword() + "");
				// Only the cover's file name is stored; a null or empty cover becomes "".
				if (albumList.get(i).getCover() == null
						|| "".equals(albumList.get(i).getCover())) {
					childObj.put("cover", "");
				} else {
					childObj.put("cover", Utils.convertNullStr(new File(albumList
							.get(i).getCover()).getName()));
				}
				childObj.put("music",
						Utils.convertNullStr(albumList.get(i).getMusic()));
				childObj.put("animation", albumList.get(i).getAnimation() + "");
				childObj.put("isloop", albumList.get(i).getIsloop() + "");
				childObj.put("position", albumList.get(i).getPosition() + "");
				childObj.put("createtime", albumList.get(i).getCreatetime() + "");
				album_array.put(childObj);
			}
			Allobj.put("albumjson", album_array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 照片墙数据
		albumList_two = new ArrayList<AlbumTwo>();
		albumList_two.clear();
		albumdatabse = new AlbumDatabase(this);
		albumList_two
				.addAll(albumdatabse.findAllTWOAlbums("albumtwo"));
		JSONArray albumtwo_array = new JSONArray();
		try {
			for (int i = 0; i < albumList_two.size(); i++) {
				JSONObject childObjtwo = new JSONObject();
				childObjtwo.put("id", albumList_two.get(i).getId() + "");
				childObjtwo.put("name",
						Utils.convertNullStr(albumList_two.get(i).getName()));
				childObjtwo
						.put("password", albumList_two.get(i).getPassword()
								+ "");
				if (albumList_two.get(i).getCover() == null
						|| "".equals(albumList_two.get(i).getCover())) {
					childObjtwo.put("cover", "");
				} else {
					childObjtwo
							.put("cover", Utils.convertNullStr(new File(
									albumList_two.get(i).getCover()).getName()));
				}
				childObjtwo.put("music",
						Utils.convertNullStr(albumList_two.get(i).getMusic()));
				childObjtwo.put("animation",
						albumList_two.get(i).getAnimation() + "");
				childObjtwo.put("isloop", albumList_two.get(i).getIsloop() + "");
				childObjtwo
						.put("position", albumList_two.get(i).getPosition()
								+ "");
				childObjtwo.put("createtime", albumList_two.get(i)
						.getCreatetime() + "");
				// Unlike the plain albums, entries from both of these tables also carry
				// albumcreatetime.
				childObjtwo.put("albumcreatetime", albumList_two.get(i)
						.getAlbumcreatetime() + "");
				albumtwo_array.put(childObjtwo);
			}
			Allobj.put("albumjsontwo", albumtwo_array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 相册的相册数据
		albumList_three = new ArrayList<AlbumTwo>();
		albumList_three.clear();
		albumdatabse = new AlbumDatabase(this);
		albumList_three.addAll(albumdatabse
				.findAllTWOAlbums("albumthree"));
		JSONArray albumthree_array = new JSONArray();
		try {
			for (int i = 0; i < albumList_three.size(); i++) {
				JSONObject childObjthree = new JSONObject();
				childObjthree.put("id", albumList_three.get(i).getId() + "");
				childObjthree
						.put("name",
								Utils.convertNullStr(albumList_three.get(i)
										.getName()));
				childObjthree.put("password",
						albumList_three.get(i).getPassword() + "");
				if (albumList_three.get(i).getCover() == null
						|| "".equals(albumList_three.get(i).getCover())) {
					childObjthree.put("cover", "");
				} else {
					childObjthree.put(
							"cover",
							Utils.convertNullStr(new File(albumList_three.get(
									i).getCover()).getName()));
				}
				childObjthree.put("music",
						Utils.convertNullStr(albumList_three.get(i)
								.getMusic()));
				childObjthree.put("animation", albumList_three.get(i)
						.getAnimation() + "");
				childObjthree.put("isloop",
						albumList_three.get(i).getIsloop() + "");
				childObjthree.put("position",
						albumList_three.get(i).getPosition() + "");
				childObjthree.put("createtime",
						albumList_three.get(i).getCreatetime() + "");
				childObjthree.put("albumcreatetime",
						albumList_three.get(i).getAlbumcreatetime() + "");
				albumthree_array.put(childObjthree);
			}
			Allobj.put("albumjsonthree", albumthree_array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 照片数据
		OSSNomemoList = new ArrayList<BPhoto>();
		OSSNomemoList.clear();
		// Re-read after the upload walk, so this reflects the table after records were deleted for
		// finished or missing files.
		OSSNomemoList.addAll(bMemoService.findOSSBMemoBackupdata2());
		JSONArray photo_array = new JSONArray();
		try {

			// Both branches write the same fields; the empty case just skips the per-photo path
			// lookup.
			if (OSSNomemoList.size() > 0) {
				Log.e("msgs", "OSSNomemoList.size()>0:" + OSSNomemoList.size());
				for (int i = 0; i < photoList.size(); i++) {
					JSONObject childObj = new JSONObject();
					if (!isexitInOSSPhoto(photoList.get(i).getPath(),
							OSSNomemoList)) {
						childObj.put("id", photoList.get(i).getId() + "");
						childObj.put("path", new File(photoList.get(i)
								.getPath()).getName());

						// oldpath is written as-is, not reduced to a file name like path.
						childObj.put("oldpath", photoList.get(i).getOldPath());

						childObj.put("album", photoList.get(i).getAlbum() + "");
						childObj.put("addtime",
								photoList.get(i).getAddTime() + "");
						childObj.put("time",
								Utils.convertNullStr(photoList.get(i).getTime()));
						childObj.put("createtime", photoList.get(i)
								.getCreatetime() + "");
						childObj.put("modifytime", photoList.get(i)
								.getModifytime() + "");
						childObj.put("height", photoList.get(i).getHeight()
								+ "");
						childObj.put("width", photoList.get(i).getWidth() + "");
						childObj.put("size", photoList.get(i).getSize() + "");
						childObj.put("favorite", photoList.get(i).getFavorite()
								+ "");
						childObj.put("remarks", Utils.convertNullStr(photoList
								.get(i).getRemarks()));

						childObj.put("day", Utils.convertNullStr(photoList.get(
								i).getDay()));

						childObj.put("type", photoList.get(i).getType() + "");
						childObj.put("province", Utils.convertNullStr(photoList
								.get(i).getProvince()));
						childObj.put("city", Utils.convertNullStr(photoList
								.get(i).getCity()));
						childObj.put("district", Utils.convertNullStr(photoList
								.get(i).getDistrict()));
						childObj.put("address", Utils.convertNullStr(photoList
								.get(i).getAddress()));
						childObj.put("latitude", photoList.get(i).getLatitude()
								+ "");
						childObj.put("longitude",
								photoList.get(i).getLongitude() + "");

						childObj.put("thumbnail", Utils.convertNullStr(photoList
								.get(i).getThumbnail()));
						childObj.put("number", photoList.get(i).getNumber()
								+ "");

						photo_array.put(childObj);
					}
				}
			} else {
				Log.e("msgs", "OSSNomemoList.size()不大于0:" + OSSNomemoList.size());
				for (int i = 0; i < photoList.size(); i++) {
					JSONObject childObj = new JSONObject();

					childObj.put("id", photoList.get(i).getId() + "");
					childObj.put("path",
							new File(photoList.get(i).getPath()).getName());

					childObj.put("oldpath", photoList.get(i).getOldPath());

					childObj.put("album", photoList.get(i).getAlbum() + "");
					childObj.put("addtime", photoList.get(i).getAddTime() + "");
					childObj.put("time",
							Utils.convertNullStr(photoList.get(i).getTime()));
					childObj.put("createtime", photoList.get(i).getCreatetime()
							+ "");
					childObj.put("modifytime", photoList.get(i).getModifytime()
							+ "");
					childObj.put("height", photoList.get(i).getHeight() + "");
					childObj.put("width", photoList.get(i).getWidth() + "");
					childObj.put("size", photoList.get(i).getSize() + "");
					childObj.put("favorite", photoList.get(i).getFavorite()
							+ "");
					childObj.put("remarks", Utils.convertNullStr(photoList.get(
							i).getRemarks()));
					childObj.put("day",
							Utils.convertNullStr(photoList.get(i).getDay()));
					childObj.put("type", photoList.get(i).getType() + "");
					childObj.put("province", Utils.convertNullStr(photoList
							.get(i).getProvince()));
					childObj.put("city",
							Utils.convertNullStr(photoList.get(i).getCity()));
					childObj.put("district", Utils.convertNullStr(photoList
							.get(i).getDistrict()));
					childObj.put("address", Utils.convertNullStr(photoList.get(
							i).getAddress()));
					childObj.put("latitude",
							photoList.get(i).getLatitude() + "");
					childObj.put("longitude",
							photoList.get(i).getLongitude() + "");
					childObj.put("thumbnail", Utils.convertNullStr(photoList
							.get(i).getThumbnail()));
					childObj.put("number", photoList.get(i).getNumber() + "");

					photo_array.put(childObj);
				}
			}
			// The count is the number of photo entries actually written and is committed before
			// the JSON upload, so it is saved even if that upload fails.
			cloudEditor.putInt("cloud_memo_count",
					photo_array.length());
			cloudEditor.commit();

			// The lock settings are copied with their defaults: empty strings, 1 for both ints,
			// false for visibility.
			Allobj.put("password",
					setting.getString("password", "") + "");
			Allobj.put("question",
					setting.getString("question", "") + "");
			Allobj.put("answer", setting.getString("answer", "") + "");
			Allobj.put("password_object", setting.getInt(
					"password_object", 1));
			Allobj.put("password_type",
					setting.getInt("password_type", 1));
			Allobj.put("encrypted_album_visible", setting.getBoolean(
					"encrypted_album_visible", false));
			Allobj.put("photojson", photo_array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 清理备忘录图片缓存数据库
		bFileService = new BFileService(this);
		// The BFile backup table is cleared before the JSON upload starts, whatever its outcome.
		bFileService.clearBFileBackup();

		uploadDatabase(Allobj.toString());

	}

	/**
	 * Linear scan by exact path equality; it returns at the first match, and an empty list gives
	 * false.
	 */
	private boolean isexitInOSSPhoto(String path, List<BPhoto> oSSNomemoList2) {
		boolean flag = false;
		for (int i = 0; i < oSSNomemoList2.size(); i++) {
			if (path.equals(oSSNomemoList2.get(i).getPath())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void uploadDatabase(String alljson) {
		Log.e("msgs", "上传txt文件");
		// String.getBytes uses the platform default charset.
		byte[] dataToUpload = alljson.getBytes();
		// A fixed object name per user, so each sync overwrites the previous snapshot.
		OSSData ossdata = ossService.getOssData(bucket, userId + "/"
				+ "xcgj.txt");
		ossdata.setData(dataToUpload, "text/plain"); // 设置要上传的byte数组、及文件类型。
		ossdata.uploadInBackground(new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				Log.e(TAG, "[txt-onSuccess] - " + objectKey
						+ " upload success!");
				// Both outcomes pass isFinished as true, so the service stops after the snapshot
				// upload either way.
				sendBroadcast2Act(true, "success");
			}

			@Override
			public void onProgress(String objectKey, int byteCount,
					int totalSize) {
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				Log.e(TAG, "[txt-onFailure] - upload " + objectKey
						+ " failed!\n" + ossException.toString());
				sendBroadcast2Act(true, "fail");
			}
		});
	}

	/**
	 * 告诉界面同步结束
	 */
	private void sendBroadcast2Act(boolean isFinished, String msg) {
		// Receivers pick this up by its action string and read the "isFinished" and "msg" extras.
		Intent broadcast = new Intent("cn.bridera.calendar.sync.done");
		broadcast.putExtra("isFinished", isFinished);
		broadcast.putExtra("msg", msg);
		sendBroadcast(broadcast);

		if (isFinished) {// 结束即关闭服务
			// stopSelf without a start id stops the service even if later start commands were
			// delivered.
			stopSelf();
		}
	}

}
