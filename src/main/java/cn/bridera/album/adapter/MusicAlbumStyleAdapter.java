/*
 * Shows a grid of album styles. Each name in list is paired with the drawable at the same index of
 * StyleImage, and the chosen one is marked with a check icon. The selected index is kept in style.
 * setStyle only stores it, so the caller must refresh the adapter for the check to move. Because
 * positions index StyleImage directly, list may hold at most nine entries.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridera.album.R;

import java.util.List;

/**
 * 相册样式
 */
public class MusicAlbumStyleAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	List<String> list;

	/**
	 * Cell width in pixels. The height is size plus 60, so 200 gives a 200 by 260 cell.
	 */
	private int size = 0;

	// 相册样式
	int style;
	
	//相册样式图片
	private int[] StyleImage = new int[] {
			R.drawable.musicalbum_flower, R.drawable.musicalbum_xuejing,
			R.drawable.musicalbum_haidishije, R.drawable.musicalbum_lantianbaiyun,
			R.drawable.musicalbum_lvyuanran, R.drawable.musicalbum_caidai,
			R.drawable.musicalbum_wuyuefanxing, R.drawable.musicalbum_yutianxingqing,
			R.drawable.musicalbum_shuimoshanshui
							  };

	public MusicAlbumStyleAdapter(Context context, List<String> list, int size, int style) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.size = size;
		this.style = style;
	}

	@Override
	public int getCount() {
	
		// A list longer than StyleImage makes getView throw ArrayIndexOutOfBoundsException for the
		// extra positions.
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
	
	public int getStyle() {
		return style;
	}

	/**
	 * Only stores the index. Call notifyDataSetChanged afterwards to redraw the checks.
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_musicalbum_style_list, parent,
					false);
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.image_list_item);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.image_list_imageview);
			viewHolder.check = (ImageView) convertView
					.findViewById(R.id.image_list_check);		
			viewHolder.style_name = (TextView) convertView.findViewById(R.id.musicalbum_list_style_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
		params.height = size + 60;
		params.width = size;
		viewHolder.layout.setLayoutParams(params);

	
		viewHolder.iv.setImageResource(StyleImage[position]);
		viewHolder.style_name.setText(list.get(position));
	
		// Both branches set the visibility, so a recycled cell never keeps a stale check.
		// INVISIBLE keeps the icon's space in the layout.
		if (style == position) {
			viewHolder.check.setVisibility(View.VISIBLE);
		} else {
			viewHolder.check.setVisibility(View.INVISIBLE);
		}
	

		return convertView;
	}

	static class ViewHolder {
		// 布局
		RelativeLayout layout;
		// 图片
		ImageView iv;
		// 标识
		ImageView check;
		// 样式名称
		TextView style_name;
	}


}
