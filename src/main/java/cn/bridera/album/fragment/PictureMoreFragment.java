/*
 * Lists the device's image folders from MediaStore. Each folder shows the newest photo as its
 * cover, with all of the folder's photos attached. Every onResume starts a new MySearchAsyncTask.
 * It scans in the background and publishes a snapshot after each folder it finds. onProgressUpdate
 * copies that snapshot into the list the FolderAdapter holds. Tapping a folder opens
 * NewPhotoMorePicActivity with the folder's bucket name and its last path segment.
 */
package cn.bridera.album.fragment;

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
import cn.bridera.album.activity.NewPhotoMorePicActivity;
import cn.bridera.album.adapter.FolderAdapter;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.AlbumApplication;
import cn.bridera.album.util.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureMoreFragment extends Fragment{

	private FolderAdapter mAdapter;
	private ListView mListView;
	/**
	 * The adapter holds this same list; only onProgressUpdate refills it, on the UI thread.
	 */
	private List<Constant.ImageFolder> list;
	private AlbumApplication app;
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list =new ArrayList<Constant.ImageFolder>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_moew_photo,container, false);
		mListView = (ListView) view.findViewById(R.id.new_moew_photo_listview);
		app = (AlbumApplication) getActivity().getApplication();
		mAdapter = new FolderAdapter(getActivity(),list,app.getSize(),0);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(getActivity(),NewPhotoMorePicActivity.class);
				// The bucket name goes in "path". "pathname" gets the last segment of the folder
				// path, e.g. "/sdcard/DCIM/Camera" gives "Camera".
				intent.putExtra("path",list.get(position).name);
				intent.putExtra("pathname",list.get(position).path.substring(list.get(position).path.lastIndexOf(File.separator)+1));
				// Started from the activity, so the result with request code 1024 goes to the
				// activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(intent,1024);
				
			}
		});
		return view;
	}
	
	
	
	
	/**
	 * 自定义异步操作，用来查询本地图片
	 */
	@SuppressWarnings("rawtypes")
	class MySearchAsyncTask extends AsyncTask<Void, List, Void> {
		private ContentResolver resolver;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The resolver is taken here on the UI thread, before the background work begins.
			resolver = getActivity().getContentResolver();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This local list hides the field of the same name. The background thread builds its
			// own list and never touches the adapter's.
			List<Constant.ImageFolder> list =new ArrayList<Constant.ImageFolder>();
			// Putting "distinct " before the column name makes the query return each bucket name
			// once.
			String[] imageProj = { "distinct " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME };// 不重复查询参数
			/** 不重复的查询所有文件名 */
			Cursor imageCur = resolver
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							imageProj, null, null, null);

			if (imageCur != null) {
				while (imageCur.moveToNext()) {
					Constant.ImageFolder mImageFolder = new Constant.ImageFolder();
					String name = imageCur.getString(imageCur
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					mImageFolder.name = name;
					/** 按不重复的照片名字查询对应相册的照片，时间降序 */
					String[] tempProj = { MediaStore.Images.Media._ID,
							MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.DISPLAY_NAME,
							MediaStore.Images.Media.DATA };
					// Sorted by DATE_TAKEN descending, so the first row is the folder's newest
					// photo.
					Cursor tempCur = resolver
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									tempProj,
									MediaStore.Images.Media.BUCKET_DISPLAY_NAME
											+ "=?", new String[] { name },
									MediaStore.Images.Media.DATE_TAKEN + " desc");
					/** 相册中有照片时才加入列表 */
					if (tempCur != null && tempCur.getCount() > 0) {
						tempCur.moveToFirst();
						String coverPath = tempCur.getString(tempCur
								.getColumnIndex(MediaStore.Images.Media.DATA));
						//获取文件夹地址
						mImageFolder.path = coverPath.substring(0,coverPath.lastIndexOf("/"));
						// Read from the first row, so every photo in this folder gets the newest
						// photo's path as its thumbnail.
						String thumbnail = tempCur.getString(tempCur
								.getColumnIndex(MediaStore.Images.Media.DATA));
						/** 遍历该相册的照片，以最新一张作为缩略图 */
						do {
							
							String oldpath = tempCur.getString(tempCur
									.getColumnIndex(MediaStore.Images.Media.DATA));
							Photo mPhoto = new Photo();
							mPhoto.setOldPath(oldpath);
							mPhoto.setThumbnail(thumbnail);
							mImageFolder.filePathes.add(mPhoto);
							// pisNum ends up equal to the number of rows in this bucket.
							mImageFolder.pisNum++;

						} while (tempCur.moveToNext());
						
						if(mImageFolder.filePathes.size() >0){
							list.add(mImageFolder);
						  // Publishes a copy so the UI can grow folder by folder while this thread
						  // keeps adding to its own list.
						  publishProgress(new ArrayList<Constant.ImageFolder>(list));
						}

					}
					if (tempCur != null) {
						tempCur.close();
					}

				}

				imageCur.close();

			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onProgressUpdate(List... values) {
			super.onProgressUpdate(values);

			// Contents are replaced in place so the adapter's reference to the list stays valid.
			list.clear(); 
			list.addAll((List<Constant.ImageFolder>) values[0]);

			mAdapter.notifyDataSetChanged();
 
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task is made on each resume because an AsyncTask can run only once; the rescan
		// picks up photos added since the last one.
		new MySearchAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		

	}
	 
}
