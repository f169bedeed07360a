package cn.bridera.album.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bridera.album.host.StubServer;

/** CloudUploadUtils' rules: callbacks on the main thread in order, 1001 / 1004, multipart files. */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadUtilsTest {

	/** Records the callbacks: "prepare", then "finish <code>" with the body. */
	static class Recorder implements CloudUploadUtils.OnUploadProcessListener {
		final List<String> calls = new ArrayList<String>();
		String message;

		public void onPrepareUpload(long totalSize) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			calls.add("prepare");
		}

		public void onProcessUpload(int progress) {
		}

		public void onFinishUpload(int index, int length, int code, String message, File file) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			calls.add("finish " + code);
			this.message = message;
		}

		Recorder await() throws Exception {
			for (int i = 0; i < 200 && calls.size() < 2; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			return this;
		}
	}

	@Before
	public void setUp() {
		StubServer.start();
	}

	private Recorder register(String email) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("register", "{\"numbers\":\"" + email + "\",\"pwd\":\"E10ADC\",\"type\":1}");
		Recorder r = new Recorder();
		CloudUploadUtils.getInstance().upload(0, 0, null, null,
				"https://www.photo-cloud.example/AlbumSystem/RegisterServlet", params, r);
		return r.await();
	}

	@Test
	public void secondRegistrationOfAnAccountAnswers1004() throws Exception {
		String email = "twice" + System.nanoTime() + "@mail.example";
		assertEquals("[prepare, finish 1001]", register(email).calls.toString());
		assertEquals("[prepare, finish 1004]", register(email).calls.toString());
	}

	@Test
	public void multipartUploadStoresTheFileOnTheServer() throws Exception {
		String email = "head" + System.nanoTime() + "@mail.example";
		register(email);
		File photo = File.createTempFile("head", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		Map<String, File> files = new HashMap<String, File>();
		files.put("me.jpg", photo);
		Map<String, String> params = new HashMap<String, String>();
		params.put("headphoto", "{\"numbers\":\"" + email + "\"}");
		Recorder r = new Recorder();
		CloudUploadUtils.getInstance().upload(0, 0, files, "img",
				"https://www.albumhost.example/AlbumSystem/HeadPhotoServlet", params, r);
		r.await();
		assertEquals("[prepare, finish 1001]", r.calls.toString());
		String name = new JSONObject(r.message).getString("photo");
		URL url = new URL("https://www.photo-cloud.example/AlbumSystem/" + email + "/headphoto/" + name);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, url.openStream().readAllBytes());
	}

	@Test
	public void unreachableServerGivesFailureCode() throws Exception {
		Recorder r = new Recorder();
		CloudUploadUtils.getInstance().payForSpace("https://no-such-host.example/AlbumSystem/BuyFlowServlet",
				new HashMap<String, String>(), r);
		assertEquals("[prepare, finish " + CloudUploadUtils.UPLOAD_FAILED + "]", r.await().calls.toString());
	}
}
