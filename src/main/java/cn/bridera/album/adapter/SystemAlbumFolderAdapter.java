/*
 * Backs a list of image folders where each row shows the first image of the folder, the folder
 * name with its count, the folder path, and a checkbox that is visible only in edit mode. Picasso
 * loads the picture first, and if that fails xUtils BitmapUtils retries the same file capped at
 * size×size. startDeleteAction enters edit mode and seeds the selection map, and stopDeleteAction
 * leaves it. getView reads both the flag and the map by position, so changes to either show only
 * when rows are bound again.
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
import cn.bridera.album.util.Constant;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemAlbumFolderAdapter extends BaseAdapter {

	private List<Constant.ImageFolder> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Used as both width and height of the fallback loader's maximum bitmap size.
	 */
	private int size;
	private boolean isEdit;
	/**
	 * Checkbox state keyed by row position; it matches the list only after startDeleteAction or
	 * setSelected fills it.
	 */
	private Map<Integer, Boolean> selected;
	private BitmapUtils mBitmapUtils;
	/**
	 * One config shared by every row; each fallback sets its maximum size on this same object.
	 */
	private BitmapDisplayConfig mDisplayConfig;

	public SystemAlbumFolderAdapter(Context context, int size, List<Constant.ImageFolder> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.size=size;
		this.list = list;
		this.selected = new HashMap<Integer, Boolean>();
		this.isEdit = false;
		mBitmapUtils = Utils.getBitmapUtils(context);
		mDisplayConfig = Utils.getBitmapDisplayConfig();
		mDisplayConfig.setAutoRotation(true);// 设置图片自动旋转
	}

	/**
	 * Afterwards the map holds one entry for each folder index, true only at position; e.g. with 3
	 * folders and position 1 it is {0:false, 1:true, 2:false}.
	 */
	public void startDeleteAction(int position) {
		this.isEdit = true;
		setSelectedAtPosition(position, true);
		for (int i = 0; i < list.size(); i++) {
			if (i == position) {
				this.selected.put(i, true);
			} else {
				this.selected.put(i, false);
			}
		}
	}

	public boolean getEditStatus() {
		return this.isEdit;
	}

	public void stopDeleteAction() {
		this.isEdit = false;
	}

	public void setSelectedAtPosition(int position, boolean cheched) {
		this.selected.put(position, cheched);
	}

	public void setSelected(Map<Integer, Boolean> select) {
		this.selected.clear();
		this.selected.putAll(select);
	}

	/**
	 * Returns the field itself, so changes the caller makes to the map change what getView shows.
	 */
	public Map<Integer, Boolean> getSelected() {

		return this.selected;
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
			convertView = inflater.inflate(R.layout.item_system_album_folder_list, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.folder_list_imageview);
			holder.name = (TextView) convertView.findViewById(R.id.folder_list_name);
			holder.path = (TextView) convertView.findViewById(R.id.folder_list_path);
			holder.cb = (CheckBox) convertView.findViewById(R.id.folder_list_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ViewHolder fholder = holder;
		final Constant.ImageFolder folder = list.get(position);
		// Only the first entry of filePathes is read, so every folder needs at least one.
		// Concatenating with "" turns a null thumbnail into the path "null", which goes to the
		// original-image branch unless such a file exists.
		File imgFile = new File(""+folder.filePathes.get(0).getThumbnail());
		if (imgFile.exists()) {//Picasso 请求异步                          
			Picasso.with(context).load(imgFile).into(holder.iv, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
							mBitmapUtils.display(fholder.iv, folder.filePathes.get(0).getThumbnail(), mDisplayConfig);
						}

					});
		} else {
			Picasso.with(context).load(new File(folder.filePathes.get(0).getPath())).into(holder.iv, new Callback(){  
			    @Override  
			    public void onSuccess() {  
			    }  
			  
			    @Override  
			    public void onError() {  
			    	mDisplayConfig.setBitmapMaxSize(new BitmapSize(size,size));
					mBitmapUtils.display(fholder.iv, folder.filePathes.get(0).getPath(),mDisplayConfig);  
			    }   
			});
		}
		// E.g. name Camera with pisNum 12 shows "Camera(12)".
		holder.name.setText(folder.name + "(" + folder.pisNum + ")");
		holder.path.setText(folder.path.trim());
		holder.cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// The size check keeps get() from returning null for a missing key, which would fail when
		// unboxed. Outside edit mode the box is hidden and keeps whatever state the recycled view
		// had.
		if (isEdit && selected.size() > position) {
			holder.cb.setChecked(selected.get(position));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv;
		TextView name, path;
		CheckBox cb;
	}
}
