/*
 * Lists the device's image folders, grouped by media store bucket, and lets the user open or
 * delete them. getData builds the folder list on a background task and publishes a copy after each
 * folder, so the list grows on screen; long press for edit mode is attached only once loading
 * ends. Tapping a folder outside edit mode opens SystemAlbumActivity with its photos and waits for
 * a DELETE_IN_ALBUM result, which onActivityResult uses to update or drop that folder. In edit
 * mode taps flip marks, and the delete button removes the marked folders' media rows, photo files
 * and directories.
 */
package cn.bridera.album.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.SystemAlbumFolderAdapter;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Constant;
import cn.bridera.album.util.Constant.ImageFolder;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统相册--查看照片集
 * 
 */
public class SystemAlbumFolderActivity extends BaseActivity {

	private ListView mListView;

	/**
	 * Folders shown by the adapter, which holds this same list; it is replaced in place on the
	 * main thread by onProgressUpdate and after deletes.
	 */
	private List<ImageFolder> list;

	private SystemAlbumFolderAdapter mAdapter;

	private AlbumApplication app;

	private View deleteView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_system_album_folder);
		deleteView = this.findViewById(R.id.button_complete_layout);
		list = new ArrayList<ImageFolder>();
		mListView = (ListView) this.findViewById(R.id.listview);
		app = (AlbumApplication) getApplication();
		mAdapter = new SystemAlbumFolderAdapter(this, app.getSize(), list);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Outside edit mode, opens the folder with its photos, bucket name and position;
				// the position comes back in the result so the right entry is updated.
				if (!mAdapter.getEditStatus()) {

					Intent intent = new Intent(SystemAlbumFolderActivity.this,
							SystemAlbumActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("photos", list.get(position).filePathes);
					intent.putExtra("path", list.get(position).name);
					startActivityForResult(intent, DELETE_IN_ALBUM);
				} else {
					// In edit mode a tap flips the mark, reading the current state from the row's
					// check box.
					CheckBox cb = (CheckBox) view
							.findViewById(R.id.folder_list_checkbox);
					mAdapter.setSelectedAtPosition(position, !cb.isChecked());
					mAdapter.notifyDataSetChanged();
				}
			}

		});
		// Loading starts after the adapter and tap listener are set, so folders can be shown as
		// soon as they are published.
		getData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void click(View view) {
		switch (view.getId()) {
		// Back first only leaves edit mode; outside edit mode it closes the screen.
		case R.id.button_back:
			if (mAdapter.getEditStatus()) {
				mAdapter.stopDeleteAction();
				mAdapter.notifyDataSetChanged();
				deleteView.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		case R.id.button_delete:
			// Deleting needs at least one marked folder; otherwise a toast is shown and no dialog
			// opens.
			boolean isSelected = false;
			Map<Integer, Boolean> selected = mAdapter.getSelected();
			for (int i = 0; i < selected.size(); i++) {
				if (selected.get(i)) {
					isSelected = true;
					break;
				}
			}
			if (!isSelected) {
				Utils.toast(this, R.string.select_no_photos);
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.newphoto_delete_delete)
						.setMessage(R.string.newphoto_delete_message)
						.setPositiveButton(R.string.delete,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										List<ImageFolder> tempList = new ArrayList<ImageFolder>();
										Map<Integer, Boolean> tempSelected = new HashMap<Integer, Boolean>();
										Map<Integer, Boolean> selected = mAdapter
												.getSelected();
										// Same compaction as in the photo grid: kept folders get
										// new selection keys from zero in order, and the loop
										// expects map and list of equal length.
										for (int i = 0, m = 0; i < selected
												.size(); i++) {
											ImageFolder mFolder = list.get(i);
											if (selected.get(i)) {

												// Deletes all media store rows of the bucket in one
												// call, before the files themselves.
												getContentResolver()
														.delete(
																MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
																MediaStore.Images.Media.BUCKET_ID
																		+ " = ?",
																new String[] { "" + mFolder.bucket_id });
												// Deletes each photo file; the following delete of
												// the folder path removes the directory, which
												// File.delete only does when it is empty.
												for (int j = 0; j < mFolder.filePathes
														.size(); j++) {
													File file = new File(
															mFolder.filePathes
																	.get(j)
																	.getPath());
													file.delete();
												}

												File file = new File(mFolder.path);
												file.delete();
											} else {
												tempList.add(mFolder);
												tempSelected.put(m, false);
												m++;
											}
										}

										// Refilled in place because the adapter shares this list.
										list.clear();
										list.addAll(tempList);

										mAdapter.stopDeleteAction();
										mAdapter.setSelected(tempSelected);
										mAdapter.notifyDataSetChanged();

										deleteView.setVisibility(View.GONE);
									}
								}).setNegativeButton(R.string.cancel, null)
						.create().show();
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * The back key behaves like the back button; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mAdapter.getEditStatus()) {
				mAdapter.stopDeleteAction();
				mAdapter.notifyDataSetChanged();
				deleteView.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private void getData() {
		// Progress carries a copy of the folder list, so the main thread never reads the list the
		// worker keeps appending to.
		new AsyncTask<Void, List<Constant.ImageFolder>, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Removes the long-press listener so edit mode cannot start while loading;
				// onPostExecute attaches it again.
				mListView.setOnItemLongClickListener(null);
				// A local list for the worker, separate from the field of the same name.
				List<ImageFolder> list = new ArrayList<ImageFolder>();
				// Prefixing distinct inside the column name makes the query return each bucket id
				// once.
				String[] projection = new String[] { "distinct "
						+ MediaStore.Images.Media.BUCKET_ID };

				Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection,
						null,
						null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ImageFolder mImageFolder = new ImageFolder();
						// 按[文件夹]ID获取图片(所有文件夹)
						
						int bucket_id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
						mImageFolder.bucket_id = bucket_id;
						String[] tempProj = { MediaStore.Images.Media._ID,
								MediaStore.Images.Media.DATA,
								MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
						// Per bucket, fetches its images newest first, so the first row gives the
						// cover path and the folder name.
						Cursor tempCur = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								tempProj,
								MediaStore.Images.Media.BUCKET_ID + "=?",
								new String[] { "" + bucket_id },
								MediaStore.Images.Media.DATE_TAKEN + " desc");
						if (tempCur != null && tempCur.getCount() > 0) {

							tempCur.moveToFirst();
							String coverPath = tempCur.getString(tempCur
									.getColumnIndex(MediaStore.Images.Media.DATA)); // 封面路径
							mImageFolder.name = tempCur
									.getString(tempCur
											.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
							// The folder path is the cover path up to its last slash, so
							// /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera.
							mImageFolder.path = coverPath.substring(0,
									coverPath.lastIndexOf("/"));

							// Photo count is the number of rows for the bucket.
							mImageFolder.pisNum = tempCur.getCount();
							do {

								int id = tempCur.getInt(tempCur
										.getColumnIndex(MediaStore.Images.Media._ID));

								String[] tempProjection = { MediaStore.Images.Thumbnails.DATA };
								// Looks up a stored thumbnail for each image id; with no row,
								// thumbnail stays an empty string.
								Cursor tempCursor = getContentResolver()
										.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
												tempProjection,
												MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
												new String[] { id + "" }, null);

								String thumbnail = "";
								if (tempCursor != null
										&& tempCursor.moveToFirst()) {
									thumbnail = tempCursor.getString(tempCursor
											.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
								}
								if (tempCursor != null) {
									tempCursor.close();
								}

								Photo photo = new Photo();
								// Path and old path both take the image's data column.
								photo.setPath(tempCur.getString(tempCur
										.getColumnIndex(MediaStore.Images.Media.DATA)));
								photo.setOldPath(tempCur
										.getString(tempCur
												.getColumnIndex(MediaStore.Images.Media.DATA)));
								photo.setThumbnail(thumbnail);
								mImageFolder.filePathes.add(photo);
							} while (tempCur.moveToNext());

						}
						if (tempCur != null) {
							tempCur.close();
						}

						// The folder is added and published even when its image query returned no
						// rows, leaving name and path unset.
						list.add(mImageFolder);
						publishProgress(new ArrayList<ImageFolder>(list));
					}
					cursor.close();
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(List<Constant.ImageFolder>... values) {
				super.onProgressUpdate(values);
				list.clear();
				list.addAll(values[0]);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Long press enters edit mode only when not already in it; otherwise it returns
				// false and leaves the event unconsumed.
				mListView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								if (!mAdapter.getEditStatus()) {
									mAdapter.startDeleteAction(position);
									mAdapter.notifyDataSetChanged();
									deleteView.setVisibility(View.VISIBLE);
									return true;
								}

								return false;
							}
						});

			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Request code for opening a folder and the result code SystemAlbumActivity sends back.
	 */
	public static final int DELETE_IN_ALBUM = 12345;

	/**
	 * The photo screen returns the folder position and its remaining photos. A changed size means
	 * photos were deleted: the folder takes the remaining list and count, or is removed when none
	 * remain. A folder of 5 returning 3 gets pisNum 3; returning 0 removes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DELETE_IN_ALBUM:
			if (data != null) {
				int position = data.getIntExtra("position", 0);
				List<Photo> result = (List<Photo>) data
						.getSerializableExtra("photos");
				if (list.get(position).filePathes.size() != result.size()) {
					if (result.size() > 0) {
						list.get(position).filePathes.clear();
						list.get(position).filePathes.addAll(result);
						list.get(position).pisNum = result.size();
					} else {
						list.remove(position);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			break;

		default:
			break;
		}
	}

}
