/*
 * Shows one album's items in a DynamicGridView with cells a third of the screen wide, and routes
 * taps to the browser, an external video player, the manager screen or the photo chooser. create()
 * puts the album and its index into the arguments, onCreate reads them back and opens a
 * PhotoDatabase, and onCreateView builds the adapter over mList. onResume refills mList and
 * mPhotoList and reloads the adapter, relying on onCreateView having run first so the adapter
 * exists.
 */
package cn.bridera.album.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.bridera.album.R;
import cn.bridera.album.activity.ChoosePhotoActivity;
import cn.bridera.album.activity.PhotoBrowseActivity;
import cn.bridera.album.activity.PhotoManagerActivity;
import cn.bridera.album.adapter.AlbumPhotoGridAdapter;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**	
 * 九宫格
 */
public class AlbumGridFragment extends Fragment {
	private static final String ARG_PAGE = "album";

	private SharedPreferences setting;

	private Album album;

	/** 数据库操作 */
	private PhotoDatabase mPhotoDatabase;
	private DynamicGridView mGridView;
	private List<Photo> mList;
	/**
	 * The list handed to PhotoBrowseActivity; its order can differ from mList, so a tapped item is
	 * matched here by id.
	 */
	private List<Photo> mPhotoList;

	private AlbumPhotoGridAdapter mAlbumPhotoGridAdapter;
	
	int album_index;

	public static AlbumGridFragment create(Album album, int album_index) {
		AlbumGridFragment albumGridFragment = new AlbumGridFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_PAGE, album);
		args.putInt("index", album_index);// 相册索引
		albumGridFragment.setArguments(args);

		return albumGridFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		mPhotoDatabase = new PhotoDatabase(getActivity());
		mList = new ArrayList<Photo>();
		mPhotoList = new ArrayList<Photo>();
		album = (Album) getArguments().getSerializable(ARG_PAGE);
		album_index = getArguments().getInt("index");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 查询
		mList.clear();
		// Both queries are keyed by the album's creation time, so that value serves as the album's
		// identifier.
		mList.addAll(mPhotoDatabase.findAllByAlbum(album.getCreatetime()));
		mPhotoList.clear();
		mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));
		mAlbumPhotoGridAdapter.hasAds(false);
		mAlbumPhotoGridAdapter.clear();
		mAlbumPhotoGridAdapter.add(mList);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_album_grid, container, false);
		// 找到GridView控件，并设置
		mGridView = (DynamicGridView) view.findViewById(R.id.album_gridview);

		// 设置空默认视图
		ImageView emptyView_add = (ImageView) view.findViewById(R.id.emptyView_add);
		mGridView.setEmptyView(emptyView_add);

		mAlbumPhotoGridAdapter = new AlbumPhotoGridAdapter(getActivity(), mList, getSize(), 3);
		mGridView.setAdapter(mAlbumPhotoGridAdapter);

		// 查看大图
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When the adapter reports ads, the last position (mList.size() - 1) is skipped;
				// with 5 items and ads on, a tap at position 4 does nothing.
				if (!mAlbumPhotoGridAdapter.isHasAds() || position != mList.size() - 1) {
					if (mList.get(position).getType() != 1) {
							Intent browseIntent = new Intent(getActivity(),	PhotoBrowseActivity.class);
							
							// Linear search by id; if nothing matches, the browser opens at 0, and
							// with duplicate ids the last match wins. For ids [3, 7, 9] and a
							// tapped item with id 7, index becomes 1.
							int index = 0;
							for (int i = 0; i < mPhotoList.size(); i++) {
								if (mPhotoList.get(i).getId() == mList.get(position).getId()) {
									index = i;
								}
							}
							browseIntent.putExtra("photos", (Serializable) mPhotoList);
							browseIntent.putExtra("album", album); // 相册
							browseIntent.putExtra("index", index);
							browseIntent.putExtra("album_index", album_index);
							startActivity(browseIntent);
					} else {//视频
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						intent.putExtra("oneshot", 0);
						intent.putExtra("configchange", 0);
						Uri uri = Uri.fromFile(new File(mList.get(position).getPath()));
						intent.setDataAndType(uri, "video/*");
						startActivity(intent);
					}
				}
			}
		});

		// 长按进入照片管理
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mAlbumPhotoGridAdapter.isHasAds() || position != mList.size() - 1) {
					Intent photomanage = new Intent(getActivity(), PhotoManagerActivity.class);
					photomanage.putExtra("album", album);
					// This is the grid position in mList, not the photo-list index used for
					// browsing.
					photomanage.putExtra("position", position);
					photomanage.putExtra("index", album_index);
					startActivity(photomanage);
				}
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});

		emptyView_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent chooseImage = new Intent(getActivity(), ChoosePhotoActivity.class);
				// Only the creation time is passed, not the Album object; the receiving screen has
				// to read the same key spelling, including "postions".
				chooseImage.putExtra("album", album.getCreatetime());// 将相册传入下一个界面
				chooseImage.putExtra("postions", album_index);// 相册索引
				startActivity(chooseImage);
			}
		});
		
		return view;
	}

	/** 根据屏幕的宽度定义每个格子的宽度 */
	private int getSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Cell width is screen width minus 8 dp, split into three: on a 1080 px screen where 8 dp
		// is 24 px, each cell gets 1056 / 3 = 352 px.
		int widthPx = dm.widthPixels - Utils.dipToPX(getActivity(), 8);
		return widthPx / 3;
	}

}
