/*
 * Lets the user check photos of an album in a grid, then uploads the checked files one by one to
 * an OSS bucket and asks the server to build a music album from their addresses. onCreate loads
 * the photos, taking them from findPhotoByAlbumThree when findAllTWOAlbum returns any album for
 * the same createtime and from findPhotoByAlbum otherwise. onResume starts a background
 * compression pass, and the complete button refuses to upload while isundo is 1. The upload runs
 * as a chain in asyncUpload, where each upload callback starts the next index. When the index
 * reaches the list size, makeWebMusicAlbum posts the album JSON, saves the reply in
 * MusicAlbumDatabase and opens the web view.
 */
package cn.bridera.album.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.PhotoAdapter;
import cn.bridera.album.cloud.CloudUploadUtils;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.cloud.OSSMusicAlbumservices;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.MusicAlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Musicalbum;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;
import cn.bridera.album.util.bitmap.MyBitmapUtil;
import cn.bridera.album.util.bitmap.Size;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgrid.DynamicGridView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音影志——添加照片设置照片
 */
public class MusicAlbumChosePhotoActivity extends BaseActivity {

	private static String TAG = "msgs";
	private List<Photo> mPhotoList;
	/**
	 * Paths of checked photos in grid order, rebuilt from the adapter flags on every tap and
	 * capped at 20; this list is what gets uploaded.
	 */
	private List<String> mSelectedPhotoPathList = new ArrayList<String>();
	private PhotoDatabase mPhotoDatabase;
	private MusicAlbumDatabase mAlbumDatebase;
	private DynamicGridView mGridView;
	private PhotoAdapter mPhotoAdapter;
	private AlbumApplication app;
	private Album album;
	/**
	 * One flag per entry of mPhotoList; it is handed to PhotoAdapter, and the click handler reads
	 * the flags back through getSelected().
	 */
	private boolean[] selected;
	/**
	 * Set once in initdate to the current millis followed by a random 1 to 10. For example, millis
	 * ending in 123 with a draw of 10 gives a string ending in 12310. It names the upload folder
	 * and is the createtime sent to the server.
	 */
	String createtime;	//作品创建时间
	private SharedPreferences cloudSetting;
	private SharedPreferences.Editor cloudEditor;

	private OSSMusicAlbumservices oss;
	private String userId;
	private OSSService ossService;
	private OSSBucket bucket;
	/**
	 * Public URLs of the files that uploaded successfully, in chain order; entry 0 becomes the
	 * cover.
	 */
	private List<String> OSSPathList = new ArrayList<String>();
	/**
	 * -1 means no photo comes preselected from the intent.
	 */
	private int position = -1;
	TextView count_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_album_chose_photo);
		cloudSetting = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);
		android.content.Intent intent = getIntent();
		album = (Album) intent.getSerializableExtra("album");
		position = intent.getIntExtra("position",-1);
		styles = intent.getIntExtra("style",0);

		// Index 0 to 6 into musicArry, because Math.random()*7 is below 7 and the cast truncates;
		// it is drawn once per screen.
		style_random = (int) (Math.random()*7);

		mAlbumDatebase = new MusicAlbumDatabase(this);
		mPhotoDatabase = new PhotoDatabase(this);
		// This local shadows the field inside onCreate only, so the field keeps the
		// MusicAlbumDatabase used later to save the result.
		AlbumDatabase mAlbumDatebase = new AlbumDatabase(this);

		List<Album> albumTwo_list = new ArrayList<Album>();
		albumTwo_list.addAll(mAlbumDatebase.findAllTWOAlbum(album.getCreatetime()));
		if(albumTwo_list.size()>0){
			mPhotoList = mPhotoDatabase.findPhotoByAlbumThree(album.getCreatetime());
		}else{
			mPhotoList = mPhotoDatabase.findPhotoByAlbum(album.getCreatetime());
		}

		selected = new boolean[mPhotoList.size()];
		// This only flags the photo in the adapter; mSelectedPhotoPathList stays empty until the
		// first tap rebuilds it, so the counter and the two-photo check ignore it until then.
		if (position != -1) {
			selected[position] = true;
		}

		count_title = (TextView)findViewById(R.id.count_title);
		mGridView = (DynamicGridView) findViewById(R.id.photo_manage_gridview);
		app = (AlbumApplication) getApplication();
		mPhotoAdapter=new PhotoAdapter(this, mPhotoList, selected, app.getSize(),3);
		mGridView.setAdapter(mPhotoAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				CheckBox cb = (CheckBox) view.findViewById(R.id.image_list_checkbox);
				// The new state is the opposite of the tapped view's checkbox, so a tap toggles
				// that photo.
				mPhotoAdapter.setSelected(position, !cb.isChecked());
				mPhotoAdapter.notifyDataSetChanged();
				// The list is rebuilt from scratch, so its order follows the grid and not the
				// order of the taps.
				mSelectedPhotoPathList.clear();
				for (int i = 0; i < mPhotoList.size(); i++) {
					if (mPhotoAdapter.getSelected()[i]) {
						// At most 20 paths are kept. When a 21st checked photo is met, the flag
						// cleared is the one for the tapped position, not for index i. A tapped
						// photo already kept, earlier in the grid, gives its place to photo i.
						if (mSelectedPhotoPathList.size()>19){
							Utils.toast(MusicAlbumChosePhotoActivity.this,R.string.compound_max_selected);
							mPhotoAdapter.setSelected(position, false);
							mPhotoAdapter.notifyDataSetChanged();
							if (position < i) {
								mSelectedPhotoPathList.remove(mPhotoList.get(position).getPath());
								mSelectedPhotoPathList.add(mPhotoList.get(i).getPath());
							}
						}else {
							mSelectedPhotoPathList.add(mPhotoList.get(i)
									.getPath());
						}
					}
				}
				// For example, 5 kept paths show "5/20".
				count_title.setText(mSelectedPhotoPathList.size()+"/20");
			}
		});

		initdate();
	}

	//======获取设备信息的对象======
	String szImei = "";
	/**
	 * The IMEI is read only while szImei is empty. userId comes from the "numbers" field of the
	 * stored user_information JSON; if that is missing or not valid JSON, the error is logged and
	 * userId stays null. UploadPhoto later reads the static OSSMusicAlbumservices.ossService, so
	 * initOssService has to run here first.
	 */
	private void initdate() {

		//获取ＩＭＥＩ码
		if(szImei==null||szImei.length()<=0) {
			TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			szImei = TelephonyMgr.getDeviceId();    //Requires READ_PHONE_STATE
		}
		String message = cloudSetting.getString("user_information","");
		try {
			JSONObject json = new JSONObject(message);
			userId = json.getString("numbers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Math.random()*10 lies in [0,10), and adding 1 and truncating gives a whole number from 1
		// to 10.
		int temp_int = (int) (Math.random()*10+1);	//获取随机数（1-10）
		createtime = "" + System.currentTimeMillis() + temp_int;

		oss = new OSSMusicAlbumservices();
		oss.initOssService(MusicAlbumChosePhotoActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Compression runs on every resume, not only the first one.
		UndoloadPhoto();
	}

	/**
	 * Static flag shared by all instances: set to 1 by the compression thread and reset to 0 in
	 * onPostExecute on the main thread.
	 */
	static int isundo = 0;
	/**
	 * 压缩照片
	 */
	private void UndoloadPhoto() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try{
					Log.e("msgs","开始压缩");
					isundo = 1;
					CompressPhoto(mPhotoList);
				}catch (Exception e){
					Log.e("msgs","压缩异常");
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				isundo = 0;
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	ProgressDialog progressDialog;
	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_complete:
			// More than one path is needed, so a single checked photo gets the "at least 2" toast.
			if (mSelectedPhotoPathList.size() >1) {
				if (isundo==1){
					Utils.toast(MusicAlbumChosePhotoActivity.this,"数据加载中，请稍后再试！");
				}else {
					UploadPhoto();
				}
			}else {
				Utils.toast(MusicAlbumChosePhotoActivity.this, "请至少选择2张照片");
			}
			break;
		}
	}

	private void UploadPhoto() {
		//提示对话框
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.cloud_data_removing));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				// The service and bucket are stored in fields because every step of asyncUpload,
				// including those started from callbacks, uses them.
				ossService = OSSMusicAlbumservices.ossService;
				bucket = ossService.getOssBucket(oss.bucketName);
				asyncUpload(0,mSelectedPhotoPathList);	//上传图片
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	static final int BUFFER_SIZE = 4096;
	/**
	 * 云上传图片数据
	 */
	public void asyncUpload (final int index,final List<String> OSSmemoList ) {
		Log.e("msgs","异步上传图片数据"+OSSmemoList.size());
		if (index == OSSmemoList.size()){
			makeWebMusicAlbum();
		}else {
			File file = new File(mSelectedPhotoPathList.get(index));
			if (!file.exists()){
				asyncUpload(index + 1, OSSmemoList);
			}else {
				// Object key is IMEI/createtime/file name, so all files of one album share a
				// folder.
				final OSSData ossdata = ossService.getOssData(bucket, szImei + "/" + createtime + "/" + file.getName());
				FileInputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileInputStream(file.getPath());
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] data = new byte[BUFFER_SIZE];
				try {
					// Reads up to BUFFER_SIZE bytes at a time and appends exactly the count read,
					// until read returns -1.
					for (int count = 0; (count = fileOutputStream.read(data, 0, BUFFER_SIZE)) != -1;)
						outStream.write(data, 0, count);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				data = outStream.toByteArray();
				ossdata.setData(data, "text/plain"); // 设置待上传的数据
				ossdata.uploadInBackground(new SaveCallback() {
					@Override
					public void onSuccess(String objectKey) {
						Log.e("msgs", "[onSuccess] - " + objectKey + " upload success!");
						// A URL is appended only after its upload succeeds, and the next upload
						// starts only from this callback, so URL order matches path order.
						OSSPathList.add("http://media-bucket.example/" + objectKey);
						asyncUpload(index + 1, OSSmemoList);
					}
					@Override
					public void onFailure(String objectKey, OSSException ossException) {
						Log.e("msgs","[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
						asyncUpload(index + 1, OSSmemoList);
					}
					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {
					}
				});
			}
		}
	}

	/**
	 * Background music names; style_random picks one of them.
	 */
	String[] musicArry = {"31.mp3","49.mp3","45.mp3",
			"41.mp3","43.mp3","56.mp3","74.mp3","33.mp3"};
	int style_random;
	/**
	 * Style index from the intent extra "style", 0 when absent.
	 */
	int styles;
	/**
	 * Runs on the thread that finished the upload chain, not the main thread, which is why the
	 * empty case posts its dialog work with runOnUiThread.
	 */
	private void makeWebMusicAlbum() {
		// With no picture uploaded there is no album to make: the dialog closes with the failure
		// toast, on the main thread, and the chooser stays.
		if (OSSPathList.isEmpty()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					Utils.toast(MusicAlbumChosePhotoActivity.this, "操作失败，请稍后再试！");
				}
			});
			return;
		}
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();					//获取json数组
		try {
			// A null userId or IMEI goes through Utils.convertNullStr before being put in the
			// JSON.
			obj.put("numbers", Utils.convertNullStr(userId));	//用户标识字段
			obj.put("phonema", Utils.convertNullStr(szImei));	//设备IMEI字段
			obj.put("createtime", createtime);					//创建时间字段
			obj.put("title", "相册管家");							//标题字段
			obj.put("style", styles);								//样式字段
			// At least one upload has succeeded, as checked above.
			obj.put("cover", OSSPathList.get(0));	//背景图字段
			obj.put("music", musicArry[style_random]);	//背景音乐字段
			obj.put("operation", 1);	//操作字段（1创建）

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// Each URL becomes one {"images_url": url} object in order; for example, 2 uploads
			// give a 2-element imagejson array.
			for (int i = 0; i < OSSPathList.size(); i++) {	//添加图片数组内容
				Log.e("album","url:"+OSSPathList.get(i));
				JSONObject item = new JSONObject();
				item.put("images_url", OSSPathList.get(i));
				array.put(item);
			}
			obj.put("imagejson", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//最后拼接成imagejson
		Map<String,String > paramsMap=new HashMap<String,String>();//定义传入服务器的参数Map
		// The whole album JSON travels as one string under the single parameter "albumjson".
		paramsMap.put("albumjson", obj.toString());// 创建的这个相册的信息
		//开始上传
		CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();	//获取工具类的对象
		uploadUtils.makeMusicAlbum(paramsMap, new CloudUploadUtils.OnUploadProcessListener() {
			@Override
			public void onFinishUpload(int code, int index, int total_size, String message, File file) {
				Log.e(TAG,"成功后返回来的值message："+message);
				try {
					// Only a "message" of "success" counts. A missing field such as "url" or
					// "imagestring" throws and reaches the catch below, which gives the same
					// failure toast.
					JSONObject obj = new JSONObject(message);
					String msg=obj.getString("message");
					Log.e(TAG,"成功后返回来的值："+obj.toString());
					if (msg.equals("success")){
						progressDialog.dismiss();
						Musicalbum musicalbum = new Musicalbum();
						musicalbum.setPhonema(obj.getString("phonema"));
						musicalbum.setTitle(obj.getString("title"));
						musicalbum.setCreatetime(obj.getString("createtime"));
						musicalbum.setStyle(obj.getInt("style"));
						musicalbum.setMusic(obj.getString("music"));
						musicalbum.setCover(obj.getString("cover"));
						musicalbum.setUrl(obj.getString("url"));
						musicalbum.setImagestring(obj.getString("imagestring"));
						// The album is saved locally before the viewer opens, so the list holds it
						// even if the viewer fails.
						mAlbumDatebase.insertMusicAlbum(musicalbum);

						// Resets the stored "getMusicAlbun_size" counter in the cloud settings to
						// 0.
						cloudEditor.putInt("getMusicAlbun_size", 0);
						cloudEditor.commit();

						Intent webIntent = new Intent(MusicAlbumChosePhotoActivity.this, MusicAlbumShowWebActivity.class);
						webIntent.putExtra("musicalbum", musicalbum);
						startActivity(webIntent);
						finish();
						// Also closes the add screen through its static instance, so going back
						// does not return to it.
						MusicAlbumAddActivity.instance.finish();
					}else {
						progressDialog.dismiss();
						Utils.toast(MusicAlbumChosePhotoActivity.this, "操作失败，请稍后再试！");
					}
				} catch (Exception e) {
					progressDialog.dismiss();
					Utils.toast(MusicAlbumChosePhotoActivity.this, "操作失败，请稍后再试！");
				}
			}
			@Override
			public void onPrepareUpload(long total_size) {
			}
			@Override
			public void onProcessUpload(int process) {
			}
		});
	}

	/**
	 * Chooses the output format per path: .jpg, .jpeg, .gif and .bmp in any case give JPEG, only
	 * lowercase ".png" gives PNG, and anything else gives JPEG. For example, "A.PNG" is written as
	 * JPEG.
	 */
	private void CompressPhoto(List<Photo> mPhotoList2) {
		for (int i = 0; i < mPhotoList2.size(); i++) {
			String oldPath = mPhotoList2.get(i).getPath();
			Bitmap.CompressFormat format;
			if (oldPath.toLowerCase().endsWith(".jpg")
					|| oldPath.toLowerCase().endsWith(".jpeg")
					|| oldPath.toLowerCase().endsWith(".gif")
					|| oldPath.toLowerCase().endsWith(".bmp"))
				format = Bitmap.CompressFormat.JPEG;
			else if (oldPath.endsWith(".png"))
				format = Bitmap.CompressFormat.PNG;
			else
				format = Bitmap.CompressFormat.JPEG;
			File oldFile = new File(oldPath);
			Log.e(TAG, "文件名字："+oldFile.getName());
			Log.e(TAG, "文件大小："+oldFile.length() / 1024+"k");
			Size size = MyBitmapUtil.getBitMapSize(oldFile.getPath());
			Log.e(TAG, "压缩前文件Width："+size.getWidth());
			Log.e(TAG, "压缩前文件Height："+size.getHeight());
			// Compresses only when the width is at least 1500 px and the size is at least 300 KB
			// by integer division. For example, 307199 bytes gives 299, so a 2000 px photo of that
			// size is left alone.
			if (size.getWidth()>=1500&&oldFile.length()/1024>=300){
				// The output goes to DCIM/.bridera/album under the same file name. The entries in
				// mPhotoList keep their old paths.
				File newFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + ".bridera"+File.separator+"album" + File.separator+oldFile.getName());
				BitmapUtil.OSScompressPhoto(this, oldPath, newFile.getPath(), format);
			}else {
				Log.e(TAG, "不压缩-Width："+size.getWidth());
			}
			Log.e(TAG, "结束压缩-"+i);
		}
	}


}
