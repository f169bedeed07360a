/*
 * Runs the app once under Robolectric as a plain program: it starts StubServer, registers the
 * media store stub and sets a fixed device id before launching, waits until the home grid shows
 * albums, then writes a PNG of the screen and prints every visible text. main exits with status 0
 * on success and 1 otherwise, printing the failures first.
 */
package cn.bridera.album;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.host.MediaStoreStub;
import cn.bridera.album.host.StubServer;

/**
 * The start: does the phone's part (the stand-in server, the gallery, a device id), starts the
 * manifest's launcher activity, saves target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StubServer.start();
		MediaStoreStub.register();
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");

		// The launcher activity is read from the package's launch intent, so the manifest decides
		// which screen starts.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		// Albums load asynchronously, so the test polls until the grid has at least one child.
		CloudFixture.await("the albums on the home screen", () -> {
			View albums = activity.findViewById(R.id.fragment_main_gridview);
			return albums instanceof ViewGroup && ((ViewGroup) albums).getChildCount() > 0;
		});

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target directory must already exist relative to the working directory; PNG is
		// lossless, so the quality of 100 has no effect.
		FileOutputStream out = new FileOutputStream(new File("target/screen.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + launcher.getName() + "; screen saved to target/screen.png");
		printTexts(decor);
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
		// whole; empty texts are not printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
