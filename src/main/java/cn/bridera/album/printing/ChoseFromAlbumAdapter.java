/*
 * Shows each album of a list as a row with a cover image and the album name followed by a photo
 * count. getView reads the cover path, id and create time from the Album at the row's position.
 * The cover comes from the stored file when it exists, otherwise from a built-in drawable. The
 * count comes from one of two PhotoDatabase queries, chosen by an AlbumDatabase lookup on the same
 * create time. The list is held by reference, so its owner changes it in place and calls
 * notifyDataSetChanged to refresh the rows.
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

public class ChoseFromAlbumAdapter extends BaseAdapter {
    /**
     * Caches the two child views of a row so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView tv;
        ImageView iv;
    }
    
    //默认相册封面没上传则设置为默认图片
    private int[] coverId =new  int[]{R.drawable.cover_personal,R.drawable.cover_family,R.drawable.cover_scenery,R.drawable.cover_baby,R.drawable.cover_business,R.drawable.cover_private};
    private Context context;
    private LayoutInflater inflater;
    /** 相册信息 */
    private List<Album> list;
    private AlbumDatabase mAlbumDatebase;
    private PhotoDatabase mPhotoDatabase;
    private SharedPreferences setting;

    public ChoseFromAlbumAdapter(Context context, List<Album> list,int size) {
    	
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

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row can be recycled, so a new one is inflated and its holder
        // is stored as the tag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_printing_chosealbum_list, null);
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
        if (!TextUtils.isEmpty(cover)) {
            file = new File(cover);
        }
        // A non-empty cover path is used only when the file is on disk; an empty or stale path
        // falls through to a drawable.
        if (file != null && file.exists()) {
            viewHolder.iv.setImageBitmap(BitmapFactory.decodeFile(cover));
        } else {
        	//封面如果是默认相册封面设置为默认图片，如果不是则设置为默认的默认活动相册封面
        	if(list.get(position).getId()<7){
        		// Ids 1 to 6 map onto coverId by id minus one, e.g. id 3 gives index 2,
        		// cover_scenery; any other album without a cover file gets cover_default.
        		viewHolder.iv.setImageResource(coverId[(list.get(position).getId()-1)%6]);
        	}else{
        		viewHolder.iv.setImageResource(R.drawable.cover_default);
        	}
        }
        mAlbumDatebase = new AlbumDatabase(context);
		// The album's create time is the key for both lookups: a positive count from
		// findAllTWOAlbumCounts selects findAlbumAllCountById for the bracketed number, otherwise
		// findAlbumCountById is used, the same choice the album fragment makes when this row is
		// tapped.
		int counts = mAlbumDatebase.findAllTWOAlbumCounts(list.get(position).getCreatetime());
		if (counts > 0) {
			viewHolder.tv.setText(list.get(position).getName()+" ("+ String.valueOf(mPhotoDatabase.findAlbumAllCountById(list.get(position)
	                    .getCreatetime())) + ")");
		} else {
			viewHolder.tv.setText(list.get(position).getName()+" ("+ String.valueOf(mPhotoDatabase.findAlbumCountById(list.get(position)
	                    .getCreatetime())) + ")");	
		}
        return convertView;
    }
}
