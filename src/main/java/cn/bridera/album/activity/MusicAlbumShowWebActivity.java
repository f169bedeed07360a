/*
 * Shows a music album's title and loads its URL in a web view with JavaScript enabled and media
 * allowed to play without a tap. Back, whether the button or the key, closes the screen rather
 * than stepping back through the page history.
 */
package cn.bridera.album.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import cn.bridera.album.R;
import cn.bridera.album.domian.Musicalbum;

/**
 * 音影志——查看影集：服务器生成的影集网页（X5 内核，未载入时 X5 自己用系统 WebView）
 */
public class MusicAlbumShowWebActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_album_show_web);
		Musicalbum musicalbum = (Musicalbum) getIntent().getSerializableExtra("musicalbum");
		((TextView) findViewById(R.id.title)).setText(musicalbum.getTitle());
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		// 页面内的链接仍在这里打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(musicalbum.getUrl());
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before super.onDestroy so its resources go with the screen.
		mWebView.destroy();
		super.onDestroy();
	}
}
