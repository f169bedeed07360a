/*
 * Shows each album as a list row with a cover image and a label of its name and photo count in
 * brackets. The cover comes from the album's cover file when that file exists. Otherwise it is a
 * built-in drawable picked by album id for ids below 7, or the default cover. The count comes from
 * PhotoDatabase: when AlbumDatabase reports sub-albums for the album's createtime,
 * findAlbumAllCountById is used, otherwise findAlbumCountById.
 */
package cn.bridera.album.printing.changephoto;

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

public class ChoseFromAlbumAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list by reference, not a copy, so getCount and getItem always see its
	 * current contents; the caller must call notifyDataSetChanged after changing it.
	 */
	private List<Album> list;
	private PhotoDatabase mPhotoDatabase;
	private AlbumDatabase mAlbumDatebase;
	private SharedPreferences setting;
	/**
	 * Six built-in covers indexed by album id minus one, e.g. id 3 gives (3 - 1) % 6 = 2,
	 * cover_scenery.
	 */
	private int[] coverId = { R.drawable.cover_personal,R.drawable.cover_family, R.drawable.cover_scenery,
			R.drawable.cover_baby,R.drawable.cover_business,R.drawable.cover_private,};

	public ChoseFromAlbumAdapter(Context context, List<Album> list, int size) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		mPhotoDatabase = new PhotoDatabase(context);
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		mAlbumDatebase = new AlbumDatabase(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The row id is the row position, not the album id.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View ConvertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflates and looks up the two views only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (ConvertView == null) {
			viewHolder = new ViewHolder();
			ConvertView = inflater.inflate(R.layout.item_printing_chosealbum_list, null);
			viewHolder.iv = (ImageView) ConvertView.findViewById(R.id.folder_list_imageview);
			viewHolder.tv = (TextView) ConvertView.findViewById(R.id.folder_list_path);
			ConvertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) ConvertView.getTag();
		}
		String cover = list.get(position).getCover();
		File file = null;
		// An empty or null cover string leaves file null, so the cover falls through to the
		// id-based or default image.
		if (!TextUtils.isEmpty(cover))
			file = new File(cover);
		if ((file != null && file.exists()) ) {
			// Decodes the whole file at full size on the UI thread for every bind.
			viewHolder.iv.setImageBitmap(BitmapFactory.decodeFile(cover));
		}else if ( list.get(position).getId() < 7) {
			viewHolder.iv.setImageResource(coverId[(list.get(position).getId() - 1) % 6]);
		} else {// 缺省封面，用系统默认的
			viewHolder.iv.setImageResource(R.drawable.cover_default);
		}
		mAlbumDatebase = new AlbumDatabase(context);
		// The album's createtime is the key passed to both databases, for the sub-album count and
		// for the photo counts.
		int counts = mAlbumDatebase.findAllTWOAlbumCounts(list.get(position).getCreatetime());// 有无二级相册
		if (counts > 0) {
			viewHolder.tv.setText(list.get(position).getName() + " ("
					+ mPhotoDatabase.findAlbumAllCountById(list.get(position).getCreatetime()) + ")");// 加上照片计数
		} else {
			viewHolder.tv.setText(list.get(position).getName() + " ("
					+ mPhotoDatabase.findAlbumCountById(list.get(position).getCreatetime()) + ")");// 加上照片计数
		}

		return ConvertView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
