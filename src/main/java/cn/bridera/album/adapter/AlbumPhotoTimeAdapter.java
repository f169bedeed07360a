/*
 * Binds Photo items to square grid cells in a sticky-header grid and groups them by the calendar
 * day of each item's creation time. Each cell is loaded with Picasso, and the shared xUtils loader
 * takes over when that fails. Videos get a thumbnail from MediaStore, a cache directory, or
 * on-the-spot generation. getHeaderId maps each creation time to 10:00:00 of its day, so items
 * from one day share an id. getHeaderView labels the header from the parallel time list when it
 * has an entry at that position, and otherwise formats the date itself.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import java.util.Calendar;
import java.util.List;

public class AlbumPhotoTimeAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private LayoutInflater mInflater;
	/**
	 * Header label strings indexed by item position, each holding three '|'-separated parts; it
	 * may be shorter than list.
	 */
	private List<String> time;
	private List<Photo> list;
	/**
	 * Edge length in pixels of every cell, also used as the Picasso resize target and the xUtils
	 * maximum bitmap size.
	 */
	private int size;
	private Context context;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	/**
	 * Both lists are kept as passed, and auto rotation is switched on once for the shared display
	 * config.
	 */
	public AlbumPhotoTimeAdapter(Context context, List<String> time, List<Photo> list, int size) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.time = time;
		this.list = list;
		this.size = size;
		this.mBitmapUtils = Utils.getBitmapUtils(context);
		this.mDisplayConfig = Utils.getBitmapDisplayConfig();
		this.mDisplayConfig.setAutoRotation(true);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	/**
	 * Ids are plain positions, so they follow the list order rather than the photo.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the recycled cell's ViewHolder, squares the cell, then picks an image or video path
	 * based on the item's type.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_photo_grid, parent, false);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.photo_grid_item);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.photo_grid_imageview);
			viewHolder.video = (ImageView) convertView.findViewById(R.id.image_list_video);
			// Keeps the layout's own badge so a cell that last showed the GIF badge can get the
			// video badge back.
			viewHolder.videoBadge = viewHolder.video.getDrawable();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);

		// Type 0 is drawn as an image and type 1 as a video; any other value leaves the recycled
		// cell's previous content.
		switch (list.get(position).getType()) {
		case 0: {
			viewHolder.video.setVisibility(View.GONE);
			File file = new File(list.get(position).getPath());
			String id = file.getName();
			// A name with no dot is passed through Encryption.desEncrypt before its extension is
			// read. If there is still no dot, the whole name is compared, matched without regard
			// to case.
			if (!id.contains(".")) {
				id = Encryption.desEncrypt(id);
			}
			String prefix = id.substring(id.lastIndexOf(".") + 1);
			if (prefix.toUpperCase().equals("GIF")) {
				viewHolder.video.setVisibility(View.VISIBLE);
				viewHolder.video.setImageResource(R.drawable.gif);
				
			}
			
			// Final copy so the anonymous callback can reach it.
			final ViewHolder holder = viewHolder;
       	 	Picasso.with(context)
             .load(new File(list.get(position).getPath()))      
             .resize(size, size)
             .centerCrop()   //修剪中心 ，防止拉伸
             .into(viewHolder.iv,  new Callback() {
			
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onError() {
					// The xUtils config is shared and mutated, so its max size is set again before
					// each display call.
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
            		mBitmapUtils.display(holder.iv, list.get(position).getPath(), mDisplayConfig);
				}
			});
			break;
		}
		case 1: {
			// The badge is reset on each bind because a recycled cell may still carry the GIF
			// drawable.
			viewHolder.video.setVisibility(View.VISIBLE);
			viewHolder.video.setImageDrawable(viewHolder.videoBadge);

			// 先查系统缩略图，再查本地缓存，最后现场生成
			String path = null;
			
			// Looks up the video's MediaStore id by its DATA path, then its thumbnail path by
			// VIDEO_ID; path stays null if either finds no row.
			String[] projection = { MediaStore.Video.Media._ID };
			Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Video.Media.DATA + "=?", new String[] { list.get(position).getPath() }, null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				String[] projection1 = { MediaStore.Video.Thumbnails.DATA };
				Cursor cursor1 = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						projection1, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { id + "" }, null);

				if (cursor1 != null && cursor1.moveToFirst()) {
					path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
				}
				if (cursor1 != null) {
					cursor1.close();
				}
			}
			if (cursor != null) {
				cursor.close();
			}

			File file = new File(list.get(position).getPath());
	
			if ((TextUtils.isEmpty(path) == false) && (new File(path)).exists()) {
				
		       	 	Picasso.with(context)
		             .load(new File(path))      
		             .resize(size, size)
		             .centerCrop()   //修剪中心 ，防止拉伸
		             .into(viewHolder.iv);
			}else{
				// Cancels any Picasso load still pending on this recycled ImageView so it cannot
				// replace the thumbnail set below.
				Picasso.with(context).cancelRequest(viewHolder.iv);
				String face = Utils.thumbnail_dir + File.separator +file.getName();
				if ((new File(face)).exists()) {
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
	            	mBitmapUtils.display(viewHolder.iv, face, mDisplayConfig);
				} else{
					// Generated synchronously at MICRO_KIND size, shown at once, and saved by
					// BitmapUtil under the video's file name.
					Bitmap bm = ThumbnailUtils.createVideoThumbnail(list.get(position).getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
		        	viewHolder.iv.setImageBitmap(bm);
					BitmapUtil.saveBitmapThumbnail(bm, file.getName()); 
				
				}
			}
			
			break;
		}
		}
		return convertView;
	}

	
	/**
	 * Example: a creation time of 14:35:27.123 is cut to 14:35:27.000, then set to 10:00:00.000 of
	 * the same day in the default time zone. Every item from that day therefore returns the same
	 * millis. The division step is what clears the milliseconds, since none of the set calls touch
	 * that field.
	 */
	@Override
	public long getHeaderId(int position) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(list.get(position).getCreatetime());
		cal.setTimeInMillis(cal.getTimeInMillis()/1000*1000);
		cal.set(Calendar.HOUR_OF_DAY, 10 );
		cal.set(Calendar.MINUTE, 00);
		cal.set(Calendar.SECOND, 00);
		
		return cal.getTimeInMillis();
	}

	/**
	 * Recycles the header view and fills its three text fields, either from the time list or from
	 * the item's creation date.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.item_header, parent, false);
			viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			// Keeps the inflated texts of tv2 and tv3 so a date-built header can restore them
			// after a recycled header showed values from the time list.
			viewHolder.tv2Default = viewHolder.tv2.getText();
			viewHolder.tv3Default = viewHolder.tv3.getText();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}

		// A position past the last time entry builds the label from the creation date with the
		// same normalisation as getHeaderId. The year is added only when it differs from the
		// current year.
		if (time.size() - 1 < position) {
			Calendar cal = Calendar.getInstance();	        
	        cal.setTimeInMillis(list.get(position).getCreatetime());
			cal.setTimeInMillis(cal.getTimeInMillis()/1000*1000);
			cal.set(Calendar.HOUR_OF_DAY, 10 );
			cal.set(Calendar.MINUTE, 00);
			cal.set(Calendar.SECOND, 00);
			viewHolder.tv2.setText(viewHolder.tv2Default);
			viewHolder.tv3.setText(viewHolder.tv3Default);
			if (cal.get(Calendar.YEAR) == (Calendar.getInstance()).get(Calendar.YEAR)) {
				viewHolder.tv1.setText(Utils.getM_D(context).format(cal.getTime()));
			} else {
				viewHolder.tv1.setText(Utils.getM_D_Y(context).format(cal.getTime()));
			}
		} else {
			// The entry is split on '|' and the third part is trimmed; for example, "a|b|c " gives
			// a, b and c. An entry with fewer than three parts throws
			// ArrayIndexOutOfBoundsException.
			String[] times = time.get(position).split("\\|");
			viewHolder.tv1.setText(times[0]);
			viewHolder.tv2.setText(times[1]);
			viewHolder.tv3.setText(times[2].trim());
		}

		return convertView;
	}

	/**
	 * Cached child views stored as the cell's tag so recycled cells skip findViewById.
	 */
	static class ViewHolder {
		ImageView iv;
		ImageView video;
		RelativeLayout layout;
		Drawable videoBadge;
	}

	/**
	 * Header views plus the default texts of tv2 and tv3 captured at inflate time.
	 */
	static class HeaderViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		CharSequence tv2Default;
		CharSequence tv3Default;
	}

}
