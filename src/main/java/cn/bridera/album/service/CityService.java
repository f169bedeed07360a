/*
 * Fills in missing place names for photos. On creation it loads the photos whose city is unset,
 * then reverse-geocodes their coordinates one at a time. Each callback writes province, city,
 * district and street address for the photo whose id was saved before the request, advances index
 * and sends the next request, so one lookup is in flight at a time. The service stops itself when
 * the list is empty or used up, or when no network is available.
 */
package cn.bridera.album.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.List;

public class CityService extends Service implements OnGetGeoCoderResultListener {
	 
	GeoCoder mSearch = null; // 搜索模块
	private PhotoDatabase mPhotoDatabase;
	private int index;
	
	private String  province;
	private String  city;
	private String  district;
	private String address;
	/**
	 * Id of the photo whose lookup is in flight. The callback writes to this id, so a new request
	 * must not go out before the previous one returns.
	 */
	private int id;
	private List<Photo> list;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("msgs", "百度地图初始化和监听");
		mPhotoDatabase = new PhotoDatabase(getApplicationContext());
		list = mPhotoDatabase.findPhotoCityIsNull();
		updateNewPhotoDatabase();
		
	}
	
	private void updateNewPhotoDatabase() {
		// Request setup runs on a pool thread, and an exception there is only logged.
		new AsyncTask<Void, Double, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {					
					Utils.i("获取地理位置");
					getLocationBaidu();					
				} catch(Exception e) {
					Utils.i(e.toString());
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	private void getLocationBaidu() {		
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	
			
		index = 0;	
		// With nothing to look up the service stops before sending any request.
		if(list.size() > 0) {			
			updatePhotoDatabaseCity(index);
		} else {
			this.stopSelf();
		}
		
	}
	
	private void updatePhotoDatabaseCity(int index) {
		if(index >= list.size()) {
			Utils.i("停止服务");	
			this.stopSelf();
		} else {
			Photo photo = list.get(index);			
			id = photo.getId();
			double lati = photo.getLatitude();
			double longi = photo.getLongitude();	
			
			// Without a network no request is sent, so no callback follows and the service stops
			// at this photo.
			if(Utils.isNetworkConnected(this)) {				
				Log.e("msgs", "lati: "+ lati + "  longi: " + longi);
				LatLng ptCenter = new LatLng(lati, longi);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			} else {
				this.stopSelf();
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or empty lookup skips the photo without writing, so its city stays unset and
		// the next creation of the service queries it again.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			//抱歉，未能找到结果
            Log.e("msgs","抱歉，未能找到结果");
			index ++;
			updatePhotoDatabaseCity(index);  
		} else{
				
			province = result.getAddressDetail().province;
			city = result.getAddressDetail().city;
			district = result.getAddressDetail().district;
			// Street and number are joined with no separator.
			address = result.getAddressDetail().street + result.getAddressDetail().streetNumber;
			
			
			mPhotoDatabase.updatePhotoCity(id, province, city, district, address);	
			
			index ++;			
			updatePhotoDatabaseCity(index);
		}
	
		
	}


	@Override
	public void onDestroy() {
		// Releases the geocoder if getLocationBaidu created one.
		if (mSearch != null) {
			mSearch.destroy();
		}
		super.onDestroy();
	}

	/**
	 * This override is empty and doesn't call super, so a repeat start while the service runs
	 * triggers no new pass. The work happens only in onCreate.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
	}

}
