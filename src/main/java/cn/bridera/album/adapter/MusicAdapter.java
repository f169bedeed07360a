/*
 * Shows music names in a list and marks at most one row, the one whose position equals select,
 * with a check icon and a light blue background. The caller changes the mark through setSelect and
 * then has to refresh the list so that the rows redraw.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;

import java.util.List;

/**
 * 相册音乐列表: 每行一首音乐的名字, 选中的一行打勾.
 */
public class MusicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> names;
	/** 选中的行, -1 为没有选中 */
	private int select;

	public MusicAdapter(Context context, List<String> names, int select) {
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.select = select;
	}

	/**
	 * Only stores the index; nothing redraws until notifyDataSetChanged or a rebind.
	 */
	public void setSelect(int select) {
		this.select = select;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_music_list, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.music_list_name);
			holder.check = (ImageView) convertView.findViewById(R.id.music_list_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(names.get(position));
		// 复用的行要把勾和高亮都重新设置
		if (position == select) {
			holder.check.setVisibility(View.VISIBLE);
			// Opaque ARGB highlight; the other branch sets a fully transparent color so that
			// reused rows lose it.
			convertView.setBackgroundColor(0xFFE3F2FD);
		} else {
			// INVISIBLE keeps the icon's space, so names line up on checked and unchecked rows.
			holder.check.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(0x00000000);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView check;
	}
}
