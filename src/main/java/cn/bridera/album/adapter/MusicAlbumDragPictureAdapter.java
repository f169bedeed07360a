/*
 * Feeds a draggable grid of square album pictures, each with a delete button. Each cell is sized
 * to size pixels and its picture loaded through Picasso, either from a local file or from the
 * stored path string. A delete runs only when the network is connected. It first sets the
 * "isneedpicUpdate" flag in the "setting" preferences and removes the row from MusicAlbumDatabase.
 * For paths without ".bridera" it also starts a background OSS delete, and it finally reloads the
 * whole grid from the database. The OSS service and bucket are set up once in the constructor and
 * reused by asyncDelete.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.cloud.OSSMusicAlbumservices;
import cn.bridera.album.database.MusicAlbumDatabase;
import cn.bridera.album.domian.MusicalbumPicture;
import cn.bridera.album.util.Utils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * 拖动调整adapter
 */
public class MusicAlbumDragPictureAdapter extends BaseDynamicGridAdapter {
	private Context context;


	private LayoutInflater inflater;

	/**
	 * Edge length in pixels, used for both the cell's width and height and for Picasso's resize.
	 */
	private int size;
	/**
	 * The list passed to the constructor. The delete handler clears it before the adapter is
	 * refilled through clear() and add().
	 */
	List<MusicalbumPicture> list;
	MusicAlbumDatabase mPhotoDatabase;
	private SharedPreferences setting;
	/**
	 * The editor is kept for the adapter's lifetime and committed on each delete.
	 */
	private SharedPreferences.Editor edit;
	
	private OSSMusicAlbumservices oss;
	private OSSService ossService;
	/**
	 * The bucket asyncDelete deletes from. It is resolved once from oss.bucketName.
	 */
	private OSSBucket bucket;

	public MusicAlbumDragPictureAdapter(Context context,
			List<MusicalbumPicture> list, int size, int columnCount) {
		super(context, list, columnCount);
		this.context = context;

		inflater = LayoutInflater.from(context);
		this.size = size;
		this.list = list;

		mPhotoDatabase = new MusicAlbumDatabase(context);

		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);

		edit = setting.edit();
		oss = new OSSMusicAlbumservices();
		// initOssService is called before the static ossService field is read, and the bucket is
		// then taken from that service.
		oss.initOssService(context);
		ossService = OSSMusicAlbumservices.ossService;
		bucket = ossService.getOssBucket(oss.bucketName);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_musicalbum_dragpic_list,
					parent, false);
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.image_list_item);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.image_list_imageview);
			viewHolder.delete = (ImageView) convertView
					.findViewById(R.id.image_list_delete);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The params are reset on every bind, including for recycled views, so each cell is always
		// a size-by-size square.
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);

		// Paths containing ".bridera" are loaded as local files when present. Other paths are
		// passed to Picasso as strings and, on delete, are also removed from OSS.
		if (((MusicalbumPicture) getItem(position)).getPath().contains(".bridera")) {
			
			File f = new File(((MusicalbumPicture) getItem(position)).getPath());
			if (f.exists()) {
				Picasso.with(context).load(f)
	            .resize(size, size)
	            .centerCrop().into(viewHolder.iv);
			} else {
				
				// The file is not on disk, so the path string is handed to Picasso instead, with
				// default_header shown if loading fails.
				Picasso.with(context).load(((MusicalbumPicture) getItem(position)).getPath())
	            .resize(size, size)
	            .centerCrop().error(R.drawable.default_header).into(viewHolder.iv);
			}
			
		} else {
			
			Picasso.with(context).load(((MusicalbumPicture) getItem(position)).getPath())
            .resize(size, size)
            .centerCrop().error(R.drawable.default_header).into(viewHolder.iv);
		}

		// 删除监听
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// When offline, only a toast is shown, and neither the database row nor the remote
				// object is touched.
				if (Utils.isNetworkConnected(context)) {

					// The flag is committed before any delete step runs.
					edit.putBoolean("isneedpicUpdate", true);
					edit.commit();

					if (((MusicalbumPicture) getItem(position)).getPath().contains(".bridera")) {
						mPhotoDatabase
								.deleteMusicAlbumDragOnePictures(((MusicalbumPicture) getItem(position))
										.getPath());

						// The grid is rebuilt from the database rather than having one item
						// removed, so after a delete the order is whatever
						// findAllMusicAlbumDragPicture returns.
						list.clear();
						List<MusicalbumPicture> mPhotoList = mPhotoDatabase
								.findAllMusicAlbumDragPicture();
						clear();
						add(mPhotoList);
						notifyDataSetChanged();
					} else {
						
						String path = ((MusicalbumPicture) getItem(position)).getPath();
						// The object key is made of the last three '/' segments: x/album/2/pic.jpg
						// gives album/2/pic.jpg. A path with fewer than three segments throws
						// ArrayIndexOutOfBoundsException here.
						String[] temp = path.split("\\/");
						String pathname = temp[temp.length - 3]
								+ File.separator + temp[temp.length - 2]
								+ File.separator + temp[temp.length - 1];
						
						// The remote delete only starts here. The database row and the grid are
						// updated right away, without waiting for its result.
						asyncDelete(((MusicalbumPicture) getItem(position)).getPath(), pathname);
						mPhotoDatabase
								.deleteMusicAlbumDragOnePictures(((MusicalbumPicture) getItem(position))
										.getPath());

						list.clear();
						List<MusicalbumPicture> mPhotoList = mPhotoDatabase
								.findAllMusicAlbumDragPicture();
						clear();
						add(mPhotoList);
						notifyDataSetChanged();
					}
	
				} else {
					
					Utils.toast(context, R.string.update_connect_network);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 异步删除
	 */
	@SuppressWarnings("deprecation")
	public void asyncDelete(String path, String pathname) {
		Log.e("msgs", "开始异步删除数据");
		// Only pathname becomes the OSS object key.
		String objectKey = pathname;
		OSSData data = ossService.getOssData(bucket, objectKey);

		// 执行删除操作
		data.deleteInBackground(new DeleteCallback() {

			@Override
			public void onSuccess(String objectKey) {
				Log.e("album", "[onSuccess] - delete " + objectKey + " success!");
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				Log.e("album", "[onFailure] - delete " + objectKey + " failed!\n"
						+ ossException.toString());
			}
		});
	}

	/**
	 * Stored as each cell's tag so recycled views skip findViewById.
	 */
	static class ViewHolder {

		// 布局
		RelativeLayout layout;
		// 图片
		ImageView iv;
		// 删除
		ImageView delete;
	}

}
