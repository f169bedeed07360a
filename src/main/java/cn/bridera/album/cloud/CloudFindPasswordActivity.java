/*
 * Android screen that asks the cloud service to send password recovery for an email address. The
 * id arrives prefilled from the "userId" intent extra, and the click method, bound by view id,
 * either closes the screen or checks the email format and posts it as the "email" parameter
 * through the CloudUploadUtils singleton. The reply comes back to this activity's onFinishUpload,
 * which shows a masked-address dialog on code 1001 and a toast otherwise.
 */
package cn.bridera.album.cloud;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.BaseActivity;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CloudFindPasswordActivity extends BaseActivity implements CloudUploadUtils.OnUploadProcessListener {

	private EditText userIdEditText;

	/**
	 * Keeps the exact address that was sent, so the reply dialog masks that value even if the
	 * field is edited while the request runs.
	 */
	private String requestedUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_find_password);
		userIdEditText = (EditText) findViewById(R.id.userId);
		String id = getIntent().getStringExtra("userId");
		userIdEditText.setText(id);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get:
			if (!Utils.isEmail(userIdEditText.getText().toString())) {
				Utils.toast(this, R.string.sync_email_wrong_format);
			} else {
				Map<String, String> paramsMap = new HashMap<String, String>();
				requestedUserId = userIdEditText.getText().toString();
				paramsMap.put("email", requestedUserId);
				CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
				// This activity is the listener, so the server's answer arrives in onFinishUpload.
				uploadUtils.upload(0, 0, null, null,
						getString(R.string.find_password_requestUrl),
						paramsMap, this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFinishUpload(int index, int length, int responseCode,
			String message, File file) {
		// Results are handled only when index equals length.
		if (index == length) {
			switch (responseCode) {
			case 1001:
				final Dialog dialog = new Dialog(this, R.style.holo_dialog);
				View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_find_password, null);
				dialog.setContentView(view);
				dialog.show();

				String userId = requestedUserId;

				TextView msgTextView = (TextView) view
						.findViewById(R.id.message);

				// Show the address masked: first character, then the domain part
				msgTextView
						.setText(getString(R.string.sync_find_password_str_1)
								+ userId.substring(0, 1) + "******"
								+ userId.substring(userId.indexOf("@"))
								+ getString(R.string.sync_find_password_str_2));

				view.findViewById(R.id.close).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				break;
			default:
				Utils.toast(this, R.string.sync_email_not_exist);
				break;
			}
		}
	}

	/**
	 * Progress callbacks are left empty because this screen shows no progress.
	 */
	@Override
	public void onPrepareUpload(long totalSize) {
	}

	@Override
	public void onProcessUpload(int size) {
	}

}
