/*
 * Binds albums into a management list row that shows a cover, a name and a lock icon. The lock
 * depends on three checks made on every bind: a non-empty password in the setting preferences, a
 * password_object of 0, and the album's own password flag equal to 1. Cover selection lives in the
 * package-level showCover, which AlbumEncryptSelectAdapter also calls.
 */
package cn.bridera.album.adapter;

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
import cn.bridera.album.domian.Album;

import java.io.File;
import java.util.List;

/**
 * 相册管理列表(可拖动排序): 封面、名称、加密锁和拖动把手 drager.
 * 排序由页面自己改列表后再 notifyDataSetChanged.
 */
public class AlbumManagerListViewAdapter extends BaseAdapter {

	/** 内置封面, 下标为 id-1 */
	private int[] coverId = new int[] { R.drawable.cover_personal, R.drawable.cover_family,
			R.drawable.cover_scenery, R.drawable.cover_baby, R.drawable.cover_business,
			R.drawable.cover_private };

	private LayoutInflater inflater;
	private List<Album> list;
	/**
	 * Read on every getView, so changed password settings appear at the next redraw.
	 * password_object defaults to 1 when the key is absent, so no lock is shown without it.
	 */
	private SharedPreferences setting;

	public AlbumManagerListViewAdapter(Context context, List<Album> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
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
			convertView = inflater.inflate(R.layout.item_album_manager_list, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.album_manager_cover);
			holder.name = (TextView) convertView.findViewById(R.id.album_manager_name);
			holder.lock = (ImageView) convertView.findViewById(R.id.album_manager_lock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Album album = list.get(position);
		holder.name.setText(album.getName());
		showCover(holder.cover, album, coverId);
		// 与相册格子相同: 设了密码、加密对象为相册、且本相册加密时显示锁
		if (!TextUtils.isEmpty(setting.getString("password", ""))
				&& setting.getInt("password_object", 1) == 0 && album.getPassword() == 1) {
			holder.lock.setVisibility(View.VISIBLE);
		} else {
			// The visibility is set in both branches because a recycled row may still show the
			// lock from an earlier album.
			holder.lock.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 封面: 存的封面文件存在就用它, 否则 id 1-6 用内置封面, 其余用默认封面
	 */
	static void showCover(ImageView iv, Album album, int[] coverId) {
		String cover = album.getCover();
		if (!TextUtils.isEmpty(cover) && new File(cover).exists()) {
			// A stored cover file takes priority and is decoded at full size on the calling
			// thread.
			iv.setImageBitmap(BitmapFactory.decodeFile(cover));
		} else if (album.getId() >= 1 && album.getId() < 7) {
			// Example: id 3 maps to coverId[2], the third built-in cover; id 0, negative ids and
			// ids of 7 or more fall through to cover_default.
			iv.setImageResource(coverId[album.getId() - 1]);
		} else {
			iv.setImageResource(R.drawable.cover_default);
		}
	}

	static class ViewHolder {
		ImageView cover;
		TextView name;
		ImageView lock;
	}
}
