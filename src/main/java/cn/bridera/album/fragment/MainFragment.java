/*
 * Shows the album grid on the main screen and sends taps on it to the album, password-check, edit,
 * print and manager screens. onCreate works out the cell sizes and opens the "setting"
 * preferences, then onCreateView builds the adapter and wires the listeners. onResume refills
 * album_list from AlbumDatabase each time the screen returns. AlbumAdapter holds the same
 * album_list object, so each change to it is followed by notifyDataSetChanged. When a native ad
 * loads, it is appended to album_list as a placeholder Album, and the adapter's hasAds flag marks
 * that last entry as the ad.
 */
package cn.bridera.album.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.AlbumActivity;
import cn.bridera.album.activity.AlbumEditActivity;
import cn.bridera.album.activity.AlbumFolderActivity;
import cn.bridera.album.activity.AlbumManagerActivity;
import cn.bridera.album.activity.GesturePasswordVerifyActivity;
import cn.bridera.album.activity.TextPasswordVerifyActivity;
import cn.bridera.album.adapter.AlbumAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.printing.PrintingMainActivity;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 相册主页的Fragment
 */
public class MainFragment extends Fragment {

    /**
     * Pixel sizes set by compute and handed to AlbumAdapter; they must exist before onCreateView
     * builds the adapter.
     */
    private int image_height,image_width,album_height;
    private AlbumApplication app;

    /**
     * Backing list shared with AlbumAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the current contents.
     */
    private List<Album> album_list;

    private AlbumDatabase mAlbumDatebase;
    private SharedPreferences setting;
    /**
     * Shared editor used by the rating counter and by assess; the ad and badge updates open their
     * own editors.
     */
    private SharedPreferences.Editor editor;

    private TextView timepack_ji,timepack_ads_hot;
    private GridView ll_main_album_show;
    private AlbumAdapter albumAdapter;
    /**
     * Placeholder Album built from the loaded ad; while it exists it sits at the end of
     * album_list.
     */
    private Album mNativeAlbum;
    /**
     * Ad picked in onADLoaded; it receives the exposure and click reports when the ad cell is
     * tapped.
     */
    NativeADDataRef adItem;
    String	userId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.i("main onCreate");
        setting = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = setting.edit();
        // compute needs the attached activity and runs here, so the sizes are ready when
        // onCreateView passes them to the adapter.
        compute();
        mAlbumDatebase = new AlbumDatabase(getActivity());
        album_list = new ArrayList<Album>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.i("main onCreateView");
        View view = inflater.inflate(R.layout.fragment_main, container,false);
        timepack_ji = (TextView)view.findViewById(R.id.activity_head_albumji_textview);
        timepack_ads_hot = (TextView)view.findViewById(R.id.timepack_ads_hot);
        ImageView album_edit = (ImageView)view.findViewById(R.id.album_edit);

        ll_main_album_show = (GridView)view.findViewById(R.id.fragment_main_gridview);

        albumAdapter = new AlbumAdapter(getActivity(), album_list,album_height,image_height,image_width);

        ll_main_album_show.setAdapter(albumAdapter);

        ll_main_album_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position , long id) {
                // Taps on positions past the end of the list do nothing.
                if (position < album_list.size()) {

                    // The ad cell is the last entry because onADLoaded appends it after the
                    // database rows.
                    if(albumAdapter.isHasAds() &&position == album_list.size()-1){
                        if(adItem != null){
                            adItem.onExposured((ViewGroup) view);
                            adItem.onClicked((ViewGroup) view);
                            SharedPreferences.Editor editor_update = setting.edit();
                            // Saving today's date makes onResume skip loading ads for the rest of
                            // the day; showAdsHot is also cleared.
                            editor_update.putString("album_native", Utils.yMd.format(Calendar.getInstance().getTime()));
                            editor_update.putBoolean("showAdsHot", false);
                            editor_update.commit();
                        }
                        // Reloading from the database drops the ad placeholder; the same filter as
                        // onResume decides which albums come back.
                        mAlbumDatebase = new AlbumDatabase(getActivity());
                        album_list.clear();
                        if (!TextUtils.isEmpty(setting.getString("password", "")) && setting.getInt("password_object", 1) == 0 && setting.getBoolean("encrypted_album_visible", false)) {
                            album_list.addAll(mAlbumDatebase.findNoEncryptAlbum());
                        } else {
                            album_list.addAll(mAlbumDatebase.findAllAlbum());
                        }
                        albumAdapter.hasAds(false);
                        albumAdapter.notifyDataSetChanged();
                        mNativeAlbum = null;
                    }else{
                        Album album = album_list.get(position);

                        // For an encrypted album, when a password is set and password_object is 0,
                        // a verify screen opens instead of the album. It is the text screen for
                        // password_type 0 and the gesture screen for 1, and it carries action "1"
                        // and the album.
                        if (!TextUtils.isEmpty(setting.getString("password", "")) && setting.getInt("password_object", 1) == 0 && album.getPassword() == 1) { // 是否加密
                            Intent intent = null;
                            switch (setting.getInt("password_type", 1)) {
                                case 0:
                                    intent = new Intent(getActivity(),TextPasswordVerifyActivity.class);
                                    break;
                                case 1:
                                    intent = new Intent(getActivity(),GesturePasswordVerifyActivity.class);
                                    break;
                            }
                            intent.setAction(String.valueOf(1));
                            intent.putExtra("album", album_list.get(position));
                            startActivity(intent);
                        } else {
                            // The rating counter only advances while the network is connected and
                            // access_comment is still true.
                            if (Utils.isNetworkConnected(getActivity()) && setting.getBoolean("access_comment", true)) {

                                // At counter values 3, 5 and 7, which are the fourth, sixth and
                                // eighth counted taps, the rating dialog shows and the album does
                                // not open on that tap. The counter still advances, so taps after
                                // 7 never prompt again.
                                if (setting.getInt("access_comment_times", 0) == 3 || setting.getInt("access_comment_times", 0) == 5 || setting.getInt("access_comment_times", 0) == 7) {
                                    editor.putInt("access_comment_times", setting.getInt("access_comment_times", 0) + 1);
                                    editor.commit();
                                    assess();
                                } else {
                                    editor.putInt("access_comment_times", setting.getInt("access_comment_times", 0) + 1);
                                    editor.commit();
                                    mAlbumDatebase = new AlbumDatabase(getActivity());
                                    // If findAllTWOAlbumCounts for the album's creation time is
                                    // above zero, AlbumFolderActivity opens; otherwise
                                    // AlbumActivity opens.
                                    int counts = mAlbumDatebase.findAllTWOAlbumCounts(album.getCreatetime());
                                    if (counts > 0) {
                                        Intent intent = new Intent(getActivity(),AlbumFolderActivity.class);
                                        intent.putExtra("album", album);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), AlbumActivity.class);
                                        intent.putExtra("album", album);
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                // Same routing as the counted branch, without touching the rating
                                // counter.
                                mAlbumDatebase = new AlbumDatabase(getActivity());
                                int counts = mAlbumDatebase.findAllTWOAlbumCounts(album.getCreatetime());
                                if (counts > 0) {
                                    Intent intent = new Intent(getActivity(),AlbumFolderActivity.class);
                                    intent.putExtra("album", album);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), AlbumActivity.class);
                                    intent.putExtra("album", album);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        });
        //长按进入相册编辑
        ll_main_album_show.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stays false for positions beyond the list, so those long presses are not
                // consumed.
                boolean result = false;
                if (position < album_list.size()) {
                    // The ad cell opens nothing on a long press, but it still falls through to
                    // return true.
                    if(albumAdapter.isHasAds() &&position == album_list.size()-1){
                        //广告项不可编辑
                    }else{
                        Album album = album_list.get(position);
                        //相册是否加密判断
                        if (!TextUtils.isEmpty(setting.getString("password", "")) && setting.getInt("password_object", 1) == 0 && album.getPassword() == 1) { // 是否加密
                            Intent intent = null;
                            switch (setting.getInt("password_type", 1)) {
                                case 0:
                                    intent = new Intent(getActivity(), TextPasswordVerifyActivity.class);
                                    break;
                                case 1:
                                    intent = new Intent(getActivity(),GesturePasswordVerifyActivity.class);
                                    break;
                            }
                            intent.setAction(String.valueOf(3));
                            intent.putExtra("album", album_list.get(position));
                            startActivity(intent);
                        } else {
                            // An unencrypted album goes straight to AlbumEditActivity, with the
                            // extra "postions" set to 1.
                            Intent intent = new Intent(getActivity(), AlbumEditActivity.class);
                            intent.putExtra("album", album_list.get(position));
                            intent.putExtra("postions", 1);
                            startActivity(intent);
                        }
                    }
                    // Returning true consumes the long press for every in-range cell, including
                    // the ad, so no item click follows it.
                    result = true;
                }
                return result;
            }
        });

        // The badge stays visible until the first tap on timepack_ji clears TimepackAdsHot; after
        // that it stays hidden on every later view.
        if(setting.getBoolean("TimepackAdsHot", true)){
            timepack_ads_hot.setVisibility(View.VISIBLE);
        }else{
            timepack_ads_hot.setVisibility(View.GONE);
        }

        timepack_ji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor_update = setting.edit();
                editor_update.putBoolean("TimepackAdsHot", false);
                editor_update.commit();
                timepack_ads_hot.setVisibility(View.GONE);

                Intent intent = new Intent(getActivity(),PrintingMainActivity.class);
                startActivity(intent);
            }
        });

        album_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent album_manage = new Intent(getActivity(),AlbumManagerActivity.class);
                startActivity(album_manage);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.i("main onResume");
        // The list is rebuilt on every resume, so albums changed on other screens appear when the
        // user comes back.
        mAlbumDatebase = new AlbumDatabase(getActivity());
        album_list.clear();
        // With a non-empty password, password_object 0 and encrypted_album_visible true, only
        // findNoEncryptAlbum results are listed; otherwise all albums are.
        if (!TextUtils.isEmpty(setting.getString("password", "")) && setting.getInt("password_object", 1) == 0 && setting.getBoolean("encrypted_album_visible", false)) {
            album_list.addAll(mAlbumDatebase.findNoEncryptAlbum());
        } else {
            album_list.addAll(mAlbumDatebase.findAllAlbum());
        }

        if(setting.getBoolean("isAdsShow", true)) {
            // hasAds is reset because the list was just rebuilt without the ad entry. Loading runs
            // through a listener, so onADLoaded may append the ad after this method returns.
            albumAdapter.hasAds(false);
            Calendar today = Calendar.getInstance();
            // The default, "first" plus today's date, can never equal today's date, so ads load
            // until an ad click stores today's date. After that they are skipped until the date
            // changes.
            String msgDateStr = setting.getString("album_native", "first" + Utils.yMd.format(today.getTime()));
            if (Utils.yMd.format(today.getTime()).equals(msgDateStr)) {
                Log.e("msgs", "没有广告！");
            } else {
                Log.e("msgs", "有广告！");
                getNativeAds();
            }
        }

        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 广告的SDK的选择
     */
    private void getNativeAds() {
        // Only type 2 loads an ad; any other stored value, including the default 0, shows none.
        int type = setting.getInt("ads_native_type", 0);
        switch (type){
            case 2:
                getGDTNativeAds();
                break;
            default:
                break;
        }
    }

    /**
     * 腾讯原生广告
     */
    private void getGDTNativeAds(){
        Log.e("msgs", "getGDTNativeAds原生广告");
        // Of the listener callbacks, only onADLoaded acts; when no ad loads or an error occurs,
        // the list is left as it is.
        NativeAD nativeAD = new NativeAD(getActivity(), "YOUR_GDT_APP_ID", "YOUR_GDT_POSITION_ID", new NativeAD.NativeAdListener() {

            @Override
            public void onNoAD(int arg0) {
            }

            @Override
            public void onADStatusChanged(NativeADDataRef arg0) {

            }

            @Override
            public void onADLoaded(List<NativeADDataRef> arg0) {
                if (arg0.size() > 0) {
                    // Picks a uniform index in [0, size-1]; for example, with 3 ads and a random
                    // value of 0.7, the cast gives 2.
                    int index = (int) (Math.random() * arg0.size());
                    adItem = arg0.get(index);
                    mNativeAlbum = new Album();
                    mNativeAlbum.setName(adItem.getTitle());
                    mNativeAlbum.setCover(adItem.getImgUrl());
                    // Appended after the database rows, so the ad cell becomes the last position,
                    // which the click handlers check for.
                    album_list.add(mNativeAlbum);
                    albumAdapter.hasAds(true);
                    albumAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onADError(NativeADDataRef arg0, int arg1) {
            }
        });
        nativeAD.loadAD(10);
    }

    private void getGDTtitleNativeAds(){

    }

    /**
     * 计算屏幕宽度和长度以及显示高度
     */
    private void compute(){
        DisplayMetrics dm = new DisplayMetrics();
        // The display metrics give the full screen size in pixels, which the cell sizes below are
        // derived from.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        app = (AlbumApplication) getActivity().getApplication();
        app.setHeight(dm.heightPixels);
        app.setWidth(dm.widthPixels);
        // The cell side fits three columns with four 2dp gaps. With a width of 1080 and a 2dp gap
        // of 6px, it is (1080 - 24) / 3 = 352.
        app.setSize((dm.widthPixels-Utils.dipToPX(getActivity(), 2) * 4)/3);
        Utils.i("图片边长 : " + app.getSize());

        int actionbarHeight = (int) getResources().getDimension(R.dimen.abs__action_bar_default_height);
        int statusHeight = Utils.getStatusHeight(getActivity());
        // One third of the screen height left after two action-bar heights and the status bar. For
        // example, (1920 - 144*2 - 72) / 3 = 520.
        album_height = (app.getHeight() - actionbarHeight *2 - statusHeight)/3;
        image_height = (int) (album_height *0.7);
        // The image takes 70% of the cell height, and its width keeps a 130:150 ratio with integer
        // truncation. From 520 this gives a height of 364 and a width of 364*130/150 = 315.
        image_width = image_height * 130/150;

        // The image sizes are stored on the application object next to the screen size and cell
        // side set above.
        app.setImage_height(image_height);
        app.setImage_width(image_width);
    }

    /**
     * 打开应用市场评论页面
     */
    private void assess() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.access_comment)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // The market page opened is the one for the app's own package name.
                Uri uri = Uri.parse("market://details?id=" + "cn.bridera.album");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
                // Clearing access_comment stops both the counter and the prompts. Cancel leaves it
                // set, so the dialog returns at the next threshold of 5 or 7.
                editor.putBoolean("access_comment", false);
                editor.commit();

            }
        }).setNegativeButton(getString(R.string.cancel), null).create().show();
    }

}
