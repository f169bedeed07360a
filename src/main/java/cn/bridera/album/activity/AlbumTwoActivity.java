/*
 * Shows one second-level album and the actions on it. The Album comes from the launching intent,
 * its photos are loaded from PhotoDatabase, and one of six view fragments fills R.id.album_content
 * according to the saved "browse_mode". Layout clicks go through click(), which can open the view
 * popup, swap fragments, or start photo choosing, slideshow or video, camera, photo management, or
 * folder creation. A camera shot goes into a pre-created file under saveDir. onActivityResult then
 * reads its EXIF time and location, inserts a database row, copies the bytes under DCIM, starts
 * CityService and EncryptService, and deletes the temporary file unless the copy failed. Creating
 * a folder inserts a new album, moves every photo in mPhotoList into it, and reopens the album as
 * AlbumFolderTwoActivity.
 */
package cn.bridera.album.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.fragment.AlbumGridFragment;
import cn.bridera.album.fragment.AlbumListFragment;
import cn.bridera.album.fragment.AlbumLocationFragment;
import cn.bridera.album.fragment.AlbumSizeFragment;
import cn.bridera.album.fragment.AlbumTimeFragment;
import cn.bridera.album.fragment.AlbumUpdateTimeFragment;
import cn.bridera.album.service.CityService;
import cn.bridera.album.service.EncryptService;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.MyBitmapUtil;
import cn.bridera.album.util.bitmap.Size;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 二级文件夹
 * 
 */
public class AlbumTwoActivity extends BaseActivity {
	private TextView head_title;

	/**
	 * Comes from the Serializable "album" extra; its createtime keys every photo query here, the
	 * ChoosePhotoActivity extra and the folder created from the dialog.
	 */
	private Album album; // 相册
	private List<Album> album_list; // 相册
	/**
	 * Filled by findAllByAlbum, while mPhotoList is filled by findPhotoByAlbum; both are reloaded
	 * in onResume and the play button needs both non-empty.
	 */
	private List<Photo> mList; // 相册中图片列表
	private List<Photo> mPhotoList; // 相册中图片列表

	private PhotoDatabase mPhotoDatabase; // 图片数据库
	private AlbumDatabase mAlbumDatebase; // 相册数据库
	
    /**
     * 0 list, 1 grid, 2 time, 3 updatetime, 4 location, any other value size; 1 is used when the
     * preference is unset.
     */
    private int browse_mode ; //浏览模式：列表、网格、时间
    private SharedPreferences setting;
    /**
     * Built anew on each button_view click; the browse-mode cases call dismiss on it, so they
     * expect that click to have happened first.
     */
    private PopupWindow popup_menu;
    
    /**
     * Request code that onActivityResult matches to recognise a camera result.
     */
    private static final int CAMERA = 10001;
	/**
	 * Assigned only when external storage is mounted; onActivityResult ignores camera results
	 * while it is null.
	 */
	private File mPhotoFile; // 拍照片存储位置
	/**
	 * Evaluated once when the activity instance is constructed, not at each capture.
	 */
	String saveDir = Environment.getExternalStorageDirectory().getPath()+ "/AAA"; // 拍照保存路径
	/**
	 * Name of the parent album from the "album_name" extra; prefixes the title and is handed on to
	 * AlbumFolderTwoActivity.
	 */
	String before_name ="";

	/**
	 * These six fields are only used for the first fragment in onCreate; the click cases declare
	 * same-named locals and look fragments up by tag instead.
	 */
	private AlbumListFragment listFragment;
	private AlbumGridFragment gridFragment;

	private AlbumTimeFragment timeFragment;
	private AlbumUpdateTimeFragment updatetimeFragment;

	private AlbumLocationFragment locationFragment;
	private AlbumSizeFragment sizeFragment;

	private FragmentManager fm ;
	/**
	 * Shared by the click cases; onCreate uses its own local of the same name.
	 */
	FragmentTransaction ft ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_two);
		Intent intent = getIntent();
		// The "album" extra must be present, because the createtime calls just below dereference
		// it.
		album =  (Album)intent.getSerializableExtra("album");
		before_name = intent.getStringExtra("album_name");
	    setting = getSharedPreferences("setting", MODE_PRIVATE);
	    browse_mode = setting.getInt("browse_mode", 1);

		mPhotoDatabase = new PhotoDatabase(this);
		mList = new ArrayList<Photo>();
		mPhotoList = new ArrayList<Photo>();
		mList.addAll(mPhotoDatabase.findAllByAlbum(album.getCreatetime()));
		mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));

		head_title = (TextView)findViewById(R.id.activity_head_title_textview);
		head_title.setText(before_name+"-"+album.getName());

		
		fm = getSupportFragmentManager();
		listFragment = AlbumListFragment.create(album,2);
	    gridFragment = AlbumGridFragment.create(album,2);
	    
	    timeFragment = AlbumTimeFragment.create(album,2);
	    updatetimeFragment = AlbumUpdateTimeFragment.create(album,2);

	    locationFragment = AlbumLocationFragment.create(album,2);
	    sizeFragment = AlbumSizeFragment.create(album,2);

	    // Each branch replaces the content, pushes a back-stack entry and uses
	    // commitAllowingStateLoss, so the commit does not throw if state was already saved.
	    FragmentTransaction ft = fm.beginTransaction();
	    if (browse_mode == 0) {
	    	ft.replace(R.id.album_content, listFragment, "list");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			
		}else if (browse_mode == 1) {
			ft.replace(R.id.album_content, gridFragment, "grid");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			
		}else if (browse_mode == 2) {
			ft.replace(R.id.album_content, timeFragment, "time");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			
		}else if (browse_mode == 3) {
			ft.replace(R.id.album_content, updatetimeFragment, "updatetime");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			
		}else if (browse_mode == 4) {
			ft.replace(R.id.album_content, locationFragment, "location");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			
		}else {
			ft.replace(R.id.album_content, sizeFragment, "size");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing and refilling keeps the same list objects, so photos added in
		// ChoosePhotoActivity or by the camera show up on return.
		mList.clear();
		mPhotoList.clear();
		mList.addAll(mPhotoDatabase.findAllByAlbum(album.getCreatetime()));
		mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true here finishes the activity, so the back key closes it instead of popping
		// the fragment back-stack entries added by the view switches.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 点击事件
	 * 
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		// A 100 by 240 dp popup; the empty BitmapDrawable background together with setFocusable
		// lets a touch outside dismiss it.
		case R.id.button_view:
			popup_menu = new PopupWindow(LayoutInflater.from(this).inflate(
					R.layout.popup_menu, null), Utils.dipToPX(this, 100),
							Utils.dipToPX(this, 240));
			popup_menu.setBackgroundDrawable(new BitmapDrawable());
			popup_menu.setFocusable(true);
			View more_menu = findViewById(R.id.activity_header);
			
			int[] locations = new int[2]; //放置控件的左上角的位置,0表示x,1表示y
			// The popup is anchored at the top right, shifted by the header's window x position
			// and placed 45 dp below the header's top edge.
			more_menu.getLocationInWindow(locations);
			//参数依次是:参照物,对齐方式,x轴的偏移量,y轴的偏移量
			popup_menu.showAtLocation(more_menu, Gravity.RIGHT | Gravity.TOP, -locations[0],
					locations[1] + Utils.dipToPX(this, 45));

			break;
			
		// Falls through to emptyView_add, so both buttons open ChoosePhotoActivity.
		case R.id.button_add:
			// 添加照片
		case R.id.emptyView_add:
			Intent chooseImage = new Intent(this, ChoosePhotoActivity.class);
			// Here "album" carries only the createtime long, unlike button_more, which sends the
			// whole Album; "postions" 2 marks this level.
			chooseImage.putExtra("album", album.getCreatetime());
			chooseImage.putExtra("postions", 2);
			startActivity(chooseImage);

			break;

		case R.id.button_add_folder:
			//添加文件夹
			showInputDialog(getString(R.string.folder_create));
			break;

		case R.id.button_play:
			// A single item of type 1 goes to an external video viewer; otherwise the whole
			// mPhotoList is sent to PhotoPlayActivity starting at index 0.
			if (mList.size() >= 1 && mPhotoList.size() >=1) {
				
				// 播放视频
				if (mList.size() == 1 && mList.get(0).getType() == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oneshot", 0);
					intent.putExtra("configchange", 0);
					Uri uri = Uri.fromFile(new File(mList.get(0).getPath()));
					intent.setDataAndType(uri, "video/*");
					startActivity(intent);
				} else {
					// 播放照片
					Intent intent = new Intent(AlbumTwoActivity.this, PhotoPlayActivity.class);
					// The cast holds because mPhotoList is always an ArrayList, which is
					// Serializable.
					intent.putExtra("photos", (Serializable) mPhotoList);
					intent.putExtra("index", 0);
					intent.putExtra("postions", 2);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
			} else {
				Utils.toast(this, R.string.please_add_photo_first);
			}
			break;
		case R.id.button_camera:
			// 拍照
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				DateFormat formatter = new DateFormat();
				// "kk" is the 24-hour clock, so 02:05 and 14:05 on the same day give different
				// names, e.g. 20150308_140501.jpg.
				String fileName = formatter.format("yyyyMMdd_kkmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 根据文件地址创建文件
				mPhotoFile = new File(saveDir, fileName);
				// The name has one-second resolution, so a file left from a shot in the same
				// second is deleted and recreated empty for the camera to write into.
				mPhotoFile.delete();
				// 判断文件是否已经存在，如果不存在则创建一个新文件
				if (!mPhotoFile.exists()) {
					try {
						mPhotoFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						Toast toast = Toast.makeText(getApplication(), "照片创建失败!",
								Toast.LENGTH_LONG);
						toast.show();
						// Leaves the switch without starting the camera when the file cannot be
						// created.
						break;
					}
				}
				// 把文件地址转换成Uri格式
				Uri uri = Uri.fromFile(mPhotoFile);

				// 设置系统相机拍摄照片完成后图片文件的存放地址
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, CAMERA);
			} else {
				// Without mounted storage the camera starts without EXTRA_OUTPUT and mPhotoFile
				// keeps whatever value it had before.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, CAMERA);
			}
			break;

		case R.id.button_more:
			// 照片管理
			Intent photomanage = new Intent(AlbumTwoActivity.this,
					PhotoManagerActivity.class);
			// Sends the whole Album object plus index 2, where the add buttons send only the
			// createtime.
			photomanage.putExtra("album", album);
			photomanage.putExtra("index", 2);
			startActivity(photomanage);
			break;
			
			
		// Each view-mode case reuses the fragment registered under its tag, creating one only if
		// the tag is absent. It then replaces the content and dismisses the popup; for example
		// small_pic_browse shows "grid".
		case R.id.small_pic_browse:
			AlbumGridFragment gridFragment = (AlbumGridFragment) fm.findFragmentByTag("grid");

			ft = fm.beginTransaction();
			if (gridFragment == null) {
				gridFragment = AlbumGridFragment.create(album,2);
			} 

			ft.replace(R.id.album_content, gridFragment, "grid");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();

			break;
		case R.id.big_pic_browse:
			AlbumListFragment listFragment = (AlbumListFragment) fm.findFragmentByTag("list");

			ft = fm.beginTransaction();
			if (listFragment == null) {
				listFragment = AlbumListFragment.create(album,2);
			} 

			ft.replace(R.id.album_content, listFragment, "list");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();

			break;
			
		case R.id.time_pic_browse:
			AlbumTimeFragment timeFragment = (AlbumTimeFragment) fm.findFragmentByTag("time");

			ft = fm.beginTransaction();
			if (timeFragment == null) {
				timeFragment = AlbumTimeFragment.create(album,2);
			} 

			ft.replace(R.id.album_content, timeFragment, "time");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();

			break;
			
		case R.id.updatetime_pic_browse:
			AlbumUpdateTimeFragment updatetimeFragment = (AlbumUpdateTimeFragment) fm.findFragmentByTag("updatetime");

			ft = fm.beginTransaction();
			if (updatetimeFragment == null) {
				updatetimeFragment = AlbumUpdateTimeFragment.create(album,2);
			} 

			ft.replace(R.id.album_content, updatetimeFragment, "updatetime");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();

			break;
			
		case R.id.location_pic_browse:
			AlbumLocationFragment locationFragment = (AlbumLocationFragment) fm.findFragmentByTag("location");

			ft = fm.beginTransaction();
			if (locationFragment == null) {
				locationFragment = AlbumLocationFragment.create(album,2);
			} 

			ft.replace(R.id.album_content, locationFragment, "location");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();

			break;
		case R.id.size_pic_browse:
			AlbumSizeFragment sizeFragment = (AlbumSizeFragment) fm.findFragmentByTag("size");

			ft = fm.beginTransaction();
			if (sizeFragment == null) {
				sizeFragment = AlbumSizeFragment.create(album,2);
			} 

			ft.replace(R.id.album_content, sizeFragment, "size");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();

			break;
		default:
			break;
		}
	}
	
	/**
	 * Parses EXIF time text such as "2015:03:08 14:05:01" into epoch milliseconds in the default
	 * time zone. A null string, or text that the pattern cannot parse (which makes parse return
	 * null), gives -1.
	 */
	private long getDateTime(String dateTimeString) {
		SimpleDateFormat sFormatter = new SimpleDateFormat(
				"yyyy:MM:dd HH:mm:ss");
		if (dateTimeString == null) {
			return -1;
		}

		ParsePosition pos = new ParsePosition(0);
		try {
			Date datetime = sFormatter.parse(dateTimeString, pos);
			if (datetime == null) {
				return -1;
			}
			return datetime.getTime();
		} catch (IllegalArgumentException ex) {
			return -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera file must exist from button_camera; a result from some other request code is
		// ignored.
		if (requestCode == CAMERA && mPhotoFile != null) {
			boolean keepPhoto = false;
			// On cancel or failure only the delete below the block runs, so the pre-created empty
			// file is removed.
			if (RESULT_OK == resultCode) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds-only decode fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(mPhotoFile.getPath(), options);

				// 计算压缩尺寸
				final int REQUIRED_SIZE_width = 480;
				final int REQUIRED_SIZE_height = 480;

				int width_tmp = options.outWidth, height_tmp = options.outHeight;
				// Integer division, e.g. 3264 by 2448 gives min(6, 5) = 5; images smaller than 480
				// on a side give 0.
				int scale = Math.min(width_tmp / REQUIRED_SIZE_width,
						height_tmp / REQUIRED_SIZE_height);
				options.inJustDecodeBounds = false;
				options.inSampleSize = scale;
				// 像素压缩比例，比如1/2。
				options.inPurgeable = true;
				// 设置该字段使Bitmap获得可以被回收的属性
				
				File oldFile = new File(mPhotoFile.getPath());
				
				// Broadcasts a media scan for the captured file before its metadata is read.
				refreshAlbum(oldFile);
				
				// These defaults remain 0 if ExifInterface throws, and the row is still written
				// with them.
				long date = 0;
				long lastModified = 0;
				double latitude = 0;
				double longitude = 0;
				
				try {
					// 读取照片的EXIF信息
					ExifInterface exifInterface = new ExifInterface(mPhotoFile.getPath());
					//拍摄时间
					date = getDateTime(exifInterface.getAttribute(android.media.ExifInterface.TAG_DATETIME));

					//修改时间
					lastModified = oldFile.lastModified();
					// With no readable EXIF time, the file's last-modified time stands in as the
					// capture time.
					if (date == -1) {
						date = lastModified;
					}
					//经纬度
					float[] arr = new float[2];
					// With no GPS tags the array is left untouched, so latitude and longitude stay
					// 0.
					exifInterface.getLatLong(arr);
					latitude = arr[0];
					longitude = arr[1];
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				 
	            //把拍照文件拷贝到DCIM目录下  
				if (oldFile.length() != 0) {
					File newFile = null;
					boolean inserted = false;
					FileInputStream fis = null;
					FileOutputStream fos = null;
					
					try {
						
						// The copy keeps the captured file's name under DCIM/.bridera/album on
						// external storage.
						newFile = new File(Environment.getExternalStorageDirectory().getPath()
								+ File.separator + Environment.DIRECTORY_DCIM
								+ File.separator + ".bridera" + File.separator + "album"
								+ File.separator + oldFile.getName());
	
	                	fis = new FileInputStream(oldFile);  
	                	fos = new FileOutputStream(newFile);
						
	                	Calendar mCal = Calendar.getInstance();  
	                	// When EXIF has no readable time, date is the file's last-modified time, or 0
	                	// if ExifInterface threw, so every calendar-derived field lands at the epoch.
	                	mCal.setTimeInMillis(date);  
	                	
	            		//添加图片到数据库中
	            		Size size = MyBitmapUtil.getBitMapSize(oldFile.getPath());
	            		// The new row's number is one above the current maximum, e.g. 41 when the
	            		// largest is 40.
	            		int max = mPhotoDatabase.findMaxNumber() + 1;
	            		
	            		// The database row is written before the bytes are copied. If the copy
	            		// throws, the row is removed again and the captured file is kept.
	            		mPhotoDatabase.insertPhoto(newFile.getPath(), oldFile.getName(), oldFile.getPath(), album.getCreatetime(), mCal.getTimeInMillis(),
	            				Utils.yyyyMM.format(mCal.getTime()), date, lastModified,
	            				size.getHeight(), size.getWidth(), oldFile.length(), Utils.yMd.format(mCal.getTime()), 0, latitude, longitude, null, max);
	            		inserted = true;

		                // Copies in 100 KB chunks until read returns -1.
		                byte[] buf = new byte[1024 * 100];  
		                int readLine = 0;
		                while ((readLine = fis.read(buf)) != -1) {  
		                    fos.write(buf, 0, readLine);  
		                }
		                // Explicit closes on success; the finally block closes both again quietly,
		                // which also covers the exception path.
		                fos.close();
		                fis.close();
	                    
					} catch (Exception e) {  
						e.printStackTrace();  
						// 拷贝失败时删除数据库记录并保留拍照文件
						if (inserted) {
							// newFile is non-null whenever inserted is true, because the row is
							// written after newFile is built.
							mPhotoDatabase.deletePhotoByPath(newFile.getPath());
						}
						keepPhoto = true;
					} finally {
						Utils.closeQuietly(fis);
						Utils.closeQuietly(fos);
					}
				}
				
				//启动城市查询服务
		    	Intent intent = new Intent(this, CityService.class);
		    	startService(intent);
		    	
		    	//启动加密服务
		    	Intent intent_encrypt = new Intent(this, EncryptService.class);
		    	startService(intent_encrypt);
				
				//删除缓存数据
				if (!keepPhoto) {
					mPhotoFile.delete();
				}
			}
			if (!keepPhoto) {
				mPhotoFile.delete();
			}
		}

	}

	/**
	 * Removes MediaStore image rows whose _data column equals the given path.
	 */
	private void deletePhoto(String path) {
		getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"_data = ?", new String[] { path });
	}

	/**
	 * Removes the photo's database row first. With restore_photo it copies the file back to its
	 * old path, deletes the app's copy and rescans; otherwise it just deletes the file.
	 */
	private void deletePhoto(boolean restore_photo, Photo photo) {
		// 数据库删除
		PhotoDatabase mPhotoDatabase = new PhotoDatabase(this);
		// 数据库
		mPhotoDatabase.deletePhotoByPath(photo.getPath());
		// 删除文件
		File oldFile = new File(photo.getPath());
		File newFile = new File(photo.getOldPath());
		if (restore_photo) {
			Utils.i("还原图片");
			//还原图片
			try {
				// Parent directory of the old path, e.g. "/sdcard/DCIM/Camera/a.jpg" gives
				// "/sdcard/DCIM/Camera".
				File mDir = new File(newFile.getPath().substring(0, newFile.getPath().lastIndexOf(File.separator)));

				if (!mDir.exists()) {
					mDir.mkdirs();
					Utils.i("原目录不存在，重新创建");
				}
				FileInputStream fis = new FileInputStream(oldFile);  
            	FileOutputStream fos = new FileOutputStream(newFile);
            	
                byte[] buf = new byte[1024 * 100];  
                int readLine = 0;
                while ((readLine = fis.read(buf)) != -1) {  
                    fos.write(buf, 0, readLine);  
                }  
                fos.flush();  
                fos.close();  
                fis.close();  
                
                // The app's copy is deleted only after the whole copy succeeds; an exception
                // leaves both files in place.
                oldFile.delete();
                refreshAlbum(newFile);
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
		}else {
			oldFile.delete();
		}
	}

	/**
	 * 输入对话框
	 */
	@SuppressLint("InflateParams")
	private void showInputDialog(String title) {
		final Dialog dialog = new Dialog(this, R.style.holo_dialog);

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_sync_info_eidt, null);
		dialog.setContentView(view);
		dialog.show();
		
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		titleTextView.setText(title);

		final EditText album_name_text = (EditText) view.findViewById(R.id.content);
		album_name_text.setInputType(InputType.TYPE_CLASS_TEXT);
		
		// The list is loaded with the current album's createtime each time the dialog is shown,
		// and getMaxID uses it to number the new folder.
		mAlbumDatebase = new AlbumDatabase(this);
		album_list = new ArrayList<Album>();
		album_list.addAll(mAlbumDatebase.findAllThreeAlbum(album.getCreatetime()));
		
		view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String album_name = album_name_text.getText().toString();
				// Rejects both empty and whitespace-only names; the dialog stays open with an
				// error.
				if (!TextUtils.isEmpty(album_name) && !TextUtils.isEmpty(album_name.trim())) {
					// The new folder's id is one above the largest existing id, so an empty list
					// gives 1.
					int pos = getMaxID(album_list);
					// This timestamp is the new folder's key, and each photo below is reassigned
					// to it.
					Long newCreatetime = System.currentTimeMillis();
					mAlbumDatebase.insertAlbumThree(pos + 1, album_name.trim(), newCreatetime, album.getCreatetime());
					
					//移动文件夹内的图片
					PhotoDatabase mPhotoDatabase = new PhotoDatabase(AlbumTwoActivity.this);
					// Every photo in mPhotoList moves into the new folder, so the album's current
					// contents end up inside it.
					for (Photo photo : mPhotoList) {
						mPhotoDatabase.updatePhotoForAlbum(newCreatetime, photo.getId(), photo.getPath(), photo.getType());
					}

				} else {
					album_name_text.setError(getResources().getString(R.string.album_not_null));
					return;
				}
                
				dialog.dismiss();
				// 跳转到文件夹界面
				Intent intent = new Intent(AlbumTwoActivity.this, AlbumFolderTwoActivity.class);
				intent.putExtra("album", album);
				intent.putExtra("album_name", before_name);
				startActivity(intent);
				finish();
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	
	/**
	 * 获得最大相册编号
	 * 
	 * @param album_list
	 * @return
	 */
	private int getMaxID(List<Album> album_list) {
		// Returns the largest album id, or 0 for an empty list; ids 3, 7 and 5 give 7.
		int pos = 0;
		if (album_list.size() > 0) {
			// 先找出最大编号
			int postionarry[] = new int[album_list.size()];

			int i = 0;
			for (i = 0; i < album_list.size(); i++) {
				postionarry[i] = album_list.get(i).getId();
			}

			int j = 0;
			pos = postionarry[0];
			for (j = 0; j < postionarry.length; j++) {
				if (pos < postionarry[j]) {
					pos = postionarry[j];
				}
			}
		}

		return pos;

	}
	

	//通知相册刷新的方法
	private void refreshAlbum(File file){
	    // Asks the media scanner to index the file so that gallery apps see it.
	    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri uri = Uri.fromFile(file);
	    intent.setData(uri);
	    sendBroadcast(intent);
	}

}
