/*
 * Lists the phone's video folders that still hold videos not yet imported, then hands the picked
 * folder to VideoActivity. A background AsyncTask queries the media store bucket by bucket and
 * builds an ImageFolder for each bucket with at least one new, non-empty video. After each such
 * folder it publishes a fresh copy of the growing list, so the list fills in as the search goes.
 * The chosen folder's name and the target album's createtime go to VideoActivity. When
 * VideoActivity reports an import, the result is passed back up and this screen closes.
 */
package cn.bridera.album.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.FolderAdapter;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Constant.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频文件夹：列出手机里还有未导入视频的视频文件夹，点击后进入VideoActivity选择视频
 * extra "album": 相册的createtime
 */
public class ChooseVideoActivity extends BaseActivity {
	private PhotoDatabase mPhotoDatabase;
	private AlbumApplication app;
	private List<ImageFolder> list;
	private long album;
	private ListView mListView;
	private FolderAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_video);
		mPhotoDatabase = new PhotoDatabase(this);
		list = new ArrayList<ImageFolder>();
		// Defaults to 1 when the caller passes no album.
		album = getIntent().getLongExtra("album", 1);
		mListView = (ListView) findViewById(R.id.choose_video_folder_listview);
		app = (AlbumApplication) getApplication();
		// 类型1：视频文件夹
		mAdapter = new FolderAdapter(this, list, app.getSize(), 1);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChooseVideoActivity.this, VideoActivity.class);
				intent.putExtra("path", list.get(position).name);
				intent.putExtra("album", album);
				// Request code 1024 is matched in onActivityResult.
				startActivityForResult(intent, 1024);
			}
		});
		new MySearchAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 视频已导入：把结果交给上一页并关闭
		if (requestCode == 1024 && resultCode == 1024 && data != null) {
			if (data.getBooleanExtra("isadded", false)) {
				// Forwards VideoActivity's intent unchanged with the same result code 1024, so the
				// caller sees the isadded flag. Without that flag, this screen stays open.
				setResult(1024, data);
				finish();
			}
		}
	}

	// 搜索视频文件夹的后台线程
	class MySearchAsyncTask extends AsyncTask<Void, List, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			List<ImageFolder> list = new ArrayList<ImageFolder>();
			// The "distinct " prefix on the only column makes the provider return each bucket name
			// once.
			String[] bucketProj = { "distinct " + MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
			Cursor bucketCur = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					bucketProj, null, null, null);
			// A null cursor ends the task with the list left empty.
			if (bucketCur == null) {
				return null;
			}
			while (bucketCur.moveToNext()) {
				String name = bucketCur.getString(bucketCur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
				// Videos come back newest first, sorted by date taken.
				Cursor videoCur = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA },
						MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { name },
						MediaStore.Video.Media.DATE_TAKEN + " desc");
				if (videoCur == null) {
					continue;
				}
				ImageFolder folder = new ImageFolder();
				folder.name = name;
				while (videoCur.moveToNext()) {
					String oldpath = videoCur.getString(videoCur.getColumnIndex(MediaStore.Video.Media.DATA));
					// The folder path comes from the first video's path, up to the last slash,
					// even if that video is later skipped.
					if (folder.path == null) {
						folder.path = oldpath.substring(0, oldpath.lastIndexOf("/"));
					}
					// 跳过已导入的和空文件
					if (!mPhotoDatabase.findPhotoIsExistByOldPath(oldpath) && new File(oldpath).length() > 0) {
						Photo photo = new Photo();
						photo.setOldPath(oldpath);
						photo.setThumbnail("");
						folder.filePathes.add(photo);
						folder.pisNum++;
					}
				}
				videoCur.close();
				if (folder.filePathes.size() > 0) {
					list.add(folder);
					// A copy is published because onProgressUpdate runs on the UI thread while
					// this loop keeps adding to the local list.
					publishProgress(new ArrayList<ImageFolder>(list));
				}
			}
			bucketCur.close();
			return null;
		}

		@Override
		protected void onProgressUpdate(List... values) {
			super.onProgressUpdate(values);
			// Replaces the activity's list with the snapshot; the local list in doInBackground
			// shadows this field.
			ChooseVideoActivity.this.list.clear();
			ChooseVideoActivity.this.list.addAll(values[0]);
			mAdapter.notifyDataSetChanged();
		}
	}
}
