/*
 * Shows nine style names in a grid, keeps the tapped position as the chosen style and sends it to
 * MusicAlbumAddActivity on confirm. Each tap passes the index to the adapter through setStyle and
 * redraws the grid. The back key and the back button just finish without sending anything.
 */
package cn.bridera.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.MusicAlbumStyleAdapter;
import cn.bridera.album.domian.Musicalbum;
import cn.bridera.album.util.AlbumApplication;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * 音影志——选择样式
 */
public class MusicAlbumChoseStyleActivity extends Activity {
    Musicalbum musicalbum;
    DynamicGridView mGridView;
    List<String> list;
    private MusicAlbumStyleAdapter mPhotoAdapter;
    private AlbumApplication app;
    /**
     * The index in this array is the style number passed on.
     */
    String[] StyleName = {"春花浪漫","冬日飘雪","海底世界","蓝天白云","绿意盎然",
            "魔幻色彩","午夜繁星","雨天心情","水墨山水"};
    /**
     * Starts at 0, so confirming without a tap sends the first style.
     */
    int style = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_album_chose_style);
        list = new ArrayList<String>();
        getData();
        mGridView = (DynamicGridView) findViewById(R.id.photo_manage_gridview);
        app = (AlbumApplication) getApplication();
        mPhotoAdapter=new MusicAlbumStyleAdapter(this, list, app.getSize(),style);
        mGridView.setAdapter(mPhotoAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid position equals the StyleName index, because getData adds the names in
                // array order.
                style = position;
                mPhotoAdapter.setStyle(style);
                mPhotoAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getData() {
        // The bound 9 must not exceed the length of StyleName, which has 9 entries.
        for (int i = 0 ; i<9 ;i++){
            list.add(StyleName[i]);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled on key up and returns true, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void click(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.style_sure:
                // Opens a new add screen with the chosen style and jumps=1, then closes this one.
                Intent addAlbum = new Intent(this, MusicAlbumAddActivity.class);
                addAlbum.putExtra("style", style);
                addAlbum.putExtra("jumps", 1);
                startActivity(addAlbum);
                finish();
                break;

        }
    }
}
