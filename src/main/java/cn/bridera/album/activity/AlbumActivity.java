/*
 * Shows the photos of one album and lets the user switch among six fragment-based browse modes. It
 * also starts the add, play, camera, manage and sub-folder flows. onCreate and onResume fill two
 * photo lists from PhotoDatabase, keyed by the album's createtime. click dispatches every button
 * and popup-menu item by view id. The camera button prepares mPhotoFile, which onActivityResult
 * later copies into a hidden DCIM folder, records in the database and then deletes. The popup_menu
 * built by the view button must exist before its menu items can dismiss it.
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
 * Each browse mode is a fragment placed in R.id.album_content under a fixed tag: list, grid, time,
 * updatetime, location or size.
 */
@SuppressWarnings("deprecation")
@SuppressLint("SimpleDateFormat")
public class AlbumActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int CAMERA = 10001;
	/**
	 * Its createtime is the key for every photo query here and is passed on to child activities.
	 */
	private Album album;
	private TextView head_title;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private AlbumListFragment listFragment;
	private AlbumGridFragment gridFragment;
	private AlbumTimeFragment timeFragment;
	private AlbumUpdateTimeFragment updatetimeFragment;
	private AlbumLocationFragment locationFragment;
	private AlbumSizeFragment sizeFragment;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	/**
	 * 0 list, 1 grid, 2 time, 3 updatetime, 4 location; any other value selects the size fragment.
	 */
	private int browse_mode;
	/**
	 * Play needs both lists non-empty; mList is also checked for a single type 1 entry, which is
	 * opened as video.
	 */
	private List<Photo> mList;
	/**
	 * This is the list handed to PhotoPlayActivity and moved into a new sub-album by
	 * showInputDialog.
	 */
	private List<Photo> mPhotoList;
	private PhotoDatabase mPhotoDatabase;
	/**
	 * Camera output is written here first, then imported and removed by onActivityResult.
	 */
	String saveDir = Environment.getExternalStorageDirectory().getPath() + "/" + "AAA";
	/**
	 * Set by the camera button and read in onActivityResult; null there means no capture file was
	 * prepared, so the result is ignored.
	 */
	private File mPhotoFile;
	private PopupWindow popup_menu;
	/**
	 * Filled by showInputDialog and read by getMaxID to pick the next album id.
	 */
	private List<Album> album_list;
	private AlbumDatabase mAlbumDatebase;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// The starting intent must carry an Album under "album", since the following lines call
		// its methods.
		album = (Album) getIntent().getSerializableExtra("album");
		setting = getSharedPreferences("setting", MODE_PRIVATE);
		editor = setting.edit();
		// With nothing saved, the default of 1 opens the grid mode.
		browse_mode = setting.getInt("browse_mode", 1);
		mPhotoDatabase = new PhotoDatabase(AlbumActivity.this);
		mList = new ArrayList<Photo>();
		mPhotoList = new ArrayList<Photo>();
		mList.addAll(mPhotoDatabase.findAllByAlbum(album.getCreatetime()));
		mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));
		head_title = (TextView) findViewById(R.id.activity_head_title_textview);
		head_title.setText(album.getName());
		fm = getSupportFragmentManager();
		// All six fragments are built up front, but only the one matching browse_mode is attached;
		// the menu cases in click look fragments up by tag instead of using these fields.
		listFragment = AlbumListFragment.create(album, 1);
		gridFragment = AlbumGridFragment.create(album, 1);
		timeFragment = AlbumTimeFragment.create(album, 1);
		updatetimeFragment = AlbumUpdateTimeFragment.create(album, 1);
		locationFragment = AlbumLocationFragment.create(album, 1);
		sizeFragment = AlbumSizeFragment.create(album, 1);
		// This local transaction is separate from the ft field that click reuses.
		FragmentTransaction ft = fm.beginTransaction();

		if (browse_mode == 0) {
			ft.replace(R.id.album_content, listFragment, "list");
			ft.addToBackStack(null);
			// commitAllowingStateLoss does not throw if the activity state has already been saved.
			ft.commitAllowingStateLoss();
		} else if (browse_mode == 1) {
			ft.replace(R.id.album_content, gridFragment, "grid");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else if (browse_mode == 2) {
			ft.replace(R.id.album_content, timeFragment, "time");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else if (browse_mode == 3) {
			ft.replace(R.id.album_content, updatetimeFragment, "updatetime");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else if (browse_mode == 4) {
			ft.replace(R.id.album_content, locationFragment, "location");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} else {
			ft.replace(R.id.album_content, sizeFragment, "size");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}

		// The marker file is created only when the thumbnail directory is new; an existing
		// directory without it is left as is.
		File dir = new File(Utils.thumbnail_dir);
		File nomedia = new File(Utils.thumbnail_nomedia);
		if (!dir.exists()) {
			dir.mkdirs();
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refilled in place on every resume so photos added or moved by child activities show up
		// without duplicating entries.
		mList.clear();
		mPhotoList.clear();
		mList.addAll(mPhotoDatabase.findAllByAlbum(album.getCreatetime()));
		mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Back finishes the activity at once instead of popping the fragment entries that onCreate and
	 * the menu cases push.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean rtn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			rtn = true;
		}
			break;
		default: {
			rtn = super.onKeyUp(keyCode, event);
		}
			break;
		}
		return rtn;
	}

	public void click(final View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_view: {
			// A 100 by 240 dp popup; the background drawable together with focusable lets it close
			// on an outside touch.
			popup_menu = new PopupWindow(
					LayoutInflater.from(AlbumActivity.this)
							.inflate(R.layout.popup_menu, null),
					Utils.dipToPX(AlbumActivity.this, 100),
					Utils.dipToPX(AlbumActivity.this, 240));
			popup_menu.setBackgroundDrawable(new BitmapDrawable());
			popup_menu.setFocusable(true);
			View more_menu = findViewById(R.id.activity_header);
			int[] locations = new int[2];
			more_menu.getLocationInWindow(locations);
			// Anchored at the top right, 45 dp below the header's top edge.
			popup_menu.showAtLocation(more_menu, Gravity.RIGHT | Gravity.TOP,
					-locations[0], locations[1] + Utils.dipToPX(AlbumActivity.this, 45));
		}
			break;
		case R.id.button_add:
		case R.id.emptyView_add: {
			Intent chooseImage = new Intent(AlbumActivity.this,
					ChoosePhotoActivity.class);
			chooseImage.putExtra("album", album.getCreatetime());
			chooseImage.putExtra("postions", 1);
			startActivity(chooseImage);
		}
			break;
		case R.id.button_add_folder:
			showInputDialog(getString(R.string.folder_create));
			break;
		case R.id.button_play: {
			if (mList.size() >= 1 && mPhotoList.size() >= 1) {
				if (mList.size() == 1 && mList.get(0).getType() == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oneshot", 0);
					intent.putExtra("configchange", 0);
					Uri uri = Uri.fromFile(new File(mList.get(0).getPath()));
					intent.setDataAndType(uri, "video/*");
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, PhotoPlayActivity.class);
					// The double cast lets the List be stored as a Serializable extra.
					intent.putExtra("photos",
							(Serializable) (Object) this.mPhotoList);
					intent.putExtra("index", 0);
					intent.putExtra("postions", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
			} else {
				Utils.toast(AlbumActivity.this, R.string.please_add_photo_first);
			}
		}
			break;
		case R.id.button_camera: {
			Intent intent;
			// With storage mounted, a fresh file named after the capture time is passed as
			// EXTRA_OUTPUT; otherwise the camera starts with no output file and mPhotoFile is not
			// reassigned.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File path = new File(saveDir);
				if (!path.exists()) {
					path.mkdirs();
				}
				new DateFormat();
				// kk is the 1 to 24 hour, so a capture at 14:05:09 gets a name ending in
				// _140509.jpg.
				mPhotoFile = new File(
						saveDir,
						DateFormat.format("yyyyMMdd_kkmmss",
								Calendar.getInstance(Locale.CHINA)) + ".jpg");
				// Deleting first means two captures in the same second share a name, and the
				// second replaces the first.
				mPhotoFile.delete();
				if (!mPhotoFile.exists()) {
					try {
						mPhotoFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this.getApplication(), "照片创建失败!",
								Toast.LENGTH_LONG).show();
						// Leaves the switch without starting the camera.
						break;
					}
				}
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mPhotoFile));
				startActivityForResult(intent, CAMERA);

			} else {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, CAMERA);
			}
		}
			break;
		case R.id.button_more: {
			Intent photomanage = new Intent(AlbumActivity.this,
					PhotoManagerActivity.class);
			photomanage.putExtra("album", album);
			photomanage.putExtra("index", 1);
			startActivity(photomanage);
		}
			break;
		case R.id.small_pic_browse: {
			// Looks up the fragment by tag so an instance already held by the manager is reused; a
			// new one is created only if none exists.
			AlbumGridFragment gridFragment = (AlbumGridFragment) fm.findFragmentByTag("grid");
			ft = fm.beginTransaction();
			if (gridFragment == null) {
				gridFragment = AlbumGridFragment.create(album, 1);
			}
			ft.replace(R.id.album_content, gridFragment, "grid");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();
		}
			break;
		case R.id.big_pic_browse: {
			AlbumListFragment listFragment = (AlbumListFragment) fm.findFragmentByTag("list");
			ft = fm.beginTransaction();
			if (listFragment == null) {
				listFragment = AlbumListFragment.create(album, 1);
			}
			ft.replace(R.id.album_content, listFragment, "list");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();
		}
			break;
		
		case R.id.time_pic_browse:{
			
			AlbumTimeFragment timeFragment=(AlbumTimeFragment)fm.findFragmentByTag("time");
			ft=fm.beginTransaction();
			if (timeFragment==null) {
				timeFragment=AlbumTimeFragment.create(album, 1);
			}
			ft.replace(R.id.album_content, timeFragment, "time");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();
			
		}
			break;
		case R.id.updatetime_pic_browse:{
			
			AlbumUpdateTimeFragment updatetimeFragment =(AlbumUpdateTimeFragment)fm.findFragmentByTag("updatetime");
			ft=fm.beginTransaction();
			if (updatetimeFragment==null) {
				updatetimeFragment=AlbumUpdateTimeFragment.create(album, 1);
			}
			ft.replace(R.id.album_content, updatetimeFragment, "updatetime");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();
			
		}
			break;
		case R.id.location_pic_browse:{
			
			AlbumLocationFragment locationFragment =(AlbumLocationFragment)fm.findFragmentByTag("location");
			ft=fm.beginTransaction();
			if (locationFragment==null) {
				locationFragment=AlbumLocationFragment.create(album, 1);
			}
			ft.replace(R.id.album_content, locationFragment, "location");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();
			
		}
			break;
		case R.id.size_pic_browse:{
			
			AlbumSizeFragment sizeFragment =(AlbumSizeFragment)fm.findFragmentByTag("size");
			ft=fm.beginTransaction();
			if (sizeFragment==null) {
				sizeFragment=AlbumSizeFragment.create(album, 1);
			}
			ft.replace(R.id.album_content, sizeFragment, "size");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			popup_menu.dismiss();
			
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses an EXIF date in the default time zone and returns -1 for null or unparsable input;
	 * the ParsePosition overload returns null instead of throwing, so a string missing the colon
	 * separators yields -1.
	 */
	private long getDateTime(final String dateTimeString) {
		long datetime = -1;
		SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		if (dateTimeString != null) {
			ParsePosition pos = new ParsePosition(0);
			try {
				Date d = sFormatter.parse(dateTimeString, pos);
				if (d != null) {
					datetime = d.getTime();
				}
			} catch (final IllegalArgumentException e) {
			}
		}
		return datetime;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA: {
			// No prepared file, so there is nothing to import or delete.
			if (mPhotoFile == null) {
				break;
			}
			boolean copyFailed = false;
			// On any other result the photo is not imported and only the temporary file is deleted.
			if (RESULT_OK == resultCode) {
				BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
				// Only the bounds are decoded; for 3264 by 2448 the factor is min(6, 5) = 5.
				factoryOptions.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(mPhotoFile.getPath(), factoryOptions);
				int targetWidth = 480;
				int targetHeight = 480;

				int photoWidth = factoryOptions.outWidth;
				int photoHeight = factoryOptions.outHeight;
				int scaleFactor = Math.min(photoWidth / targetWidth,
						photoHeight / targetHeight);

				factoryOptions.inJustDecodeBounds = false;
				factoryOptions.inSampleSize = scaleFactor;
				factoryOptions.inPurgeable = true;

				File oldFile = new File(mPhotoFile.getPath());
				// Asks the media scanner to index the captured file.
				refreshAlbum(oldFile);

				long createtime = 0;
				long modifytime = 0;
				double latitude = 0.0, longitude = 0.0;
				try {
					ExifInterface exifInterface = new ExifInterface(
							mPhotoFile.getPath());
					// Falls back to the file's modification time when the EXIF date is missing; if
					// ExifInterface throws, both times stay 0.
					createtime = getDateTime(exifInterface
							.getAttribute(ExifInterface.TAG_DATETIME));
					modifytime = oldFile.lastModified();
					if (createtime == -1) {
						createtime = modifytime;
					}
					float[] gpss = new float[2];
					// getLatLong leaves the array untouched when there is no GPS tag, so the
					// coordinates stay 0.0.
					exifInterface.getLatLong(gpss);
					latitude = gpss[0];
					longitude = gpss[1];
				} catch (IOException e) {
					e.printStackTrace();
				}

				// An empty capture is not recorded, and since copyFailed stays false it is deleted
				// below.
				if (oldFile.length() != 0) {
					try {
						// The copy keeps the capture's file name inside the hidden album folder
						// under DCIM.
						File newFile = new File(Environment
								.getExternalStorageDirectory().getPath()
								+ File.separator
								+ Environment.DIRECTORY_DCIM
								+ File.separator
								+ ".bridera"
								+ File.separator + "album" + File.separator + oldFile.getName());
						// The target is opened first, so a missing album folder fails before the
						// source is opened.
						FileOutputStream fos = new FileOutputStream(newFile);
						FileInputStream fis = new FileInputStream(oldFile);

						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(createtime);

						Size size = MyBitmapUtil.getBitMapSize(oldFile.getPath());
						int max = mPhotoDatabase.findMaxNumber();
						// max + 1 orders the new photo after every existing one.
						int position = max + 1;

						// The record is written before the bytes are copied; the inner catch
						// removes it by the new path if copying fails.
						mPhotoDatabase.insertPhoto(newFile.getPath(),
								oldFile.getName(), oldFile.getPath(),
								album.getCreatetime(),
								calendar.getTimeInMillis(),
								Utils.yyyyMM.format(calendar.getTime()),
								createtime, modifytime, size.getHeight(),
								size.getWidth(), oldFile.length(),
								Utils.yMd.format(calendar.getTime()), 0,
								latitude, longitude, null, position);

						// Copies in 100 KB chunks.
						byte[] bt = new byte[1024 * 100];
						try {
							int c;
							while ((c = fis.read(bt)) != -1) {
								fos.write(bt, 0, c);
							}
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
							copyFailed = true;
							mPhotoDatabase.deletePhotoByPath(newFile.getPath());
						} finally {
							fis.close();
							fos.close();
						}
					} catch (Exception e) {
						// Reached when opening a stream, reading the size or inserting fails;
						// copyFailed keeps the captured file.
						e.printStackTrace();
						copyFailed = true;
					}
				}
				// Both services start after every accepted capture, whatever the copy outcome.
				Intent service = new Intent(this, CityService.class);
				startService(service);

				Intent encrypt = new Intent(this, EncryptService.class);
				startService(encrypt);
				if (!copyFailed) {
					mPhotoFile.delete();
				}
			}
			// The capture file is deleted on cancel and on success, and kept only when copying
			// failed.
			if (!copyFailed) {
				mPhotoFile.delete();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the MediaStore row whose _data column equals path; the file itself is not touched.
	 */
	@SuppressWarnings("unused")
	private void deletePhoto(final String path) {
		this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?",
				new String[] { path });
	}

	@SuppressWarnings("unused")
	private void deletePhoto(final boolean restore_photo, final Photo photo) {
		PhotoDatabase mPhotoDatabase = new PhotoDatabase(this);
		mPhotoDatabase.deletePhotoByPath(photo.getPath());
		File oldFile = new File(photo.getPath());
		File newFile = new File(photo.getOldPath());
		if (restore_photo) {
			Utils.i("还原图片");
			try {
				// The parent folder is taken as everything before the last separator of the old
				// path.
				File dir = new File(newFile.getPath().substring(0, newFile.getPath().lastIndexOf(File.separator)));
				if (!dir.exists()) {
					dir.mkdirs();
					Utils.i("原目录不存在，重新创建");
				}

				FileInputStream fis = new FileInputStream(oldFile);
				FileOutputStream fos = new FileOutputStream(newFile);
				byte[] bt = new byte[1024 * 100];
				try {
					int c;
					while ((c = fis.read(bt)) != -1) {
						fos.write(bt, 0, c);
					}
					fos.flush();
					fos.close();
					fis.close();
					// The hidden copy is deleted only after both streams closed without error.
					oldFile.delete();
					refreshAlbum(newFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			oldFile.delete();
		}
	}

	@SuppressLint("InflateParams")
	private void showInputDialog(final String title) {

		final Dialog dialog;
		dialog = new Dialog(this, R.style.holo_dialog);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_sync_info_eidt, null);
		dialog.setContentView(view);
		dialog.show();

		TextView title_two = (TextView) view.findViewById(R.id.title);
		title_two.setText(title);
		final EditText album_name_text = (EditText) view.findViewById(R.id.content);
		album_name_text.setInputType(InputType.TYPE_CLASS_TEXT);
		mAlbumDatebase = new AlbumDatabase(this);
		album_list = new ArrayList<Album>();
		// Loads the existing sub-albums of this album so getMaxID can pick the next id.
		album_list.addAll(mAlbumDatebase.findAllTWOAlbum(album.getCreatetime()));
		view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						int pos = -1;
						String album_name = album_name_text.getText().toString();
						// The trimmed check also rejects whitespace-only input such as three
						// spaces.
						if (TextUtils.isEmpty(album_name)
								|| TextUtils.isEmpty(album_name.trim())) {
							album_name_text.setError(getResources().getString(R.string.album_not_null));
							return;
						} else {
							// Ids 2, 5 and 3 give 5, so the new album gets 6; with no sub-albums
							// it gets 1.
							pos = getMaxID(album_list);
							// The current time becomes the new album's key, which the photo
							// updates below point to.
							Long newCreatetime = System.currentTimeMillis();
							mAlbumDatebase = new AlbumDatabase(AlbumActivity.this);
							mAlbumDatebase.insertAlbumTwo(pos + 1, album_name.trim(),newCreatetime, album.getCreatetime());
							PhotoDatabase mPhotoDatabase = new PhotoDatabase(
									AlbumActivity.this);
							for (Photo photo : mPhotoList) {
								mPhotoDatabase.updatePhotoForAlbum(
										newCreatetime, photo.getId(),
										photo.getPath(), photo.getType());
							}
						}
						dialog.dismiss();
						Intent intent = new Intent(AlbumActivity.this,
								AlbumFolderActivity.class);
						intent.putExtra("album", album);
						startActivity(intent);
						AlbumActivity.this.finish();
					}
				});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Returns the largest id in the list, or 0 when it is empty, by copying the ids into an array
	 * and scanning it once.
	 */
	private int getMaxID(final List<Album> list) {
		if (list.size() > 0) {
			int[] postionarry = new int[list.size()];
			for (int i = 0; i < list.size(); i++)
				postionarry[i] = list.get(i).getId();
			int p = postionarry[0];
			for (int j = 0; j < postionarry.length; j++) {
				if (p < postionarry[j]) {
					p = postionarry[j];
				}
			}
			return p;
		}
		return 0;
	}

	/**
	 * Broadcasts a media-scanner request so the gallery indexes the given file.
	 */
	private void refreshAlbum(final File file) {
		this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(file)));
	}
}
