/*
 * Runs each cloud request as one HTTP POST on a cached pool of daemon threads and reports back to
 * the listener on the main thread. upload calls onPrepareUpload first: directly when already on
 * the main thread, and by posting otherwise. It then queues the request. The worker builds either
 * a URL-encoded form or a multipart body with progress reporting, maps the HTTP status to a result
 * code and posts onFinishUpload once, whatever happens. The shortcut methods fill in parameters;
 * those that read addresses from resources need init to have been called.
 */
package cn.bridera.album.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bridera.album.R;
import cn.bridera.album.util.Utils;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 云端请求：POST 表单（有文件时为 multipart），请求在后台线程执行，回调都在主线程，
 * 先 onPrepareUpload 后 onFinishUpload。服务器接受（HTTP 200）为 1001，账号已存在（HTTP 409）为 1004，
 * 其他为 HTTP 状态码，连不上为 UPLOAD_FAILED；message 为服务器回答的正文。
 */
public class CloudUploadUtils {

	/** 服务器接受了请求 */
	public static final int UPLOAD_SUCCESS_CODE = 1001;
	/** 账号已存在 */
	public static final int ACCOUNT_EXIST_CODE = 1004;
	/** 请求没有到达服务器 */
	public static final int UPLOAD_FAILED = -1;

	/**
	 * Created lazily and shared by all callers; getInstance is synchronized so only one instance
	 * is made.
	 */
	private static CloudUploadUtils instance;
	/**
	 * Holds the application context when there is one, so the static field does not keep an
	 * activity.
	 */
	private static Context appContext;

	/**
	 * Cached pool: one thread per concurrent request, reused when idle. Daemon threads do not keep
	 * the process alive.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "CloudUploadUtils");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Carries listener callbacks and progress updates onto the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private CloudUploadUtils() {
	}

	/** 应用启动时调用，用来读取字符串里的请求地址 */
	public static void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized CloudUploadUtils getInstance() {
		if (instance == null) {
			instance = new CloudUploadUtils();
		}
		return instance;
	}

	/**
	 * 上传：params 为文本字段；fileMap 不为空时以 multipart 上传，文件字段名为 fileKey，文件名为 map 的键。
	 * index、length 原样回传。
	 */
	public void upload(final int index, final int length, final Map<String, File> fileMap,
			final String fileKey, final String requestURL, final Map<String, String> params,
			final OnUploadProcessListener listener) {
		// Sum of the file sizes, reported to onPrepareUpload and used for progress when the body
		// length is unknown; 0 without files.
		long total = 0;
		if (fileMap != null) {
			for (File f : fileMap.values()) {
				total += f.length();
			}
		}
		final long totalSize = total;
		Runnable prepare = new Runnable() {
			@Override
			public void run() {
				listener.onPrepareUpload(totalSize);
			}
		};
		// On the main thread, prepare runs inline before the finish callback is posted. From
		// another thread both go through mainHandler, and prepare is posted first.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			prepare.run();
		} else {
			mainHandler.post(prepare);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays UPLOAD_FAILED (-1) with a null message when anything throws before a
				// status is read.
				int code = UPLOAD_FAILED;
				String message = null;
				HttpClient client = null;
				try {
					client = CloudUtils.getNewHttpClient();
					HttpPost post = new HttpPost(requestURL);
					post.setEntity(buildEntity(fileMap, fileKey, params, totalSize, listener));
					HttpResponse response = client.execute(post);
					// The body is read before the status is mapped; a response without an entity
					// gives an empty message.
					message = response.getEntity() == null ? "" : EntityUtils.toString(
							response.getEntity(), Consts.UTF_8);
					int status = response.getStatusLine().getStatusCode();
					// Example: 200 becomes 1001, 409 becomes 1004, and 500 stays 500.
					code = status == 200 ? UPLOAD_SUCCESS_CODE
							: status == 409 ? ACCOUNT_EXIST_CODE : status;
				} catch (Throwable e) {
					// 任何失败都要回调一次 onFinishUpload
					Utils.e("上传失败 " + requestURL + " " + e.toString());
				} finally {
					try {
						// A new client is built per call, so it is closed after every request,
						// whether it succeeded or failed.
						if (client != null) {
							((Closeable) client).close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				final int responseCode = code;
				final String msg = message;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// This class always passes null as the file argument.
						listener.onFinishUpload(index, length, responseCode, msg, null);
					}
				});
			}
		});
	}

	private HttpEntity buildEntity(Map<String, File> fileMap, String fileKey,
			Map<String, String> params, final long totalSize,
			final OnUploadProcessListener listener) throws IOException {
		// Without files the params are sent as a UTF-8 URL-encoded form; null params give an empty
		// body.
		if (fileMap == null || fileMap.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
				}
			}
			return new UrlEncodedFormEntity(pairs, Consts.UTF_8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Browser-compatible mode with a UTF-8 charset for field text and file names.
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(Consts.UTF_8);
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				builder.addTextBody(e.getKey(), e.getValue(), text);
			}
		}
		for (Map.Entry<String, File> e : fileMap.entrySet()) {
			// Every file goes under the same field name, fileKey or "file" when that is null, with
			// the map key sent as its file name.
			builder.addBinaryBody(fileKey == null ? "file" : fileKey, e.getValue(),
					ContentType.DEFAULT_BINARY, e.getKey());
		}
		// 写出时按已写字节数报告进度（百分比）
		return new HttpEntityWrapper(builder.build()) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				// Example: a 2000-byte body reports 50 after 1000 bytes are written. When the
				// length is unknown, the file total is used instead, and the max with 1 avoids
				// division by zero when both are 0.
				final long all = Math.max(1, getContentLength() > 0 ? getContentLength() : totalSize);
				super.writeTo(new FilterOutputStream(out) {
					long written;
					int percent = -1;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						// Writes the whole chunk to the wrapped stream in one call and counts its
						// length toward progress.
						out.write(b, off, len);
						written += len;
						final int now = (int) Math.min(100, written * 100 / all);
						// Posts only when the whole percent changes, so there are at most 101
						// progress callbacks per request.
						if (now != percent) {
							percent = now;
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onProcessUpload(now);
								}
							});
						}
					}
				});
			}
		};
	}

	/** 购买（空间、去广告）信息提交 */
	public void payForSpace(String requestURL, Map<String, String> params,
			OnUploadProcessListener listener) {
		// A plain form POST with no files and no index or length.
		upload(0, 0, null, null, requestURL, params, listener);
	}

	/** 查询用户的云空间：套餐 type、到期日 enddata、服务器当天 nowdata */
	public void getCloudSpace(String userId, OnUploadProcessListener listener) {
		JSONObject obj = new JSONObject();
		try {
			// userId goes through Utils.convertNullStr before it is wrapped as numbers in the
			// cloudspace field.
			obj.put("numbers", Utils.convertNullStr(userId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("cloudspace", obj.toString());
		upload(0, 0, null, null, url(R.string.cloud_space_requestUrl), params, listener);
	}

	/** 制作（或修改）网页影集，参数 albumjson */
	public void makeMusicAlbum(Map<String, String> params, OnUploadProcessListener listener) {
		upload(0, 0, null, null, url(R.string.make_musicalbum_requestUrl), params, listener);
	}

	private static String url(int resId) {
		if (appContext == null) {
			// Thrown on the calling thread while the address is being built, before upload runs,
			// so no listener callback happens.
			throw new IllegalStateException("CloudUploadUtils.init(context) was not called");
		}
		return appContext.getString(resId);
	}

	public interface OnUploadProcessListener {
		/** 请求结束（主线程） */
		void onFinishUpload(int index, int length, int responseCode, String message, File file);

		/** 上传进度，百分比 */
		void onProcessUpload(int progress);

		/** 开始上传，文件总字节数 */
		void onPrepareUpload(long totalSize);
	}
}
