/*
 * Grid adapter for the single-photo picker. It draws each photo as a square tile of side size,
 * with a checkbox that mirrors the selected array it shares with the activity. Images load through
 * Picasso, resized and center-cropped to the tile; when Picasso reports an error, the same path is
 * shown through xUtils BitmapUtils instead, capped at the tile size.
 */
package cn.bridera.album.printing.changephoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.printing.utils.ChosePrintingPhotodomin;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MoreFromPhotoPhotoAdapter extends BaseDynamicGridAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the activity's array itself, so setSelected here changes what the activity reads back
	 * through getSelected.
	 */
	private boolean[] selected;
	boolean[] isPicChecked;
	/**
	 * Tile side in pixels, used both for the layout params and as the load and decode size.
	 */
	private int size;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	// 构造方法
	public MoreFromPhotoPhotoAdapter(Context context, List<ChosePrintingPhotodomin> list,
			boolean[] selected, int size, int columnCount,boolean[] isPicChecked) {
		super(context, list, columnCount);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.selected = selected;
		this.size = size;
		this.isPicChecked=isPicChecked;
		mBitmapUtils = Utils.getBitmapUtils(context);// 获得BitmapUtils
		mDisplayConfig = Utils.getBitmapDisplayConfig();// 获得DisplayConfig
		mDisplayConfig.setAutoRotation(true);// 设置自动旋转
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public boolean[] getSelected() {
		return selected;
	}

	/**
	 * position must be below the array length, which was fixed at the item count when the activity
	 * created the array.
	 */
	public void setSelected(int position, boolean bool) {
		selected[position] = bool;
	}
	
	public boolean[] isPicChecked() {
		return isPicChecked;
	}

	public void setPicChecked(int position, boolean bool) {
		isPicChecked[position] = bool;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_printing_chosepic_list, parent, false);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.image_list_item);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.image_list_imageview);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.image_list_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind sets the tile to size by size, so recycled rows also come out square.
		ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		holder.layout.setLayoutParams(params);
		holder.cb.setTag(position);
		// The checkbox is set from selected on every bind, so a recycled view never keeps another
		// row's tick.
		holder.cb.setChecked(selected[position]);
		
		
		// Picasso加载失败时改用BitmapUtils显示
		final ViewHolder h=holder;
		Picasso.with(context)
				.load(new File(((ChosePrintingPhotodomin) getItem(position)).getOldPath()))
				.resize(size, size)
				.centerCrop()
				.into(holder.iv, new Callback() {
			@Override
			public void onSuccess() { 
			}
			@Override
			public void onError() {
					// One display config is shared by all rows; each fallback sets its max size to
					// the tile size before displaying.
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
			       	    	mBitmapUtils.display(h.iv, ((ChosePrintingPhotodomin) getItem(position)).getOldPath(), mDisplayConfig);    
			}
		});
					
		return convertView;
	}

	static class ViewHolder {
		CheckBox cb;
		ImageView iv;
		RelativeLayout layout;
	}

}
