/*
 * Registers a cloud account from an email and a password typed twice. The fields are checked
 * locally, then one JSON payload is sent through CloudUploadUtils with this activity as the
 * listener. Its callbacks open a progress dialog when the request starts and turn the returned
 * code into a toast.
 */
package cn.bridera.album.cloud;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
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

public class CloudRegistActivity extends BaseActivity implements CloudUploadUtils.OnUploadProcessListener{
	
	private EditText userIdEditText,passwordEditText,repeatPasswordEditText;
	private String userId,password,repeatPassword;
	private ProgressDialog mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_regist);
		
		initViews();
	}


	private void initViews() {
		userIdEditText = (EditText) findViewById(R.id.userId);
		passwordEditText = (EditText) findViewById(R.id.password);
		repeatPasswordEditText = (EditText) findViewById(R.id.repeat_password);
	}
	
	public void click(View v){
		switch (v.getId()) {
		
		case R.id.back:
			finish();
			break;
		case R.id.regist:
			userId = userIdEditText.getText().toString();
			password = passwordEditText.getText().toString();
			repeatPassword = repeatPasswordEditText.getText().toString();
			
			// The checks run in this order, and a failing one shows its toast and breaks out of
			// the switch, so at most one message appears and nothing is sent; for example,
			// mismatched passwords are reported before a badly formed email is.
			if(TextUtils.isEmpty(userId )){
				Utils.toast(this, R.string.sync_register_account_not_null);
				break;
			}
			
			if(TextUtils.isEmpty(password )){
				Utils.toast(this, R.string.sync_register_psw_not_null);
				break;
			}
			
			if (TextUtils.isEmpty(repeatPassword)) {
				Utils.toast(this, R.string.sync_register_psw_not_null);
				break;
			}
			
			if (!password.equals(repeatPassword)) {
				Utils.toast(this, R.string.sync_register_dif_psw);
				break;
			}
			
			if(!Utils.isEmail(userId)){
				Utils.toast(this, R.string.sync_email_format_wrong);
				break;
			}
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			JSONObject obj = new JSONObject();
			try {
				obj.put("numbers", userId);
				// Only the Utils.MD5 result of the password goes into the payload, and "type" is
				// always 1.
				obj.put("pwd", Utils.MD5(password));
				obj.put("type", 1);
			} catch (JSONException e) {
				// If a put fails, the partly filled object is still serialized and sent below.
				e.printStackTrace();
			}
			// The whole JSON travels as one string under the "register" key.
			paramsMap.put("register",obj.toString());
			
			CloudUploadUtils  uploadUtils = CloudUploadUtils.getInstance();
			// The answer comes back through onPrepareUpload and onFinishUpload of this activity.
			uploadUtils.upload(0, 0, null, null, getString(R.string.register_requestUrl), paramsMap, this);

			break;
		default:
			break;
		}
	}


	@Override
	public void onProcessUpload(int percent) {
		
	}


	@Override
	public void onFinishUpload(int index, int position, int code,String msg, File file) {
		
		// mDialog is assigned only in onPrepareUpload, so this relies on that callback having run
		// before this one.
		mDialog.dismiss();
		// Code 1001 shows the success toast and closes the screen 1000 ms later so the toast stays
		// visible; 1004 shows the account-exists toast; any other code shows the generic failure
		// toast.
		switch (code) {
		case 1001:
			Utils.toast(this, R.string.sync_register_success);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		case 1004:
			Utils.toast(this, R.string.sync_register_account_exist);
			break;

		default:
			Utils.toast(this, R.string.sync_register_fail);
			break;
		}
	}


	@Override
	public void onPrepareUpload(long totalSize) {

		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.sync_registering));
		mDialog.show();
	}
}
