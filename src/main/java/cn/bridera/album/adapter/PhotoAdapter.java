/*
 * Feeds a draggable grid of photos and videos, each a square cell with a checkbox and an overlay
 * badge. The check state lives in the caller's selected array, indexed by position. It is read on
 * each bind and written on checkbox taps and on image taps for items that are not type 0. Type 0
 * items are images: a tap opens ChosePhotoBrowseActivity with the position and all of plist, a GIF
 * badge marks .gif names, and Picasso loads the file with a BitmapUtils fallback. Type 1 items are
 * videos, shown from a stored thumbnail, from a cached file under Utils.thumbnail_dir, or from a
 * newly generated thumbnail that is then saved.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.activity.ChosePhotoBrowseActivity;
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
import java.io.Serializable;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class PhotoAdapter extends BaseDynamicGridAdapter {

	private Context context;
	private LayoutInflater inflater;

	private int size;
	/**
	 * The caller's array, not copied. Its length must exceed every position the grid shows.
	 */
	private boolean[] selected;
	/**
	 * Passed whole to the browse activity, so it must be Serializable at runtime, or the cast in
	 * the click handler throws ClassCastException.
	 */
	List<Photo> plist;

	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	public PhotoAdapter(Context context, List<Photo> pn, boolean[] selected, int size, int columnCount) {
		super(context, pn, columnCount);

		this.context = context;
		/* 初始化布局组件 */
		this.inflater = LayoutInflater.from(context);
		this.selected = selected;
		this.size = size;
		plist = pn;
		/* 初始化加载图片 */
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

	public void setSelected(int i, boolean selected) {

		this.selected[i] = selected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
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
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);

		// 判断点击选中状态
		viewHolder.cb.setTag(position);
		if (selected[position] == true) {

			viewHolder.cb.setChecked(true);
		} else {
			viewHolder.cb.setChecked(false);
		}

		final ViewHolder holder = viewHolder;
		viewHolder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// A CheckBox toggles before its click listener runs, so this stores the state the
				// user now sees.
				selected[position] = viewHolder.cb.isChecked();
			}
		});

		viewHolder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (((Photo) getItem(position)).getType() == 0) {

					// 跳转到浏览
					Intent intent = new Intent(context, ChosePhotoBrowseActivity.class);
					intent.putExtra("index", position);
					intent.putExtra("photos", (Serializable) plist);
					context.startActivity(intent);
				} else {
					// Items that are not images do not open the browser. The tap only copies the
					// checkbox's current state without toggling it.
					selected[position] = viewHolder.cb.isChecked();
				}
			}
		});

		// 判断所要显示图片还是视频的缩略图
		switch (((Photo) getItem(position)).getType()) {
		case 0:
			viewHolder.video.setVisibility(View.GONE);
			File file;
			// 取路径出错时改用原路径
			try {
				// new File throws only for a null path, and in that case getOldPath is used
				// instead.
				file = new File(((Photo) getItem(position)).getPath());
			} catch (Exception e) {
				file = new File(((Photo) getItem(position)).getOldPath());
			}
			// 获取图片文件名
			String name = file.getName();
			// 无扩展名的是加密文件名，先解密
			if (!name.contains(".")) {
				name = Encryption.desEncrypt(name);
			}
			// The extension is taken after the last dot and upper-cased, so IMG_1.gif gives GIF. A
			// name with no dot gives the whole name upper-cased.
			name = name.substring(name.lastIndexOf(".") + 1).toUpperCase();
			if (name.equals("GIF")) {

				// Other images keep the badge GONE from the first step of this case, which also
				// clears a badge left on a recycled cell.
				viewHolder.video.setVisibility(View.VISIBLE);
				viewHolder.video.setImageResource(R.drawable.gif);
			}

			Picasso.with(context).load(new File(((Photo) getItem(position)).getPath())).resize(size, size).centerCrop().into(viewHolder.iv, new Callback() {
				@Override
				public void onSuccess() {

				}

				@Override
				public void onError() {

					// Picasso加载失败时改用BitmapUtils加载本地图片
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
					mBitmapUtils.display(holder.iv, ((Photo) getItem(position)).getPath(), mDisplayConfig);
				}
			});

			break;
		case 1:
			viewHolder.video.setVisibility(View.VISIBLE);
			viewHolder.video.setImageResource(R.drawable.item_badge_video);
			// 获取view的时候，判断本地是否存在已经缩略好的视频文件
			if (new File(((Photo) getItem(position)).getThumbnail()).exists()) {
				
				// The stored thumbnail is decoded at a fixed 100 by 100, whatever the cell size,
				// with loading shown as the placeholder.
				ImageManager2.from(context.getApplicationContext()).displayImage(viewHolder.iv, ((Photo) getItem(position)).getThumbnail(), R.drawable.loading, 100, 100);
			} else {
				File video_path_file = new File(((Photo) getItem(position)).getPath());
				// The cache file is named after the video file, so clip.mp4 is looked up as
				// thumbnail_dir/clip.mp4.
				String thumbnails = Utils.thumbnail_dir + File.separator+ video_path_file.getName();
				if (new File(thumbnails).exists()) {
					// 显示视频缩略图
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
					mBitmapUtils.display(viewHolder.iv, thumbnails, mDisplayConfig);
				} else {
					// The thumbnail is generated on the binding thread and then handed to
					// saveBitmapThumbnail under the same file name used for the cache lookup
					// above.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(((Photo) getItem(position)).getPath(), 3);
					viewHolder.iv.setImageBitmap(bitmap);
					// 保存视频缩略图
					BitmapUtil.saveBitmapThumbnail(bitmap, video_path_file.getName());
				}

			}
			break;
		default:
			break;
		}

		return convertView;
	}


	static class ViewHolder {
		// 布局
		RelativeLayout layout;
		// 图片
		ImageView iv;
		/**
		 * Overlay badge: the gif drawable for GIF images, the video badge for type 1, and GONE for
		 * other images.
		 */
		ImageView video;
		// 选中标示
		CheckBox cb;
	}
}
