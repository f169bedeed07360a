/*
 * Lets the user choose one photo of an album as its cover, or no cover. The "postions" level and
 * whether the album has albums at the next level decide which photo query fills the grid. Grid
 * positions are offset by one: position 0 means no cover and position k means list element k-1. On
 * complete, a thumbnail of the chosen photo is written to a hidden thumbnail folder, saved on the
 * photo row, and set as the cover in the album table matching the level; with no choice the cover
 * is set to an empty string.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.CoverAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 封面设置
 */
public class CoverSettingActivity extends BaseActivity {

	private AlbumDatabase mAlbumDatabase;
	private PhotoDatabase mPhotoDatabase;
	private GridView mGridView;
	private List<Photo> list;
	private Album album;
	private AlbumApplication app;
	private CoverAdapter mAdapter;
	/**
	 * Hidden thumbnail folder; its .nomedia file is created only at the moment the folder itself
	 * is first created.
	 */
	private String thumbnail_dir = Environment.getExternalStorageDirectory().getPath() + File.separator + ".bridera" + File.separator + "thumbnail";
	private String thumbnail_nomedia = thumbnail_dir + File.separator + ".nomedia";
	/**
	 * 0 means no cover, otherwise the list index plus one.
	 */
	private int selected = 0;
    int postion;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover_setting);
		Intent i = getIntent();
		album = (Album) i.getSerializableExtra("album");
        // Level read from "postions", default 1; it must be 1, 2 or 3, since any other value
        // leaves tempList null and addAll below throws.
        postion = i.getIntExtra("postions",1);
		app = (AlbumApplication) getApplication();
		File dir = new File(thumbnail_dir);
		File nomedia = new File(thumbnail_nomedia);
		if (!dir.exists()) {
			dir.mkdirs();
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mPhotoDatabase = new PhotoDatabase(this);
		mAlbumDatabase = new AlbumDatabase(this);
		list = new ArrayList<Photo>();
        list.clear();
        List<Photo> tempList = null;
        // At levels 1 and 2 the query used depends on whether any album is found at the next level
        // for this album's createtime; level 3 always uses the plain album query.
        if (postion == 1) {
            AlbumDatabase mAlbumDatebase = new AlbumDatabase(this);
            List<Album>  albumTwo_list = new ArrayList<Album>();
            albumTwo_list.addAll(mAlbumDatebase.findAllTWOAlbum(album.getCreatetime()));
            if(albumTwo_list.size()>0){
               tempList = mPhotoDatabase.findPhotoByAlbumThree(album.getCreatetime());
            }else{
               tempList = mPhotoDatabase.findPhotoByAlbum(album.getCreatetime());
            }
        }else if(postion == 2){
            AlbumDatabase  mAlbumDatebase = new AlbumDatabase(this);
            List<Album>  albumTwo_list = new ArrayList<Album>();
            albumTwo_list.addAll(mAlbumDatebase.findAllThreeAlbum(album.getCreatetime()));
            if(albumTwo_list.size()>0){
                tempList = mPhotoDatabase.findPhotoByAlbumTwo(album.getCreatetime());
            }else{
                tempList = mPhotoDatabase.findPhotoByAlbum(album.getCreatetime());
            }
        }else if(postion == 3){
            tempList = mPhotoDatabase.findPhotoByAlbum(album.getCreatetime());
        }
		list.addAll(tempList);
		// An empty list only shows a hint; the screen stays open so the user can still clear the
		// cover.
		if (list.size()<1) {
			Utils.toast(this, R.string.please_add_pictures_to_set_cover);
		}
		// Preselects the first photo whose thumbnail path equals the current cover, storing i1 +
		// 1; with no match or no cover, selection stays 0.
		if (!TextUtils.isEmpty(album.getCover())) {
			for (int i1=0;i1<list.size();i1++) {
				Photo photo = list.get(i1);
				if (album.getCover().equals(photo.getThumbnail())) {
					selected = i1 +1;
					Utils.i("selected : " + selected);
					break;
				}
			}
		}else {
			selected = 0;
		}
		mGridView = (GridView) findViewById(R.id.cover_grid);
		// Cell size splits the screen width minus 10 dp across 4 columns, e.g. 1080 px wide at 3x
		// density gives (1080 - 30) / 4 = 262 px.
		mAdapter = new CoverAdapter(this, list, album, (app.getWidth() - Utils.dipToPX(this, 10.0F)) / 4, selected);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is stored as is, so it already carries the offset of one.
				selected = position;
				mAdapter.setSelected(selected);
				mAdapter.notifyDataSetChanged();
			}

		});
	}
	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_complete:
			if (selected > 0) {
                    // selected - 1 undoes the offset to reach the list element.
                    Photo photo = list.get(selected - 1);
					File ffile = new File(photo.getPath());
					//photo.getThumbnail() 是缩略图的路径
					String thumbnail = photo.getThumbnail();
					// The thumbnail is named after the source file name only, so two photos with
					// the same name in different folders map to the same path.
					String thumbnailPath = thumbnail_dir + File.separator + ffile.getName();
					saveThumbnail(photo.getPath(), thumbnailPath, app.getImage_width(), app.getImage_height());
					photo.setThumbnail(thumbnailPath);
					mPhotoDatabase.updatePhoto(photo);
					// The level picks the album table that receives the new cover.
					if (postion==1) {
                        mAlbumDatabase.updateAlbumCover("album",album.getCreatetime(), thumbnailPath, album.getId());
                    }else if(postion==2){
                        mAlbumDatabase.updateAlbumCover("albumtwo",album.getCreatetime(), thumbnailPath, album.getId());
                    }else if(postion==3){
                        mAlbumDatabase.updateAlbumCover("albumthree",album.getCreatetime(), thumbnailPath, album.getId());
                    }
            }else{
                // With no photo chosen, the cover in the matching table is set to an empty string.
                if (postion==1) {
                    mAlbumDatabase.updateAlbumCover("album",album.getCreatetime(), "", album.getId());
                }else if(postion==2){
                    mAlbumDatabase.updateAlbumCover("albumtwo",album.getCreatetime(), "", album.getId());
                }else if(postion==3){
                    mAlbumDatabase.updateAlbumCover("albumthree",album.getCreatetime(), "", album.getId());
                }
            }
			finish();
			break;
		}
	}
	
	/**
	 * 产生缩略图
	 * @param path
	 * @param save
	 * @param width
	 * @param height
	 */
	private void saveThumbnail (String path, String save, int width, int height) {
		BitmapUtil.createThumbnail(path, save, width, height);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
