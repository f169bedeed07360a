/*
 * Draws the activity's photo list as square cells of side size, each with a checkbox. The checkbox
 * reflects the selected array the activity passed in, the same array it changes through
 * setSelected, so a following notifyDataSetChanged redraws the check marks. Thumbnails load
 * through Picasso, and xUtils BitmapUtils loads the same file when Picasso reports an error.
 */
package cn.bridera.album.printing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MoreFromAlbumPhotoAdapter extends BaseDynamicGridAdapter{
	private Context context;
	private boolean[] selected;
	private LayoutInflater inflater;
	private int size;
	/**
	 * Stored and exposed through the accessors but not read by getView.
	 */
	boolean[] isPicChecked;
	private BitmapDisplayConfig mDisplayConfig;   //配置图片加载及显示
	private BitmapUtils mBitmapUtils;             //xUtils 图片工具
	public MoreFromAlbumPhotoAdapter(Context context, List<Photo> list,
			boolean[] selected, int size, int columnCount,boolean[]isPicChecked) {
		super(context, list, columnCount);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Kept by reference, so changes made through getSelected's array show on the next draw.
		this.selected = selected;
		this.size = size;
		this.isPicChecked = isPicChecked;
		mBitmapUtils = Utils.getBitmapUtils(context);
		mDisplayConfig = Utils.getBitmapDisplayConfig();
		
		// Turns on EXIF-based rotation for the fallback loader.
		mDisplayConfig.setAutoRotation(true);    //根据图片EXIF信息自动旋转
	}
	
	

	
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_printing_chosepic_list, parent, false);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.image_list_item);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.image_list_imageview);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.image_list_checkbox);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Forces both sides of the cell to size to keep the grid square.
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width  = size;
		viewHolder.layout.setLayoutParams(params);
		viewHolder.cb.setTag(position);
		// Set on every bind because recycled views carry the previous position's check state.
		viewHolder.cb.setChecked(selected[position]);
		
		final ViewHolder holder = viewHolder;
		// resize plus centerCrop fills the size-by-size square without stretching.
		Picasso.with(context).load(new File(((Photo) getItem(position)).getPath())).resize(size, size).centerCrop().into(viewHolder.iv, new Callback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onError() {
				//配置图片大小，控制缓存
				mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
				//异步加载图片
				mBitmapUtils.display(holder.iv, ((Photo) getItem(position)).getPath(), mDisplayConfig);
			}
		});
		return convertView;
	}

	/**
	 * Caches the cell's views in the tag so findViewById runs only when a cell is inflated.
	 */
	static class ViewHolder {
		RelativeLayout layout;
		ImageView iv;
		CheckBox cb;
	}
}
