/*
 * Shows a grid of Photo items as square image cells with an optional GIF badge, and adds a
 * checkbox to each cell while in delete mode. Selection lives in a map from position to Boolean,
 * which startDeleteAction fills for every list position. The setters and getSelected then work on
 * that same map. getView loads the stored thumbnail when its file exists, and otherwise the
 * original file, each through Picasso with a BitmapUtils fallback.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemAlbumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Photo> list;
	private int size;
	private Context context;
	/**
	 * While isEdit is true, the map must hold an entry for each visible position, because getView
	 * unboxes the value directly.
	 */
	private Map<Integer, Boolean> selected;// position,是否选中
	private boolean isEdit;

	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;

	public SystemAlbumAdapter(Context context, List<Photo> list, int size) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.size = size;
		selected = new HashMap<Integer, Boolean>();
		isEdit = false;

		mBitmapUtils = Utils.getBitmapUtils(context);
		mDisplayConfig = Utils.getBitmapDisplayConfig();
		mDisplayConfig.setAutoRotation(true);
	}

	public void startDeleteAction(int itemPosition) {
		isEdit = true;
		for (int i = 0; i < list.size(); i++) {
			// Only the tapped item starts selected, so itemPosition 2 in a list of 4 gives
			// {0:false, 1:false, 2:true, 3:false}.
			selected.put(i, i == itemPosition);
		}
	}

	public void stopDeleteAction() {
		// The map is left as it is, and the next startDeleteAction overwrites it.
		isEdit = false;
	}

	public boolean getEditStatus() {
		return isEdit;
	}

	public void setSelectedAtPosition(int position, boolean status) {
		selected.put(position, status);
	}

	public void setSelected(Map<Integer, Boolean> map) {
		selected.clear();
		// The entries are copied in, so later changes to the passed map do not affect this one.
		selected.putAll(map);
	}

	public void setAllSelected(boolean status) {
		// The loop walks keys 0 to size minus one, so it covers the list only when the keys are
		// exactly those positions, as startDeleteAction leaves them.
		for (int i = 0; i < selected.size(); i++) {
			selected.put(i, status);
		}
	}

	public Map<Integer, Boolean> getSelected() {
		// Returns the live map, so changes made by the caller change the checkbox state on the
		// next bind.
		return selected;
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

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are inflated and looked up once per new cell, and recycled cells reuse the holder
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_system_album_grid, parent, false);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.album_grid_layout);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.album_grid_imageview);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.album_grid_checkbox);
			viewHolder.video = (ImageView) convertView.findViewById(R.id.album_grid_video);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 更改ImageView的width和height
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);
		final Photo photo = list.get(position);

		File file;
		try {
			// new File throws NullPointerException for a null path, and in that case the old path
			// is used for the name check instead.
			file = new File(list.get(position).getPath());
		} catch (Exception e) {
			file = new File(list.get(position).getOldPath());
		}
		String name = file.getName();
		if (!name.contains(".")) { // 避免名字无后缀的
			// A name with no dot is replaced by the result of Encryption.desEncrypt before the
			// extension check.
			name = Encryption.desEncrypt(name);
		}

		// For example, "img.gif" gives "gif", which matches after toUpperCase. With no dot, the
		// whole name is compared.
		String index_name = name.substring(name.lastIndexOf(".") + 1);
		if (index_name.toUpperCase().equals("GIF")) {
			viewHolder.video.setVisibility(View.VISIBLE);
			viewHolder.video.setImageResource(R.drawable.gif);
		} else {
			// The badge is hidden explicitly because a recycled cell may still show the GIF icon.
			viewHolder.video.setVisibility(View.GONE);
		}

		// The stored thumbnail file is preferred. If it is absent, the original file is decoded at
		// cell size instead.
		File f = new File(photo.getThumbnail());
		if (f.exists()) {
			Picasso.with(context).load(f).resize(size, size).centerCrop().into(viewHolder.iv, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					// 当用Picasso加载出错的时候就用BitmapUtils加载
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
					mBitmapUtils.display(viewHolder.iv, photo.getThumbnail(), mDisplayConfig);
				}
			});
		} else {
			Picasso.with(context).load(new File(photo.getPath())).resize(size, size).centerCrop()
					.into(viewHolder.iv, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							// 当用Picasso加载出错的时候就用BitmapUtils加载
							mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
							mBitmapUtils.display(viewHolder.iv, photo.getPath(), mDisplayConfig);
						}
					});
		}

		// Checkbox visibility is reset on every bind for recycled cells. Its state is read only in
		// edit mode, where a missing key would throw on unboxing.
		viewHolder.cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		if (isEdit)
			viewHolder.cb.setChecked(selected.get(position));
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout layout;
		ImageView iv;
		CheckBox cb;
		ImageView video;
	}
}
