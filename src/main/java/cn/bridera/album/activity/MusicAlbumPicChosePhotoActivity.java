/*
 * Lets the user add photos from one album to the music album being edited. Photos whose file names
 * already appear in the music album's picture table are marked and can't be chosen. New choices
 * stop once the existing count plus the choices reaches 20. On complete, the chosen paths are
 * appended to that table and isneedpicUpdate is set so the editor resubmits. Then this screen and
 * the add screen both close, leaving MusicAlbumUpdateActivity to reload the table in its onResume.
 */
package cn.bridera.album.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.MusicAlbumChosePhotoAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.MusicAlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.MusicalbumPicture;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * 音影志——编辑影集时从相册里再选照片（已在影集里的照片打勾，不能再选）
 */
public class MusicAlbumPicChosePhotoActivity extends BaseActivity {

	/** 一个影集最多的图片数 */
	private static final int MAX_PICTURES = 20;

	private List<Photo> mPhotoList;
	private MusicAlbumDatabase mMusicAlbumDatabase;
	private MusicAlbumChosePhotoAdapter mAdapter;
	private boolean[] selected;
	private boolean[] isPicChecked;
	/** 影集里已有的图片数 */
	private int existing;
	private TextView count_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_album_pic_chose_photo);
		Album album = (Album) getIntent().getSerializableExtra("album");

		PhotoDatabase mPhotoDatabase = new PhotoDatabase(this);
		AlbumDatabase mAlbumDatebase = new AlbumDatabase(this);
		// 有下级分类的相册取下级里的照片（同 MusicAlbumChosePhotoActivity）
		if (mAlbumDatebase.findAllTWOAlbum(album.getCreatetime()).size() > 0) {
			mPhotoList = mPhotoDatabase.findPhotoByAlbumThree(album.getCreatetime());
		} else {
			mPhotoList = mPhotoDatabase.findPhotoByAlbum(album.getCreatetime());
		}

		mMusicAlbumDatabase = new MusicAlbumDatabase(this);
		List<String> inAlbum = new ArrayList<String>();
		for (MusicalbumPicture p : mMusicAlbumDatabase.findAllMusicAlbumDragPicture()) {
			inAlbum.add(new File(p.getPath()).getName()); // 影集里存的是图片的网址，比文件名
		}
		// Every row of the picture table counts toward the limit, whether or not it came from this
		// album.
		existing = inAlbum.size();
		// Both arrays are indexed the same way as mPhotoList.
		selected = new boolean[mPhotoList.size()];
		isPicChecked = new boolean[mPhotoList.size()];
		for (int i = 0; i < mPhotoList.size(); i++) {
			isPicChecked[i] = inAlbum.contains(new File(mPhotoList.get(i).getPath()).getName());
		}

		count_title = (TextView) findViewById(R.id.count_title);
		DynamicGridView mGridView = (DynamicGridView) findViewById(R.id.photo_manage_gridview);
		AlbumApplication app = (AlbumApplication) getApplication();
		mAdapter = new MusicAlbumChosePhotoAdapter(this, mPhotoList, selected, app.getSize(), 3, isPicChecked);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Photos already in the music album can't be toggled.
				if (isPicChecked[position]) {
					Utils.toast(MusicAlbumPicChosePhotoActivity.this, R.string.musicalbum_pic_already_in);
					return;
				}
				// Deselecting is always allowed; only a new selection is blocked at the limit.
				// Example: with 15 existing and 5 chosen, 15 + 5 = 20, so a sixth choice is
				// refused.
				if (!selected[position] && existing + countSelected() >= MAX_PICTURES) {
					Utils.toast(MusicAlbumPicChosePhotoActivity.this, R.string.compound_max_selected);
					return;
				}
				mAdapter.setSelected(position, !selected[position]);
				mAdapter.notifyDataSetChanged();
				updateCount();
			}
		});
		updateCount();
	}

	private int countSelected() {
		int n = 0;
		for (boolean b : selected) {
			if (b) {
				n++;
			}
		}
		return n;
	}

	private void updateCount() {
		// Reads, for example, "17/20" for 15 existing and 2 chosen.
		count_title.setText((existing + countSelected()) + "/" + MAX_PICTURES);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_complete:
			// When nothing was chosen, no row is written and the flag is left alone.
			if (countSelected() > 0) {
				for (int i = 0; i < mPhotoList.size(); i++) {
					if (selected[i]) {
						mMusicAlbumDatabase.insertMusicAlbumDragPicture(mPhotoList.get(i).getPath());
					}
				}
				SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
				// The editor only resubmits when this flag is true.
				setting.edit().putBoolean("isneedpicUpdate", true).commit();
			}
			finish();
			// Also closes the add screen if it is still open, so the user lands back in the
			// editor.
			if (MusicAlbumAddActivity.instance != null) {
				MusicAlbumAddActivity.instance.finish();
			}
			break;
		default:
			break;
		}
	}
}
