/*
 * Lists folders of media, each row showing a thumbnail of the folder's first file and a label made
 * of the folder name and its pisNum value. The type passed at construction applies to every row: 0
 * draws images through Picasso with an xUtils BitmapUtils fallback, and 1 draws video thumbnails
 * found via MediaStore. Every folder must hold at least one entry in filePathes, because only the
 * first entry is read.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.util.Constant;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	private List<Constant.ImageFolder> list;
	private int size;
	/**
	 * Fixed for the whole adapter: 0 for image folders, 1 for video folders; other values leave
	 * the thumbnail and badge as inflated or recycled.
	 */
	private int type;

	public FolderAdapter(Context context, List<Constant.ImageFolder> list, int size, int type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.size = size;
		this.type = type;

		mBitmapUtils = Utils.getBitmapUtils(context);
		mDisplayConfig = Utils.getBitmapDisplayConfig();
		mDisplayConfig.setAutoRotation(true);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {					
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_folder_list, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.folder_list_imageview);
			viewHolder.video = (ImageView) convertView.findViewById(R.id.image_list_video);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.folder_list_path);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the error callbacks can still read it after getView returns.
		final Constant.ImageFolder folder = list.get(position);
		switch (type) {
			case 0:
				viewHolder.video.setVisibility(View.GONE);
				// Prefers the first entry's thumbnail file when it exists on disk and otherwise
				// loads the original file at oldPath. Either way, a Picasso failure retries the
				// same path with BitmapUtils at size×size.
				File imgFile = new File(folder.filePathes.get(0).getThumbnail());
				if (imgFile.exists()) {
					final ViewHolder holder = viewHolder;
					Picasso.with(context).load(imgFile).resize(size, size).centerCrop().into(viewHolder.iv, new Callback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							// The display config is shared across rows, so its max size is set
							// again before each fallback display.
							mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
							mBitmapUtils.display(holder.iv, folder.filePathes.get(0).getThumbnail(), mDisplayConfig);
						}

					});
				} else {
					final ViewHolder holder = viewHolder;
					Picasso.with(context).load(new File(folder.filePathes.get(0).getOldPath())).resize(size, size).centerCrop().into(viewHolder.iv, new Callback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
							mBitmapUtils.display(holder.iv, folder.filePathes.get(0).getOldPath(), mDisplayConfig);
						}
					});
				}

				break;
			case 1:
				// Video folders always show the badge overlay on their thumbnail.
				viewHolder.video.setVisibility(View.VISIBLE);
				String thumbnails = null;
				// Stays 0 when the first video has no MediaStore row, and that 0 is what
				// getThumbnail below receives.
				int id = 0;
				String[] projVideo = { MediaStore.Video.Media._ID };
				// Finds the MediaStore _ID for the first video by its oldPath, then the stored
				// thumbnail path for that _ID; each cursor is closed if it was opened.
				Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projVideo, MediaStore.Video.Media.DATA + "=?",
						new String[] { folder.filePathes.get(0).getOldPath() }, null);
				if (cursor != null && cursor.moveToFirst()) {
					id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA };
					Cursor thumbCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
							MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { "" + id }, null);
					if (thumbCursor != null && thumbCursor.moveToFirst()) {
						thumbnails = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
					}
					if (thumbCursor != null) {
						thumbCursor.close();
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				if (!TextUtils.isEmpty(thumbnails) && new File(thumbnails).exists()) {
					Picasso.with(context).load(new File(thumbnails)).resize(size, size).centerCrop().into(viewHolder.iv);
				} else {
					// With no thumbnail file, MediaStore is asked for a MICRO_KIND thumbnail by
					// id, decoded as ARGB_8888 without dithering; this runs synchronously inside
					// getView.
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inDither = false;
					option.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, option);
					viewHolder.iv.setImageBitmap(bm);
				}

				break;
		}

		// The label is the last path segment plus the count; for example, path
		// "/sdcard/DCIM/Camera" with pisNum 12 gives "Camera(12)". A path with no separator is
		// used whole.
		viewHolder.tv.setText(folder.path.substring(folder.path.lastIndexOf(File.separator) + 1) + "(" + folder.pisNum + ")");		
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
		ImageView iv;
		ImageView video;
	}
}
