/*
 * Builds the settings screen from four rounded lists, each filled from a string-array resource and
 * handled by a click listener that switches on the row position to open an activity, show a dialog
 * or change a stored preference. Local options live in the "setting" preferences, and login state
 * and the user record are read from the cloud preferences. onCreate loads the user id and device
 * id, onCreateView wires the lists and avatar, and onResume refreshes login state and the avatar.
 * Buying ad removal goes through Alipay or a WeChat prepay request, then uploadPayInfo reports the
 * purchase and turns the ad flag off.
 */
package cn.bridera.album.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridera.album.R;
import cn.bridera.album.activity.AboutUsActivity;
import cn.bridera.album.activity.AlbumManagerActivity;
import cn.bridera.album.activity.BackupIntoComputerActivity;
import cn.bridera.album.activity.ChineseCalendarActivity;
import cn.bridera.album.activity.FavoriteActivity;
import cn.bridera.album.activity.GesturePasswordVerifyActivity;
import cn.bridera.album.activity.PasswordManagerActivity;
import cn.bridera.album.activity.RecommandBackgroundActivity;
import cn.bridera.album.activity.SystemAlbumFolderActivity;
import cn.bridera.album.activity.TextPasswordVerifyActivity;
import cn.bridera.album.adapter.SettingAdapter;
import cn.bridera.album.cloud.CloudLoginActivity;
import cn.bridera.album.cloud.CloudSyncActivity;
import cn.bridera.album.cloud.CloudUploadUtils;
import cn.bridera.album.cloud.CloudUploadUtils.OnUploadProcessListener;
import cn.bridera.album.cloud.CloudUtils;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.pay.Alipay;
import cn.bridera.album.pay.Alipay.ResultListener;
import cn.bridera.album.util.AppUpdateUtil;
import cn.bridera.album.util.DataCleanManager;
import cn.bridera.album.util.Utils;
import cn.bridera.album.view.CircleImageView;
import cn.bridera.album.view.CornerListView;
import cn.bridera.album.wxapi.Util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
	/**
	 * Four lists in screen order; positions in each listener below must match the order of items
	 * in the matching setting_items_N array, so reordering an array changes which action a row
	 * triggers.
	 */
	private CornerListView mCornerListView_1;
	private CornerListView mCornerListView_2;
	private CornerListView mCornerListView_3;
	private CornerListView mCornerListView_4;
	private SettingAdapter mSettingAdapter_1;
	private SettingAdapter mSettingAdapter_2;
	private SettingAdapter mSettingAdapter_3;
	private PhotoDatabase mPhotoDatabase;
	/**
	 * Local preferences holding the password, browse mode, remarks, ad and payment flags; the
	 * shared editor field writes to this same store from the dialog, onResume and the upload
	 * callback.
	 */
	private SharedPreferences setting;
	private List<Photo> list;
	private AlertDialog dialog;
	private Editor editor;
	private CircleImageView headerImg, headerImg_text;
	/**
	 * Boxed flag set in onResume and on the sync row; the avatar click handlers unbox it, so they
	 * rely on onResume having run first.
	 */
	private Boolean islogin;

	// 购买去广告的金额
	private int ads_price = 12;
	/**
	 * userId comes from the cloud user record and szImei from the telephony service in onCreate;
	 * both are sent with the ad-removal purchase in uploadPayInfo.
	 */
	private String userId = "";
	String szImei = "";
	private ProgressDialog mDialog;
	private static final String ROOT_URL = "https://www.albumhost.example/AlbumSystem/";
	private static final String HEADER_URL = "/headphoto/";
	private IWXAPI api;
	/**
	 * Parsed unified-order response handed from GetPrepayIdTask.onPostExecute to genPayReq, which
	 * reads its "prepay_id" entry.
	 */
	Map<String, String> resultunifiedorder;
	private SharedPreferences cloudSetting;

	/**
	 * Runs before onCreateView, so the preferences, editor, userId and szImei are ready before any
	 * list is wired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.i("setting onCreate");
		cloudSetting = CloudUtils.getCloudSetting(getActivity());
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
		cloudSetting = CloudUtils.getCloudSetting(getActivity());
		String message = null;
		try {
			message = cloudSetting.getString("user_information", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The stored user record is a JSON object whose "numbers" field is the user id; an
			// empty or malformed record throws JSONException, which is caught and leaves userId as
			// "".
			userId = new JSONObject(message).getString("numbers");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 获取手机IMEI
		if (szImei == null || szImei.length() <= 0) {

			getActivity();
			// szImei starts as "", so this branch runs on every onCreate and reads the device id
			// from the telephony service.
			TelephonyManager TelephonyMgr = (TelephonyManager) getActivity().getSystemService(
					Context.TELEPHONY_SERVICE);
			szImei = TelephonyMgr.getDeviceId();

		}

	}

	/**
	 * Inflates the layout, binds the four lists to adapters and installs one position-based click
	 * listener per list plus the two avatar handlers.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.i("setting onCreateView");
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		mCornerListView_1 = (CornerListView) view.findViewById(R.id.fragment_setting_listview_1);
		mSettingAdapter_1 = new SettingAdapter(getActivity(), getResources().getStringArray(
				R.array.setting_items_1));
		mCornerListView_1.setAdapter(mSettingAdapter_1);
		mCornerListView_2 = (CornerListView) view.findViewById(R.id.fragment_setting_listview_2);
		mSettingAdapter_2 = new SettingAdapter(getActivity(), getResources().getStringArray(
				R.array.setting_items_2));
		mCornerListView_2.setAdapter(mSettingAdapter_2);

		mCornerListView_3 = (CornerListView) view.findViewById(R.id.fragment_setting_listview_3);
		mSettingAdapter_3 = new SettingAdapter(getActivity(), getResources().getStringArray(
				R.array.setting_items_3));
		mCornerListView_3.setAdapter(mSettingAdapter_3);

		mCornerListView_4 = (CornerListView) view.findViewById(R.id.fragment_setting_listview_4);
		mCornerListView_4.setAdapter(new SettingAdapter(getActivity(), getResources().getStringArray(
				R.array.setting_items_4)));

		// First group: 0 opens the lunar calendar, 1 opens cloud sync or login depending on login
		// state, 2 opens favorites.
		mCornerListView_1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent chineseCalendar = new Intent(getActivity(), ChineseCalendarActivity.class);
					startActivity(chineseCalendar);
					break;
				case 1:
					// Re-read here because the login state may have changed since the last
					// onResume.
					islogin = cloudSetting.getBoolean("islogin", false);
					if (islogin) {
						Intent intent = new Intent(getActivity(), CloudSyncActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), CloudLoginActivity.class);
						startActivity(intent);
					}

					break;
				case 2:
					Intent favorite = new Intent(getActivity(), FavoriteActivity.class);
					startActivity(favorite);
					break;
				default:
					break;
				}
			}
		});

		// Second group: 0 background picker, 1 album manager, 2 browse-mode dialog, 3 password
		// verify or setup, 4 remarks toggle.
		mCornerListView_2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent background = new Intent(getActivity(), RecommandBackgroundActivity.class);
					getActivity().startActivity(background);
					break;
				case 1:
					Intent album_manage = new Intent(getActivity(), AlbumManagerActivity.class);
					getActivity().startActivity(album_manage);
					break;
				case 2:
					showdialogBigPic();
					break;
				case 3:
					// 如果已设置密码
					if (!TextUtils.isEmpty(setting.getString("password", ""))) {
						// 获取密码类型：1、手势密码 0、文字密码
						Intent intent = null;
						// Type 0 opens the text-password verifier and type 1, the default when
						// unset, opens the gesture verifier.
						switch (setting.getInt("password_type", 1)) {
						case 0:
							intent = new Intent(getActivity(), TextPasswordVerifyActivity.class);
							break;
						case 1:
							intent = new Intent(getActivity(), GesturePasswordVerifyActivity.class);
							break;
						default:
							break;
						}
						// The verifier receives the string "2" as its action, which tells it which
						// flow it was opened from.
						intent.setAction(String.valueOf(2));
						startActivity(intent);
					}
					// 如果未设置密码，则跳转到设置密码页面
					else {
						// 设置密码页面
						Intent password = new Intent(getActivity(), PasswordManagerActivity.class);
						getActivity().startActivity(password);
					}
					break;
				case 4:
					// The checkbox belongs to the clicked row's view, so flipping it updates that
					// row on screen and its new state is then saved as "extra_remarks".
					CheckBox remarks = (CheckBox) view.findViewById(R.id.setting_list_checkbox);
					remarks.setChecked(remarks.isChecked() ? false : true);
					// This local editor shadows the field; both edit the same "setting" store.
					Editor editor = setting.edit();
					editor.putBoolean("extra_remarks", remarks.isChecked());
					editor.commit();
					break;

				default:
					break;
				}
			}
		});

		// Third group: 0 system album folders, 1 clear cache, 2 backup to computer, 3 ad-removal
		// payment.
		mCornerListView_3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent systemAlbum = new Intent(getActivity(), SystemAlbumFolderActivity.class);
					startActivity(systemAlbum);
					break;
				case 1:
					try {
						// Deletes the app cache directory; on an exception no toast is shown, but
						// the list is still refreshed below.
						DataCleanManager.deleteDir(getActivity().getCacheDir());
						Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Redraws the third group after the cache is cleared, whether or not the
					// delete succeeded.
					mSettingAdapter_3.notifyDataSetChanged();
					break;
				case 2:
					Intent backup = new Intent(getActivity(), BackupIntoComputerActivity.class);
					startActivity(backup);
					break;
				case 3:

					// Opens the payment-method dialog; the ad flag itself is changed only after
					// the server answers in uploadPayInfo.
					showdialogPay();

					break;
				default:
					break;
				}
			}
		});
		// Fourth group: 0 feedback e-mail, 1 update check, 2 about page, 3 store rating page.
		mCornerListView_4.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// ACTION_SENDTO with a mailto URI restricts the chooser to e-mail apps.
					Uri emailUri = Uri.parse("mailto:feedback@support.example");
					Intent email = new Intent(Intent.ACTION_SENDTO, emailUri);
					email.putExtra(Intent.EXTRA_SUBJECT,
							getActivity().getResources().getString(R.string.feed_back));
					// The body is prefilled with app version, OS release and device model from
					// getPhoneInfo.
					email.putExtra(Intent.EXTRA_TEXT, getPhoneInfo());
					startActivity(email);
					break;
				case 1:
					AppUpdateUtil.update(getActivity(), true);
					break;
				case 2:
					Intent aboutUsIntent = new Intent(getActivity(), AboutUsActivity.class);
					startActivity(aboutUsIntent);
					break;
					
				case 3:
					Uri rateUri = Uri.parse("market://details?id=cn.bridera.album");
					Intent rate = new Intent(Intent.ACTION_VIEW, rateUri);
					getActivity().startActivity(rate);
					break;
				default:
					break;
				}
			}
		});
		// Both avatar views share the same click rule as list row 1; only one of them is visible
		// at a time, as chosen by showHeaderImage.
		headerImg = (CircleImageView) view.findViewById(R.id.setting_head_photo);
		headerImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin) {
					Intent intent = new Intent(getActivity(), CloudSyncActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), CloudLoginActivity.class);
					startActivity(intent);
				}

			}
		});
		headerImg_text = (CircleImageView) view.findViewById(R.id.setting_head_photo_text);
		headerImg_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islogin) {
					Intent intent = new Intent(getActivity(), CloudSyncActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), CloudLoginActivity.class);
					startActivity(intent);
				}

			}
		});
		return view;
	}

	/**
	 * Refreshes state that other screens may have changed while this fragment was hidden: login,
	 * avatar, the third list's rows and a pending payment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		islogin = cloudSetting.getBoolean("islogin", false);
		showHeaderImage(islogin);
		// A fresh adapter is built so the third list's rows are recreated on each resume, and the
		// field now points at this new adapter for later notify calls.
		mSettingAdapter_3 = new SettingAdapter(getActivity(), getResources().getStringArray(
				R.array.setting_items_3));
		mCornerListView_3.setAdapter(mSettingAdapter_3);
		// "ispayed" is set outside this class; when present the purchase is reported once and the
		// flag is cleared so the next resume does not report it again.
		if (setting.getBoolean("ispayed", false)) {
			uploadPayInfo();
			editor.putBoolean("ispayed", false);
			editor.commit();
		}
		

	}

	/**
	 * Chooses which of the two avatar views to show: logged out, no photo name, or offline with no
	 * local copy all show the default image in the text view; otherwise the image view shows the
	 * local file or the remote one.
	 */
	public void showHeaderImage(Boolean isLogin) {
		if (isLogin) {
			String message = cloudSetting.getString("user_information", "");
			String userId = null;
			String headerImgUrl = null;
			try {
				JSONObject obj = new JSONObject(message);
				userId = obj.getString("numbers");
				headerImgUrl = obj.getString("photo");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A record with no "photo" field also lands here, because the JSONException leaves
			// headerImgUrl null.
			if (TextUtils.isEmpty(headerImgUrl)) {
				headerImg.setVisibility(View.GONE);
				headerImg_text.setVisibility(View.VISIBLE);
				headerImg_text.setBorderWidth(0);
				headerImg_text.setBorderColor(getResources().getColor(R.color.transparent));
				headerImg_text.setImageResource(R.drawable.default_header);
			} else {
				// A cached copy under the header directory, named by the photo field, is decoded
				// directly and needs no network.
				File file = new File(Utils.DIR_HEADER + File.separator + headerImgUrl);
				if (file.exists()) {
					headerImg.setVisibility(View.VISIBLE);
					headerImg_text.setVisibility(View.GONE);
					headerImg.setBorderWidth(Utils.dipToPX(getActivity(), 1.5F));
					headerImg.setBorderColor(getResources().getColor(R.color.white));
					headerImg.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));

				} else {
					// Without a local copy the image is loaded from the server only when a network
					// connection is reported.
					if (Utils.isNetworkConnected(getActivity())) {
						headerImg.setVisibility(View.VISIBLE);
						headerImg_text.setVisibility(View.GONE);
						headerImg.setBorderWidth(Utils.dipToPX(getActivity(), 1.5F));
						headerImg.setBorderColor(getResources().getColor(R.color.white));
						// The remote path is ROOT_URL + userId + "/headphoto/" + photo name;
						// Picasso falls back to the default header if loading fails.
						Picasso.with(getActivity())
								.load(ROOT_URL + userId + HEADER_URL + headerImgUrl)
								.error(R.drawable.default_header).into(headerImg);
						// 异步下载到本地
						File headerFile = new File(Utils.PATH_HEADER);
						// The same URL is also downloaded in the background to Utils.PATH_HEADER
						// for later resumes.
						downloadImage(ROOT_URL + userId + HEADER_URL + headerImgUrl, headerFile.getPath());
					} else {
						headerImg.setVisibility(View.GONE);
						headerImg_text.setVisibility(View.VISIBLE);
						headerImg_text.setBorderWidth(0);
						headerImg_text.setBorderColor(getResources().getColor(R.color.transparent));
						headerImg_text.setImageResource(R.drawable.default_header);
					}

				}
			}

		} else {
			headerImg.setVisibility(View.GONE);
			headerImg_text.setVisibility(View.VISIBLE);
			headerImg_text.setBorderWidth(0);
			headerImg_text.setBorderColor(getResources().getColor(R.color.transparent));
			headerImg_text.setImageResource(R.drawable.default_header);
		}
	}

	/**
	 * Copies every photo recorded in the database from its current path back to its stored old
	 * path, removing each record, showing per-file and overall progress in a non-cancelable
	 * dialog, and asking the media scanner to index each copied file.
	 */
	private void restoreAllPhotosIntoSystem() {
		mPhotoDatabase = new PhotoDatabase(getActivity());
		list = mPhotoDatabase.findAllPhotos();
		View copy_file = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_copy_file, null);
		final TextView file_name = (TextView) copy_file.findViewById(R.id.dialog_copy_file_name);
		final ProgressBar item_progress = (ProgressBar) copy_file
				.findViewById(R.id.dialog_copy_file_item_progress);
		final TextView item_progress_text = (TextView) copy_file
				.findViewById(R.id.dialog_copy_file_item_progress_text);
		final TextView item_progress_size = (TextView) copy_file
				.findViewById(R.id.dialog_copy_file_item_progress_size);
		final ProgressBar total_progress = (ProgressBar) copy_file
				.findViewById(R.id.dialog_copy_file_total_progress);
		final TextView total_progress_text = (TextView) copy_file
				.findViewById(R.id.dialog_copy_file_total_progress_text);
		final TextView total_progress_size = (TextView) copy_file
				.findViewById(R.id.dialog_copy_file_total_progress_size);

		dialog = new AlertDialog.Builder(getActivity()).setView(copy_file)
				.setTitle(R.string.moving).setMessage(R.string.please_wait_when_moving)
				.setCancelable(false).create();
		dialog.show();
		// Runs on the thread pool executor so it does not queue behind other AsyncTasks on the
		// serial executor; progress strings are passed to the UI thread through publishProgress.
		new AsyncTask<Void, String, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				int count = list.size();
				FileInputStream fis;
				FileOutputStream fos;
				for (int i = 0; i < count; i++) {
					File oldFile = new File(list.get(i).getPath());
					fis = null;
					fos = null;
					mPhotoDatabase.deletePhotoByPath(oldFile.getPath());
					try {
						File newFile = new File(list.get(i).getOldPath() + "");
						// The parent directory is the path up to the last separator, e.g.
						// "/a/b/c.jpg" gives "/a/b", and is recreated when absent.
						File dir = new File(newFile.getPath().substring(0,
								newFile.getPath().lastIndexOf(File.separator)));
						if (!dir.exists()) {
							dir.mkdirs();
							Utils.i("原目录不存在，重新创建");
						}
						fis = new FileInputStream(oldFile);
						fos = new FileOutputStream(newFile);
						// Copies in 100 KB chunks and publishes progress after every chunk.
						byte[] bt = new byte[1024 * 100];
						int readLine;
						while ((readLine = fis.read(bt)) != -1) {
							fos.write(bt, 0, readLine);

							String file_name = oldFile.getName();
							// Example: a 500 KB source with 200 KB written gives item 40, "40%"
							// and "200kb/500kb"; with i = 3 of count = 10 the total is 30, "30%"
							// and "3/10", so the total counts finished files and reads 0% during
							// the first.
							String item_progress = newFile.length() * 100 / oldFile.length() + "";
							String item_progress_text = (newFile.length() * 100 / oldFile.length()) + "%";
							String item_progress_size = newFile.length() / 1024 + "kb" + "/"
									+ oldFile.length() / 1024 + "kb";
							String total_progress = i * 100 / count + "";
							String total_progress_text = (i * 100 / count) + "%";
							String total_progress_size = i + "/" + count;

							publishProgress(file_name, item_progress, item_progress_text, item_progress_size,
									total_progress, total_progress_text, total_progress_size);
						}
						fos.flush();
						fos.close();
						fis.close();
						refreshAlbum(newFile);
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						try {
							if (fis != null) {
								fis.close();
							}
						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				file_name.setText(values[0]);
				// Values arrive in the order passed to publishProgress; indexes 1 and 4 are
				// integer strings parsed for the two progress bars.
				item_progress.setProgress(Integer.parseInt(values[1]));
				item_progress_text.setText(values[2]);
				item_progress_size.setText(values[3]);
				total_progress.setProgress(Integer.parseInt(values[4]));
				total_progress_text.setText(values[5]);
				total_progress_size.setText(values[6]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Dismisses the dialog once all photos are processed; failed copies are only
				// logged, so completion is reported either way.
				dialog.dismiss();
				Utils.toast(getActivity(), R.string.complete_moving);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Broadcasts a media-scan request for the file so it appears in the system gallery.
	 */
	private void refreshAlbum(File file) {
		getActivity().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * Joins three bracketed parts, e.g. "[version…][sdk…][model…]", followed by the keep_info
	 * text, for the feedback e-mail body.
	 */
	private String getPhoneInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append(getAppVersion());
		sb.append(getSDKVersion());
		sb.append(getPhoneModel());
		sb.append(getResources().getString(R.string.keep_info));
		return sb.toString();
	}

	/**
	 * Reads this package's versionName with flags 0 and wraps it in brackets with the version
	 * label and app name.
	 */
	private String getAppVersion() {
		PackageManager packageManager = getActivity().getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),
					0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = packInfo.versionName;
		return "[" + getResources().getString(R.string.version)
				+ getActivity().getResources().getString(R.string.app_name) + version + "]";
	}

	private String getSDKVersion() {
		return "[" + getResources().getString(R.string.sdk) + Build.VERSION.RELEASE + "]";
	}

	private String getPhoneModel() {
		return "[" + getResources().getString(R.string.model) + Build.MODEL + "]";
	}

	/**
	 * Shows a dialog of six browse modes with a check mark on the current one; choosing a row
	 * saves its mode to "browse_mode", refreshes the second list and closes the dialog.
	 */
	@SuppressLint("InflateParams")
	private void showdialogBigPic() {
		// 获取Dialog布局
		final Dialog dialog = new Dialog(getActivity(), R.style.date_picker_dialog);
		// 设置能否通过点击Dialog以外来取消Dialog
		dialog.setCanceledOnTouchOutside(true);
		// 去掉Dialog的标题
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// 获取要填充的布局
		View view = inflater.inflate(R.layout.view_big_small_pic_show, null);
		// 获取布局里面的控件
		RelativeLayout small_browse_line = (RelativeLayout) view.findViewById(R.id.small_browse_line);
		RelativeLayout big_browse_line = (RelativeLayout) view.findViewById(R.id.big_browse_line);
		RelativeLayout time_browse_line = (RelativeLayout) view.findViewById(R.id.time_browse_line);
		RelativeLayout updatetime_browse_line = (RelativeLayout) view
				.findViewById(R.id.updatetime_browse_line);
		RelativeLayout location_browse_line = (RelativeLayout) view
				.findViewById(R.id.location_browse_line);
		RelativeLayout size_browse_line = (RelativeLayout) view.findViewById(R.id.size_browse_line);
		final ImageView small_browse_img = (ImageView) view.findViewById(R.id.small_browse_img);
		final ImageView big_browse_img = (ImageView) view.findViewById(R.id.big_browse_img);
		final ImageView time_browse_img = (ImageView) view.findViewById(R.id.time_browse_img);
		final ImageView updatetime_browse_img = (ImageView) view.findViewById(R.id.updatetime_browse_img);
		final ImageView location_browse_img = (ImageView) view.findViewById(R.id.location_browse_img);
		final ImageView size_browse_img = (ImageView) view.findViewById(R.id.size_browse_img);
		// Mode mapping: 0 big, 1 small (the default when unset), 2 time, 3 update time, 4
		// location, and any other value marks size, which is saved as 5.
		if (setting.getInt("browse_mode", 1) == 0) {
			big_browse_img.setVisibility(View.VISIBLE);
		} else if (setting.getInt("browse_mode", 1) == 1) {
			small_browse_img.setVisibility(View.VISIBLE);
		} else if (setting.getInt("browse_mode", 1) == 2) {
			time_browse_img.setVisibility(View.VISIBLE);
		} else if (setting.getInt("browse_mode", 1) == 3) {
			updatetime_browse_img.setVisibility(View.VISIBLE);
		} else if (setting.getInt("browse_mode", 1) == 4) {
			location_browse_img.setVisibility(View.VISIBLE);
		} else {
			size_browse_img.setVisibility(View.VISIBLE);
		}
		// Each row handler hides the other five marks, shows its own, then saves its mode number.
		big_browse_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				small_browse_img.setVisibility(View.GONE);
				big_browse_img.setVisibility(View.VISIBLE);
				time_browse_img.setVisibility(View.GONE);
				updatetime_browse_img.setVisibility(View.GONE);
				location_browse_img.setVisibility(View.GONE);
				size_browse_img.setVisibility(View.GONE);

				editor.putInt("browse_mode", 0);
				editor.commit();
				// Redraws the second list after each mode change.
				mSettingAdapter_2.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		small_browse_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				small_browse_img.setVisibility(View.VISIBLE);
				big_browse_img.setVisibility(View.GONE);
				time_browse_img.setVisibility(View.GONE);
				updatetime_browse_img.setVisibility(View.GONE);
				location_browse_img.setVisibility(View.GONE);
				size_browse_img.setVisibility(View.GONE);
				editor.putInt("browse_mode", 1);
				editor.commit();
				mSettingAdapter_2.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		time_browse_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				small_browse_img.setVisibility(View.GONE);
				big_browse_img.setVisibility(View.GONE);
				time_browse_img.setVisibility(View.VISIBLE);
				updatetime_browse_img.setVisibility(View.GONE);
				location_browse_img.setVisibility(View.GONE);
				size_browse_img.setVisibility(View.GONE);
				editor.putInt("browse_mode", 2);
				editor.commit();
				mSettingAdapter_2.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		updatetime_browse_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				small_browse_img.setVisibility(View.GONE);
				big_browse_img.setVisibility(View.GONE);
				time_browse_img.setVisibility(View.GONE);
				updatetime_browse_img.setVisibility(View.VISIBLE);
				location_browse_img.setVisibility(View.GONE);
				size_browse_img.setVisibility(View.GONE);
				editor.putInt("browse_mode", 3);
				editor.commit();
				mSettingAdapter_2.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		location_browse_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				small_browse_img.setVisibility(View.GONE);
				big_browse_img.setVisibility(View.GONE);
				time_browse_img.setVisibility(View.GONE);
				updatetime_browse_img.setVisibility(View.GONE);
				location_browse_img.setVisibility(View.VISIBLE);
				size_browse_img.setVisibility(View.GONE);
				editor.putInt("browse_mode", 4);
				editor.commit();
				mSettingAdapter_2.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		size_browse_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				small_browse_img.setVisibility(View.GONE);
				big_browse_img.setVisibility(View.GONE);
				time_browse_img.setVisibility(View.GONE);
				updatetime_browse_img.setVisibility(View.GONE);
				location_browse_img.setVisibility(View.GONE);
				size_browse_img.setVisibility(View.VISIBLE);
				editor.putInt("browse_mode", 5);
				editor.commit();
				mSettingAdapter_2.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();

	}

	/**
	 * 显示选择支付方式对话框
	 */
	@SuppressLint("InflateParams")
	private void showdialogPay() {

		// 获取Dialog布局
		final Dialog Paydialog = new Dialog(getActivity(), R.style.date_picker_dialog);
		// 设置能否通过点击Dialog以外来取消Dialog
		Paydialog.setCanceledOnTouchOutside(true);
		// 去掉Dialog的标题
		Paydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// 获取要填充的布局
		View view = inflater.inflate(R.layout.view_ads_pay, null);
		// 获取布局里面的控件
		LinearLayout taobao_pay_line = (LinearLayout) view.findViewById(R.id.taobao_pay_line);
		LinearLayout weixin_pay_line = (LinearLayout) view.findViewById(R.id.weixin_pay_line);
		// Alipay path: a successful result reports the purchase right away; any other result only
		// shows the unpaid toast and leaves the dialog open.
		taobao_pay_line.setOnClickListener(new OnClickListener() {// 支付宝支付方式

			@Override
			public void onClick(View v) {
				// Subject and body are both the removeads string and the amount is ads_price, 12;
				// the last argument is passed to Alipay as 1.
				Alipay alipay = new Alipay(getActivity(), getString(R.string.removeads),
						getString(R.string.removeads), ads_price, 1);
				alipay.pay(new ResultListener() {

					@Override
					public void result(int result) {
						// 10001 is the only result code treated as paid here.
						if (result == 10001) {
							Paydialog.dismiss();
							uploadPayInfo();
						} else {
							Utils.toast(Paydialog.getContext(), R.string.pay_unpaid);
						}
					}
				});

			}
		});

		weixin_pay_line.setOnClickListener(new OnClickListener() {//微信支付方式

			@Override
			public void onClick(View v) {
				// WeChat path: the prepay task runs in the background and then calls genPayReq;
				// the dialog closes without waiting for a result.
				GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
				getPrepayId.execute();
				Paydialog.dismiss();
			}
		});

		Paydialog.setContentView(view);
		Paydialog.show();

	}

	/**
	 * Reports the ad-removal purchase to the server behind a progress dialog and, when the reply's
	 * "message" is "success", stores isAdsShow as false.
	 */
	private void uploadPayInfo() {
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getString(R.string.sync_handling));
		mDialog.show();
		JSONObject obj = new JSONObject();
		try {
			// The purchase body is a JSON object {"numbers": userId, "phonema": szImei}, each
			// passed through Utils.convertNullStr first.
			obj.put("numbers", Utils.convertNullStr(userId));
			obj.put("phonema", Utils.convertNullStr(szImei));

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Map<String, String> paramsMap = new HashMap<String, String>();

		// The whole JSON string is sent as the single form field "buyads" to the URL in the
		// buyads_requestUrl string.
		paramsMap.put("buyads", obj.toString());

		CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
		uploadUtils.payForSpace(getString(R.string.buyads_requestUrl), paramsMap,
				new OnUploadProcessListener() {

					@Override
					public void onFinishUpload(int index, int length, int responseCode, String message, File file) {

						Log.e("msgs", "购买成功后返回来的值message：" + message);
						JSONObject obj;
						try {
							obj = new JSONObject(message);

							String msg = obj.getString("message");

							Log.e("msgs", "购买成功后返回来的值：" + obj.toString());

							// Only an exact "success" closes the dialog and disables ads.
							if (msg.equals("success")) {
								mDialog.cancel();
								editor = setting.edit();
								editor.putBoolean("isAdsShow", false);
								editor.commit();

							}

						} catch (Exception e1) {
							mDialog.cancel();
							// A reply that is not JSON or has no "message" field closes the dialog
							// and shows a long toast (duration 1 is LENGTH_LONG).
							Toast.makeText(getActivity(), "抱歉！处理异常，请联系客服", 1).show();
							e1.printStackTrace();
						}

					}

					@Override
					public void onProcessUpload(int progress) {

					}

					@Override
					public void onPrepareUpload(long size) {

					}
				});
	}

	/**
	 * Downloads url to the target path with xUtils HttpUtils, resuming a partial file and keeping
	 * the given file name even if the response names another.
	 */
	private void downloadImage(String url, String target) {
		HttpUtils http = new HttpUtils();
		http.download(url, // 文件地址
				target, // 下载保存的本地路径
				true, // 是否断点续传，如果从上次下载断点处续传
				false, // 如果从请求返回信息中获取到了文件名，是否重命名文件。
				new RequestCallBack<File>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

					}
				});
	}

	/**
	 * Builds and sends a WeChat PayReq from the prepay id in resultunifiedorder, so
	 * GetPrepayIdTask must have stored its result first; any exception is logged and no request is
	 * sent.
	 */
	private void genPayReq() {

		try {
			api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
			api.registerApp("YOUR_WECHAT_APP_ID");
			PayReq req = new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			req.nonceStr = Util.genNonceStr();
			req.packageValue = "Sign=WXPay";
			req.partnerId = "YOUR_WECHAT_MCH_ID";

			// Reads "prepay_id" from the map decoded out of the unified-order XML response.
			req.prepayId = resultunifiedorder.get("prepay_id");

			req.timeStamp = String.valueOf(Util.genTimeStamp());

			// The signed fields are appid, noncestr, package, partnerid, prepayid and timestamp,
			// with the same values set on req, so the signature covers exactly what is sent.
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

			// Util.genAppSign turns these pairs into the request signature.
			req.sign = Util.genAppSign(signParams);

			api.sendReq(req);
		} catch (Exception e) {
			Log.e("msgs", "异常：" + e.getMessage());
		}

	}

	/**
	 * Posts the unified-order request off the UI thread, parses the XML reply into a map, then on
	 * the UI thread stores it and starts genPayReq.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			Log.e("msgs", "result----" + result.toString());
			// Must be stored before genPayReq runs, since genPayReq reads the prepay id from this
			// field.
			resultunifiedorder = result;
			genPayReq();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");

			// The amount is ads_price times 100 as a string, so 12 becomes "1200".
			String entity = Util.genProductArgs(getString(R.string.removeads), String.valueOf(ads_price * 100));

			byte[] buf = Util.httpPost(url, entity);
			String content = new String(buf);
			Map<String, String> xml = Util.decodeXml(content);
			return xml;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

}
