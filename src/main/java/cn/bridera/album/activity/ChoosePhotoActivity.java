/*
 * Lists camera images from the MediaStore whose path contains either camera folder fragment, shows
 * them in a selectable grid, and copies the chosen ones into a dot-prefixed album folder under
 * DCIM, recording each copy in the photo database. refreshData scans on a background thread and
 * pushes growing snapshots to the grid, while the selected flag array is indexed in step with
 * mImageList. On completion the user chooses whether originals are deleted, then saveAlbum copies
 * each file with per-file and total progress, inserts a row and optionally removes the gallery
 * entry. Afterwards two services start and the activity closes; sub-activities that report added
 * items close it too.
 */
package cn.bridera.album.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
 * 选择照片到相册里的Activity
 */
public class ChoosePhotoActivity extends BaseActivity {
	/**
	 * Substrings matched with LIKE against each image path, so any path containing either fragment
	 * anywhere is listed.
	 */
	private String chinese_camera="相机"; 
	private String camera="DCIM";
	private ArrayList<Photo> mImageList;
	private List<Photo> mSelectedImageList;
	
	private PhotoDatabase mPhotoDatabase;
	private GridView mGridView;
	
	private ImageAdapter mImageAdapter;

	private boolean isSelected = false;
	
	private AlertDialog dialog;
	
	private Button mMoreImageButton;
	private AlbumApplication app;
	/**
	 * Target album id from the "album" extra, defaulting to 1; stored in every inserted photo row.
	 */
	private long album;
	
	/**
	 * One flag per grid position, matching the index in mImageList; starts with 10000 slots and
	 * grows in onProgressUpdate when the list gets longer.
	 */
	private boolean[] selected;
	private TextView mSelectButton;
	
	/**
	 * Holds the scan start time, then the elapsed whole seconds once the scan ends.
	 */
	long currentTimeMillis_times;
	/**
	 * Picks which album table the password flag is read from in saveAlbum: 1, 2 or 3; any other
	 * value leaves the flag at 0.
	 */
	int postion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_photo);
		
		mImageList = new ArrayList<Photo>();
		mSelectedImageList = new ArrayList<Photo>();
		
		mPhotoDatabase = new PhotoDatabase(this);
		
		Intent intent = getIntent();
		album = intent.getLongExtra("album", 1);
		postion=intent.getIntExtra("postions", 1);
				
		mMoreImageButton = (Button) findViewById(R.id.choose_photo_button_more_image);
		// Stays disabled until the first batch of images reaches the grid.
		mMoreImageButton.setEnabled(false);
		
		mGridView = (GridView) findViewById(R.id.choose_photo_gridview);
		
		selected = new boolean[10000];
		
		app = (AlbumApplication) getApplication();
		
		// The adapter is built with the same flag array this activity writes to when toggling
		// select all.
		mImageAdapter = new ImageAdapter(this, mImageList, selected, app.getSize(), 0);
		mGridView.setAdapter(mImageAdapter);
		
		refreshData();
		
		mSelectButton=(TextView) findViewById(R.id.button_select); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_select:
			// Toggles by the button label: if it reads select_all, every flag becomes true and the
			// label switches to deselect_all; otherwise every flag is cleared. The whole array is
			// set, including slots beyond the list size.
			boolean isAll = getString(R.string.select_all).equals(mSelectButton.getText().toString());
			for(int i = 0; i < selected.length; i++) {
				selected[i] = isAll;
			}
			mSelectButton.setText(isAll ? R.string.deselect_all : R.string.select_all);
			mImageAdapter.notifyDataSetChanged();
			
			break;
		case R.id.button_complete:		
			// Only indices below the list size are read, so flags set past the end of the list are
			// ignored.
			int count = mImageList.size();
			mSelectedImageList.clear();
			isSelected = false;
			for(int i = 0; i < count; i++) {
				if(mImageAdapter.getSelected()[i]) {
					mSelectedImageList.add(mImageList.get(i));
					isSelected = true;
				}
			}
			
			// The dialog choice decides whether originals are deleted after copying.
			if(isSelected){
				new AlertDialog.Builder(ChoosePhotoActivity.this)
				 .setTitle(R.string.photo_to_album_delete_gallery)
				 .setPositiveButton(R.string.photo_to_album_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveAlbum(true);
					}
				 }).setNegativeButton(R.string.photo_to_album_no_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveAlbum(false);
					}
				 }).create().show();
				
			}else{
				Utils.toast(ChoosePhotoActivity.this, R.string.select_no_photos);
			}			
			break;
		case R.id.choose_photo_button_more_image:
			Intent intent = new Intent(this, ChooseMorePhotoActivity.class);
			intent.putExtra("album", album);
			intent.putExtra("postions", postion);
			// Both sub-activities use request code 1024, which onActivityResult checks.
			startActivityForResult(intent, 1024);
			break;
			
		case R.id.choose_photo_button_choose_video:
			Intent intents = new Intent(this, ChooseVideoActivity.class);
			intents.putExtra("album", album);
			startActivityForResult(intents, 1024);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes only when request and result codes are both 1024 and the result reports added
		// items; any other result leaves this screen open.
		if(requestCode == 1024) {
			if(resultCode == 1024) {
				if(data.getBooleanExtra("isadded", false)) {
					finish();
				}
			}
		}
	}
	
	private ProgressDialog mDialog;
	
	/**
	 * Scans the MediaStore on the thread pool, feeding snapshots to the grid as rows are read.
	 */
	private void refreshData() {
		new AsyncTask<Void, List, ArrayList<Photo>>(){
			@Override
			protected void onPreExecute() {
				// The dialog cannot be dismissed by the user; onPostExecute closes it.
				mDialog = new ProgressDialog(ChoosePhotoActivity.this);
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setCancelable(false);
				mDialog.setMessage(getString(R.string.sync_handling));
				mDialog.show();
				super.onPreExecute();
			}
			
			@Override
			protected ArrayList<Photo> doInBackground(Void... params) {
				currentTimeMillis_times = System.currentTimeMillis();
				Utils.i("doInBackground : " + System.currentTimeMillis());
				
				ArrayList<Photo> tmpList = new ArrayList<Photo>();
				
				String[] proj = {
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA
				};
				
				// Example: a path such as /storage/emulated/0/DCIM/Camera/a.jpg matches the
				// "%DCIM%" pattern. Rows come newest taken first.
				Cursor mCursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
						proj,
						MediaStore.Images.Media.DATA + " like ?  or "+MediaStore.Images.Media.DATA+" like ?",
                        new String[] { "%"+chinese_camera + "%","%" + camera + "%" }, 
						MediaStore.Images.Media.DATE_TAKEN + " desc");
				if(mCursor != null) {
					Utils.i("有数据" + mCursor.getCount());
					while(mCursor.moveToNext()) {
						// Thumbnail and original path both come from the DATA column, so the
						// thumbnail is the full image path.
						String thumbnailPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						String oldPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						String display_name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
						// Skips an image already stored in the album directory under its plain or
						// encrypted name, and any file whose length is zero; File.length also
						// returns 0 for a missing file.
						if(mPhotoDatabase.findPhotoIsExistByPath(Utils.DCIM_ALBUM_DIR + display_name, Utils.DCIM_ALBUM_DIR + Encryption.encrypt(display_name)) || new File(oldPath).length() <= 0) {
							continue;
						}
						
						Photo photo = new Photo();
						photo.setOldPath(oldPath);
						photo.setThumbnail(thumbnailPath);
						// Each published snapshot is a fresh copy, so the UI thread never reads
						// the list this loop keeps appending to.
						tmpList.add(photo);
						// Publishes a snapshot of the growing list each time, so the grid fills in
						// while the scan runs.
						publishProgress(new ArrayList<Photo>(tmpList));
					}
					mCursor.close();
				}
				
				Utils.i("" + tmpList.size());
				return tmpList;
			}
			
			@Override
			protected void onProgressUpdate(List... values) {
				super.onProgressUpdate(values);
				mMoreImageButton.setEnabled(true);
				mImageList.clear();
				// Replaces the grid contents with the newest snapshot rather than appending, since
				// each snapshot holds every row so far.
				mImageList.addAll((ArrayList<Photo>)values[0]);
				// Example: with 10000 flags and 10001 photos the array grows to max(20000, 10001)
				// = 20000; Arrays.copyOf keeps earlier flags, and a new adapter is built around
				// the new array.
				if(mImageList.size() > selected.length) {
					selected = Arrays.copyOf(selected, Math.max(selected.length * 2, mImageList.size()));
					mImageAdapter = new ImageAdapter(ChoosePhotoActivity.this, mImageList, selected, app.getSize(), 0);
					mGridView.setAdapter(mImageAdapter);
				}
				mImageAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(ArrayList<Photo> result) {
				Utils.i("onPostExecute : " + System.currentTimeMillis());
				// Integer division turns milliseconds into whole seconds, e.g. 2500 ms logs as 2.
				currentTimeMillis_times=System.currentTimeMillis()-currentTimeMillis_times;
				currentTimeMillis_times=currentTimeMillis_times/1000;
				Utils.i("times : " + currentTimeMillis_times + "秒");
				mDialog.dismiss();
				if(ChoosePhotoActivity.this == null || ChoosePhotoActivity.this.isFinishing()) return;
				
				mMoreImageButton.setEnabled(true);
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@SuppressLint("InflateParams")
	private void saveAlbum(final Boolean delete_gallery) {
		View dialog_copy_view = LayoutInflater.from(this).inflate(R.layout.dialog_copy_file, null);
		
		final TextView file_name = (TextView) dialog_copy_view.findViewById(R.id.dialog_copy_file_name);
		final ProgressBar item_progress = (ProgressBar) dialog_copy_view.findViewById(R.id.dialog_copy_file_item_progress);
		final TextView item_progress_text = (TextView) dialog_copy_view.findViewById(R.id.dialog_copy_file_item_progress_text);
		final TextView item_progress_size = (TextView) dialog_copy_view.findViewById(R.id.dialog_copy_file_item_progress_size);
		final ProgressBar total_progress = (ProgressBar) dialog_copy_view.findViewById(R.id.dialog_copy_file_total_progress);
		final TextView total_progress_text = (TextView) dialog_copy_view.findViewById(R.id.dialog_copy_file_total_progress_text);
		final TextView total_progress_size = (TextView) dialog_copy_view.findViewById(R.id.dialog_copy_file_total_progress_size);
		
		dialog = new AlertDialog.Builder(this)
		.setView(dialog_copy_view)
		.setTitle(R.string.moving)
		.setMessage(R.string.please_wait_when_moving)
		.setCancelable(false)
		.create();
		dialog.show();
		
		new AsyncTask<Void, String, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				int count = mSelectedImageList.size();
				// Starts from the highest number in the database and adds one per selected photo,
				// even when its copy fails, so numbers can skip.
				int mZ = mPhotoDatabase.findMaxNumber();
				for (int i = 0; i < count; i++) {
					mZ++;
					Cursor cursor = null;
					FileInputStream fis = null;
					FileOutputStream fos = null;
					try {
						String picPath = mSelectedImageList.get(i).getOldPath();
						
						cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
								new String[] { 
									MediaStore.Images.ImageColumns._ID, 
									MediaStore.Images.ImageColumns.DATE_TAKEN,
									MediaStore.Images.ImageColumns.DATE_MODIFIED,
									MediaStore.Images.ImageColumns.LATITUDE,
									MediaStore.Images.ImageColumns.LONGITUDE,
								},
								MediaStore.Images.ImageColumns.DATA + "=?",
								new String[] { picPath }, 
								null);
						
						// Defaults kept when no MediaStore row matches the path.
						long createTime = Long.MIN_VALUE;
						long lastModTime = Long.MIN_VALUE;
						double latitude = 0.0;
						double longitude = 0.0;
						if(cursor != null && cursor.moveToFirst()) { 
							createTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
							// DATE_MODIFIED is in seconds and is scaled to milliseconds;
							// DATE_TAKEN is already in milliseconds.
							lastModTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000;
							latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
							longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
							cursor.close();
						}
						
						File _originalFile = new File(picPath);
						fis = new FileInputStream(_originalFile);
						// Copies in 100 KB chunks.
						byte[] bt = new byte[1024 * 100];
						
						Calendar calendar_movetime = Calendar.getInstance();
						Calendar calendar_taketime = Calendar.getInstance();
						calendar_taketime.setTimeInMillis(createTime);
						Size bitmapSize = MyBitmapUtil.getBitMapSize(_originalFile.getPath());
						AlbumDatabase mAlbumDatabase=new AlbumDatabase(ChoosePhotoActivity.this);						
						int albumPassword=0;
						// The album password flag decides whether the copy gets an encrypted file
						// name.
						if(postion==1){
							albumPassword=mAlbumDatabase.findAlbumById(album).getPassword();
						}else if(postion==2){
							albumPassword=mAlbumDatabase.findAllTWOAlbumById("albumtwo",album).getPassword();
						}else if(postion==3){
							albumPassword=mAlbumDatabase.findAllTWOAlbumById("albumthree",album).getPassword();
						}
						File _newFile;
						// Flag 1 stores the copy under the encrypted name; any other value keeps
						// the original name. Both go to DCIM/.bridera/album on external storage.
						if(albumPassword==1){							
							_newFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + ".bridera" + File.separator + "album" + File.separator + Encryption.encrypt(_originalFile.getName()));
						}else {							
							_newFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + ".bridera" + File.separator + "album" + File.separator + _originalFile.getName());
						}
						// A file of the same name already in the album folder is not overwritten;
						// a numbered name is used instead.
						for (int n = 1; _newFile.exists(); n++) {
							// Numbering always prefixes the original name, e.g. a.jpg tries
							// 1_a.jpg, then 2_a.jpg, until no file of that name exists.
							String numbered = n + "_" + _originalFile.getName();
							_newFile = new File(_newFile.getParent(), albumPassword == 1 ? Encryption.encrypt(numbered) : numbered);
						}
						
						fos = new FileOutputStream(_newFile);

						
						int temp;
						while((temp = fis.read(bt)) != -1) {
							fos.write(bt, 0, temp);
							
							String pname = _originalFile.getName();
							// Per-file percentage from bytes written so far, e.g. 100 KB copied of
							// a 400 KB original gives 25.
							String pprogress = _newFile.length() * 100 / _originalFile.length() + "";
							String psize_t_b = (_newFile.length() * 100 / _originalFile.length()) + "%";
							String psize_rt_s = (_newFile.length() / 1024) + "kb/" + (_originalFile.length() / 1024) + "kb";
							// Total progress counts finished files by i, so while the second of
							// four files copies it shows 25% and 1/4; it never shows 100% inside
							// the loop.
							String tprogress = i * 100 / count + "";
							String tsize_t_b = (i * 100 / count) + "%";
							String tsize_rt_s = i + "/" + count;
							
							publishProgress(new String[] {
								pname,
								pprogress,
								psize_t_b,
								psize_rt_s,
								tprogress,
								tsize_t_b,
								tsize_rt_s
							});
						}
						// Streams are closed here so the file is complete before its row is
						// inserted; the finally block closes them again quietly.
						fos.flush();
						fos.close();
						fis.close();
						// The row is written only after every byte is copied, so an exception
						// during the copy adds no row.
						mPhotoDatabase.insertPhoto(_newFile.getPath(), 
								_originalFile.getName(), 
								_originalFile.getPath(),
								album,
								calendar_movetime.getTimeInMillis(),
								Utils.yyyyMM.format(calendar_taketime.getTime()),
								createTime,
								lastModTime,
								bitmapSize.getHeight(), 
								bitmapSize.getWidth(),
								_originalFile.length(), 
								Utils.yMd.format(calendar_taketime.getTime()),
								0, latitude, longitude, 
								mSelectedImageList.get(i).getThumbnail(), 
								mZ);
						
						// Deletes only when the user chose deletion and the original still exists,
						// removing both the file and its MediaStore row.
						if(delete_gallery && _originalFile.exists()) {
							_originalFile.delete();
							deleteImage(mSelectedImageList.get(i).getOldPath());
						}
					}catch(Exception e) {
						Utils.i("有异常发生：" + e.toString());
						e.printStackTrace();
					} finally {
						if(cursor != null) cursor.close();
						Utils.closeQuietly(fis);
						Utils.closeQuietly(fos);
					}
				}
				// The result is always null and onPostExecute does not use it.
				return null;
			}
			
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				
				file_name.setText(values[0]);
				// Progress strings were built from integers, so they parse back for the progress
				// bars.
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
				
				// Both services start once, after all copies are done.
				Intent intent = new Intent(ChoosePhotoActivity.this, CityService.class);
				startService(intent); 
				Intent intent_encrypt = new Intent(ChoosePhotoActivity.this, EncryptService.class);
				startService(intent_encrypt);
				
				dialog.dismiss();
				Utils.toast(ChoosePhotoActivity.this, R.string.complete_moving);
				// Waits about one second on a separate thread before finishing, so the UI thread
				// is not blocked.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							finish();
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Removes every MediaStore image row whose DATA column equals the given path.
	 */
	private void deleteImage(String path) {
		getContentResolver().delete(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
			MediaStore.Images.ImageColumns.DATA + " = ?",
			new String[] { path }
		);
	}
	
}
