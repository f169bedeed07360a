/*
 * Feeds a grid for picking an album cover. Position 0 is a built-in cover drawable chosen from the
 * album id, and each later position shows the photo at list index position − 1. A check box is
 * shown and checked only on the cell whose position equals selected. setAlbum and setSelected
 * change what the next getView call draws.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.bridera.album.R;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class CoverAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	private List<Photo> list;
	private Album album;
	private int height;
	private int selected;

	/**
	 * Indexed by album id minus one, so ids 1 through 6 map to these six drawables in order.
	 */
	private int[] coverId = new int[] { R.drawable.cover_personal, R.drawable.cover_family, R.drawable.cover_scenery, R.drawable.cover_baby, R.drawable.cover_business,
			R.drawable.cover_private, };

	public CoverAdapter(Context context, List<Photo> list, Album album, int height, int selected) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.album = album;
		this.list = list;
		this.height = height;
		this.selected = selected;

		// Photos decode at most height×height, and the loading drawable stands in both while an
		// image loads and when it fails.
		mBitmapUtils = Utils.getBitmapUtils(context);
		mDisplayConfig = Utils.getBitmapDisplayConfig();
		mDisplayConfig.setBitmapMaxSize(new BitmapSize(height, height));
		mDisplayConfig.setAutoRotation(true);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.loading);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.loading);
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public int getCount() {
		// One extra slot holds the built-in cover ahead of the photos.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the Integer 0 rather than a Photo; other positions shift back by one
		// into the list.
		return position == 0 ? position : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_cover_grid, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.cover_grid_imageview);
		ViewGroup.LayoutParams params = iv.getLayoutParams();
		params.height = height;
		params.width = height;
		iv.setLayoutParams(params);

		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cover_grid_checkbox);
		// Only the selected position shows a checked box; every other cell hides it but keeps its
		// space with INVISIBLE.
		cb.setVisibility(selected == position ? View.VISIBLE : View.INVISIBLE);
		cb.setChecked(selected == position ? true : false);
		if (position == 0) {
			// Ids below 7 pick from coverId; for example, id 3 gives index 2, which is
			// cover_scenery. Ids of 7 or more use cover_default. This lookup expects ids of at
			// least 1.
			if (album.getId() < 7) {
				iv.setImageResource(coverId[(album.getId() - 1) % 6]);
			} else {
				iv.setImageResource(R.drawable.cover_default);
			}

		} else {
			mBitmapUtils.display(iv, list.get(position - 1).getPath(), mDisplayConfig);
		}

		return convertView;
	}
}
