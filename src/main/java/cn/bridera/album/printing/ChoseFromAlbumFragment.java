/*
 * Lists the app's albums for print photo selection and opens a photo picker for the tapped album.
 * create stores the picture count in the arguments, and onCreate reads it back. onCreateView binds
 * ChoseFromAlbumAdapter to album_list, and onResume reloads that same list from AlbumDatabase each
 * time the screen returns. A tap repeats the adapter's count check on the album's create time to
 * pick which activity opens, and refuses albums whose photo count is zero.
 */
package cn.bridera.album.printing;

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

/**
 * 照片打印的相册选择界面Fragment
 */
public class ChoseFromAlbumFragment extends Fragment {
    private static final String ARG_PAGE = "album";

    private ListView mListView;

    private List<Album> album_list;

    ChoseFromAlbumAdapter mAdapter;

    private AlbumApplication app;

    private AlbumDatabase mAlbumDatebase;
    
    PhotoDatabase mPhotoDatabase;
    /** 选择照片的张数信息 */
    int pics;

    /**
     * Use this factory rather than the constructor: onCreate reads pics from the arguments bundle
     * and fails without it.
     */
    public static ChoseFromAlbumFragment create(int pics) {
        ChoseFromAlbumFragment fragment = new ChoseFromAlbumFragment();

        Bundle args = new Bundle();
        args.putInt("pics", pics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AlbumApplication) getActivity().getApplication();
        pics = getArguments().getInt("pics");
        album_list = new ArrayList<Album>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printing_chose_album, container, false);
        mListView = (ListView) view.findViewById(R.id.choose_musicalbum_photo_listview);
        // The adapter keeps a reference to album_list, so later reloads must change this list
        // rather than replace it.
        mAdapter = new ChoseFromAlbumAdapter(getActivity(), album_list, app.getSize());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album album = album_list.get(position);
				mPhotoDatabase = new PhotoDatabase(getActivity());
				mAlbumDatebase = new AlbumDatabase(getActivity());
				// A positive count sends the album to PhotoChoseFolderTwoActivity and counts
				// photos with findAlbumAllCountById; otherwise it goes to MoreFromAlbumActivity
				// and counts with findAlbumCountById. In both branches an album with no photos
				// only shows a toast.
				int counts = mAlbumDatebase.findAllTWOAlbumCounts(album_list.get(position).getCreatetime());
				if (counts > 0) {
					 int mPhotoList = mPhotoDatabase.findAlbumAllCountById(album_list.get(position).getCreatetime());
					 if (mPhotoList > 0) {
	                      Intent intent = new Intent(getActivity(), PhotoChoseFolderTwoActivity.class);
	                      intent.putExtra("album", album);
	                      intent.putExtra("pics", pics);
	                      // Started from the host activity with request code 1024, so the result
	                      // is delivered to the activity's onActivityResult, not to this fragment.
	                      getActivity().startActivityForResult(intent, 1024);
	                 } else {
	                        Utils.toast(getActivity(), "照片为空,请选择其他相册");
	                 }
				} else {
					int mPhotoList = mPhotoDatabase.findAlbumCountById(album_list.get(position).getCreatetime());
					if (mPhotoList > 0) {
						Intent intent = new Intent(getActivity(),
								MoreFromAlbumActivity.class);
						intent.putExtra("album", album);
						intent.putExtra("pics", pics);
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
        mAlbumDatebase=new AlbumDatabase(getActivity());
        // Clearing and refilling in place keeps the adapter's reference valid; doing it in
        // onResume picks up albums changed while another screen was shown.
        album_list.clear();
        album_list.addAll(mAlbumDatebase.findAllAlbum());
        mAdapter.notifyDataSetChanged();
    }

}
