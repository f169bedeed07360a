/*
 * Backs a square-cell picker grid of photos (type 0) or videos (type 1), sizing each recycled cell
 * to size×size pixels and drawing its thumbnail. The caller's selected array is kept by reference
 * and updated in place by checkbox and image clicks, so the caller sees choices directly or
 * through getSelected. Photos load through Picasso from a stored thumbnail or the original file,
 * and fall back to xUtils BitmapUtils on error. Videos use a MediaStore thumbnail first, then a
 * file cache, and generate one as a last resort.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.activity.ChosePhotoBrowseActivity;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Photo> list;
	/**
	 * Parallel to list: selected[i] is the checked state of list.get(i), so it must be at least
	 * list.size() long or binding the last rows throws.
	 */
	private boolean[] selected;
	/**
	 * Edge length in pixels of each square cell, and the resize target for every thumbnail load.
	 */
	private int size;
	/**
	 * With 0, rows show photos and a tap opens the browser; with 1, rows show videos and a tap
	 * only syncs selection; with any other value the image is left untouched.
	 */
	private int type;
	private Context context;

	private BitmapUtils mBitmapUtils;
	/**
	 * One config serves all rows, so its max size is set just before each display call.
	 */
	private BitmapDisplayConfig mDisplayConfig;
	
	public ImageAdapter(Context context, List<Photo> list, boolean[] selected, int size, int type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.selected = selected;
		this.size = size;
		this.type = type;
		this.mBitmapUtils = Utils.getBitmapUtils(context);
		this.mDisplayConfig = Utils.getBitmapDisplayConfig();
		
		this.mDisplayConfig.setAutoRotation(true);
	}
	
	public boolean[] getSelected() {
		return selected;
	}

	public void setSelected(int position, boolean bool) {
		this.selected[position] = bool;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.chose_pic_item_image_list, parent, false);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.image_list_item);
			holder.iv = (ImageView) convertView.findViewById(R.id.image_list_imageview);
			holder.video = (ImageView) convertView.findViewById(R.id.image_list_video);
			holder.cb = (CheckBox) convertView.findViewById(R.id.image_list_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows keep their old params, so the square size is applied again on every call.
		LayoutParams params = holder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		holder.layout.setLayoutParams(params);
		holder.cb.setTag(position);
		// The checkbox state comes from selected, not from the recycled view, so a reused row
		// never shows a previous row's tick.
		holder.cb.setChecked(selected[position]);
		final ViewHolder holder2 = holder;
		holder.cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the new checked state straight into the caller's array.
				selected[position] = holder2.cb.isChecked();
			}
		});
		holder.iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					Intent intent =  new Intent(context, ChosePhotoBrowseActivity.class);
					intent.putExtra("index", position);
					// The whole list is sent with index so the browser can start at the tapped
					// photo; the cast needs the runtime List to implement Serializable, or it
					// throws ClassCastException.
					intent.putExtra("photos", (Serializable)list);
					context.startActivity(intent);
				} else {
					// For videos a tap on the image does not toggle the box; it only copies the
					// box's current state into selected.
					selected[position] = holder2.cb.isChecked();
				}
			}
		});
		switch (type) {
		case 0:
			// Hidden first because a recycled row may still show a GIF or video badge.
			holder.video.setVisibility(View.GONE);
			File file = new File(""+list.get(position).getOldPath());
			String name = file.getName();
			// A name with no dot is passed through Encryption.desEncrypt before its extension is
			// read.
			if (!name.contains(".") )
				name = Encryption.desEncrypt(name);
			// Text after the last dot is compared case-insensitively through toUpperCase; e.g.
			// cat.gif gives gif and shows the GIF badge. With no dot, lastIndexOf is -1 and the
			// whole name is kept.
			String name2 = name.substring(name.lastIndexOf(".") + 1);
			if (name2.toUpperCase().equals("GIF")) {
				holder.video.setVisibility(View.VISIBLE);
				holder.video.setImageResource(R.drawable.gif);
			}
				//使用缩略图
				File imgFile = new File(""+list.get(position).getThumbnail());
				// The stored thumbnail file is preferred; if it is absent, the original file is
				// loaded instead. Both are center-cropped to size×size.
				if (imgFile != null && imgFile.exists()) {
					Picasso.with(context).load(imgFile).error(R.drawable.album_empty_view_normal).resize(size, size).centerCrop().into(holder.iv, new Callback() {
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onError() {
							// If Picasso fails, BitmapUtils retries the same path capped at
							// size×size.
							mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
							mBitmapUtils.display(holder2.iv, list.get(position).getThumbnail(), mDisplayConfig);
						}
					});			
				} else {
					Picasso.with(context).load(file).resize(size, size).centerCrop().into(holder.iv, new Callback() {
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onError() {
							mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
							mBitmapUtils.display(holder2.iv, list.get(position).getOldPath(), mDisplayConfig);
						}
					});	
				}
			
			break;
		case 1:
			holder.video.setVisibility(View.VISIBLE);
			holder.video.setImageResource(R.drawable.item_badge_video);
			
			String oldPath = null;
			// Two MediaStore lookups: the first finds the video's _ID by its DATA path, the second
			// finds the thumbnail's DATA by VIDEO_ID. oldPath stays null if either lookup finds
			// nothing.
			String[] videoProjectionI = { Thumbnails._ID };
			Cursor cursor_videoI = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, videoProjectionI,
					Video.Media.DATA + "=?",
					new String[] { list.get(position).getOldPath() }, null);
			if (cursor_videoI != null && cursor_videoI.moveToFirst()) {
				int video_id = cursor_videoI.getInt(cursor_videoI.getColumnIndex(Thumbnails._ID));
				String[] videoProjectionII = { Thumbnails.DATA };
				Cursor cursor_videoII = context.getContentResolver().query(Video.Thumbnails.EXTERNAL_CONTENT_URI, videoProjectionII,
						Video.Thumbnails.VIDEO_ID + "=?",
						new String[] { video_id + "" }, null);
				if (cursor_videoII!= null && cursor_videoII.moveToFirst()) {
					oldPath = cursor_videoII.getString(cursor_videoII.getColumnIndex(Thumbnails.DATA));
				}
				if (cursor_videoII != null)
					cursor_videoII.close();
			}
			// Both cursors are closed on every path, including when the first one has no row.
			if (cursor_videoI != null)
				cursor_videoI.close();
			if (!TextUtils.isEmpty(oldPath) && new File(oldPath).exists()) {
				Picasso.with(context).load(new File(oldPath)).resize(size, size).centerCrop().into(holder.iv);
			} else {
				File file2 = new File(list.get(position).getOldPath());
				// The cache key is only the file name of getOldPath(), so videos with the same name
				// in different folders map to one cached file.
				String thumbnails = Utils.thumbnail_dir + File.separator + file2.getName();
				
				// A thumbnail cached earlier by the branch below is used when present; otherwise
				// one is built.
				if( new File(thumbnails).exists() ) {
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
					mBitmapUtils.display(holder.iv, thumbnails, mDisplayConfig);
				} else {
					// Built synchronously inside getView, then saved under the file name so the
					// next bind of this video takes the cached branch above.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(list.get(position).getOldPath(),
							Images.Thumbnails.MICRO_KIND);
					holder.iv.setImageBitmap(bitmap);
					BitmapUtil.saveBitmapThumbnail(bitmap, file2.getName());
				}
			}
			
			break;

		default:
			break;
		}
		
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout layout;
		ImageView iv;
		ImageView video;
		CheckBox cb;
	}
}
