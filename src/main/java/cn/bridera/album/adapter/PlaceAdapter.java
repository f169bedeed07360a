/*
 * Feeds a sticky-header grid of NewPhoto items, where each cell is a square image or video
 * thumbnail and each header shows a location. getHeaderId groups items by their street text, and
 * getHeaderView fills the header from the item at the given position. Images load through Picasso
 * with a BitmapUtils fallback. Videos look up their thumbnail path in the MediaStore video and
 * thumbnail tables, and a frame is decoded from the video itself when no thumbnail file is on
 * disk. The cell size, the list and the display config are fixed at construction and shared by all
 * rows.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.database.Cursor;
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
import java.util.List;

public class PlaceAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<NewPhoto> list;
	private int size;

	private BitmapUtils mBitmapUtils;
	/**
	 * One config is shared by every row, so each fallback sets its maximum size just before it
	 * calls display.
	 */
	private BitmapDisplayConfig mDisplayConfig;

	public PlaceAdapter(Context context, List<NewPhoto> list, int size) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
		// Ids are plain positions, so they change whenever items are inserted or removed.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are inflated and looked up once per new cell, and recycled cells reuse the holder
		// from the tag, so badge, image and size are reset on each bind below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_photo_grid, parent, false);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.photo_grid_item);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.photo_grid_imageview);
			viewHolder.video = (ImageView) convertView.findViewById(R.id.image_list_video);
			// The badge drawable from the layout is saved once per inflated cell. A recycled cell
			// whose badge was swapped for the GIF icon can then be restored to it for videos.
			viewHolder.videoIcon = viewHolder.video.getDrawable();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 更改ImageView的width和height
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);

		// Types other than 0 and 1 still get resized, but their image and badge stay as the
		// recycled cell left them.
		switch (list.get(position).getType()) {
			case 0:
				viewHolder.video.setVisibility(View.GONE);
				File file = new File(list.get(position).getPath());
				String name = file.getName();
				if (!name.contains(".")) { // 避免名字无后缀的
					// A name with no dot is replaced by the result of Encryption.desEncrypt before
					// the extension check.
					name = Encryption.desEncrypt(name);
				}

				// This takes the text after the last dot, so "x.GIF" gives "GIF". With no dot,
				// lastIndexOf returns -1 and the whole name is used.
				String index_name = name.substring(name.lastIndexOf(".") + 1);
				if (index_name.toUpperCase().equals("GIF")) {
					viewHolder.video.setVisibility(View.VISIBLE);
					viewHolder.video.setImageResource(R.drawable.gif);
				}

				// Picasso reads the original file, resized and center-cropped into the square.
				// BitmapUtils takes over only if Picasso fails.
				Picasso.with(context).load(new File(list.get(position).getPath())).resize(size, size).centerCrop()
						.into(viewHolder.iv, new Callback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {
								// 当用Picasso加载出错的时候就用BitmapUtils加载
								mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
								mBitmapUtils.display(viewHolder.iv, list.get(position).getPath(), mDisplayConfig);
							}
						});

				break;
			case 1:
				viewHolder.video.setVisibility(View.VISIBLE);
				viewHolder.video.setImageDrawable(viewHolder.videoIcon);

				String videoThumbnailsFile = null;
				String[] projection = new String[] { MediaStore.Video.Media._ID }; // 视频的id
				// Step one finds the video's MediaStore row id by matching its file path against
				// the DATA column.
				Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
						MediaStore.Video.Media.DATA + "=?", new String[] { list.get(position).getPath() }, null);
				if (cursor != null && cursor.moveToFirst()) {
					int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)); // 视频的id
					String[] projection2 = new String[] { MediaStore.Video.Thumbnails.DATA };
					// Step two finds the thumbnail row for that id and reads its file path. If
					// either query finds nothing, videoThumbnailsFile stays null.
					Cursor cursor2 = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
							projection2, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] { videoId + "" },
							null);
					if (cursor2 != null && cursor2.moveToFirst()) {
						videoThumbnailsFile = cursor2.getString(cursor2.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
					}
					// Each cursor is closed whether or not it yielded a row.
					if (cursor2 != null) {
						cursor2.close();
					}
				}
				if (cursor != null) {
					cursor.close();
				}

				File videoOldTbFile = new File(list.get(position).getPath());

				// The MediaStore path is used only if it is non-empty and the file still exists on
				// disk.
				if (!TextUtils.isEmpty(videoThumbnailsFile) && new File(videoThumbnailsFile).exists()) {
					Picasso.with(context).load(new File(videoThumbnailsFile)).resize(size, size).centerCrop()
							.into(viewHolder.iv);
				} else {
					// Any pending Picasso load into this recycled ImageView is cancelled, so it
					// cannot overwrite the frame that is set synchronously below.
					Picasso.with(context).cancelRequest(viewHolder.iv);
					if (videoOldTbFile != null && videoOldTbFile.exists()) {
						// The frame is extracted from the video on the calling thread at MINI_KIND
						// size. The bitmap is null if extraction fails, which clears the cell.
						viewHolder.iv.setImageBitmap(ThumbnailUtils.createVideoThumbnail(list.get(position).getPath(),
								MediaStore.Video.Thumbnails.MINI_KIND));
					} else {
						viewHolder.iv.setImageBitmap(ThumbnailUtils.createVideoThumbnail(list.get(position).getPath(),
								MediaStore.Video.Thumbnails.MINI_KIND));
					}
				}
				break;
			default:
				break;
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Items with equal street text share a header id. Null and empty streets both become "",
		// whose hash is 0.
		String Street = ((NewPhoto) getItem(position)).getStreet();
		if (TextUtils.isEmpty(Street)) {
			Street = "";
		}
		// For example, two items whose street is "Main St" get the same id and fall under one
		// header.
		return Street.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter#getHeaderView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {

		HeaderViewHolder viewHolder;
		// Header views are recycled in the same way as cells, so the visibility of tv2 and tv3 is
		// set in both branches below.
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

		// 没有城市信息时显示无地址提示，否则显示省、市、街道
		if (TextUtils.isEmpty(((NewPhoto) getItem(position)).getCity())) {
			viewHolder.tv1.setText(R.string.no_address_info);
			viewHolder.tv2.setVisibility(View.GONE);
			viewHolder.tv3.setVisibility(View.GONE);
		} else {
			// These are shown again because a recycled header may have had them hidden by the
			// no-city branch.
			viewHolder.tv2.setVisibility(View.VISIBLE);
			viewHolder.tv3.setVisibility(View.VISIBLE);
			viewHolder.tv1.setText(((NewPhoto) getItem(position)).getProvince());
			viewHolder.tv2.setText(((NewPhoto) getItem(position)).getCity());
			// Street and street number are joined with no separator.
			viewHolder.tv3.setText(((NewPhoto) getItem(position)).getStreet()
					+ ((NewPhoto) getItem(position)).getStreetnumber());
		}
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout layout;
		ImageView iv;
		ImageView video;
		/**
		 * Holds the badge drawable as inflated from the layout, used to restore it after the GIF
		 * icon has replaced it.
		 */
		Drawable videoIcon;
	}

	static class HeaderViewHolder {
		TextView tv1, tv2, tv3;
	}
}
