/*
 * Shows one album's photos in a grid, in the order the database's size query returns them, with
 * each cell sized so three fit across the screen. create writes the album and its index into the
 * argument bundle, and onCreate reads them back before any view exists. onCreateView loads the
 * list and wires the grid, and onResume reloads it when the count has changed. A tap plays a video
 * in an external player or opens the browse screen with the whole list. A long press opens the
 * manager screen, and the empty-state image opens the photo chooser.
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
import cn.bridera.album.adapter.AlbumPhotoSizeAdapter;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumSizeFragment extends Fragment {
    private static final String ARG_PAGE = "album";
    private GridView mGridView;
    private AlbumPhotoSizeAdapter mAdapter;
    /**
     * One instance, shared by the adapter and both grid listeners; it is cleared and refilled in
     * place, so the adapter keeps seeing the current contents without being rebuilt.
     */
    private List<Photo> list;
    private PhotoDatabase newPhotoDatabase; // 数据库处理类
    private Album album;
    /**
     * Passed on unchanged to the browse, manager and chooser screens, under the extra keys
     * "album_index", "index" and "postions" respectively.
     */
    int album_index;

    /**
     * The keys written here, "album" and "index", must match the reads in onCreate.
     */
    public static AlbumSizeFragment create(Album album,int album_index) {
        AlbumSizeFragment fragment = new AlbumSizeFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, album);
        args.putInt("index", album_index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.i("TimeFragment-onCreate");
        newPhotoDatabase = new PhotoDatabase(getActivity());
        list = new ArrayList<Photo>();
        // The fragment must be built through create; a fragment with no arguments set gets null
        // from getArguments() and fails here.
        album = (Album) getArguments().getSerializable(ARG_PAGE);
        album_index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.i("TimeFragment-onCreateView");

        View view = inflater.inflate(R.layout.fragment_album_time, container, false);
        list.clear();
        // The album's createtime is the key for looking up its photos.
        list.addAll(newPhotoDatabase.findAllPhotosOrderSize(album.getCreatetime()));
        mGridView = (GridView) view.findViewById(R.id.gridview);
        ImageView emptyView_add=(ImageView) view.findViewById(R.id.emptyView_add);
        // GridView shows this image instead of the grid whenever the adapter reports zero items.
        mGridView.setEmptyView(view.findViewById(R.id.emptyView_add));

        mAdapter = new AlbumPhotoSizeAdapter(getActivity(), list, getSize());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 类型 1 为视频
                if(list.get(position).getType()==1){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("oneshot", 0);
                    intent.putExtra("configchange", 0);
                    Uri uri = Uri.fromFile(new File(list.get(position).getPath()));
                    intent.setDataAndType(uri,  "video/*");
                    startActivity(intent);
                }else{
                    Intent browseIntent = new Intent(getActivity(), PhotoBrowseActivity.class);
                    // The cast holds because list is an ArrayList; the browse screen gets the full
                    // list plus the tapped position to start from.
                    browseIntent.putExtra("photos", (Serializable) list);
                    browseIntent.putExtra("album", album);
                    browseIntent.putExtra("index", position);
                    browseIntent.putExtra("album_index", album_index);
                    startActivity(browseIntent);
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent photomanage = new Intent(getActivity(), PhotoManagerActivity.class);
                photomanage.putExtra("album", album);
                // Only the position and album are sent, not the list, so the position refers to
                // this size-ordered listing.
                photomanage.putExtra("position", position);
                photomanage.putExtra("index", album_index);
                startActivity(photomanage);
                return true;
            }
        });
        emptyView_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent chooseImage = new Intent(getActivity(), ChoosePhotoActivity.class);
                // The chooser receives the album's createtime rather than the Album object.
                chooseImage.putExtra("album", album.getCreatetime());
                chooseImage.putExtra("postions", album_index);
                startActivity(chooseImage);

            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        final List<Photo> temp = newPhotoDatabase.findAllPhotosOrderSize(album.getCreatetime());
        // Only a change in count triggers a refill; an edit that keeps the same number of photos
        // leaves the shown list as it was.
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

    private int getSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Cell edge in pixels: the screen width minus 8dp, split three ways; for example, a width
        // of 1080 with dipToPX returning 24 gives (1080 - 24) / 3 = 352.
        return (dm.widthPixels - Utils.dipToPX(getActivity(), 8)) / 3;
    }
}
