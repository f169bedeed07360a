/*
 * Shows new photos in a grid, ordered by NewPhotoDatabase.findAllNewPhotoOrderTime, with a header
 * string per photo built off the main thread. Both the photo list and the header list time are
 * shared with TimeAdapter and are only ever changed in place. getData snapshots the photos and
 * starts an AsyncTask that builds one header per photo. onPause cancels an unfinished task, and
 * onResume starts a new one when the task was cancelled or the photo count changed.
 */
package cn.bridera.album.fragment.sub;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.TimeAdapter;
import cn.bridera.album.database.LunarDatabase;
import cn.bridera.album.database.NewPhotoDatabase;
import cn.bridera.album.domian.NewPhoto;
import cn.bridera.album.util.LunarUtils;
import cn.bridera.album.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 新照片--按时间：手机里的新照片按拍摄日期分组，新的在前
 */
public class TimeFragment extends Fragment {
	private GridView mGridView;
	private TimeAdapter mAdapter;
	/**
	 * The current header task. Its cancelled state tells onResume that the headers must be
	 * rebuilt.
	 */
	private AsyncTask<Void, List, List> mAsyncTask;
	/**
	 * Holds one entry per photo, in the same order as list. It is written only on the main thread,
	 * in onPreExecute and onPostExecute.
	 */
	private List<String> time;
	private List<NewPhoto> list;
	private NewPhotoDatabase newPhotoDatabase;
	private LunarDatabase mHolidayDatabase;
	private String[] weeks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newPhotoDatabase = new NewPhotoDatabase(getActivity());
		mHolidayDatabase = new LunarDatabase(getActivity());
		weeks = getActivity().getResources().getStringArray(R.array.weeks);
		time = new ArrayList<String>();
		list = new ArrayList<NewPhoto>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newphoto_time, container, false);
		list.clear();
		list.addAll(newPhotoDatabase.findAllNewPhotoOrderTime());
		mGridView = (GridView) view.findViewById(R.id.gridview);
		mGridView.setEmptyView(view.findViewById(R.id.empty_view));
		mAdapter = new TimeAdapter(getActivity(), time, list, getSize());
		mGridView.setAdapter(mAdapter);
		getData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 服务更新了数据库时重新加载
		List<NewPhoto> temp = newPhotoDatabase.findAllNewPhotoOrderTime();
		// Rebuilds only when the number of photos differs or the last header task was cancelled by
		// onPause.
		if (temp.size() != list.size() || (mAsyncTask != null && mAsyncTask.isCancelled())) {
			list.clear();
			list.addAll(temp);
			getData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAsyncTask != null && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mAsyncTask.cancel(true);
		}
	}

	/**
	 * 异步生成每天的标题：日期|星期(农历)|节气 节日
	 */
	private void getData() {
		if (mAsyncTask != null) {
			// Cancels the earlier task, because a cancelled AsyncTask skips onPostExecute and so
			// cannot overwrite the newer headers.
			mAsyncTask.cancel(true);
		}
		// Copied so the background loop reads a snapshot while the main thread may clear and
		// refill list.
		final List<NewPhoto> photos = new ArrayList<NewPhoto>(list);
		// Resources and the current year are read here on the main thread, before the task starts.
		final String noTime = getString(R.string.no_time_info);
		final Context ctx = getActivity().getApplicationContext();
		final String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		mAsyncTask = new AsyncTask<Void, List, List>() {
			@Override
			protected void onPreExecute() {
				// Clears the old headers first; the grid shows no headers until the new result
				// arrives.
				time.clear();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			protected List doInBackground(Void... params) {
				List<String> time = new ArrayList<String>();
				long timeInMillis = 0;
				// isCancelled ends the loop early after cancel(true), and the partial result is
				// then dropped.
				for (int i = 0; i < photos.size() && !isCancelled(); i++) {
					long datetaken = photos.get(i).getDatetaken();
					if (datetaken <= 0) {
						// A photo without a positive taken time gets the no-time label, with empty
						// weekday and holiday fields.
						time.add(noTime + "| | ");
						continue;
					}
					Calendar calendar = Calendar.getInstance();
					// Cuts to whole seconds so the millisecond field is zero, then sets 10:00:00,
					// so every photo of one day yields the same instant.
					calendar.setTimeInMillis(datetaken / 1000 * 1000);
					calendar.set(Calendar.HOUR_OF_DAY, 10);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					// A photo on the same day as the last dated photo gets a blank header, so only
					// the first of a run shows a title. Undated photos do not reset timeInMillis.
					if (timeInMillis == calendar.getTimeInMillis()) {
						time.add(" | | ");
						continue;
					}
					timeInMillis = calendar.getTimeInMillis();
					// The year is left out for dates in the current year (M_D) and shown otherwise
					// (M_D_Y).
					String dateString = String.valueOf(calendar.get(Calendar.YEAR)).equals(thisYear)
							? Utils.getM_D(ctx).format(calendar.getTime())
							: Utils.getM_D_Y(ctx).format(calendar.getTime());
					LunarUtils lunar = new LunarUtils(calendar.getTime(), ctx);
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus 1 when indexing
					// weeks.
					String weekString = weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1] + "("
							+ lunar.getLunarMonthString() + "月" + lunar.getSLunarDayString() + ")";
					StringBuilder holiday = new StringBuilder();
					String jieqi = lunar.getTermString2();
					if (!TextUtils.isEmpty(jieqi)) {
						holiday.append(jieqi).append(" ");
					}
					int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
					Calendar first = (Calendar) calendar.clone();
					first.set(Calendar.DAY_OF_MONTH, 1);
					// Gives which occurrence of this weekday in the month the date is. With weeks
					// starting on Sunday and the 1st on a Wednesday (4), Monday the 6th is in
					// WEEK_OF_MONTH 2; since 2 < 4, one is subtracted, giving the first Monday.
					int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH)
							- ((dayOfWeek < first.get(Calendar.DAY_OF_WEEK)) ? 1 : 0);
					for (String item : mHolidayDatabase.findFestival(calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DATE), lunar.getLunarMonth(), lunar.getLunarDay(), weekOfMonth,
							dayOfWeek, System.currentTimeMillis(), new String[] { "1" })) {
						holiday.append(item).append(" ");
					}
					// Three fields joined by '|'. The holiday text is trimmed, then a single
					// trailing space is added.
					time.add(dateString + "|" + weekString + "|" + holiday.toString().trim() + " ");
				}
				return time;
			}

			@Override
			protected void onPostExecute(List result) {
				// Replaced in place so that TimeAdapter keeps the same list object.
				time.clear();
				time.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
		};
		// The thread pool lets this run alongside other AsyncTasks instead of waiting on the
		// serial executor.
		mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private int getSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Same three-column cell width as the place grid.
		return (dm.widthPixels - Utils.dipToPX(getActivity(), 8)) / 3;
	}
}
