/*
 * Loads the page from the "picurl" extra in a WebView with JavaScript and DOM storage on. Each
 * time a page reaches full progress, it posts to the "posturl" extra on a background thread and
 * logs the reply. Links open inside the view, load errors load a bundled asset page, and the back
 * key closes the screen.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.bridera.album.R;
import cn.bridera.album.cloud.CloudUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class AlbumWebShowActivity extends BaseActivity {
	private String picurl;
	private WebView mWebView;
	private String posturl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_web_show);
		Intent intent = getIntent();
		picurl = intent.getStringExtra("picurl");
		posturl = intent.getStringExtra("posturl");
		mWebView = (WebView) findViewById(R.id.webshow);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setDomStorageEnabled(true);
		/* 设置辅助工具到WebView */
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Fires for every page that finishes, including followed links and the error page,
				// so the post can be sent more than once.
				if (newProgress == 100) {
					PostAdchinaAds(posturl);
				}
			}

		});
		mWebView.loadUrl(picurl);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadUrl(" file:///android_asset/web/nowork.html ");
			}

		});

	}

	// 发送广告信息
	private void PostAdchinaAds(final String requestURL) {
		// Network calls must stay off the main thread. The thread-pool executor lets this run
		// beside other tasks, and failures are only logged; the result is always true.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpPost post = new HttpPost(requestURL);
					HttpClient httpClient = CloudUtils.getNewHttpClient();
					HttpResponse response = httpClient.execute(post);
					String netresult = EntityUtils.toString(response.getEntity());
					Log.e("msgs", "result:" + netresult);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("msgs", "上传string异常" + e.toString());
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean res) {
				super.onPostExecute(res);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen at once instead of stepping back through the WebView history.
		boolean flgs = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flgs = true;
		} else {
			flgs = super.onKeyUp(keyCode, event);
		}
		return flgs;
	}
}
