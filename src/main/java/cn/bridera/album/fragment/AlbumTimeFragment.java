/*
 * Shows one album's photos in time order and, on a background thread, builds one header string per
 * photo from its date, its weekday with the lunar date, and any solar term or festivals. onCreate
 * reads the album and its index from the arguments. onCreateView loads the photos, wires the same
 * tap, long-press and empty-view actions as the size view, and then starts getData. The strings in
 * time line up with list by index, because the worker adds exactly one per photo until it is
 * cancelled. onPause cancels an unfinished task, and onResume reloads and restarts it when the
 * photo count has changed or the last task was cancelled.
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
import cn.bridera.album.adapter.AlbumPhotoTimeAdapter;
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

public class AlbumTimeFragment extends Fragment {
    private static final String ARG_PAGE = "album";
    private GridView mGridView;
    private AlbumPhotoTimeAdapter mAdapter;
    /**
     * Set by getData, which onCreateView calls, so it is non-null by the time onResume and onPause
     * read it.
     */
    private AsyncTask<Void, List, List> mAsyncTask;
    /**
     * Header text per photo, parallel to list; each entry has three parts split by "|": date,
     * weekday with lunar date, and holidays.
     */
    private List<String> time;
    private List<Photo> list;
    private PhotoDatabase newPhotoDatabase; // 数据库处理类
    /**
     * Indexed by DAY_OF_WEEK - 1, so Sunday (1) reads index 0 and Saturday (7) reads index 6; the
     * array needs at least seven entries.
     */
    private String[] weeks;
    private Album album;
    private LunarDatabase mHolidayDatabase;
    int album_index;


    public static AlbumTimeFragment create(Album album,int album_index) {
        AlbumTimeFragment fragment = new AlbumTimeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAGE, album);
        args.putInt("index", album_index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.i("TimeFragment-onCreate");
        newPhotoDatabase = new PhotoDatabase(getActivity());
        time = new ArrayList<String>();
        list = new ArrayList<Photo>();
        mHolidayDatabase = new LunarDatabase(getActivity());
        weeks = getActivity().getResources().getStringArray(R.array.weeks);
        album = (Album) getArguments().getSerializable(ARG_PAGE);
        album_index = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.i("TimeFragment-onCreateView");

        View view = inflater.inflate(R.layout.fragment_album_time, container, false);
        list.clear();
        list.addAll(newPhotoDatabase.findAllPhotosOrderTime(album.getCreatetime()));
        mGridView = (GridView) view.findViewById(R.id.gridview);
        ImageView emptyView_add=(ImageView) view.findViewById(R.id.emptyView_add);
        mGridView.setEmptyView(view.findViewById(R.id.emptyView_add));
        // The adapter holds the same time and list instances that getData and onResume refill.
        mAdapter = new AlbumPhotoTimeAdapter(getActivity(), time, list, getSize());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 类型 1 为视频
                if(list.get(position).getType()==1){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("oneshot", 0);
                    intent.putExtra("configchange", 0);
                    Uri uri = Uri.fromFile(new File(list.get(position).getPath()));
                    intent.setDataAndType(uri,  "video/*");
                    startActivity(intent);
                }else{
                    Intent browseIntent = new Intent(getActivity(), PhotoBrowseActivity.class);
                    browseIntent.putExtra("photos", (Serializable) list);
                    browseIntent.putExtra("album", album);
                    browseIntent.putExtra("index", position);
                    browseIntent.putExtra("album_index", album_index);
                    startActivity(browseIntent);
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent photomanage = new Intent(getActivity(), PhotoManagerActivity.class);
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
                chooseImage.putExtra("album", album.getCreatetime());
                chooseImage.putExtra("postions", album_index);
                startActivity(chooseImage);

            }
        });
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final List<Photo> temp = newPhotoDatabase.findAllPhotosOrderTime(album.getCreatetime());
        // The second test restarts work that onPause cut short, even when the photo count has not
        // changed.
        if (temp.size() != list.size() || mAsyncTask.isCancelled()) {
            list.clear();
            list.addAll(temp);
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the worker, and the loop's isCancelled check ends it early; a
        // cancelled task skips onPostExecute, so time keeps whatever the last progress update
        // copied in.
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

    private void getData() {
        // 异步生成每张照片的日期、农历和节日标题
        // The worker reads a copy of the photos and a context taken here, on the main thread:
        // onResume may refill list, and getActivity() is null once the fragment is detached.
        final List<Photo> photos = new ArrayList<Photo>(list);
        final Context ctx = getActivity().getApplicationContext();
        mAsyncTask = new AsyncTask<Void, List, List>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the worker starts, so headers from an earlier run
                // are never shown against the freshly loaded list.
                time.clear();
            }

            @Override
            protected List doInBackground(Void... params) {
                // This local list shadows the field; the worker builds only this one, and the
                // field is changed only by the main-thread callbacks.
                final List<String> time = new ArrayList<String>();
                long timeInMillis = 0;
                // If the task is cancelled the loop stops, so the result can be shorter than
                // photos.
                for (int i = 0; i < photos.size() && !isCancelled(); i++) {
                    Calendar calendar = Calendar.getInstance();
                    // Long.MIN_VALUE marks a photo with no time; it gets the no-time text with
                    // empty weekday and holiday parts, and timeInMillis is left unchanged.
                    if (photos.get(i).getCreatetime() == Long.MIN_VALUE) {
                        time.add(new StringBuilder(ctx.getString(
                                R.string.no_time_info)).append(
                                "| | ").toString());
                    } else {
                        calendar.setTimeInMillis(photos.get(i).getCreatetime());
                        // Truncating to whole seconds zeroes the milliseconds, and the sets that
                        // follow fix the time at 10:00:00.000. Any two photos from the same day
                        // therefore get the same key; for example, 08:15:30.500 and 21:40:02.120
                        // both become 10:00:00.000.
                        calendar.setTimeInMillis(calendar
                                .getTimeInMillis() / 1000 * 1000);
                        calendar.set(Calendar.HOUR_OF_DAY, 10);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        // Only a change from the previous dated photo starts a new header; a photo
                        // from the same day as the one before gets " | | ", so each day's header
                        // appears once, on its first photo.
                        if (timeInMillis != calendar.getTimeInMillis()) {
                            timeInMillis = calendar.getTimeInMillis();
                            String dateString = "";
                            // Dates in the current year are formatted without the year, and dates
                            // in other years include it.
                            if (calendar.get(Calendar.YEAR) == Calendar
                                    .getInstance().get(Calendar.YEAR)) {
                                dateString = Utils.getM_D(ctx)
                                        .format(calendar.getTime());
                            } else {
                                dateString = Utils.getM_D_Y(ctx)
                                        .format(calendar.getTime());
                            }
                            LunarUtils mLunarUtils = new LunarUtils(
                                    calendar.getTime(), ctx);
                            String weekString = new StringBuilder(
                                    weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1])
                                    .append("(")
                                    .append(mLunarUtils.getLunarMonthString())
                                    .append("月")
                                    .append(mLunarUtils.getSLunarDayString())
                                    .append(")").toString();

                            StringBuffer holidayText = new StringBuffer();

                            String jieqi = mLunarUtils.getTermString2();
                            if (!TextUtils.isEmpty(jieqi)) {
                                holidayText.append(
                                        new StringBuilder(jieqi)
                                                .append(" ")
                                                .toString());
                            }
                            int smonth = calendar.get(Calendar.MONTH);
                            int sdate = calendar.get(Calendar.DATE);
                            int nmonth = mLunarUtils.getLunarMonth();
                            int ndate = mLunarUtils.getLunarDay();
                            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                            Calendar cal = (Calendar) calendar.clone();
                            cal.set(Calendar.DAY_OF_MONTH, 1);
                            int firstDayofWeek = cal.get(Calendar.DAY_OF_WEEK);
                            // Counts which occurrence of this weekday the date is within its
                            // month. With Sunday as the first day of the week, in a month starting
                            // on Wednesday (4), Tuesday the 7th has WEEK_OF_MONTH 2; since 3 < 4
                            // this gives 1, the first Tuesday. Saturday the 4th gives 1 with
                            // nothing subtracted.
                            int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH)
                                    - ((dayOfWeek < firstDayofWeek) ? 1 : 0);
                            final List<String> festival = new ArrayList<String>();
                            // Calendar.MONTH is zero-based, so smonth runs from 0 to 11, while the
                            // lunar month comes from LunarUtils.
                            festival.addAll(mHolidayDatabase.findFestival(smonth, sdate, nmonth, ndate, weekOfMonth, dayOfWeek, Calendar.getInstance().getTimeInMillis(), new String[]{"1"}));
                            for (String item : festival) {
                                holidayText.append(new StringBuilder(String.valueOf(item))
                                        .append(" ").toString());
                            }
                            StringBuffer sb = new StringBuffer();
                            sb.append(new StringBuilder(dateString).append("|")
                                    .toString());
                            sb.append(new StringBuilder(weekString).append("|")
                                    .toString());
                            // The trimmed holiday text is followed by a single space, so the third
                            // part is never empty.
                            sb.append(new StringBuilder(holidayText.toString().trim())
                                    .append(" ").toString());
                            time.add(sb.toString());
                            // Progress is pushed only when a new header is made, so headers fill
                            // in on screen as the worker reaches them.
                            publishProgress(time);
                        } else
                            time.add(" | | ");
                    }
                }
                return time;
            }

            @Override
            protected void onProgressUpdate(List... values) {
                super.onProgressUpdate(values);
                time.clear();
                // The update copies the worker's list into the field on the main thread before the
                // adapter is notified.
                time.addAll(values[0]);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(List result) {
                super.onPostExecute(result);
                time.clear();
                // The complete result replaces whatever the last progress update left in the
                // field.
                time.addAll(result);
                mAdapter.notifyDataSetChanged();
            }
        };
        // The task runs on the thread pool rather than the default serial executor, so it does not
        // wait behind other AsyncTasks.
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int getSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Cell size is worked out the same way as in the size view: the screen width minus 8dp,
        // divided by three.
        return (dm.widthPixels - Utils.dipToPX(getActivity(), 8)) / 3;
    }
}
