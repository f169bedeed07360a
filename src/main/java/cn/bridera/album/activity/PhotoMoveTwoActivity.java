/*
 * Second level of the album picker. It lists the sub-albums of the top-level album chosen in
 * PhotoMoveActivity, titled with that album's name plus "目录". A tapped album that has sub-albums
 * of its own opens PhotoMoveThreeActivity for a result, with the title path extended. A tapped
 * album without sub-albums gets the selected photos moved into it in the database, unless it
 * matches the source, and the screen finishes with result 1001. onActivityResult forwards any
 * non-null child result upward.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.AlbumMoveListAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoMoveTwoActivity extends BaseActivity {
    ListView listview;
    AlbumMoveListAdapter adapter;
    TextView album_move_title;

    private List<Album> album_list;
    private List<Album> albumTwo_list;
    private AlbumDatabase mAlbumDatebase;
    private List<Photo> mSelectedPhotoList = new ArrayList<Photo>();//要转移的图片

    String album_name;
    long createtime, bcreatetime;
    int index;

    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_move);
        Intent intent = getIntent();
        // Here createtime is the chosen top-level album, used only to list its children on the
        // next lines.
        createtime = intent.getLongExtra("createtime", 1);
        bcreatetime = intent.getLongExtra("bcreatetime", 1);
        album_name = intent.getStringExtra("album_name");
        index = intent.getIntExtra("index", 1);
        mSelectedPhotoList = (List<Photo>) intent.getSerializableExtra("SelectedPhotoList");
        mAlbumDatebase = new AlbumDatabase(this);
        album_list = new ArrayList<Album>();
        album_list.clear();
        albumTwo_list = new ArrayList<Album>();
        album_list.addAll(mAlbumDatebase.findAllTWOAlbum(createtime));

        // createtime is then reused for the source album: bcreatetime as given, or mapped through
        // findAlbumfourCreatetimeById when index is 3. This mapped value feeds the adapter, the
        // same-album check and the result.
        createtime = bcreatetime;
        if (index == 3) {
            createtime = mAlbumDatebase.findAlbumfourCreatetimeById(createtime);
        }
        listview = (ListView) findViewById(R.id.move_folders);
        adapter = new AlbumMoveListAdapter(this, album_list, createtime);
        listview.setAdapter(adapter);
        album_move_title = (TextView) findViewById(R.id.album_move_title);
        album_move_title.setText(album_name + "目录");

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                mAlbumDatebase = new AlbumDatabase(PhotoMoveTwoActivity.this);
                albumTwo_list = new ArrayList<Album>();
                // Children of the tapped album; if any exist the user must pick one of them, so an
                // album with sub-albums is never a move target here.
                albumTwo_list.addAll(mAlbumDatebase.findAllThreeAlbum(album_list.get(position).getCreatetime()));
                if (albumTwo_list.size() > 0) {
                    Intent intent = new Intent(PhotoMoveTwoActivity.this, PhotoMoveThreeActivity.class);
                    intent.putExtra("createtime", album_list.get(position).getCreatetime());
                    // The next level gets the unmapped bcreatetime, not the mapped createtime.
                    intent.putExtra("bcreatetime", bcreatetime);
                    // Builds the title path, for example "Trips" then "Trips-Summer" for the third
                    // screen.
                    intent.putExtra("album_name", album_name + "-" + album_list.get(position).getName());
                    intent.putExtra("index", index);
                    intent.putExtra("SelectedPhotoList", (Serializable) mSelectedPhotoList);
                    startActivityForResult(intent, 1001);
                } else {
                    // The same-album check runs only for albums without children, against the
                    // mapped createtime.
                    if (createtime == album_list.get(position).getCreatetime()) {
                        Utils.toast(PhotoMoveTwoActivity.this, "同一相册不需要移动");
                        return;
                    }
                    PhotoDatabase mPhotoDatabase = new PhotoDatabase(PhotoMoveTwoActivity.this);
                    for (Photo photo : mSelectedPhotoList) {
                        // Moves photos by rewriting their album link in the database only.
                        mPhotoDatabase.updatePhotoForAlbum(album_list.get(position).getCreatetime(), photo.getId(), photo.getPath(), photo.getType());
                    }
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    // The result carries the mapped source createtime, not the chosen top-level
                    // album.
                    bundle.putLong("createtime", createtime);
                    intent.putExtras(bundle);
                    setResult(1001, intent);
                    finish();
                }
            }
        });
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.button_back://返回
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Null data means the child was left with its back button; otherwise its result is passed
        // up and this screen closes too.
        if (data != null) {
            setResult(resultCode, data);
            finish();
        }
    }

}
