package cn.bridera.album.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.MusicAlbumAddAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MusicAlbumAddActivity extends BaseActivity {
	private ListView mListView;
	private AlbumDatabase mAlbumDatebase;
	private List<Album> album_list;
	private AlbumApplication app;
	private SharedPreferences setting;
	int jumps;
	/**
	 * This holds the latest created instance, so other code can reach it statically.
	 */
	public static MusicAlbumAddActivity instance = null;
	MusicAlbumAddAdapter mAdapter;
	int style;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_album_add);
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		mListView = (ListView) findViewById(R.id.choose_musicalbum_photo_listview);
		app = (AlbumApplication) getApplication();
		instance = this;
		Intent intent = getIntent();
		jumps = intent.getIntExtra("jumps", 1);
		style = intent.getIntExtra("style",0);
		mAlbumDatebase = new AlbumDatabase(this);
		album_list = new ArrayList<Album>();
		album_list.clear();
		album_list.addAll(mAlbumDatebase.findAllAlbum());
		mAdapter = new MusicAlbumAddAdapter(this, album_list, app.getSize());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Album album = album_list.get(position);
				// An album is refused only when a password is set, password_object is 0 and the
				// album's password flag is 1.
				if (!TextUtils.isEmpty(setting.getString("password", ""))
						&& setting.getInt("password_object", 1) == 0
						&& album_list.get(position).getPassword() == 1) {
					Utils.toast(MusicAlbumAddActivity.this, "加密的图片不能制作音乐影集！");
					return;
				}
				Intent intent;
				// With jumps 1 (the default), the next screen is MusicAlbumChosePhotoActivity with
				// the style extra. Any other value opens MusicAlbumPicChosePhotoActivity, and no
				// style is passed.
				if (jumps == 1) {
					intent = new Intent(MusicAlbumAddActivity.this,
							MusicAlbumChosePhotoActivity.class);
					intent.putExtra("style", style);
				} else {
					intent = new Intent(MusicAlbumAddActivity.this,
							MusicAlbumPicChosePhotoActivity.class);
				}
				intent.putExtra("album", album);
				startActivity(intent);
			}
		});
	}

	public void click(View v) {

		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}
}
