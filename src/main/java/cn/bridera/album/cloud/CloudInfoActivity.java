/*
 * Shows the signed-in cloud account with its avatar, and handles logout. The account number and
 * avatar file name come from the user_information JSON in the cloud settings. The avatar is taken
 * from the local file at Utils.PATH_HEADER first, then from the server when a name exists and the
 * network is up, and otherwise the default image is shown. Logout clears the login flag and the
 * user record, deletes the local avatar, and closes this screen along with any open
 * CloudSyncActivity.
 */
package cn.bridera.album.cloud;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.BaseActivity;
import cn.bridera.album.util.Utils;
import cn.bridera.album.view.CircleImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端账户信息：账户、头像、退出登录。
 */
public class CloudInfoActivity extends BaseActivity {

	private String ROOT_URL = "https://www.photo-cloud.example/AlbumSystem/";
	private String HEADER_URL = "/headphoto/";
	private SharedPreferences cloudSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_info);
		cloudSetting = CloudUtils.getCloudSetting(this);

		// Both stay empty when the stored JSON is missing or malformed; parsing the empty default
		// throws, and the exception is caught.
		String userId = "", photo = "";
		try {
			JSONObject obj = new JSONObject(cloudSetting.getString("user_information", ""));
			userId = obj.optString("numbers");
			photo = obj.optString("photo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.account)).setText(userId);

		CircleImageView headerImg = (CircleImageView) findViewById(R.id.header_img);
		File file = new File(Utils.PATH_HEADER);
		if (file.exists()) {
			headerImg.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		} else if (!TextUtils.isEmpty(photo) && Utils.isNetworkConnected(this)) {
			// The address is the root, the account number, the header path and the file name; a
			// failed load shows the default avatar.
			Picasso.with(this).load(ROOT_URL + userId + HEADER_URL + photo)
					.error(R.drawable.default_header).into(headerImg);
		} else {
			headerImg.setImageResource(R.drawable.default_header);
		}
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.logout:
			SharedPreferences.Editor cloudEditor = CloudUtils.getCloudEditor(this);
			cloudEditor.putBoolean("islogin", false);
			cloudEditor.remove("user_information");
			cloudEditor.commit();
			new File(Utils.PATH_HEADER).delete();
			Utils.toast(this, R.string.sync_logout_success);
			// 云同步页属于已登录的账户，一并关闭
			if (CloudSyncActivity.instance != null) {
				// The static reference is cleared after finishing so that later checks see no open
				// sync screen.
				CloudSyncActivity.instance.finish();
				CloudSyncActivity.instance = null;
			}
			finish();
			break;
		default:
			break;
		}
	}
}
