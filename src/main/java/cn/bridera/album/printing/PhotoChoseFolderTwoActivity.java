/*
 * Lists the second-level albums under the album passed in the "album" extra, so the user can
 * choose photos to print up to a target of "pics". Tapping a row opens
 * PhotoChoseFolderThreeActivity when that album has third-level albums, or MoreFromAlbumActivity
 * when it has none, each with request code 1024. Result code 1024 with a boolean "isadded" extra
 * is the protocol both ways. A child that returns true makes this screen finish with true as well,
 * and any other result reloads the "chosen/pics" counter. The back key and back button return
 * false, and the complete button returns true only when exactly pics photos are chosen.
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

public class PhotoChoseFolderTwoActivity extends BaseActivity{

	private ListView mListView;
	private List<Album> album_list;
	PhotoChoseFolderTwoAdapter mAdapter;
	private Album album;
	PhotoDatabase mPhotoDatabase;
	private AlbumDatabase mAlbumDatebase;
	private AlbumApplication app;
	PrintingAlbumDatabase printingdatabase;
	private List<ChosePrintingPhotodomin> chosePhoto;
	TextView count_title;
	int pics;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_chose_folder_two_printing);
		mListView = (ListView) findViewById(R.id.choose_musicalbum_photo_listview);
		count_title = (TextView) findViewById(R.id.count_title);
		Intent intent = getIntent();
		album = (Album) intent.getSerializableExtra("album");
		// The target photo count; 32 is used when the caller sends none.
		pics = intent.getIntExtra("pics", 32);
		mAlbumDatebase = new AlbumDatabase(this);
		album_list = new ArrayList<Album>();
		album_list.clear();
		// The second-level albums are looked up by the parent album's createtime.
		album_list
				.addAll(mAlbumDatebase.findAllTWOAlbum(album.getCreatetime()));
		printingdatabase = new PrintingAlbumDatabase(this);
		chosePhoto = new ArrayList<ChosePrintingPhotodomin>();
		// Replaces the empty list built just above with a snapshot of chosen photos, which is
		// refreshed only in onActivityResult.
		chosePhoto = printingdatabase.findAllChosepic();
		app = (AlbumApplication) getApplication();
		// The adapter holds this same album_list, so changes to the list reach the rows only after
		// a notifyDataSetChanged.
		mAdapter = new PhotoChoseFolderTwoAdapter(this, album_list, app.getSize());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Album album = album_list.get(position);
				Intent intent;
				mPhotoDatabase = new PhotoDatabase(PhotoChoseFolderTwoActivity.this);
				mAlbumDatebase = new AlbumDatabase(PhotoChoseFolderTwoActivity.this);
				// A count above zero means the tapped album has third-level albums. The photo
				// check then uses findAlbumTwoCountById, the same choice the adapter makes for its
				// label, so the shown count and this check agree.
				int counts = mAlbumDatebase
						.findAllThreeAlbumCounts(album_list.get(position)
								.getCreatetime());
				if (counts > 0) {
					int mPhotoList = mPhotoDatabase
							.findAlbumTwoCountById(album_list.get(position)
									.getCreatetime());
					if (mPhotoList > 0) {
						intent = new Intent(PhotoChoseFolderTwoActivity.this,
								PhotoChoseFolderThreeActivity.class);
						intent.putExtra("album", album);
						intent.putExtra("pics", pics);
						// Request code 1024 starts the child, but onActivityResult tests only the
						// result code.
						startActivityForResult(intent, 1024);
					} else {
						// The toast says the photos are empty and asks the user to choose another
						// album; no screen is opened.
						Utils.toast(PhotoChoseFolderTwoActivity.this,"照片为空,请选择其他相册");
					}
				} else {
					int mPhotoList = mPhotoDatabase
							.findAlbumCountById(album_list.get(position)
									.getCreatetime());
					if (mPhotoList > 0) {
						intent = new Intent(PhotoChoseFolderTwoActivity.this,
								MoreFromAlbumActivity.class);
						intent.putExtra("album", album);
						intent.putExtra("pics", pics);
						startActivityForResult(intent,1024);
					} else {
						Utils.toast(PhotoChoseFolderTwoActivity.this,"照片为空,请选择其他相册");
					}
				}
			}
		});
		// With 5 photos chosen and a target of 32, this shows "5/32".
		count_title.setText(String.valueOf(chosePhoto.size())+"/"+pics);
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up so that a 1024 result with isadded=false is still set before
		// finishing.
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

		if (resultCode == 1024) {
			boolean isadded = data.getBooleanExtra("isadded", false);
			// True is passed straight up, so each level of the chooser finishes in turn back to
			// the screen that began it.
			if (isadded) {
				Intent intent = new Intent();
				intent.putExtra("isadded", true);
				setResult(1024, intent);
				finish();
			} else {
				// The child may have changed the selection, so the list is reloaded and only the
				// counter is redrawn; the album rows are not.
				printingdatabase = new PrintingAlbumDatabase(this);
				chosePhoto = printingdatabase.findAllChosepic();
				count_title.setText(String.valueOf(chosePhoto.size())+"/"+pics);
			}
		}
	}
	
	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			Intent intent = new Intent();
			intent.putExtra("isadded", false);
			setResult(1024, intent);
			finish();
			break;
		case R.id.button_complete:
			// Needs an exact match. For example, 31 of 32 shows a toast asking for all 32 photos.
			// The check uses the snapshot from onCreate or from the last result.
			if (chosePhoto.size()==pics) {
				Intent intent2 = new Intent();
				intent2.putExtra("isadded", true);
				setResult(1024, intent2);
				finish();
			}else {
				Utils.toast(PhotoChoseFolderTwoActivity.this, "请选完"+pics+"张照片");
			}
			break;
		}
	}
}
