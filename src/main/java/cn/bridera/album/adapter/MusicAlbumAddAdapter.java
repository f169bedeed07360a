/*
 * Lists albums to choose from; each row shows a cover, the album name with its photo count in
 * parentheses, and a lock badge. The cover, count and lock state are all worked out on every bind
 * from the Album, the photo and album databases, and the "setting" preferences.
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
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicAlbumAddAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private PhotoDatabase mPhotoDatabase;
	private List<Album> list;
	private int size,image_width,image_height;
	private int[] coverId = {
			 R.drawable.cover_personal,
			 R.drawable.cover_family,
			 R.drawable.cover_scenery,
			 R.drawable.cover_baby,
			 R.drawable.cover_business,
			 R.drawable.cover_private
	};
	private AlbumDatabase mAlbumDatebase;
	private SharedPreferences setting;
	
	public MusicAlbumAddAdapter(Context context, List<Album> list, int size) {
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_musicalbum_addpic_list, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.folder_list_imageview);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.folder_list_path);
			viewHolder.musicalbum_list_lock = (ImageView) convertView.findViewById(R.id.musicalbum_list_lock);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String cover_thumbnail = list.get(position).getCover();
		
		File file_thumbnail = null;
		if (!TextUtils.isEmpty(cover_thumbnail)) {

			file_thumbnail = new File(cover_thumbnail);
		}
		// A cover file that exists is decoded at full size on the UI thread; otherwise a built-in
		// cover is chosen by id.
		if (file_thumbnail != null && file_thumbnail.exists()) {
			viewHolder.iv.setImageBitmap(BitmapFactory.decodeFile(cover_thumbnail));
		} else {
			if(list.get(position).getId()<7){				
				// Ids 1 to 6 map in order to the six built-in covers, e.g. id 1 gives
				// cover_personal and id 6 gives index 5, cover_private; ids of 7 and up get
				// cover_default.
				viewHolder.iv.setImageResource(coverId[(list.get(position).getId()-1)%6]);
			}else{				
				viewHolder.iv.setImageResource(R.drawable.cover_default);
			}
		}
		
		mAlbumDatebase = new AlbumDatabase(context);
		List<Album> albumTwo_list = new ArrayList<Album>();
		// The albums returned for this album's createtime decide the count: if any exist,
		// findAlbumAllCountById is used, otherwise findAlbumCountById.
		albumTwo_list.addAll(mAlbumDatebase.findAllTWOAlbum(list.get(position).getCreatetime()));
		if(albumTwo_list.size()>0){
			viewHolder.tv.setText(list.get(position).getName() + " (" + String.valueOf(mPhotoDatabase.findAlbumAllCountById(list.get(position).getCreatetime())) + ")");
		}else{
			viewHolder.tv.setText(list.get(position).getName() + " (" + String.valueOf(mPhotoDatabase.findAlbumCountById(list.get(position).getCreatetime())) + ")");
		}
		//设置相册加锁
		if(!TextUtils.isEmpty(setting.getString("password", ""))&&setting.getInt("password_object", 1)==0&&list.get(position).getPassword()==1){
			viewHolder.musicalbum_list_lock.setVisibility(View.VISIBLE);
		}else{
			viewHolder.musicalbum_list_lock.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv;
		ImageView musicalbum_list_lock;
	}
}
