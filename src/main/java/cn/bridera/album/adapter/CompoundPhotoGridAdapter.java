/*
 * Feeds a draggable grid of photos in which every cell is forced to a square of size pixels before
 * its image loads. BaseDynamicGridAdapter holds the item list and column count. Picasso loads
 * either the thumbnail or the original file into each cell, center-cropped to the same square.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;

import com.squareup.picasso.Picasso;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 合成视频前排序用的照片网格(可拖动): 每格 size×size 显示一张照片.
 */
public class CompoundPhotoGridAdapter extends BaseDynamicGridAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int size;

	public CompoundPhotoGridAdapter(Context context, ArrayList<Photo> list, int size, int columnCount) {
		super(context, list, columnCount);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.size = size;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_photo_grid, parent, false);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.photo_grid_item);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.photo_grid_imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Layout params are reset on every bind, recycled cells included, so each cell stays size
		// by size whatever the layout file says.
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.width = size;
		params.height = size;
		viewHolder.layout.setLayoutParams(params);

		// 有缩略图用缩略图, 否则用原图
		Photo photo = (Photo) getItem(position);
		// Falls back to the original path when the thumbnail is empty or its file is gone.
		File file = null;
		if (!TextUtils.isEmpty(photo.getThumbnail())) {
			file = new File(photo.getThumbnail());
		}
		if (file == null || !file.exists()) {
			file = new File(photo.getPath());
		}
		// resize(size, size) with centerCrop fills the square and crops the longer side of the
		// image.
		Picasso.with(context).load(file).resize(size, size).centerCrop().into(viewHolder.iv);
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout layout;
		ImageView iv;
	}
}
