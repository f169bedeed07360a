/*
 * Lets the user move the selected photos into another album or export them to the device's
 * DCIM/Camera folder. onCreate reads the source album, level index and selected photos from the
 * intent. It lists every top-level album, with an export entry added last. Tapping an album that
 * has sub-albums opens PhotoMoveTwoActivity for a result; tapping one without sub-albums reassigns
 * the photos in the database and finishes with result 1001. The export entry runs deletePhoto,
 * which copies or drops each file on a background thread while a dialog shows progress. Any
 * non-null result from a child level is passed back up the chain.
 */
package cn.bridera.album.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.AlbumMoveListAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoMoveActivity extends BaseActivity {
    ListView listview;
    AlbumMoveListAdapter adapter;

    private List<Album> album_list;
    private List<Album> albumTwo_list;
    private AlbumDatabase mAlbumDatebase;
    private PhotoDatabase mPhotoDatabase;
    private List<Photo> mSelectedPhotoList = new ArrayList<Photo>();//要转移的图片
    /**
     * Paths matched by index to mSelectedPhotoList; doInBackground reads both lists with the same
     * i, so they must be the same length and in the same order.
     */
    private List<String> mSelectedPhotoPathList = new ArrayList<String>();
    private Album album;

    /**
     * bcreatetime is the source album's createtime as received; createtime is the value after the
     * index-based lookup in onCreate, and it is what the adapter, the same-album check and the
     * result use.
     */
    long createtime, bcreatetime;
    int index;
    private AlertDialog dialog;
    /**
     * Export target, DCIM/Camera under external storage; created on demand before the first
     * export.
     */
    File dirfile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");

    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_move);
        Intent intent = getIntent();
        album = (Album) intent.getSerializableExtra("album");
        bcreatetime = intent.getLongExtra("createtime", 1);
        index = intent.getIntExtra("index", 1);
        // Replaces the empty list from the field initializer with the list sent by the caller.
        mSelectedPhotoList = (List<Photo>) intent.getSerializableExtra("SelectedPhotoList");
        mSelectedPhotoPathList = intent.getStringArrayListExtra("SelectedPhotoPathList");
        mPhotoDatabase = new PhotoDatabase(this);
        mAlbumDatebase = new AlbumDatabase(this);
        album_list = new ArrayList<Album>();
        album_list.clear();
        album_list.addAll(mAlbumDatebase.findAllAlbum());

        // Entry labelled "Export to gallery", added as the last row; the click handler finds it by
        // its position, not by its createtime of 1.
        Album albums = new Album();
        albums.setCreatetime(1);
        albums.setName("导出到图库");
        album_list.add(albums);

        createtime = bcreatetime;
        // Index 1 keeps bcreatetime as given; 2 and 3 map it through AlbumDatabase lookups, and
        // any other value also keeps it unchanged.
        if (index != 1) {
            if (index == 2) {
                createtime = mAlbumDatebase.findAlbumTwoCreatetimeById(createtime);
            } else if (index == 3) {
                createtime = mAlbumDatebase.findAlbumThreeCreatetimeById(createtime);
            }
        }
        listview = (ListView) findViewById(R.id.move_folders);
        adapter = new AlbumMoveListAdapter(this, album_list, createtime);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The last row is always the export entry appended in onCreate.
                if ((album_list.size() - 1) == position) {// 导出
                    if (!dirfile.exists()) {
                        dirfile.mkdirs();
                    }

                    deletePhoto(true, true);

                } else if (index == 1 && createtime == album_list.get(position).getCreatetime()) {
                    // Only when index is 1 is a tap on the source album itself rejected; for other
                    // index values any top-level album goes on to the move steps.
                    Utils.toast(PhotoMoveActivity.this, "同一相册不需要移动");
                } else {
                    mAlbumDatebase = new AlbumDatabase(PhotoMoveActivity.this);
                    albumTwo_list = new ArrayList<Album>();
                    // Sub-albums of the tapped album decide whether to drill down or move straight
                    // into it.
                    albumTwo_list.addAll(mAlbumDatebase.findAllTWOAlbum(album_list.get(position).getCreatetime()));
                    if (albumTwo_list.size() > 0) {
                        Intent intent = new Intent(PhotoMoveActivity.this, PhotoMoveTwoActivity.class);
                        intent.putExtra("createtime", album_list.get(position).getCreatetime());
                        // The unmapped source createtime goes down unchanged so deeper levels can
                        // run their own same-album check.
                        intent.putExtra("bcreatetime", bcreatetime);
                        intent.putExtra("album_name", album_list.get(position).getName());
                        intent.putExtra("index", index);
                        intent.putExtra("SelectedPhotoList", (Serializable) mSelectedPhotoList);
                        // The child's result comes back through onActivityResult, which forwards
                        // it.
                        startActivityForResult(intent, 1001);
                    } else {
                        // No sub-albums: each photo is moved only by rewriting its album
                        // createtime in the database; no files are touched.
                        PhotoDatabase mPhotoDatabase = new PhotoDatabase(PhotoMoveActivity.this);
                        for (Photo photo : mSelectedPhotoList) {
                            mPhotoDatabase.updatePhotoForAlbum(album_list.get(position).getCreatetime(), photo.getId(), photo.getPath(), photo.getType());
                        }
                        // Reuses the launching intent as the result data, with createtime added;
                        // the export path builds the same result in onPostExecute.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putLong("createtime", createtime);
                        intent.putExtras(bundle);
                        setResult(1001, intent);
                        finish();
                    }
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

        // A child closed by its back button finishes without a result, so data is null and this
        // screen stays open. A child that moved photos returns data, and this screen passes it up
        // and closes.
        if (data != null) {
            setResult(resultCode, data);
            finish();
        }
    }

    @SuppressLint("InflateParams")
    void deletePhoto(final boolean export, final boolean delete) {
        // Inflated with a null parent because the view is handed to an AlertDialog; hence the
        // InflateParams suppression.
        View copy_file_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_copy_file, null);
        final TextView file_name = (TextView) copy_file_dialog.findViewById(R.id.dialog_copy_file_name);
        final ProgressBar item_progress = (ProgressBar) copy_file_dialog.findViewById(R.id.dialog_copy_file_item_progress);
        final TextView item_progress_text = (TextView) copy_file_dialog.findViewById(R.id.dialog_copy_file_item_progress_text);
        final TextView item_progress_size = (TextView) copy_file_dialog.findViewById(R.id.dialog_copy_file_item_progress_size);
        final ProgressBar total_progress = (ProgressBar) copy_file_dialog.findViewById(R.id.dialog_copy_file_total_progress);
        final TextView total_progress_text = (TextView) copy_file_dialog.findViewById(R.id.dialog_copy_file_total_progress_text);
        final TextView total_progress_size = (TextView) copy_file_dialog.findViewById(R.id.dialog_copy_file_total_progress_size);

        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        dialog = new AlertDialog.Builder(this).setView(copy_file_dialog).setTitle(R.string.moving).setMessage(R.string.please_wait_when_moving).setCancelable(false).create();
        dialog.show();

        AsyncTask<Void, String, Boolean> task = new AsyncTask<Void, String, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                // The loop runs over the path list, but mSelectedPhotoList.get(i) is read too, so
                // that list must hold at least count items.
                int count = mSelectedPhotoPathList.size();
                for (int i = 0; i < count; i++) {
                    File oldFile = new File(mSelectedPhotoPathList.get(i));
                    // 文件名不含扩展名时先还原名称
                    if (!oldFile.getName().contains(".")) {
                        // The file is renamed in place to Encryption.desEncrypt of its name, and
                        // the database row is moved from the old path to the new one.
                        File newFile = new File(oldFile.getParent(), Encryption.desEncrypt(oldFile.getName()));
                        oldFile.renameTo(newFile);
                        mPhotoDatabase.updatePhoto(newFile.getPath(), mSelectedPhotoPathList.get(i));
                        // Later steps work on the renamed file.
                        oldFile = new File(newFile.getPath());
                    }
                    // A type 1 photo outside a ".bridera" path is only dropped from the database
                    // and rescanned. Its file stays where it is.
                    if (mSelectedPhotoList.get(i).getType() == 1
                            && !oldFile.getPath().contains(".bridera")) {
                        mPhotoDatabase = new PhotoDatabase(PhotoMoveActivity.this);
                        mPhotoDatabase.deletePhotoByPath(oldFile.getPath(), mSelectedPhotoList.get(i).getType());
                        // A scan broadcast for the path lets the media store pick up its current
                        // state.
                        refreshAlbum(oldFile);
                    } else {
                        Utils.i("还原图片到系统图库中");
                        FileInputStream fis = null;
                        FileOutputStream fos = null;
                        try {
                            // First choice for the copy is the same file name inside the Camera
                            // folder.
                            File file2 = new File(dirfile, oldFile.getName());
                            if (file2.exists()) {
                                // 如果相机相册中已存在同名文件，则修改名称 避免覆盖
                                file2 = new File(dirfile, System.currentTimeMillis() + oldFile.getName());
                            }
                            // On a name clash, file2 was given a millisecond-timestamp prefix, so
                            // an existing file in the Camera folder is not overwritten.
                            fis = new FileInputStream(oldFile);
                            fos = new FileOutputStream(file2);
                            // Copies in chunks of 102400 bytes, publishing progress after each
                            // chunk.
                            byte[] bt = new byte[102400];
                            int len;
                            while ((len = fis.read(bt)) != -1) {
                                fos.write(bt, 0, len);
                                String fn = oldFile.getName();
                                // Per-file percent is bytes written so far times 100 over source
                                // size, as long division; for example 51200 of 204800 bytes gives
                                // 25. A zero-length source never enters the loop, because read
                                // returns -1 at once.
                                String ip = file2.length() * 100 / oldFile.length() + "";
                                String ipt = file2.length() * 100 / oldFile.length() + "%";
                                String ips = file2.length() / 1024 + "kb/" + oldFile.length() / 1024 + "kb";
                                // Overall percent counts only photos finished before this one: the
                                // third of four (i = 2) shows 50% and "2/4" while it copies.
                                String tp = i * 100 / count + "";
                                String tpt = i * 100 / count + "%";
                                String tps = i + "/" + count;
                                // Seven strings in a fixed order; onProgressUpdate reads them by
                                // index 0 to 6.
                                publishProgress(fn, ip, ipt, ips, tp, tpt, tps);
                            }
                            // Flushed and closed before the destination length is checked below.
                            fos.flush();
                            fos.close();
                            fis.close();
                            File dfile = new File(dirfile, oldFile.getName());
                            // 如果文件已经被复制到相机相册中
                            if (dfile.exists() && dfile.length() > 0) {
                                // The source's database row and file are removed only after the
                                // check above finds a non-empty file.
                                mPhotoDatabase = new PhotoDatabase(PhotoMoveActivity.this);
                                mPhotoDatabase.deletePhotoByPath(oldFile.getPath());
                                oldFile.delete();
                            }
                            // Scanning the copy makes it show up in the system gallery.
                            refreshAlbum(file2);
                        } catch (Exception e) {
                            // A failure on one photo is only printed; the loop goes on with the
                            // next, and the dialog still finishes normally.
                            e.printStackTrace();
                        } finally {
                            // Closes again quietly, which covers streams still open when an
                            // exception skipped the explicit close calls.
                            Utils.closeQuietly(fis);
                            Utils.closeQuietly(fos);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                file_name.setText(values[0]);
                // Entries 1 and 4 are plain integer strings parsed for the progress bars; 2, 3, 5
                // and 6 are display text.
                item_progress.setProgress(Integer.parseInt(values[1]));
                item_progress_text.setText(values[2]);
                item_progress_size.setText(values[3]);
                total_progress.setProgress(Integer.parseInt(values[4]));
                total_progress_text.setText(values[5]);
                total_progress_size.setText(values[6]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs on the main thread after every photo has been handled; it returns result
                // 1001 with createtime, the same as a plain album move.
                dialog.dismiss();
                Utils.toast(PhotoMoveActivity.this, R.string.complete_moving);
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putLong("createtime", createtime);
                intent.putExtras(bundle);
                setResult(1001, intent);
                finish();
            }
        };
        // Runs on the thread pool executor instead of AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshAlbum(File file) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to add, refresh or drop the entry
        // for this file's URI.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        sendBroadcast(intent);
    }

}
