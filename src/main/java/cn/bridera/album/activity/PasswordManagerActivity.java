/*
 * Edits the app lock: a text or gesture password, whether it covers chosen albums or the whole
 * app, the hide-albums flag and the recovery question, all kept in the "setting" preferences.
 * onCreate loads the stored values into the widgets and attaches listeners. The gesture listener
 * and showType share firstGesture and gesturePassword, which save reads to pick the password. save
 * and clearPassword each commit the preferences, start EncryptService and finish; clearPassword
 * also deletes album passwords through AlbumDatabase.
 */
package cn.bridera.album.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.service.EncryptService;
import cn.bridera.album.util.Utils;
import cn.bridera.album.view.GestureLockView;

/**
 * 密码设置：设置、修改或清除密码。
 * 写入 setting：password（""=无密码）、password_type（0 文字，1 手势）、password_object（0 仅选中的相册，1 整个应用）、
 * encrypted_album_visible（true 时首页隐藏加密相册）、question/answer（找回密码用）、open_password（1 有本地密码，0 无）。
 * 每次改动后启动 EncryptService，让文件名跟着加密或解密。
 * 从设置页（无密码时）或验证页 action "2"（验证通过后）进入。
 */
public class PasswordManagerActivity extends BaseActivity {

	private SharedPreferences setting;
	private AlbumDatabase mAlbumDatabase;

	private RadioGroup typeGroup, objectGroup;
	private View textLayout, gestureLayout, selectAlbums;
	private EditText textPassword, textConfirm, question, answer;
	private TextView gestureTip;
	private GestureLockView gestureView;
	private CheckBox hideAlbums;

	/** 原来的密码与类型，修改时不重新输入密码就保留原密码 */
	private String oldPassword;
	private int oldType;
	/** 手势：第一次画的，和两次一致后确认的 */
	private String firstGesture, gesturePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_manager);
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		mAlbumDatabase = new AlbumDatabase(this);
		oldPassword = setting.getString("password", "");
		// With no stored type the default 1 selects gesture mode, both in the UI and in save's
		// checks for keeping the old password.
		oldType = setting.getInt("password_type", 1);

		typeGroup = (RadioGroup) findViewById(R.id.password_type_group);
		objectGroup = (RadioGroup) findViewById(R.id.password_object_group);
		textLayout = findViewById(R.id.password_text_layout);
		gestureLayout = findViewById(R.id.password_gesture_layout);
		selectAlbums = findViewById(R.id.password_select_albums);
		textPassword = (EditText) findViewById(R.id.password_text);
		textConfirm = (EditText) findViewById(R.id.password_text_confirm);
		question = (EditText) findViewById(R.id.password_question);
		answer = (EditText) findViewById(R.id.password_answer);
		gestureTip = (TextView) findViewById(R.id.password_gesture_tip);
		gestureView = (GestureLockView) findViewById(R.id.password_gesture);
		hideAlbums = (CheckBox) findViewById(R.id.password_hide_albums);

		// 显示现有设置
		typeGroup.check(oldType == 0 ? R.id.password_type_text : R.id.password_type_gesture);
		showType(oldType);
		boolean albumsOnly = setting.getInt("password_object", 1) == 0;
		objectGroup.check(albumsOnly ? R.id.password_object_albums : R.id.password_object_all);
		selectAlbums.setVisibility(albumsOnly ? View.VISIBLE : View.GONE);
		hideAlbums.setChecked(setting.getBoolean("encrypted_album_visible", false));
		question.setText(setting.getString("question", ""));
		answer.setText(setting.getString("answer", ""));
		// The clear button appears only when a password is already stored.
		findViewById(R.id.password_clear).setVisibility(TextUtils.isEmpty(oldPassword) ? View.GONE : View.VISIBLE);

		// typeGroup.check ran before this listener was attached, so the initial selection does not
		// call showType a second time.
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showType(checkedId == R.id.password_type_text ? 0 : 1);
			}
		});
		objectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean albums = checkedId == R.id.password_object_albums;
				selectAlbums.setVisibility(albums ? View.VISIBLE : View.GONE);
				// 选“选中的相册”时直接去勾选要加密的相册
				if (albums)
					startActivity(new Intent(PasswordManagerActivity.this, AlbumEncryptSelectActivity.class));
			}
		});
		gestureView.setOnGestureListener(new GestureLockView.OnGestureListener() {
			@Override
			public void onGestureDone(String code) {
				// A code that is too short leaves firstGesture unchanged, so the user repeats the
				// same step.
				if (code.length() < GestureLockView.MIN_POINTS) {
					gestureTip.setText(R.string.password_gesture_short);
					gestureView.setError(true);
				} else if (firstGesture == null) {
					// On the first valid draw, gesturePassword is dropped so an earlier confirmed
					// gesture no longer counts until this new one is repeated, and the view is
					// cleared for the second draw.
					firstGesture = code;
					gesturePassword = null;
					gestureTip.setText(R.string.password_gesture_again);
					gestureView.clear();
				} else if (firstGesture.equals(code)) {
					// A matching second draw confirms the gesture; firstGesture stays set, so a
					// later matching draw confirms the same code again.
					gesturePassword = code;
					gestureTip.setText(R.string.password_gesture_done);
				} else {
					// On a mismatch the flow restarts from the first draw.
					firstGesture = null;
					gestureTip.setText(R.string.password_gesture_mismatch);
					gestureView.setError(true);
				}
			}
		});
	}

	private void showType(int type) {
		textLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		gestureLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		// Switching type throws away any half-entered or confirmed gesture, so save cannot use a
		// gesture drawn before the switch.
		firstGesture = null;
		gesturePassword = null;
		gestureView.clear();
		gestureTip.setText(R.string.password_gesture_draw);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_complete:
			save();
			break;
		case R.id.password_select_albums:
			startActivity(new Intent(this, AlbumEncryptSelectActivity.class));
			break;
		case R.id.password_clear:
			new AlertDialog.Builder(this).setMessage(R.string.password_clear_confirm)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearPassword();
						}
					}).setNegativeButton(android.R.string.cancel, null).create().show();
			break;
		default:
			break;
		}
	}

	private void save() {
		// Any checked id other than the text button counts as gesture (1).
		int type = typeGroup.getCheckedRadioButtonId() == R.id.password_type_text ? 0 : 1;
		String password;
		if (type == 0) {
			password = textPassword.getText().toString();
			// The old password is kept only when both fields are empty and the stored password was
			// also text. For example, a stored text "1234" with only the question edited saves
			// "1234" again. Switching from gesture to text with empty fields shows password_empty.
			if (password.length() == 0 && textConfirm.length() == 0 && oldType == 0 && !TextUtils.isEmpty(oldPassword)) {
				password = oldPassword; // 只改其它设置
			} else if (password.length() == 0) {
				Utils.toast(this, R.string.password_empty);
				return;
			} else if (!password.equals(textConfirm.getText().toString())) {
				Utils.toast(this, R.string.password_not_same);
				return;
			}
		} else {
			password = gesturePassword;
			// firstGesture must also be null, so a single draw that was never confirmed falls
			// through to the toast instead of quietly keeping the old gesture.
			if (password == null && firstGesture == null && oldType == 1 && !TextUtils.isEmpty(oldPassword)) {
				password = oldPassword;
			} else if (password == null) {
				Utils.toast(this, R.string.password_gesture_needed);
				return;
			}
		}
		String q = question.getText().toString().trim();
		String a = answer.getText().toString().trim();
		// A trimmed question and answer are required on every save, including saves that keep the
		// old password.
		if (q.length() == 0 || a.length() == 0) {
			Utils.toast(this, R.string.password_question_needed);
			return;
		}
		// commit writes synchronously, so the new values are stored before startService is called.
		setting.edit().putString("password", password).putInt("password_type", type)
				.putInt("password_object", objectGroup.getCheckedRadioButtonId() == R.id.password_object_albums ? 0 : 1)
				.putBoolean("encrypted_album_visible", hideAlbums.isChecked())
				.putString("question", q).putString("answer", a).putInt("open_password", 1).commit();
		startService(new Intent(this, EncryptService.class));
		Utils.toast(this, R.string.password_saved);
		finish();
	}

	private void clearPassword() {
		// Only password and open_password are reset; type, object, question and answer stay as
		// they were.
		setting.edit().putString("password", "").putInt("open_password", 0).commit();
		mAlbumDatabase.deleteAlbumPassword();
		startService(new Intent(this, EncryptService.class));
		Utils.toast(this, R.string.password_cleared);
		finish();
	}
}
