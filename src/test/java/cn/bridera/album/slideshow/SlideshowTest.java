/*
 * Covers the slideshow screen, its play settings and the album music picker, all against the first
 * album in AlbumDatabase. photos(n) makes empty files, play(n) opens the slideshow at index 0, and
 * next() moves the main looper clock one PhotoPlayActivity.INTERVAL ahead, so exactly one slide
 * step runs. The tests read the "i/n" counter, check that the loop and slide settings change
 * playback, and check that built-in or device music chosen in the picker is saved on the album.
 */
package cn.bridera.album.slideshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.bridera.album.R;
import cn.bridera.album.activity.MusicActivity;
import cn.bridera.album.activity.PhotoPlayActivity;
import cn.bridera.album.activity.PlaySettingActivity;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.host.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

	private Context ctx;
	private AlbumDatabase db;
	private Album album;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		db = new AlbumDatabase(ctx);
		album = db.findAllAlbum().get(0);
		// 手机的播放器认得这些音乐
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1070, 0));
	}

	/**
	 * Each file is created empty; only its path and album are set on the Photo.
	 */
	private ArrayList<Photo> photos(int n) throws Exception {
		ArrayList<Photo> list = new ArrayList<Photo>();
		for (int i = 0; i < n; i++) {
			File f = new File(ctx.getCacheDir(), i + ".jpg");
			new FileOutputStream(f).close();
			Photo p = new Photo();
			p.setPath(f.getPath());
			p.setAlbum(album.getCreatetime());
			list.add(p);
		}
		return list;
	}

	private PhotoPlayActivity play(int n) throws Exception {
		Intent i = new Intent(ctx, PhotoPlayActivity.class).putExtra("photos", photos(n)).putExtra("index", 0).putExtra("postions", 1);
		return Robolectric.buildActivity(PhotoPlayActivity.class, i).setup().get();
	}

	private String shown(PhotoPlayActivity a) {
		return ((TextView) a.findViewById(R.id.photo_play_index)).getText().toString();
	}

	private void next() {
		// Runs every main-looper callback due within one interval, which is one slide change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhotoPlayActivity.INTERVAL));
	}

	/**
	 * Three photos step 1/3, 2/3, 3/3; with loop not set, one more interval past the last photo
	 * finishes the screen.
	 */
	@Test
	public void slideshowShowsEachPhotoThenEnds() throws Exception {
		PhotoPlayActivity a = play(3);
		assertEquals("1/3", shown(a));
		next();
		assertEquals("2/3", shown(a));
		next();
		assertEquals("3/3", shown(a));
		assertFalse(a.isFinishing());
		next();
		assertTrue(a.isFinishing());
	}

	@Test
	public void playSettingsAreStoredAndUsedBySlideshow() throws Exception {
		Intent i = new Intent(ctx, PlaySettingActivity.class).putExtra("album", album).putExtra("postions", 1);
		PlaySettingActivity s = Robolectric.buildActivity(PlaySettingActivity.class, i).setup().get();
		s.findViewById(R.id.play_animation_slide).performClick();
		s.findViewById(R.id.play_setting_loop).performClick();
		// The album is read back at once, so the two clicks must have already written animation
		// and loop to the database.
		Album stored = db.findAlbumById(album.getCreatetime());
		assertEquals(1, stored.getAnimation());
		assertEquals(1, stored.getIsloop());
		s.findViewById(R.id.play_setting_music).performClick();
		Intent music = shadowOf(s).getNextStartedActivity();
		assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
		assertEquals(1, music.getIntExtra("postions", 0));

		// The slide setting shows as a TranslateAnimation on the image. With loop on, two
		// intervals from 1/2 go to 2/2 and wrap to 1/2 without finishing.
		PhotoPlayActivity a = play(2);
		assertTrue(shadowOf((android.widget.ImageView) a.findViewById(R.id.photo_play_image)).getAnimations().get(0) instanceof TranslateAnimation);
		next();
		next();
		assertEquals("1/2", shown(a));
		assertFalse(a.isFinishing());
	}

	private MusicActivity music() {
		// The album is reloaded from the database, so each picker sees the music stored last.
		Intent i = new Intent(ctx, MusicActivity.class).putExtra("album", db.findAlbumById(album.getCreatetime())).putExtra("postions", 1);
		return Robolectric.buildActivity(MusicActivity.class, i).setup().get();
	}

	@Test
	public void albumMusicFromBuiltInSoundsAndDeviceFiles() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
		song.getParentFile().mkdirs();
		new FileOutputStream(song).close();
		// The provider is registered before the song row is inserted, so the picker's audio query
		// finds it.
		MediaStoreStub.register();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, song.getPath());
		ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);

		MusicActivity m = music();
		shadowOf((ListView) m.findViewById(R.id.music_listview)).performItemClick(2);
		m.findViewById(R.id.button_complete).performClick();
		assertEquals(ctx.getString(R.string.music_bird), db.findAlbumById(album.getCreatetime()).getMusic());

		m = music();
		// Switches the list to device audio, where the inserted song is expected at position 4.
		m.findViewById(R.id.button_source).performClick();
		shadowOf((ListView) m.findViewById(R.id.music_listview)).performItemClick(4);
		m.findViewById(R.id.button_complete).performClick();
		assertEquals(song.getPath(), db.findAlbumById(album.getCreatetime()).getMusic());

		// 已存的音乐文件不在了：两边都没有选中的行，直接完成不改音乐
		db.updateAlbumMusic("album", album.getCreatetime(), "/gone/old.mp3");
		// With the stored file gone, no row is selected on either list, and completing must finish
		// while keeping the old path.
		m = music();
		m.findViewById(R.id.button_complete).performClick();
		assertTrue(m.isFinishing());
		assertEquals("/gone/old.mp3", db.findAlbumById(album.getCreatetime()).getMusic());
	}

	@Test
	public void deviceSoundWithoutDotIsListedByItsName() throws Exception {
		File tone = new File(Environment.getExternalStorageDirectory(), "Music/ring");
		tone.getParentFile().mkdirs();
		new FileOutputStream(tone).close();
		MediaStoreStub.register();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, tone.getPath());
		ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);

		MusicActivity m = music();
		m.findViewById(R.id.button_source).performClick();
		// A name with no dot is listed whole, with nothing cut off.
		assertEquals("ring", ((ListView) m.findViewById(R.id.music_listview)).getAdapter().getItem(4));
	}
}
