/*
 * Row adapter for the album list: each row shows a cover image and the album name followed by its
 * photo count in parentheses. The cover is the album's own cover file when that path is set and
 * the file exists; otherwise it is a bundled drawable chosen by album id.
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

public class PhotoChoseFolderThreeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Album> list;
	private int size;
	private PhotoDatabase mPhotoDatabase;
	private int image_width;
	private int image_height;
	private SharedPreferences setting;
	private AlbumDatabase mAlbumDatebase;

	/**
	 * Six built-in covers, indexed by album id minus one.
	 */
	private int[] coverId = { R.drawable.cover_personal,
			R.drawable.cover_family, R.drawable.cover_scenery,
			R.drawable.cover_baby, R.drawable.cover_business,
			R.drawable.cover_private };

	public PhotoChoseFolderThreeAdapter(Context context,
			List<Album> list, int size) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.size = size;
		mPhotoDatabase = new PhotoDatabase(context);
		setting=context.getSharedPreferences("setting", Context.MODE_PRIVATE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_printing_chosealbum_list,
					null);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.folder_list_imageview);
			holder.tv = (TextView) convertView
					.findViewById(R.id.folder_list_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
     	
		String cover = list.get(position).getCover();
		File coverFile = null;
		
		
		if (!TextUtils.isEmpty(cover)) {
			coverFile = new File(cover);
		}

		if (coverFile != null && coverFile.exists()) {
				// The file is decoded at full size with no sampling, on the UI thread, during each
				// bind.
				holder.iv.setImageBitmap(BitmapFactory.decodeFile(cover));

		} else {
			// Ids below 7 pick a built-in cover: id 1 gives index 0, cover_personal, and id 6
			// gives index 5, cover_private; larger ids use cover_default.
			if (list.get(position).getId()<7)
				holder.iv.setImageResource(coverId[(list.get(position).getId()-1) % 6]);
			else
				holder.iv.setImageResource(R.drawable.cover_default);
		}

		
		// The count comes from a PhotoDatabase query keyed by createtime on each bind; an album
		// named Trip holding 12 photos reads Trip (12).
		holder.tv.setText(list.get(position).getName()+" ("+String.valueOf(mPhotoDatabase.findAlbumCountById(list.get(position).getCreatetime()))+")");
		
		
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
		ImageView iv;
	}

}
