/*
 * Syncs one user's cloud photo backup down to the device and then hands off to the upload service.
 * onStartCommand reads the user id, sets up the OSS bucket and snapshots the local photo table and
 * the backup records to remove; asyncDelete deletes those records' cloud objects one at a time,
 * then starts listObjectsInBucket on a worker thread. That method pages through the user's
 * objects, records the space used and queues a background download for each photo missing locally;
 * it then fetches the user's xcgj.txt backup through getTxtData. getTxtData rebuilds the albums,
 * photo records and password settings from that JSON, prunes local photos and albums the backup
 * lacks, and starts SyncService. Any failure path sends a "fail" broadcast, which also stops the
 * service.
 */
package cn.bridera.album.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.BFileService;
import cn.bridera.album.database.BPhotoMemoService;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.AlbumTwo;
import cn.bridera.album.domian.BFile;
import cn.bridera.album.domian.BPhoto;
import cn.bridera.album.domian.Photo;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.ListObjectOption;
import com.alibaba.sdk.android.oss.model.ListObjectResult;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载同步到本地
 */
public class DownloadSyncService extends Service {

	/**
	 * cloudSetting holds the user information and the cloud space figure; setting holds the album
	 * password values imported from the backup.
	 */
	private SharedPreferences setting,cloudSetting;
	private SharedPreferences.Editor editor,cloudEditor;
    private BFileService bFileService;
	//存储照片表
	private PhotoDatabase photodatabase;
	//存储相册表
	private AlbumDatabase albumdatabase;
	//存储照片备份表
	private BPhotoMemoService Bphotodatabse;
	
	/**
	 * Lists are kept across starts and cleared before each refill, so a repeated start does not
	 * accumulate entries.
	 */
	private List<BPhoto> OSSmemoList;
	private List<Photo> photoList;
	private List<Album> albumList;
	private List<AlbumTwo> albumtwoList;
	private List<AlbumTwo> albumthreeList;
	
	private String TAG = "msgs";
	private String userId;
	
	/**
	 * Prefix for album cover names from the backup, which stores covers as bare file names.
	 */
	private String thumbnail_dir = Environment.getExternalStorageDirectory().getPath() +File.separator + ".bridera" + File.separator +"thumbnail";
	/**
	 * Downloaded photos are written here, and every photo "path" in the backup JSON is taken as
	 * relative to this folder.
	 */
	private String photopath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + ".bridera" + File.separator + "album";
	
	/**
	 * Chunk size used by InputStreamTOString.
	 */
	private int BUFFER_SIZE = 4096;
	//连接云空间服务
	private OSSservices oss;
	/**
	 * ossService and bucket are set in onStartCommand and fetched again in the list and txt steps
	 * from the same oss instance.
	 */
	private OSSService ossService;
	private OSSBucket bucket;
	/**
	 * File form of photopath, created in onCreate; isInsideDir and asyncGetData resolve names
	 * against it.
	 */
	File dir;
	
	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service only runs through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The cloud preferences come from CloudUtils, while the password settings live in the
		// app's own "setting" file.
		cloudSetting  = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);
		setting = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();
		//存储照片表
		photodatabase = new PhotoDatabase(this);
		//相册表
		albumdatabase = new AlbumDatabase(this);
		//照片备份表
		OSSmemoList = new ArrayList<BPhoto>();
		//照片表
		photoList = new ArrayList<Photo>();
		//相册表
		albumList = new ArrayList<Album>();
		albumtwoList = new ArrayList<AlbumTwo>();
		albumthreeList = new ArrayList<AlbumTwo>();
		//照片存放位置
		dir = new File(photopath);
		// Ensures the download target exists before any photo is written into it.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 用户信息表 
		String message =  cloudSetting.getString("user_information", "");
		try {
			JSONObject obj1 = new JSONObject(message);
			userId = obj1.getString("numbers");
		} catch (JSONException e1) {
			// A parse failure is only logged, so the run continues with whatever userId already
			// held.
			e1.printStackTrace();
		}
		//oss存储服务使用
		oss = new OSSservices();
		oss.initOssService(this);
		ossService = oss.ossService;
		bucket = ossService.getOssBucket(oss.bucketName);
		
		//查询出所有的云端照片表信息
		photoList.clear();
		// This snapshot is taken before anything is downloaded; getTxtData later compares it with
		// the backup's photojson to find local photos to remove.
		photoList.addAll(photodatabase.findAllOSSComparePhotos());
		OSSmemoList.clear();
		Bphotodatabse = new BPhotoMemoService(this);
		// Records from findOSSBMemoBackupByDelete whose cloud objects are removed before listing,
		// so they are neither counted in the space total nor downloaded again.
		OSSmemoList.addAll(Bphotodatabse.findOSSBMemoBackupByDelete());
		
		asyncDelete(0,OSSmemoList);
		return super.onStartCommand(intent, 1, startId);
		
	}
	
	/**
	 * 异步删除数据
	 */
	public void asyncDelete(final int index, final List<BPhoto> OSSmemoList) {
		Log.e("msgs", "开始异步删除数据");
		if(index == OSSmemoList.size()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					listObjectsInBucket();
				}
			}).start();
		}else{
			File file = new File(OSSmemoList.get(index).getPath());
			// Only the local file name is used, so a path ending in "a.jpg" for user "u" maps to
			// the key "u/a.jpg".
			OSSData data = ossService.getOssData(bucket,userId+File.separator+file.getName());
			data.deleteInBackground(new DeleteCallback() {
		         @Override
		         public void onSuccess(String objectKey) {
		             Log.e(TAG, "[onSuccess] - delete " + objectKey + " success!");
		             asyncDelete(index+1,OSSmemoList);
		         }
		         @Override
		         public void onFailure(String objectKey, OSSException ossException) {
		             Log.e("OSSSyncService", "[onFailure] - delete " + objectKey + " failed!\n" + ossException.toString());
		             asyncDelete(index+1,OSSmemoList);
		         }
		     });
		}
	}
	
	/**
	* bucket下所有object的列举
	*/
	private void 	listObjectsInBucket() {
		// Stays true unless a local-side exception occurs, so OSS-side errors still lead to the
		// txt step.
		boolean isnext = true;
		ossService = oss.ossService;
		bucket = ossService.getOssBucket(oss.bucketName);
		ListObjectOption opt = new ListObjectOption();
		// The trailing separator keeps the listing to this user's folder, so user "1" does not
		// also match keys under "12/".
		opt.setPrefix(userId + File.separator);//查看id为userId下的所有文件
		opt.setMaxKeys(1000);//设置查询的最大条数
		try {
			Long cloud_space_size = (long) 0;
			ListObjectResult result;
			do {
				// 同步列举
				result = bucket.listObjectsInBucket(opt);
				Log.e(TAG, "[size]: " + result.getObjectInfoList().size());
				for (ListObjectResult.ObjectInfo ele : result.getObjectInfoList()) {
					Log.e(TAG, "[文件名] ： " + ele.getObjectKey());
					// This is the sum over all listed objects, fetched in pages of at most 1000.
					cloud_space_size += ele.getSize();
					// Drops everything up to the first "/", so "u/a.jpg" becomes "a.jpg" and a
					// nested "u/x/b.jpg" becomes "x/b.jpg".
					String fileName = ele.getObjectKey().substring(ele.getObjectKey().indexOf("/") + 1, ele.getObjectKey().length());
					File file = new File(photopath + File.separator + fileName);
					// Presence is checked by name only; an existing local file with the same name
					// is never replaced.
					if(!file.exists()){
						//如果本地不存在这张照片，则下载至本地
						asyncGetData(fileName);
					}
				}
				// The marker makes the next request continue after this page's last key; the loop
				// ends once a page reports it is not truncated.
				opt.setMarker(result.getNextMarker());
			} while (result.isTruncated());
			//记录云空间已用大小
			cloudEditor.putLong("cloud_space_size", cloud_space_size);
		} catch (OSSException e) {
			Log.e("msgs", "listObjectsInBucket 异常" + e.getMessage());
			// Only a local-side failure aborts the run; a service-side error still goes on to the
			// txt download.
			if(e.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION){
				//本地异常
				isnext = false;
			}
		}finally{
			// Commits in finally so the size is saved whichever branch runs next.
			cloudEditor.commit();
			if(isnext){
				// The photo downloads queued above run in the background, so the txt import can
				// begin before they finish.
				OSSDowmloadTxt();
			}else{
				//本地异常，发送失败广播并停止服务
				sendBroadcast2Act(true, "fail");
				stopSelf();
			}
		}
	}
	
	/**
	* 通过异步方式获取Bucket中object——照片
	*/
	public void asyncGetData(final String fileName) {
		// Canonical resolution rejects names such as "../x.jpg" that would land outside the photo
		// folder.
		if(!isInsideDir(new File(dir, fileName))){
			Log.e(TAG, "[skip] - " + fileName + " is not inside " + photopath);
			return;
		}
		OSSData data = ossService.getOssData(bucket,userId+File.separator+fileName);
		data.getInBackground(new GetBytesCallback() {
	         @Override
	         public void onSuccess(String objectKey, byte[] bytedata) {
	             Log.d(TAG, "[onSuccess] - " + objectKey);
	             //创建照片文件
	             File file2 = new File(dir, fileName);
	             InputStream is = null;
	             is = new ByteArrayInputStream(bytedata);// 将字节数组转换为字节数组输入流  
	             FileOutputStream fos=null;
	             try {
	            	 fos=new FileOutputStream(file2);
	             } catch (FileNotFoundException e) {
	            	 e.printStackTrace();
	             }
	             // If the file cannot be opened, the bytes are dropped and nothing is written.
	             if(fos == null){
	            	 return;
	             }
	     	 	byte buffer[]=new byte[1024];
	 			int count;
	 			// Set on any write or close error so the partial file is deleted; the next run's
	 			// existence check then retries that photo.
	 			boolean failed = false;
	 			try {
	 				while((count=is.read(buffer))>0){
	 					try {
	 						fos.write(buffer,0,count);
	 					} catch (IOException e) {
	 						e.printStackTrace();
	 						failed = true;
	 						break;
	 					}
	 				}
	 			} catch (IOException e) {
	 				e.printStackTrace();
	 				failed = true;
	 			}
	 			try {
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
				if(failed){
					file2.delete();
				}
	         }
	         @Override
	         public void onProgress(String objectKey, int byteCount, int totalSize) {
	         	
	         }
	         @Override
	         public void onFailure(String objectKey, OSSException ossException) {
	             // A failed download is only logged; the next run finds the file still missing and
	             // tries again.
	             Log.e(TAG, "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
	         }	
		});
	}
	
	/**
	 * 判断文件是否位于照片存放目录内
	 */
	private boolean isInsideDir(File file) {
		try {
			// The trailing separator stops a sibling folder sharing the prefix from passing: with
			// base ".../album/", the path ".../album2/x.jpg" is rejected.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the download is skipped.
			return false;
		}
	}
	
	/**
	 * 下载txt.文件数据
	 */
	private void OSSDowmloadTxt() {
		getTxtData();
	}

	/**
	 * 启动照片上传的服务
	 */
	private void StartService() {
		// Download ends here: this service stops and the upload service starts, so uploads begin
		// only after the backup has been applied.
		stopSelf();
		Log.e("msgs", "下载完之后开启上传的服务");
		Intent services = new Intent(this,SyncService.class);
		startService(services);
	}
	/**
	 * 下载txt文件内容
	 */
	public void getTxtData() {
		Log.e("msgs", "下载txt文件");
		ossService = oss.ossService;
		bucket = ossService.getOssBucket(oss.bucketName);
		// The backup file sits alongside the photos under the user's key prefix.
		OSSData data = ossService.getOssData(bucket,userId + File.separator +"xcgj.txt");
		data.getInBackground(new GetBytesCallback() {
	         @Override
	         public void onSuccess(String objectKey, byte[] bytedata) {
	             Log.e(TAG, "[onSuccess] - " + objectKey);
	             try {
		             InputStream is = null;
		             is = byteTOInputStream(bytedata);
		             //进行转码  
		             String txtdata = InputStreamTOString(is, "utf-8");
		             JSONObject obj;
		             Log.e(TAG, "txtdata length:" + txtdata.length());
         			 obj = new JSONObject(txtdata);
         			 
         			 {
	         			// 导入相册数据
				    	JSONArray albumArray = obj.getJSONArray("albumjson");
				    	for (int i = 0; i < albumArray.length(); i++) {
				    		JSONObject fileObj = (JSONObject) albumArray.get(i);
				    		BFile bFile = new BFile();
				    		bFile.setSid(fileObj.getInt("id"));
				    		bFile.setName(fileObj.getString("name"));
				    		bFile.setPassword(fileObj.getInt("password"));
				    		// A blank cover is stored as given; a non-blank name is joined to
				    		// thumbnail_dir, so "c.jpg" becomes thumbnail_dir + "/c.jpg".
				    		if(fileObj.getString("cover") == null || "".equals(fileObj.getString("cover"))){
				    			bFile.setCover(fileObj.getString("cover"));
				    		}else{
				    			bFile.setCover(thumbnail_dir + File.separator + fileObj.getString("cover"));
				    		}
				    		bFile.setMusic(fileObj.getString("music"));
				    		bFile.setAnimation(fileObj.getInt("animation"));
				    		bFile.setIsloop(fileObj.getInt("isloop"));
				    		// Missing positions follow array order: the third entry without one
				    		// gets position 3.
				    		if(fileObj.has("position")){
				    			bFile.setPosition(fileObj.getInt("position"));
				    		}else{
				    			//没有位置信息时按顺序排列
				    			bFile.setPosition(i + 1);
				    		}
				    		bFileService = new BFileService(DownloadSyncService.this);
				    		//如果云端备份过来的数据没有记录创建时间，则交给本地自己生成一个
				    		if(fileObj.has("createtime")){
				    			Log.e("msgs","has-createtime");
				    			bFile.setCreatetime(fileObj.getLong("createtime"));
				    			bFileService.insertCloudBFile2(bFile);
				    		}else{
				    			Log.e("msgs","no-has-createtime");
				    			bFileService.insertCloudBFile(bFile);
				    		}
				    	}
				    	
				    	// 导入相册数据(分类二级)
				    	if(obj.has("albumjsontwo")){
					    	JSONArray albumArraytwo = obj.getJSONArray("albumjsontwo");
					    	for (int i = 0; i < albumArraytwo.length(); i++) {
					    		JSONObject fileObj = (JSONObject) albumArraytwo.get(i);
					    		BFile bFile = new BFile();
					    		bFile.setSid(fileObj.getInt("id"));
					    		bFile.setName(fileObj.getString("name"));
					    		bFile.setPassword(fileObj.getInt("password"));
					    		if(fileObj.getString("cover") == null || "".equals(fileObj.getString("cover"))){
					    			bFile.setCover(fileObj.getString("cover"));
					    		}else{
					    			bFile.setCover(thumbnail_dir + File.separator + fileObj.getString("cover"));
					    		}
					    		bFile.setMusic(fileObj.getString("music"));
					    		bFile.setAnimation(fileObj.getInt("animation"));
					    		bFile.setIsloop(fileObj.getInt("isloop"));
					    		if(fileObj.has("position")){
					    			bFile.setPosition(fileObj.getInt("position"));
					    		}else{
					    			//没有位置信息时按顺序排列
					    			bFile.setPosition(i + 1);
					    		}
					    		// Unlike level one, levels two and three require both createtime
					    		// and albumcreatetime; a missing key throws into the outer catch
					    		// and the run fails.
					    		bFile.setCreatetime(fileObj.getLong("createtime"));;
					    		bFile.setAlbumcreatetime(fileObj.getLong("albumcreatetime"));
					    		bFileService = new BFileService(DownloadSyncService.this);
						    	bFileService.insertCloudAlbumTwo(bFile);
					    	}
				    	}
				    	
				    	// 导入相册数据(分类三级)
				    	if(obj.has("albumjsonthree")){
					    	JSONArray albumArraythree = obj.getJSONArray("albumjsonthree");
					    	for (int i = 0; i < albumArraythree.length(); i++) {
					    		JSONObject fileObj = (JSONObject) albumArraythree.get(i);
					    		BFile bFile = new BFile();
					    		bFile.setSid(fileObj.getInt("id"));
					    		bFile.setName(fileObj.getString("name"));
					    		bFile.setPassword(fileObj.getInt("password"));
					    		if(fileObj.getString("cover") == null || "".equals(fileObj.getString("cover"))){
					    			bFile.setCover(fileObj.getString("cover"));
					    		}else{
					    			bFile.setCover(thumbnail_dir + File.separator + fileObj.getString("cover"));
					    		}
					    		bFile.setMusic(fileObj.getString("music"));
					    		bFile.setAnimation(fileObj.getInt("animation"));
					    		bFile.setIsloop(fileObj.getInt("isloop"));
					    		if(fileObj.has("position")){
					    			bFile.setPosition(fileObj.getInt("position"));
					    		}else{
					    			//没有位置信息时按顺序排列
					    			bFile.setPosition(i + 1);
					    		}
					    		bFile.setCreatetime(fileObj.getLong("createtime"));
					    		bFile.setAlbumcreatetime(fileObj.getLong("albumcreatetime"));
					    		bFileService = new BFileService(DownloadSyncService.this);
						    	bFileService.insertCloudAlbumThree(bFile);
					    	}
				    	}
				    	
				    	// 处理本地数据库的照片（如云端不存在，则删除本地对应照片）
				    	for (int p = 0; p < photoList.size(); p++) {
				    		//判断照片是否存在,存在则不做操作，不存在则删除
				    		Boolean isExit = false;
				    		JSONArray photoArray = obj.getJSONArray("photojson");
					    	for (int i = 0; i < photoArray.length(); i++) {
				    			JSONObject photoObj = (JSONObject) photoArray.get(i);
								if(photoList.get(p).getPath().equals(photopath + File.separator + photoObj.getString("path"))){
									isExit = true;
									break;
								}
							}
					    	if(!isExit){
					    		photodatabase.OSSdeletePhotoByPath(photoList.get(p).getPath());
					    	}
				    	}
				    	
				    	// 取第一个分类的创建时间（有下级分类时取最下级中的第一个）
				    	albumList.clear();
				    	// albumList.get(0) needs at least one album; an empty table throws, and
				    	// the outer catch turns that into a fail broadcast.
				    	albumList.addAll(albumdatabase.findAllAlbum());
				    	albumdatabase = new AlbumDatabase(DownloadSyncService.this);
				    	List<Album> albumTwo_list = new ArrayList<Album>();
				    	// Child categories are looked up by their parent's createtime, which links
				    	// the three levels.
				    	albumTwo_list.addAll(albumdatabase.findAllTWOAlbum(albumList.get(0).getCreatetime()));
				    	long firstalbumcreatetime;
				    	if(albumTwo_list.size()>0){
				    		//如果存在二级分类数据，则取二次级分类中的第一个分类
				    		albumdatabase = new AlbumDatabase(DownloadSyncService.this);
				    		List<Album> albumThree_list = new ArrayList<Album>();
				    		albumThree_list.addAll(albumdatabase.findAllThreeAlbum(albumTwo_list.get(0).getCreatetime()));
				    		if(albumThree_list.size()>0){
				    			firstalbumcreatetime = albumThree_list.get(0).getCreatetime();
				    		}else{
				    			firstalbumcreatetime = albumTwo_list.get(0).getCreatetime();
				    		}
				    	}else{
				    		//如果不存在，则取一级分类中的第一个分类
				    		firstalbumcreatetime = albumList.get(0).getCreatetime();
				    	}
				    	
				    	
				    	// 导入每张照片的信息
				    	JSONArray photoArray = obj.getJSONArray("photojson");
				    	for (int i = 0; i < photoArray.length(); i++) {
				    		JSONObject photoObj = (JSONObject) photoArray.get(i);
			    			BPhoto bphoto = new BPhoto();
							bphoto.setId(photoObj.getInt("id"));
							//照片路径(含照片名称)
							bphoto.setPath(photopath + File.separator + photoObj.getString("path"));
							bphoto.setPathname(photoObj.getString("path"));
							bphoto.setOldPath(photoObj.getString("oldpath"));
							bphoto.setAddTime(photoObj.getLong("addtime"));
							bphoto.setTime(photoObj.getString("time"));
							bphoto.setCreatetime(photoObj.getLong("createtime"));
							bphoto.setModifytime(photoObj.getLong("modifytime"));
							bphoto.setHeight(photoObj.getInt("height"));
							bphoto.setWidth(photoObj.getInt("width"));
							bphoto.setSize(photoObj.getLong("size"));
							bphoto.setFavorite(photoObj.getInt("favorite"));
							bphoto.setRemarks(photoObj.getString("remarks"));
							bphoto.setDay(photoObj.getString("day"));
							bphoto.setType(photoObj.getInt("type"));
							bphoto.setProvince(photoObj.getString("province"));
							bphoto.setCity(photoObj.getString("city"));
							bphoto.setDistrict(photoObj.getString("district"));
							bphoto.setAddress(photoObj.getString("address"));
							bphoto.setLatitude(photoObj.getDouble("latitude"));
							bphoto.setLongitude(photoObj.getDouble("longitude"));
							//缩略图路径(含缩略图名称)
							bphoto.setThumbnail(photoObj.getString("thumbnail"));
							bphoto.setNumber(photoObj.getInt("number"));
							//album小于100时按相册ID处理，否则为相册创建时间
							if(photoObj.getLong("album") < 100){
								Long albumCreatetime = albumdatabase.selectCreatimeByalbum(photoObj.getLong("album"));
								// An album id missing here puts the photo in the first album.
								bphoto.setAlbum(albumCreatetime != null ? albumCreatetime : firstalbumcreatetime);
							}else{
								bphoto.setAlbum(photoObj.getLong("album"));
							}
							Bphotodatabse = new BPhotoMemoService(DownloadSyncService.this);
							// The fallback album time is also passed to the insert.
							Bphotodatabse.insertCloudPhotoBMemo(bphoto,firstalbumcreatetime);
				    	}
				    	
				    	//1.相册表（一级+二级+三级）
				    	//处理分类信息：如果相册内照片为0，且不是系统默认的分类，则直接删除该分类
				    	albumList.clear();
		    			// Reloaded after the imports so the pruning below sees the albums just
		    			// inserted.
		    			albumList.addAll(albumdatabase.findAllAlbum());
		    			for (int p = 0; p < albumList.size(); p++) {
		    				// Albums with ids 1 to 6 are never removed, whatever their photo
		    				// count.
		    				if(albumList.get(p).getId() != 1 
		    						&& albumList.get(p).getId() != 2
		    						&& albumList.get(p).getId() != 3
		    						&& albumList.get(p).getId() != 4
		    						&& albumList.get(p).getId() != 5
		    						&& albumList.get(p).getId() != 6){
		    					int count = 0;
		    					// An album with sub-categories is counted through
		    					// findAlbumAllCountById, which covers its lower levels; one
		    					// without uses findAlbumCountById.
		    					if(albumdatabase.findAllTWOAlbum(albumList.get(p).getCreatetime()).size() > 0){
		    						//相册包含二级或者三级
		    						count = photodatabase.findAlbumAllCountById(albumList.get(p).getCreatetime());
		    					}else{
		    						count = photodatabase .findAlbumCountById(albumList.get(p).getCreatetime());
		    					}
			    				if(count<=0){
			    					albumdatabase.OSSdeleteAlbum("album", albumList.get(p).getCreatetime());
			    				}
		    				}
		    			}
		    			
		    			// 处理分类信息（二级分类）：如果相册内照片为0，则直接删除该分类
		    			albumtwoList.clear();
		    			// findAllTWOAlbums takes the table name, so the same call loads level two
		    			// here and level three below.
		    			albumtwoList.addAll(albumdatabase.findAllTWOAlbums("albumtwo"));
		    			for (int p = 0; p < albumtwoList.size(); p++) {
	    					int count = 0;
	    					// As at level one, a category with children uses a different counting
	    					// query from one without.
	    					if(albumdatabase.findAllThreeAlbum(albumtwoList.get(p).getCreatetime()).size() > 0){
	    						//相册包含三级
	    						count = photodatabase.findAlbumTwoCountById(albumtwoList.get(p).getCreatetime());
	    					}else{
	    						count = photodatabase .findAlbumCountById(albumtwoList.get(p).getCreatetime());
	    					}
		    				if(count<=0){
		    					albumdatabase.OSSdeleteAlbum("albumtwo", albumtwoList.get(p).getCreatetime());
		    				}
		    			}
		    			
		    			// 处理分类信息：(三级分类)如果相册内照片为0，则直接删除该分类
		    			albumthreeList.clear();
		    			albumthreeList.addAll(albumdatabase.findAllTWOAlbums("albumthree"));
		    			for (int p = 0; p < albumthreeList.size(); p++) {
		    				// Level three has no children, so only its own photo count decides
		    				// removal.
		    				if(photodatabase.findAlbumCountById(albumthreeList.get(p).getCreatetime())<=0){
		    					albumdatabase.OSSdeleteAlbum("albumthree", albumthreeList.get(p).getCreatetime());
		    				}
		    			}
         			 }
				    	// A separate catch means bad password fields are only logged and the sync
				    	// still goes on to the upload service.
				    	try{
				    		if(obj.has("password")){
				    			Log.e("msgs","has-password");
				    			//判断本地是否已经有密码信息（如果当前本地没有密码信息，则存入，否则，不存入）
				    			if(setting.getInt("open_password",0) == 0){
				    				String password = obj.getString("password");
							    	String question = obj.getString("question");
							    	String answer = obj.getString("answer");
							    	int password_type = obj.getInt("password_type");
							    	int password_object = obj.getInt("password_object");
							    	// All six values are read before any put, so a missing key
							    	// throws before anything is written and no partial set is
							    	// stored.
							    	Boolean encrypted_album_visible = obj.getBoolean("encrypted_album_visible");
							    	//存储相册加密信息
							    	editor.putString("password", password);
									editor.putString("question",question);
									editor.putString("answer", answer);
									editor.putInt("password_type",password_type);
									editor.putInt("password_object", password_object);
									editor.putBoolean("encrypted_album_visible",encrypted_album_visible);
									editor.commit();
				    			}
				    		}
				    	}catch(JSONException e){
				    		Log.e("msgs", "相册加密-解密:"+ e.getMessage());
				    		e.printStackTrace();
				    	}
         			 // Reached only when the whole import succeeded.
         			 StartService();
	            } catch (Exception e) {
	             	// Any failure in parsing or the database steps is reported as "fail", which
	             	// stops the service without starting the upload.
	             	Log.e("msgs", "Exception:"+ e.getMessage());
					e.printStackTrace();
					//发送失败广播
					sendBroadcast2Act(true, "fail");
				}
	         }
	         @Override
	         public void onProgress(String objectKey, int byteCount, int totalSize) {
	         	
	         }
	         @Override
	         public void onFailure(String objectKey, OSSException ossException) {
	        	 // An OSS_EXCEPTION is inspected below. Any other type is reported as a failure,
	        	 // which also stops the service.
	        	 if(ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION){
	        		 Log.e(TAG, "[onFailure] - download-ExceptionType.OSS_EXCEPTION");
	    			 OSSResponseInfo resp = ossException.getOssRespInfo();
	    			 int statusCode = resp.getStatusCode();
	    	         String errorCode = resp.getCode();
	    	         String requestId = resp.getRequestId();
	    	         String hostId = resp.getHostId();
	    	         String message = resp.getMessage();
	    	         Log.e(TAG, "[statusCode] ="+statusCode);
	    	         Log.e(TAG, "[errorCode] ="+errorCode);
	    	         Log.e(TAG, "[requestId] ="+requestId);
	    	         Log.e(TAG, "[hostId] ="+hostId);
	    	         Log.e(TAG, "[message] ="+message);
	    	         // A 404 "NoSuchKey" means the user has no backup file yet, so there is
	    	         // nothing to import and the upload starts directly.
	    	         if (statusCode == 404 && "NoSuchKey".equals(errorCode)) {
	    	        	//云端没有txt文件，直接开启上传服务
	            		StartService();
	            	}else{
	            		sendBroadcast2Act(true, "fail");
	            	}
	    		 }else{
	    			 Log.e(TAG, "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
	    			 sendBroadcast2Act(true, "fail");
	    		 }
	         }	
		});
	}
	
	/**
	 * Every caller passes true, so each broadcast also stops the service.
	 */
	private void sendBroadcast2Act(boolean isFinished, String msg) {
		Intent broadcast = new Intent("cn.bridera.calendar.sync.done");
		broadcast.putExtra("isFinished", isFinished);
		broadcast.putExtra("msg", msg);
		this.sendBroadcast(broadcast);
		if (isFinished) {
			stopSelf();
		}
	}
	
	public InputStream byteTOInputStream(byte[] in) throws Exception{
        ByteArrayInputStream is = new ByteArrayInputStream(in);  
        return is;  
    }  
    /**
     * Reads until end of stream in BUFFER_SIZE chunks and decodes the collected bytes once with
     * the given encoding.
     */
    public String InputStreamTOString(InputStream in,String encoding) throws Exception{  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
        byte[] data = new byte[BUFFER_SIZE];  
        int count = -1;  
        while((count = in.read(data,0,BUFFER_SIZE)) != -1)  
            outStream.write(data, 0, count);  
        return new String(outStream.toByteArray(),encoding);  
    } 
	
}
