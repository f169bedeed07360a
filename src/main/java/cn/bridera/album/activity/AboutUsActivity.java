/*
 * Shows the installed app's version name on the about page and closes when the back button is
 * pressed.
 */
package cn.bridera.album.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bridera.album.R;

/**
 * 关于我们：应用名、版本号和联系方式
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView version = (TextView) findViewById(R.id.about_version);
		try {
			// Flag 0 asks only for basic package info, and the versionName is appended to the
			// "version" string. On any failure, the text view keeps whatever text the layout gives
			// it.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText(getString(R.string.version) + info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
