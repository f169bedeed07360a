/*
 * Feeds a sticky-header photo grid in which each cell is a square of size pixels showing an image
 * or a video thumbnail, and items taken on the same day share one header. getView picks how to
 * load the picture from the item's type, and getHeaderId groups items by calendar day.
 * getHeaderView takes its text from the time list at the same position or, past the end of that
 * list, from the date taken. list and time are read by the same index, so their entries must stay
 * aligned.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.database.Cursor;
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
import cn.bridera.album.domian.NewPhoto;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * 按照时间排列的  grid item的adapter
 *
 */
public class TimeAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private List<NewPhoto> list;
	/**
	 * Header text for each position, each entry holding three fields separated by '|'.
	 */
	private List<String> time;
	private LayoutInflater mInflater;
	/**
	 * Cell width and height, and also the target size for Picasso resizing and for the fallback
	 * decoder.
	 */
	private int size;
	private Context context;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	public TimeAdapter(Context context, List<String> time, List<NewPhoto> list, int size) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.time = time;
		this.list = list;
		this.size = size;
		mBitmapUtils = Utils.getBitmapUtils(context);
		mDisplayConfig = Utils.getBitmapDisplayConfig();
		mDisplayConfig.setAutoRotation(true);// 设置图片自动旋转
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_photo_grid, parent, false);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.photo_grid_item);
			holder.iv = (ImageView) convertView.findViewById(R.id.photo_grid_imageview);
			holder.video = (ImageView) convertView.findViewById(R.id.image_list_video);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        final ViewHolder fholder = holder;
		// Set on every bind so that recycled views also get the square size.
		ViewGroup.LayoutParams para = holder.layout.getLayoutParams();
		para.height = size;
		para.width = size;
		holder.layout.setLayoutParams(para);
		switch (list.get(position).getType()) {
		case 0:
			holder.video.setVisibility(View.GONE);
			File file = new File(list.get(position).getPath());
			String name = file.getName();
			// The GIF check needs an extension, so a name without a dot goes through
			// Encryption.desEncrypt first and the check reads the result.
			if(!name.contains(".")){
				name= Encryption.desEncrypt(name);
			}
			// Compares the text after the last dot in upper case, e.g. "photo.gif" gives GIF and
			// shows the badge. A name with no dot is compared as a whole. The video ImageView
			// serves as the GIF badge too.
			if (name.substring(name.lastIndexOf(".") + 1).toUpperCase().equals("GIF")) {
				holder.video.setVisibility(View.VISIBLE);
				holder.video.setImageResource(R.drawable.gif);
			}
			// On error, xUtils retries the same path with the maximum size set on the shared
			// config.
			Picasso.with(context).load(new File(list.get(position).getPath())).resize(size, size).centerCrop().into(holder.iv, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
					mBitmapUtils.display(fholder.iv, list.get(position).getPath(), mDisplayConfig);
				}

			});
			break;
		case 1:
			holder.video.setVisibility(View.VISIBLE);
			holder.video.setImageResource(R.drawable.item_badge_video);
			String path = null;
			String[] videoProjection = { MediaStore.MediaColumns._ID };
			// Two MediaStore lookups: first the video's _ID by its file path, then the thumbnail
			// row for that ID. path stays null if either query finds nothing, and each cursor that
			// was opened is closed.
			Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, MediaStore.Video.Media.DATA + "=?", new String[] { list.get(position).getPath() }, null);
			if (videoCursor != null) {
				if (videoCursor.moveToFirst()) {
					int vid = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.MediaColumns._ID));
					String[] thumbProjection = { MediaStore.MediaColumns.DATA };
					Cursor thumbCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbProjection, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { vid + "" }, null);
					if (thumbCursor != null) {
						if (thumbCursor.moveToFirst()) {
							path = thumbCursor.getString(thumbCursor.getColumnIndex(thumbProjection[0]));
						}
						thumbCursor.close();
					}
				}
				videoCursor.close();
			}
			final File videoOldTbFile = new File(list.get(position).getPath());
			// A recorded thumbnail file that still exists is loaded by Picasso; otherwise a
			// thumbnail is generated from the video itself.
			if (!TextUtils.isEmpty(path)&&new File(path).exists()) {
				Picasso.with(context).load(new File(path)).resize(size, size).centerCrop().into(holder.iv);
			} else if(videoOldTbFile != null && videoOldTbFile.exists()){
				// Cancelling stops an earlier Picasso load for this recycled view from replacing
				// the bitmap set on the next line. createVideoThumbnail runs synchronously inside
				// getView.
				Picasso.with(context).cancelRequest(holder.iv);
				holder.iv.setImageBitmap(ThumbnailUtils.createVideoThumbnail(list.get(position).getPath(), MediaStore.Video.Thumbnails.MINI_KIND));
			}else{
				Picasso.with(context).cancelRequest(holder.iv);
				holder.iv.setImageBitmap(ThumbnailUtils.createVideoThumbnail(list.get(position).getPath(), MediaStore.Video.Thumbnails.MINI_KIND));
			}
			break;
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Reduces the date taken to 10:00:00.000 local time on the same day, so all items from one
		// calendar day share an id. E.g. 23:15:42.750 and 08:03:00.000 on one day give the same
		// value. The /1000*1000 step is what clears the milliseconds, since the resets below leave
		// MILLISECOND untouched.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(((NewPhoto)getItem(position)).getDatetaken());
		cal.setTimeInMillis(cal.getTimeInMillis() / 1000 * 1000);
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return cal.getTimeInMillis();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if ((convertView == null)) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.item_header, parent, false);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// When time has no entry for this position, the header is built from the date taken. The
		// year is shown only outside the current year, and tv2/tv3 are cleared.
		if(time.size()-1 < position){
			holder.tv2.setText("");
			holder.tv3.setText("");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(list.get(position).getDatetaken());
			c.setTimeInMillis(c.getTimeInMillis() / 1000 * 1000);
			c.set(Calendar.HOUR_OF_DAY, 10);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			if(c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)){
				holder.tv1.setText(Utils.getM_D(context).format(c.getTime()));
			}else{
				holder.tv1.setText(Utils.getM_D_Y(context).format(c.getTime()));
			}
		}else{
			// split takes a regex, so the bar is escaped. Each entry needs at least three fields
			// or indexing str fails; e.g. "a|b| c " shows a, b and c.
			String[] str = time.get(position).split("\\|");
			holder.tv1.setText(str[0]);
			holder.tv2.setText(str[1]);
			holder.tv3.setText(str[2].trim());

		}
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout layout;
		ImageView iv;
		ImageView video;
	}

	static class HeaderViewHolder {
		TextView tv1, tv2, tv3;

	}
}
