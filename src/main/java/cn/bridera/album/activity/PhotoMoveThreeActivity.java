/*
 * Third and last level of the album picker, opened by PhotoMoveTwoActivity. It lists the
 * sub-albums of the album given as createtime, and titles the screen with the path name plus "目录".
 * Tapping any listed album other than the original source bcreatetime moves every selected photo
 * there by updating the database. It then finishes with result 1001, which the earlier levels
 * forward back to the first screen. This level adds no export entry and opens no deeper level.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.AlbumMoveListAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotoMoveThreeActivity extends BaseActivity {
	ListView listview;
	AlbumMoveListAdapter adapter;
	TextView album_move_title;

	private List<Album> album_list;
	private AlbumDatabase mAlbumDatebase;
	private List<Photo> mSelectedPhotoList = new ArrayList<Photo>();// 要转移的图片

	String album_name;
	long createtime, bcreatetime;
	int index;

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_move);
		Intent intent = getIntent();
		// createtime is the parent album whose children are listed; it is also the value returned
		// in the result.
		createtime = intent.getLongExtra("createtime", 1);
		bcreatetime = intent.getLongExtra("bcreatetime", 1);
		album_name = intent.getStringExtra("album_name");
		index = intent.getIntExtra("index", 1);
		mSelectedPhotoList = (List<Photo>) intent.getSerializableExtra("SelectedPhotoList");
		mAlbumDatebase = new AlbumDatabase(this);
		album_list = new ArrayList<Album>();
		album_list.clear();
		album_list.addAll(mAlbumDatebase.findAllThreeAlbum(createtime));
		listview = (ListView) findViewById(R.id.move_folders);
		// The adapter gets the original source createtime, unlike the upper levels, which pass a
		// mapped value.
		adapter = new AlbumMoveListAdapter(this, album_list, bcreatetime);
		listview.setAdapter(adapter);
		album_move_title = (TextView) findViewById(R.id.album_move_title);
		album_move_title.setText(album_name + "目录");

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The tapped album is compared with the unmapped source time, and a match only
				// shows the "no need to move" toast.
				if (bcreatetime == album_list.get(position).getCreatetime()) {
					Utils.toast(PhotoMoveThreeActivity.this, "同一相册不需要移动");
					return;
				}
				PhotoDatabase mPhotoDatabase = new PhotoDatabase(PhotoMoveThreeActivity.this);
				// Only the database album link changes; files stay where they are.
				for (Photo photo : mSelectedPhotoList) {
					mPhotoDatabase.updatePhotoForAlbum(album_list.get(position).getCreatetime(), photo.getId(),
							photo.getPath(), photo.getType());

				}
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putLong("createtime", createtime);
				intent.putExtras(bundle);
				setResult(1001, intent);
				finish();
			}
		});
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			setResult(resultCode, data);
			finish();
		}
	}
}
