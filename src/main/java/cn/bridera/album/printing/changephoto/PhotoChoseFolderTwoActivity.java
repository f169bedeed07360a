/*
 * Shows the child albums of the album passed in the "album" extra and, when one is tapped, opens
 * the next picking screen for it, passing the same "filepath" extra along. The list comes from
 * AlbumDatabase, looked up by the parent's createtime, and is drawn by PhotoChoseFolderTwoAdapter,
 * which counts photos the same way the click handler does. Results travel back with result code
 * 1024 and a boolean "isadded" extra. A child screen that reports true makes this screen finish
 * with true too, while leaving by back reports false.
 */
package cn.bridera.album.printing.changephoto;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.BaseActivity;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotoChoseFolderTwoActivity extends BaseActivity {
	PhotoChoseFolderTwoAdapter mAdapter;
	private ListView mListView;
	/**
	 * Parent album from the launching intent; its createtime selects which albums are listed.
	 */
	private Album album;
	private AlbumApplication app;
	TextView count_title;
	private AlbumDatabase mAlbumDatebase;
	/**
	 * Backing list shared with the adapter, so a clicked position indexes straight into it.
	 */
	private List<Album> album_list;
	PhotoDatabase mPhotoDatabase;
	PrintingAlbumDatabase printingdatabase;
	String filepath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_photo_chose_folder_two_printing);
		mListView = (ListView) findViewById(R.id.choose_musicalbum_photo_listview);
		count_title = (TextView) findViewById(R.id.count_title);
		Intent intent = getIntent();
		album = (Album) intent.getSerializableExtra("album");
		filepath = intent.getStringExtra("filepath");
		mAlbumDatebase = new AlbumDatabase(PhotoChoseFolderTwoActivity.this);
		album_list = new ArrayList<Album>();
		album_list.clear();
		// The "album" extra must be present, since its createtime is the key for this query.
		album_list.addAll(mAlbumDatebase.findAllTWOAlbum(album.getCreatetime()));// 获取相簿信息
		app = ((AlbumApplication) getApplication());

		mAdapter = new PhotoChoseFolderTwoAdapter(this, album_list, app.getSize());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local album shadows the field: it is the tapped child, and it is what gets
				// passed on, not the parent.
				Album album = album_list.get(position); // 获取点击位置的相册对象

				mPhotoDatabase = new PhotoDatabase(PhotoChoseFolderTwoActivity.this);

				mAlbumDatebase = new AlbumDatabase(PhotoChoseFolderTwoActivity.this);
				// Albums with sub-albums of their own go to the third-level screen, and the rest
				// go to the photo picker. The photo count used for the empty check differs per
				// branch to match the screen being opened.
				int counts = mAlbumDatebase.findAllThreeAlbumCounts(album_list.get(position).getCreatetime());
				if (counts > 0) {
					int count = mPhotoDatabase.findAlbumTwoCountById(album_list.get(position).getCreatetime());
					if (count > 0) {
						Intent intent = new Intent(PhotoChoseFolderTwoActivity.this, PhotoChoseFolderThreeActivity.class);
						intent.putExtra("album", album);
						intent.putExtra("filepath", filepath);
						// The request code is not checked on return; onActivityResult looks only
						// at the result code.
						startActivityForResult(intent, 1024);
					} else {
						Utils.toast(PhotoChoseFolderTwoActivity.this, "照片为空,请选择其他相册");
					}
				} else {
					int count = mPhotoDatabase.findAlbumCountById(album_list.get(position).getCreatetime());
					if (count > 0) {
						Intent intent = new Intent(PhotoChoseFolderTwoActivity.this, MoreFromAlbumActivity.class);
						intent.putExtra("album", album);
						intent.putExtra("filepath", filepath);
						startActivityForResult(intent, 1024);
					} else {
						Utils.toast(PhotoChoseFolderTwoActivity.this, "照片为空,请选择其他相册");
					}
				}
			}
		});
		count_title.setText("0/1");

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Hardware back reports "isadded" false so the caller knows nothing was chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isadded", false);
			setResult(1024, intent);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a 1024 result with "isadded" true closes this screen; any other result leaves it
		// open for another pick.
		if (resultCode == 1024) {
			if (data.getBooleanExtra("isadded", false)) {
				Intent intent = new Intent();
				intent.putExtra("isadded", true);
				setResult(1024, intent);
				finish();
			}
		}
	}

	/**
	 * Layout click handler; the on-screen back button gives the same false result as the hardware
	 * back key.
	 */
	public void click(View v) {
		switch (v.getId()) {

		case R.id.button_back:
			Intent intent = new Intent();
			intent.putExtra("isadded", false);
			setResult(1024, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
