/*
 * Shows one album's items in a GridView with cells a third of the screen wide, in the order
 * returned by findAllPhotosOrderPlace for the album's creation time. The list is loaded in
 * onCreateView and reloaded in onResume, where it is swapped in only when the item count has
 * changed. A tap opens type 1 items in an external video player and anything else in
 * PhotoBrowseActivity. A long press opens PhotoManagerActivity, and the empty-list image opens
 * ChoosePhotoActivity; each gets the album and its index from the arguments.
 */
package cn.bridera.album.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.bridera.album.R;
import cn.bridera.album.activity.ChoosePhotoActivity;
import cn.bridera.album.activity.PhotoBrowseActivity;
import cn.bridera.album.activity.PhotoManagerActivity;
import cn.bridera.album.adapter.AlbumPhotoPlaceAdapter;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumLocationFragment extends Fragment {

	private static final String ARG_PAGE = "album";

	private Album album;

	/** 适配器 */
	private AlbumPhotoPlaceAdapter mAdapter;

	/** 数据 */
	private List<Photo> list;

	/** 控件 */
	private GridView mGridView;

	/**
	 * Opened in onCreate and used for both the initial load and the onResume check.
	 */
	private PhotoDatabase newPhotoDatabase;
	
	int album_index;

	public static AlbumLocationFragment create(Album album, int album_index) {
		AlbumLocationFragment albumLocationFragment = new AlbumLocationFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_PAGE, album);
		args.putInt("index", album_index);// 相册索引
		albumLocationFragment.setArguments(args);

		return albumLocationFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.i("TimeFragment-onCreate");
		newPhotoDatabase = new PhotoDatabase(getActivity());
		list = new ArrayList<Photo>();
		album = (Album) getArguments().getSerializable(ARG_PAGE);
		album_index = getArguments().getInt("index");
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.i("TimeFragment-onCreateView");
		View view = inflater.inflate(R.layout.fragment_album_place, container, false);
		// Cleared first because onCreateView runs again whenever the view is rebuilt, and
		// appending without it would duplicate every item.
		list.clear();
		list.addAll(newPhotoDatabase.findAllPhotosOrderPlace(album.getCreatetime()));
		mGridView = (GridView) view.findViewById(R.id.gridview);
		ImageView emptyView_add = (ImageView) view.findViewById(R.id.emptyView_add);
		// Looks up the same view as emptyView_add, which is shown while the list is empty.
		mGridView.setEmptyView(view.findViewById(R.id.emptyView_add));
		mAdapter = new AlbumPhotoPlaceAdapter(getActivity(), list, getSize());
		mGridView.setAdapter(mAdapter);

		// Item单击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Type 1 marks a video; every other type is treated as a photo.
				if(list.get(position).getType()==1){//视频
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					intent.putExtra("oneshot", 0);
					intent.putExtra("configchange", 0);
					Uri uri = Uri.fromFile(new File(list.get(position).getPath()));
					intent.setDataAndType(uri, "video/*");
					startActivity(intent);
				}else {
					Intent browseIntent = new Intent(getActivity(),	PhotoBrowseActivity.class);
					// The whole list goes to the browser in grid order, so the tapped position is
					// the browse index directly, with no id lookup.
					browseIntent.putExtra("photos", (Serializable) list); // 以地点提供
					browseIntent.putExtra("album", album); // 相册
					browseIntent.putExtra("index", position);
					browseIntent.putExtra("album_index", album_index);
					startActivity(browseIntent);
				}
			}
		});

		// Item长按事件
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent PhotoMagageIntent = new Intent(getActivity(),PhotoManagerActivity.class);
				PhotoMagageIntent.putExtra("album", album);
				// Grid position in the place-ordered list.
				PhotoMagageIntent.putExtra("position", position);
				PhotoMagageIntent.putExtra("index", album_index);// 相册索引
				startActivity(PhotoMagageIntent);
				return true;
			}
		});

		emptyView_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent chooseImage = new Intent(getActivity(),	ChoosePhotoActivity.class);
				chooseImage.putExtra("album", album.getCreatetime());// 将相册传入下一个界面
				chooseImage.putExtra("postions", album_index);// 相册索引
				startActivity(chooseImage);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a change in count triggers a refresh: if one item is removed and another added
		// between visits, the sizes match and the old list stays on screen.
		List<Photo> temp = newPhotoDatabase.findAllPhotosOrderPlace(album.getCreatetime());
		if (temp.size() != list.size()) {
			list.clear();
			list.addAll(temp);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Utils.i("onSaveInstanceState");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Utils.i("onViewStateRestored");
	}

	/** 根据屏幕的宽度定义每个格子的宽度 */
	private int getSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Same cell width as the grid view: screen width minus 8 dp, divided by 3, e.g. (720 - 16)
		// / 3 = 234 px when 8 dp is 16 px.
		int widthPx = dm.widthPixels - Utils.dipToPX(getActivity(), 8);
		return widthPx / 3;
	}

}
