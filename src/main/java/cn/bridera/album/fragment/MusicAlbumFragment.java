/*
 * Shows the user's music albums in a grid whose last cell is an "add album" entry, and fetches the
 * user's albums from the cloud. onCreate sizes the cells, stores the application object and
 * creates the photo folder. onCreateView wires the grid, reads the device ID and starts X5 core
 * preloading. onResume reloads the list from the local database and, while the ISgetMusicAlbun
 * setting is still 0, posts the device ID in the background. MusicAlbumListener writes the
 * returned albums into that database and rebuilds the same list the adapter shows.
 */
package cn.bridera.album.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.bridera.album.R;
import cn.bridera.album.activity.MusicAlbumChoseStyleActivity;
import cn.bridera.album.activity.MusicAlbumShowWebActivity;
import cn.bridera.album.adapter.MusicAlbumAdapter;
import cn.bridera.album.cloud.CloudLoginActivity;
import cn.bridera.album.cloud.CloudUploadUtils;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.database.MusicAlbumDatabase;
import cn.bridera.album.domian.Musicalbum;
import cn.bridera.album.service.FirstLoadingX5Service;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicAlbumFragment extends Fragment {

	private MusicAlbumAdapter albumAdapter;
	private Boolean islogin;
	private 	MusicAlbumDatabase mAlbumDatebase  ;
	private int album_height,image_height,image_width;
	private GridView albumGridView;
	/**
	 * The adapter holds this same list. Every reload clears and refills it, then calls
	 * notifyDataSetChanged, and never replaces it. The last element is the placeholder "add"
	 * entry.
	 */
	private List<Musicalbum> musicalbum_list ;
	Musicalbum musicalbum;
	    /**
	     * Device ID sent to the cloud. It starts empty, so it is read from TelephonyManager on the
	     * first onCreateView and kept after that.
	     */
	    String szImei = "";
	/** 账户设置信息存储 */
	private SharedPreferences cloudSetting;
	/** 编辑用户账户设置信息 */
	private SharedPreferences.Editor cloudEditor;
	private static final String SCBZ_PHONEMA_PARAMS_KEY = "MusicAlbumPhoneMa";
	/**
	 * Written from the X5 pre-init callback; volatile so the write is seen by other threads.
	 */
	private volatile boolean isX5WebViewEnabled = false; 
	   /**
	    * Folder under external storage, created in onCreate if it is absent.
	    */
	   private String photopath =Environment.getExternalStorageDirectory().getPath()
	    		+ File.separator + ".bridera"
	    		+ File.separator + "album";
	   private AlbumApplication app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must run first: it sets app and the three sizes that onCreateView passes to the adapter
		 // and that MakeMusicAlbum relies on through app.
		 compute();
		 cloudSetting = CloudUtils.getCloudSetting(getActivity());
		 cloudEditor = CloudUtils.getCloudEditor(getActivity());
		 musicalbum_list = new  ArrayList<Musicalbum>();
		 //创建文件夹
		 File dir = new File(photopath);
		 // mkdirs also creates missing parent folders such as ".bridera"; its result is not
		 // checked.
		 if (!dir.exists())
			 dir.mkdirs();
	}
	
	 
	 
	 
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		 Utils.i("main onCreateView") ;
		 View view = inflater.inflate(R.layout.activity_music_album, container, false);
		  albumGridView = (GridView) view.findViewById(R.id.music_album_gridview);
		  albumAdapter =  new MusicAlbumAdapter(getActivity(), musicalbum_list, album_height, image_height, image_width);
		  albumGridView.setAdapter(albumAdapter);
			
		  albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last position is always the placeholder added in onResume or in the
				// listener, so it means "create new" rather than "open".
				if(position == musicalbum_list.size()-1){
					// Example: 20 albums plus the placeholder gives size 21, so creation is
					// refused; 19 plus the placeholder gives 20, so it is allowed.
					if(musicalbum_list.size()>=21){
						Utils.toast(getActivity(), "抱歉，影集不得超过20个！");
					}else{
						 // Login state is reread on each tap, so a login made in
						 // CloudLoginActivity counts once the user comes back.
						 islogin = cloudSetting.getBoolean("islogin", false);
						if(islogin){
							 Intent album = new Intent(getActivity(), MusicAlbumChoseStyleActivity.class);
							 album.putExtra("jumps", 1);
							  startActivity(album);
						}else{
							Toast.makeText(getActivity(), "亲，请登录后再制作音乐影集！", Toast.LENGTH_LONG).show();
							 Intent album = new Intent(getActivity(), CloudLoginActivity.class);
								 startActivity(album);
							
						}
					
					}
				}else{
					//查看影集详情
					Intent album = new Intent(getActivity(), MusicAlbumShowWebActivity.class);
					// Passing the album object as an extra requires Musicalbum to be Serializable
					// or Parcelable.
					album.putExtra("musicalbum",musicalbum_list.get(position));
					startActivity(album);
				
				}
				
			}
		});
			if (null == szImei ||szImei.length() <= 0) {
				TelephonyManager TelephonyMgr = 
						(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
				getActivity();
				szImei = TelephonyMgr.getDeviceId(); 
			}
			
			preinitX5WebCore();
			preinitX5WithService();
		  
		return  view;
	}
 
	 
	 
	 

@Override
public void onResume() {
	super.onResume();
	 //查询数据库中已存在的影集，并加载到页面
	  mAlbumDatebase = new MusicAlbumDatabase(getActivity());
	    musicalbum_list.clear();
	    musicalbum_list.addAll(mAlbumDatebase.findAllMuiscAlbum()) ;
	    //添加一个按钮，作为添加影集的入口
	    musicalbum = new Musicalbum();
	    musicalbum.setTitle("添加影集");
	    musicalbum.setCover("img");
	    musicalbum.setUrl("url");
	    musicalbum_list.add(musicalbum);
	    albumAdapter.notifyDataSetChanged();
	    
	 /** 是否已从云平台获取用户已有影集 */
  	int isGet = cloudSetting.getInt("ISgetMusicAlbun", 0);
  	// 0 means not fetched yet. The flag only becomes 1 on response code 1001, so the request
  	// repeats on every resume until then.
  	if (0 == isGet) {
			getWebMusicAlbum(szImei);
		}
}






	
	
	
	/**
	 * 异步获取影集信息
	 */
	public void getWebMusicAlbum(final String szImei) {
		// Runs on the thread pool instead of AsyncTask's default serial executor.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The result comes back through MusicAlbumListener, not through the returned
				// value, which is always empty.
				MakeMusicAlbum(szImei) ;
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				Utils.i("result"+result);
			
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 云影集真机获取
	 */
	private void MakeMusicAlbum( String szImei) {
		JSONObject obj = new JSONObject();
		try {
			// Request body has the form {"phonema":"<device id>"}.
			obj.put("phonema", "" +  Utils.convertNullStr(szImei));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(SCBZ_PHONEMA_PARAMS_KEY, obj.toString());

		CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
 
		// The URL comes from a string resource through app, which compute() set. No file is given;
		// only paramsMap carries data.
		uploadUtils.upload(0, 0, null, null, app.getString(R.string.select_musicalbum_requestUrl), paramsMap,
				MusicAlbumListener);

	}
	
	

	/**
	 * 获取用户影集
	 */
	private CloudUploadUtils.OnUploadProcessListener MusicAlbumListener = new CloudUploadUtils.OnUploadProcessListener() {

		@Override
		public void onPrepareUpload(long size) {

		}

		@Override
		public void onProcessUpload(int count) {

		}

		@Override
		public void onFinishUpload(int sourceType, int fileType,
				int responseCode, String response, File file) { 
			// Only 1001 is handled. Any other code leaves the flag at 0, so the fetch is retried
			// on the next resume.
			switch (responseCode) {
	
			case 1001://云平台获取用户信息成功
			{
			
				Log.e("msgs", "message==" + response);
				// The flag is committed before parsing, so a response that fails to parse still
				// counts as fetched.
				cloudEditor.putInt("ISgetMusicAlbun", 1);
				cloudEditor.commit();
				try {
					JSONObject json = new JSONObject(response);
				JSONArray fileArray = json.getJSONArray("MusicAlbumJson");
				// Each entry is inserted into the local database. A missing key makes getString or
				// getInt throw, which ends the loop; entries already inserted stay.
				for (int i = 0; i < fileArray.length(); i++) {
					JSONObject jj =(JSONObject) fileArray.get(i);
					 Musicalbum musicalbum = new Musicalbum();
					 musicalbum.setPhonema(jj.getString("phonema"));
					 musicalbum.setTitle(jj.getString("title"));
					 musicalbum.setCreatetime(jj.getString("createtime"));
					 musicalbum.setStyle(jj.getInt("style"));
					 musicalbum.setMusic(jj.getString("music"));
					 musicalbum.setCover(jj.getString("cover"));
					 musicalbum.setUrl(jj.getString("url"));
					 musicalbum.setImagestring( jj.getString("imagestring"));
					 mAlbumDatebase.YuninsertMusicAlbum(musicalbum);
				}
				//解析完毕，重新加载本地数据库
				musicalbum_list.clear();
			    musicalbum_list.addAll(mAlbumDatebase.findAllMuiscAlbum()) ;
			     musicalbum = new Musicalbum();
			    musicalbum.setTitle("添加影集");
			    musicalbum.setCover("img");
			    musicalbum.setUrl("url");
			    musicalbum_list.add(musicalbum);
			    albumAdapter.notifyDataSetChanged();
			
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			default:

			}
		}

	};
	
	/**
	 * 计算影集大小
	 */
	private void compute(){
				app = (AlbumApplication) getActivity().getApplication();
			//获取Actionbar高度
			int actionbarHeight = (int) getResources().getDimension(R.dimen.abs__action_bar_default_height);
			//获取状态栏高度
			int statusHeight = Utils.getStatusHeight(getActivity());
				// Half the space left under two action-bar heights and the status bar, minus 250.
				// Example: height 1920, action bar 96, status 72 gives (1920-192-72)/2-250 = 578.
				album_height = ( app.getHeight() - actionbarHeight*2 -statusHeight)/2-250;
		
		// Continuing the example: (int)(578*0.8) = 462.
		image_height = (int) (album_height * 0.8);
		// Keeps a 130:160 width-to-height ratio using integer maths: 462*130/160 = 375.
		image_width  = image_height*(130)/(160);
	}
	
	/**
	 * 预加载x5内核
	 */ 
	private void preinitX5WithService() {
		Intent intent = new Intent(getActivity(), FirstLoadingX5Service.class);
		getActivity().startService(intent);
	}
	private void preinitX5WebCore() {
		// Pre-init is only requested while the core is not yet initialised.
		if (!QbSdk.isTbsCoreInited()) {
			// preinit只需要调用一次
			QbSdk.preInit(getActivity(), myCallback);// 设置x5初始化完成的回调接口
		}
	}


	private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {
		@Override
		public void onViewInitFinished(boolean arg0) {
			// x5内核初始化完成的回调
				new WebView(getActivity());
			
				isX5WebViewEnabled = true; //如果初始化x5成功，将记录该标志位
			
		}

		@Override
		public void onCoreInitFinished() {
		}
	};
}
