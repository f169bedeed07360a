/*
 * Shows one encrypted album's photos and lets the user add to it, play it, or take a new picture
 * into it. The album arrives as a serialized extra, its createtime acts as the key for every
 * PhotoDatabase query and insert, and the photo lists are reloaded on each resume. One of six
 * fragments fills R.id.album_content, chosen first from the saved browse_mode and later from the
 * popup menu; each swap is a tagged replace added to the back stack. A camera shot goes to a
 * placeholder file, is copied into a hidden DCIM folder, recorded in the database with its EXIF
 * time and location, and then background services are started.
 */
package cn.bridera.album.activity;

import android.content.ContentResolver;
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
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridera.album.R;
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
 * 加密相册三级界面
 * Grid网格、list列表模式显示当前相册下的所有照片，也可以切换成用浏览模式查看相片
 */
public class AlbumThreeActivity extends BaseActivity {

    //调用拍照功能需要
    private static final int CAMERA = 10001; //相机
    //存储拍照生产的图片路径
    String saveDir = Environment.getExternalStorageDirectory().getPath()
            + "/AAA";
    /**
     * Placeholder the camera writes into; set in click before the capture intent and read back in
     * onActivityResult, so it must survive between the two calls.
     */
    private File mPhotoFile;//相机用到

    /**
     * One fragment per browse mode, each built in onCreate for the album with position 3; click
     * looks fragments up by tag instead of using these fields.
     */
    private AlbumGridFragment gridFragment;
    private AlbumListFragment listFragment;
    private AlbumTimeFragment timeFragment;
    private AlbumUpdateTimeFragment updatetimeFragment;
    /**
     * Reused by every popup mode switch in click; onCreate uses its own local transaction instead.
     */
    FragmentTransaction ft;
    private AlbumLocationFragment locationFragment;
    private AlbumSizeFragment sizeFragment;
    private PhotoDatabase mPhotoDatabase;
    /**
     * Filled from findAllByAlbum and checked by the play button, which treats a lone type 1 entry
     * as something to open as video.
     */
    private List<Photo> mList;
    /**
     * Filled from findPhotoByAlbum and handed whole to PhotoPlayActivity as the slideshow list.
     */
    private List<Photo> mPhotoList;

    private TextView head_title;

    private FragmentManager fm;

    private PopupWindow popup_menu;

    private SharedPreferences setting;
    /**
     * Index of the starting fragment: 0 list, 1 grid (the default when no setting is stored), 2
     * time, 3 updatetime, 4 location, anything else size.
     */
    private int browse_mode;

    //接收相册上一级标题
    String before_name = "";
    /**
     * Album this screen shows; its createtime is the key passed to every query and to insertPhoto.
     */
    private Album album;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires the "album" extra: album.getCreatetime() below is called without a null check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_three);

        Intent intent = getIntent();
        this.album = (Album) intent.getSerializableExtra("album");
        before_name = intent.getStringExtra("album_name");

        // Only browse_mode is read here; this screen never writes the setting, so a mode picked
        // from the popup is not remembered next time.
        setting = getSharedPreferences("setting", MODE_PRIVATE);
        browse_mode = setting.getInt("browse_mode", 1);

        mPhotoDatabase = new PhotoDatabase(this);
        mList = new ArrayList<Photo>();
        mPhotoList = new ArrayList<Photo>();
        /**
         * 查询出相册下所有照片
         */
        mList.addAll(mPhotoDatabase.findAllByAlbum(album.getCreatetime()));

        // Both lists are loaded again in onResume, which runs after onCreate, so these first loads
        // are cleared before the screen is shown.
        mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(album.getCreatetime()));

        head_title = (TextView) findViewById(R.id.activity_head_title_textview);
        // Title is the parent's name, a dash, then this album's name, e.g. "Travel-Beach"; a
        // missing "album_name" extra shows as "null-Beach".
        head_title.setText(before_name + "-" + album.getName());

        fm = getSupportFragmentManager();

        // All six fragments are created even though only one is shown; the others just sit in
        // fields.
        listFragment = AlbumListFragment.create(album, 3);
        gridFragment = AlbumGridFragment.create(album, 3);
        timeFragment = AlbumTimeFragment.create(album, 3);
        updatetimeFragment = AlbumUpdateTimeFragment.create(album, 3);
        locationFragment = AlbumLocationFragment.create(album, 3);
        sizeFragment = AlbumSizeFragment.create(album, 3);

        // The fragment's tag ("list", "grid" and so on) must match the tags click searches for, so
        // that a later switch reuses this instance.
        FragmentTransaction ft = fm.beginTransaction();

        if (browse_mode == 0) {
            ft.replace(R.id.album_content, listFragment, "list");
            ft.addToBackStack(null);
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

    }


    /**
     * Reloads both lists every time the screen returns, so photos added by ChoosePhotoActivity or
     * the camera, or changed in PhotoManagerActivity, are seen by the play button.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Clearing first keeps the addAll calls from doubling entries on each resume.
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
     * Back finishes the activity at once instead of reaching the default back handling, so the
     * fragment transactions on the back stack are never popped one by one.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 监听返回键
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                flag = true;
                break;
            default:
                flag = super.onKeyUp(keyCode, event);
                break;
        }
        return flag;
    }


    /**
     * Grid网格、list列表模式显示当前相册下的所有照片，也可以切换成用浏览模式查看相片
     */
    public void click(View v) {
        // The popup mode ids below (small_pic_browse and the rest) call popup_menu.dismiss(), so
        // they expect button_view to have built the popup first.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_view:
                // 切换查看方式
                View contentView = LayoutInflater.from(this).inflate(
                        R.layout.popup_menu, null);
                //窗口的宽度
                int width = Utils.dipToPX(this, 100);
                // The popup is 100dp wide and 240dp tall, converted to pixels for the current
                // screen density.
                popup_menu = new PopupWindow(contentView, width,
                        Utils.dipToPX(this, 240));
                // An empty background together with focusable lets the popup take key and touch
                // events and close when the user touches outside it.
                popup_menu.setBackgroundDrawable(new BitmapDrawable());
                popup_menu.setFocusable(true);
                View more_menu = findViewById(R.id.activity_header);
                //保存相册按钮位置数组
                int[] locations = new int[2];
                // Fills locations with the header's x and y in the window, which the
                // showAtLocation call uses as its offsets.
                more_menu.getLocationInWindow(locations);
                //在指定的位置显示PopupWindow窗口
                popup_menu.showAtLocation(more_menu, Gravity.TOP | Gravity.RIGHT,
                        -locations[0], locations[1]
                                + Utils.dipToPX(this, 45));
                break;
            case R.id.button_add:
            case R.id.emptyView_add:
                // 添加照片
                Intent chooseImage = new Intent(this, ChoosePhotoActivity.class);
                // ChoosePhotoActivity gets only the album's createtime key and position 3, not the
                // Album object.
                chooseImage.putExtra("album", album.getCreatetime());
                chooseImage.putExtra("postions", 3);
                startActivity(chooseImage);
                break;
            case R.id.button_play:
                //幻灯片播放相册中的照片
                if (mList.size() < 1 || mPhotoList.size() < 1) {
                    Utils.toast(this, R.string.please_add_photo_first);
                } else {
                    if (mList.size() == 1 && mList.get(0).getType() == 1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", 0);
                        intent.putExtra("configchange", 0);
                        Uri uri = Uri.fromFile(new File(mList.get(0).getPath()));
                        intent.setDataAndType(uri, "video/*");
                        startActivity(intent);
                    } else {
                        // The slideshow gets the whole mPhotoList and starts at index 0; it is
                        // passed as Serializable, so Photo must be serializable.
                        Intent intent = new Intent(this, PhotoPlayActivity.class);
                        intent.putExtra("photos", (Serializable) mPhotoList);
                        intent.putExtra("index", 0);
                        intent.putExtra("postions", 3);
                        startActivity(intent);
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    }
                }
                break;
            case R.id.button_camera:
                // With storage mounted, the camera is told to write into a new file under saveDir;
                // without it, the intent carries no EXTRA_OUTPUT and mPhotoFile keeps whatever it
                // held before.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    File savePath = new File(saveDir);
                    if (!savePath.exists()) {
                        savePath.mkdirs();
                    }
                    // The file name follows the pattern yyyyMMdd_kkmmss plus ".jpg", taken from a
                    // Calendar in the China locale.
                    DateFormat df = new DateFormat();
                    // kk is the 24-hour clock field, so photos twelve hours apart get different names.
                    String img_name = df.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    mPhotoFile = new File(saveDir, img_name);
                    // Deleting first and then creating leaves an empty file under that name, even
                    // if a file with the same timestamp name already existed.
                    mPhotoFile.delete();
                    if (!mPhotoFile.exists()) {
                        try {
                            mPhotoFile.createNewFile();
                        } catch (IOException e) {
                            // If the placeholder can't be created, a toast is shown and the camera
                            // is never launched.
                            e.printStackTrace();
                            Toast.makeText(getApplication(), "照片创建失败!",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    Intent intent_1 = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent_1.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(mPhotoFile));
                    // The result comes back in onActivityResult under the CAMERA request code.
                    startActivityForResult(intent_1, CAMERA);
                } else {
                    Intent intent_1 = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent_1, CAMERA);
                }
                break;
            case R.id.button_more:
                Intent photomanage = new Intent(this, PhotoManagerActivity.class);
                // Unlike ChoosePhotoActivity, the manager gets the whole Album object, with index
                // 3.
                photomanage.putExtra("album", album);
                photomanage.putExtra("index", 3);
                startActivity(photomanage);
                break;
            case R.id.small_pic_browse:

                // Grid网格模式
                AlbumGridFragment gridFragment = (AlbumGridFragment) fm.findFragmentByTag("grid");
                ft = fm.beginTransaction();
                if (null == gridFragment) {
                    gridFragment = AlbumGridFragment.create(album, 3);
                }
                ft.replace(R.id.album_content, gridFragment, "grid");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                popup_menu.dismiss();
                break;
            case R.id.big_pic_browse:
                // list列表模式
                AlbumListFragment listFragment = (AlbumListFragment) fm.findFragmentByTag("list");
                ft = fm.beginTransaction();
                if (null == listFragment) {
                    listFragment = AlbumListFragment.create(album, 3);
                }
                ft.replace(R.id.album_content, listFragment, "list");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                popup_menu.dismiss();
                break;
            case R.id.time_pic_browse:
                // 时间轴模式
                AlbumTimeFragment timeFragment = (AlbumTimeFragment) fm.findFragmentByTag("time");
                ft = fm.beginTransaction();
                if (null == timeFragment) {
                    timeFragment = AlbumTimeFragment.create(album, 3);
                }
                ft.replace(R.id.album_content, timeFragment, "time");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                popup_menu.dismiss();
                break;
            case R.id.updatetime_pic_browse:
                // 添加时间轴模式
                AlbumUpdateTimeFragment updatetimeFragment = (AlbumUpdateTimeFragment) fm.findFragmentByTag("updatetime");
                ft = fm.beginTransaction();
                if (null == updatetimeFragment) {
                    updatetimeFragment = AlbumUpdateTimeFragment.create(album, 3);
                }
                ft.replace(R.id.album_content, updatetimeFragment, "updatetime");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                popup_menu.dismiss();
                break;
            case R.id.location_pic_browse:
                // 地点模式
                AlbumLocationFragment locationFragment = (AlbumLocationFragment) fm.findFragmentByTag("location");
                ft = fm.beginTransaction();
                if (null == locationFragment) {
                    locationFragment = AlbumLocationFragment.create(album, 3);
                }
                ft.replace(R.id.album_content, locationFragment, "location");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                popup_menu.dismiss();
                break;
            case R.id.size_pic_browse:
                // 大小模式
                AlbumSizeFragment sizeFragment = (AlbumSizeFragment) fm.findFragmentByTag("size");
                ft = fm.beginTransaction();
                if (null == sizeFragment) {
                    sizeFragment = AlbumSizeFragment.create(album, 3);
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
     * Parses an EXIF DateTime string, colon-separated in the form yyyy:MM:dd HH:mm:ss, into epoch
     * milliseconds using the default time zone. It returns -1 when the string is null or doesn't
     * parse; parse(String, ParsePosition) returns null instead of throwing in that case, and the
     * result stays -1.
     */
    private long getDateTime(String dateTimeString) {
        long result = -1;

        SimpleDateFormat sFormatter = new SimpleDateFormat(
                "yyyy:MM:dd HH:mm:ss");
        if (dateTimeString != null) {
            ParsePosition pos = new ParsePosition(0);
            try {
                Date datetime = sFormatter.parse(dateTimeString, pos);
                if (datetime != null) {
                    result = datetime.getTime();
                }
            } catch (IllegalArgumentException ex) {
            }

        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA:
                // A null mPhotoFile means no placeholder was ever set, so there is nothing to
                // import or remove.
                if (mPhotoFile == null) {
                    break;
                }
                // Set only when the copy or the insert throws; in that case the placeholder is
                // kept on disk.
                boolean copyFailed = false;
                // On cancel, only the delete below runs, removing the empty placeholder.
                if (RESULT_OK == resultCode) {
                    // 获取图片的实际长和宽
                    BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile reads only the header and fills
                    // outWidth and outHeight without allocating pixels.
                    factoryOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mPhotoFile.getPath(), factoryOptions);
                    int width = 480;
                    int height = 480;
                    int imageWidth = factoryOptions.outWidth;
                    int imageHeight = factoryOptions.outHeight;

                    // inSampleSize是缩放比例
                    int scaleFactor = Math.min(imageWidth / width, imageHeight
                            / height);
                    factoryOptions.inJustDecodeBounds = false;
                    factoryOptions.inSampleSize = scaleFactor;
                    factoryOptions.inPurgeable = true;
                    File oldFile = new File(mPhotoFile.getPath());

                    // Asks the media scanner to index the camera file while it still exists.
                    refreshAlbum(oldFile);

                    //获取oldFile图片的拍摄时间
                    long createtime = 0, modifytime = 0;
                    double latitude = 0.0;
                    double longitude = 0.0;
                    try {
                        ExifInterface exifInterface = new ExifInterface(mPhotoFile.getPath());
                        String datetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                        //拍摄时间
                        createtime = getDateTime(datetime);
                        //修改时间
                        modifytime = oldFile.lastModified();
                        if (createtime == -1) {
                            createtime = modifytime;
                        }

                        float[] gs = new float[2];
                        // getLatLong leaves the array unchanged when the photo has no GPS tags, so
                        // latitude and longitude then stay 0.0.
                        exifInterface.getLatLong(gs);
                        //纬度
                        latitude = gs[0];
                        //经度
                        longitude = gs[1];
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // An empty placeholder, meaning the camera wrote nothing, is neither copied
                    // nor recorded.
                    if (oldFile.length() != 0) {
                        try {
                            // The copy keeps the camera file's name inside DCIM/.bridera/album.
                            // By Unix convention the leading dot marks a hidden directory.
                            File newFile = new File(
                                    Environment.getExternalStorageDirectory().getPath()
                                            + File.separator + Environment.DIRECTORY_DCIM + File.separator + ".bridera" + File.separator
                                            + "album" + File.separator + oldFile.getName());
                            FileInputStream fis = null;
                            FileOutputStream fos = null;
                            try {
                                fis = new FileInputStream(oldFile);
                                fos = new FileOutputStream(newFile);
                                // Copies in 100 KB chunks, writing only the readLine bytes
                                // actually read on each pass.
                                byte[] bt = new byte[1024 * 100];
                                int readLine = 0;
                                while ((readLine = fis.read(bt)) != -1) {
                                    fos.write(bt, 0, readLine);

                                }
                                fos.flush();
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                                if (fis != null) {
                                    fis.close();
                                }
                            }
                            Calendar calendar = Calendar.getInstance();
                            // The month and day grouping keys passed to insertPhoto come from the
                            // shooting time, or from lastModified when the photo has no EXIF date.
                            calendar.setTimeInMillis(createtime);
                            //添加到数据库
                            Size size = MyBitmapUtil.getBitMapSize(oldFile.getPath());
                            // The new photo is numbered one past the largest number already
                            // stored, so it sorts after every existing photo.
                            int sort = mPhotoDatabase.findMaxNumber() + 1;
                            // The record stores the hidden copy's path, the camera file's name and
                            // original path, the album key, the shooting time, month and day keys
                            // from the Utils formats, pixel height and width, byte length and the
                            // GPS position.
                            mPhotoDatabase.insertPhoto(newFile.getPath(), oldFile.getName(), oldFile.getPath(), album.getCreatetime()
                                    , calendar.getTimeInMillis(), Utils.yyyyMM.format(calendar.getTime())
                                    , createtime, modifytime, size.getHeight(), size.getWidth(), oldFile.length(), Utils.yMd.format(calendar.getTime()), 0, latitude, longitude, null, sort);

                        } catch (Exception e) {
                            // Any failure while copying or inserting is caught here, so the
                            // services below still start.
                            e.printStackTrace();
                            copyFailed = true;
                        }
                    }

                    // CityService and EncryptService are started after every successful capture,
                    // whether or not the copy succeeded.
                    Intent serviceCity = new Intent(this, CityService.class);
                    startService(serviceCity);
                    Intent serviceEncrypt = new Intent(this, EncryptService.class);
                    startService(serviceEncrypt);
                    if (!copyFailed) {
                        mPhotoFile.delete();
                    }
                }
                // Also reached on cancel, when copyFailed is still false, so the empty placeholder
                // is removed.
                if (!copyFailed) {
                    mPhotoFile.delete();
                }
                break;
        }

    }

    // 删除媒体库中的图片记录
    private void deletePhoto(String path) {
        // Removes the MediaStore row whose DATA column equals the given path; the file itself is
        // not touched.
        ContentResolver resolver = getContentResolver();
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + " = ?", new String[]{path});
    }

    // 删除、还原图片
    private void deletePhoto(boolean restore_photo, Photo photo) {

        // The database row is removed first, before any file work, keyed on the photo's current
        // path.
        PhotoDatabase mPhotoDatabase = new PhotoDatabase(this);
        mPhotoDatabase.deletePhotoByPath(photo.getPath());
        File oldFile = new File(photo.getPath());
        File newFile = new File(photo.getOldPath());
        // When restoring, the file is copied back to its old path and the current copy is deleted
        // only after the copy finishes; otherwise the file is simply deleted.
        if (restore_photo) {
            Utils.i("还原图片");

            try {
                //先判断原目录是否存在
                File parentFile = new File(newFile.getPath().substring(0, newFile.getPath().lastIndexOf(File.separator)));
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                    Utils.i("原目录不存在，重新创建");
                }
                FileInputStream fis = new FileInputStream(oldFile);
                FileOutputStream fos = new FileOutputStream(newFile);
                byte[] bt = new byte[1024 * 100];
                int readLine = 0;
                while ((readLine = fis.read(bt)) != -1) {
                    fos.write(bt, 0, readLine);
                }
                fos.flush();
                fos.close();
                fis.close();
                oldFile.delete();
                //单张还原
                refreshAlbum(newFile);
            } catch (Exception e) {
                // If the copy fails, the exception is only printed; the row is already gone and
                // the file stays at its current path.
                e.printStackTrace();
            }
        } else {
            oldFile.delete();
        }
    }

    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE for one file so the system media library adds or
     * updates it.
     */
    private void refreshAlbum(final File file) {
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));
    }

}
