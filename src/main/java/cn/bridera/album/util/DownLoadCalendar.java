/*
 * Downloads a package from a given URL into apk/calendar.apk under the app's files directory on a
 * worker thread, showing a horizontal progress dialog with a cancel button. The worker posts the
 * outcome to a handler bound to the main looper, which either shows a failure toast or launches
 * the package installer through a FileProvider uri. Cancelling only sets a flag the copy loop
 * checks between reads, after which the result is reported as a failure.
 */
package cn.bridera.album.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import cn.bridera.album.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadCalendar {
	private ProgressDialog progressDialog;
	/**
	 * Set by the dialog's cancel button and polled by the download loop after each read.
	 */
	private boolean cancel = false;
	/**
	 * Message codes telling MyHandler which outcome the worker reached.
	 */
	private static final int DOWNLOAD_FAILED = 1;
	private static final int DOWNLOAD_SUCCESS = 2;
	private Looper looper;
	private Context context;
	private MyHandler myHandler;

	public DownLoadCalendar(Context context) {
		this.context = context;
		looper = context.getMainLooper();
		// Bound to the main looper so the toast and the installer launch run on the UI thread.
		myHandler = new MyHandler(looper);
	}

	public void downloadCalendar(final String path) {
		// 测试网络
		if (!Utils.isNetworkConnected(context)) {
			Utils.toast(context, R.string.update_connect_network);
		} else {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setButton(context.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel = true;
				}
			});
			progressDialog.show();

			new Thread() {
				public void run() {
					Looper.prepare();
					Message msg = myHandler.obtainMessage();
					// Starts as failure; only a 200 response copied to the end without
					// cancellation switches it to success.
					int what = DOWNLOAD_FAILED;
					HttpURLConnection conn = null;
					InputStream inStream = null;
					FileOutputStream fos = null;
					try {
						URL url = new URL(path);
						conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(5000);
						int code = conn.getResponseCode();
						if (code == 200) {
							inStream = conn.getInputStream();
							File dir = new File(context.getFilesDir(), "apk");
							dir.mkdirs();
							File file = new File(dir, "calendar.apk");
							// The path travels to the handler in msg.obj and becomes the install
							// target.
							msg.obj = file.getPath();
							fos = new FileOutputStream(file);
							int len = 0;
							byte buffer[] = new byte[400000];
							conn.getHeaderField("file-name");
							int filesize = conn.getContentLength();
							progressDialog.setMax(100);
							// Stops at end of stream or once cancel is set; the flag is checked
							// after each read, so a chunk read after cancelling is not written.
							while ((len = inStream.read(buffer)) > 0 && !cancel) {
								fos.write(buffer, 0, len);
								// A content length of -1 means unknown, so progress is then left
								// alone. Example: 1,000,000 bytes written of 4,000,000 gives 25.
								if (filesize > 0)
									progressDialog
											.setProgress((int) ((file.length() * 100F) / filesize));
							}
							if (!cancel) {
								fos.close();
								inStream.close();
								what = DOWNLOAD_SUCCESS;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (fos != null) fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (inStream != null) inStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (conn != null) conn.disconnect();
					}
					// The dialog is dismissed whatever the outcome, then the result goes to the
					// main-thread handler.
					progressDialog.dismiss();
					msg.what = what;
					myHandler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}.start();
		}
	}

	/**
	 * The read grant on the content uri lets the installer open a file in private storage.
	 */
	private void install(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(context, "cn.bridera.album.fileprovider", new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_FAILED:
				Utils.toast(context, R.string.update_download_failed);
				break;
			case DOWNLOAD_SUCCESS:
				install(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	}
}
