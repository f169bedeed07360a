/*
 * Lists every album stored in AlbumDatabase and, when one is tapped, opens a photo picker for it.
 * create stores a file path in the fragment arguments, and onCreate reads it back. The path is
 * then forwarded as the "filepath" extra to whichever activity is launched. onResume refills the
 * same list instance that the adapter holds, so the rows refresh on every return to the screen. A
 * tap repeats the adapter's sub-album check: albums with sub-albums go to
 * PhotoChoseFolderTwoActivity, others to MoreFromAlbumActivity, and only when their photo count is
 * above zero.
 */
package cn.bridera.album.printing.changephoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChoseFromAlbumFragment extends Fragment {

	private static final String ARG_PAGE = "album";
	private static String ARGS_FILNAME = "filepath";

	private List<Album> album_list;
	ChoseFromAlbumAdapter mAdapter;
	private ListView mListView;
	private AlbumApplication app;
	PhotoDatabase mPhotoDatabase;
	private AlbumDatabase mAlbumDatebase;

	String filepath;

	/**
	 * Puts the path in the arguments Bundle under "filepath" so the framework restores it if the
	 * fragment is recreated.
	 */
	public static ChoseFromAlbumFragment create(String h) {

		ChoseFromAlbumFragment fragment = new ChoseFromAlbumFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_FILNAME, h);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AlbumApplication) getActivity().getApplication();
		filepath = getArguments().getString(ARGS_FILNAME);
		// Starts empty and is filled only in onResume; onCreateView gives this same instance to
		// the adapter, so the later clear and addAll show up after notifyDataSetChanged.
		album_list = new ArrayList<Album>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_printing_chose_album, container, false);

		mListView = (ListView) view.findViewById(R.id.choose_musicalbum_photo_listview);

		mAdapter = new ChoseFromAlbumAdapter(getActivity(), album_list, app.getSize());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The position indexes album_list directly because the adapter shows that list one
				// row per album.
				final Album album = album_list.get(position);

				mPhotoDatabase = new PhotoDatabase(getActivity());
				
				mAlbumDatebase = new AlbumDatabase(getActivity());
				
				int counts = mAlbumDatebase.findAllTWOAlbumCounts(album_list.get(position).getCreatetime());// 有无二级相册
				// The count used for the empty check matches the one shown in the row label, so a
				// row labelled "(0)" always gives the toast.
				if(counts >0){
					int mPhotoList = mPhotoDatabase.findAlbumAllCountById(album_list.get(position).getCreatetime());
					if (mPhotoList > 0) {
						Intent intent = new Intent(getActivity(), PhotoChoseFolderTwoActivity.class);// 二级相册activity
						intent.putExtra("album", album);
						intent.putExtra("filepath", filepath);
						// Started through the hosting activity, so the result with request code
						// 1024 goes to that activity's onActivityResult, not to this fragment.
						getActivity().startActivityForResult(intent, 1024);
					} else {
						Utils.toast(getActivity(), "照片为空,请选择其他相册");
					}
				}else{
					int mPhotoList = mPhotoDatabase.findAlbumCountById(album_list.get(position).getCreatetime());
					if (mPhotoList > 0) {
						Intent intent = new Intent(getActivity(), MoreFromAlbumActivity.class);
						intent.putExtra("album", album);
						intent.putExtra("filepath", filepath);
						getActivity().startActivityForResult(intent, 1024);
					} else {
						Utils.toast(getActivity(), "照片为空,请选择其他相册");
					}
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAlbumDatebase = new AlbumDatabase(getActivity());
		// Reloads from the database each time the fragment resumes, including after returning from
		// a picker.
		album_list.clear();
		album_list.addAll(mAlbumDatebase.findAllAlbum());
		mAdapter.notifyDataSetChanged();
	}
}
