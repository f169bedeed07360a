/*
 * Renders second-level albums as rows with a cover and a "name (count)" label, taking the cover
 * the same way as the third-level adapter. Which count is shown depends on whether the album has
 * third-level albums. If findAllThreeAlbumCounts is above zero, the label uses
 * findAlbumTwoCountById, otherwise findAlbumCountById, both keyed by createtime.
 * PhotoChoseFolderTwoActivity makes the same test on tap, so the label matches the count that
 * decides whether a row opens.
 */
package cn.bridera.album.printing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;

import java.io.File;
import java.util.List;

public class PhotoChoseFolderTwoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Album> list;
	private AlbumDatabase mAlbumDatebase;
	private PhotoDatabase mPhotoDatabase;
	private int size;
	private int image_width;
	private int image_height;
	private SharedPreferences setting;

	public PhotoChoseFolderTwoAdapter(Context context, List<Album> list,
			int size) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.size = size;
		mPhotoDatabase = new PhotoDatabase(context);
		setting = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		mAlbumDatebase = new AlbumDatabase(context);
	}

	/**
	 * Entries are taken by id minus one, so album ids 1 to 6 get these covers in order.
	 */
	private int [] coverId = {R.drawable.cover_personal,R.drawable.cover_family,R.drawable.cover_scenery,R.drawable.cover_baby,R.drawable.cover_business,R.drawable.cover_private};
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_printing_chosealbum_list,
					null);

			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.folder_list_imageview);
			viewHolder.tv = (TextView) convertView
					.findViewById(R.id.folder_list_path);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String cover = list.get(position).getCover();

		File file = null;

		// An empty or null path leaves file null and falls back to a built-in cover.
		if (!TextUtils.isEmpty(cover))
			file = new File(cover);
		if (file != null && file.exists()) {
			viewHolder.iv.setImageBitmap(BitmapFactory.decodeFile(cover));
		} else {
			// For example, id 2 gives (2 - 1) % 6 = 1, which is cover_family; id 7 and above use
			// cover_default.
			if (list.get(position).getId()<7) {
				viewHolder.iv.setImageResource(coverId[(list.get(position).getId()-1)%6]);
			}else {
				viewHolder.iv.setImageResource(R.drawable.cover_default);
			}
		}
		// A fresh AlbumDatabase is created and stored in the field on every bind.
		mAlbumDatebase = new AlbumDatabase(context);
		// Any count above zero means this album has child albums beneath it.
		int counts = mAlbumDatebase.findAllThreeAlbumCounts(list.get(position).getCreatetime());
		if (counts > 0) {
			// Albums with children show the count from findAlbumTwoCountById.
			viewHolder.tv.setText(list.get(position).getName()
					+ " ("
					+ String.valueOf(mPhotoDatabase.findAlbumTwoCountById(list.get(
							position).getCreatetime())) + ")");
		} else {
			// Albums without children show their own count from findAlbumCountById.
			viewHolder.tv.setText(list.get(position).getName()
					+ " ("
					+ String.valueOf(mPhotoDatabase.findAlbumCountById(list.get(
							position).getCreatetime())) + ")");
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
