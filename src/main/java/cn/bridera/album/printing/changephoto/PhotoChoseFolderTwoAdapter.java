/*
 * Binds each album to a list row that shows a cover image and the album name with a photo count in
 * parentheses. The cover comes from the album's cover file when that file exists, and otherwise
 * from a built-in drawable chosen by album id. The count is looked up for each row. Albums that
 * have sub-albums use findAlbumTwoCountById and the others use findAlbumCountById, matching the
 * choice PhotoChoseFolderTwoActivity makes when a row is tapped.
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

/**
 * 选择相册适配器
 */
public class PhotoChoseFolderTwoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Same list instance the activity indexes on click, so both agree on positions.
	 */
	private List<Album> list;
	private int size;
	private int image_width, image_height;
	private PhotoDatabase mPhotoDatabase;
	/**
	 * Built-in covers for the first six album ids, indexed by id minus one.
	 */
	private int[] coverId = { R.drawable.cover_personal, R.drawable.cover_family, R.drawable.cover_scenery, R.drawable.cover_baby,
			R.drawable.cover_business, R.drawable.cover_private };
	private SharedPreferences setting;
	private AlbumDatabase mAlbumDatebase;

	public PhotoChoseFolderTwoAdapter(Context context, List<Album> list, int size) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.size = size;
		mPhotoDatabase = new PhotoDatabase(context);
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		mAlbumDatebase = new AlbumDatabase(context);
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated once and then recycled; the holder caches the two child views so
		// reused rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_printing_chosealbum_list, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.folder_list_imageview);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.folder_list_path);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		String path = list.get(position).getCover(); // 设置封面
		File file = null;
		// An empty or null cover path leaves file null, which falls through to a built-in cover.
		if (!TextUtils.isEmpty(path))
			file = new File(list.get(position).getCover());
		if (file != null && file.exists()) {
			viewHolder.iv.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			// Ids below 7 pick from coverId; for example, id 3 gives index (3-1)%6 = 2, which is
			// cover_scenery. Id 7 and above show cover_default.
			if (list.get(position).getId() < 7) {
				viewHolder.iv.setImageResource(coverId[(list.get(position).getId() - 1) % 6]);
			} else {
				viewHolder.iv.setImageResource(R.drawable.cover_default);
			}
		}

		mAlbumDatebase = new AlbumDatabase(context);
		// Counts are queried again on every bind, so each label reflects the database at the
		// moment the row is drawn.
		int counts = mAlbumDatebase.findAllThreeAlbumCounts(list.get(position).getCreatetime());
		if (counts > 0) {
			viewHolder.tv.setText(list.get(position).getName() + " (" + mPhotoDatabase.findAlbumTwoCountById(list.get(position).getCreatetime())
					+ ")");

		} else {
			viewHolder.tv.setText(list.get(position).getName() + " (" + mPhotoDatabase.findAlbumCountById(list.get(position).getCreatetime())
					+ ")");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
