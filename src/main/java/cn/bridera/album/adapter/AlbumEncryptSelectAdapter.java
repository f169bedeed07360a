/*
 * Lists albums for choosing which ones to encrypt, one recycled row per album with its cover, name
 * and checkbox. Rows reuse a ViewHolder stored as the view's tag. The cover is drawn by the shared
 * showCover of AlbumManagerListViewAdapter, and the check state comes from the database copy of
 * the album when one is found.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.domian.Album;

import java.util.List;

/**
 * 选择要加密的相册: 每行封面、名称和复选框 album_checkbox (勾上 = 加密).
 * 页面点行时只改数据库和看得见的复选框, 所以这里每次都从数据库读当前的加密标记.
 */
public class AlbumEncryptSelectAdapter extends BaseAdapter {

	/**
	 * Built-in covers in the same order as AlbumManagerListViewAdapter's array; showCover indexes
	 * it by album id minus 1.
	 */
	private int[] coverId = new int[] { R.drawable.cover_personal, R.drawable.cover_family,
			R.drawable.cover_scenery, R.drawable.cover_baby, R.drawable.cover_business,
			R.drawable.cover_private };

	private Context context;
	private LayoutInflater inflater;
	private List<Album> list;

	public AlbumEncryptSelectAdapter(Context context, List<Album> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		// The row position itself is returned as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_album_encrypt_select, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.album_encrypt_cover);
			holder.name = (TextView) convertView.findViewById(R.id.album_encrypt_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.album_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Album album = list.get(position);
		holder.name.setText(album.getName());
		AlbumManagerListViewAdapter.showCover(holder.cover, album, coverId);
		// The album is looked up by its createtime value on every bind, so the box shows the saved
		// flag even when the in-memory list is stale. When no stored album is found, the list
		// item's own flag is used, and a password value of 1 means checked.
		Album stored = new AlbumDatabase(context).findAlbumById(album.getCreatetime());
		holder.cb.setChecked((stored != null ? stored : album).getPassword() == 1);
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView name;
		CheckBox cb;
	}
}
