/*
 * Keeps a photo database in step with the device's images, then fills in place names for them. On
 * creation the service scans the media store on a pool thread, inserting each existing, non-empty
 * image whose path matches one of two folder fragments and not yet stored, then asks the database
 * to delete invalid entries. Back on the main thread it loads rows without a city and
 * reverse-geocodes them one at a time: each geocoder callback stores the address, advances the
 * shared index and starts the next lookup. The service stops itself when the list is empty or used
 * up, or the network is down.
 */
package cn.bridera.album.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import cn.bridera.album.database.NewPhotoDatabase;
import cn.bridera.album.domian.NewPhoto;
import cn.bridera.album.util.Utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新数据库的服务
 * 1. 遍历系统图片，将图片的路径和经纬度写入数据库中
 * 2. 获取经纬度对应的地址信息，并更新数据库
 */
public class UpdateNewPhotoService extends Service implements
        OnGetGeoCoderResultListener {

    /**
     * Path fragments matched with LIKE wildcards in insertNewPhoto; an image is scanned when its
     * path contains either one.
     */
    private String chinese_camera = "相机";
    private String camera = "DCIM";
    /**
     * Position in list of the photo whose reverse-geocode request is in flight; reset in
     * getLocationBaidu and advanced only in onGetReverseGeoCodeResult, so one request is
     * outstanding at a time.
     */
    private int index;// 当前处理的图片下标
    private List<NewPhoto> list;
    /**
     * Created in getLocationBaidu after the scan finishes, so it stays null until then; released
     * in onDestroy.
     */
    private GeoCoder mSearch = null;
    private NewPhotoDatabase newPhotoDatabase;

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: returning null refuses any binding.
        return null;
    }

    @Override
    public void onDestroy() {
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.i("===============开始服务===============");
        newPhotoDatabase = new NewPhotoDatabase(this);
        list = new ArrayList<NewPhoto>();
        // The update runs from onCreate, so it happens once per service instance; further start
        // requests to a running instance do not rerun it.
        updateNewPhotoDatabase();
    }


    /**
     * 更新数据库，将所有图片信息写入数据库中
     */
    private void updateNewPhotoDatabase() {
        // Scanning and deletion run on the thread pool; geocoding starts in onPostExecute on the
        // main thread, only after both have finished.
        new AsyncTask<Void, Double, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Any exception is only logged; onPostExecute still runs, so geocoding proceeds
                // over whatever rows were written.
                try {
                    Utils.i("遍历系统图片");
                    insertNewPhoto();
                    Utils.i("删除无效图片");
                    newPhotoDatabase.deleteAllVoidNewPhoto();
                } catch (Exception e) {
                    Utils.i(e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    Utils.i("获取地理位置");
                    getLocationBaidu();
                } catch (Exception e) {
                    Utils.i(e.toString());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 将图片路劲写入数据库中
     */
    private void insertNewPhoto() {
        // Path and id locate the file and its thumbnail; the remaining columns are copied onto the
        // new record.
        String[] projection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            Media.LATITUDE, Media.LONGITUDE,
            Media.DATE_TAKEN,
            Media.DATE_MODIFIED,
            Media.BUCKET_DISPLAY_NAME
        };
        // Newest DATE_TAKEN first. For a path such as /sdcard/DCIM/a.jpg the second pattern
        // matches; a path containing neither fragment is never read.
        final Cursor cursor = getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            "_data like ?  or _data like ?", new String[]{"%" + chinese_camera + "%", "%" + camera + "%"}, Media.DATE_TAKEN
                + " desc");
        Utils.i("插入" + cursor.getCount() + "条数据");
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor
                .getColumnIndex(MediaStore.Images.Media.DATA));
            // Rows whose file is gone or zero bytes are skipped, and paths already in the database
            // are not touched, so a rerun only adds new photos and never refreshes old rows.
            if (new File(path).exists() && new File(path).length() != 0) {
                NewPhoto newPhoto = newPhotoDatabase
                    .findNewPhotoByPath(path);
                if (newPhoto == null) {
                    NewPhoto mNewPhoto = new NewPhoto();
                    mNewPhoto.setPath(path);
                    int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Images.Media._ID));

                    // The thumbnail is looked up by image id; if the system has none, the
                    // thumbnail field stays unset.
                    String[] thumbProj = {MediaStore.Images.Media.DATA};
                    Cursor thumbCur = getContentResolver().query(
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbProj, "image_id=?",
                        new String[]{"" + id}, null);

                    if (thumbCur != null && thumbCur.getCount() > 0) {
                        thumbCur.moveToFirst();
                        String thumbPath = thumbCur.getString(thumbCur
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                        mNewPhoto.setThumbnail(thumbPath);
                    }
                    // Closed whether or not a row was found.
                    if (thumbCur != null) {
                        thumbCur.close();
                    }
                    double latitude = cursor.getDouble(cursor
                        .getColumnIndex(Media.LATITUDE));
                    double longitude = cursor.getDouble(cursor
                        .getColumnIndex(Media.LONGITUDE));
                    long datetaken = cursor.getLong(cursor
                        .getColumnIndex(Media.DATE_TAKEN));
                    long modify = cursor.getLong(cursor
                        .getColumnIndex(Media.DATE_MODIFIED));
                    String bucket = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    mNewPhoto.setLatitude(latitude);
                    mNewPhoto.setLongitude(longitude);
                    mNewPhoto.setType(0);
                    mNewPhoto.setDatetaken(datetaken);
                    mNewPhoto.setModify(modify);
                    mNewPhoto.setBucket(bucket);
                    newPhotoDatabase.insertNewPhoto(mNewPhoto);
                }
            }
        }
        cursor.close();

    }

    /**
     * 通过百度地图获取拍照的地址
     */
    private void getLocationBaidu() {
        // Only rows the database returns as having no city are geocoded, so photos resolved
        // earlier are not requested again.
        list = newPhotoDatabase.findNewPhotoCityIsNull();
        Utils.i("有" + list.size() + "条数据需要更新");
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        index = 0;
        if (list.size() > 0) {
            getLocation(index, list);
        } else {
            Utils.i("===============结束服务===============");
            stopSelf();
        }
    }

    /**
     * Sends one asynchronous request for list[index]; the reply arrives in
     * onGetReverseGeoCodeResult, which calls back here with index + 1. With three rows, requests
     * go out for 0, 1 and 2, and the call with 3 stops the service. The parameters shadow the
     * fields of the same names, and callers pass those fields.
     */
    private void getLocation(int index, List<NewPhoto> list) {
        if (index >= list.size()) {
            Utils.i("===============结束服务===============");
            stopSelf();
        } else {
            NewPhoto newPhoto = list.get(index);
            double lati = newPhoto.getLatitude();
            double longi = newPhoto.getLongitude();
            Utils.i("lati: " + lati + "  longi: " + longi);
            // Losing the network mid-way stops the service; rows not yet reached keep their empty
            // address for a later run.
            if (Utils.isNetworkConnected(UpdateNewPhotoService.this)) {
                LatLng ptCenter = new LatLng(lati, longi);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(ptCenter));
            } else {
                Utils.i("===============结束服务===============");
                stopSelf();
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A missing or failed result skips the photo without writing, so its stored address fields
        // stay as they were.
        if (result == null
            || result.error != SearchResult.ERRORNO.NO_ERROR) {
            index++;
            getLocation(index, list);
        } else {
            // The shared index still points at the photo whose request produced this result,
            // because it only moves after the result is handled.
            NewPhoto newPhoto = list.get(index);
            newPhoto.setProvince(result.getAddressDetail().province);
            newPhoto.setCity(result.getAddressDetail().city);
            newPhoto.setStreet(result.getAddressDetail().street);
            newPhoto.setStreetnumber(result.getAddressDetail().streetNumber);
            newPhoto.setAddress(result.getAddress());
            newPhotoDatabase.updateNewPhoto(newPhoto);
            index++;
            getLocation(index, list);
        }
    }


}
