/*
 * Shows the thumbnail of a finished video and lets the user play it or share it through other
 * apps. Every exit (back, complete or the hardware back key) goes through done(). So the caller
 * always gets result 1025 with compound set to true.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.bridera.album.R;

import java.io.File;

/**
 * 合成视频完成页（CompoundDragAndSortActivity 以请求码 1025 打开，extras：thumbnail、video）：
 * 显示视频缩略图，可播放或分享视频；离开时返回 1025 与 compound=true，合成页随之关闭。
 */
public class CompoundShareActivity extends BaseActivity {

	private String video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compound_share);
		video = getIntent().getStringExtra("video");
		ImageView thumbnail = (ImageView) findViewById(R.id.compound_share_thumbnail);
		thumbnail.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("thumbnail")));
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
		case R.id.button_complete:
			done();
			break;
		case R.id.compound_share_thumbnail:
		case R.id.compound_share_play:
			Intent play = new Intent(Intent.ACTION_VIEW);
			play.setDataAndType(Uri.fromFile(new File(video)), "video/*");
			startActivity(play);
			break;
		case R.id.compound_share_share:
			// The chooser lists apps that accept a video stream, and the file is sent as a file
			// Uri.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("video/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(video)));
			startActivity(Intent.createChooser(share, getString(R.string.share_to)));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on release so the result is set before finishing, instead of the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			done();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** 视频已经合成并入库，无论怎样离开都告诉合成页可以关闭 */
	private void done() {
		Intent data = new Intent();
		data.putExtra("compound", true);
		setResult(1025, data);
		finish();
	}
}
