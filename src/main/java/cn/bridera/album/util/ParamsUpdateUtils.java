/*
 * Fetches a JSON parameter file over HTTP with xUtils and copies its fields into the setting
 * preferences that AppUpdateUtil reads. The ads object supplies ads_type and native, the apk
 * object supplies version, instruction and url, and the top-level ForcedUpdate is stored as is.
 * The listener is told once all three steps have run; a failed request or a missing top-level key
 * skips it without notice.
 */
package cn.bridera.album.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUpdateUtils {

	/**
	 * Static state shared with the request callback; each update call replaces it.
	 */
	private static SharedPreferences setting;
	private static SharedPreferences.Editor editor;
	private static UpdateListener updateListener;

	public static void update(final Context context, UpdateListener l) {
		Utils.i("检查参数更新");
		updateListener=l;
		setting = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = setting.edit();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils
				.send(HttpRequest.HttpMethod.GET,
						"http://www.acmesoft.example/android/album/params/params.txt",
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {

							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

							}

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String msg = responseInfo.result;
								Utils.i("升级参数 " + msg);
								try {
									JSONObject obj = new JSONObject(msg);
									// If a key inside ads or apk is missing, that helper logs the
									// error and the later steps still run.
									updateAds(obj.getString("ads"));
									updateApp(obj.getString("apk"));
									ForcedUpdate(obj.getInt("ForcedUpdate"));
									done();
								} catch (JSONException e) {
									Utils.i("参数错误 " + e.toString());
									e.printStackTrace();
								}

							}
						});
	}

	/**
	 * A value of 1 makes AppUpdateUtil hide the cancel button and block the back key; any other
	 * value leaves the update optional.
	 */
	private static void ForcedUpdate(int forceUpdate) {
		editor.putInt("ForcedUpdate", forceUpdate);
		editor.commit();
	}

	private static void updateAds(String msg) {
		try {
			JSONObject obj = new JSONObject(msg);
			editor.putInt("ads_app_type", obj.getInt("ads_type"));
			editor.putInt("ads_native_type", obj.getInt("native"));
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void updateApp(String msg) {
		try {
			JSONObject obj = new JSONObject(msg);
			editor.putInt("app_version", obj.getInt("version"));
			editor.putString("app_instruction", obj.getString("instruction"));
			editor.putString("app_url", obj.getString("url"));
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void done(){
		if(updateListener!=null){
			updateListener.done("done");
		}
	}
	
	/**
	 * Called with the text "done" after a successful parameter refresh.
	 */
	public interface UpdateListener{
		public void done(String text);
	}
}
