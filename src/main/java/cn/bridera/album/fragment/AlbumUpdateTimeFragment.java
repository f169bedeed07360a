/*
 * Shows one album's photos in a grid ordered by the time they were added, with a header string for
 * each photo that is built on a background task. onCreate reads the album and its index from the
 * arguments and opens the photo and lunar databases. onCreateView loads the photos and wires taps
 * to a video player or the photo browser, long presses to the manager screen, and the empty view
 * to the photo chooser, then starts getData. getData fills the shared time list in step with list.
 * onPause cancels that task, and onResume reloads and restarts it when needed.
 */
package cn.bridera.album.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.bridera.album.R;
import cn.bridera.album.activity.ChoosePhotoActivity;
import cn.bridera.album.activity.PhotoBrowseActivity;
import cn.bridera.album.activity.PhotoManagerActivity;
import cn.bridera.album.adapter.AlbumPhotoUpdateTimeAdapter;
import cn.bridera.album.database.LunarDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.LunarUtils;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 按导入手机时间排序的相册
 */
public class AlbumUpdateTimeFragment extends Fragment {
	
	private static final String ARG_PAGE = "album";
	private PhotoDatabase newPhotoDatabase;
	/**
	 * Header strings kept index-aligned with list. The first photo of a new day gets
	 * "date|weekday(lunar)|festivals ", later photos of the same day get " | | ", and a photo with
	 * no time gets the no-time text plus "| | ".
	 */
	private List<String>time;
	private List<Photo>list;
	private AlbumPhotoUpdateTimeAdapter mAdapter;
	private String[]weeks;
	private LunarDatabase mHolidayDatabase;
	private Album album;
	private GridView mGridView;
	/**
	 * Passed on to the browse, manager and chooser screens under the keys "album_index", "index"
	 * and "postions".
	 */
	int album_index;
	public AlbumUpdateTimeFragment() {

	}

	/**
	 * The keys "album" and "index" must match the ones read in onCreate.
	 */
	public static AlbumUpdateTimeFragment create(Album album,int album_index) {
        AlbumUpdateTimeFragment fragment = new AlbumUpdateTimeFragment();
        Bundle args = new Bundle();
        args.putSerializable("album", album);
        args.putInt("index", album_index);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.i("TimeFragment-onCreate");
		newPhotoDatabase = new PhotoDatabase(getActivity());
		time=new ArrayList<>();
		list=new ArrayList<>();
		mHolidayDatabase = new LunarDatabase(getActivity());
		weeks=getActivity().getResources().getStringArray(R.array.weeks);
		// The arguments must have been set by create; otherwise getArguments returns null and this
		// line throws.
		album=(Album) getArguments().getSerializable("album");
		album_index=getArguments().getInt("index");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.i("TimeFragment-onCreateView");
		View view=inflater.inflate(R.layout.fragment_album_time, container, false);
		list.clear();
		// The list is cleared first because onCreateView can run again for the same fragment
		// instance, whose list survives.
		list.addAll(newPhotoDatabase.findAllPhotosOrderAddTime(album.getCreatetime()));
		mGridView=(GridView) view.findViewById(R.id.gridview);
		ImageView emptyView_add = (ImageView) view.findViewById(R.id.emptyView_add);
		mGridView.setEmptyView(view.findViewById(R.id.emptyView_add));
		// The adapter holds these same time and list instances, so they are only ever changed in
		// place and never reassigned.
		mAdapter=new AlbumPhotoUpdateTimeAdapter(getActivity(),time,list,getSize());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 1 is played as a video through any ACTION_VIEW handler using a file Uri;
				// every other type opens the in-app browser.
				if(list.get(position).getType()==1){
					Intent intent = new Intent(Intent.ACTION_VIEW); 
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				    intent.putExtra("oneshot", 0);  
				    intent.putExtra("configchange", 0); 
				    Uri uri = Uri.fromFile(new File(list.get(position).getPath())); 
				    intent.setDataAndType(uri, "video/*");
				    startActivity(intent);
				}else{
					Intent browseIntent = new Intent(getActivity(), PhotoBrowseActivity.class);
					// The whole list is sent to the browser along with the tapped position.
					browseIntent.putExtra("photos", (Serializable)list);
					browseIntent.putExtra("album", album);
					browseIntent.putExtra("index", position);
					browseIntent.putExtra("album_index", album_index);
					startActivity(browseIntent);
				}
			}
        });
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Intent photomanage = new Intent(getActivity(),PhotoManagerActivity.class);
						photomanage.putExtra("album", album);
						photomanage.putExtra("position", position);
						photomanage.putExtra("index", album_index);
						startActivity(photomanage);
						return true;
					}
        });
		emptyView_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent chooseImage = new Intent(getActivity(), ChoosePhotoActivity.class); 
				// The chooser gets the album's create time, which is also the key used to query
				// this album's photos.
				chooseImage.putExtra("album", album.getCreatetime());
				chooseImage.putExtra("postions", album_index);	
				startActivity(chooseImage);
			}
		});
		getData();	
		return view;
	}

	/**
	 * Assigned only in getData, which onCreateView calls, so onResume and onPause depend on
	 * onCreateView having run first.
	 */
	private AsyncTask<Void, List, List> mAsyncTask;
	@Override
	public void onResume() {
		super.onResume();
		List<Photo> temp=newPhotoDatabase.findAllPhotosOrderAddTime(album.getCreatetime());
		// Headers are rebuilt when the photo count changed since the list was last loaded, or when
		// onPause cut the header task short.
		if(temp.size()!=list.size() || mAsyncTask.isCancelled()){
			list.clear();
			list.addAll(temp);
			getData();
		}
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// doInBackground checks isCancelled before each photo, so the worker stops at the next
		// photo. Once cancelled, onPostExecute is not called, so time keeps only the last
		// published snapshot.
		if (mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mAsyncTask.cancel(true);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Utils.i("onSaveInstanceState");
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
	    super.onViewStateRestored(savedInstanceState);
	    Utils.i("onViewStateRestored");
	}
	
	//异步处理逻辑。AsyncTask  
	private void getData(){
		// The worker reads a copy of the photos and a context taken here, on the main thread:
		// onResume may refill list, and getActivity() is null once the fragment is detached.
		final List<Photo> photos = new ArrayList<Photo>(list);
		final Context ctx = getActivity().getApplicationContext();
		mAsyncTask=new AsyncTask<Void, List, List>() {   
            @Override  
            protected void onPreExecute() {   
                super.onPreExecute();  
                // Runs on the UI thread before the worker starts, so the grid shows no headers
                // until the first progress update.
                time.clear();
            }   
  
            @Override  
            protected List doInBackground(Void... params) {  
            	// This local list shadows the field; the field is the adapter's list and is only
            	// touched on the UI thread, in onProgressUpdate and onPostExecute.
            	List<String>time=new ArrayList<>();
            	// Holds the normalized time of the last day that got a header. It starts at 0, so
            	// the first dated photo normally gets one.
            	long timeInMillis = 0;
                for (int i = 0; i < photos.size() && !isCancelled(); i++) {
                	Calendar calendar = Calendar.getInstance();
					// Long.MIN_VALUE marks a photo without an add time. Such a photo leaves
					// timeInMillis unchanged, so a following photo from the previous dated day
					// still gets " | | ".
					if(photos.get(i).getAddTime() == Long.MIN_VALUE){
						time.add(ctx.getString(R.string.no_time_info)+"| | ");
					}else{
						calendar.setTimeInMillis(photos.get(i).getAddTime());
						// Milliseconds are dropped here, then the hour is set to 10 and the
						// minutes and seconds to 0. This maps every time on one calendar day to
						// the same value: for example, 08:15:30.250 and 21:02:00 on the same day
						// both become 10:00:00.000.
						calendar.setTimeInMillis((calendar.getTimeInMillis()/1000)*1000);
						calendar.set(Calendar.HOUR_OF_DAY, 10);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						if(timeInMillis != calendar.getTimeInMillis()){
							timeInMillis = calendar.getTimeInMillis();
							String dateText;
							// The year is left out for dates in the current year.
							if(calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)){
								dateText=Utils.getM_D(ctx).format(calendar.getTime());
							}else{
								dateText=Utils.getM_D_Y(ctx).format(calendar.getTime());
							}
							LunarUtils  mLunarUtils=new LunarUtils(calendar.getTime(), ctx);
							// DAY_OF_WEEK runs from 1 for Sunday to 7, so the weeks array must
							// have seven entries starting with Sunday.
							String weekText=weeks[calendar.get(Calendar.DAY_OF_WEEK)-1]+"("+mLunarUtils.getLunarMonthString()+"月"+
									mLunarUtils.getSLunarDayString()+")";
							StringBuffer str3=new StringBuffer();
							   
							// 如果该日属于二十四节气，则显示二十四节气
							String jieqi = mLunarUtils.getTermString2();
							if(!TextUtils.isEmpty(jieqi)){
							   str3.append(jieqi+" ");
							}
							
							int smonth = calendar.get(Calendar.MONTH);// 公历月   0-11
							int sdate  = calendar.get(Calendar.DATE);//公历日  1-31
							int nmonth = mLunarUtils.getLunarMonth();//农历月  1-12
							int ndate  = mLunarUtils.getLunarDay();//农历日 1-30
							int day    = calendar.get(Calendar.DAY_OF_WEEK);//星期  1-7
							Calendar cal = (Calendar)calendar.clone();
							cal.set(Calendar.DATE, 1);
							int firstDayofWeek = cal.get(Calendar.DAY_OF_WEEK);//某月第一天为星期几  
							int week = calendar.get(Calendar.WEEK_OF_MONTH);//获取是第几周
							// This turns the calendar row into the count of this weekday within
							// the month, assuming weeks start on Sunday. Example: if the 1st is a
							// Wednesday (4), Monday the 6th is in row 2 and becomes week 1, the
							// first Monday. Wednesday the 8th stays week 2, the second Wednesday.
							if(day < firstDayofWeek){
								week -=1;
							}
							List<String> sqlStrNeed = new ArrayList<String>();
							sqlStrNeed.add("1");
												
							List<String> hdays = new ArrayList<String>();		
							// The solar month passed here is 0-based, while the lunar month is
							// 1-based. Any returned festival names are appended after the solar
							// term, separated by spaces.
							hdays.addAll(mHolidayDatabase.findFestival(smonth, sdate, nmonth, ndate, week, day, Calendar.getInstance().getTimeInMillis(),sqlStrNeed.toArray(new String[0])));
		
							for(String temp:hdays){
								str3.append(temp+" ");	
							}
							StringBuffer sb = new StringBuffer();
							sb.append(dateText+"|");
							sb.append(weekText+"|");
							// When there is no term or festival, the third field is a single
							// space.
							sb.append(str3.toString().trim()+" ");
							time.add(sb.toString());
							// The whole list built so far is published each time a new day header
							// is added, and onProgressUpdate replaces the field's contents with
							// it. The finished list, with the last day's entries, is returned.
							publishProgress(time);				
						}else{
							time.add(" | | ");
						}
					}
                
				}
                return time;
            }  
            
            @Override  
            protected void onProgressUpdate(List... values) {  
                super.onProgressUpdate(values);  
               
                // Runs on the UI thread and copies the snapshot into the field. Until the task
                // ends, time can be shorter than list.
                time.clear();
                time.addAll(values[0]);
                mAdapter.notifyDataSetChanged();
            }  
  
            @Override  
            protected void onPostExecute(List result) {   
                super.onPostExecute(result);  
                // The final result replaces the headers, adding the " | | " entries for photos
                // after the last new day.
                time.clear();
                time.addAll(result);
                mAdapter.notifyDataSetChanged();
            }   
        };  
        // 执行  
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
	}
	
	private int getSize(){
		DisplayMetrics dm=new DisplayMetrics();
		 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		 // The screen width minus Utils.dipToPX(8) is split into thirds. For example, a width of
		 // 1080 with 24 px removed gives (1080 - 24) / 3 = 352.
		 return (dm.widthPixels-(Utils.dipToPX(getActivity(), 8.0F)))/3;
	}
}
