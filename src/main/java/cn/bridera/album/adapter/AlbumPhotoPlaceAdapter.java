/*
 * Fills a sticky-header grid with square photo and video cells grouped under address headers.
 * Photos load through Picasso, and BitmapUtils is used when Picasso reports an error. For a video,
 * the system thumbnail is found by two MediaStore queries, first for the video id by file path and
 * then for the thumbnail by that id. If that thumbnail is missing, a cached copy in
 * Utils.thumbnail_dir is used, or a new thumbnail is generated and saved there. getHeaderId hashes
 * each row's address so neighbouring rows with the same address share the header that
 * getHeaderView fills.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.List;

public class AlbumPhotoPlaceAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private List<Photo> list;

	private int size;

	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	
	public AlbumPhotoPlaceAdapter(Context context, List<Photo> list, int size) {

		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		// Used as both width and height of every cell and as the decode target size.
		this.size = size;
		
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_photo_grid, parent, false);
			
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.photo_grid_item);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.photo_grid_imageview);
			viewHolder.video = (ImageView) convertView.findViewById(R.id.image_list_video);
			convertView.setTag(viewHolder);
	
		} else {
		
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The whole cell layout is forced square, not only the image.
		ViewGroup.LayoutParams imageParams = viewHolder.layout.getLayoutParams();
		imageParams.height = size;
		imageParams.width = size;
		viewHolder.layout.setLayoutParams(imageParams);
		
		switch (list.get(position).getType()) {
		case 0:
			
			viewHolder.video.setVisibility(View.GONE);
			File file = new File(list.get(position).getPath());
			String name = file.getName();
			// A name with no dot is passed through Encryption.desEncrypt so the extension check
			// can see whether the file is a GIF.
			if (!name.contains(".")) {
				name = Encryption.desEncrypt(name);
			}
			String postFix = name.substring(name.lastIndexOf(".") + 1); 
			if (postFix.toUpperCase().equals("GIF")) {
				viewHolder.video.setVisibility(View.VISIBLE);
				viewHolder.video.setImageResource(R.drawable.gif);
			}
			// Final copy so the error callback can reach the holder bound at this call.
			final ViewHolder holder =	viewHolder;
		
			Picasso.with(context)
					.load(new File(list.get(position).getPath()))
					.resize(size, size)
					.centerCrop()
					.into(viewHolder.iv, new Callback() {
						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onError() {
							
							// Fallback load; mDisplayConfig is shared, so the max size is set
							// again before this display call.
							mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
							mBitmapUtils.display(holder.iv, list.get(position).getPath(), mDisplayConfig);
						}
					});
			break;
		case 1:

			viewHolder.video.setVisibility(View.VISIBLE);
			viewHolder.video.setImageResource(R.drawable.item_badge_video);
			
			String filepath_video = null;
			String[] columns_videoId = {"_id"};
			
			// Looks up the MediaStore id of the video whose DATA column equals this row's path; no
			// match leaves filepath_video null.
			Cursor cursor_videoId = 
					context.getContentResolver().query(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
							columns_videoId, 
							MediaStore.Video.Media.DATA + "=?", 
							new String[]{list.get(position).getPath()}, 
							null);
			
			if (cursor_videoId != null &&
					cursor_videoId.moveToFirst()) {

				int videoId = cursor_videoId.getInt(cursor_videoId.getColumnIndex("_id"));
								
				String[] columns_videoData = {"_data"}; 
				
				// Finds the system thumbnail file for that video id; only the first row is read.
				Cursor cursor_videoData = 
						context.getContentResolver().query(
								MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, 
								columns_videoData, 
								MediaStore.Video.Thumbnails.VIDEO_ID + "=?", 
								new String[]{videoId + ""}, 
								null);
				
				
				if (cursor_videoData != null &&
						cursor_videoData.moveToFirst()) {
					
					filepath_video = cursor_videoData.getString(cursor_videoData.getColumnIndex("_data"));
				}
				// Each cursor is closed when it is not null, whether or not it returned a row.
				if (cursor_videoData != null) {
					cursor_videoData.close();
				}
			}
			if (cursor_videoId != null) {
				cursor_videoId.close();
			}

			
			File videoOldTbFile = new File(list.get(position).getPath());
			if (!TextUtils.isEmpty(filepath_video) && new File(filepath_video).exists()) {

				Picasso
						.with(context)
						.load(new File(filepath_video))
						.resize(size, size)
						.centerCrop()
						.into(viewHolder.iv);
			} else {
				// Cancels any Picasso load still aimed at this recycled ImageView so it cannot
				// overwrite the thumbnail set below.
				Picasso.with(context).cancelRequest(viewHolder.iv);

				// Cached thumbnails are keyed by the video's file name alone, so two videos with
				// the same name share one cache file.
				String thumbnails = Utils.thumbnail_dir + File.separator + videoOldTbFile.getName();
				if (new File(thumbnails).exists()) {

				
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
					mBitmapUtils.display(viewHolder.iv, thumbnails, mDisplayConfig);
				} else{

					// Generates a micro thumbnail and saves it under the video's file name so
					// later binds find it in the cache above.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
							list.get(position).getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
					viewHolder.iv.setImageBitmap(bitmap);
					BitmapUtil.saveBitmapThumbnail(bitmap, videoOldTbFile.getName());
				}
			}

			break;
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {

		// A null or empty address becomes "", so all such rows get header id 0 and group together.
		String Street = list.get(position).getAddress();
		if (TextUtils.isEmpty(Street)) {Street = "";}
		return Street.hashCode();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		HeaderViewHolder viewHolder;
		
		if (convertView == null) {

			viewHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.item_header, parent, false);

			viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (HeaderViewHolder) convertView.getTag();
		}

		// Headers are filled from the first row of each group; with no city only the no-address
		// text shows, otherwise province, city and address.
		if (TextUtils.isEmpty(list.get(position).getCity())) {
			
			viewHolder.tv1.setText(R.string.no_address_info);
			viewHolder.tv2.setVisibility(View.GONE);
			viewHolder.tv3.setVisibility(View.GONE);
		} else {
			
			viewHolder.tv1.setText(list.get(position).getProvince());
			viewHolder.tv2.setVisibility(View.VISIBLE);
			viewHolder.tv3.setVisibility(View.VISIBLE);
			viewHolder.tv2.setText(list.get(position).getCity());
			viewHolder.tv3.setText(list.get(position).getAddress());
		}
		
		return convertView;
	}

	static class HeaderViewHolder {
		
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}
	
	static class ViewHolder {
		
		RelativeLayout layout;
		ImageView iv;
		ImageView video;
	}

}
