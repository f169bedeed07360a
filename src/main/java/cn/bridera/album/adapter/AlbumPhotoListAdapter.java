/*
 * Backs a list of one album's photos and videos. Each row is sized from a base width, drawn as a
 * scaled image or a video thumbnail, and wired to open a viewer, open a manager screen or toggle
 * the favorite flag. Rows are drawn from list, the caller's rows, but the browse intent uses
 * mPhotoList, a separate copy loaded from PhotoDatabase for the album of the first row;
 * refreshPhotoList reloads that copy. A favorite toggle writes to PhotoDatabase, then refills the
 * caller's list object from the database and redraws.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.PhotoBrowseActivity;
import cn.bridera.album.activity.PhotoManagerActivity;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.imageloader.ImageManager2;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Photo> list;

	/**
	 * Row width in pixels, derived once in the constructor from the caller's base size; every row
	 * uses it as its image width.
	 */
	private int size;
	int album_index;
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	/**
	 * Rows of the album as stored in PhotoDatabase, looked up by the first row's album; the browse
	 * screen receives this list, not list.
	 */
	private List<Photo> mPhotoList;
	private PhotoDatabase mPhotoDatabase;
	private AlbumDatabase mAlbumDatabase;
	Album album;

	public AlbumPhotoListAdapter(Context context, Album album, List<Photo> list, int size, int album_index) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.album_index = album_index;
		this.album = album;
		// Three base widths plus four 2dp gaps minus two 18dp margins; e.g. base 100 with dipToPX
		// giving 4 and 36 yields 300 + 16 - 72 = 244.
		this.size = size * 3 + Utils.dipToPX(context, 2) * 4 - Utils.dipToPX(context, 18) * 2;
		
		mBitmapUtils = Utils.getBitmapUtils(context);
		mDisplayConfig = Utils.getBitmapDisplayConfig();
		mDisplayConfig.setAutoRotation(true);
		mPhotoDatabase = new PhotoDatabase(context);
		mAlbumDatabase = new AlbumDatabase(context);
		// With no rows there is no album id to query, so an empty copy is used.
		if (list.size() != 0) {
			mPhotoList = mPhotoDatabase.findPhotoByAlbum(list.get(0).getAlbum());
		} else {
			mPhotoList = new ArrayList<Photo>();
		}
	}

	/**
	 * 重新获取指定相册的照片
	 */
	public void refreshPhotoList() {
		if (list.size() != 0) {
			// Refills the existing list object in place rather than replacing it.
			mPhotoList.clear();
			mPhotoList.addAll(mPhotoDatabase.findPhotoByAlbum(list.get(0).getAlbum()));
		} else {
			mPhotoList = new ArrayList<Photo>();
		}
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_photo_list, parent, false);

			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.photo_list_item);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.photo_list_imageview);
			viewHolder.video = (ImageView) convertView.findViewById(R.id.image_list_video);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Image rows keep the file's aspect ratio; video rows are square; any other type leaves
		// the recycled params unchanged.
		ViewGroup.LayoutParams imageParams = viewHolder.iv.getLayoutParams();

		int width = list.get(position).getWidth();
		int height = list.get(position).getHeight();
		switch (list.get(position).getType()) {
		case 0:
			imageParams.width = size;
			// Integer math on the stored dimensions; e.g. size 244 for a 3000x4000 photo gives 244
			// * 4000 / 3000 = 325.
			imageParams.height = size * height / width;
			break;
		case 1:
			imageParams.width = size;
			imageParams.height = size;
			break;
		}

		viewHolder.iv.setLayoutParams(imageParams);

		switch (list.get(position).getType()) {
		case 0:

			viewHolder.video.setVisibility(View.GONE);
			File file;
			// If building a File from getPath throws, such as on a null path, getOldPath is used
			// instead; the file is only needed for its name.
			try {
				file = new File(list.get(position).getPath());
			} catch (Exception e) {
				file = new File(list.get(position).getOldPath());
			}
			String name = file.getName();
			// A name with no dot is passed through Encryption.desEncrypt before the extension is
			// read.
			if (!name.contains(".")) {
				name = Encryption.desEncrypt(name);
			}
			String postFix = name.substring(name.lastIndexOf(".") + 1);
			if (postFix.toUpperCase().equals("GIF")) {
				viewHolder.video.setVisibility(View.VISIBLE);
				viewHolder.video.setImageResource(R.drawable.gif);
			}
			// mDisplayConfig is shared by all rows, so its max size is reset to this row's size
			// before each display call.
			mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size * height / width));
			mBitmapUtils.display(viewHolder.iv, list.get(position).getPath(), mDisplayConfig);
			break;
		case 1:

			viewHolder.video.setVisibility(View.VISIBLE);
			viewHolder.video.setImageResource(R.drawable.item_badge_video);

			File videoTbFile = new File(list.get(position).getThumbnail());
			// Prefers the stored thumbnail file, then a thumbnail built from the old path, then
			// one built from the current path.
			if (videoTbFile.exists()) {
				ImageManager2.from(context.getApplicationContext()).displayImage(viewHolder.iv, ((Photo) getItem(position)).getThumbnail(), R.drawable.loading, 100, 100);
			} else {
				File videoOldTbFile = new File(((Photo) getItem(position)).getOldPath());
				if (videoOldTbFile.exists()) {
					viewHolder.iv.setImageBitmap(ThumbnailUtils.createVideoThumbnail(((Photo) getItem(position)).getOldPath(), 1));
				} else {
					viewHolder.iv.setImageBitmap(ThumbnailUtils.createVideoThumbnail(((Photo) getItem(position)).getPath(), 1));
				}
			}
			break;
		}

		viewHolder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).getType() == 1) {
					Intent mediaintent = new Intent(android.content.Intent.ACTION_VIEW);
					mediaintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mediaintent.putExtra("oneshot", 0);
					mediaintent.putExtra("configchange", 0);
					Uri uri = Uri.fromFile(new File(list.get(position).getPath()));
					mediaintent.setDataAndType(uri, "video/*");
					context.startActivity(mediaintent);
					return;
				}

				Intent browseIntent = new Intent(context, PhotoBrowseActivity.class);
				int index = 0;
				// Finds this row's position in mPhotoList by id; the last match wins and 0 is used
				// when none matches.
				for (int i = 0; i < mPhotoList.size(); i++) {
					if (mPhotoList.get(i).getId() == list.get(position).getId()) {
						index = i;
					}
				}
				Utils.i("查询到的城市信息：" + mPhotoList.get(index).getCity());
				browseIntent.putExtra("photos", (Serializable) mPhotoList);
				browseIntent.putExtra("album", album);
				browseIntent.putExtra("index", index);
				browseIntent.putExtra("album_index", album_index);
				context.startActivity(browseIntent);
			}

		});
		viewHolder.iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent photomanage = new Intent(context, PhotoManagerActivity.class);
				// album_index picks which lookup supplies the album extra; values other than 1, 2
				// or 3 send no album.
				if (album_index ==1) {
					photomanage.putExtra("album", mAlbumDatabase.findAlbumById(list.get(position).getAlbum()));
				} else if(album_index ==2){
					photomanage.putExtra("album",  mAlbumDatabase.findAllTWOAlbumById("albumtwo",list.get(position).getAlbum()));
				}else if(album_index ==3){
					photomanage.putExtra("album",  mAlbumDatabase.findAllTWOAlbumById("albumthree",list.get(position).getAlbum()));
				}

				photomanage.putExtra("position", position);
				photomanage.putExtra("index", album_index);
				context.startActivity(photomanage);
				return true;
			}
		});

		// Looked up on every bind because ViewHolder creation does not cache these two views.
		viewHolder.remarks = (TextView) convertView.findViewById(R.id.photo_list_remarks);
		viewHolder.remarks.setText(list.get(position).getRemarks());

		viewHolder.favorite = (ImageView) convertView.findViewById(R.id.photo_list_favorite);
		viewHolder.favorite.setImageResource(list.get(position).getFavorite() == 1 ? R.drawable.button_favorite_red : R.drawable.button_favorite_gray);
		viewHolder.favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the flag in the database, then reloads all rows of the album into list so
				// the redraw and the toast read the new value.
				mPhotoDatabase.updatePhotoFavorite(list.get(position).getId(), list.get(position).getFavorite() == 1 ? 0 : 1);
				List<Photo> temp = mPhotoDatabase.findAllByAlbum(list.get(position).getAlbum());
				list.clear();
				list.addAll(temp);
				Utils.toast(context, list.get(position).getFavorite() == 1 ? R.string.favorite_success : R.string.favorite_cancel);
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	static class ViewHolder {

		RelativeLayout layout;
		ImageView iv;
		ImageView video;
		TextView remarks;
		ImageView favorite;
	}

}
