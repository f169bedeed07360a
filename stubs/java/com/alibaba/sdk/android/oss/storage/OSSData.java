/*
 * Stand-in for the Alibaba OSS Android SDK v1 object handle (com.alibaba.sdk.android.oss.storage.OSSData):
 * GET, PUT and DELETE of one key of the local object store, each run on a worker thread with the
 * callback called there, as the SDK does. A missing key answers 404 NoSuchKey; deleting a missing key
 * succeeds (OSS answers 204).
 */
package com.alibaba.sdk.android.oss.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;

public class OSSData {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "oss-worker");
			t.setDaemon(true);
			return t;
		}
	});

	private OSSBucket bucket;
	private String objectKey;
	private byte[] data;

	public OSSData(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setData(byte[] data, String contentType) {
		this.data = data;
	}

	/** 键对应的文件；键跳出桶目录时按 OSS 回 400 InvalidObjectName */
	private File objectFile() throws OSSException {
		File dir = bucket.dir();
		File f = new File(dir, objectKey == null ? "" : objectKey);
		try {
			String d = dir.getCanonicalPath() + File.separator;
			if (objectKey == null || objectKey.length() == 0 || !f.getCanonicalPath().startsWith(d)) {
				throw new OSSException(bucket.getBucketName(), objectKey,
						new OSSResponseInfo(400, "InvalidObjectName", "The specified object is not valid."));
			}
		} catch (IOException e) {
			throw new OSSException(bucket.getBucketName(), objectKey, e.toString());
		}
		return f;
	}

	public void getInBackground(final GetBytesCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				byte[] bytes;
				try {
					File f = objectFile();
					if (!f.isFile()) {
						throw new OSSException(bucket.getBucketName(), objectKey,
								new OSSResponseInfo(404, "NoSuchKey", "The specified key does not exist."));
					}
					bytes = readAll(f);
				} catch (OSSException e) {
					callback.onFailure(objectKey, e);
					return;
				} catch (IOException e) {
					callback.onFailure(objectKey, new OSSException(bucket.getBucketName(), objectKey, e.toString()));
					return;
				}
				callback.onProgress(objectKey, bytes.length, bytes.length);
				callback.onSuccess(objectKey, bytes);
			}
		});
	}

	public void uploadInBackground(final SaveCallback callback) {
		final byte[] bytes = data == null ? new byte[0] : data;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File f = objectFile();
					f.getParentFile().mkdirs();
					File tmp = new File(f.getParentFile(), f.getName() + ".part");
					FileOutputStream out = new FileOutputStream(tmp);
					try {
						out.write(bytes);
					} finally {
						out.close();
					}
					if (!tmp.renameTo(f)) {
						f.delete();
						if (!tmp.renameTo(f)) {
							throw new IOException("cannot store " + objectKey);
						}
					}
				} catch (OSSException e) {
					callback.onFailure(objectKey, e);
					return;
				} catch (IOException e) {
					callback.onFailure(objectKey, new OSSException(bucket.getBucketName(), objectKey, e.toString()));
					return;
				}
				callback.onProgress(objectKey, bytes.length, bytes.length);
				callback.onSuccess(objectKey);
			}
		});
	}

	public void deleteInBackground(final DeleteCallback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File f = objectFile();
					if (f.exists() && !f.delete()) {
						throw new OSSException(bucket.getBucketName(), objectKey, "cannot delete " + objectKey);
					}
				} catch (OSSException e) {
					callback.onFailure(objectKey, e);
					return;
				}
				callback.onSuccess(objectKey);
			}
		});
	}

	private static byte[] readAll(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
