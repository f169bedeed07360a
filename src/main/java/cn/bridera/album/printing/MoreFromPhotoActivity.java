/*
 * Lists the images of one MediaStore bucket in a grid and lets the user pick up to a set number of
 * them for printing. Each pick copies the file into a printing folder on external storage, records
 * it in PrintingAlbumDatabase and may start a compression task; unpicking deletes that copy and
 * its record. chosePhoto holds the stored picks and is loaded from the database at start; the
 * selection array is shared by reference with the grid adapter, so the adapter's setters change
 * what this class reads. Copy and compression run as AsyncTasks on the thread pool, with their
 * results applied on the main thread. Back and complete both end with result code 1024 and an
 * "isadded" flag.
 */
package cn.bridera.album.printing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.BitmapTool;
import cn.bridera.album.printing.utils.ChosePrintingPhotodomin;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.MyBitmapUtil;
import cn.bridera.album.util.bitmap.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.askerov.dynamicgrid.DynamicGridView;

public class MoreFromPhotoActivity extends Activity {
	/**
	 * Images of the bucket with only the old path set; an index here is also the grid position and
	 * the index into selected.
	 */
	private List<ChosePrintingPhotodomin> mImageList;
	private boolean[] isPicChecked;
	private MoreFromPhotoPhotoAdapter mPhotoAdapter;
	private DynamicGridView mGridView;
	/**
	 * One flag per mImageList entry; the adapter keeps this same array, so
	 * mPhotoAdapter.setSelected writes here too.
	 */
	private boolean[] selected;
	private String name;
	/**
	 * Picks stored in the database; its size is compared with pics for the cap, the counter and
	 * the complete button.
	 */
	private List<ChosePrintingPhotodomin> chosePhoto;
	private AlbumApplication app;
	PrintingAlbumDatabase printingdatabase;
	private int position = -1;
	/**
	 * 1 while the compression of the pick that filled the cap is running, 0 otherwise; only
	 * mHandler writes it.
	 */
	int isCompress = 0;
	/**
	 * Cap on picks, taken from the "pics" extra (32 when absent).
	 */
	int pics;
	TextView count_title;
	/**
	 * Grid positions whose copy task has started but not finished; they count toward the cap and
	 * block a second tap on the same tile.
	 */
	private final Set<Integer> pendingPicks = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_chose_printing);
		mImageList = new ArrayList<ChosePrintingPhotodomin>();
		Intent intent = getIntent();

		// Bucket display name that getData queries by.
		name = intent.getStringExtra("path");
		pics = intent.getIntExtra("pics", 32);
		printingdatabase = new PrintingAlbumDatabase(this);

		chosePhoto = new ArrayList<ChosePrintingPhotodomin>();
		chosePhoto = printingdatabase.findAllChosepic();

		// getData must come first because both arrays below take their length from mImageList.
		getData();
		selected = new boolean[mImageList.size()];
		isPicChecked = new boolean[mImageList.size()];
		if (position != -1) {
			selected[position] = true;
		}
		// Marks tiles whose file name matches a stored pick, so earlier picks show as chosen.
		getCheckedData();
		count_title = (TextView) findViewById(R.id.count_title);
		mGridView = (DynamicGridView) findViewById(R.id.photo_manage_gridview);
		app = (AlbumApplication) getApplication();
		mPhotoAdapter = new MoreFromPhotoPhotoAdapter(this, mImageList,
				selected, app.getSize(), 3, isPicChecked);
		mGridView.setAdapter(mPhotoAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mPhotoAdapter.getSelected()[position]) {
					if (pendingPicks.contains(position)) {
						return;
					}
					// Pending copies count toward the cap: with pics 32, 30 stored and 2 pending,
					// 30 + 2 >= 32, so a third tap only shows a toast.
					if (chosePhoto.size() + pendingPicks.size() >= pics) {
						Utils.toast(MoreFromPhotoActivity.this, "最多选择"
								+ pics + "张照片");
					} else {
						// Marked pending before the task starts so a quick second tap on this tile
						// returns early.
						pendingPicks.add(position);
						saveAlbum(position, mImageList.get(position)
								.getOldPath());
					}
				} else {
					deleteChosePhoto(position,
							mImageList.get(position).getOldPath());
				}

			}
		});

		// Counter is stored picks over cap, for example "5/32".
		count_title.setText(chosePhoto.size() + "/" + pics);
	}

	/**
	 * 复制相册照片到指定路径
	 * 
	 * @param postions
	 *            照片在列表中的位置
	 * @param oldPath
	 *            原照片路径
	 */
	private void saveAlbum(final int postions, final String oldPath) {
		// doInBackground returns 1 after the copy is written and its record inserted, and 0 on any
		// exception; onPostExecute acts only on 1.
		new AsyncTask<Void, Void, Integer>() {

			File newFile = null;
			ChosePrintingPhotodomin chosenPhoto = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Integer doInBackground(Void... params) {

				Utils.i("doInBackground : " + System.currentTimeMillis());

				FileInputStream fis = null;
				FileOutputStream fos = null;
				Cursor cursor = null;
				try {

					File oldFile = new File(oldPath);
					fis = new FileInputStream(oldFile);
					// Copy buffer of 100 KB.
					byte[] bt = new byte[1024 * 100];
					cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { "_id", "datetaken", "date_modified" },
							"_data=?", new String[] { oldPath }, null);
					// Both times stay Long.MIN_VALUE when MediaStore has no row for this path.
					long createtime = Long.MIN_VALUE;
					long modifytime = Long.MIN_VALUE;
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							createtime = cursor.getLong(cursor
									.getColumnIndex("datetaken"));
							// date_modified is stored in seconds, so it is multiplied by 1000 to
							// get milliseconds like datetaken.
							modifytime = cursor.getLong(cursor
									.getColumnIndex("date_modified")) * 1000;
						}
					}
					Calendar calendar = Calendar.getInstance();
					Calendar cc = Calendar.getInstance();
					cc.setTimeInMillis(createtime);
					// The copy is named by the current time in milliseconds followed by the
					// original name, so a pick of IMG_1.jpg becomes that timestamp plus IMG_1.jpg
					// and repeat picks of the same file get distinct names.
					newFile = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ File.separator
							+ ".bridera"
							+ File.separator
							+ "printing"
							+ File.separator
							+ calendar.getTimeInMillis()
							+ oldFile.getName());
					int len;
					fos = new FileOutputStream(newFile);
					ChosePrintingPhotodomin photo = new ChosePrintingPhotodomin();
					photo.setPath(newFile.getPath());
					photo.setOldPath(oldPath);
					photo.setCreatetime(createtime + "");
					photo.setTime(modifytime);

					while ((len = fis.read(bt)) != -1) {
						fos.write(bt, 0, len);
					}
					fos.flush();
					fos.close();
					fis.close();
					printingdatabase = new PrintingAlbumDatabase(
							MoreFromPhotoActivity.this);
					// The record is inserted only after the whole file has been written and both
					// streams closed.
					printingdatabase.insertChosepic(photo);
					// Kept in a field so onPostExecute, on the main thread, can add it to
					// chosePhoto.
					chosenPhoto = photo;
				} catch (Exception e) {
					e.printStackTrace();
					Utils.i("发现异常 " + e.toString());
					return 0;
				} finally {
					Utils.closeQuietly(fis);
					Utils.closeQuietly(fos);
					if (cursor != null) {
						cursor.close();
					}
				}

				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Cleared whatever the result, so a failed copy can be tried again.
				pendingPicks.remove(postions);
				if (result == 1) {
					chosePhoto.add(chosenPhoto);
					mPhotoAdapter.setSelected(postions, true);
					mPhotoAdapter.notifyDataSetChanged();
					count_title.setText(chosePhoto.size() + "/" + pics);
					Log.e("msgs", "PicChecked:" + chosePhoto.size());
					// 图片压缩
					UndoloadPhoto(newFile);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * When this pick reaches the cap, isCompress is set to 1 before compressing and back to 0
	 * afterwards by that same task only, so the complete button waits for the last photo. The
	 * flag is changed through mHandler, so it is written on the main thread.
	 */
	private void UndoloadPhoto(final File newFile) {
		new AsyncTask<Void, Void, Void>() {
			boolean raised = false;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Equal to pics only when this pick filled the cap, so only that task raises
					// and later clears isCompress.
					if (chosePhoto.size() == pics) {
						raised = true;
						Message m = new Message();
						m.what = 1;
						mHandler.sendMessage(m);
					}
					// 图片压缩
					CompressPhoto(newFile);

				} catch (Exception e) {
					// A failed compression is only logged; the copied file stays as it was
					// written.
					Log.e("msgs", "压缩异常");
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (raised) {
					Message m = new Message();
					m.what = 0;
					mHandler.sendMessage(m);
				}
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * .jpg, .jpeg, .gif and .bmp (any case) compress as JPEG; only a lower-case ".png" ending gets
	 * PNG, and every other name falls back to JPEG. The file is overwritten in place.
	 */
	private void CompressPhoto(File newFile) {
		Bitmap.CompressFormat format;
		if (newFile.getPath().toLowerCase().endsWith(".jpg")
				|| newFile.getPath().toLowerCase().endsWith(".jpeg")
				|| newFile.getPath().toLowerCase().endsWith(".gif")
				|| newFile.getPath().toLowerCase().endsWith(".bmp")) {
			format = Bitmap.CompressFormat.JPEG;
		} else {
			if (newFile.getPath().endsWith(".png")) {
				format = Bitmap.CompressFormat.PNG;
			} else {
				format = Bitmap.CompressFormat.JPEG;
			}
		}
		Size size = MyBitmapUtil.getBitMapSize(newFile.getPath());
		// Both limits must hold: a 2000-pixel-wide file of 400 KB is left alone. Sizes use integer
		// KB, so 512000 bytes gives 500 and is compressed, while 511999 gives 499 and is not.
		if (size.getWidth() >= 1800 && newFile.length() / 1024 >= 500) {
			BitmapTool.PrintingcompressPhoto(this, newFile.getPath(),
					newFile.getPath(), format);
		} else {
			Log.e("msgs", "不压缩-Width：" + size.getWidth());
		}

	}

	 /**
	  * Created with the activity on the main thread, so handleMessage and every isCompress write
	  * run there: what 1 raises the flag, what 0 clears it.
	  */
	 private Handler mHandler = new Handler() {
	
	 @Override
	 public void handleMessage(Message msg) {
	 switch (msg.what) {
	 case 0:
	 isCompress = 0;
	
	 break;
	 case 1:
	 isCompress = 1;
	
	 break;
	 default:
	 break;
	 }
	 super.handleMessage(msg);
	 }
	 };

	/**
	 * 取消选中的照片
	 * 
	 * @param oldPath
	 */
	private void deleteChosePhoto(int position, String oldPath) {
		// Looks up the stored pick by full old path, then deletes its copy file, its database
		// record and its list entry before clearing the tile and updating the counter; any
		// exception is only logged.
		try {
			int index = Calculations(chosePhoto, oldPath);
			if (index == -1) {
				// Shown as chosen only by file name; nothing is stored for this path.
				mPhotoAdapter.setSelected(position, false);
				mPhotoAdapter.notifyDataSetChanged();
				return;
			}
			// The copy's path, not the original, is what gets deleted from storage.
			File filepath = new File(chosePhoto.get(index).getPath());
			if (filepath.exists()) {
				filepath.delete();
			}
			printingdatabase = new PrintingAlbumDatabase(
					MoreFromPhotoActivity.this);
			printingdatabase.deletePrintingChosePictures(oldPath);
			chosePhoto.remove(index);
			mPhotoAdapter.setSelected(position, false);
			mPhotoAdapter.notifyDataSetChanged();
			Log.e("msgs", "PicChecked-delete:" + chosePhoto.size());
			count_title.setText(chosePhoto.size() + "/" + pics);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.i("发现异常 " + e.toString());
		}

	}

	/**
	 * 
	 * @param mData
	 * @param oldPath
	 *            原照片路径
	 * @return 在mData中的index，找不到时为-1
	 */
	private int Calculations(List<ChosePrintingPhotodomin> mData, String oldPath) {
		// Linear search on the exact old path; returns the first match.
		int position = -1;
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getOldPath().equals(oldPath)) {
				return i;
			}
		}
		return position;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key ends the screen like the back button; picks already stored stay in the
		// database.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("isadded", false);
			setResult(1024, data);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			Intent data = new Intent();
			data.putExtra("isadded", false);
			setResult(1024, data);
			finish();
			break;
		case R.id.button_complete:
			// Complete needs exactly pics stored picks and no compression in progress; otherwise a
			// toast is shown and the screen stays open.
			if (chosePhoto.size() == pics) {
				if (isCompress == 1) {
					Utils.toast(this, getString(R.string.processing));
				} else {

					Intent intent = new Intent();
					intent.putExtra("isadded", true);
					setResult(1024, intent);
					finish();
				}
			} else {
				Utils.toast(this, "请选完" + pics + "张照片");
			}
			break;

		}

	}

	/**
	 * Compares file names only, not full paths, so two images with the same name in different
	 * folders both show as chosen when either is stored.
	 */
	private void getCheckedData() {
		for (int i = 0; i < mImageList.size(); i++) {
			selected[i] = false;
			for (int j = 0; j < chosePhoto.size(); j++) {
				String fileName = new File(chosePhoto.get(j).getOldPath())
						.getName();
				if (new File(mImageList.get(i).getOldPath()).getName().equals(
						fileName)) {
					selected[i] = true;
					break;
				}
			}
		}
	}

	/**
	 * 按相册名称获取图片集合
	 */
	private void getData() {
		// Query returns the bucket's images, newest taken first, which fixes the grid order.
		String[] tempProj = new String[] { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA };
		Cursor tempCur = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempProj,
				"bucket_display_name=?", new String[] { name }, "datetaken desc");

		// With no cursor or no rows, mImageList stays empty and the grid shows nothing.
		if (tempCur == null || tempCur.getCount() < 1) {
			if (tempCur != null) {
				tempCur.close();
			}
			return;
		}

		while (tempCur.moveToNext()) {
			int i = tempCur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			String oldpath = tempCur.getString(i);

			// File.length() is 0 for empty or missing files, so those are left out of the grid.
			if (new File(oldpath).length() > 0) {
				ChosePrintingPhotodomin photo = new ChosePrintingPhotodomin();
				photo.setOldPath(oldpath);
				mImageList.add(photo);
			}
		}
		tempCur.close();
	}
}
