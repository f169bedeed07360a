/*
 * Signs in to the cloud account. After checks for empty fields and email form, the account and
 * hashed password go through CloudUploadUtils as JSON in a single login form field. This activity
 * is the listener and receives the dialog start and the result on the main thread. On code 1001
 * the reply, minus its message field, is stored as user_information, and cached data from a
 * different previous account is cleared.
 */
package cn.bridera.album.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.bridera.album.R;
import cn.bridera.album.activity.BaseActivity;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端账户登录：邮箱 + 密码（与注册相同的 MD5），成功后写入登录状态和用户信息并关闭。
 */
public class CloudLoginActivity extends BaseActivity implements CloudUploadUtils.OnUploadProcessListener {

	private EditText userIdEditText, passwordEditText;
	/**
	 * Kept from the click so onFinishUpload can fill in numbers when the reply lacks it.
	 */
	private String userId;
	/**
	 * Created in onPrepareUpload and dismissed in onFinishUpload; null before the first request.
	 */
	private ProgressDialog mDialog;
	private SharedPreferences cloudSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_login);
		cloudSetting = CloudUtils.getCloudSetting(this);
		userIdEditText = (EditText) findViewById(R.id.userId);
		passwordEditText = (EditText) findViewById(R.id.password);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.regist:
			startActivity(new Intent(this, CloudRegistActivity.class));
			break;
		case R.id.find_password:
			Intent find = new Intent(this, CloudFindPasswordActivity.class);
			// Passes the typed account, which may be empty, so the next screen can prefill it.
			find.putExtra("userId", userIdEditText.getText().toString().trim());
			startActivity(find);
			break;
		case R.id.login:
			userId = userIdEditText.getText().toString().trim();
			// Not trimmed, so leading and trailing spaces count as part of the password.
			String password = passwordEditText.getText().toString();
			if (TextUtils.isEmpty(userId)) {
				Utils.toast(this, R.string.sync_register_account_not_null);
				break;
			}
			if (TextUtils.isEmpty(password)) {
				Utils.toast(this, R.string.sync_register_psw_not_null);
				break;
			}
			if (!Utils.isEmail(userId)) {
				Utils.toast(this, R.string.sync_email_format_wrong);
				break;
			}
			JSONObject obj = new JSONObject();
			try {
				obj.put("numbers", userId);
				obj.put("pwd", Utils.MD5(password));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("login", obj.toString());
			// Index and length are unused here, and a null file map makes this a plain URL-encoded
			// form POST.
			CloudUploadUtils.getInstance().upload(0, 0, null, null,
					getString(R.string.login_requestUrl), paramsMap, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrepareUpload(long totalSize) {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.sync_logining));
		mDialog.show();
	}

	@Override
	public void onProcessUpload(int percent) {
	}

	@Override
	public void onFinishUpload(int index, int length, int code, String msg, File file) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Any other code, including -1 for no connection, is a failed login and nothing is stored.
		if (code != 1001) {
			Utils.toast(this, R.string.sync_login_fail);
			return;
		}
		try {
			JSONObject user = new JSONObject(msg);
			// The message field is dropped, and the rest of the reply becomes the stored user
			// record.
			user.remove("message");
			if (!user.has("numbers")) {
				user.put("numbers", userId);
			}
			if (!user.has("photo")) {
				user.put("photo", "");
			}
			SharedPreferences.Editor cloudEditor = CloudUtils.getCloudEditor(this);
			// 换了账户：上一个账户的空间、同步记录和已取数据标志都不再适用
			String last = "";
			try {
				// A missing or unparsable previous record leaves last empty, so a first login
				// counts as an account change.
				last = new JSONObject(cloudSetting.getString("user_information", "{}")).optString("numbers");
			} catch (JSONException e) {
			}
			// Example: last is account A and the reply is for account B, so the cached space,
			// album and sync keys and the local avatar are removed. Signing in again as A keeps
			// them.
			if (!user.getString("numbers").equals(last)) {
				String[] keys = { "ISgetShoppingcart", "ISgetMusicAlbun", "getMusicAlbun_size",
						"cloud_space_web", "cloud_space_type", "cloud_space_date", "cloud_space_size",
						"cloud_musicalbum_space_size", "cloud_memo_count", "cloud_update_time" };
				for (String key : keys) {
					cloudEditor.remove(key);
				}
				new File(Utils.PATH_HEADER).delete();
			}
			cloudEditor.putString("user_information", user.toString());
			cloudEditor.putBoolean("islogin", true);
			// Removals and new values are committed together in one write.
			cloudEditor.commit();
			Utils.toast(this, R.string.sync_login_success);
			finish();
		} catch (JSONException e) {
			// A reply that is not a JSON object, or any other JSON error, shows the failure toast
			// without storing the login.
			Utils.toast(this, R.string.sync_login_fail);
		}
	}
}
