/*
 * Checks a drawn gesture against the password string stored in the "setting" preferences. Once it
 * matches, or the password-find screen reports success, it opens the screen picked by the intent's
 * action number and closes itself. The action is parsed from the intent's action string in
 * onCreate. The album extra is used only by actions 1 and 3.
 */
package cn.bridera.album.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.view.GestureLockView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码验证，与TextPasswordVerifyActivity相同：action 0 进入主界面，1 打开相册，2 密码设置，3 编辑相册
 */
public class GesturePasswordVerifyActivity extends Activity {

	private SharedPreferences setting;
	private int action;
	private Album album;
	private List<Album> albumTwo_list;
	private AlbumDatabase mAlbumDatebase;
	private GestureLockView gestureLock;
	private TextView gestureTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_password_verify);
		// The caller must set a numeric action string, such as "3" from the album manager;
		// anything else makes parseInt throw.
		action = Integer.parseInt(getIntent().getAction());
		album = (Album) getIntent().getSerializableExtra("album");
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		gestureTip = (TextView) findViewById(R.id.gesture_tip);
		gestureLock = (GestureLockView) findViewById(R.id.gesture_lock);
		gestureLock.setOnGestureListener(new GestureLockView.OnGestureListener() {

			@Override
			public void onGestureDone(String code) {
				// 手势和文字密码一样以字符串存在setting的password里
				if (code.equals(setting.getString("password", ""))) {
					enter(action);
				} else {
					// A wrong gesture puts the lock view in its error state and shows the retry
					// tip, and the user can draw again.
					gestureLock.setError(true);
					gestureTip.setText(R.string.password_gesture_wrong);
				}
			}
		});
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.find_password:
			Intent intent = new Intent(this, PasswordFindActivity.class);
			// Request code 1110 is handled in onActivityResult, where a true "find" extra counts
			// as passing.
			startActivityForResult(intent, 1110);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// action 0 守着应用的启动，返回键结束整个进程
			if (action == 0) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1110:
			if (data != null && data.getBooleanExtra("find", false)) {
				enter(action);
			}
			break;
		}
	}

	private void enter(int action) {
		Intent intent = null;
		switch (action) {
		case 0:
			intent = new Intent(this, MainActivity.class);
			break;
		case 1:
			// Action 1 opens the folder view when the album has second-level albums, otherwise the
			// plain album view.
			mAlbumDatebase = new AlbumDatabase(this);
			albumTwo_list = new ArrayList<Album>();
			albumTwo_list.addAll(mAlbumDatebase.findAllTWOAlbum(album.getCreatetime()));
			if (albumTwo_list.size() > 0) {
				intent = new Intent(this, AlbumFolderActivity.class);
			} else {
				intent = new Intent(this, AlbumActivity.class);
			}
			intent.putExtra("album", album);
			break;
		case 2:
			intent = new Intent(this, PasswordManagerActivity.class);
			break;
		case 3:
			intent = new Intent(this, AlbumEditActivity.class);
			intent.putExtra("album", album);
			break;
		}
		startActivity(intent);
		// Finishing after starting the target removes this screen from the back stack, so back
		// from the target doesn't return here.
		finish();
	}
}
