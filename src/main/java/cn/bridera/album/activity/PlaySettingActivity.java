/*
 * Edits one album's slideshow settings and writes each change straight to AlbumDatabase, choosing
 * the table from "postions". onResume reloads the album so a music choice made in MusicActivity
 * shows on return, then resets the animation radio group and the loop checkbox from it. The
 * listeners are detached before the widgets are set and attached again afterwards, so restoring
 * the state does not write back to the database.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;

import java.io.File;

/**
 * 相册的播放设置（从相册编辑页进入，extras：album、postions）：
 * 背景音乐（进入 MusicActivity 选择）、切换动画（0 淡入淡出，1 滑动，2 缩放，3 无）、循环播放。
 * 改动立即写入相册。AlbumDatabase.updateIsloop 只改一级相册表，所以二、三级相册不显示循环开关。
 */
public class PlaySettingActivity extends BaseActivity {

	/**
	 * Array position is the stored animation value, so stored i selects ANIMATIONS[i] and checking
	 * ANIMATIONS[i] stores i.
	 */
	private static final int[] ANIMATIONS = { R.id.play_animation_fade, R.id.play_animation_slide,
			R.id.play_animation_zoom, R.id.play_animation_none };

	private AlbumDatabase mAlbumDatabase;
	private Album album;
	private int postions;
	private String table;
	private TextView musicName;
	private RadioGroup animationGroup;
	private CheckBox loop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_setting);
		mAlbumDatabase = new AlbumDatabase(this);
		album = (Album) getIntent().getSerializableExtra("album");
		postions = getIntent().getIntExtra("postions", 1);
		// Any postions other than 2 or 3 maps to the first-level "album" table.
		table = postions == 2 ? "albumtwo" : postions == 3 ? "albumthree" : "album";
		musicName = (TextView) findViewById(R.id.play_setting_music_name);
		animationGroup = (RadioGroup) findViewById(R.id.play_setting_animation);
		loop = (CheckBox) findViewById(R.id.play_setting_loop);
		loop.setVisibility(postions == 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从音乐页回来时重新读取相册
		Album fresh = postions == 1 ? mAlbumDatabase.findAlbumById(album.getCreatetime())
				: mAlbumDatabase.findAllTWOAlbumById(table, album.getCreatetime());
		// When the lookup finds nothing, the album from the extras stays in use.
		if (fresh != null)
			album = fresh;
		String music = album.getMusic();
		// An empty value or one containing the resource marker is shown under the default daybyday
		// name.
		if (TextUtils.isEmpty(music) || music.contains("resource://"))
			music = getString(R.string.music_daybyday);
		// File.getName keeps the last path segment, so a stored path such as /sdcard/a/song.mp3
		// shows song.mp3, while a plain display name is unchanged.
		musicName.setText(new File(music).getName());

		animationGroup.setOnCheckedChangeListener(null);
		loop.setOnCheckedChangeListener(null);
		int animation = album.getAnimation();
		// An out-of-range stored value such as 7 checks the fade button instead of indexing past
		// the array.
		animationGroup.check(ANIMATIONS[animation >= 0 && animation < ANIMATIONS.length ? animation : 0]);
		loop.setChecked(album.getIsloop() == 1);
		animationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Stores the array index of the checked id as the album's animation value.
				for (int i = 0; i < ANIMATIONS.length; i++) {
					if (ANIMATIONS[i] == checkedId)
						mAlbumDatabase.updateAlbumAnimation(table, album.getCreatetime(), i, album.getId());
				}
			}
		});
		loop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The album's getId is passed along with createtime, and the checkbox state is
				// stored as 1 or 0.
				mAlbumDatabase.updateIsloop(isChecked ? 1 : 0, album.getCreatetime(), album.getId());
			}
		});
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.play_setting_music:
			Intent intent = new Intent(this, MusicActivity.class);
			// Passes the album as last reloaded in onResume, so MusicActivity sees the current
			// music.
			intent.putExtra("album", album);
			intent.putExtra("postions", postions);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
