/*
 * Lets the user pick background music for an album from a list: a "none" row and three bundled
 * tracks, followed by audio files read from the internal or external media store. initData builds
 * both candidate lists and works out which row matches the album's saved music. onCreate shows one
 * list, and a button swaps between them. The parity of count records which list is on screen (even
 * for internal, odd for external). Tapping a row previews it through a single reused MediaPlayer,
 * the complete button writes the choice to the table picked by postion, and onDestroy releases the
 * player.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.MusicAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends BaseActivity {
	private List<String> names;
	private List<String> data;
	private ListView mListView;
	private Button button_source;
	private MediaPlayer mediaPlayer;
	private int select = 0;
	private MusicAdapter mMusicAdapter;
	private AlbumDatabase mAlbumDatabase;
	private Album album;
	private List<String> inData; // 内存卡数据地址
	private List<String> exData; // 外存卡数据地址
	private List<String> inNames;// 内存卡数据名称
	private List<String> exNames;// 外存卡数据名称
	private int inSelect = -1; // 内存卡选中为-1
	private int exSelect = -1; // 外存卡选中为-1
	private int count = 0; // 切换数
	private String music_daybyday, music_bird, music_breeze, music_none,
			music_internal, music_external;

	/**
	 * Value of the "postions" extra, defaulting to 1; click maps 1, 2 and 3 to the tables "album",
	 * "albumtwo" and "albumthree", and any other value saves nothing.
	 */
	int postion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		button_source = (Button) findViewById(R.id.button_source);
		mListView = (ListView) findViewById(R.id.music_listview);
		Intent intent = getIntent();
		album = (Album) intent.getSerializableExtra("album");
		postion = intent.getIntExtra("postions", 1);
		mAlbumDatabase = new AlbumDatabase(MusicActivity.this);
		// initData must run after button_source is found, because it sets that button's text and
		// visibility; it must also run before the adapter is built, because it fills names.
		initData();
		mMusicAdapter = new MusicAdapter(this, names, select);
		mListView.setAdapter(mMusicAdapter);
		// Scrolls so the selected row sits about five rows below the top; for example, select 12
		// shows row 7 first, while any select of 5 or less, including -1, shows row 0.
		mListView.setSelection(select - 5 <= 0 ? 0 : select - 5);
		button_source.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An even count means the internal list is on screen, so this press switches to
				// the external list; count++ at the end flips the parity. Each list keeps its own
				// remembered selection.
				if (count % 2 == 0) {
					button_source.setText(music_external);
					data.clear();
					data.addAll(exData);
					names.clear();
					names.addAll(exNames);
					select = exSelect;
				} else {
					button_source.setText(music_internal);
					data.clear();
					data.addAll(inData);
					names.clear();
					names.addAll(inNames);
					select = inSelect;
				}
				mMusicAdapter.setSelect(select);
				mMusicAdapter.notifyDataSetChanged();
				mListView.setSelection(select - 5 <= 0 ? 0 : select - 5);
				count++;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				select = position;
				// Stores the tap in the selection slot of whichever list is showing, so switching
				// lists and back restores it.
				if (count % 2 == 0) {
					inSelect = position;
				} else {
					exSelect = position;
				}
				mMusicAdapter.setSelect(select);
				mMusicAdapter.notifyDataSetChanged();
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				// reset lets one player be reused for each tap. Any exception while loading or
				// starting, including for the empty "none" row, is printed and that preview is
				// skipped.
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(MusicActivity.this, Uri
							.parse(data.get(position)));
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	};

	public void click(View v) {

		switch (v.getId()) {
		case R.id.button_complete:
			if (select < 0) { finish(); break; } // 没有选中的行（已存的音乐文件不在了）：不改音乐
			// Rows 0–3 are the fixed entries, so their display name is saved; rows from 4 on are
			// media files, so their path is saved. initData recognises both forms when the screen
			// reopens.
			if (select >= 4) {
				if (postion == 1) {
					mAlbumDatabase.updateAlbumMusic("album",
							album.getCreatetime(), data.get(select));
				} else if (postion == 2) {
					mAlbumDatabase.updateAlbumMusic("albumtwo",
							album.getCreatetime(), data.get(select));
				} else if (postion == 3) {
					mAlbumDatabase.updateAlbumMusic("albumthree",
							album.getCreatetime(), data.get(select));
				}
			} else {
				if (postion == 1) {
					mAlbumDatabase.updateAlbumMusic("album",
							album.getCreatetime(), names.get(select));
				} else if (postion == 2) {
					mAlbumDatabase.updateAlbumMusic("albumtwo",
							album.getCreatetime(), names.get(select));
				} else if (postion == 3) {
					mAlbumDatabase.updateAlbumMusic("albumthree",
							album.getCreatetime(), names.get(select));
				}
			}
			finish();
			break;
		default:
			break;
		}
	}

	private void initData() {
		music_none = getResources().getString(R.string.music_none);
		music_daybyday = getResources().getString(R.string.music_daybyday);
		music_bird = getResources().getString(R.string.music_bird);
		music_breeze = getResources().getString(R.string.music_breeze);
		music_internal = getResources().getString(R.string.music_internal);
		music_external = getResources().getString(R.string.music_external);
		// Bundled tracks addressed as android.resource URIs built from the package name and a
		// fixed resource number.
		String music0 = "android.resource://" + this.getPackageName()
				+ "/2131034114";
		String music1 = "android.resource://" + this.getPackageName()
				+ "/2131034115";
		String music2 = "android.resource://" + this.getPackageName()
				+ "/2131034113";
		String musicString = album.getMusic();
		// A saved value that is empty or a resource URI falls back to the day-by-day name, which
		// the name checks below turn into row 1.
		if (TextUtils.isEmpty(musicString) || musicString.contains("resource://")) {
			musicString = music_daybyday;
		}
		Utils.e("装载数据：" + album.getId() + album.getMusic());
		data = new ArrayList<String>();
		names = new ArrayList<String>();
		inData = new ArrayList<String>();
		exData = new ArrayList<String>();
		inNames = new ArrayList<String>();
		exNames = new ArrayList<String>();
		// Both lists start with the same four fixed rows, so a media-store row at cursor index i
		// appears at list index i + 4.
		inData.add("");
		inData.add(music0);
		inData.add(music1);
		inData.add(music2);
		inNames.add(music_none);
		inNames.add(music_daybyday);
		inNames.add(music_bird);
		inNames.add(music_breeze);
		exData.add("");
		exData.add(music0);
		exData.add(music1);
		exData.add(music2);
		exNames.add(music_none);
		exNames.add(music_daybyday);
		exNames.add(music_bird);
		exNames.add(music_breeze);
		Cursor inCursor = getContentResolver().query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
		Cursor exCursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
		String name;
		String data;
		int i = 0;
		if (inCursor != null) {
			while (inCursor.moveToNext()) {
				data = inCursor.getString(inCursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				if (data.equals(musicString)) {
					count = 0;
					inSelect = i;// 获得内存卡中选中的值
					inSelect += 4;
				}
				inData.add(data);
				name = baseName(data);
				inNames.add(name);
				i++;
			}
			inCursor.close();
		}
		int j = 0;
		if (exCursor != null) {
			while (exCursor.moveToNext()) {
				data = exCursor.getString(exCursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				if (data.endsWith(musicString)) {
					count = 1;
					exSelect = j;// 获得外存卡中选中的值
					exSelect += 4;
				}
				exData.add(data);
				name = baseName(data);
				exNames.add(name);
				j++;
			}
			exCursor.close();
		} else {
			button_source.setVisibility(View.GONE);
		}
		// 判断某个值选中
		if (music_none.equals(musicString)) {
			count = 0;
			exSelect = 0;
			inSelect = 0;
		} else if (music_daybyday.equals(musicString)) {
			count = 0;
			exSelect = 1;
			inSelect = 1;
		} else if (music_bird.equals(musicString)) {
			count = 0;
			exSelect = 2;
			inSelect = 2;
		} else if (music_breeze.equals(musicString)) {
			count = 0;
			exSelect = 3;
			inSelect = 3;
		}
		if (count % 2 == 0) {
			this.data.addAll(inData);
			names.addAll(inNames);
			select = inSelect;
			button_source.setText(music_internal);
		} else {
			this.data.addAll(exData);
			names.addAll(exNames);
			select = exSelect;
			button_source.setText(music_external);
		}
	}

	/**
	 * Returns the file name without its extension: "/a/b/song.mp3" gives "song". If the last dot
	 * comes before the last separator, as in "/a.b/song", everything after the separator is
	 * returned.
	 */
	private static String baseName(String path) {
		int start = path.lastIndexOf(File.separator) + 1;
		int end = path.lastIndexOf(".");
		return end >= start ? path.substring(start, end) : path.substring(start);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the preview player so it does not keep playing or holding media
		// resources after the screen closes.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
