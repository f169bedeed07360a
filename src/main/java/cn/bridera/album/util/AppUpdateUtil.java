/*
 * Shows an update prompt when the version code stored in preferences is higher than the installed
 * one, and on confirmation downloads the package with xUtils and hands it to the package
 * installer. It reads app_version, app_instruction, app_url and ForcedUpdate from the setting
 * preferences, which ParamsUpdateUtils writes. When ForcedUpdate is 1 the cancel button is hidden
 * and the back key is consumed; with outside touches also ignored, the dialog can then only be
 * left by confirming.
 */
package cn.bridera.album.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.bridera.album.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class AppUpdateUtil {


	/**
	 * Static so the anonymous key listener can read it; reassigned on every update call.
	 */
	private static SharedPreferences setting;

	@SuppressLint("InflateParams")
	public static void update(final Context context, boolean prompt) {
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Starts at Integer.MAX_VALUE so that, if the app info cannot be read, no stored version
		// can exceed it and no dialog appears.
		int currVersionCode = Integer.MAX_VALUE;
		Utils.AppInfo appInfo = Utils.getAppInfo(context);
		if (appInfo != null) {
			currVersionCode = appInfo.versionCode;
		}
		// The stored version defaults to 0 when parameters were never fetched, so no prompt shows.
		// Example: installed 5 with stored 6 shows the dialog; stored 5 gives the latest-version
		// path.
		if(currVersionCode<setting.getInt("app_version", 0)){
			String app_instruction = setting.getString("app_instruction", "");
			final String app_url = setting.getString("app_url", "");
			final Dialog dialog = new Dialog(context, R.style.holo_dialog);
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_app_update, null);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes the back key, keeping a forced update dialog open.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& setting.getInt("ForcedUpdate", 0) == 1) {
						return true;
					} else {
						return false;
					}
				}
			});
			TextView content = (TextView) view.findViewById(R.id.content
					);
			TextView cancel = (TextView) view.findViewById(R.id.cancel);
			View dialog_view=view.findViewById(R.id.dialog_view);
			content.setText(app_instruction);
			content.setMovementMethod(ScrollingMovementMethod.getInstance());
			// The divider view is hidden along with the cancel button.
			if (setting.getInt("ForcedUpdate", 0) == 1) {
				cancel.setVisibility(View.GONE);
				dialog_view.setVisibility(View.GONE);
			}
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			view.findViewById(R.id.confirm).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							HttpUtils http = new HttpUtils();
							// Saved under the app's private files directory as apk/album.apk; the
							// installer reads it through the FileProvider uri built in onSuccess.
							File apk = new File(context.getFilesDir(), "apk/album.apk");
							final ProgressDialog progressDialog = new ProgressDialog(
									context);
							final HttpHandler<File> handler = http.download(
									app_url, apk.getPath(), true, false,
									new RequestCallBack<File>() {

										@Override
										public void onFailure(
												HttpException error, String msg) {
											progressDialog.dismiss();
											Utils.toast(context, R.string.download_failed);
										}

										@Override
										public void onLoading(long total,
												long current,
												boolean isUploading) {
											super.onLoading(total, current,
													isUploading);
											// Percent complete: total 2,000,000 and current
											// 500,000 give 25.
											progressDialog
													.setProgress((int) (current * 100 / total));
										}

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onSuccess(
												ResponseInfo<File> responseInfo) {
											progressDialog.dismiss();
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											// The content uri plus the read grant lets the
											// installer open a file in private storage.
											intent.setDataAndType(FileProvider
													.getUriForFile(context, "cn.bridera.album.fileprovider", responseInfo.result),
													"application/vnd.android.package-archive");
											intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											context.startActivity(intent);
										}

									});
							progressDialog
									.setMessage(context.getString(R.string.update_downloading));
							progressDialog.setMax(100);
							progressDialog.setCancelable(true);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog
									.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							// The button cancels the running download through the handler returned
							// by download.
							progressDialog.setButton(context.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											handler.cancel(true);
										}
									});
							progressDialog.show();
						}
					});

		}else {
			// Only a user-requested check reports being up to date; automatic checks stay silent.
			if(prompt){
				Utils.toast(context, R.string.update_latest_version);
			}
		}
	}

}
