/*
 * Feeds a sticky-header grid of photos and videos. Each cell is a square of the given size showing
 * an image or a video thumbnail, and cells are grouped under headers by the calendar day of each
 * item's add time. The grid calls getHeaderId to decide which adjacent cells share a header and
 * getHeaderView to draw that header. The header takes a prepared text from the time list when one
 * exists at that position and falls back to a formatted date otherwise. Images load through
 * Picasso with an xUtils BitmapUtils fallback, and videos take a thumbnail from MediaStore, from
 * an app thumbnail folder, or from one generated on the spot.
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
import java.util.Calendar;
import java.util.List;

public class AlbumPhotoUpdateTimeAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	private List<String> time;
	private List<Photo> list;
	/**
	 * Side length in pixels of every square cell, also used as the resize and decode target for
	 * thumbnails.
	 */
	private int size;

	public AlbumPhotoUpdateTimeAdapter(Context context, List<String> time, List<Photo> list, int size) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.time = time;
		this.list = list;
		this.size = size;

		// One display config is shared by all cells, so each fallback resets its max size to
		// size×size before displaying; auto-rotation is enabled once here.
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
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

		// The cell layout is forced square on every bind, including recycled views.
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);
		// Type 0 is drawn as an image and type 1 as a video; the video badge view also serves as a
		// GIF marker for images.
		switch (list.get(position).getType()) {
			case 0:
				viewHolder.video.setVisibility(View.GONE);
				File file = new File(list.get(position).getPath());
				String name = file.getName();
				// A name with no dot is passed through Encryption.desEncrypt before the extension
				// is read. If the result still has no dot, lastIndexOf gives -1 and the whole name
				// is compared. For example, "a.gif" yields "gif", which matches
				// case-insensitively.
				if (!name.contains(".")) {
					name = Encryption.desEncrypt(name);
				}
				String endName = name.substring(name.lastIndexOf(".") + 1);
				if (endName.toUpperCase().equals("GIF")) {
					viewHolder.video.setVisibility(View.VISIBLE);
					viewHolder.video.setImageResource(R.drawable.gif);
				}
				final ViewHolder holder = viewHolder;
				// Picasso loads from the stored path, not the decoded name; on failure the same
				// path goes to BitmapUtils, using the holder and position captured from this bind.
				Picasso.with(context).load(new File(list.get(position).getPath())).resize(size, size).centerCrop().into(viewHolder.iv, new Callback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
						mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
						mBitmapUtils.display(holder.iv, list.get(position).getPath(), mDisplayConfig);
					}
				});
				break;

			case 1:
				viewHolder.video.setVisibility(View.VISIBLE);
				viewHolder.video.setImageResource(R.drawable.item_badge_video);
				String thumbnails = null;
				String[] projVideo = { MediaStore.Video.Media._ID };
				// Looks up the MediaStore row for this exact file path, then uses its _ID to find
				// a system thumbnail path; each cursor is closed if it was opened, whether or not
				// a row matched.
				Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projVideo, MediaStore.Video.Media.DATA + "=?",
						new String[] { list.get(position).getPath() }, null);
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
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
				File videoOldTbFile = new File(list.get(position).getPath());
				// Fallback order is the system thumbnail file, then a copy in Utils.thumbnail_dir
				// named after the video file, then a MICRO_KIND thumbnail generated here.
				if (!TextUtils.isEmpty(thumbnails) && new File(thumbnails).exists()) {
					Picasso.with(context).load(new File(thumbnails)).resize(size, size).centerCrop().into(viewHolder.iv);

				} else {
					// Clears any Picasso request still tied to this recycled ImageView so that it
					// cannot later overwrite the image set below.
					Picasso.with(context).cancelRequest(viewHolder.iv);
					String thumbnailsPath = Utils.thumbnail_dir + File.separator + videoOldTbFile.getName();
					if (new File(thumbnailsPath).exists()) {
						mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
						mBitmapUtils.display(viewHolder.iv, thumbnailsPath, mDisplayConfig);
					} else {

						// Generated synchronously inside getView, then saved under the video's
						// file name so that later binds take the thumbnail_dir branch above.
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(list.get(position).getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
						viewHolder.iv.setImageBitmap(bitmap);
						BitmapUtil.saveBitmapThumbnail(bitmap, videoOldTbFile.getName());
					}

				}
				break;
		}

		return convertView;
	}

	/**
	 * Maps every item to 10:00:00.000 local time on the day of its add time, so items from one day
	 * get equal ids and share a header. For example, an add time of 14:35:12.789 becomes
	 * 10:00:00.000 that same day. Truncating to whole seconds first is what zeroes the millisecond
	 * field, since only hour, minute and second are set afterwards.
	 */
	@Override
	public long getHeaderId(int position) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(list.get(position).getAddTime());
		cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}

	static class ViewHolder {
		ImageView video;
		RelativeLayout layout;
		ImageView iv;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.item_header, parent, false);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// without a prepared header text, show the photo's date
		if (time.size() - 1 < position) {
			holder.tv2.setText("");
			holder.tv3.setText("");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(list.get(position).getAddTime());
			cal.setTimeInMillis((cal.getTimeInMillis() / 1000) * 1000);
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			if (cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
				holder.tv1.setText(Utils.getM_D(context).format(cal.getTime()));
			} else {
				holder.tv1.setText(Utils.getM_D_Y(context).format(cal.getTime()));
			}
		} else {
			// Entries need at least three '|'-separated parts; for example, "a|b|c " puts "a" in
			// tv1, "b" in tv2 and "c" in tv3.
			String[] s = time.get(position).split("\\|");
			holder.tv1.setText(s[0]);
			holder.tv2.setText(s[1]);
			holder.tv3.setText(s[2].trim());
		}
		return convertView;
	}

	static class HeaderViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}

}
