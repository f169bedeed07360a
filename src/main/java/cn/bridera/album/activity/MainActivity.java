/*
 * Runs the album's main screen: four tab fragments, a launch-time password check, storage folder
 * setup, and a startup ad shown over the main content. onCreate reads the "setting" preferences
 * and may hand off to a password screen. Otherwise it creates folders, starts services and shows
 * the main fragment. It wires each tab button to swap its fragment into R.id.main_content, then
 * decides whether to ask for an ad from a daily counter and the stored app_version. Ad results
 * arrive from background tasks or SDK callbacks and switch the three ad overlays against main_rel.
 * Handler messages 4 and 5 close those overlays after a timeout or before an update prompt.
 */
package cn.bridera.album.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.cloud.CloundEncryptService;
import cn.bridera.album.cloud.CopyFileService;
import cn.bridera.album.cloud.SpaceBuyActivity;
import cn.bridera.album.fragment.MainFragment;
import cn.bridera.album.fragment.MusicAlbumFragment;
import cn.bridera.album.fragment.NewPhotoFragment;
import cn.bridera.album.fragment.SettingFragment;
import cn.bridera.album.service.UpdateNewPhotoService;
import cn.bridera.album.util.AppUpdateUtil;
import cn.bridera.album.util.ParamsUpdateUtils;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.Utils.AppInfo;
import cn.bridera.album.view.CircleImageView;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeAD.NativeAdListener;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private RadioGroup mRadioGroup;
	private RadioButton mMainRadioButton, mNewRadioButton,
			mMusicalbumRadioButton, mSettingRadioButton;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * Static, so it is shared by every instance of this activity; onCreate creates it only while
	 * it is still null.
	 */
	public static Tencent mTencent;
	/**
	 * Also passed as the app id to both ad SDK constructors below.
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Full-screen placeholder shown while the startup ad is decided; most ad paths set it GONE
	 * once they finish.
	 */
	ImageView ads_need_bg;
	RelativeLayout ads_change_bg, ads_image_rel, adchina_ads_change_bg,main_rel;
	private CircleImageView headerImg;
	ImageView gdtads_img;
	TextView ads_title, ads_content;
	Button go_ads_button;
	ImageView adchina_gdtads_img;
	private SharedPreferences setting;
	private SharedPreferences cloudSetting;
	/**
	 * Id of the checked tab, read in onCreate and again whenever click() sees one of the four tab
	 * ids.
	 */
	int select;
	/**
	 * Endpoint that showAdchina posts the device form to.
	 */
	private String requestUrl = "http://a.bla01.com/mad.htm";
	String ua;
	/**
	 * Compared with the "status" field of the ad server's JSON reply.
	 */
	public String SUCCESS = "success";
	/**
	 * Time of the back press that last showed the exit toast. Starting at 0 means the first press
	 * always shows the toast, because now minus 0 exceeds 3000 ms.
	 */
	private long exitTime = 0;
	/**
	 * Tracking URL whose entry has et 11, filled by showAdchina and passed on as "posturl" when
	 * the ad image is opened.
	 */
	String actionurl;
	/**
	 * Tracking URL whose entry has et 20, posted when the user closes the ad overlay.
	 */
	String closenurl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		// 整个应用加了密码：从桌面启动时先去验证，验证界面（action 0）通过后再打开这里
		if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction()) && !TextUtils.isEmpty(setting.getString("password", "")) && setting.getInt("password_object", 1) != 0) {
			// password_type 0 selects the text verifier and any other value the gesture one.
			// finish() plus return stop this instance before any views or services are set up.
			startActivity(new Intent(this, setting.getInt("password_type", 1) == 0 ? TextPasswordVerifyActivity.class : GesturePasswordVerifyActivity.class).setAction("0"));
			finish();
			return;
		}
		cloudSetting = CloudUtils.getCloudSetting(MainActivity.this);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_tab_menu);
		mMainRadioButton = (RadioButton) findViewById(R.id.main_tab_menu_main);
		mNewRadioButton = (RadioButton) findViewById(R.id.main_tab_menu_new);
		mMusicalbumRadioButton = (RadioButton) findViewById(R.id.main_tab_menu_musicalbum);
		mSettingRadioButton = (RadioButton) findViewById(R.id.main_tab_menu_setting);
		// This WebView exists only to read the default user agent, which showAdchina later sends
		// as the "ua" field.
		WebView webview = new WebView(this);
		webview.layout(0, 0, 0, 0);
		// 获取默认的ua
		ua = webview.getSettings().getUserAgentString();
		// Besides creating folders, createDirectory also starts UpdateNewPhotoService.
		createDirectory();

		MainFragment mainFragment = new MainFragment();
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		// The tag "main" lets the main-tab listener find and reuse this same fragment instead of
		// creating another.
		transaction.replace(R.id.main_content, mainFragment, "main");
		transaction.addToBackStack(null);
		transaction.commit();
		// Marks that the activity has run at least once; after the first run the flag stays 1.
		if (setting.getInt("NewFirst", 0) == 0) {
			Editor editor = setting.edit();
			editor.putInt("NewFirst", 1);
			editor.commit();
		}
		if (mTencent == null) {
			mTencent = Tencent.createInstance(QQ_APP_ID, this);
		}
		ads_need_bg = (ImageView) this.findViewById(R.id.ads_need_bg);
		ads_change_bg = (RelativeLayout) this
				.findViewById(R.id.ads_change_bg);
		ads_image_rel = (RelativeLayout) this
				.findViewById(R.id.ads_image_rel);
		headerImg = (CircleImageView) findViewById(R.id.ads_head_photo);
		ads_title = (TextView) findViewById(R.id.ads_title);
		ads_content = (TextView) findViewById(R.id.ads_content);
		go_ads_button = (Button) findViewById(R.id.go_ads_button);
		// index is 0, 1 or 2, and the same background goes on both the ad panel and the
		// placeholder so they match.
		int index = (int) (Math.random() * 3);
		ads_change_bg.setBackgroundResource(ads_bg[index]);
		ads_need_bg.setBackgroundResource(ads_bg[index]);
		gdtads_img = (ImageView) findViewById(R.id.gdtads_img);
		adchina_ads_change_bg = (RelativeLayout) this
				.findViewById(R.id.adchina_ads_change_bg);
		adchina_gdtads_img = (ImageView) findViewById(R.id.adchina_gdtads_img);
		main_rel=(RelativeLayout)this.findViewById(R.id.main_rel);
		// 检查更新
		ParamsUpdateUtils.update(this, new ParamsUpdateUtils.UpdateListener() {
			@Override
			public void done(String msg) {
				// When the parameter refresh reports done, the background is reapplied through
				// onResume, and the update check then runs against the app_version that was just
				// stored.
				onResume();
				showUpdateDialog();
			}
		});
		// 获取开屏广告类型等参数,显示开屏广告

		if (setting.getBoolean("isAdsShow", true) && getAdsIsShown()
				&& Utils.isNetworkConnected(MainActivity.this)) {
			// Without app info, versionCode stays at Integer.MAX_VALUE, which is above any stored
			// app_version, so the ad is skipped.
			int versionCode = Integer.MAX_VALUE;
			AppInfo appInfo = Utils.getAppInfo(MainActivity.this);
			if (null != appInfo) {
				versionCode = appInfo.versionCode;
			}

			// Ads show only when the installed version is not older than the stored app_version.
			// For example, installed 12 with stored 12 shows the ad, while installed 12 with
			// stored 11 just hides the placeholder.
			if (versionCode <= setting.getInt("app_version", 0)) {
				showItstAds();

			} else if (versionCode > setting.getInt("app_version", 0)) {
				ads_need_bg.setVisibility(View.GONE);
			} else {
				ads_need_bg.setVisibility(View.GONE);
			}
		} else {
			ads_need_bg.setVisibility(View.GONE);
		}

		select = mRadioGroup.getCheckedRadioButtonId();
		// Each tab listener acts only when its button becomes checked; the RadioGroup also fires
		// for the button that was unchecked. Each switch reuses the fragment found by tag and adds
		// a back-stack entry.
		mMainRadioButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							MainFragment mainFragment = (MainFragment) manager
									.findFragmentByTag("main");
							if (null == mainFragment) {
								mainFragment = new MainFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.main_content,
									mainFragment, "main");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}
				});
		mNewRadioButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {

							NewPhotoFragment newPhotoFragment = (NewPhotoFragment) manager
									.findFragmentByTag("new");
							if (null == newPhotoFragment) {
								newPhotoFragment = new NewPhotoFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.main_content,
									newPhotoFragment, "new");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}
				});
		mMusicalbumRadioButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							MusicAlbumFragment musicalbumFragment = (MusicAlbumFragment) manager
									.findFragmentByTag("musicalbum");
							if (null == musicalbumFragment) {
								musicalbumFragment = new MusicAlbumFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.main_content,
									musicalbumFragment, "musicalbum");
							transaction.addToBackStack(null);
							transaction.commit();
						}
					}
				});
		mSettingRadioButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							SettingFragment settingFragment = (SettingFragment) manager
									.findFragmentByTag("setting");
							if (null == settingFragment) {
								settingFragment = new SettingFragment();
							}
							transaction = manager.beginTransaction();
							transaction.replace(R.id.main_content,
									settingFragment, "setting");
							transaction.addToBackStack(null);
							transaction.commit();
							// For a logged-in user with cloud_space_web set, the days until
							// cloud_space_date are computed. If parsing fails, date keeps the
							// current time, so the due date becomes today. The dialog appears
							// whenever fewer than 30 days remain, including zero or negative.
							Boolean islogin=cloudSetting.getBoolean("islogin", false);
							if(islogin&&cloudSetting.getBoolean("cloud_space_web", false)){
								Calendar todayCal=Calendar.getInstance();
								Calendar dueCal=(Calendar)todayCal.clone();
								String dateStr=cloudSetting.getString("cloud_space_date", "");
								Date date=new Date();
								try {
									date = Utils.yyyynMyddr.parse(dateStr);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								dueCal.setTime(date);
								int days=Utils.getDays(todayCal, dueCal);
								if(days<30){
								showSpaceBuyDialog(days);
								}
							}
						}
					}
				});

		// Started on every creation; onDestroy checks whether it is still running.
		Intent service = new Intent(MainActivity.this, CopyFileService.class);
		startService(service);
	}

	@SuppressLint("InflateParams")
	private void showSpaceBuyDialog(int days) {
		final Dialog dialog = new Dialog(MainActivity.this,
				R.style.date_picker_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.view_spacebuy_tips_dialog, null);
		LinearLayout renewal_now_line = (LinearLayout) view.findViewById(R.id.renewal_now_line);
		LinearLayout rate_nexttime_line = (LinearLayout) view.findViewById(R.id.rate_nexttime_line);
		TextView space_buy_tips_title=(TextView)view.findViewById(R.id.space_buy_tips_title);
		if(days<=0){
			space_buy_tips_title.setText(getString(R.string.cloud_space_end_data));
		}else{
		space_buy_tips_title.setText("“您的云空间将在"+days+"日后到期，请及时续费。”");
		}
		renewal_now_line.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						SpaceBuyActivity.class);
				// NEW_TASK is added to the start of SpaceBuyActivity, which gets "service" set to
				// false; the dialog is dismissed after the start.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("service", false);
				startActivity(intent);
				dialog.dismiss();
			}});
		rate_nexttime_line.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();		
			}			
		});
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a background chosen in settings takes effect when the user
		// returns here.
		setBackground();
	}

	/**
	 * Shared click handler that dispatches on the view id.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.close_ads:
			ads_change_bg.setVisibility(View.GONE);
			main_rel.setVisibility(View.VISIBLE);
			break;
		case R.id.adchina_gdtads_img:
			Intent intent_ads = new Intent(MainActivity.this,
					AlbumWebShowActivity.class);
			// The opened page gets the creative's "eu" action URL as picurl and the et 11 tracking
			// URL as posturl.
			intent_ads.putExtra("picurl", this.picactionurl);
			intent_ads.putExtra("posturl", this.actionurl);
			startActivity(intent_ads);
			adchina_ads_change_bg.setVisibility(View.GONE);
			main_rel.setVisibility(View.VISIBLE);
			break;

		case R.id.adchina_close_ads:
			adchina_ads_change_bg.setVisibility(View.GONE);
			main_rel.setVisibility(View.VISIBLE);
			// Closing the overlay reports the et 20 tracking URL in the background.
			PostAdchinaAds(closenurl);
			break;
		default:
			break;
		// A tab click only records the newly checked id; the fragment swap itself happens in the
		// radio listeners set in onCreate.
		case R.id.main_tab_menu_main:
		case R.id.main_tab_menu_new:
		case R.id.main_tab_menu_musicalbum:
		case R.id.main_tab_menu_setting:
			select = mRadioGroup.getCheckedRadioButtonId();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If either ad overlay is visible, Back closes both and shows main_rel instead of
			// exiting.
			if (ads_change_bg.getVisibility() == View.VISIBLE
					|| adchina_ads_change_bg.getVisibility() == View.VISIBLE) {
				ads_change_bg.setVisibility(View.GONE);
				main_rel.setVisibility(View.VISIBLE);
				adchina_ads_change_bg.setVisibility(View.GONE);
			} else {
				// A second press within 3 seconds exits. For example, presses at t and t+2000 ms
				// finish the activity, while a press at t+4000 ms shows the toast again and resets
				// the timer.
				if ((System.currentTimeMillis() - exitTime) > 3000) {
					Utils.toast(this, R.string.press_again_to_exit);
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			// Returning true consumes Back so the framework does not also pop the fragment back
			// stack or finish.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Creates .bridera/album and .bridera/database under the external storage root, plus
	 * DCIM/.bridera/album, each album folder holding an empty .nomedia file that tells the media
	 * scanner to skip it.
	 */
	private void createDirectory() {
		String path = Environment.getExternalStorageDirectory().getPath();
		String dcim_path = Environment.getExternalStorageDirectory().getPath();
		File fileDir = new File(path + File.separator + ".bridera"
				+ File.separator + "album");
		File file = new File(path + File.separator + ".bridera"
				+ File.separator + "album" + File.separator + ".nomedia");
		File database = new File(path + File.separator + ".bridera"
				+ File.separator + "database");
		File dcimfileDir = new File(dcim_path + File.separator
				+ Environment.DIRECTORY_DCIM + File.separator + ".bridera"
				+ File.separator + "album");
		File dcimfile = new File(dcim_path + File.separator
				+ Environment.DIRECTORY_DCIM + File.separator + ".bridera"
				+ File.separator + "album" + File.separator + ".nomedia");

		// Folders are made before the .nomedia files because createNewFile needs the parent to
		// exist; a failed mkdirs is not checked, and a failed file creation is only logged.
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		if (!database.exists()) {
			database.mkdirs();
		}
		if (!dcimfileDir.exists()) {
			dcimfileDir.mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Utils.i("创建目录异常 " + e.toString());
				e.printStackTrace();
			}
		}
		if (!dcimfile.exists()) {
			try {
				dcimfile.createNewFile();
			} catch (IOException e) {
				Utils.i("创建目录异常 " + e.toString());
				e.printStackTrace();
			}
		}
		Intent service = new Intent(MainActivity.this,
				UpdateNewPhotoService.class);
		startService(service);
	}

	private void showItstAds() {
		// ads_app_type chooses the provider. Types 0, 2, 7 and 8 just hide the placeholder, 1
		// posts to requestUrl, 9 loads a native ad shown full screen, and 10 loads an
		// interstitial. Type 6 and unknown values leave the placeholder as it is.
		int type = setting.getInt("ads_app_type", 0);
		Log.e("msgs", "showItstAds:" + type);
		switch (type) {
		case 0:
			ads_need_bg.setVisibility(View.GONE);
			break;
		case 1:// 亿动广告通图文
			showAdchina();
			break;
		case 2:
			ads_need_bg.setVisibility(View.GONE);
			break;
		case 6:// admob广告(谷歌)
			Log.e("msgs", "谷歌Admob");
			break;
		case 7:
			ads_need_bg.setVisibility(View.GONE);
			break;
		case 8:// InMobi广告
			Log.e("msgs", "InMobi");
			ads_need_bg.setVisibility(View.GONE);
			break;
		case 9:
			Utils.i("广点通自定义原生作为开屏");
			showSelfGDTFullAds();
			break;
		case 10:
			// The placeholder is hidden immediately here, because the interstitial is shown in its
			// own window when it arrives.
			showAdsGDT();
			ads_need_bg.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Fire-and-forget POST to a tracking URL. The reply body is read and discarded, errors are
	 * only logged, and the result is always true. THREAD_POOL_EXECUTOR keeps it from queueing
	 * behind other AsyncTasks.
	 */
	private void PostAdchinaAds(String requestURL) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpPost post = new HttpPost(requestURL);
					HttpClient httpClient = CloudUtils.getNewHttpClient();
					HttpResponse response = httpClient.execute(post);
					EntityUtils.toString(response.getEntity());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("msgs", "上传string异常" + e.toString());
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean res) {
				super.onPostExecute(res);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showAdchina() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpPost post = new HttpPost(requestUrl);
					String bn = android.os.Build.BRAND;// 手机品牌
					String mn = android.os.Build.MODEL;// 手机型号
					String os = android.os.Build.VERSION.RELEASE;// 系统版本
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					String net = info.getTypeName();
					TelephonyManager tm = (TelephonyManager) MainActivity.this
							.getSystemService(TELEPHONY_SERVICE);
					String szImei = tm.getDeviceId();
					String ts = "" + System.currentTimeMillis() + "";
					String vk = Utils
							.getMd5LowValue("YOUR_ADCHINA_SIGN_KEY"
									+ "|" + szImei + "|" + ts);
					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
					paramsList.add(new BasicNameValuePair("aid", "YOUR_ADCHINA_AID"));
					paramsList.add(new BasicNameValuePair("bn", bn));// 手机品牌
					paramsList.add(new BasicNameValuePair("mn", mn));// 手机型号
					paramsList.add(new BasicNameValuePair("os", "Android%20"
							+ os));
					paramsList.add(new BasicNameValuePair("rs", width + "x"
							+ height));// 分辨率
					paramsList.add(new BasicNameValuePair("net", net));// 联网方式
					paramsList.add(new BasicNameValuePair("mnc", "00"));
					paramsList.add(new BasicNameValuePair("ut", "imei"));
					paramsList.add(new BasicNameValuePair("imei", szImei));// IMEI号
					paramsList.add(new BasicNameValuePair("anid", Utils
							.getMd5LowValue(szImei)));// anid
					paramsList.add(new BasicNameValuePair("ua", ua));
					// Requested creative size, fixed at 640x960 whatever the screen size.
					paramsList.add(new BasicNameValuePair("aw", "640"));// 图片宽度
					paramsList.add(new BasicNameValuePair("ah", "960"));// 图片高度
					paramsList.add(new BasicNameValuePair("mnd", "15"));
					paramsList.add(new BasicNameValuePair("mxd", "30"));
					paramsList.add(new BasicNameValuePair("ts", ts));// ts
					paramsList.add(new BasicNameValuePair("ver", "1.0.0"));// 版本号
					post.setHeader("vk", vk);
					post.setEntity(new UrlEncodedFormEntity(paramsList,
							HTTP.UTF_8));
					HttpClient httpClient = CloudUtils.getNewHttpClient();
					HttpResponse response = httpClient.execute(post);
					String netresult = EntityUtils
							.toString(response.getEntity());
					// Only an HTTP 200 reply whose status equals SUCCESS counts. Any exception,
					// including a missing JSON key or an empty array, ends in false.
					if (response.getStatusLine().getStatusCode() == 200) {
						JSONObject jsonObject = new JSONObject(netresult);
						String msg = jsonObject.getString("status");
						if (msg.equals(SUCCESS)) {
							JSONArray jsonObjectc = new JSONArray(
									jsonObject.getString("creative"));
							JSONObject jsonObjecta = (JSONObject) jsonObjectc
									.get(0);
							// Only the first creative and its first action are used; "url" becomes
							// the image and "eu" the page opened on click.
							picurl = jsonObjecta.getString("url");
							JSONArray jsonObjectaction = new JSONArray(
									jsonObjecta.getString("action"));
							JSONObject jsonaction = (JSONObject) jsonObjectaction
									.get(0);
							picactionurl = jsonaction.getString("eu");
							JSONArray jsonObjectt = new JSONArray(
									jsonObjecta.getString("tracking"));
							// Each tracking entry is sorted by its "et" code into zsurl (2),
							// actionurl (11) or closenurl (20), taking the first URL of its "tku"
							// array; other codes are ignored.
							for (int i = 0; i < jsonObjectt.length(); i++) {
								JSONObject json = (JSONObject) jsonObjectt
										.get(i);
								int actions = json.getInt("et");

								JSONArray jsonObjectas = new JSONArray(
										json.getString("tku"));
								if (actions == 2) {
									zsurl = (String) jsonObjectas.get(0);
									Log.e("msgs", "zsurl:" + zsurl);
								} else if (actions == 11) {

									actionurl = (String) jsonObjectas.get(0);
								} else if (actions == 20) {

									closenurl = (String) jsonObjectas.get(0);
								}
							}
							// The overlays are switched in onPostExecute, on the main thread.
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("msgs", "上传string异常" + e.toString());
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean res) {
				super.onPostExecute(res);
				// On success the ad overlay covers main_rel, which is made INVISIBLE rather than
				// GONE so its layout is kept; on failure main_rel stays visible.
				adchina_ads_change_bg.setVisibility(res ? View.VISIBLE : View.GONE);
				main_rel.setVisibility(res ? View.INVISIBLE : View.VISIBLE);
				int aheight = Utils.getHeight(MainActivity.this);
				// The image box keeps a 2:3 ratio plus 36 px. For example, a height of 1920 gives
				// 1920*2/3 + 36 = 1316 px wide.
				int awidth = (aheight*2 / 3) + 36;
				Picasso.with(MainActivity.this)
						.load(picurl)
						.placeholder(R.drawable.transparent)
						.error(R.drawable.transparent).resize(awidth, aheight)
						.centerCrop().into(adchina_gdtads_img);
				// The et 2 tracking URL is reported once the reply is handled, and the placeholder
				// is hidden on either outcome.
				PostAdchinaAds(zsurl);
				ads_need_bg.setVisibility(View.GONE);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static final String SELF_GDTADS_ID = "YOUR_GDT_NATIVE_POS_ID"; // 原生广告广告位ID

	/**
	 * Asks the native SDK for ads and fills the custom full-screen panel with a randomly chosen
	 * one. A 4-second timer then sends message 4 so the panel is dropped if nothing was shown.
	 */
	private void showSelfGDTFullAds() {
		NativeAD nativeAD = new NativeAD(this, QQ_APP_ID, SELF_GDTADS_ID,
				new NativeAdListener() {

					@Override
					public void onADLoaded(List<NativeADDataRef> refs) {
						// The daily ad counter below is bumped even when refs is empty.
						if (refs.size() > 0) {
							ads_change_bg.setVisibility(View.VISIBLE);
							ads_title.setVisibility(View.VISIBLE);
							main_rel.setVisibility(View.INVISIBLE);
							// random lies in 0..size-1, so any returned ad can be picked.
							int random = (int) (Math.random() * refs.size());
							final NativeADDataRef adItem = refs.get(random);
							// Tapping either the image or the button forwards the click to the SDK
							// item and then closes the panel.
							gdtads_img.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									if (adItem != null) {
										adItem.onClicked(v);
									}
									ads_change_bg.setVisibility(View.GONE);
									main_rel.setVisibility(View.VISIBLE);
								}
							});
							go_ads_button.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											if (adItem != null) {
												adItem.onClicked(v);
											}
											ads_change_bg.setVisibility(View.GONE);
											main_rel.setVisibility(View.VISIBLE);
										}
									});
							if (this != null) {
								// Width is the screen width minus four 5 dp margins, and height
								// keeps 16:9. For example, 1080 px at 3x density gives 1080 - 60 =
								// 1020 wide and 1020*9/16 = 573 high.
								int width = Utils.getWidth(MainActivity.this)
										- Utils.dipToPX(MainActivity.this, 5)
										* 4;
								int height = (width * 9 / 16);
								Picasso.with(MainActivity.this)
										.load(adItem.getImgUrl())
										.placeholder(R.drawable.transparent)
										.error(R.drawable.transparent)
										.resize(width, height).centerCrop()
										.into(gdtads_img);
								Picasso.with(MainActivity.this)
										.load(adItem.getIconUrl())
										.error(R.drawable.transparent)
										.into(headerImg);
								ads_title.setText(adItem.getTitle());
								ads_content.setText(adItem.getDesc());
							}
							// Exposure is reported against ads_image_rel, the container the ad is
							// drawn in.
							adItem.onExposured(ads_image_rel);
						}
						setAdsIsShown();
						ads_need_bg.setVisibility(View.GONE);
					}

					@Override
					public void onNoAD(int errcode) {
						// On no ad or an error, the panel and placeholder are hidden and main_rel
						// is shown, without touching the daily counter.
						Log.e("msgs", "onNoAD");
						ads_change_bg.setVisibility(View.GONE);
						main_rel.setVisibility(View.VISIBLE);
						ads_need_bg.setVisibility(View.GONE);
					}

					@Override
					public void onADError(NativeADDataRef adItem, int errcode) {
						Log.e("msgs", "onADError");
						ads_change_bg.setVisibility(View.GONE);
						main_rel.setVisibility(View.VISIBLE);
						ads_need_bg.setVisibility(View.GONE);
					}

					@Override
					public void onADStatusChanged(NativeADDataRef adItem) {

					}
				});
		// Requests 10 ads; the loaded list is what onADLoaded picks from.
		nativeAD.loadAD(10);
		// Message 4 hides the panel only while ads_title is still GONE. onADLoaded makes ads_title
		// VISIBLE once it shows an ad, so a shown ad is left in place.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}, 4 * 1000);
	}

	private void showAdsGDT() {
		// The interstitial is displayed as soon as it is received, and only then is the daily
		// counter bumped; a failed load is only logged.
		Utils.i("gdt");
		final InterstitialAD iad = new InterstitialAD(MainActivity.this,
				QQ_APP_ID, "YOUR_GDT_INTERSTITIAL_POS_ID");
		iad.setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onNoAD(int arg0) {
				Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + arg0);
			}

			@Override
			public void onADReceive() {
				Utils.i("Intertistial AD Received");
				iad.show();
				setAdsIsShown();
			}
		});
		iad.loadAD();
	}

	private void showInmobiNative() {
	}

	private void showAdmob() {
	}

	/**
	 * Prompts only when the installed version is strictly older than app_version; with equal
	 * versions the startup ad runs and no prompt appears. Message 5 clears the ad overlays before
	 * AppUpdateUtil shows its prompt.
	 */
	private void showUpdateDialog() {
		if (Utils.isNetworkConnected(MainActivity.this)) {
			int versionCode = Integer.MAX_VALUE;
			AppInfo appInfo = Utils.getAppInfo(MainActivity.this);
			if (null != appInfo) {
				versionCode = appInfo.versionCode;
			}

			if (versionCode < setting.getInt("app_version", 0)) {
				int alarmCount = setting.getInt("app_alarm_count", 0);
				// ForcedUpdate 1 prompts every time without touching the counter. Otherwise every
				// call adds 1 to app_alarm_count, and the prompt appears at counts 0 through 5,
				// then at 16, 32, 48 and so on; counts 6 to 15 stay silent.
				if (setting.getInt("ForcedUpdate", 0) == 1) {
					Message msg = Message.obtain();
					msg.what = 5;
					handler.sendMessage(msg);
					AppUpdateUtil.update(this, false);
				} else if (alarmCount % 16 == 0) {
					Editor editor = setting.edit();
					editor.putInt("app_alarm_count", alarmCount + 1);
					editor.commit();
					Message msg = Message.obtain();
					msg.what = 5;
					handler.sendMessage(msg);
					AppUpdateUtil.update(this, false);
				} else if (alarmCount > 5) {
					Editor editor = setting.edit();
					editor.putInt("app_alarm_count", alarmCount + 1);
					editor.commit();
				} else {
					Editor editor = setting.edit();
					editor.putInt("app_alarm_count", alarmCount + 1);
					editor.commit();
					Message msg = Message.obtain();
					msg.what = 5;
					handler.sendMessage(msg);
					AppUpdateUtil.update(this, false);
				}
			}
		}
	}

	/**
	 * A missing ads_date defaults to today, so a first run reads as today with 0 shows and returns
	 * true. For example, today with ads_times 3 returns false, while any earlier date returns
	 * true.
	 */
	private boolean getAdsIsShown() {
		Calendar today = Calendar.getInstance();
		String dateStr = setting.getString("ads_date",
				Utils.yMd.format(today.getTime()));
		if (!dateStr.equals(Utils.yMd.format(today.getTime()))
				|| (dateStr.equals(Utils.yMd.format(today.getTime())) && setting
						.getInt("ads_times", 0) < 3)) {
			return true;
		}
		return false;
	}

	/**
	 * The stored date is read before it is overwritten. A new day restarts the count at 1; the
	 * same day adds 1.
	 */
	private void setAdsIsShown() {
		Calendar today = Calendar.getInstance();
		Editor editor = setting.edit();
		String dateStr = setting.getString("ads_date",
				Utils.yMd.format(today.getTime()));
		if (!dateStr.equals(Utils.yMd.format(today.getTime()))) {
			editor.putInt("ads_times", 1);
		} else {
			editor.putInt("ads_times", setting.getInt("ads_times", 0) + 1);
		}
		editor.putString("ads_date", Utils.yMd.format(today.getTime()));
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("msgs", "onDestroy退出应用");
		// This name must match CopyFileService's full class name. The encrypt service is started
		// with "compress" 0 only when the copy service is no longer running.
		String serviceName = "cn.bridera.album.cloud.CopyFileService";
		boolean iscopyrun = CloudUtils.isServiceRunning(this, serviceName);
		if (!iscopyrun) {
			Intent compressservice = new Intent(MainActivity.this,
					CloundEncryptService.class);
			compressservice.putExtra("compress", 0);
			startService(compressservice);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		default:
			break;
		}
	}

	/**
	 * If the file at the stored "bg" path exists, it is decoded as the background of R.id.main;
	 * otherwise the default activity_bg drawable is used.
	 */
	private void setBackground() {
		View view = findViewById(R.id.main);
		String bg = getSharedPreferences("setting", MODE_PRIVATE).getString("bg", "");
		File file = new File(bg);
		if (file.exists()) {
			view.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(bg)));
		} else {
			view.setBackgroundResource(R.drawable.activity_bg);
		}
	}
	
	/**
	 * Ad backgrounds picked at random in onCreate.
	 */
	int[] ads_bg ={R.drawable.gdt_ad_bg1,R.drawable.gdt_ad_bg2,R.drawable.gdt_ad_bg3,R.drawable.gdt_ad_bg4};

	String nativeContent = "no-content";
	/**
	 * picurl, picactionurl and zsurl are written by showAdchina's background step and read in its
	 * onPostExecute, which AsyncTask runs after doInBackground finishes.
	 */
	String picurl = null;
	String picactionurl = null;
	String zsurl = null;	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread and may touch views. Message 4 is the native-ad timeout and message 5 clears overlays
	 * before an update prompt.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				if (ads_title.getVisibility() == View.GONE) {
					ads_change_bg.setVisibility(View.GONE);
					main_rel.setVisibility(View.VISIBLE);
					ads_need_bg.setVisibility(View.GONE);
				}
				break;
			case 5:
				ads_change_bg.setVisibility(View.GONE);
				main_rel.setVisibility(View.VISIBLE);
				ads_need_bg.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
