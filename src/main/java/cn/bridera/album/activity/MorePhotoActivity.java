/*
 * Lets the user pick photos from one gallery bucket, whose name arrives as the "path" extra, and
 * copy them into the DCIM/.bridera/album folder, recording each one in PhotoDatabase. onCreate
 * reads the intent extras and starts getData, a background MediaStore query that publishes growing
 * snapshots of photos not already recorded into mImageList for the grid. click handles back,
 * toggling all selection flags, and completion, which gathers the flagged photos into
 * mSelectedImageList and asks whether to remove the originals before calling saveAlbum. saveAlbum
 * copies on a background task behind a progress dialog, then starts CityService and EncryptService
 * and finishes with result code 1024.
 */
package cn.bridera.album.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.ImageAdapter;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.service.CityService;
import cn.bridera.album.service.EncryptService;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.MyBitmapUtil;
import cn.bridera.album.util.bitmap.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 更多照片页
 *
 */
public class MorePhotoActivity extends BaseActivity {

	private AlbumApplication app;
	private GridView mGridView;
	private Button mSelectButton;
	private ImageAdapter mImageAdapter;
	private List<Photo> mImageList;// 照片列表
	private List<Photo> mSelectedImageList;// 选中的照片列表
	private AlertDialog dialog;
	/**
	 * Replaced on every cursor row inside getData's background task and also read by saveAlbum's
	 * task, so both use whichever instance was assigned last.
	 */
	private PhotoDatabase mPhotoDatabase;
	/**
	 * Set by the complete button only when at least one flag within the loaded list's range is
	 * true.
	 */
	private boolean isSelected = false;
	private boolean selected[];// 选择集
	/**
	 * Gallery bucket display name from the "path" extra; it is matched against
	 * BUCKET_DISPLAY_NAME, not used as a file path.
	 */
	private String name;
	/**
	 * Target album id from the "album" extra, 0 when absent; stored with each inserted photo and
	 * used to look up the album's password flag.
	 */
	private long album;
	/**
	 * Chooses the album lookup for the password flag: 1 uses findAlbumById, 2 the "albumtwo"
	 * table, 3 "albumthree"; it defaults to 1 when the "postions" extra is missing, and any other
	 * value leaves the password at 0 so files are copied unencrypted.
	 */
	int postion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_photo);
		mPhotoDatabase = new PhotoDatabase(this);
		Intent intent = getIntent();
		mImageList = new ArrayList<Photo>();
		mSelectedImageList = new ArrayList<Photo>();
		name = intent.getStringExtra("path");
		album = intent.getLongExtra("album", 0);
		postion = intent.getIntExtra("postions", 1);
		// Starts with 10000 flags and grows when more photos are loaded; "select all" sets every
		// flag, including ones past the end of the list.
		selected = new boolean[10000];

		mGridView = (GridView) findViewById(R.id.more_photo_gridview);
		app = (AlbumApplication) getApplication();
		// Select-all writes into this field's array while the complete button reads
		// mImageAdapter.getSelected(); onProgressUpdate rebuilds the adapter whenever it replaces
		// the array so both refer to the new one.
		mImageAdapter = new ImageAdapter(this, mImageList, selected, app.getSize(), 0);
		mGridView.setAdapter(mImageAdapter);
		mSelectButton = (Button) findViewById(R.id.button_select);
		getData();// 获取更多照片
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Dispatches on the clicked view's id; ids not listed here are ignored.
	 */
	public void click(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				this.finish();
				break;
			case R.id.button_select:
				// The button's current label decides the action: while it shows the select_all
				// text every flag becomes true, otherwise every flag is cleared, and the label
				// then flips to the other string.
				boolean is_select_all = getString(R.string.select_all).equals(mSelectButton.getText().toString());
				for (int i = 0; i < selected.length; i++) {
					selected[i] = is_select_all;
				}
				mSelectButton.setText(is_select_all ? R.string.deselect_all : R.string.select_all);
				mImageAdapter.notifyDataSetChanged();
				break;
			case R.id.button_complete:
				// Only indices below the loaded list size are checked, so flags set past the end
				// by select-all are ignored; isSelected is reset first so an earlier tap cannot
				// leave it true.
				int count = mImageList.size();
				mSelectedImageList.clear();
				isSelected = false;
				for (int i = 0; i < count; i++) {
					if (mImageAdapter.getSelected()[i]) {
						mSelectedImageList.add(mImageList.get(i));
						Utils.i(new File(mImageList.get(i).getOldPath()).getName());
						isSelected = true;
					}
				}
				// Both dialog buttons lead to saveAlbum; the positive one passes true so the
				// originals are deleted from disk and from MediaStore after copying.
				if (isSelected) {
					new AlertDialog.Builder(this).setTitle(R.string.photo_to_album_delete_gallery)
												 .setPositiveButton(R.string.photo_to_album_delete,
												  new DialogInterface.OnClickListener() {
													  @Override
													  public void onClick(DialogInterface dialog, int which) {
														  saveAlbum(true);
													  }
												  })
												 .setNegativeButton(R.string.photo_to_album_no_delete,
												  new DialogInterface.OnClickListener() {
													  @Override
													  public void onClick(DialogInterface dialog, int which) {
														  saveAlbum(false);
													  }
												  })
												 .create()
												 .show();
				} else {
					Utils.toast(this, R.string.select_no_photos);
				}
				break;
		}

	}

	/**
	 * Queries MediaStore for images in the bucket named by name, newest DATE_TAKEN first, keeping
	 * those not yet found in PhotoDatabase whose file is non-empty. After each kept photo it
	 * publishes a copy of the list so far, so the grid fills in step by step; a null or empty
	 * cursor publishes nothing and the grid stays empty.
	 */
	private void getData() {
		new AsyncTask<Void, List, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				List<Photo> list = new ArrayList<Photo>();
				String[] tempProj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
				Cursor tempCur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempProj,
				 MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{name}, MediaStore.Images.Media.DATE_TAKEN + " desc");
				if (tempCur == null || tempCur.getCount() <= 0) {
					if (tempCur != null) {
						tempCur.close();
					}
					return null;
				} else {
					while (tempCur.moveToNext()) {
						int id = tempCur.getInt(tempCur.getColumnIndex(MediaStore.Images.Media._ID));
						String oldpath = tempCur.getString(tempCur.getColumnIndex(MediaStore.Images.Media.DATA));
						mPhotoDatabase = new PhotoDatabase(MorePhotoActivity.this);
						// 判断照片是否可以插入数据库
						if (!mPhotoDatabase.findPhotoIsExistByOldPath(oldpath) && new File(oldpath).length() > 0) {
							String thumbnail = "";
							String[] tempProjection = {MediaStore.Images.Thumbnails.DATA};
							Cursor tempCursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, tempProjection,
							 MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{id + ""}, null);
							// With no thumbnail row the thumbnail stays an empty string and the
							// photo is still added.
							if (tempCursor == null || !tempCursor.moveToFirst()) {
								if (tempCursor != null) {
									tempCursor.close();
								}
							} else {// 获取缩略图地址
								thumbnail = tempCursor.getString(tempCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
								tempCursor.close();
							}
							Photo photo = new Photo();
							photo.setOldPath(oldpath);
							photo.setThumbnail(thumbnail);
							list.add(photo);
							// A new ArrayList is published because this loop keeps appending to
							// list while the UI thread reads the published one.
							publishProgress(new ArrayList<Photo>(list));
						}
					}
					tempCur.close();
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(List... values) {
				super.onProgressUpdate(values);
				// The list is replaced rather than appended to, since each snapshot already
				// contains every photo found so far.
				mImageList.clear();
				mImageList.addAll(values[0]);
				// When the list outgrows the flags the array at least doubles, e.g. 10000 flags
				// and 10001 photos give 20000; copyOf keeps the existing flags, and a new adapter
				// is built around the new array.
				if (mImageList.size() > selected.length) {
					selected = Arrays.copyOf(selected, Math.max(selected.length * 2, mImageList.size()));
					mImageAdapter = new ImageAdapter(MorePhotoActivity.this, mImageList, selected, app.getSize(), 0);
					mGridView.setAdapter(mImageAdapter);
				}
				mImageAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 将选中的照片复制到相册并显示进度
	 */
	@SuppressLint("InflateParams")
	private void saveAlbum(final Boolean delete_gallery) {
		// The dialog view is inflated without a parent; its seven widgets are captured as finals
		// so the task's onProgressUpdate can fill them.
		View copy_file = LayoutInflater.from(this).inflate(R.layout.dialog_copy_file, null);
		final TextView file_name = (TextView) copy_file.findViewById(R.id.dialog_copy_file_name);
		final ProgressBar item_progress = (ProgressBar) copy_file.findViewById(R.id.dialog_copy_file_item_progress);
		final TextView item_progress_text = (TextView) copy_file.findViewById(R.id.dialog_copy_file_item_progress_text);
		final TextView item_progress_size = (TextView) copy_file.findViewById(R.id.dialog_copy_file_item_progress_size);
		final ProgressBar total_progress = (ProgressBar) copy_file.findViewById(R.id.dialog_copy_file_total_progress);
		final TextView total_progress_text = (TextView) copy_file.findViewById(R.id.dialog_copy_file_total_progress_text);
		final TextView total_progress_size = (TextView) copy_file.findViewById(R.id.dialog_copy_file_total_progress_size);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		dialog = new AlertDialog.Builder(this).setView(copy_file)
											  .setTitle(R.string.moving)
											  .setMessage(R.string.please_wait_when_moving)
											  .setCancelable(false)
											  .create();
		dialog.show();

		new AsyncTask<Void, String, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				// Counts selected photos skipped because findPhoto already reports them; returned
				// to onPostExecute.
				int existImages = 0;
				int count = mSelectedImageList.size();
				// max starts at the highest stored number and goes up once per selected photo,
				// skipped or failed ones included, before being stored as that photo's number;
				// e.g. max 7 and three photos give 8, 9 and 10.
				int max = mPhotoDatabase.findMaxNumber();
				for (int i = 0; i < count; i++) {
					max++;
					FileInputStream fis = null;
					FileOutputStream fos = null;
					try {
						File oldFile = new File(mSelectedImageList.get(i).getOldPath());
						File newFile = null;
						fis = new FileInputStream(oldFile);
						byte[] bt = new byte[1024 * 100];
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						 new String[]{MediaStore.Images.Media._ID,
						 MediaStore.Images.Media.DATE_TAKEN,
						 MediaStore.Images.Media.DATE_MODIFIED,
						 MediaStore.Images.Media.LATITUDE,
						 MediaStore.Images.Media.LONGITUDE},
						 MediaStore.Images.Media.DATA + "=?",
						 new String[]{mSelectedImageList.get(i).getOldPath()}, null);
						// Long.MIN_VALUE stands for times not found in MediaStore; DATE_MODIFIED
						// is in seconds and is multiplied by 1000 to match DATE_TAKEN's
						// milliseconds.
						long createtime = Long.MIN_VALUE, modifytime = Long.MIN_VALUE;
						double latitude = 0, longitude = 0;
						if (cursor != null && cursor.moveToFirst()) {
							createtime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
							modifytime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000;
							latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
							longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
							cursor.close();
						} else if (cursor != null) {
							cursor.close();
						}
						// calendar holds the current time, stored as the insert time;
						// createCalendar turns the taken time into the yyyyMM and yMd strings.
						Calendar calendar = Calendar.getInstance();
						Calendar createCalendar = Calendar.getInstance();
						createCalendar.setTimeInMillis(createtime);
						boolean isExist = mPhotoDatabase.findPhoto(oldFile.getPath());
						Size size = MyBitmapUtil.getBitMapSize(oldFile.getPath());
						// 如果存在数据库就不执行
						if (!isExist) {
							int password = 0;
							AlbumDatabase mAlbumDatabase = new AlbumDatabase(MorePhotoActivity.this);
							if (postion == 1) {
								password = mAlbumDatabase.findAlbumById(album).getPassword();
							} else if (postion == 2) {
								password = mAlbumDatabase.findAllTWOAlbumById("albumtwo", album).getPassword();
							} else if (postion == 3) {
								password = mAlbumDatabase.findAllTWOAlbumById("albumthree", album).getPassword();
							}
							if (password == 1) {// 如果此相册需要密码就加密
								// 复制的目标文件路径
								newFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
								 + Environment.DIRECTORY_DCIM + File.separator + ".bridera" + File.separator + "album"
								 + File.separator + Encryption.encrypt(oldFile.getName()));
							} else {// 不加密
								newFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
								 + Environment.DIRECTORY_DCIM + File.separator + ".bridera" + File.separator + "album"
								 + File.separator + oldFile.getName());
							}
							// A file of the same name already in the album folder is not
							// overwritten; a numbered name is used instead.
							for (int n = 1; newFile.exists(); n++) {
								String numbered = n + "_" + oldFile.getName();
								// E.g. with IMG.jpg already present it tries 1_IMG.jpg, then
								// 2_IMG.jpg; for a password album each numbered name is passed
								// through Encryption.encrypt as well.
								newFile = new File(newFile.getParent(), password == 1 ? Encryption.encrypt(numbered) : numbered);
							}
							// fos is opened only on this branch; the skip branch continues before
							// the copy loop, and the finally block closes whatever was opened.
							fos = new FileOutputStream(newFile);
						} else {
							existImages++;// 如果已经存在则记录下来.
							continue;
						}
						int readLine;
						// Copies in 100 KB chunks and reports after each one. The item percent is
						// bytes written over source length, e.g. 250 KB of 500 KB gives 50; the
						// total percent uses i, the files finished before this one, so three files
						// show 0, 33 and 66 and never reach 100 here.
						while ((readLine = fis.read(bt)) != -1) {
							Utils.i("长度:" + readLine);
							fos.write(bt, 0, readLine);
							String file_name = oldFile.getName();
							String item_progress = 100 * newFile.length() / oldFile.length() + "";
							String item_progress_text = 100 * newFile.length() / oldFile.length() + "%";
							String item_progress_size = newFile.length() / 1024 + "kb/" + oldFile.length() / 1024 + "kb";
							String total_progress = i * 100 / count + "";
							String total_progress_text = i * 100 / count + "%";
							String total_progress_size = i + "/" + count;
							publishProgress(file_name, item_progress, item_progress_text, item_progress_size
									, total_progress, total_progress_text, total_progress_size);
						}
						// Streams are closed before the insert so the recorded path points to a
						// complete file; the finally block closes them again through
						// Utils.closeQuietly, which also covers the exception paths.
						fos.flush();
						fos.close();
						fis.close();
						// 插入数据库信息
						mPhotoDatabase.insertPhoto(newFile.getPath(), oldFile.getName(), oldFile.getPath(), album,
						 calendar.getTimeInMillis(),
						 Utils.yyyyMM.format(createCalendar.getTime()), createtime, modifytime, size.getHeight(),
						 size.getWidth(), oldFile.length(),
						 Utils.yMd.format(createCalendar.getTime()), 0, latitude, longitude,
						 mSelectedImageList.get(i).getThumbnail(), max);
						// The source is deleted only when the user chose deletion and the copy and
						// insert both completed; its MediaStore row is then removed by path so the
						// gallery stops listing it.
						if (delete_gallery && oldFile.exists()) {
							oldFile.delete();
							//删除图库图片
							deleteImage(mSelectedImageList.get(i).getOldPath());
						}
					} catch (Exception e) {
						// A failure on one photo is logged and the loop goes on with the next, so
						// one bad file does not stop the rest.
						e.printStackTrace();
						Utils.i("发现异常 " + e.toString());
					} finally {
						Utils.closeQuietly(fis);
						Utils.closeQuietly(fos);
					}
				}
				return existImages;
			}

			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				file_name.setText(values[0]);
				item_progress.setProgress(Integer.parseInt(values[1]));
				item_progress_text.setText(values[2]);
				item_progress_size.setText(values[3]);
				total_progress.setProgress(Integer.parseInt(values[4]));
				total_progress_text.setText(values[5]);
				total_progress_size.setText(values[6]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// A nonzero count means some selected photos were already recorded and were not
				// copied.
				if (result != 0) {
					Utils.toast(MorePhotoActivity.this, R.string.repeat_pictures);
				}
				Intent service = new Intent(MorePhotoActivity.this, CityService.class);
				startService(service);
				Intent encrypt = new Intent(MorePhotoActivity.this, EncryptService.class);
				startService(encrypt);
				dialog.dismiss();
				Utils.toast(MorePhotoActivity.this, R.string.complete_moving);
				// After a one-second pause this thread sets result code 1024 with isadded=true and
				// finishes the activity.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							Intent data = new Intent();
							data.putExtra("isadded", true);
							MorePhotoActivity.this.setResult(1024, data);
							MorePhotoActivity.this.finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Removes MediaStore rows whose DATA column equals path; the file itself is deleted by the
	 * caller before this runs.
	 */
	private void deleteImage(String path) {
		ContentResolver resolver = getContentResolver();
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String where = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = new String[]{path};
		resolver.delete(mImageUri, where, selectionArgs);
	}
}
