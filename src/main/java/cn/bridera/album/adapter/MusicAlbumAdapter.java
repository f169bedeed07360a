/*
 * Lists music albums as fixed-size cover tiles, with the last list position acting as an add tile
 * rather than an album. A cover whose path contains bridera-yinyuealbum is read from a local cache
 * directory under external storage when it is present. Otherwise the remote path is shown and the
 * file is downloaded in the background from the OSS bucket into that directory, so later binds
 * find the local copy. Tapping a tile's update area opens MusicAlbumUpdateActivity with the list
 * entry at that position.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.MusicAlbumUpdateActivity;
import cn.bridera.album.cloud.OSSMusicAlbumservices;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Musicalbum;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class MusicAlbumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private PhotoDatabase mPhotoDatabase;
	private List<Musicalbum> album_list;
	/**
	 * Row height; the row's minimum height is set to this value less 10 pixels.
	 */
	private int album_height;
	private int image_height;
	private int image_width;
	
	private SharedPreferences setting;
	private int[] coverId = {
			 R.drawable.cover_personal,
			 R.drawable.cover_family,
			 R.drawable.cover_scenery,
			 R.drawable.cover_baby,
			 R.drawable.cover_business,
			 R.drawable.cover_private
	};
	
	private OSSMusicAlbumservices oss;
	private OSSService ossService;
	private OSSBucket bucket;
	File dir;
	/**
	 * Fraction of the image width given to the info box. At 1.0 its margins are zero and it spans
	 * the full width.
	 */
	private float scale = 1.0f;
	/**
	 * Local cover cache directory, created by the constructor if missing; downloads are written
	 * here and getView checks it first.
	 */
	private String photopath = Environment.getExternalStorageDirectory().getPath() + File.separator +".bridera" + File.separator + "album";
	
	public MusicAlbumAdapter(Context context,List<Musicalbum> album_list, int album_height, int image_height, int image_width) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mPhotoDatabase = new PhotoDatabase(context);
		this.album_list = album_list;
		this.album_height = album_height;
		this.image_height = image_height;
		this.image_width = image_width;
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		
		 // initOssService runs before the static ossService is read and the bucket is looked up
		 // from it.
		 oss = new OSSMusicAlbumservices();
		 oss.initOssService(context);
		 ossService = OSSMusicAlbumservices.ossService;
		 bucket = ossService.getOssBucket(oss.bucketName);
		 dir = new File(photopath);
		 if(!dir.exists()){
			 dir.mkdirs();
		 }
	}
	
	@Override
	public int getCount() {
		return album_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the album object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_music_album_list, null);
			holder.album_list_item = (LinearLayout)convertView.findViewById(R.id.album_list_item);
			holder.album_info_layout = (RelativeLayout)convertView.findViewById(R.id.album_info_layout);
			holder.album_list_frame = (FrameLayout)convertView.findViewById(R.id.album_list_frame);
			holder.album_list_photo = (ImageView)convertView.findViewById(R.id.album_list_photo);
			holder.album_list_name= (TextView)convertView.findViewById(R.id.album_list_name);
			holder.album_list_update_layout = (RelativeLayout)convertView.findViewById(R.id.album_list_update_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.album_list_item.setMinimumHeight(album_height - 10);
		ViewGroup.LayoutParams params = holder.album_list_frame.getLayoutParams();
		params.height = image_height;
		params.width = image_width;
		holder.album_list_frame.setLayoutParams(params);
		
		//初始化info框的高度和宽度
		FrameLayout.LayoutParams frp = (FrameLayout.LayoutParams)holder.album_info_layout.getLayoutParams();
		// Side margins are half the unused width and the bottom margin is half the unused height;
		// e.g. image_width 300 with scale 0.8 gives 30 px on each side and a width of 240.
		frp.setMargins((int)(image_width*(1-scale)/2), 0,(int)(image_width*(1-scale)/2), (int)(image_height*(1-scale)/2));
		frp.width = (int) (image_width * scale);
		holder.album_info_layout.setLayoutParams(frp);
		// Only the last position shows the add icon; the branch below also gives it the add
		// drawable and hides its info box, so that entry's title and cover are never read.
		convertView.findViewById(R.id.album_list_add).setVisibility(position == album_list.size() - 1 ? View.VISIBLE : View.GONE);
		String temp ;
		if(position == album_list.size()-1){
			holder.album_list_photo.setImageDrawable(context.getResources().getDrawable(R.drawable.music_album_add));
			holder.album_info_layout.setVisibility(View.GONE);
		}else{
			
			holder.album_info_layout.setVisibility(View.VISIBLE);
			holder.album_list_name.setText(album_list.get(position).getTitle());
			String album_cover_path  = album_list.get(position).getCover();
			if(album_cover_path.contains("bridera-yinyuealbum")){
				temp = album_cover_path.trim();
				// The file name is the last '/'-separated segment, e.g. .../u1/t1/cover.jpg gives
				// cover.jpg; it serves both as the cache file name and as the last part of the OSS
				// object key.
				String[] s1 = temp.split("\\/");
				String fileName = s1[s1.length-1];
				
				File old_file = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+".bridera"+File.separator+"album"+File.separator+fileName);
				// A cached copy is loaded from disk; otherwise the remote path is shown now and a
				// download is started so a later bind finds the file.
				if(old_file.exists()){
					Picasso.with(context).load(old_file).resize(image_width, image_height).centerCrop().into(holder.album_list_photo);
				}else{
					Picasso.with(context).load(album_cover_path).resize(image_width, image_height).centerCrop().into(holder.album_list_photo);
					// 异步下载数据
					asyncGetData(album_list.get(position).getPhonema(),album_list.get(position).getCreatetime(), fileName);
				}
			}else{
				Picasso.with(context).load(album_cover_path).resize(image_width, image_height).centerCrop().into(holder.album_list_photo);
			}
	
		}
		// The listener is set again on every bind so a recycled view opens the entry now at this
		// position; the last (add) position gets the listener too.
		holder.album_list_update_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent album_manage = new Intent(context, MusicAlbumUpdateActivity.class);
				album_manage.putExtra("musicalbum", (Serializable) album_list.get(position));
				context.startActivity(album_manage);
			}
		});
		return convertView;
	}
	
	/**
	 * 异步下载
	 */
	public void asyncGetData (String userId,String createtime,final String fileName){

		// The object key joins userId, createtime and fileName with File.separator; e.g. u1, t1
		// and cover.jpg give u1/t1/cover.jpg.
		final OSSData data = ossService.getOssData(bucket, userId+File.separator+createtime+File.separator+fileName);
		// Returns at once; the callback runs when the fetch finishes.
		data.getInBackground(new GetBytesCallback() {
			@Override
			public void onSuccess(String objectKey, byte[] bytedata) {
				Log.d("album", "[onSuccess] - " + objectKey + " length: " + bytedata.length);
				// Writes into dir under the same name that getView checks, so a success makes the
				// next bind load locally.
				File file2 = new File(dir,fileName);
				InputStream is = new ByteArrayInputStream(bytedata); 
		        FileOutputStream fos = null;
		        try {
					fos=new FileOutputStream(file2);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					// If the file cannot be created, the download is dropped and nothing retries
					// it.
					return;
				}     
		        int count=0;  
		        byte[] buffer = new byte[1024];  
		        try {
					// Copies in 1024-byte chunks until read returns -1; a failed write is logged
					// and the loop moves on to the next chunk.
					while ((count = is.read(buffer)) > 0) {
					  try {
						fos.write(buffer,0,count);
					} catch (IOException e) {
						e.printStackTrace();
					}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}  
		        try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		        try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}
			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				// Failure is only logged and no cache file is created, so the next bind of this
				// cover starts another download.
				Log.e("album", "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
			}
		});

	}

	static class ViewHolder {
		LinearLayout album_list_item;
		FrameLayout album_list_frame;
		ImageView album_list_photo;
		TextView album_list_name;
		RelativeLayout album_info_layout;
		RelativeLayout album_list_update_layout;
	}
}
