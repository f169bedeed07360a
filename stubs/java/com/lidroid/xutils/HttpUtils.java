/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), which no registry serves: a GET whose
 * body comes back as text, and a download to a file with progress and resume.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	/** GET url; onSuccess gets the body as a String */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(url, null, false, false, callBack);
		handler.start();
		return handler;
	}

	/**
	 * Download url to target. autoResume: continue a partial file with a Range request.
	 * autoRename: take the file name from the answer's Content-Disposition.
	 */
	public HttpHandler<java.io.File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<java.io.File> callBack) {
		HttpHandler<java.io.File> handler = new HttpHandler<java.io.File>(url, target, autoResume, autoRename, callBack);
		handler.start();
		return handler;
	}
}
