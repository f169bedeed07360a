/*
 * Lets the user reorder a batch of photos in a drag-sort grid and then turns them, in that order,
 * into an MP4 slideshow with background music. Drag callbacks rewrite mPhotoList in place, and the
 * compound button copies that order into list before starting a background task. The task
 * re-encodes each photo into a numbered file in a working images folder, builds a music file long
 * enough to cover the slideshow, and passes the images folder, a timestamped output path and the
 * music path to a native conversion call. On success it keeps a copy of the first image as the
 * thumbnail, inserts the video into the photo database and opens the share screen. The working
 * images and music files are deleted after every run, whether it succeeded or not.
 */
package cn.bridera.album.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.bridera.album.R;
import cn.bridera.album.adapter.CompoundPhotoGridAdapter;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * 照片合拼
 */
public class CompoundDragAndSortActivity extends BaseActivity {
    /**
     * Divisor for slideshow length: list.size() / FRAMES * 1000 gives milliseconds of music, so at
     * 0.5 each photo needs 2 seconds, e.g. 5 photos need 10000 ms.
     */
    public static final float FRAMES = 0.5f;
    private AlbumApplication app;
    private PhotoDatabase mPhotoDatabase;

    /**
     * Working root; the images, music and thumbnail folders below are built from it, and createDir
     * makes them before anything is written.
     */
    private String dir_path = Environment.getExternalStorageDirectory().getPath() + File.separator + ".bridera" + File.separator + "imagesToVideo";
    private String images_dir_path = dir_path + File.separator + "images";
    private String music_dir_path = dir_path + File.separator + "music";
    private String thumbnail_dir_path = dir_path + File.separator + "thumbnail";
    /**
     * Set by the background task on each successful run and read in onPostExecute for the share
     * screen.
     */
    private String thumbnail_path = "";
    private String video_dir_path = Environment.getExternalStorageDirectory().getPath() + File.separator + ".bridera" + File.separator + "album";
    /**
     * Assigned in compound() with a millisecond timestamp, so each run writes a new video file.
     */
    private String video_path = "";

    /**
     * Source paths in grid order; rebuilt just before compounding, and its size sets how long the
     * generated music must be.
     */
    private List<String> list;
    /**
     * Set by compress() to the re-encoded first photo, which becomes the source of the video
     * thumbnail.
     */
    private String video_thumbnail_path;
    private DynamicGridView mGridView;
    private CompoundPhotoGridAdapter mCompoundAdapter;
    /**
     * Shared order of the grid; drag callbacks reorder it, and it supplies both the compound order
     * and the album of the new video.
     */
    private ArrayList<Photo> mPhotoList;
    private SharedPreferences setting;

    static {
        // Loaded once when the class initialises, before compound() can make its native call.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpeg-jni");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compound_drag_sort);

        // Read in compound() under the key image_to_video_music to pick the background track.
        setting = getSharedPreferences("setting", MODE_PRIVATE);
        mPhotoDatabase = new PhotoDatabase(this);
        // Must run before compress() and the music copies, which write into these folders without
        // creating them.
        createDir();//生成相关路径

        app = (AlbumApplication) getApplication();
        complete = (Button) findViewById(R.id.button_complete);
        compound = findViewById(R.id.button_compound);
        // The starting intent must carry an ArrayList of Photo under "list"; without it the loop
        // below throws.
        mPhotoList = (ArrayList<Photo>) getIntent().getSerializableExtra("list");
        list = new ArrayList<String>();
        for (Photo photo : mPhotoList) {
            list.add(photo.getPath());
        }
        mGridView = (DynamicGridView) findViewById(R.id.compound_drag_sort_gridview);
        mCompoundAdapter = new CompoundPhotoGridAdapter(this, mPhotoList, app.getSize(), 3);
        mGridView.setAdapter(mCompoundAdapter);
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hides the compound button while editing so a video can't be started in the
                // middle of a drag.
                mGridView.startEditMode(i);
                compound.setVisibility(View.GONE);
                return true;
            }
        });
        mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                complete.setText(R.string.complete);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Mirrors the grid move in the list. Moving back, e.g. [A,B,C,D] from 3 to 1:
                // insert D at 1 giving [A,D,B,C,D], then remove the old copy now at 4. Moving
                // forward from 1 to 3: insert B at 4 giving [A,C,D,B] after removing index 1.
                if (oldPosition >= newPosition) {
                    mPhotoList.add(newPosition, mPhotoList.get(oldPosition));
                    mPhotoList.remove((oldPosition + 1));
                } else {
                    mPhotoList.add((newPosition + 1), mPhotoList.get(oldPosition));
                    mPhotoList.remove(oldPosition);
                }
            }
        });
    }

    private Button complete;
    private View compound;

    /**
     * Back leaves edit mode before it closes the screen, complete toggles edit mode, and compound
     * starts video creation.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                if (mGridView.isEditMode()) {
                    stopEditMode();
                } else {
                    finish();
                }
                break;
            case R.id.button_complete:
                if (mGridView.isEditMode()) {
                    stopEditMode();
                } else {
                    complete.setText(R.string.complete);
                    compound.setVisibility(View.GONE);
                    mGridView.startEditMode();
                }
                break;
            case R.id.button_compound:

                // A new dialog is made for each run; it can't be cancelled so the user can't
                // dismiss it while the background task runs.
                dialog = new ProgressDialog(this);//压缩窗口
                dialog.setCanceledOnTouchOutside(false);//不能取消
                dialog.setCancelable(false);
                // Rebuilt from mPhotoList so compress() numbers its output files in the dragged
                // order.
                list.clear();
                for (Photo photo : mPhotoList) list.add(photo.getPath()); // 按拖动排好的顺序合成
                compoundVideo(list);
                break;
        }
    }

    /**
     * Restores the complete button label and shows the compound button again.
     */
    private void stopEditMode() {
        mGridView.stopEditMode();
        complete.setText(R.string.compound_drag_sort);
        compound.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back pressed during edit mode is consumed to leave edit mode; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mGridView.isEditMode()) {
                stopEditMode();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 生成相关文件夹
     */
    private void createDir() {
        // mkdirs also creates missing parents, so the first call builds the whole path.
        File dir = new File(dir_path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File images = new File(images_dir_path);
        if (!images.exists()) {
            images.mkdirs();
        }
        File music = new File(music_dir_path);
        if (!music.exists()) {
            music.mkdirs();
        }
        File thumbnail = new File(thumbnail_dir_path);
        if (!thumbnail.exists()) {
            thumbnail.mkdirs();
        }
    }

    private ProgressDialog dialog;

    /**
     * 照片转视频
     *
     * @param list
     */
    private void compoundVideo(final List<String> list) {
        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks queued on
        // the serial executor.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                dialog.setMessage("正在压缩...");
                dialog.show();
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                //先压缩
                compress(list);
                // Triggers onProgressUpdate on the UI thread, which switches the dialog from the
                // compressing message to the compounding message.
                publishProgress();
                //在合并
                int result = compound();
                // The native call returns -1 for failure; any other value counts as success.
                if (result != -1) {

                    File f = new File(video_thumbnail_path);
                    // The first image is copied to a timestamped file because deleteFiles()
                    // empties the images folder after the run.
                    thumbnail_path = thumbnail_dir_path + File.separator + System.currentTimeMillis() + ".jpg";
                    //往数据库加
                    File newFile = new File(thumbnail_path);
                    FileInputStream fis = null;
                    FileOutputStream fos = null;
                    try {
                        fis = new FileInputStream(f);
                        fos = new FileOutputStream(newFile);
                        byte[] bt = new byte[102400];
                        int readLine;
                        while ((readLine = fis.read(bt)) != -1) {
                            fos.write(bt, 0, readLine);
                        }
                        fos.close();
                        fis.close();
                        File videoFile = new File(video_path);
                        // The new row gets a number one above the current maximum.
                        int maxNumber = mPhotoDatabase.findMaxNumber() + 1;
                        //数据库插入
                        String ttp = "";
                        String title = "";
                        // The video is filed under the album of the first photo in the current
                        // order.
                        long album = mPhotoList.get(0).getAlbum();
                        long createtime = Calendar.getInstance().getTimeInMillis();
                        String month = Utils.yyyyMM.format(Calendar.getInstance().getTime());
                        long updatetime = Calendar.getInstance().getTimeInMillis();
                        long edittime = Calendar.getInstance().getTimeInMillis();
                        // Fixed 800x600 dimensions and zero coordinates are stored; they are not
                        // read from the video.
                        int height = 600;
                        int width = 800;
                        long size = videoFile.length();
                        String createday = Utils.yMd.format(Calendar.getInstance().getTime());
                        int operate = 1;
                        double latitude = 0.0;
                        double longitude = 0.0;
                        mPhotoDatabase.insertPhoto(video_path, ttp, title, album, createtime, month, updatetime,
                                edittime, height, width, size, createday, operate, latitude, longitude,
                                newFile.getPath(), maxNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.i("合成发生异常： " + e.toString());
                    } finally {
                        // Both streams are closed again here as well, so they are closed even when
                        // a copy or the insert throws.
                        Utils.closeQuietly(fos);
                        Utils.closeQuietly(fis);
                    }

                }
                return result;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                dialog.setMessage("正在合成...");
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // On success the share screen gets the thumbnail and video paths and is opened
                // with request code 1025, which onActivityResult checks.
                if (result != -1) {
                    Utils.toast(CompoundDragAndSortActivity.this, "合成成功");
                    Intent i = new Intent(CompoundDragAndSortActivity.this, CompoundShareActivity.class);
                    i.putExtra("thumbnail", thumbnail_path);
                    i.putExtra("video", video_path);
                    startActivityForResult(i, 1025);
                } else {
                    Utils.toast(CompoundDragAndSortActivity.this, "合成失败");
                }
                // Dismissing the dialog and deleting the working files happen on both outcomes.
                dialog.dismiss();
                deleteFiles();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    /**
     * 图片压缩
     *
     * @param list
     */
    private void compress(List<String> list) {
        // Each photo is re-encoded to images/<index><ext>. Lowercased .jpg, .jpeg, .gif and .bmp
        // give JPEG with ".jpg"; only an exact lowercase ".png" gives PNG, so "a.PNG" is written
        // as JPEG to a ".jpg" file, as is any other extension.
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i);
            String newPath;
            String end;
            Bitmap.CompressFormat form;
            if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg") || path.toLowerCase().endsWith(".gif") || path.toLowerCase().endsWith(".bmp")) {
                end = ".jpg";
                form = Bitmap.CompressFormat.JPEG;
            } else if (path.endsWith(".png")) {
                end = ".png";
                form = Bitmap.CompressFormat.PNG;
            } else {
                end = ".jpg";
                form = Bitmap.CompressFormat.JPEG;
            }
            newPath = images_dir_path + File.separator + i + end;
            // Index 0 is the first photo in the dragged order, so the thumbnail follows the user's
            // order.
            if (i == 0) {
                video_thumbnail_path = newPath;
            }
            BitmapUtil.compressPhoto(path, newPath, form);
        }
    }

    /**
     * 合成
     */
    private int compound() {
        //先配乐
        String daybyday = getResources().getString(R.string.music_daybyday);
        String bird = getResources().getString(R.string.music_bird);
        String breeze = getResources().getString(R.string.music_breeze);

        //尝试获取已设置的音乐
        String music = setting.getString("image_to_video_music", daybyday);
        String musicPath;
        if (daybyday.equals(music)) {
            musicPath = copyRawMusic(R.raw.daybyday);
        } else if (bird.equals(music)) {
            musicPath = copyRawMusic(R.raw.qingguniaoming);
        } else if (breeze.equals(music)) {
            musicPath = copyRawMusic(R.raw.breeze);
        } else {
            musicPath = copyPathMusic(music);
        }
        video_path = video_dir_path + File.separator + System.currentTimeMillis() + ".mp4";
        // Result of the native call is returned unchanged to doInBackground.
        return com.test.jni.test.imgsToVideo(images_dir_path, video_path, musicPath);
    }

    /**
     * Copies the raw track to music/temp.mp3, measures its length, then writes music/music.mp3 as
     * whole copies of it followed by a partial copy, so its length matches the slideshow. Returns
     * an empty string if the first copy fails.
     */
    private String copyRawMusic(int raw) {
        File file = new File(music_dir_path + File.separator + "temp" + ".mp3");
        String target = "";//目标音乐文件路径
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = this.getResources().openRawResource(raw);
            fos = new FileOutputStream(music_dir_path + File.separator + "temp" + ".mp3");
            int count = 0;
            byte[] buffer = new byte[8 * 1024];
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (Exception e) {
            Utils.closeQuietly(is);
            Utils.closeQuietly(fos);
            return target;
        }
        MediaPlayer mPlayer = new MediaPlayer();
        mPlayer.reset();
        try {
            mPlayer.setDataSource(this, Uri.parse(music_dir_path + File.separator + "temp" + ".mp3"));
            mPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Length in milliseconds, taken from the prepared player.
        int time = mPlayer.getDuration();
        mPlayer.release();
        //音乐需要自己去循环成如下的文件数

        int number = (int) ((list.size() / FRAMES) * 1000 / time);
        FileInputStream fis = null;
        File newFile = new File(music_dir_path + File.separator + "music" + ".mp3");
        fos = null;
        try {
            fos = new FileOutputStream(newFile);//音乐文件
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        byte[] buffer;
        for (int i = 0; i < number; i++) {
            try {
                fis = new FileInputStream(file);
                // Each pass reads the whole temp file into one buffer sized from available().
                buffer = new byte[fis.available()];
                int len = buffer.length;
                while ((fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //计算多余时间片
        int restTime = (int) (list.size() / FRAMES * 1000 - number * time);
        try {
            fis = new FileInputStream(file);
            // Takes the same share of the file's bytes as restTime is of the track length: a
            // 300000-byte file gives (300000 * 1000 + 2) / 3000 = 100000 bytes from its start.
            buffer = new byte[(int) (((long) fis.available() * restTime + 2.00f) / time)];
            int len = buffer.length;
            fis.read(buffer);
            fos.write(buffer, 0, len);
            fos.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The output path is returned once the first copy has succeeded; errors in the later steps
        // are only printed.
        target = music_dir_path + File.separator + "music" + ".mp3";
        return target;
    }

    /**
     * Same looping as copyRawMusic, but it reads from a file path and keeps that file's extension
     * on the temp and output files; the partial piece here has no +2 term.
     */
    private String copyPathMusic(String musicPath) {
        // The extension is everything from the last "."; a path with no dot makes substring throw
        // here, outside any try.
        File file = new File(music_dir_path + File.separator + "temp" + musicPath.substring(musicPath.lastIndexOf("."))); //从sd卡上的file 文件转到下面的 music文件
        String target = "";//目标音乐文件路径
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = new FileInputStream(musicPath);//设置好读文件路径
            fos = new FileOutputStream(file);
            int count = 0;
            byte[] buffer = new byte[8 * 1024];
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (Exception e) {
            Utils.closeQuietly(is);
            Utils.closeQuietly(fos);
            return target;
        }
        MediaPlayer mPlayer = new MediaPlayer();
        mPlayer.reset();
        try {
            mPlayer.setDataSource(this, Uri.parse(music_dir_path + File.separator + "temp" + musicPath.substring(musicPath.lastIndexOf("."))));
            mPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int time = mPlayer.getDuration();
        mPlayer.release();
        //音乐需要自己去循环成如下的文件数

        int number = (int) ((list.size() / FRAMES) * 1000 / time);
        FileInputStream fis = null;
        File newFile = new File(music_dir_path + File.separator + "music" + musicPath.substring(musicPath.lastIndexOf(".")));
        FileOutputStream fos1 = null;
        try {
            fos1 = new FileOutputStream(newFile);//音乐文件
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        byte[] buffer;
        for (int i = 0; i < number; i++) {
            try {
                fis = new FileInputStream(file); //File 是从sd卡上拿到的file文件
                buffer = new byte[fis.available()];
                int len = buffer.length;
                while ((fis.read(buffer)) != -1) {
                    fos1.write(buffer, 0, len);
                }
                fos1.flush();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //计算多余时间片
        int restTime = (int) (list.size() / FRAMES * 1000 - number * time);
        try {
            fis = new FileInputStream(file);
            buffer = new byte[(int) ((long) fis.available() * restTime / time)];
            int len = buffer.length;
            fis.read(buffer);
            fos1.write(buffer, 0, len);
            fos1.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        target = music_dir_path + File.separator + "music" + musicPath.substring(musicPath.lastIndexOf("."));
        return target;
    }


    /**
     * 删除产生的文件
     */
    private void deleteFiles() {
        File imagesF = new File(images_dir_path);
        File musicF = new File(music_dir_path);
        // listFiles returns null for a missing folder; these exist because createDir ran in
        // onCreate.
        File[] images = imagesF.listFiles();
        File[] musics = musicF.listFiles();
        for (File file : images) {
            if (file.exists()) {
                file.delete();
            }
        }
        for (File musc : musics) {
            if (musc.exists()) {
                musc.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only when the share screen returns 1025 with "compound" set to true does this screen
        // pass the data back and close; otherwise it stays open.
        if (requestCode == 1025 && resultCode == 1025) {
            if (data.getBooleanExtra("compound", false)) {

                setResult(1025, data);
                finish();
            }
        }
    }
}
