/*
 * Lists device image folders that still contain photos not yet in the photo database. Tapping a
 * folder opens MorePhotoActivity for it. If that screen reports photos were added, its result is
 * passed on and this screen closes. A background task runs the MediaStore scan and publishes a
 * snapshot of the growing folder list after each qualifying folder, so the list fills in
 * progressively.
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

public class ChooseMorePhotoActivity extends BaseActivity {
	private PhotoDatabase mPhotoDatabase;
	private AlbumApplication app;
	private List<ImageFolder> list;
	private long album;
	private ListView mListView;
	private FolderAdapter mAdapter;
	int postion;
	public static final int UPDATE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_more_photo);
		mPhotoDatabase = new PhotoDatabase(ChooseMorePhotoActivity.this);
		list = new ArrayList<ImageFolder>();
		Intent intent = getIntent();
		album = intent.getLongExtra("album", 0);
		postion = intent.getIntExtra("postions", 1);
		mListView = (ListView) findViewById(R.id.choose_more_photo_folder_listview);
		app = (AlbumApplication) getApplication();
		// The adapter shares `list`, which onProgressUpdate refills in place on the main thread.
		mAdapter = new FolderAdapter(ChooseMorePhotoActivity.this, list, app.getSize(), 0);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ChooseMorePhotoActivity.this,
						MorePhotoActivity.class);
				intent.putExtra("path", list.get(position).name);
				intent.putExtra("album", album);
				intent.putExtra("postions", postion);
				// Request code 1024 is matched in onActivityResult together with a result code of
				// 1024.
				startActivityForResult(intent, 1024);
			}
		});
		new MySearchAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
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
		if (requestCode == 1024 && resultCode == 1024) {
			// Only a true "isadded" flag forwards the data and closes; otherwise the user stays
			// here to pick another folder.
			if (data.getBooleanExtra("isadded", false)) {
				setResult(1024, data);
				finish();
			}
		}
	}

	// 执行搜索的后台线程
	class MySearchAsyncTask extends AsyncTask<Void, List, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// A local list built on the background thread; only copies reach the UI thread, so the
			// adapter's list is never touched off the main thread.
			List<ImageFolder> list = new ArrayList<ImageFolder>();
			Cursor imageCur = null;
			// Prefixing the column with "distinct" makes the query select distinct rows, so each
			// folder name comes back once.
			String[] imageProj = { "distinct " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
			imageCur = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProj, null,
					null, null);
			if (imageCur != null) {
				while (imageCur.moveToNext()) {
					ImageFolder mImageFolder = new ImageFolder();
					String name = imageCur.getString(imageCur
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					mImageFolder.name = name;
					String[] tempProj = { "_id", "_data", MediaStore.Images.Media.DISPLAY_NAME,
							MediaStore.Images.Media.DATA };
					// Newest first by date taken, so the first row is the folder's latest image.
					Cursor tempCur = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempProj,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
							new String[] { name }, MediaStore.Images.Media.DATE_TAKEN
									+ " desc");
					if (tempCur != null && tempCur.getCount() > 0) {
						tempCur.moveToFirst();
						String coverPath = tempCur
								.getString(tempCur
										.getColumnIndex(MediaStore.Images.Media.DATA));
						// Everything before the last slash, e.g. /sdcard/DCIM/Camera/a.jpg gives
						// /sdcard/DCIM/Camera.
						mImageFolder.path = coverPath.substring(0, coverPath.lastIndexOf("/"));
						// The latest image's path becomes the thumbnail for every photo collected
						// from this folder.
						String thumbnail = tempCur.getString(tempCur
								.getColumnIndex(MediaStore.Images.Media.DATA));
						do {
							String oldpath = tempCur
									.getString(tempCur
											.getColumnIndex(MediaStore.Images.Media.DATA));
							String newPath = tempCur.getString(tempCur
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
							// Skips images whose path and display name are already stored, and
							// files whose length is 0, which includes files that no longer exist.
							if (!mPhotoDatabase.findPhotoIsExistByOldPathAndPath(oldpath,
									newPath)) {
								if (new File(oldpath).length() > 0) {
									Photo photo = new Photo();
									photo.setOldPath(oldpath);
									photo.setThumbnail(thumbnail);
									mImageFolder.filePathes.add(photo);
									mImageFolder.pisNum++;
								}
							}
						} while (tempCur.moveToNext());
						// Folders with no new photos are left out of the list.
						if (mImageFolder.filePathes.size() > 0) {
							list.add(mImageFolder);
							// A copy is published because the local list keeps growing while the
							// UI holds the snapshot.
							publishProgress(new ArrayList<ImageFolder>(list));
						}
					}
					if (tempCur != null) {
						tempCur.close();
					}
				}
				imageCur.close();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(List... values) {
			super.onProgressUpdate(values);
			// Clearing and refilling keeps the same list object the adapter was given.
			ChooseMorePhotoActivity.this.list.clear();
			ChooseMorePhotoActivity.this.list.addAll(values[0]);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}
}
