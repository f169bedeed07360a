/*
 * Lists the albums that AlbumDatabase.findAllThreeAlbum returns for the passed album's createtime,
 * and shows stored print picks over the cap. Tapping an album with at least one photo opens
 * MoreFromAlbumActivity with the album and cap, using request code 1024. When that screen returns
 * "isadded" true, this one passes true to its own caller and finishes; otherwise it reloads the
 * picks from PrintingAlbumDatabase to refresh the counter. Back and complete end with result code
 * 1024 like the photo screen.
 */
package cn.bridera.album.printing;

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
import cn.bridera.album.printing.utils.ChosePrintingPhotodomin;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotoChoseFolderThreeActivity extends BaseActivity {
	private AlbumDatabase mAlbumDatebase;
	PhotoDatabase mPhotoDatabase;
	private List<Album> album_list;
	private AlbumApplication app;
	private List<Album> albumTwo_list;
	private Album album;
	private ListView mListView;
	PhotoChoseFolderThreeAdapter mAdapter;
	private List<ChosePrintingPhotodomin> chosePhoto;
	PrintingAlbumDatabase printingdatabase;
	int pics;
	TextView count_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_chose_folder_three_printing);
		mListView = (ListView) findViewById(R.id.choose_musicalbum_photo_listview);
		count_title = (TextView) findViewById(R.id.count_title);
		Intent intent = getIntent();
		// The "album" extra is required: its createtime is read right below.
		album = (Album) intent.getSerializableExtra("album");
		// Cap on picks, 32 when the extra is absent, and passed on to the album screen.
		pics = intent.getIntExtra("pics", 32);

		mAlbumDatebase = new AlbumDatabase(this);
		album_list = new ArrayList<Album>();
		album_list.clear();
		album_list.addAll(mAlbumDatebase.findAllThreeAlbum(album
				.getCreatetime()));

		
		
		printingdatabase = new PrintingAlbumDatabase(this);
		chosePhoto = new ArrayList<ChosePrintingPhotodomin>();
		// Used here only for its size in the counter and the complete check.
		chosePhoto = printingdatabase.findAllChosepic();
		
		
		 app = (AlbumApplication) getApplication();
		mAdapter = new PhotoChoseFolderThreeAdapter(this, album_list,
				app.getSize());
		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							android.widget.AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Album album = album_list.get(position);
						mPhotoDatabase = new PhotoDatabase(
								PhotoChoseFolderThreeActivity.this);
						// Photo count is looked up by the tapped album's createtime; empty albums
						// get a toast instead of opening.
						int photoCount = mPhotoDatabase
								.findAlbumCountById(album_list.get(position)
										.getCreatetime());
						if (photoCount > 0) {// 增加判断是否相册里有照片，有就跳转
							Intent intent = new Intent(PhotoChoseFolderThreeActivity.this, MoreFromAlbumActivity.class);
							intent.putExtra("album", album);
							intent.putExtra("pics",pics);
							startActivityForResult(intent, 1024);
						} else {
							Utils.toast(PhotoChoseFolderThreeActivity.this,
									"照片为空,请选择其他相册");
						}
					}
				});
		
		count_title.setText(chosePhoto.size() + "/" + pics);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1024 is handled, and its data Intent is read directly for "isadded".
		if (resultCode == 1024) {
			if (data.getBooleanExtra("isadded", false)){
				Intent intent = new Intent();
				intent.putExtra("isadded", true);
				setResult(1024, intent);
				finish();
			} else {
				// Reloaded because the album screen may have added or removed picks in the
				// database.
				printingdatabase = new PrintingAlbumDatabase(this);
				chosePhoto = printingdatabase.findAllChosepic();
				count_title.setText(chosePhoto.size() + "/" + pics);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key ends the screen like the back button and reports no finished selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("isadded", false);
			setResult(1024, data);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			Intent data = new Intent();
			data.putExtra("isadded", false);
			setResult(1024, data);
			finish();
			break;
		case R.id.button_complete:
			// Compares with the count from creation or the last reload, so picks made elsewhere
			// show only after a returning result.
			if (chosePhoto.size() == pics) {
				Intent intent = new Intent();
				intent.putExtra("isadded", true);
				setResult(1024, intent);
				finish();
			}else {
				Utils.toast(this, "请选完" + pics + "张照片");
			}
			break;

		}
	}

}
