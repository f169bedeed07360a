/*
 * Shows the album folder path and counts the visible files directly inside it as photos.
 */
package cn.bridera.album.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.util.Utils;

import java.io.File;

/**
 * 备份到电脑：说明如何把相册文件夹复制到电脑，显示文件夹路径和其中的照片数
 */
public class BackupIntoComputerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_into_computer);
		TextView path = (TextView) findViewById(R.id.backup_path);
		TextView count = (TextView) findViewById(R.id.backup_count);
		path.setText(Utils.DCIM_ALBUM_DIR);
		int photos = 0;
		// listFiles returns null when the folder is missing or can't be read, which leaves the
		// count at 0. Subfolders are not counted.
		File[] files = new File(Utils.DCIM_ALBUM_DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				// 隐藏文件（如.nomedia）不算照片
				if (file.isFile() && !file.getName().startsWith(".")) {
					photos++;
				}
			}
		}
		count.setText(getString(R.string.backup_count, photos));
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
