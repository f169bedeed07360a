/*
 * Binds square photo cells for a DynamicGrid view, with the photo list and column count held by
 * BaseDynamicGridAdapter. Two caller-owned arrays indexed by position drive each cell: selected
 * sets the checkbox and isPicChecked sets the overlay mark. The setters write into those same
 * arrays. Each image is loaded asynchronously by xUtils BitmapUtils at no more than size×size.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MusicAlbumChosePhotoAdapter extends BaseDynamicGridAdapter{
	private LayoutInflater inflater;
	private Context context;
	private boolean[] selected;
	/**
	 * One entry per position; true shows the checked overlay on that cell.
	 */
	boolean[] isPicChecked;
	private int size;//图片大小

	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	
	public MusicAlbumChosePhotoAdapter(Context context, List<Photo> list, boolean[] selected, int size, int mColumnCount, boolean[] isPicChecked) {
		super(context, list, mColumnCount);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.selected = selected;
		this.size = size;
		this.isPicChecked = isPicChecked;
		this.mBitmapUtils = Utils.getBitmapUtils(context);
		this.mDisplayConfig = Utils.getBitmapDisplayConfig();
		this.mDisplayConfig.setAutoRotation(true);
	}
	
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	public boolean[] getSelected() {
		return selected;
	}

	public void setSelected(int position, boolean bool) {
		this.selected[position] = bool;
	}

	
	public boolean[] isPicChecked() {
		return isPicChecked;
	}

	public void setPicChecked(int position, boolean bool) {
		this.isPicChecked[position] = bool;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_musicalbum_chosepic_list, parent, false);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.image_list_item);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.image_list_imageview);
			viewHolder.ischecked = (ImageView) convertView.findViewById(R.id.image_list_ischecked);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.image_list_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		LayoutParams params =  viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);
		viewHolder.cb.setTag(position);
		// Both marks are read from the arrays on every bind, so recycled cells never keep another
		// photo's state.
		viewHolder.cb.setChecked(selected[position]);
		// INVISIBLE rather than GONE keeps the overlay's space in the layout.
		viewHolder.ischecked.setVisibility(isPicChecked[position]?View.VISIBLE:View.INVISIBLE);
		//异步加载图片
		mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
		mBitmapUtils.display(viewHolder.iv, ((Photo)getItem(position)).getPath(), mDisplayConfig);
		
		return convertView;
	}
	
	static class ViewHolder {
		RelativeLayout layout;
		ImageView iv;
		ImageView ischecked;
		CheckBox cb;
	}

}
