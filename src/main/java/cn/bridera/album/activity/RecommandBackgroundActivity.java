/*
 * Lets the user pick a screen background and saves the choice as a path under the key bg in the
 * private setting preferences. Built-in drawables are first written as PNG files in the app's
 * internal files directory, so each built-in choice is stored as a path. The default choice stores
 * an empty string. A gallery pick is resolved to a file path through the MediaStore DATA column.
 * Each successful choice ends in saveBackground, which commits the value, shows a toast and closes
 * the screen.
 */
package cn.bridera.album.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import cn.bridera.album.R;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 推荐背景：内置背景图或用户自己的一张照片，选中后把图片文件路径存入setting.bg（空为默认背景），
 * 主界面每次onResume时读取
 */
public class RecommandBackgroundActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult checks to recognise the result of the gallery pick.
	 */
	private static final int REQUEST_PHOTO = 1030;
	private SharedPreferences setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommand_background);
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bg_default:
			// An empty path stands for the default background.
			saveBackground("");
			break;
		case R.id.bg_1:
			saveBuiltIn(R.drawable.bg_1, "bg_1.png");
			break;
		case R.id.bg_2:
			saveBuiltIn(R.drawable.bg_2, "bg_2.png");
			break;
		case R.id.bg_3:
			saveBuiltIn(R.drawable.bg_3, "bg_3.png");
			break;
		case R.id.bg_photo:
			// Opens the system picker over external images; the chosen item comes back to
			// onActivityResult under REQUEST_PHOTO.
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_PHOTO);
			break;
		default:
			break;
		}
	}

	// 内置背景写成文件，setting.bg只存文件路径
	private void saveBuiltIn(int res, String name) {
		// The same file name is reused each time, so picking a built-in background again
		// overwrites its earlier copy.
		File file = new File(getFilesDir(), name);
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The path is stored only after the PNG is written and closed; any exception on the
			// way skips saving, shows the failure toast and leaves the previous setting in place.
			saveBackground(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			Utils.toast(this, R.string.background_failed);
		}
	}

	private void saveBackground(String path) {
		// commit writes synchronously, so the new value is on disk before the screen finishes.
		setting.edit().putString("bg", path).commit();
		Utils.toast(this, R.string.background_done);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = null;
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Column 0 is DATA, the only column requested.
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// A null path (no row, or no DATA value) or a file that no longer exists ends with the
		// failure toast and keeps the old background.
		if (path == null || !new File(path).exists()) {
			Utils.toast(this, R.string.background_failed);
			return;
		}
		saveBackground(path);
	}
}
