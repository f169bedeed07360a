/*
 * Shows print page positions as rows with a thumbnail, a page label and a drag handle. Row 0 is
 * the cover: its handle is hidden and its label reads "封面". Every other row stands for two pages.
 * Thumbnails are loaded by BitmapTool.ShowAsyncTaskBitmaps from the file named by getPic under
 * Utils.PRINTING_PhotoPath_PIC.
 */
package cn.bridera.album.printing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.printing.utils.BitmapTool;
import cn.bridera.album.printing.utils.PagePostion;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.List;

public class PostionsManagerListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Context context;
	private List<PagePostion> postion_list;

	public PostionsManagerListViewAdapter(Context context,
			List<PagePostion> postion_list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.postion_list = postion_list;
	}

	@Override
	public int getCount() {
		return postion_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself rather than the PagePostion at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// There is no holder, so the three views are looked up again on every bind, including
		// recycled ones.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_printing_postions_listview, null);
		}
		TextView preview_name = (TextView) convertView
				.findViewById(R.id.preview_name);
		ImageView preview_img = (ImageView) convertView
				.findViewById(R.id.preview_img);
		ImageView drager = (ImageView) convertView.findViewById(R.id.drager);
		PagePostion postions = postion_list.get(position);
		 
		File file_pic = new File(Utils.PRINTING_PhotoPath_PIC,postions.getPic());
		if (position == 0) {
			// INVISIBLE keeps the handle's space in the layout, so the cover row lines up with the
			// rest.
			drager.setVisibility(View.INVISIBLE);
			preview_name.setText("封面");
			BitmapTool.ShowAsyncTaskBitmaps(preview_img,file_pic);
		}else{
			drager.setVisibility(View.VISIBLE);
			// Row n covers pages 2n-1 and 2n. For example, position 1 gives "第1/2页" and position 3
			// gives "第5/6页".
			preview_name.setText("第"+(position*2-1)+"/"+(position*2)+"页");
			BitmapTool.ShowAsyncTaskBitmaps(preview_img,file_pic);
		}
		
		
		
		return convertView;
	}
}
