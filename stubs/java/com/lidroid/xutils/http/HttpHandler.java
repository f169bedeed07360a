/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: one running request of
 * HttpUtils on its own thread, with callbacks posted to the main thread; cancel() stops it.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> implements Runnable {

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private Thread thread;

	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public void start() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		thread = new Thread(this, "HttpHandler");
		thread.start();
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		if (mayInterruptIfRunning && thread != null) {
			thread.interrupt();
		}
		return true;
	}

	private void post(final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			File file = target == null ? null : new File(target);
			long have = file != null && autoResume && file.isFile() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (have > 0 && code == 416) {
				deliver((T) file);
				return;
			}
			if (code >= 300) {
				fail(new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
				return;
			}
			InputStream in = conn.getInputStream();
			if (file == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, 0, -1);
				String charset = charset(conn.getContentType());
				deliver((T) new String(out.toByteArray(), charset));
				return;
			}
			boolean append = have > 0 && code == 206;
			long done = append ? have : 0;
			long length = conn.getContentLengthLong();
			long total = length > 0 ? done + length : -1;
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(file, append);
			try {
				copy(in, out, done, total);
			} finally {
				out.close();
			}
			if (cancelled) {
				return;
			}
			if (autoRename) {
				String name = fileName(conn.getHeaderField("Content-Disposition"));
				if (name != null) {
					File renamed = new File(file.getParentFile(), name);
					if (file.renameTo(renamed)) {
						file = renamed;
					}
				}
			}
			deliver((T) file);
		} catch (Exception e) {
			if (!cancelled) {
				fail(new HttpException(e), e.getMessage());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void copy(InputStream in, OutputStream out, long done, final long total) throws Exception {
		byte[] buf = new byte[8192];
		long last = 0;
		int n;
		while (!cancelled && (n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			done += n;
			long now = SystemClock.uptimeMillis();
			if (total > 0 && (now - last > 100 || done == total)) {
				last = now;
				final long current = done;
				post(new Runnable() {
					public void run() {
						callBack.onLoading(total, current, false);
					}
				});
			}
		}
		in.close();
	}

	private void deliver(final T result) {
		post(new Runnable() {
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void fail(final HttpException e, final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(e, msg);
			}
		});
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static String fileName(String disposition) {
		if (disposition == null) {
			return null;
		}
		int i = disposition.indexOf("filename=");
		if (i < 0) {
			return null;
		}
		String name = disposition.substring(i + 9).replace("\"", "").trim();
		int semi = name.indexOf(';');
		if (semi >= 0) {
			name = name.substring(0, semi);
		}
		name = new File(name).getName();
		return name.length() > 0 ? name : null;
	}
}
