/*
 * Shows one button that opens a separately installed calendar app if the package manager finds it,
 * or otherwise starts downloading its installer. `onResume` repeats the check so the label matches
 * the current install state.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.bridera.album.R;
import cn.bridera.album.util.DownLoadCalendar;

public class ChineseCalendarActivity extends BaseActivity {
	private Button btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chinese_calendar);
		btn = (Button) findViewById(R.id.download);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.download:
			PackageInfo packageInfo = null;
			// getPackageInfo throws when the package is absent; the empty catch leaves packageInfo
			// null, which means not installed.
			try {
				packageInfo = ChineseCalendarActivity.this.getPackageManager()
						.getPackageInfo("cn.bridera.calendar", 0);
			} catch (Exception e) {
			}
			if (packageInfo != null) {
				// 已经安装了日历
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						"cn.bridera.calendar");
				startActivity(intent);
			} else {
				// 下载日历
				new DownLoadCalendar(this)
						.downloadCalendar("https://www.download.example/android/album/calendar/calendar.apk");
			}
			break;
		case R.id.close:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so after installing or removing the calendar elsewhere the
		// button label is correct on return.
		PackageInfo packageInfo = null;
		try {
			packageInfo = ChineseCalendarActivity.this.getPackageManager()
					.getPackageInfo("cn.bridera.calendar", 0);
		} catch (Exception e) {
		}
		if (packageInfo != null) {
			btn.setText(R.string.calendar_open);
		} else {
			btn.setText(R.string.calendar_download);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
