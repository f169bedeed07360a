/*
 * Runs a full-screen slideshow of the serialized photo list with background music, using the album
 * found from the first photo's album value and the "postions" level. The next Runnable advances
 * one photo every INTERVAL milliseconds through the shared handler, then wraps or finishes
 * according to the album's isloop. onResume starts the timer and music, onPause stops both, and
 * onDestroy removes the timer and releases the player. show swaps bitmaps and plays the album's
 * transition.
 */
package cn.bridera.album.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.bitmap.BitmapUtil;

import java.util.List;

/**
 * 幻灯片播放。extras：photos（List&lt;Photo&gt;）、index（从第几张开始）、postions（相册层级 1/2/3）。
 * 相册由第一张照片的 album（createtime）和 postions 找到，用它的设置：
 * music（""=默认 daybyday，music_none=无，三首内置音乐的显示名，或文件路径，与 MusicActivity 存的一致）、
 * animation（0 淡入淡出，1 滑动，2 缩放，3 无，与 PlaySettingActivity 的选项顺序一致）、
 * isloop（1 放完从头再来，否则放完最后一张就结束）。点一下画面结束播放。
 */
public class PhotoPlayActivity extends BaseActivity {

	/** 每张照片停留的时间（毫秒） */
	public static final int INTERVAL = 3000;

	private List<Photo> photos;
	private int index;
	private Album album;
	private ImageView mImageView;
	private TextView mIndexView;
	private MediaPlayer mediaPlayer;
	private Bitmap mBitmap;
	/**
	 * Created as a field on the main thread, so next and every show call run on the UI thread.
	 */
	private final Handler handler = new Handler();

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// With 5 photos at index 4, the show returns to photo 0 when isloop is 1 and otherwise
			// finishes; the early return skips the reschedule.
			if (index + 1 < photos.size()) {
				show(index + 1);
			} else if (album != null && album.getIsloop() == 1) {
				show(0);
			} else {
				finish();
				return;
			}
			// The Runnable reschedules itself, so the chain runs until removeCallbacks in onPause
			// or onDestroy.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_photo_play);
		mImageView = (ImageView) findViewById(R.id.photo_play_image);
		mIndexView = (TextView) findViewById(R.id.photo_play_index);
		photos = (List<Photo>) getIntent().getSerializableExtra("photos");
		// An empty or missing list ends the activity at once; onResume checks the same condition
		// because it may still run after this finish.
		if (photos == null || photos.isEmpty()) {
			finish();
			return;
		}
		// Clamps the start into the list, e.g. index 9 with 4 photos gives 3, and -2 gives 0.
		index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), photos.size() - 1));
		int postions = getIntent().getIntExtra("postions", 1);
		AlbumDatabase db = new AlbumDatabase(this);
		// Every level is looked up by the first photo's album value.
		long createtime = photos.get(0).getAlbum();
		if (postions == 2) {
			album = db.findAllTWOAlbumById("albumtwo", createtime);
		} else if (postions == 3) {
			album = db.findAllTWOAlbumById("albumthree", createtime);
		} else {
			// Any postions other than 2 or 3, including the default 1, reads the first-level
			// table.
			album = db.findAlbumById(createtime);
		}
		show(index);
		initMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (photos == null || photos.isEmpty())
			return;
		// The timer starts here rather than in onCreate, so it restarts after each pause; the
		// first advance comes INTERVAL after resuming.
		handler.postDelayed(next, INTERVAL);
		if (mediaPlayer != null)
			mediaPlayer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(next);
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(next);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void click(View v) {
		if (v.getId() == R.id.photo_play_image)
			finish();
	}

	private void show(int i) {
		index = i;
		// The previous bitmap is recycled only after the view holds the new one, so the view never
		// draws a recycled bitmap.
		Bitmap old = mBitmap;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 文件名可能已加密（无后缀），内容仍是原图
		mBitmap = BitmapUtil.decodeToFit(photos.get(i).getPath(), dm.widthPixels, dm.heightPixels);
		mImageView.setImageBitmap(mBitmap);
		if (old != null)
			old.recycle();
		mIndexView.setText((i + 1) + "/" + photos.size());
		Animation anim;
		// A missing album, or any animation value other than 1 to 3, falls back to the fade.
		switch (album == null ? 0 : album.getAnimation()) {
		case 1:
			// Slides in from one view width to the right to its place.
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			break;
		case 2:
			// Grows from half size to full size around the view's centre.
			anim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case 3:
			anim = null;
			break;
		default:
			anim = new AlphaAnimation(0f, 1f);
			break;
		}
		if (anim != null) {
			anim.setDuration(800);
			mImageView.startAnimation(anim);
		} else {
			mImageView.clearAnimation();
		}
	}

	/** 相册的背景音乐，循环播放；放不了就静音播放照片 */
	private void initMusic() {
		String music = album == null ? null : album.getMusic();
		int raw = 0;
		// An empty value, a value containing the resource marker, or the daybyday display name all
		// play the bundled default track.
		if (TextUtils.isEmpty(music) || music.contains("resource://") || music.equals(getString(R.string.music_daybyday))) {
			raw = R.raw.daybyday;
		} else if (music.equals(getString(R.string.music_bird))) {
			raw = R.raw.qingguniaoming;
		} else if (music.equals(getString(R.string.music_breeze))) {
			raw = R.raw.breeze;
		} else if (music.equals(getString(R.string.music_none))) {
			// music_none leaves mediaPlayer null, and onResume, onPause and onDestroy all skip a
			// null player.
			return;
		}
		try {
			// Any value that matches no built-in name is treated as a file path and prepared
			// synchronously.
			if (raw != 0) {
				mediaPlayer = MediaPlayer.create(this, raw);
			} else {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(music);
				mediaPlayer.prepare();
			}
			if (mediaPlayer != null)
				mediaPlayer.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the player is released and dropped, so the photos keep playing
			// silently.
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
