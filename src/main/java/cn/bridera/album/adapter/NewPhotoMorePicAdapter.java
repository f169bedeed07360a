/*
 * Feeds a draggable grid of square local photo thumbnails with a checkbox in each cell. The check
 * states are kept in two fixed boolean arrays of 10000 entries indexed by position. selected
 * drives the checkbox in getView, and isPicChecked is set and read through its own accessors. Each
 * image is loaded from its file through Picasso. If that fails, the same path is retried through
 * xUtils BitmapUtils with a display config capped at the cell size.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.domian.NewPhoto;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class NewPhotoMorePicAdapter extends BaseDynamicGridAdapter {

	private Context context;


	private LayoutInflater inflater;

	private int size;
	/**
	 * Fixed at 10000 entries and indexed by grid position. A position of 10000 or more throws
	 * ArrayIndexOutOfBoundsException in setSelected or getView.
	 */
	private boolean[] selected;

	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	public NewPhotoMorePicAdapter(Context context, List<NewPhoto> list, int size,
			int columnCount) {
		super(context, list, columnCount);
		this.context = context;

		inflater = LayoutInflater.from(context);

		this.size = size;
		this.selected = new boolean[10000];

		mBitmapUtils = Utils.getBitmapUtils(context);

		mDisplayConfig = Utils.getBitmapDisplayConfig();
		// The adapter keeps this one config for every cell. onError later overwrites its maximum
		// bitmap size.
		mDisplayConfig.setAutoRotation(true);
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	
	/**
	 * Returns the array itself, not a copy, so a caller's changes appear on the next getView.
	 */
	public boolean[] getSelected() {
		return selected;
	}

	
	public void setSelected(int i, boolean selected) {

		this.selected[i] = selected;
	}

	// CheckBox是否选中
	boolean[] isPicChecked = new boolean[10000];
	public boolean[] isPicChecked() {
		return isPicChecked;
	}

	public void setPicChecked(int i, boolean selected) {

		this.isPicChecked[i] = selected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_printing_chosepic_list,
					parent, false);
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.image_list_item);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.image_list_imageview);
			viewHolder.cb = (CheckBox) convertView
					.findViewById(R.id.image_list_checkbox);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);
		// Reset from the array on every bind, because convertView may be recycled from another
		// position.
		viewHolder.cb.setChecked(selected[position]);

		// Captured for the asynchronous error callback, which displays into this holder's image
		// view.
		final ViewHolder holder = viewHolder;

		Picasso.with(context).load(new File(((NewPhoto) getItem(position)).getPath()))
        .resize(size, size)
        .centerCrop()
        .into(viewHolder.iv, new Callback() {
            @Override
            public void onSuccess() {
            	
            }
 
            @Override
            public void onError() {
            	
            	// Picasso加载失败时改用BitmapUtils加载本地图片
    			mDisplayConfig.setBitmapMaxSize(new BitmapSize(size,size));
    			mBitmapUtils.display(holder.iv,
    					((NewPhoto) getItem(position)).getPath(), mDisplayConfig);
            }
        });
		
		return convertView;
	}


	static class ViewHolder {
		// 布局
		RelativeLayout layout;
		// 图片
		ImageView iv;
		// 选中标示
		CheckBox cb;
	}

}
