/*
 * Keeps two lists from PhotoDatabase, both refreshed in onResume: every favorite for the
 * three-column grid, and the favorite photos alone for the browser. Tapping a video opens it in an
 * external player. Tapping a photo finds its place in the photo-only list by id and opens
 * PhotoBrowseActivity at that place.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.AlbumPhotoGridAdapter;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：九宫格显示所有标记为收藏的照片和视频（设置界面进入）。
 * 点击照片进入 PhotoBrowseActivity 浏览全部收藏的照片，点击视频用外部播放器打开。
 */
public class FavoriteActivity extends BaseActivity {

	private GridView mGridView;
	private AlbumPhotoGridAdapter mAdapter;
	private PhotoDatabase mPhotoDatabase;
	/** 所有收藏（照片和视频） */
	private List<Photo> mList = new ArrayList<Photo>();
	/** 收藏的照片（仅 type 0），交给浏览界面 */
	private List<Photo> mPhotoList = new ArrayList<Photo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		mPhotoDatabase = new PhotoDatabase(this);
		mGridView = (GridView) findViewById(R.id.favorite_gridview);
		mGridView.setEmptyView(findViewById(R.id.favorite_empty));
		mAdapter = new AlbumPhotoGridAdapter(this, mList, getSize(), 3);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Photo photo = (Photo) mAdapter.getItem(position);
				// Type 1 is a video, opened by its file path with an ACTION_VIEW intent.
				if (photo.getType() == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oneshot", 0);
					intent.putExtra("configchange", 0);
					intent.setDataAndType(Uri.fromFile(new File(photo.getPath())), "video/*");
					startActivity(intent);
					return;
				}
				// 浏览列表只含照片，按 id 找到点中照片的位置
				int index = 0;
				// The grid also holds videos, so the grid position can't be used; if the id isn't
				// found, browsing starts at 0. Example: with favorites [photo A, video V, photo
				// B], tapping B at grid position 2 opens index 1.
				for (int i = 0; i < mPhotoList.size(); i++) {
					if (mPhotoList.get(i).getId() == photo.getId()) {
						index = i;
					}
				}
				Intent browseIntent = new Intent(FavoriteActivity.this, PhotoBrowseActivity.class);
				browseIntent.putExtra("photos", (Serializable) mPhotoList);
				browseIntent.putExtra("index", index);
				startActivity(browseIntent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本界面都重新查询，列表界面取消的收藏随即消失
		mList.clear();
		mPhotoList.clear();
		List<Photo> all = mPhotoDatabase.findAllByFavorite();
		// A null result is treated as no favorites.
		if (all != null) {
			mList.addAll(all);
		}
		List<Photo> photos = mPhotoDatabase.findPhotoByFavorite();
		if (photos != null) {
			mPhotoList.addAll(photos);
		}
		// The adapter is emptied and then refilled from mList.
		mAdapter.clear();
		mAdapter.add(mList);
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

	/** 三列，每格宽度与相册九宫格相同 */
	private int getSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example: a 1080-pixel-wide screen with dipToPX returning 24 gives (1080 - 24) / 3 = 352
		// pixels per cell.
		return (dm.widthPixels - Utils.dipToPX(this, 8)) / 3;
	}
}
