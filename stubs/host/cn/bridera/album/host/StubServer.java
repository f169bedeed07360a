/*
 * Stand-in for every outside server the app names, on 127.0.0.1 (the hosts file stubs/host/hosts
 * maps the names there; port 80 plain, 443 and 8443 over TLS with the key of target/stub-server.jks):
 * - the parameters / download site (www.acmesoft.example, www.download.example): static files under
 *   stubs/host/www (parameters file with no ads switched on, the update APK, the calendar APK);
 * - the AlbumSystem backend (www.photo-cloud.example, www.albumhost.example and the printing hosts):
 *   accounts, cloud space and its purchase, removing ads, music albums, printing orders and addresses,
 *   head photos; everything kept in memory, uploaded files in a temporary folder;
 * - media-bucket.example: the public URLs of the music-album bucket, read from the OSS stand-in's
 *   folder;
 * - the ad server (a.bla01.com, answers "no ad") and WeChat's unified order (records the order,
 *   answers a prepay id; nothing is ever paid through it).
 * Every answer of the backend is a JSON body; an accepted request answers HTTP 200, an account that
 * already exists 409, an unknown account or order 404, a bad request 400 (CloudUploadUtils turns 200
 * into 1001 and 409 into 1004). Form fields carry JSON text, as the app sends them.
 * Billing: an account starts on the free plan (type 0, one year) and has ads shown; only a purchase
 * request (buyflow, buyads) changes that.
 *
 * One server a JVM: the copy of this class in the topmost class loader that can see it does the
 * work, so every Robolectric sandbox talks to the same server and state.
 */
package cn.bridera.album.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's outside servers from one in-memory process; for WeChat's unified order,
 * the only public service it imitates, it does far less than the real API: it checks no signature
 * and only a few fields, and it never reports a payment.
 */
public class StubServer {

	private static StubServer live;
	private static final String NAME = "cn.bridera.album.host.StubServer";

	/**
	 * Starts the server once per JVM; later calls (from any class loader) return at once. Each call
	 * also tells it where the OSS stand-in of the running app keeps its buckets.
	 */
	public static synchronized void start() {
		String buckets = System.getProperty("oss.stub.dir");
		if (buckets == null) {
			try {
				buckets = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "oss").getPath();
			} catch (Throwable e) {
				buckets = "";
			}
		}
		Class<?> root = root();
		if (root != StubServer.class) {
			call(root, "serve", buckets);
		} else {
			serve(buckets);
		}
	}

	/** The work of start(), in the topmost copy of this class. */
	public static synchronized void serve(String buckets) {
		if (live == null) {
			StubServer server = new StubServer();
			server.listen();
			live = server;
		}
		if (buckets.length() > 0) {
			live.buckets = buckets;
		}
	}

	/** Admin side of the stand-in: ends the account's plan yesterday (an expired account). */
	public static synchronized void expireSpace(String numbers) {
		Class<?> root = root();
		if (root != StubServer.class) {
			call(root, "expireSpace", numbers);
			return;
		}
		serve("");
		synchronized (live) {
			JSONObject account = live.accounts.get(numbers);
			if (account != null) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, -1);
				put(account, "enddata", day().format(cal.getTime()));
			}
		}
	}

	/** Folder the server stores uploaded files in. */
	public static synchronized File filesDir() {
		Class<?> root = root();
		if (root != StubServer.class) {
			return (File) call(root, "filesDir");
		}
		serve("");
		return live.files;
	}

	private static Class<?> root() {
		ClassLoader parent = StubServer.class.getClassLoader().getParent();
		if (parent == null) {
			return StubServer.class;
		}
		try {
			return parent.loadClass(NAME);
		} catch (ClassNotFoundException e) {
			return StubServer.class;
		}
	}

	private static Object call(Class<?> root, String method, Object... args) {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		try {
			return root.getMethod(method, types).invoke(null, args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ state

	private final File files;
	private final File www;
	/** numbers -> account {numbers, pwd, type, photo, enddata, ads} */
	private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	/** mails the find-password request sends: {to, text} */
	private final List<JSONObject> outbox = new ArrayList<JSONObject>();
	/** phonema -> createtime -> music album */
	private final Map<String, Map<String, JSONObject>> musicAlbums = new LinkedHashMap<String, Map<String, JSONObject>>();
	/** order_sn -> printing order */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	/** numbers -> createtime -> address */
	private final Map<String, Map<String, JSONObject>> addresses = new LinkedHashMap<String, Map<String, JSONObject>>();
	/** phonema of phones that bought "no ads" */
	private final List<String> adsFreePhones = new ArrayList<String>();
	/** WeChat unified orders: out_trade_no -> fields */
	private final Map<String, Map<String, String>> wxOrders = new LinkedHashMap<String, Map<String, String>>();
	private int serial;
	/** folder of the OSS stand-in's buckets */
	private volatile String buckets = "";

	private StubServer() {
		try {
			files = Files.createTempDirectory("stub-server").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.deleteOnExit();
		String hosts = System.getProperty("jdk.net.hosts.file");
		File hostDir = hosts != null ? new File(hosts).getAbsoluteFile().getParentFile()
				: new File("stubs/host").getAbsoluteFile();
		www = new File(hostDir, "www");
	}

	private static SimpleDateFormat day() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	private static void put(JSONObject obj, String key, Object value) {
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	// ------------------------------------------------------------------ listening

	private void listen() {
		final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		final HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		};
		final SSLContext ssl = sslContext();
		final Exception[] failure = new Exception[1];
		// The JDK's dispatcher threads take the daemon flag of the thread that starts them, so a
		// run does not wait for the server when it ends.
		Thread starter = new Thread("stub-server-start") {
			public void run() {
				try {
					bind(80, null, handler, pool);
					bind(443, ssl, handler, pool);
					bind(8443, ssl, handler, pool);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		};
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stub server: " + failure[0], failure[0]);
		}
	}

	/** Binds one port; while another JVM on this machine holds it, waits (up to 5 minutes). */
	private static void bind(int port, SSLContext ssl, HttpHandler handler, ExecutorService pool)
			throws Exception {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		long deadline = System.currentTimeMillis() + 5 * 60 * 1000L;
		while (true) {
			try {
				HttpServer server;
				if (ssl == null) {
					server = HttpServer.create(address, 50);
				} else {
					HttpsServer https = HttpsServer.create(address, 50);
					https.setHttpsConfigurator(new HttpsConfigurator(ssl));
					server = https;
				}
				server.createContext("/", handler);
				server.setExecutor(pool);
				server.start();
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				System.err.println("stub server: port " + port + " is busy (another test run?), waiting");
				Thread.sleep(2000);
			}
		}
	}

	private static SSLContext sslContext() {
		String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks");
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(path);
			try {
				ks.load(in, pass);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (Exception e) {
			throw new IllegalStateException("stub server: no key in " + path + " (made by the build)", e);
		}
	}

	// ------------------------------------------------------------------ dispatch

	/** One parsed request: form fields and uploaded files. */
	private static class Request {
		String method, path, host;
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		Map<String, String> fileNames = new HashMap<String, String>();
		byte[] body;
	}

	/** An answer: status, type, bytes. */
	private static class Answer {
		int status;
		String type;
		byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static Answer json(int status, JSONObject obj) {
		return new Answer(status, "application/json;charset=UTF-8", utf8(obj.toString()));
	}

	private static Answer message(int status, String msg) {
		JSONObject obj = new JSONObject();
		put(obj, "message", msg);
		return json(status, obj);
	}

	private static Answer success(JSONObject obj) {
		put(obj, "message", "success");
		return json(200, obj);
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Answer answer;
		try {
			Request req = read(ex);
			answer = route(req);
		} catch (JSONException e) {
			answer = message(400, "bad json: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			answer = message(500, e.toString());
		}
		ex.getResponseHeaders().set("Content-Type", answer.type);
		ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer.body);
		out.close();
	}

	private Answer route(Request req) throws Exception {
		if ("media-bucket.example".equals(req.host)) {
			return bucketObject(req.path.substring(1));
		}
		String p = req.path;
		if (p.equals("/mad.htm")) {
			// The ad server has nothing to show.
			JSONObject obj = new JSONObject();
			put(obj, "status", "noad");
			return json(200, obj);
		}
		if (p.equals("/pay/unifiedorder")) {
			return unifiedOrder(new String(req.body, "UTF-8"));
		}
		if (!p.startsWith("/AlbumSystem/")) {
			return staticFile(p);
		}
		String name = p.substring("/AlbumSystem/".length());
		Matcher head = Pattern.compile("([^/]+)/headphoto/([^/]+)").matcher(name);
		if (head.matches()) {
			return headPhoto(URLDecoder.decode(head.group(1), "UTF-8"), URLDecoder.decode(head.group(2), "UTF-8"));
		}
		Matcher page = Pattern.compile("musicalbum/([^/]+)/([^/]+)\\.html").matcher(name);
		if (page.matches()) {
			return musicAlbumPage(URLDecoder.decode(page.group(1), "UTF-8"), URLDecoder.decode(page.group(2), "UTF-8"));
		}
		if (!"POST".equals(req.method)) {
			return message(405, "POST only");
		}
		synchronized (this) {
			if (name.equals("RegisterServlet")) return register(field(req, "register"));
			if (name.equals("LoginServlet")) return login(field(req, "login"));
			if (name.equals("FindPasswordServlet")) return findPassword(req.fields.get("email"));
			if (name.equals("HeadPhotoServlet")) return uploadHeadPhoto(field(req, "headphoto"), req);
			if (name.equals("CloudSpaceServlet")) return cloudSpace(field(req, "cloudspace"));
			if (name.equals("BuyFlowServlet")) return buyFlow(field(req, "buyflow"));
			if (name.equals("BuyAdsServlet")) return buyAds(field(req, "buyads"));
			if (name.equals("MusicAlbumServlet")) return makeMusicAlbum(field(req, "albumjson"));
			if (name.equals("SelectMusicAlbumServlet")) return listMusicAlbums(field(req, "MusicAlbumPhoneMa"));
			if (name.equals("printingcover.action")) return printingCover(field(req, "coverjson"), req);
			if (name.equals("printingfile.action")) return printingFile(field(req, "printfilejson"), req);
			if (name.equals("OrderSendServlet")) return sendOrder(field(req, "orderjson"));
			if (name.equals("SelectOrderServlet")) return selectOrders(field(req, "orderjson"));
			if (name.equals("PrintingAdressServlet")) return address(field(req, "adressjson"));
			if (name.equals("SelectAdressServlet")) return selectAddresses(field(req, "adressjson"));
		}
		return message(404, "no such servlet: " + name);
	}

	private static JSONObject field(Request req, String name) throws JSONException {
		String value = req.fields.get(name);
		if (value == null) {
			throw new JSONException("missing field " + name);
		}
		return new JSONObject(value);
	}

	// ------------------------------------------------------------------ static files and objects

	private Answer staticFile(String path) throws IOException {
		File f = new File(www, path);
		if (path.contains("..") || !f.isFile()) {
			return message(404, "not found: " + path);
		}
		String type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
				: path.endsWith(".txt") ? "text/plain;charset=UTF-8" : "application/octet-stream";
		return new Answer(200, type, Files.readAllBytes(f.toPath()));
	}

	/**
	 * An object of the music-album bucket, from the OSS stand-in's folder (system property
	 * oss.stub.dir, else the running app's files/oss; one sub-folder a bucket).
	 */
	private Answer bucketObject(String key) throws IOException {
		key = URLDecoder.decode(key, "UTF-8");
		File[] dirs = new File(buckets).listFiles();
		if (buckets.length() > 0 && !key.contains("..")) {
			if (dirs != null) {
				for (File bucket : dirs) {
					File f = new File(bucket, key);
					if (f.isFile()) {
						return new Answer(200, "image/jpeg", Files.readAllBytes(f.toPath()));
					}
				}
			}
		}
		return message(404, "NoSuchKey");
	}

	private Answer headPhoto(String numbers, String photo) throws IOException {
		File f = new File(new File(files, "headphoto"), numbers + File.separator + photo);
		if (photo.contains("..") || numbers.contains("..") || !f.isFile()) {
			return message(404, "no head photo");
		}
		return new Answer(200, "image/jpeg", Files.readAllBytes(f.toPath()));
	}

	private File save(String folder, String name, byte[] data) throws IOException {
		File dir = new File(files, folder);
		dir.mkdirs();
		File f = new File(dir, new File(name).getName());
		Files.write(f.toPath(), data);
		return f;
	}

	// ------------------------------------------------------------------ accounts

	private Answer register(JSONObject in) throws JSONException {
		String numbers = in.getString("numbers").trim();
		String pwd = in.getString("pwd");
		if (numbers.length() == 0 || !numbers.contains("@") || pwd.length() == 0) {
			return message(400, "numbers and pwd are needed");
		}
		if (accounts.containsKey(numbers)) {
			return message(409, "account exists");
		}
		JSONObject account = new JSONObject();
		put(account, "numbers", numbers);
		put(account, "pwd", pwd);
		put(account, "photo", "");
		// Free plan of one year; a purchase request is the only thing that changes it.
		put(account, "type", 0);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 1);
		put(account, "enddata", day().format(cal.getTime()));
		accounts.put(numbers, account);
		return success(new JSONObject());
	}

	private JSONObject user(JSONObject account) throws JSONException {
		JSONObject user = new JSONObject();
		put(user, "numbers", account.getString("numbers"));
		put(user, "photo", account.getString("photo"));
		return user;
	}

	private Answer login(JSONObject in) throws JSONException {
		JSONObject account = accounts.get(in.optString("numbers").trim());
		if (account == null) {
			return message(404, "no such account");
		}
		if (!account.getString("pwd").equalsIgnoreCase(in.optString("pwd"))) {
			return message(403, "wrong password");
		}
		return success(user(account));
	}

	private Answer findPassword(String email) throws JSONException {
		JSONObject account = email == null ? null : accounts.get(email.trim());
		if (account == null) {
			return message(404, "no such account");
		}
		// The password is kept only as a hash: the mail carries a reset code.
		JSONObject mail = new JSONObject();
		put(mail, "to", account.getString("numbers"));
		put(mail, "text", "reset code " + (++serial));
		outbox.add(mail);
		return success(new JSONObject());
	}

	private Answer uploadHeadPhoto(JSONObject in, Request req) throws Exception {
		JSONObject account = accounts.get(in.optString("numbers"));
		if (account == null) {
			return message(404, "no such account");
		}
		if (req.files.isEmpty()) {
			return message(400, "no photo");
		}
		String key = req.files.keySet().iterator().next();
		String photo = System.currentTimeMillis() + "_" + new File(req.fileNames.get(key)).getName();
		save("headphoto" + File.separator + account.getString("numbers"), photo, req.files.get(key));
		put(account, "photo", photo);
		return success(user(account));
	}

	// ------------------------------------------------------------------ billing

	private Answer space(JSONObject account) throws JSONException {
		JSONObject obj = new JSONObject();
		put(obj, "numbers", account.getString("numbers"));
		put(obj, "type", account.getInt("type"));
		put(obj, "enddata", account.getString("enddata"));
		put(obj, "nowdata", day().format(Calendar.getInstance().getTime()));
		return success(obj);
	}

	private Answer cloudSpace(JSONObject in) throws JSONException {
		JSONObject account = accounts.get(in.optString("numbers"));
		if (account == null) {
			return message(404, "no such account");
		}
		return space(account);
	}

	/** A purchase of a plan: type 1 or 3 (years), operatetype 1 buys from today, 3 renews. */
	private Answer buyFlow(JSONObject in) throws Exception {
		JSONObject account = accounts.get(in.optString("numbers"));
		if (account == null) {
			return message(404, "no such account");
		}
		int type = Integer.parseInt(in.getString("type"));
		int operate = in.getInt("operatetype");
		if ((type != 1 && type != 3) || (operate != 1 && operate != 3)) {
			return message(400, "type and operatetype are 1 or 3");
		}
		Calendar cal = Calendar.getInstance();
		if (operate == 3) {
			Calendar end = Calendar.getInstance();
			end.setTime(day().parse(account.getString("enddata")));
			if (end.after(cal)) {
				cal = end;
			}
		}
		cal.add(Calendar.YEAR, type);
		put(account, "type", type);
		put(account, "enddata", day().format(cal.getTime()));
		return space(account);
	}

	private Answer buyAds(JSONObject in) throws JSONException {
		JSONObject account = accounts.get(in.optString("numbers"));
		if (account == null) {
			return message(404, "no such account");
		}
		String phone = in.optString("phonema");
		if (!adsFreePhones.contains(phone)) {
			adsFreePhones.add(phone);
		}
		put(account, "ads", 0);
		JSONObject obj = new JSONObject();
		put(obj, "numbers", account.getString("numbers"));
		put(obj, "phonema", phone);
		return success(obj);
	}

	private Answer unifiedOrder(String xml) {
		Map<String, String> in = new LinkedHashMap<String, String>();
		Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?</\\1>", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			in.put(m.group(1), m.group(2));
		}
		StringBuilder sb = new StringBuilder("<xml>");
		synchronized (this) {
			// Only these three fields are required here. The WeChat API also requires others, such
			// as mch_id, nonce_str, sign, body, spbill_create_ip, notify_url and trade_type, and
			// it answers FAIL when the signature does not match; this stub never checks a
			// signature.
			if (in.get("out_trade_no") == null || in.get("total_fee") == null || in.get("appid") == null) {
				sb.append("<return_code>FAIL</return_code><return_msg>out_trade_no, total_fee and appid are needed</return_msg>");
			} else {
				// Recorded as not paid: only the WeChat app could pay it, and there is none.
				in.put("prepay_id", "wx" + System.currentTimeMillis() + (++serial));
				// WeChat sends a payment result to the order's notify_url, but this stub never
				// sends one, so a recorded order keeps paid at 0.
				in.put("paid", "0");
				wxOrders.put(in.get("out_trade_no"), in);
				// The success answer here carries no nonce_str or sign, while WeChat signs its
				// answer. trade_type is always APP, whatever the request asked for.
				sb.append("<return_code>SUCCESS</return_code><result_code>SUCCESS</result_code>")
						.append("<appid>").append(in.get("appid")).append("</appid>")
						.append("<mch_id>").append(in.get("mch_id")).append("</mch_id>")
						.append("<trade_type>APP</trade_type>")
						.append("<prepay_id>").append(in.get("prepay_id")).append("</prepay_id>");
			}
		}
		sb.append("</xml>");
		return new Answer(200, "text/xml;charset=UTF-8", utf8(sb.toString()));
	}

	// ------------------------------------------------------------------ music albums

	private static final String[] ALBUM_KEYS = { "phonema", "title", "createtime", "style", "music", "cover" };

	/** operation 1 makes (or remakes) the album, 2 changes an existing one, 3 deletes it. */
	private Answer makeMusicAlbum(JSONObject in) throws Exception {
		String phone = in.optString("phonema");
		String createtime = in.getString("createtime");
		int operation = in.optInt("operation", 1);
		Map<String, JSONObject> albums = musicAlbums.get(phone);
		if (albums == null) {
			albums = new LinkedHashMap<String, JSONObject>();
			musicAlbums.put(phone, albums);
		}
		JSONObject album = albums.get(createtime);
		if (operation == 3) {
			if (albums.remove(createtime) == null) {
				return message(404, "no such album");
			}
			return success(new JSONObject());
		}
		if (operation == 2 && album == null) {
			return message(404, "no such album");
		}
		JSONArray images = in.getJSONArray("imagejson");
		if (images.length() == 0) {
			return message(400, "an album needs images");
		}
		album = new JSONObject();
		for (String key : ALBUM_KEYS) {
			put(album, key, in.get(key));
		}
		put(album, "style", in.getInt("style"));
		put(album, "numbers", in.optString("numbers"));
		put(album, "imagestring", images.toString());
		put(album, "url", "https://www.photo-cloud.example/AlbumSystem/musicalbum/"
				+ URLEncoder.encode(phone, "UTF-8") + "/" + URLEncoder.encode(createtime, "UTF-8") + ".html");
		albums.put(createtime, album);
		return success(new JSONObject(album.toString()));
	}

	private Answer listMusicAlbums(JSONObject in) throws JSONException {
		JSONArray list = new JSONArray();
		Map<String, JSONObject> albums = musicAlbums.get(in.optString("phonema"));
		if (albums != null) {
			for (JSONObject album : albums.values()) {
				list.put(album);
			}
		}
		JSONObject obj = new JSONObject();
		put(obj, "MusicAlbumJson", list);
		return success(obj);
	}

	private synchronized Answer musicAlbumPage(String phone, String createtime) throws Exception {
		Map<String, JSONObject> albums = musicAlbums.get(phone);
		JSONObject album = albums == null ? null : albums.get(createtime);
		if (album == null) {
			return new Answer(404, "text/html;charset=UTF-8", utf8("<html><body>no such album</body></html>"));
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(escape(album.getString("title"))).append("</title></head><body><h1>")
				.append(escape(album.getString("title"))).append("</h1><p>")
				.append(escape(album.getString("music"))).append("</p>\n");
		JSONArray images = new JSONArray(album.getString("imagestring"));
		for (int i = 0; i < images.length(); i++) {
			html.append("<img src=\"").append(escape(images.getJSONObject(i).getString("images_url")))
					.append("\" style=\"width:100%\">\n");
		}
		html.append("</body></html>");
		return new Answer(200, "text/html;charset=UTF-8", utf8(html.toString()));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ printing

	private static final String[] ORDER_KEYS = { "ordercreatetime", "createtime", "projectname",
			"projectpage", "mould", "order_serial", "goodname", "product_id", "goods_number" };
	private static final String[] SHIP_KEYS = { "province", "city", "district", "consignee",
			"ship_addr", "ship_mobile" };

	/** The cover opens an order (state 0); the server gives its order number. */
	private Answer printingCover(JSONObject in, Request req) throws Exception {
		String numbers = in.getString("numbers");
		if (!accounts.containsKey(numbers)) {
			return message(404, "no such account");
		}
		if (req.files.isEmpty()) {
			return message(400, "no cover image");
		}
		JSONObject order = orders.get(in.optString("order_sn"));
		if (order == null || !numbers.equals(order.getString("numbers"))) {
			order = new JSONObject();
			String sn = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + (++serial);
			put(order, "order_sn", sn);
			put(order, "numbers", numbers);
			put(order, "ispay", 0);
			put(order, "order_state", 0);
			put(order, "pages", new JSONArray());
			orders.put(sn, order);
		}
		for (String key : ORDER_KEYS) {
			put(order, key, in.optString(key));
		}
		put(order, "md5_numbers", in.optString("md5_numbers"));
		put(order, "shipping_id", in.optInt("shipping_id"));
		put(order, "goods_price", (int) in.optDouble("goods_price", 0));
		String sn = order.getString("order_sn");
		File cover = save("printing" + File.separator + sn, in.optString("cover_img", "cover.jpg"),
				req.files.values().iterator().next());
		put(order, "cover_img", cover.getName());
		JSONObject obj = new JSONObject();
		put(obj, "order_sn", sn);
		return success(obj);
	}

	private JSONObject ownOrder(JSONObject in) throws JSONException {
		JSONObject order = orders.get(in.optString("order_sn"));
		if (order == null) {
			return null;
		}
		String md5 = in.optString("md5_numbers");
		String numbers = in.optString("numbers");
		boolean own = md5.length() > 0 ? md5.equalsIgnoreCase(order.getString("md5_numbers"))
				: numbers.equals(order.getString("numbers"));
		return own ? order : null;
	}

	/** One page of an order; the page marked is_end completes the pages (state 2). */
	private Answer printingFile(JSONObject in, Request req) throws Exception {
		JSONObject order = ownOrder(in);
		if (order == null) {
			return message(404, "no such order");
		}
		if (req.files.isEmpty()) {
			return message(400, "no page image");
		}
		String key = req.files.keySet().iterator().next();
		File page = save("printing" + File.separator + order.getString("order_sn"), req.fileNames.get(key),
				req.files.get(key));
		JSONArray pages = order.getJSONArray("pages");
		JSONObject entry = new JSONObject();
		put(entry, "page_number", in.getString("page_number"));
		put(entry, "img", page.getName());
		pages.put(entry);
		put(order, "order_state", in.optBoolean("is_end") ? 2 : 1);
		JSONObject obj = new JSONObject();
		put(obj, "order_sn", order.getString("order_sn"));
		put(obj, "page_number", in.getString("page_number"));
		return success(obj);
	}

	/** Sends the order with its address once every page is in (state 100). */
	private Answer sendOrder(JSONObject in) throws JSONException {
		JSONObject order = ownOrder(in);
		if (order == null) {
			return message(404, "no such order");
		}
		if (order.getInt("order_state") < 2) {
			return message(409, "pages missing");
		}
		for (String key : SHIP_KEYS) {
			put(order, key, in.optString(key));
		}
		put(order, "ispay", 1);
		put(order, "order_state", 100);
		put(order, "ship_status", "0");
		put(order, "order_data", day().format(Calendar.getInstance().getTime()));
		JSONObject obj = new JSONObject();
		put(obj, "order_sn", order.getString("order_sn"));
		return success(obj);
	}

	private Answer selectOrders(JSONObject in) throws JSONException {
		String numbers = in.optString("numbers");
		JSONArray list = new JSONArray();
		for (JSONObject order : orders.values()) {
			if (numbers.equals(order.getString("numbers")) && order.getInt("order_state") == 100) {
				JSONObject copy = new JSONObject(order.toString());
				copy.remove("pages");
				copy.remove("md5_numbers");
				list.put(copy);
			}
		}
		JSONObject obj = new JSONObject();
		put(obj, "OrderJson", list);
		return success(obj);
	}

	/** operate "1" deletes, "2" adds, "3" changes the address of that createtime. */
	private Answer address(JSONObject in) throws JSONException {
		String numbers = in.optString("numbers");
		if (!accounts.containsKey(numbers)) {
			return message(404, "no such account");
		}
		Map<String, JSONObject> mine = addresses.get(numbers);
		if (mine == null) {
			mine = new LinkedHashMap<String, JSONObject>();
			addresses.put(numbers, mine);
		}
		String createtime = in.getString("createtime");
		String operate = in.getString("operate");
		if (operate.equals("1")) {
			if (mine.remove(createtime) == null) {
				return message(404, "no such address");
			}
		} else if (operate.equals("2") || operate.equals("3")) {
			if (operate.equals("3") && !mine.containsKey(createtime)) {
				return message(404, "no such address");
			}
			JSONObject address = new JSONObject(in.toString());
			address.remove("operate");
			mine.put(createtime, address);
		} else {
			return message(400, "operate is 1, 2 or 3");
		}
		return success(new JSONObject());
	}

	private Answer selectAddresses(JSONObject in) throws JSONException {
		JSONArray list = new JSONArray();
		Map<String, JSONObject> mine = addresses.get(in.optString("numbers"));
		if (mine != null) {
			for (JSONObject address : mine.values()) {
				list.put(address);
			}
		}
		JSONObject obj = new JSONObject();
		put(obj, "AdressJson", list);
		return success(obj);
	}

	// ------------------------------------------------------------------ request parsing

	private static Request read(HttpExchange ex) throws IOException {
		Request req = new Request();
		req.method = ex.getRequestMethod();
		req.path = ex.getRequestURI().getRawPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		req.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		req.body = buf.toByteArray();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, req.fields);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(req.body, "ISO-8859-1"), req.fields);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find()) {
				multipart(req, m.group(1));
			}
		}
		return req;
	}

	private static void form(String text, Map<String, String> fields) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static void multipart(Request req, String boundary) throws IOException {
		byte[] data = req.body;
		byte[] delimiter = utf8("--" + boundary);
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(data, utf8("\r\n\r\n"), start);
			int next = indexOf(data, delimiter, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(data, start, headEnd - start, "UTF-8");
			int end = next - 2; // the CRLF before the delimiter
			byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(data, headEnd + 4, content, 0, content.length);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find()) {
					String key = name.group(1) + "#" + req.files.size();
					req.files.put(key, content);
					req.fileNames.put(key, file.group(1));
				} else {
					req.fields.put(name.group(1), new String(content, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
