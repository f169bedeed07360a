/*
 * Binds a list of Photo items to square cells of a drag-reorderable grid, each cell showing an
 * image, a badge and a checkbox. Checkbox state comes from a boolean array held by reference with
 * the caller, so both sides see the same selections, and the array must be at least as long as the
 * list. Type 0 items are images loaded through Picasso, with BitmapUtils as a fallback. Type 1
 * items are videos whose thumbnail comes from the stored thumbnail path, from a cached file in the
 * thumbnail directory, or is extracted on the spot.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;
import cn.bridera.album.util.imageloader.ImageManager2;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * 照片展示GridView数据适配器类
 */
public class PhotoAdapter2 extends BaseDynamicGridAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Indexed by position and held by reference with the creator and getSelected, so writes made
	 * through setSelected are visible on both sides.
	 */
	private boolean[] selected;
	/**
	 * Edge length in pixels, used both for the cell layout and as the decode size of every image.
	 */
	private int size;
	List<Photo> plist;

	private BitmapUtils mBitmapUtils;
	/**
	 * One config is shared by every row, so each fallback sets its maximum bitmap size to size by
	 * size just before it calls display.
	 */
	private BitmapDisplayConfig mDisplayConfig;

	/**
	 * 初始化数据
	 * 
	 * @param selected 控制checkBox状态的数组
	 * @param size grid的item宽高
	 */
	public PhotoAdapter2(Context context, List<Photo> plist, boolean[] selected, int size, int columnCount) {
		super(context, plist, columnCount);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.selected = selected;
		this.size = size;
		this.plist = plist;
		mBitmapUtils = Utils.getBitmapUtils(context);
		mDisplayConfig = Utils.getBitmapDisplayConfig();
		mDisplayConfig.setAutoRotation(true);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public boolean[] getSelected() {
		return selected;
	}

	public void setSelected(int position, boolean bool) {
		// There is no check beyond the array's own, so a position at or past selected.length
		// throws ArrayIndexOutOfBoundsException.
		selected[position] = bool;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are inflated and looked up once per new cell, and recycled cells reuse the holder
		// kept in the tag, so every view state below must be reset on each bind.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_image_list, parent, false);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.image_list_item);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.image_list_imageview);
			viewHolder.video = (ImageView) convertView.findViewById(R.id.image_list_video);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.image_list_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 更改ImageView的width和height
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);

		// The position tag lets code that holds only the checkbox map it back to its row.
		viewHolder.cb.setTag(position);

		// The state is set both ways because a recycled checkbox still holds the previous row's
		// state.
		if (selected[position]) {
			viewHolder.cb.setChecked(true);
		} else {
			viewHolder.cb.setChecked(false);
		}

		switch (((Photo) getItem(position)).getType()) {
			case 0:
				// The badge is hidden first because a recycled cell may still show a GIF or video
				// badge from an earlier row.
				viewHolder.video.setVisibility(View.GONE);
				File file;
				try {
					// new File throws NullPointerException for a null path, and in that case the
					// old path is used for the name check instead.
					file = new File(((Photo) getItem(position)).getPath());
				} catch (Exception e) {
					file = new File(((Photo) getItem(position)).getOldPath());
				}
				String name = file.getName();
				if (!name.contains(".")) { // 避免名字无后缀的
					// A name with no dot is replaced by the result of Encryption.desEncrypt before
					// the extension is taken from it.
					name = Encryption.desEncrypt(name);
				}

				// This takes the text after the last dot, so "a.b.gif" gives "gif". If there is
				// still no dot, lastIndexOf returns -1 and the whole name is used.
				String index_name = name.substring(name.lastIndexOf(".") + 1);
				if (index_name.toUpperCase().equals("GIF")) {
					viewHolder.video.setVisibility(View.VISIBLE);
					viewHolder.video.setImageResource(R.drawable.gif);
				}

				// The load always uses getPath, not the fallback file. resize plus centerCrop
				// fills the square cell without distorting the image.
				Picasso.with(context).load(new File(((Photo) getItem(position)).getPath())).resize(size, size).centerCrop()
						.into(viewHolder.iv, new Callback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError() {
								// 当用Picasso加载出错的时候就用BitmapUtils加载
								mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
								mBitmapUtils.display(viewHolder.iv, ((Photo) getItem(position)).getPath(), mDisplayConfig);
							}
						});

				break;
			case 1:
				viewHolder.video.setVisibility(View.VISIBLE);
				// The video badge is set explicitly because a recycled cell may still hold the GIF
				// drawable.
				viewHolder.video.setImageResource(R.drawable.item_badge_video);

				String imgPath = ((Photo) getItem(position)).getThumbnail();

				File imgFile = new File(imgPath);
				if (!imgFile.exists()) { // 如果不存在，就从对应video生成
					File videoFile = new File(((Photo) getItem(position)).getPath());
					// Cached thumbnails are looked up by the video's own file name, so clip.mp4
					// maps to thumbnail_dir/clip.mp4.
					imgPath = Utils.thumbnail_dir + File.separator + videoFile.getName();
					if (new File(imgPath).exists()) { // 如果此视频缩略图存在，就用BitmapUtils加载
						mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
						mBitmapUtils.display(viewHolder.iv, imgPath, mDisplayConfig);
					} else { // 不存在就用ThumbnailUtils提取，并贮存这个视频缩略图
						String videoPath = ((Photo) getItem(position)).getPath();
						// The frame is decoded synchronously on the calling thread, and MICRO_KIND
						// gives the small square thumbnail. If extraction fails the library
						// returns null, which clears the cell.
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
						viewHolder.iv.setImageBitmap(bitmap);

						// The thumbnail is saved under the same video file name that the lookup
						// above builds, so later binds of this item can take the cached branch.
						BitmapUtil.saveBitmapThumbnail(bitmap, videoFile.getName());
					}
				} else { // 缩略图存在就用ImageManager加载
					ImageManager2.from(this.context.getApplicationContext())
							.displayImage(viewHolder.iv, ((Photo) getItem(position)).getThumbnail(), R.drawable.loading, 100, 100);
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
		CheckBox cb;
		ImageView video;
	}
}
