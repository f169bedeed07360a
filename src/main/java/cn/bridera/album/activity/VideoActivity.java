/*
 * Lists the videos of one media-store bucket in a grid, lets the user tick some, and moves the
 * ticked ones into an album recorded in PhotoDatabase. onCreate reads the bucket name and the
 * target album id from the launching intent, then starts getData. getData's background task
 * queries the media store and skips videos the database already knows by old path. It makes
 * thumbnails where none exist and pushes growing snapshots into mImageList for the adapter. The
 * complete button copies ticked rows into mSelectedImageList and calls saveAlbum, which renames
 * each file, inserts a row, drops the old media-store row, requests rescans, then returns an
 * "isadded" result with code 1024 and closes.
 */
package cn.bridera.album.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.ImageAdapter;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VideoActivity extends BaseActivity {

    private AlbumApplication app;
    private GridView mGridView;

    private Button mSelectButton;
    private ImageAdapter mImageAdapter;

    /**
     * Rows shown in the grid. The same list object is handed to ImageAdapter, so getData's
     * progress updates replace its contents in place instead of reassigning the field.
     */
    private List<Photo> mImageList;
    /**
     * Filled by the complete button from the ticked rows and then read by saveAlbum's background
     * task.
     */
    private List<Photo> mSelectedImageList;
    private PhotoDatabase mPhotoDatabase;
    /**
     * Set to true when the complete button finds a ticked row; it chooses between saving and the
     * no-selection toast.
     */
    private boolean isSelected = false;
    /**
     * Tick state per grid position, shared with ImageAdapter by reference. The select button
     * rewrites every slot, and the complete button reads it back through getSelected for the first
     * mImageList.size() positions.
     */
    private boolean[] selected;

    /**
     * Bucket display name from the "path" extra; getData matches videos against it.
     */
    private String name;
    /**
     * Target album id from the "album" extra, defaulting to 1, stored with each inserted photo
     * row.
     */
    private long album;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        mPhotoDatabase = new PhotoDatabase(this);
        Intent intent = getIntent();
        name = intent.getStringExtra("path");
        album = intent.getLongExtra("album",1);

        mImageList = new ArrayList<Photo>();
        mSelectedImageList = new ArrayList<Photo>();
        selected = new boolean[10000];
        mGridView = (GridView) findViewById(R.id.video_gridview);
        app = (AlbumApplication) this.getApplication();
        mImageAdapter = new ImageAdapter(this, mImageList, selected,
                app.getSize(),1);
        mGridView.setAdapter(mImageAdapter);//apply image adapter to gridview
        mSelectButton = (Button) findViewById(R.id.button_select);
        // Loading starts after the adapter is attached, so each published snapshot can be shown as
        // soon as it arrives.
        getData();//get video from local sdcard
    }

    @Override
    protected void  onResume(){
        super.onResume();

    }

    @Override
    protected void onPause(){
        super.onPause();

    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.button_back://back home
                finish();
                break;

            case R.id.button_select://select pictures
                // The button label doubles as the state. If it reads the select-all text, every
                // slot is set true and the label flips to deselect-all; otherwise every slot is
                // cleared and the label flips back.
                boolean isAllSelected = this.getString(R.string.select_all).equals(
                        mSelectButton.getText().toString());
                for (int i = 0; i < selected.length; i++) {
                    selected[i] = isAllSelected;
                }
                mSelectButton.setText(isAllSelected ? R.string.deselect_all
                        : R.string.select_all);
                mImageAdapter.notifyDataSetChanged();
                break;

            case R.id.button_complete://finish selected
                Utils.i("完成按钮");
                // Only positions below the list size are checked, so ticks in slots past the shown
                // rows are ignored.
                int count = mImageList.size();
                // Cleared first so repeated taps do not add the same video twice.
                mSelectedImageList.clear();
                for (int i = 0; i < count; i++) {
                    if (mImageAdapter.getSelected()[i]) {
                        mSelectedImageList.add(mImageList.get(i));
                        Utils.i(new File(mImageList.get(i).getOldPath()).getName());
                        isSelected = true;
                    }
                }

                if (isSelected) {
                    saveAlbum();//save images to album
                } else {
                    Utils.toast(this, R.string.select_no_photos);
                }
                break;
            default:
                break;
        }
    }

    /**
     * get data from sdcard
     */
    private void getData() {
        // Progress is a raw List so each snapshot can cross to the UI thread through
        // publishProgress.
        new AsyncTask<Void, List, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String[] projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
                // Selects the id and file path of videos in the named bucket, newest DATE_TAKEN
                // first, which becomes the grid order.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?",
                        new String[] { name }, MediaStore.Video.Media.DATE_TAKEN + " desc");

                if (cursor != null && cursor.getCount() > 0) {
                    List<Photo> list = new ArrayList<Photo>();
                    while (cursor.moveToNext()) {
                        int _ID = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String oldpath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // A video is listed only if the database has no row with this old path and
                        // the file is non-empty. A missing file also fails this check, since
                        // File.length returns 0 for it.
                        if (!mPhotoDatabase.findPhotoIsExistByOldPath(oldpath) && new File(oldpath).length() > 0) {
                            //get thumbnail
                            String[] proj = new String[] { MediaStore.Video.Thumbnails.DATA };
                            // Looks up a system thumbnail row for this video id; when one is
                            // found, its DATA path replaces the default path.
                            Cursor cur = getContentResolver().query(
                                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                                    proj,
                                    MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                                    new String[] { _ID + "" }, null);

                            // Without a thumbnail row for this video id, the frame below is
                            // saved as thumbnail_dir/<video id>.jpg.
                            String thumbnail = Utils.thumbnail_dir + File.separator + _ID + ".jpg";
                            if (cur != null && cur.moveToFirst()) {
                                thumbnail = cur.getString(cur.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                            }
                            if (cur != null) {
                                cur.close();
                            }

                            Photo photo = new Photo();
                            photo.setOldPath(oldpath);
                            photo.setThumbnail(thumbnail);

                            //自己生成缩略图
                            File file = new File(thumbnail);
                            // If nothing exists at the chosen thumbnail path, a MINI_KIND frame is
                            // taken from the video and written there, so the adapter always gets a
                            // path to show.
                            if (!file.exists()) {
                                BitmapUtil.saveImage(
                                        ThumbnailUtils.createVideoThumbnail(oldpath, MediaStore.Video.Thumbnails.MINI_KIND),
                                        thumbnail);
                            }
                            list.add(photo);
                            // A copy of the list is published every time, so each update carries
                            // every video accepted so far.
                            publishProgress(new ArrayList<Photo>(list));
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(final List... values) {
                super.onProgressUpdate(values);
                // Each snapshot holds every video accepted so far, so the list is replaced rather
                // than appended to.
                mImageList.clear();
                mImageList.addAll(values[0]);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private AlertDialog dialog;

    /**
     * save selected image info to database
     */
    @SuppressLint("InflateParams")
    private void saveAlbum() {
        Utils.i("save video");

        // The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
        dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.please_wait_when_moving)
                .setCancelable(false).create();
        dialog.show();
        new AsyncTask<Void, String, Integer>() {
            @Override
            protected Integer doInBackground(Void... args) {
                // number starts at the database's current maximum and is bumped once per selected
                // video, including skipped ones, so every inserted row gets a value above any
                // existing one. same counts videos the database already holds.
                int count = mSelectedImageList.size(), number = mPhotoDatabase.findMaxNumber(), same = 0;
                for (int i = 0; i < count; i++) {
                    number++;
                    File encodeFile = null;
                    File decodeFile = new File(mSelectedImageList.get(i).getOldPath());
                    Calendar newTime = Calendar.getInstance();                  //new encrypt time

                    //获取视频的_id
                    String[] projection = new String[] { MediaStore.Video.Media._ID };
                    Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                            MediaStore.Video.Media.DATA + "=?", new String[] { decodeFile.getPath() }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int _ID = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        //查询缩略图路径
                        String[] proj = new String[] { MediaStore.Video.Thumbnails.DATA };
                        Cursor cur = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, proj,
                                MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { _ID + "" }, null);
                        if (cur != null && cur.moveToFirst()) {
                            cur.getString(cur.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                        }
                        if (cur != null) {
                            cur.close();
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Reads DATE_TAKEN, DATE_MODIFIED and location for this path. DATE_MODIFIED is
                    // in seconds, so it is multiplied by 1000 to match the millisecond DATE_TAKEN.
                    // When no row matches, both times stay at Long.MIN_VALUE and the location
                    // stays at 0.0.
                    Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_TAKEN,
                                    MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.LATITUDE,
                                    MediaStore.Video.Media.LONGITUDE }, MediaStore.Video.Media.DATA + "=?",
                            new String[] { mSelectedImageList.get(i).getOldPath() }, null);
                    long createtime = Long.MIN_VALUE, modifytime = Long.MIN_VALUE;
                    double latitude = 0.0, longitude = 0.0;
                    if (c != null && c.moveToFirst()) {
                        createtime = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                        modifytime = c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)) * 1000;
                        latitude = c.getDouble(c.getColumnIndex(MediaStore.Video.Media.LATITUDE));
                        longitude = c.getDouble(c.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
                    }
                    if (c != null) {
                        c.close();
                    }
                    // The month and day strings stored with the row are formatted from this
                    // calendar, which is built from DATE_TAKEN.
                    Calendar createCalendar = Calendar.getInstance();
                    createCalendar.setTimeInMillis(createtime);

                    // A hit in findPhoto for the current path is counted in same, and that file is
                    // left untouched.
                    if (!mPhotoDatabase.findPhoto(decodeFile.getPath())) {
                        try {
                            // The file is renamed within its own directory to the name
                            // Encryption.encrypt returns for its current name. A failed rename or
                            // an exception skips the video, and no database row is written.
                            encodeFile = new File(decodeFile.getParent(), Encryption.encrypt(decodeFile.getName()));
                            if (!decodeFile.renameTo(encodeFile)) {
                                encodeFile = null;
                            }
                        } catch (Exception e) {
                            encodeFile = null;
                            Log.e("msgs", "Exception:" + e.getMessage());
                            e.printStackTrace();
                        }
                        if (encodeFile == null) {
                            continue;
                        }

                        // The row stores the new path, original name and path, album id, move
                        // time, month and day strings, both timestamps, the new file's length,
                        // location, thumbnail path and order number.
                        mPhotoDatabase.insertPhoto(encodeFile.getPath(), decodeFile.getName(),
                                decodeFile.getPath(), album, newTime.getTimeInMillis(),
                                Utils.yyyyMM.format(createCalendar.getTime()), createtime,
                                modifytime, 0, 0, encodeFile.length(),
                                Utils.yMd.format(createCalendar.getTime()), 1, latitude, longitude,
                                mSelectedImageList.get(i).getThumbnail(), number);
                    } else {
                        same++;
                        continue;
                    }

                    // Only after a successful rename and insert is the old media-store row deleted
                    // and both paths rescanned.
                    deleteImage(decodeFile.getPath());
                    refreshAlbum(decodeFile);
                    File refreshFile = new File(encodeFile.getPath());
                    refreshAlbum(refreshFile);

                    Intent intentn = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentn.setData(Uri.fromFile(encodeFile));
                    sendBroadcast(intentn);

                    Intent intentri = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentri.setData(Uri.fromFile(refreshFile));
                    sendBroadcast(intentri);

                }
                // The count of already-known videos decides whether onPostExecute shows the
                // duplicate toast.
                return same;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result != 0) {
                    Utils.toast(VideoActivity.this, R.string.repeat_pictures);
                }
                dialog.dismiss();
                Utils.toast(VideoActivity.this, R.string.complete_moving);
                // A background thread waits one second, then sets result code 1024 with extra
                // isadded=true and finishes the activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            Intent intent = new Intent();
                            intent.putExtra("isadded", true);
                            setResult(1024, intent);
                            finish();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes media-store video rows whose DATA equals the given path.
     */
    void deleteImage(String path) {
        // With the DATA filter, a path that has no media-store row deletes nothing.
        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + " = ?", new String[] { path });
    }

    /**
     * Asks the media scanner to scan the file's URI; saveAlbum calls it for both the old and the
     * new path after a move.
     */
    private void refreshAlbum(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file));
        sendBroadcast(intent);
    }

}
