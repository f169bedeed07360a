/*
 * Lists the device's image folders from MediaStore and opens MoreFromPhotoActivity for the folder
 * tapped. onCreate starts MySearchAsyncTask, which reads folders on a background thread. For each
 * distinct bucket name it collects that bucket's images, newest first, into a
 * Constant.ImageFolder. After each folder it publishes a snapshot of all folders found so far.
 * onProgressUpdate runs on the UI thread, copies the snapshot into the list the FolderAdapter
 * holds and refreshes the rows, so folders appear one by one as the scan runs.
 */
package cn.bridera.album.printing.changephoto;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.FolderAdapter;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.printing.utils.ChosePrintingPhotodomin;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class ChoseFromPhotoFragment extends Fragment {

	private static final String ARG_PAGE = "album";
	/**
	 * Same instance as the FolderAdapter's list; only onProgressUpdate on the UI thread changes
	 * it.
	 */
	private List<Constant.ImageFolder> list;
	private FolderAdapter mAdapter;
	String filepath;
	private ListView mListView;
	private AlbumApplication app;
	private static String ARGS_FILNAME = "filepath";
	private List<ChosePrintingPhotodomin> chosePhoto = null;
	public static ChoseFromPhotoFragment create(String h) {

		ChoseFromPhotoFragment fragment = new ChoseFromPhotoFragment();
		Bundle args = new Bundle();
		args.putString(ARGS_FILNAME, h);
		fragment.setArguments(args);

		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chosePhoto = new ArrayList<ChosePrintingPhotodomin>();
		filepath = getArguments().getString(ARGS_FILNAME);
		list = new ArrayList<Constant.ImageFolder>();

		// THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks instead of queueing
		// behind them on the default serial executor.
		new MySearchAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_printing_chose_photo, container, false);

		mListView = (ListView) view.findViewById(R.id.choose_musicalbum_photo_listview);

		app = (AlbumApplication) getActivity().getApplication();
		mAdapter = new FolderAdapter(getActivity(), list, app.getSize(), 0);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent(getActivity(), MoreFromPhotoActivity.class);
				// The bucket display name, not a directory path, is sent as the "path" extra.
				intent.putExtra("path", list.get(position).name);
				intent.putExtra("filepath", filepath);
				// Started through the hosting activity with request code 1024, so that activity
				// receives the result.
				getActivity().startActivityForResult(intent, 1024);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The progress type is a raw List; each progress value is one cumulative snapshot of the
	 * folders found so far.
	 */
	class MySearchAsyncTask extends AsyncTask<Void, List, Void> {

		/**
		 * The resolver is taken from the application context when the task is created in onCreate.
		 */
		private final ContentResolver resolver = getActivity().getApplicationContext().getContentResolver();

		@Override
		protected Void doInBackground(Void... params) {
			// A local list shadowing the field, touched only on the background thread; the UI
			// thread only ever receives copies of it.
			List<Constant.ImageFolder> list = new ArrayList<Constant.ImageFolder>();
			// The projection asks for distinct bucket names, so each folder name is queried once
			// below.
			String[] imageProj = { "distinct bucket_display_name" };
			Cursor imageCur = resolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProj, null, null, null);
			if (imageCur != null) {
				while (imageCur.moveToNext()) {
					Constant.ImageFolder mImageFolder = new Constant.ImageFolder();
					String name = imageCur.getString(imageCur.getColumnIndex("bucket_display_name"));
					mImageFolder.name = name;
					{
						String[] tempProj = { "_id", "_data", "_display_name", "_data" };
						// Selects every image whose bucket name matches, sorted by DATE_TAKEN
						// descending, so the first row is the most recently taken image.
						Cursor tempCur = resolver
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										tempProj,
										"bucket_display_name=?",
										new String[] { name },
										MediaStore.Images.Media.DATE_TAKEN + " desc");
						// Buckets with no rows are skipped and never added to the list.
						if (tempCur != null && tempCur.getCount() > 0) {
							tempCur.moveToFirst();
							String bucketPath = tempCur.getString(tempCur.getColumnIndex("_data"));
							// The folder path is the directory of the newest image, e.g.
							// "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera".
							mImageFolder.path = bucketPath.substring(0, bucketPath.lastIndexOf("/"));

							// The newest image's path serves as the thumbnail for every Photo in
							// this folder.
							String thumbnail = tempCur.getString(tempCur.getColumnIndex("_data"));
							// do-while because moveToFirst has already placed the cursor on the
							// first row, which must be counted too.
							do {
								String oldpath = tempCur.getString(tempCur.getColumnIndex("_data"));
								tempCur.getString(tempCur.getColumnIndex("_display_name"));
								Photo photo = new Photo();

								photo.setOldPath(oldpath);
								photo.setThumbnail(thumbnail);

								mImageFolder.filePathes.add(photo);
								mImageFolder.pisNum = mImageFolder.pisNum + 1;
							} while (tempCur.moveToNext());
							if (mImageFolder.filePathes.size() > 0) {
								list.add(mImageFolder);
								// Publishes a copy so the UI thread never reads the list that this
								// thread keeps appending to; e.g. after the third folder the
								// update carries three folders.
								publishProgress(new ArrayList<Constant.ImageFolder>(list));
							}
							tempCur.close();
						}
					}

				}
				imageCur.close();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(List... values) {
			super.onProgressUpdate(values);
			// Replaces the whole contents because each snapshot already includes every earlier
			// folder.
			ChoseFromPhotoFragment.this.list.clear();
			ChoseFromPhotoFragment.this.list.addAll(values[0]);
			ChoseFromPhotoFragment.this.mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}
}
