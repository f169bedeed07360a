/*
 * Scans the device's external image store for folders and lists them for print photo selection.
 * onCreate starts MySearchAsyncTask on the thread pool. The task builds folder entries off the
 * main thread and publishes a fresh copy of its list after each folder. onProgressUpdate swaps
 * that copy into the list shared with FolderAdapter. Tapping a folder opens MoreFromPhotoActivity
 * with the folder name and the picture count that create puts in the arguments.
 */
package cn.bridera.album.printing;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.FolderAdapter;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片打印的手机相册选择照片界面Fragment
 */
public class ChoseFromPhotoFragment extends Fragment {
    private List<Constant.ImageFolder> list;

    private FolderAdapter mAdapter;

    private ListView mListView;

    private AlbumApplication app;
    
    /** 选择照片的张数信息 */
    int pics;

    /**
     * Build the fragment through this method: onCreate reads pics from the arguments and fails
     * when none were set.
     */
    public static ChoseFromPhotoFragment create(int pics) {
        ChoseFromPhotoFragment fragment = new ChoseFromPhotoFragment();

        Bundle args = new Bundle();
        args.putInt("pics", pics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pics = getArguments().getInt("pics");
        list = new ArrayList<Constant.ImageFolder>();
        // The scan starts before the view exists; folders appear in the list as each one is
        // published.
        new MySearchAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printing_chose_photo, container, false);
        mListView = (ListView) view.findViewById(R.id.choose_musicalbum_photo_listview);
        app = (AlbumApplication) getActivity().getApplication();
        mAdapter = new FolderAdapter(getActivity(), list, app.getSize(),0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MoreFromPhotoActivity.class);
                // The extra named path carries the folder's bucket display name, not its
                // directory.
                intent.putExtra("path", list.get(position).name);
                intent.putExtra("pics", pics);
                getActivity().startActivityForResult(intent, 1024);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
    	
        super.onResume();
    }

    /**
     * 开始搜索手机图片文件夹
     */
    class MySearchAsyncTask extends AsyncTask<Void, List, Void> {

        /**
         * Taken from the application context when the task is constructed in onCreate, while the
         * fragment is attached.
         */
        private final ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();

        @SuppressWarnings("deprecation")
        @Override
        protected Void doInBackground(Void... params) {
            // This local list shadows the field; only copies of it reach the main thread, so the
            // adapter's list is never touched from the background.
            List<Constant.ImageFolder> list = new ArrayList<Constant.ImageFolder>();

            // The distinct prefix is placed into the generated SELECT, so each bucket name comes
            // back once.
            String[] imageProj = new String[] { "distinct " + ImageColumns.BUCKET_DISPLAY_NAME };
            Cursor imageCur = resolver.query(Media.EXTERNAL_CONTENT_URI, imageProj, null,
                    null, null);

            if (imageCur != null) {
                while (imageCur.moveToNext()) {
                    Constant.ImageFolder mImageFolder = new Constant.ImageFolder();
                    String name = imageCur.getString(imageCur.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
                    mImageFolder.name = name;
                    String[] tempProj = { ImageColumns._ID, ImageColumns.DATA, ImageColumns.DISPLAY_NAME,
                            ImageColumns.DATA };
                    // Rows of one bucket are sorted newest first by DATE_TAKEN, so the first row
                    // is the newest image.
                    Cursor tempCur = resolver.query(Media.EXTERNAL_CONTENT_URI, tempProj,
                            ImageColumns.BUCKET_DISPLAY_NAME + "=?", new String[] { name }, ImageColumns.DATE_TAKEN
                                    + " desc");
                    // A bucket whose image query returns no rows is skipped and produces no folder
                    // entry.
                    if (tempCur != null && tempCur.getCount() > 0) {
                        tempCur.moveToFirst();
                        String coverPath = tempCur.getString(tempCur.getColumnIndex(ImageColumns.DATA));
                        // The folder path is the newest image's DATA with the file name cut off at
                        // the last slash, e.g. /sdcard/DCIM/Camera/c.jpg gives
                        // /sdcard/DCIM/Camera.
                        mImageFolder.path = coverPath.substring(0, coverPath.lastIndexOf("/"));
                        String thumbnail = tempCur.getString(tempCur.getColumnIndex(ImageColumns.DATA));
                        // Each image becomes a Photo with its own path as oldPath, while every
                        // Photo of the folder shares the newest image as thumbnail; pisNum counts
                        // them, e.g. three images give pisNum 3.
                        do {
                            String oldpath = tempCur.getString(tempCur.getColumnIndex(ImageColumns.DATA));
                            String display_name = tempCur.getString(tempCur.getColumnIndex(ImageColumns.DISPLAY_NAME));
                            Photo photo = new Photo();
                            photo.setOldPath(oldpath);
                            photo.setThumbnail(thumbnail);
                            mImageFolder.filePathes.add(photo);
                            mImageFolder.pisNum++;
                        } while (tempCur.moveToNext());
                        if (mImageFolder.filePathes.size() > 0) {
                            list.add(mImageFolder);
                            // A copy is published because list keeps growing on the background
                            // thread while the main thread reads the published one.
                            publishProgress(new ArrayList<Constant.ImageFolder>(list));
                        }
                        
                        tempCur.close();
                    }
                }
                imageCur.close();
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onProgressUpdate(List... values) {
            super.onProgressUpdate(values);
            list.clear();
            // Runs on the main thread and replaces the contents of the field list in place, so
            // FolderAdapter, which holds that list, shows the new folders after
            // notifyDataSetChanged.
            list.addAll((List<Constant.ImageFolder>) values[0]);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }
}
