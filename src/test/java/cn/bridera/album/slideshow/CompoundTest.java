/*
 * The long test writes three solid-colour JPEGs and their PhotoDatabase rows, then walks the whole
 * flow. The photo manager gives an empty-selection toast, then selects all and composes. The
 * drag-sort grid reorders the photos, a video is composed, and it is probed with the ffprobe
 * command. Last come the video's database row, its thumbnail, and the result passed back. The
 * second test drives the share screen alone. Native graphics mode makes Bitmap.compress write real
 * JPEG bytes.
 */
package cn.bridera.album.slideshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.bridera.album.R;
import cn.bridera.album.activity.CompoundDragAndSortActivity;
import cn.bridera.album.activity.CompoundShareActivity;
import cn.bridera.album.activity.PhotoManagerActivity;
import cn.bridera.album.cloud.CloudFixture;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

/** 照片合成视频：真正编码 JPEG（原生图形），由 stubs/jni 的库交给 ffmpeg 合成。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompoundTest {

	/**
	 * Sends one touch event at the centre of cell, in v's coordinates because the cell's edges are
	 * relative to its parent; a cell spanning left 0 to right 100 gives x = 50.
	 */
	private void touch(View v, int action, View cell) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (cell.getLeft() + cell.getRight()) / 2f,
				(cell.getTop() + cell.getBottom()) / 2f, 0));
	}

	@Test
	public void composeThreeReorderedPhotosIntoVideo() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		((AlbumApplication) ctx).setSize(100); // MainFragment 按屏幕算出的格子大小
		// 手机的播放器读出内置音乐的时长（1.07 秒）
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1070, 0));
		new File(Environment.getExternalStorageDirectory(), ".bridera/album").mkdirs(); // MainActivity 建的目录
		new File(Utils.DCIM_ALBUM_DIR).mkdirs();
		// Takes the first album AlbumDatabase lists, so at least one album must exist at start.
		Album album = new AlbumDatabase(ctx).findAllAlbum().get(0);
		int[] colors = { Color.BLUE, Color.GREEN, Color.RED }; // 管理页按序号倒排：红、绿、蓝
		PhotoDatabase db = new PhotoDatabase(ctx);
		for (int i = 0; i < 3; i++) {
			Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bm.eraseColor(colors[i]);
			File f = new File(Utils.DCIM_ALBUM_DIR, "p" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// Each row's number is one above the current highest, so blue, green and red get
			// rising numbers in that order.
			db.insertPhoto(f.getPath(), f.getName(), f.getPath(), album.getCreatetime(), i, "201503", i, i, 48, 64,
					f.length(), "2015-03-08", 0, null, db.findMaxNumber() + 1);
		}
		// 照片管理：未选照片时提示，全选后合成视频
		PhotoManagerActivity m = Robolectric.buildActivity(PhotoManagerActivity.class,
				new Intent().putExtra("album", album)).setup().get();
		// The first click selects all and the second clears the selection again, so the compose
		// click that follows must only toast.
		m.findViewById(R.id.button_select).performClick();
		m.findViewById(R.id.button_select).performClick();
		m.findViewById(R.id.button_compound).performClick();
		assertEquals(ctx.getString(R.string.select_no_photos), ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.button_select).performClick();
		m.findViewById(R.id.button_compound).performClick();
		ShadowActivity.IntentForResult next = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(1025, next.requestCode);
		shadowOf(m).clearNextStartedActivities();
		// The sort screen is built from the exact intent the manager sent, so it gets the same
		// selection.
		CompoundDragAndSortActivity a = Robolectric.buildActivity(CompoundDragAndSortActivity.class, next.intent).setup().get();

		// 排序：把第三张（蓝）拖到最前面
		DynamicGridView grid = (DynamicGridView) a.findViewById(R.id.compound_drag_sort_gridview);
		a.findViewById(R.id.button_complete).performClick();
		// Drags from the third cell's centre over the second to the first; with the manager order
		// red, green, blue, the order becomes blue, red, green.
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(2));
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
		// The screen must consume the back key instead of closing, and afterwards the compose
		// button must be visible.
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_compound).getVisibility());
		a.findViewById(R.id.button_compound).performClick();

		// Composing finishes asynchronously, so this waits until the sort screen has started
		// another activity.
		CloudFixture.await("the video and its share screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(CompoundShareActivity.class.getName(), share.getComponent().getClassName());

		String video = share.getStringExtra("video");
		// The csv output holds one codec name per stream and the container duration, e.g.
		// "6.000000", so the asserts can match plain substrings.
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=duration",
				"-of", "csv=p=0", video).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(probe.getInputStream()));
		String all = "";
		for (String line; (line = r.readLine()) != null;)
			all += line + "\n";
		// The whole ffprobe output is the failure message, so a failed check shows what was
		// probed.
		assertTrue(all, all.contains("h264") && all.contains("aac"));
		assertTrue(all, all.contains("6.0"));

		// The new video is expected as the album's first row, with type 1 and the composed file as
		// its path.
		List<Photo> rows = new PhotoDatabase(ctx).findAllByAlbum(album.getCreatetime());
		Photo row = rows.get(0);
		assertEquals(1, row.getType());
		assertEquals(video, row.getPath());
		assertEquals(share.getStringExtra("thumbnail"), row.getThumbnail());
		Bitmap thumb = BitmapFactory.decodeFile(row.getThumbnail());
		// The centre pixel must be strongly blue and weakly red, which holds only if the blue
		// photo became the first frame after the drag.
		assertTrue(Color.blue(thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2)) > 200 && Color.red(thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2)) < 60);

		// Feeding back the share screen's result with "compound" set must make the sort screen
		// finish with result code 1025.
		shadowOf(a).receiveResult(share, 1025, new Intent().putExtra("compound", true));
		assertTrue(a.isFinishing());
		assertEquals(1025, shadowOf(a).getResultCode());
	}
	@Test
	public void shareScreenSharesThePlayableVideoAndReportsTheCompose() {
		// The thumbnail path points to no file, so setup must succeed without one.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CompoundShareActivity.class)
				.putExtra("thumbnail", "/none.jpg").putExtra("video", "/sdcard/v.mp4");
		CompoundShareActivity a = Robolectric.buildActivity(CompoundShareActivity.class, i).setup().get();
		a.findViewById(R.id.compound_share_play).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		a.findViewById(R.id.compound_share_share).performClick();
		// Sharing starts a chooser; the real ACTION_SEND intent sits in its EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("/sdcard/v.mp4", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		a.findViewById(R.id.button_complete).performClick();
		assertEquals(1025, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("compound", false));
	}
}
