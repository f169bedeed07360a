/*
 * Helpers for the cloud features: access to the cloud_setting preferences, a new Apache HttpClient
 * per call with fixed timeouts and its own TLS socket factory, a lookup over running services, and
 * the size and price tables for space plans. getNewHttpClient registers TlsSocketFactory for https
 * and the plain factory for http in a pooling connection manager.
 */
package cn.bridera.album.cloud;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 云端工具：云端/账户设置文件、HTTP 客户端、服务是否在运行、云空间套餐的容量和价格。
 */
public class CloudUtils {

	/** 云端设置文件名（登录状态、用户信息、空间套餐、同步记录） */
	private static final String CLOUD_SETTING = "cloud_setting";

	/**
	 * Binary units: 1 MB is 1048576 bytes and 1 GB is 1073741824 bytes.
	 */
	private static final long MB = 1024L * 1024L;
	private static final long GB = 1024L * MB;

	public static SharedPreferences getCloudSetting(Context context) {
		return context.getSharedPreferences(CLOUD_SETTING, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getCloudEditor(Context context) {
		// Returns a new editor on each call, so changes have to be committed on that same editor.
		return getCloudSetting(context).edit();
	}

	/**
	 * HTTP(S) 客户端：证书只信任 JVM/系统信任的（javax.net.ssl.* 设置）并校验主机名，
	 * 连接 15 秒、读取 30 秒超时。用完关闭（它是 Closeable）。
	 */
	public static HttpClient getNewHttpClient() {
		// 15 s to connect and to lease a pooled connection, and 30 s of socket inactivity while
		// reading.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(15000)
				.setConnectionRequestTimeout(15000).setSocketTimeout(30000).build();
		// 自带 TLS 套接字工厂：Android 框架里残留的旧 org.apache.http.conn.ssl 类与 httpclient 4.5 的
		// SSLConnectionSocketFactory 不兼容，不能用它。
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new TlsSocketFactory()).build();
		// Each call builds its own connection pool, so the caller owns the returned client and
		// closes it.
		return HttpClientBuilder.create()
				.setConnectionManager(new PoolingHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config).build();
	}

	/** TLS 连接：JVM 默认的 SSLContext，握手时按 HTTPS 规则校验主机名 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			// A plain unconnected socket; TLS is layered on after connectSocket connects it.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress,
				HttpContext context) throws IOException {
			Socket socket = sock != null ? sock : createSocket(context);
			if (localAddress != null) {
				// Binds to a local address only when one is given.
				socket.bind(localAddress);
			}
			socket.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is passed so the certificate is checked
			// against the name the caller asked for.
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port,
				HttpContext context) throws IOException {
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			// autoClose is true, so closing the TLS socket also closes the underlying TCP socket.
			SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			// HTTPS endpoint identification makes the handshake fail when the certificate does not
			// match the host name.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			// Handshaking here makes certificate and name errors surface as an IOException from
			// connectSocket.
			ssl.startHandshake();
			return ssl;
		}
	}

	/** 类名为 className 的服务是否正在运行 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// Integer.MAX_VALUE asks for every running service; a missing manager, a null list or no
		// match gives false.
		List<RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (RunningServiceInfo info : services) {
			// The full class name must match exactly.
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 套餐容量（字节）：0 免费空间 1G，1 套餐一（一年）50G，3 套餐二（三年）100G。
	 */
	public static long getCloudSpaceSize(int cloudSpaceType) {
		// Example: type 1 gives 50 × 1073741824 = 53687091200 bytes; type 2 or any other unlisted
		// value falls to the 1 GB free space.
		switch (cloudSpaceType) {
		case 1:
			return 50 * GB;
		case 3:
			return 100 * GB;
		default:
			return 1 * GB;
		}
	}

	/** 套餐价格（元）：套餐一（一年）30 元，套餐二（三年）80 元 */
	public static float getCloudSpacePrice(int comboIndex) {
		// Any index other than 1, including 0 and 3, returns 80.
		return comboIndex == 1 ? 30.0f : 80.0f;
	}
}
