/*
 * Lists the albums that AlbumDatabase.findAllThreeAlbum returns for the createtime of the album
 * passed in, and forwards the filepath extra to MoreFromAlbumActivity for the album that is
 * tapped. An album with no photos is refused with a toast. When the child reports isadded true
 * under result code 1024, this screen passes the same result up and closes; the back key and back
 * button report isadded false.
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
import cn.bridera.album.domian.Album;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class  PhotoChoseFolderThreeActivity extends BaseActivity {
	private ListView mListView;
	private List<Album> album_list;
	private List<Album> albumTwo_list;
	PhotoChoseFolderThreeAdapter mAdapter;
	private AlbumApplication app;
	private AlbumDatabase mAlbumDatebase;
	PhotoDatabase mPhotoDatabase;
	private Album album;
	TextView count_title;//计数
	String filepath;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_chose_folder_three_printing);
		mListView = (ListView) findViewById(R.id.choose_musicalbum_photo_listview);
		count_title=(TextView)findViewById(R.id.count_title);
		Intent intent = getIntent();
		album = (Album) intent.getSerializableExtra("album");
		filepath = intent.getStringExtra("filepath");
		mAlbumDatebase = new AlbumDatabase(this);
		album_list = new ArrayList<Album>();
		album_list.clear();
		album_list.addAll(mAlbumDatebase.findAllThreeAlbum(album.getCreatetime()));
		app = (AlbumApplication) getApplication();

		mAdapter = new PhotoChoseFolderThreeAdapter(this,
				album_list, app.getSize());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Album album = album_list.get(position);
				mPhotoDatabase = new PhotoDatabase(
                        PhotoChoseFolderThreeActivity.this);
				// The photo count is looked up by the album's createtime, the same key the row
				// adapter uses for the count it shows.
				int mPhotoList = mPhotoDatabase.findAlbumCountById(album_list.get(position).getCreatetime());
				if(mPhotoList>0)
				{
					 Intent intent = new Intent(
							 PhotoChoseFolderThreeActivity.this, MoreFromAlbumActivity.class);
					 intent.putExtra("album", album);
					 intent.putExtra("filepath", filepath);
					 // Request code 1024 is never checked on return; onActivityResult tests only
					 // the result code.
					 PhotoChoseFolderThreeActivity.this.startActivityForResult(intent,1024);
				}
				else
				{
					Utils.toast( PhotoChoseFolderThreeActivity.this, "照片为空,请选择其他相册");
				}
			}
		});
		// The count label starts at 0/1, and nothing on this screen changes it.
		count_title.setText("0/1");
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A child that returns isadded false, or any other result code, leaves this list open so
		// another album can be chosen.
		if (resultCode == 1024)
		{	
			if(data.getBooleanExtra("isadded",false))
			{
				Intent intent=new Intent();
				intent.putExtra("isadded", true);
				setResult(1024, intent);
				finish();
			}
		}
	}
	
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent data=new Intent();        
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
			Intent data=new Intent();        
			data.putExtra("isadded", false);
			setResult(1024, data);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
