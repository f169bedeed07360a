/*
 * Shows the user's cloud album status and starts a backup sync. onCreate reads the saved user JSON
 * first, because the photo counts, the header image and the OSS object key all use the userId and
 * photo name it yields. In the background it stores the space type and expiry date from the
 * server, the photo count read from the user's "xcgj.txt" object, and the total size of the music
 * album objects in the cloud preferences. The sync button checks the server date and the expiry
 * before it starts CloundEncryptService. SyncReceiver then gets the finish broadcast, refreshes
 * the counts, and starts CloundDesEncryptService.
 */
package cn.bridera.album.cloud;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.BaseActivity;
import cn.bridera.album.database.BPhotoMemoService;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.BPhoto;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;
import cn.bridera.album.view.CircleImageView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.ListObjectOption;
import com.alibaba.sdk.android.oss.model.ListObjectResult;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncActivity extends BaseActivity {

	/**
	 * Action of the broadcast that SyncReceiver listens for; the sender must set "isFinished" to
	 * true and pass a "msg" extra.
	 */
	public static final String RECEIVER_ACTION = "cn.bridera.calendar.sync.done";
    /**
     * Set to the newest instance in onCreate.
     */
    public static CloudSyncActivity instance = null;
    private SyncReceiver syncReceiver;
	/**
	 * Backup records read from bMemoService after a sync ends; an empty list counts as a full
	 * sync.
	 */
	private List<BPhoto> OSSmemoList;
	private BPhotoMemoService bMemoService;
	private Animation anim;
	private SharedPreferences cloudSetting;
	private SharedPreferences.Editor cloudEditor;
	private CircleImageView headerImg;
	private View syncView;
	private ImageView syncImageView;
	private TextView statusTV,cloudMemoCountTV,localMemoCountTV,updateTimeTV;
	private String userId, headerImgUrl;
	private PhotoDatabase photodatabse;
	private List<Photo> photoList;
	private OSSService ossService;
	private OSSBucket bucket;
	private OSSservices oss;
	private String ROOT_URL = "https://www.photo-cloud.example/AlbumSystem/";
	private String HEADER_URL = "/headphoto/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_sync);
		
		cloudSetting = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);
		
		// initDatas must run before initViews, because updateViews reads photoList and
		// headerImgUrl.
		instance = this;
		
		initReceiver(); //注册广播
		initDatas();
		initViews();
		
		syncView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//日期
				Calendar todayCal = Calendar.getInstance();
				// dueCal starts as a copy of today, and its time is then replaced by the stored
				// expiry date.
				Calendar dueCal = (Calendar) todayCal.clone();
                String dateStr = cloudSetting.getString("cloud_space_date", "");
                Date date = new Date();
				// If the stored date is missing or fails to parse, date stays at the current
				// moment, so the expiry is treated as today.
				try {
					date = Utils.yyyynMyddr.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dueCal.setTime(date);
				// A negative result from Utils.getDays opens the purchase dialog instead of
				// starting a sync.
				int days = Utils.getDays(todayCal,dueCal);
				// nowdateString holds the server date once getSpaceSize has succeeded, so a device
				// clock set to another day blocks the sync and shows the date warning.
				if(nowdateString.equals(Utils.yyyynMydr.format(todayCal.getTime()))){
					if(days < 0){
						showSpaceBuyDialog(days);
					}else{
						startAnimation();
						startMemoBackupService();
					}
			    }else{
  					Utils.toast(CloudSyncActivity.this, "您系统日期设置不正确！");
			    }
			}
		});
		/**
		 * 实例化OSS服务
		 */
		oss = new OSSservices();
		// getcloudMemoCount and listObjectsInMusicAlbumBucket read ossService and the bucket names
		// from this object, so it must be set up before either runs.
		oss.initOssService(this);
		//获取OSS服务的个人云相册数量信息
		if(Utils.isNetworkConnected(CloudSyncActivity.this)) getcloudMemoCount();
		//获取音乐相册容量
		/**
		 * 获取 Imei
		 */
		if (null == szImei || szImei.length() <=0 ) {
			// szImei starts as an empty string, so the device id is read each time the activity is
			// created.
			TelephonyManager  TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		    szImei = TelephonyMgr.getDeviceId();
		}
		// A stored value of 0 means the music album size has not been fetched yet;
		// listObjectsInMusicAlbumBucket sets it to 1 after a full listing.
		if(cloudSetting.getInt("getMusicAlbun_size", 0) == 0){
		   if(Utils.isNetworkConnected(CloudSyncActivity.this)) getWebMusicAlbum(szImei);
		}
		
	}
	
	//开始获取数据的耗时方法  
	private void getcloudMemoCount() {
		ossService = oss.ossService;
		bucket = ossService.getOssBucket(oss.bucketName);
		// The object key is the userId, the file separator, then "xcgj.txt"; its JSON "photojson"
		// array length is taken as the cloud photo count.
		final OSSData data = ossService.getOssData(bucket,userId + File.separator+ "xcgj.txt");
		data.getInBackground(new GetBytesCallback() {
			@Override
			public void onSuccess(String objectKey, byte[] bytedata) {
				Log.e("msgs", "[onSuccess] - " + objectKey);
				try {
					// The downloaded bytes are decoded as UTF-8 before the JSON is parsed.
					InputStream textStream = byteTOInputStream(bytedata);
					String txtdata = InputStreamTOString(textStream, "utf-8");
					try {
						JSONObject obj = new JSONObject(txtdata);
						JSONArray photoArray = obj.getJSONArray("photojson");
						cloudEditor.putInt("cloud_memo_count",  photoArray.length());
						cloudEditor.commit();
						// Message 0 makes mHandler redraw the cloud count from the stored
						// preference on the thread that created the handler.
						Message m = new Message();
						m.what = 0;
						mHandler.sendMessage(m);
					} catch (JSONException e) {
						Log.e("msgs", "JSONException:" + e.getMessage());
						e.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
	
			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}
			
			// A failed download leaves the stored count unchanged, so the screen keeps the last
			// known value.
			@Override
			public void onFailure(String objectKey, OSSException ossException) {
			}
	     });
	 }
	
    /**
     * Handles only what 0, which refreshes the cloud count text; other values are ignored.
     */
    private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 0:
				cloudMemoCountTV.setText(cloudSetting.getInt("cloud_memo_count", 0) +getString(R.string.sync_count));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
    };
	
	@Override
	protected void onResume() {
		
		super.onResume();
		String serviceName = "cn.bridera.album.cloud.CloundEncryptService";
    	String serviceName1 = "cn.bridera.album.cloud.CompressPhotoService";
    	String serviceName2 = "cn.bridera.album.cloud.DownloadSyncService";
		// If any of these three services is still running, the spinner is restored when the screen
		// is shown again, and syncView stays unclickable.
		if(CloudUtils.isServiceRunning(CloudSyncActivity.this, serviceName) 
				|| CloudUtils.isServiceRunning(CloudSyncActivity.this, serviceName1)
				|| CloudUtils.isServiceRunning(CloudSyncActivity.this, serviceName2)){
			startAnimation();
		}
		showHeader();
	}
	
	public void click(View v){
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;	
		case R.id.edit:
			Intent intent = new Intent(this, CloudInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	String nowdateString;
	private void initDatas() {
		
		bMemoService =new BPhotoMemoService(this);
		OSSmemoList = new ArrayList<BPhoto>();
		
		photodatabse = new PhotoDatabase(this);
		photoList = new ArrayList<Photo>();
		photoList.clear();
		photoList.addAll(photodatabse.SynfindAllPhotos());
		
		// Parsing errors leave userId and headerImgUrl null; showHeader then falls back to the
		// default image.
		String message = cloudSetting.getString("user_information", "");
		JSONObject obj;
		try {
			obj = new JSONObject(message);
			userId = obj.getString("numbers");
			headerImgUrl = obj.getString("photo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This device date is a fallback; getSpaceSize replaces it with the server's "nowdata"
		// when the request succeeds.
		nowdateString = Utils.yyyynMydr.format(System.currentTimeMillis());
		if(Utils.isNetworkConnected(CloudSyncActivity.this)) getSpaceSize(userId);
	}

	//获取个人云相册容量信息
	private void getSpaceSize(String userId) {
		CloudUploadUtils  uploadUtils = CloudUploadUtils.getInstance();
		uploadUtils.getCloudSpace(userId,  new CloudUploadUtils.OnUploadProcessListener() {
			
			@Override
			public void onProcessUpload(int percent) {
				
			}
			
			@Override
			public void onPrepareUpload(long totalSize) {
				
			}
			
			@Override
			public void onFinishUpload(int index, int position, int code,String msg, File file) {
				try {
					// The fields are written only when "message" equals "success". Any JSON or
					// date parse error is caught, and the stored preferences stay as they were.
					JSONObject obj = new JSONObject(msg);
					if(obj.getString("message").equals("success")){
						int cloudSpaceType = obj.getInt("type");
						String enddateStr = obj.getString("enddata");
						Date enddate = Utils.yyyy_MM_dd.parse(enddateStr);
						Calendar cal = Calendar.getInstance();
						cal.setTime(enddate);
						
						String nowdateStr = obj.getString("nowdata");
						Date nowdate = Utils.yyyy_MM_dd.parse(nowdateStr);
						Calendar nowcal = Calendar.getInstance();
						nowcal.setTime(nowdate);
						// The server dates arrive as yyyy_MM_dd and are reformatted with
						// yyyynMydr, the format the click handler compares and parses.
						nowdateString = Utils.yyyynMydr.format(nowcal.getTime());
					    
						// All three keys are written in one commit, so the type and the date
						// always change together.
						cloudEditor.putBoolean("cloud_space_web", true);
						cloudEditor.putInt("cloud_space_type",  cloudSpaceType);
						cloudEditor.putString("cloud_space_date", Utils.yyyynMydr.format(cal.getTime()));
						cloudEditor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
	}

	private void initViews() {
		
		anim = AnimationUtils.loadAnimation(this, R.anim.sync_animation);
		
		headerImg = (CircleImageView)findViewById(R.id.header_img);
		syncView = findViewById(R.id.sync);
		statusTV = (TextView) findViewById(R.id.status);
		syncImageView = (ImageView) findViewById(R.id.loading);
		cloudMemoCountTV = (TextView) findViewById(R.id.cloud_memo_count);
		localMemoCountTV = (TextView) findViewById(R.id.local_memo_count);
		updateTimeTV = (TextView) findViewById(R.id.last_update_time);
		
		updateViews();
	}

	private void updateViews() {	
		localMemoCountTV.setText(photoList.size() +getString(R.string.sync_count));
		cloudMemoCountTV.setText(cloudSetting.getInt("cloud_memo_count", 0) +getString(R.string.sync_count));
		// A stored time of 0 means no sync has finished yet, so the time row is hidden.
		long updateTime = cloudSetting.getLong("cloud_update_time", 0);
		if (updateTime==0) {
			updateTimeTV.setVisibility(View.GONE);
		}else{
			updateTimeTV.setVisibility(View.VISIBLE);
			Date date = new Date(updateTime);
			updateTimeTV.setText(Utils.yyyy_MM_dd_HH_mm_ss.format(date));
		}
		showHeader();	
	}
	
	private void showHeader(){
		// The image comes from the local file at Utils.PATH_HEADER if it exists; otherwise Picasso
		// loads ROOT_URL, userId, HEADER_URL and the photo name joined together when online, and
		// shows the default image on error or when offline.
		if (TextUtils.isEmpty(headerImgUrl)) {
			headerImg.setImageResource(R.drawable.default_header);
		}else{
			File file = new File(Utils.PATH_HEADER);
			if (file.exists()) {
				headerImg.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			}else{
				if (Utils.isNetworkConnected(this)) {
					Picasso.with(this)
						   .load(ROOT_URL+userId+HEADER_URL+headerImgUrl)
						   .error(R.drawable.default_header)
						   .into(headerImg);
				}else {
					headerImg.setImageResource(R.drawable.default_header);
				}
			}
		}
	}
	
	/**
	 * Makes syncView unclickable while the spinner runs, so a second sync cannot start;
	 * stopAnimation makes it clickable again.
	 */
	private void startAnimation(){
		syncView.setClickable(false);
		syncImageView.setVisibility(View.VISIBLE);
		syncImageView.startAnimation(anim);
		statusTV.setVisibility(View.GONE);
	}
	
	private void stopAnimation(){
		syncView.setClickable(true);
		syncImageView.clearAnimation();
		syncImageView.setVisibility(View.GONE);
		statusTV.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A sync needs network and Wi-Fi. Each failed check shows its toast and stops the spinner that
	 * the click handler started.
	 */
	private void startMemoBackupService(){
		
		if (!Utils.isNetworkConnected(this)) { //判断网络是否连接
			Utils.toast(this, R.string.sync_no_network);
			stopAnimation();
		}else if (!Utils.isWifi(this)){//判断WiFi网络是否连接
			Utils.toast(this, R.string.sync_no_wifinetwork);
			stopAnimation();
		}else {
			// While CopyFileService runs, the sync is refused with the data-moving toast.
			String serviceName = "cn.bridera.album.cloud.CopyFileService";
			if(CloudUtils.isServiceRunning(CloudSyncActivity.this, serviceName)){
				Utils.toast(CloudSyncActivity.this, R.string.cloud_data_removing);
				stopAnimation();
			}else{
				// The sync runs as CloundEncryptService with the extra "compress" set to 1; the
				// result comes back through the RECEIVER_ACTION broadcast.
				Intent serive = new Intent(this, CloundEncryptService.class);
				serive.putExtra("compress", 1);
				startService(serive);
			}
		}
	}


	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as the
	 * activity.
	 */
	private void initReceiver(){
		syncReceiver=new SyncReceiver();    
	    IntentFilter intentFilter=new IntentFilter(RECEIVER_ACTION); 
	    registerReceiver(syncReceiver, intentFilter);
	}
	
	private void destroyReceiver(){
		unregisterReceiver(syncReceiver);
	}

	class SyncReceiver extends BroadcastReceiver { 
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without "isFinished" set to true are ignored.
			if(intent.getAction().equals(RECEIVER_ACTION) && intent.getBooleanExtra("isFinished", false)){
				// The backup list and the local count are reloaded before the success test, so the
				// test uses the state left after the sync.
				OSSmemoList.clear();
				OSSmemoList.addAll(bMemoService.findOSSBMemoBackup());
				updateLocalView();
				if(intent.getStringExtra("msg").equals("success")){
					// The sync counts as done when no backup records remain, or when the local
					// photo count equals the stored cloud count; for example, 12 local photos and
					// a stored count of 12 succeed even if records remain. Backup records are
					// cleared only in the success branch.
					if(OSSmemoList.size()==00 || photoList.size()==cloudSetting.getInt("cloud_memo_count", 0)){//如果同步提醒备份数据为0 或者 上传前本地照片总数和同步上去的照片总数一致 就显示同步完成
						Utils.toast(CloudSyncActivity.this, R.string.sync_success);
						bMemoService.clearAllOssPhotoBackup();
						updateViews();
					}else{
						Utils.toast(CloudSyncActivity.this, "同步失败,请稍后再试！");
					}
				}
				// The update time, the spinner stop and the start of CloundDesEncryptService
				// happen for every finished broadcast, whatever "msg" says.
				cloudEditor.putLong("cloud_update_time", System.currentTimeMillis());
				cloudEditor.commit();
				stopAnimation();
				
				Intent serive = new Intent(CloudSyncActivity.this, CloundDesEncryptService.class);
				startService(serive);
			}
		}
	}

	/**
	 * A new PhotoDatabase and list are made, so later calls to updateViews count the refreshed
	 * photos.
	 */
	private void updateLocalView() {
		photodatabse = new PhotoDatabase(this);
		photoList = new ArrayList<Photo>();
		photoList.clear();
		photoList.addAll(photodatabse.SynfindAllPhotos());
		localMemoCountTV.setText(photoList.size() +getString(R.string.sync_count));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyReceiver();
	}
	
   /***
    * byte[]转InputStream
    */
    public static InputStream byteTOInputStream(byte[] in) throws Exception{
        ByteArrayInputStream is = new ByteArrayInputStream(in);
        return is;
   }
   static final int BUFFER_SIZE = 4096;
   /**
    * InputStream专txt 
    */
   public static String InputStreamTOString(InputStream in,String encoding) throws Exception{

        // Reads in 4096-byte chunks until read returns -1 and decodes all the bytes once at the
        // end, so a multi-byte character split across two chunks is still decoded correctly.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while((count = in.read(data,0,BUFFER_SIZE)) != -1)
          outStream.write(data, 0, count);
        
        return new String(outStream.toByteArray(),encoding);
    }

	private void showSpaceBuyDialog(int days){
		
		final Dialog dialog = new Dialog(this, R.style.date_picker_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_spacebuy_tips_dialog, null);
		LinearLayout renewal_now_line = (LinearLayout) view.findViewById(R.id.renewal_now_line);
		LinearLayout rate_nexttime_line = (LinearLayout) view.findViewById(R.id.rate_nexttime_line);
		TextView space_buy_tips_title = (TextView) view.findViewById(R.id.space_buy_tips_title);
		space_buy_tips_title.setText(getString(R.string.cloud_space_end_data));
		
		renewal_now_line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// "Renew now" opens SpaceBuyActivity with the extra "service" set to false and
				// closes the dialog; the other choice only closes it.
				Intent intent = new Intent(CloudSyncActivity.this,SpaceBuyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("service", false);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		rate_nexttime_line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
	
	String szImei = "";
	
	/*
	 * 获取 音乐相册的容量
	 */

	public void getWebMusicAlbum(final String szImei){
		// The bucket listing is blocking network work, so it runs on the AsyncTask thread pool;
		// the result string is always empty and is only logged.
		AsyncTask<Void, Void, String> readTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				listObjectsInMusicAlbumBucket(szImei);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				Utils.i("result" + result);
			}
		};
		readTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 列出音频列表
	 */
	private void listObjectsInMusicAlbumBucket(String phonema) {
		ossService = oss.ossService;
		bucket =  ossService.getOssBucket(oss.bucketName_musicalbum);
		ListObjectOption opt = new ListObjectOption();
		// Only keys under "<phonema>/" are listed, at most 1000 per page.
		opt.setPrefix(phonema + "/");
		opt.setMaxKeys(1000);
		try {
			Long cloud_space_size = 0L;
			ListObjectResult result;
			// Pages are fetched until the result is no longer truncated, and each next marker is
			// carried forward; for example, pages of 1000 and 200 objects add all 1200 sizes into
			// cloud_space_size.
			do {
				result = bucket.listObjectsInBucket(opt);
				Log.e("msgs", "[size]: "+result.getObjectInfoList().size());
				for (ListObjectResult.ObjectInfo ele: result.getObjectInfoList()) {
					Log.e("msgs", "[文件名] ： "+ele.getObjectKey());
					cloud_space_size = cloud_space_size + ele.getSize();
				}
				opt.setMarker(result.getNextMarker());
			} while (result.isTruncated());
			// The flag and the size are written only after every page is read. On an OSSException
			// neither is set, so the commit in finally leaves them as they were, and the fetch is
			// tried again on the next onCreate.
			cloudEditor.putInt("getMusicAlbun_size",1);// 1 获得过
			cloudEditor.putLong("cloud_musicalbum_space_size",cloud_space_size);
		} catch (OSSException ossException) {
			// 处理异常行为
			Log.e("msgs", "listObjectsInBucket 异常"+ossException.getMessage());
		}finally {
			cloudEditor.commit();
		}
	}
}
