/*
 * Shows one album's photos in a grid and turns each tap into adding or removing a print pick.
 * onCreate loads the album's photos and the stored picks, marks the matching cells, and sends taps
 * to saveAlbum or deleteChosePhoto. saveAlbum copies the file in a background task, then updates
 * chosePhoto, the grid and the counter on the UI thread, and hands the copy to UndoloadPhoto for
 * compression. The isCompress flag, changed only through mHandler, stops click from finishing
 * while the quota-filling copy is being compressed.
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
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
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
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Lets the user pick up to pics photos of one album for printing. Each pick copies the file under
 * .bridera/printing on external storage and records it in PrintingAlbumDatabase. Leaving returns
 * result code 1024 with "isadded".
 */
public class MoreFromAlbumActivity extends Activity {

	
	private PhotoDatabase mPhotoDatabase;
	/**
	 * Parallel to mPhotoList by index and shared by reference with the adapter, so setSelected
	 * here is what the grid draws.
	 */
	private boolean[] selected;
	private List<Photo> mPhotoList;
	private MoreFromAlbumPhotoAdapter mPhotoAdapter;
	private DynamicGridView mGridView;
	private int position = -1;
	private Album album;
	private AlbumApplication app;
	TextView count_title;
	/**
	 * In-memory mirror of the stored picks; its size drives both the counter text and the quota
	 * check.
	 */
	private List<ChosePrintingPhotodomin> chosePhoto;
	PrintingAlbumDatabase printingdatabase;
	private boolean[] isPicChecked;
	int index;
	/**
	 * Quota of picks; 32 when the intent carries no "pics" extra.
	 */
	int pics;
	/**
	 * 1 while the compression started by the quota-filling pick runs, else 0; written only on the
	 * main thread by mHandler.
	 */
	int isCompress = 0;
	/**
	 * Source paths whose copy task has started but not reached onPostExecute; they count toward
	 * the quota and block a second tap on the same photo.
	 */
	private List<String> pendingPaths = new ArrayList<>();
	 /**
	  * Created on the main thread, so messages posted from background tasks change isCompress on
	  * that thread: what 1 raises it, what 0 clears it.
	  */
	 private Handler mHandler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			case 0:
				isCompress = 0;
				break;
			case 1:
				isCompress = 1;
				break;
			}
			 super.handleMessage(msg);
		 }
	 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_chose_printing);
		mPhotoDatabase = new PhotoDatabase(this);
		mPhotoList = new ArrayList<>();
		Intent intent = getIntent();
		album = (Album) intent.getSerializableExtra("album");
		pics = intent.getIntExtra("pics", 32);
		
		
		mPhotoList.clear();
		// The album's photos are looked up by the album's create time.
		mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));
		printingdatabase = new PrintingAlbumDatabase(this);
		chosePhoto = new ArrayList<>();
		// Picks already stored count toward the quota from the first tap.
		chosePhoto = printingdatabase.findAllChosepic();
		
		// Both arrays are sized to the photo list so their indexes match grid positions.
		selected = new boolean[mPhotoList.size()];
		
		isPicChecked = new boolean[mPhotoList.size()];
		if (position != -1) {
			selected[position] = true;
		}
		// Must run after selected and chosePhoto are filled and before the adapter is built, so
		// the first draw shows existing picks.
		getCheckedData();
		count_title = (TextView) findViewById(R.id.count_title);
		mGridView = (DynamicGridView) findViewById(R.id.photo_manage_gridview);
		app = (AlbumApplication) getApplication();
		mPhotoAdapter = new MoreFromAlbumPhotoAdapter(this, mPhotoList, selected,
				app.getSize(),3, isPicChecked);
		mGridView.setAdapter(mPhotoAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mPhotoAdapter.getSelected()[position]) {
					// A photo whose copy is still running is not yet selected; a second tap on it
					// is ignored instead of starting a second copy.
					if (pendingPaths.contains(mPhotoList.get(position).getPath())) {
						return;
					}
					// The quota applies only to adding; unchecking is always allowed. Copies still
					// running count toward it.
					if (chosePhoto.size() + pendingPaths.size() == pics) {
						Utils.toast(MoreFromAlbumActivity.this, "最多选择"+pics+"张照片");
						return;
					}
					saveAlbum(position,mPhotoList.get(position).getPath());
				}else {
					deleteChosePhoto(position, mPhotoList.get(position).getPath());
				}
			}
		});
		count_title.setText( chosePhoto.size() +"/"+ pics);
	}
	
	 /**
	  * The path enters pendingPaths on the UI thread before the task starts, so the quota check
	  * sees it at once. The thread-pool executor lets several copies run in parallel.
	  */
	 private void saveAlbum(final int postions,final String Path ) {
		 pendingPaths.add(Path);
		 new AsyncTask<Void, Void, Integer>() {
			 File newFile = null;
			 ChosePrintingPhotodomin photo = null;
			 FileInputStream fis = null;
			 FileOutputStream fos = null;
			 @Override
			 protected void onPreExecute() {
				 super.onPreExecute();
			 }
			 @Override
			 protected Integer doInBackground(Void... params) {
				 Utils.i("doInBackground : " + System.currentTimeMillis());
				 
				 try {

					 File oldFile = new File(Path);
					 fis = new FileInputStream(oldFile);
					 byte[] bt = new byte[1024*100];
					 int readLine = 0;
					 long createtime = Long.MIN_VALUE;
					 long modifytime = Long.MIN_VALUE;
					 // Finds the MediaStore row whose DATA column equals the source path; without
					 // a row both times stay Long.MIN_VALUE.
					 Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {  MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATE_TAKEN,MediaStore.Images.ImageColumns.DATE_MODIFIED },
				                MediaStore.Images.Media.DATA + "=?",
				                new String[] { Path },
				                null);
		                 if (cursor != null && cursor.moveToFirst()) {
		                	 createtime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
		                	 // DATE_MODIFIED is in seconds and is scaled to milliseconds, e.g.
		                	 // 1700 becomes 1,700,000.
		                	 modifytime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000;
		                 }
		                 if (cursor != null) {
		                     cursor.close();
		                 }
					
					 Calendar calendar = Calendar.getInstance();
					 Calendar.getInstance().setTimeInMillis(createtime);
					 // The new name is the current millisecond count followed by the original
					 // name, so picking the same file twice gives distinct copies. If the
					 // .bridera/printing folder is missing, FileOutputStream throws and the task
					 // returns 0.
					 newFile = new File((Environment.getExternalStorageDirectory().getPath())  + File.separator +".bridera"+File.separator+"printing"+File.separator+ calendar.getTimeInMillis() + oldFile.getName());
					 fos = new FileOutputStream(newFile);
					 photo = new ChosePrintingPhotodomin();
					 photo.setPath(newFile.getPath());
					 photo.setOldPath(Path);
					 photo.setCreatetime(createtime+"");
					 photo.setTime(modifytime);
					 while ((readLine = (fis.read(bt))) != -1)
						 fos.write(bt, 0, readLine);
					 fos.flush();
					 fos.close();
					 fis.close();
					 // The pick is stored only after all bytes are copied, and listed on the UI thread.
					 printingdatabase = new PrintingAlbumDatabase(MoreFromAlbumActivity.this);
					 printingdatabase.insertChosepic(photo);
					 return 1;
				 } catch (Exception e) {
					 e.printStackTrace();
					 Utils.i("发现异常 " + e.toString());
				 } finally {
					 // Closes the streams on the failure paths; on success they were already
					 // closed above.
					 try { if (fis != null) fis.close(); } catch (Exception ignored) { }
					 try { if (fos != null) fos.close(); } catch (Exception ignored) { }
				 }
				 // 0 means no record was inserted, so onPostExecute only clears the pending entry.
				 return 0;
			 }
			 @Override
			 protected void onPostExecute(Integer result) {
				 // Cleared whatever the result, so a failed copy can be tapped again.
				 pendingPaths.remove(Path);
				 if (result == 1) {
					 chosePhoto.add(photo);
					 mPhotoAdapter.setSelected(postions, true);
					 mPhotoAdapter.notifyDataSetChanged();
					 count_title.setText(chosePhoto.size() + "/" + pics);
					 Log.e("msgs", "PicChecked:" + chosePhoto.size());
					 // Compression starts only after the pick is counted, so UndoloadPhoto's quota
					 // check includes this pick.
					 UndoloadPhoto(newFile);
				 } 
			 }
		 }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	 }
	 
	 /**
	  * Compresses the new copy in the background. When this pick fills the quota it raises
	  * isCompress first. That task's onPostExecute clears it even if compression threw.
	  */
	 private void UndoloadPhoto(final File file) {
		 new AsyncTask<Void, Void, Void>() {
			 boolean raised = false;
			 @Override
			 protected void onPreExecute() {
				 super.onPreExecute();
			 }
			 @Override
			 protected Void doInBackground(Void... params) {
				 try {
					 // Reads chosePhoto from the background thread. Only the compression that
					 // finds the list full raises the flag.
					 if(chosePhoto.size() == pics){
						 raised = true;
						 Message m = new Message();
						 m.what = 1;
						 mHandler.sendMessage(m);
					 }
					 CompressPhoto(file);
				 } catch (Exception e) {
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
	 * Picks the re-encode format from the extension: .jpg, .jpeg, .gif and .bmp give JPEG. The
	 * .png test is case-sensitive, so a ".PNG" path gets the JPEG default.
	 */
	private void CompressPhoto(File file){
		Bitmap.CompressFormat format;
		
			if (file.getPath().toLowerCase().endsWith(".jpg") || file.getPath().toLowerCase().endsWith(".jpeg")
					|| file.getPath().toLowerCase().endsWith(".gif") || file.getPath().toLowerCase().endsWith(".bmp")) {
				
				format = Bitmap.CompressFormat.JPEG;
				
			} else if (file.getPath().endsWith(".png")) {
				format = Bitmap.CompressFormat.PNG;
				
			} else {
				format = Bitmap.CompressFormat.JPEG;
			}
			Size size = MyBitmapUtil.getBitMapSize(file.getPath());
			// only compress images at least 1800px wide and 500 KB large
			if (size.getWidth() >= 1800 && file.length()/1024 >= 500) {
				// Source and target are the same path, so the copy is overwritten in place.
				BitmapTool.PrintingcompressPhoto(this, file.getPath(), file.getPath(), format);	
			}else {
				Log.e("msgs", "不压缩-Width："+size.getWidth() );
			}
	}
	 private void deleteChosePhoto(int position,String Path) {
		 try {
			 // If no pick has this source path, Calculations returns 0. With an empty list the get
			 // throws, the catch logs it, and the grid and counter stay unchanged.
			 int	 index = Calculations(chosePhoto,Path);
			 File filepath = new File(chosePhoto.get(index).getPath());
			 if (filepath.exists()) {
				 filepath.delete();
			 }
			 printingdatabase = new PrintingAlbumDatabase(this);
			 // The database record is removed by the source path, not by the copy's path.
			 printingdatabase.deletePrintingChosePictures(Path);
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
	  * Linear search for the first pick whose old path equals oldPath.
	  */
	 private int Calculations(List<ChosePrintingPhotodomin> chosePhoto,String oldPath){
		 int pos = 0;
		 for (int i = 0; i < chosePhoto.size(); i++) {
			 if ( chosePhoto.get(i).getOldPath().equals(oldPath)) {
				pos =i;
				break;
			}
		}
		 return pos;
	 }


	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
		 // The back key leaves like the back button, with "isadded" false.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 Intent data = new Intent();
			 data.putExtra("isadded", false);
			 setResult(1024,data);
			 finish();
			 return true;
		 }
	 
	 return super.onKeyUp(keyCode, event);
	 }
	 public void click(View view){
		 switch (view.getId()) {
		case R.id.button_back:
			Intent data = new Intent();
			data.putExtra("isadded", false);
			setResult(1024,data);
			finish();
			break;
		case R.id.button_complete:
			// Finishing needs exactly pics picks; fewer only shows a toast.
			if (chosePhoto.size() == pics) {
				// While the final pick is still being compressed the user is told it is processing
				// and stays on the screen.
				if (isCompress == 1) {
					Utils.toast(this, getString(R.string.processing));
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("isadded", true);
				setResult(1024,intent);
				finish();
			}else {
				Utils.toast(this, "请选完"+pics+"张照片");
			}
			
			break;

		default:
			break;
		}
	 }
	 
	 
	 /**
	  * Sets selected[i] true when photo i's path equals some pick's old path, and false otherwise;
	  * each photo is compared with every pick.
	  */
	 private void getCheckedData(){
		 for (int i = 0; i < mPhotoList.size(); i++) {
			 Log.e("msgs", "mPhotoList:" + mPhotoList.get(i).getPath());
			 selected[i] = false;
			 for (int j = 0; j < chosePhoto.size(); j++) {
				 if (mPhotoList.get(i).getPath().equals(chosePhoto.get(j).getOldPath())) {
					 selected[i] = true;
					 break;
				 }
			 }
		 }
	 }

	
}
