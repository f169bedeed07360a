/*
 * Lists the photos of one device gallery bucket, named by the "path" extra, in a grid where
 * tapping an item toggles its selected flag. onCreate builds the adapter with an empty list, wires
 * the click handler and then calls getData. getData queries MediaStore off the main thread and
 * replaces the adapter contents in onPostExecute. The background work reads only name, and every
 * adapter change runs on the main thread.
 */
package cn.bridera.album.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.adapter.NewPhotoMorePicAdapter;
import cn.bridera.album.domian.NewPhoto;
import cn.bridera.album.util.AlbumApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新照片--更多：显示手机中一个图库文件夹的照片
 * extras: "path" 文件夹名(BUCKET_DISPLAY_NAME), "pathname" 标题
 */
public class NewPhotoMorePicActivity extends BaseActivity {

	private GridView mGridView;
	private NewPhotoMorePicAdapter mAdapter;
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_photo_more_pic);
		name = getIntent().getStringExtra("path");
		TextView title = (TextView) findViewById(R.id.new_photo_more_pic_title);
		title.setText(getIntent().getStringExtra("pathname"));
		AlbumApplication app = (AlbumApplication) getApplication();
		mGridView = (GridView) findViewById(R.id.new_photo_more_pic_gridview);
		// The adapter starts empty so the grid can show before the query finishes; getData fills
		// it later.
		mAdapter = new NewPhotoMorePicAdapter(this, new ArrayList<NewPhoto>(), app.getSize(), 3);
		mGridView.setAdapter(mAdapter);
		// 点击照片切换选中状态
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the tapped position's current flag from the adapter's array and stores its
				// inverse; notifyDataSetChanged then redraws so the new state appears.
				mAdapter.setSelected(position, !mAdapter.getSelected()[position]);
				mAdapter.notifyDataSetChanged();
			}
		});
		getData();
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}

	/**
	 * 查询该文件夹的照片，时间降序
	 */
	private void getData() {
		// THREAD_POOL_EXECUTOR runs the query in parallel instead of waiting behind other
		// AsyncTasks on the default serial queue.
		new AsyncTask<Void, Void, List<NewPhoto>>() {
			@Override
			protected List<NewPhoto> doInBackground(Void... params) {
				List<NewPhoto> list = new ArrayList<NewPhoto>();
				String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN };
				// The bucket name is bound through the "?" argument rather than joined into the
				// selection, and rows come back newest DATE_TAKEN first.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { name },
						MediaStore.Images.Media.DATE_TAKEN + " desc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						// File.length() is 0 for a missing or empty file, so rows whose file is
						// gone or empty are dropped from the grid.
						if (new File(path).length() > 0) {
							NewPhoto photo = new NewPhoto();
							photo.setPath(path);
							// Every row gets type 0, since the query covers only the Images table.
							photo.setType(0);
							photo.setDatetaken(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
							list.add(photo);
						}
					}
					cursor.close();
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<NewPhoto> result) {
				// Clearing before adding replaces the list, so running getData again would not
				// duplicate items.
				mAdapter.clear();
				mAdapter.add(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
