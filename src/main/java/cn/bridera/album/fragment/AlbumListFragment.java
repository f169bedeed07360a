/*
 * List-form view of one album's items. create() stores the album and its index in the arguments,
 * and onCreate reads them back, opens a PhotoDatabase and takes the shared cell size from the
 * application object. onCreateView hands the album, mList and that size to an
 * AlbumPhotoListAdapter. Each onResume reloads mList and mPhotoList by the album's creation time
 * and asks the adapter to rebuild and redraw. Only the empty-list image gets a listener here, and
 * it opens the photo chooser for this album.
 */
package cn.bridera.album.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bridera.album.R;
import cn.bridera.album.activity.ChoosePhotoActivity;
import cn.bridera.album.adapter.AlbumPhotoListAdapter;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;

import java.util.ArrayList;
import java.util.List;

public class AlbumListFragment extends Fragment {
	private static final String ARG_PAGE = "album";

	private AlbumApplication app;

	private Album album;
	
	int album_index;

	/** 数据库操作 */
	private PhotoDatabase mPhotoDatabase;
	private ListView mListView;
	private List<Photo> mList;
	private List<Photo> mPhotoList;
	private AlbumPhotoListAdapter mAlbumPhotoListAdapter;

	public static AlbumListFragment create(Album album, int album_index) {
		AlbumListFragment albumListFragment = new AlbumListFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_PAGE, album);
		args.putInt("index", album_index);// 相册索引
		albumListFragment.setArguments(args);

		return albumListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AlbumApplication) getActivity().getApplication();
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
		// Lists are cleared and refilled in place rather than replaced, so the mList reference
		// given to the adapter in onCreateView is the one that gets the new rows.
		mList.addAll(mPhotoDatabase.findAllByAlbum(album.getCreatetime()));
		mPhotoList.clear();
		mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));
		// The adapter is told to refresh its own data first and only then to redraw.
		mAlbumPhotoListAdapter.refreshPhotoList();
		mAlbumPhotoListAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_album_list, container, false);
		// 找到ListView控件，并设置
		mListView = (ListView) view.findViewById(R.id.album_listview);
		
		ImageView emptyView_add = (ImageView) view.findViewById(R.id.emptyView_add);
		mListView.setEmptyView(emptyView_add);
		
		mAlbumPhotoListAdapter=new AlbumPhotoListAdapter(getActivity(),album,mList,app.getSize(),album_index);
		mListView.setAdapter(mAlbumPhotoListAdapter);
		
		emptyView_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent chooseImage = new Intent(getActivity(), ChoosePhotoActivity.class);
				// Same hand-off as the grid view: the chooser gets the creation time under "album"
				// and the album index under "postions".
				chooseImage.putExtra("album", album.getCreatetime());// 将相册传入下一个界面
				chooseImage.putExtra("postions", album_index);// 相册索引
				startActivity(chooseImage);
			}
		});
		return view;

	}

}
