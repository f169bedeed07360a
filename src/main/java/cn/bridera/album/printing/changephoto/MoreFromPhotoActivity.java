/*
 * Lets the user pick exactly one photo from a device gallery folder to replace the printing photo
 * at the path passed in as filepath. The folder name from the path extra drives a MediaStore query
 * that fills the grid. A tap copies the chosen photo to a temp file on a background task, which
 * may then be compressed in place. Complete renames the temp file onto filepath and updates the
 * database row, and waits behind a progress dialog if compression is still running. The flags
 * ischose, isCompress and isclick_complete are shared by the click handlers, the tasks and
 * mHandler, and they keep those steps in order.
 */
package cn.bridera.album.printing.changephoto;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.BaseActivity;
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
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class  MoreFromPhotoActivity extends BaseActivity {
	/**
	 * Gallery bucket display name from the path extra; getData lists images whose
	 * BUCKET_DISPLAY_NAME equals it.
	 */
	private String name;
	private List<ChosePrintingPhotodomin> mImageList;
	private DynamicGridView mGridView;
	private AlbumApplication app;
	/**
	 * Same array object the adapter holds, so setSelected and getSelected on the adapter work on
	 * this state; its length is fixed from the list size in onCreate.
	 */
	private boolean[] selected;// 记录图片被选中的情况
	private boolean[] isPicChecked;// 记录图片被选中的情况
	private MoreFromPhotoPhotoAdapter mPhotoAdapter;
	TextView count_title;//计数
	PrintingAlbumDatabase printingdatabase;
	String temporary_filename="temp.jpg";
	/**
	 * Path of the photo being replaced; saveAlbum renames the temp file onto it and passes it to
	 * UpdatePrintingPictures.
	 */
	String filepath;
	/**
	 * isCompress is 1 from a pick until its copy and compression end. isclick_complete records that Complete was pressed
	 * during that time, so the end-of-compression message does the save.
	 */
	int isCompress=0;
	/**
	 * 1 while a photo is picked; Complete refuses to save while it is 0.
	 */
	int ischose=0;
	int isclick_complete=0;
	/**
	 * Created only when Complete is pressed during compression, then cancelled by the
	 * end-of-compression message or by a failed copy.
	 */
	private ProgressDialog mDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_chose_chose_printing);
		mImageList = new ArrayList<ChosePrintingPhotodomin>();
		Intent intent = getIntent();
		name = intent.getStringExtra("path");
		filepath = intent.getStringExtra("filepath");
		printingdatabase= new PrintingAlbumDatabase(this);
		// getData must run before the arrays are sized, since their length is the number of listed
		// photos; an empty or missing folder gives zero-length arrays and an empty grid.
		getData();
		selected = new boolean[mImageList.size()];
		isPicChecked = new boolean[mImageList.size()];
		count_title=(TextView)findViewById(R.id.count_title);
		mGridView = (DynamicGridView) findViewById(R.id.photo_manage_gridview);
		app = (AlbumApplication) getApplication();
		mPhotoAdapter = new MoreFromPhotoPhotoAdapter(this,
				mImageList, selected, app.getSize() * 6 / 10, 5,isPicChecked);
		mGridView.setAdapter(mPhotoAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a new photo first clears every flag, so at most one photo is selected;
				// tapping the picked photo again unpicks it.
				if (!mPhotoAdapter.getSelected()[position]) {
					count_title.setText("1/1");
					for(int i=0;i<mImageList.size();i++)
					{
						mPhotoAdapter.setSelected(i, false);
					}
					mPhotoAdapter.setSelected(position, true);
					mPhotoAdapter.notifyDataSetChanged();
					ischose=1;
					// Set before the copy starts, so Complete pressed during the copy also waits
					// for the end-of-compression message instead of saving before the copy is
					// done.
					isCompress=1;
					saveTempFile(position,mImageList.get(position).getOldPath());

				} else {
					ischose=0;
					count_title.setText("0/1");
					mPhotoAdapter.setSelected(position, false);
					mPhotoAdapter.notifyDataSetChanged();
					deleteTempFile();
				}
			}
		});
		count_title.setText("0/1");
	}
	//删除临时文件
	private void deleteTempFile() {
		File temp_file=new File(Utils.PRINTING_PhotoPath,temporary_filename);
		if(temp_file.exists())
		{
			temp_file.delete();
		}
		
	}
	
	//保存临时文件
	private void saveTempFile(int postions,final String oldPath) {
		new AsyncTask<Void, Void, Integer>() {
			File newFile=null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try {
					File oldFile = new File(oldPath);
					fis = new FileInputStream(oldFile);
					// 100 KB buffer; each write uses the count actually read, so the last short
					// chunk is written at its true length.
					byte[] bt = new byte[1024 * 100];
					newFile = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ File.separator
							+ ".bridera"
							+ File.separator
							+ "printing"
							+ File.separator + temporary_filename);
					if (newFile.exists()) {
						newFile.delete();
					}
					
					fos = new FileOutputStream(newFile);
					// 一次读取多个
					int readLine = -1;
					while ((readLine = fis.read(bt)) != -1) {
						// 把读到的字符传输到newFile中
						fos.write(bt, 0, readLine);
					}
					// The finally block closes both streams again, so they are released even when
					// an exception skips these lines.
					fos.flush();
					fos.close();
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
					Utils.i("发现异常 " + e.toString());
					// A failed copy returns 0, so onPostExecute starts no compression and,
					// while this photo is still the picked one, clears the pick instead.
					return 0;
				} finally {
					Utils.closeQuietly(fos);
					Utils.closeQuietly(fis);
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result == 1) {
					UndoloadPhoto(newFile);
				} else if (mPhotoAdapter.getSelected()[postions]) {
					isCompress=0;
					ischose=0;
					count_title.setText("0/1");
					mPhotoAdapter.setSelected(postions, false);
					mPhotoAdapter.notifyDataSetChanged();
					// If Complete was waiting on this pick, its dialog is closed without saving.
					if(isclick_complete==1)
					{
						isclick_complete=0;
						mDialog.cancel();
					}
				}
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	
	
	//保存相册
	private void saveAlbum() {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					 
					// Replaces the photo at filepath. The temp file is renamed onto its path, the
					// old file being deleted first only if a direct rename fails, and then the
					// database row for filepath is updated with zeros.
					File old_file=new File(filepath);
					File temp_file=new File(Utils.PRINTING_PhotoPath,temporary_filename);
					if(!temp_file.exists())
					{
						return 0;
					}
					if(!temp_file.renameTo(old_file))
					{
						if(old_file.exists())
						{
							old_file.delete();
						}
						if(!temp_file.renameTo(old_file))
						{
							return 0;
						}
					}
					printingdatabase= new PrintingAlbumDatabase(MoreFromPhotoActivity.this);
					printingdatabase.UpdatePrintingPictures(0, 0, 0, 0, filepath);
				} catch (Exception e) {
					e.printStackTrace();
					Utils.i("发现异常 " + e.toString());
					return 0;
				}
				return 1;
			}
			@Override
			protected void onPostExecute(Integer result) {
				if (result == 1) {
					Intent intent=new Intent();
					intent.putExtra("isadded", true);
					// Result code 1024 is also used by both back paths, which send isadded false.
					setResult(1024, intent);
					finish();
				}
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	
	/**
	 * A Handler built in a field initializer binds to the thread that constructs the activity, so
	 * these flag changes run on the main thread. what 1 marks compression as running; what 0 marks
	 * it done and, if Complete was pressed in the meantime, starts the save.
	 */
	private Handler mHandler=new Handler()
	{
		 @Override
		 public void handleMessage(Message msg) {
			 
         switch (msg.what) {
         case 0:
        	if(isclick_complete==1)
        	{
        		isCompress=0;
        		isclick_complete=0;
        		// The save is started before the dialog is cancelled; the dialog covers only the
        		// wait for compression, not the save.
        		saveAlbum();
        		mDialog.cancel();
        	}
        	else
        	{
        		isCompress=0;
        	}
             
             break;
         case 1:
        	 isCompress=1;
            break;
          default:
            break;
         }
         
         super.handleMessage(msg);
		 }
	};
	
  
	/**
	 * Sends what 1 from the background thread before compressing and what 0 from onPostExecute
	 * afterwards; the exception is caught, so the end message still arrives when compression
	 * throws.
	 */
	private void UndoloadPhoto(final File newFile) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
				   Message m=new Message();
				   m.what=1;
				   mHandler.sendMessage(m);
				   CompressPhoto(newFile);//压缩
				} catch (Exception e) {
					Log.e("msgs", "压缩异常");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Message m=new Message();
				m.what=0;
				mHandler.sendMessage(m);
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	
	/**
	 * Recompresses the file in place only when it is both wide and large: width 2000 at 600 KB
	 * qualifies, while width 1600 or a 400 KB file is left as is. For the temp.jpg copy the JPEG
	 * branch is taken; the PNG test is case sensitive, unlike the others.
	 */
	private void CompressPhoto(File newFile) {
		Bitmap.CompressFormat bitmapformat;
		if (newFile.getPath().toLowerCase().endsWith(".jpg")
				|| newFile.getPath().toLowerCase().endsWith(".jpeg")
				|| newFile.getPath().toLowerCase().endsWith(".gif")
				|| newFile.getPath().toLowerCase().endsWith(".bmp")) {
			bitmapformat = Bitmap.CompressFormat.JPEG;
		} else if (newFile.getPath().endsWith(".png")) {
			bitmapformat = Bitmap.CompressFormat.PNG;
		} else {
			bitmapformat = Bitmap.CompressFormat.JPEG;
		}
		Size size = MyBitmapUtil.getBitMapSize(newFile.getPath());
		// newFile.length()/1024 is whole KB, so a 511999-byte file gives 499 and is not
		// compressed.
		if (size.getWidth() >= 1800 && newFile.length() / 1024 >= 500) {
			BitmapTool.PrintingcompressPhoto(MoreFromPhotoActivity.this,newFile.getPath(), newFile.getPath(), bitmapformat);
		} else {

			Log.e("msgs", "不压缩-Width：" + size.getWidth());
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key and the back button both drop the temp copy and report isadded false under
		// result code 1024.
		case KeyEvent.KEYCODE_BACK:
			deleteTempFile();
			Intent data=new Intent();        
			data.putExtra("isadded", false);
			setResult(1024, data);
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			deleteTempFile();
			Intent data=new Intent();        
			data.putExtra("isadded", false);
			setResult(1024, data);
			finish();
			break;
		case R.id.button_complete://加入相册
			if(ischose==1)
			{
				// The save is deferred here: the dialog cannot be dismissed by the user and stays
				// up until mHandler's end message runs saveAlbum, or until a failed copy cancels
				// it.
				if(isCompress==1)//如果在压缩中
				{
					isclick_complete=1;
					mDialog = new ProgressDialog(this);
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.setCancelable(false);
					mDialog.setMessage(getString(R.string.sync_altering));
					mDialog.show();	
				}
				else
				{
					saveAlbum();
				}
			}
			else
			{
				// The toast shows the current ischose value, which is always 0 on this branch.
				Utils.toast(this, "请选完"+ischose+"张照片");
			}
			break;
		default:
			break;
		}
	}

	// 获得相册目录下的图片数据
	private void getData() {
		String[] tempProj = { BaseColumns._ID, MediaStore.Images.Media.DATA };
		Cursor tempCur = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, tempProj,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
				new String[] { name }, MediaStore.Images.Media.DATE_TAKEN
						+ " desc");

		String oldpath;
		if (tempCur == null || tempCur.getCount() <= 0) {
			if (tempCur != null) {
				tempCur.close();
			}
			return;
		} else {
			while (tempCur.moveToNext()) {
				oldpath = tempCur.getString(tempCur
						.getColumnIndex(MediaStore.Images.Media.DATA));
				if (new File(oldpath).length() > 0) {
					ChosePrintingPhotodomin i = new ChosePrintingPhotodomin();
					i.setOldPath(oldpath);
					mImageList.add(i);
				}
			}
			tempCur.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
