/*
 * Binds a list of Photo items to square grid cells in a sticky-header grid and groups them under
 * headers by file size in whole mebibytes. getView sizes each cell to size by size pixels and
 * loads images with Picasso. If Picasso fails, the shared xUtils loader takes over. For videos it
 * finds a thumbnail through MediaStore, a cache directory, or by generating one on the spot.
 * getHeaderId and getHeaderView both take the bucket from getSize() divided twice by 1024, so the
 * id and the label always agree.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.List;

/**
 * 按大小排列
 */
public class AlbumPhotoSizeAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    

    private LayoutInflater mInflater;
    private List<Photo> list;
    /**
     * Edge length in pixels of every cell. It is also the Picasso resize target and the xUtils
     * maximum bitmap size.
     */
    private int size;
    private Context context;

	/**
	 * One loader and one config are shared by all cells; getView sets the config's max size again
	 * before each display call.
	 */
	private BitmapUtils mBitmapUtils;
	private BitmapDisplayConfig mDisplayConfig;
	
    /**
     * The list is kept as passed, and auto rotation is switched on once here, so later calls only
     * change the max bitmap size.
     */
    public AlbumPhotoSizeAdapter(Context context, List<Photo> list, int size) {
    	this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.size = size;
        this.mBitmapUtils = Utils.getBitmapUtils(context);
        this.mDisplayConfig = Utils.getBitmapDisplayConfig();
        this.mDisplayConfig.setAutoRotation(true);
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }
    
    /**
     * Ids are plain positions, so they follow the list order rather than the photo.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled cell's ViewHolder, sizes the cell, then picks an image or video path
     * based on the item's type.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_photo_grid, parent, false);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.photo_grid_item);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.photo_grid_imageview);
            viewHolder.video = (ImageView) convertView.findViewById(R.id.image_list_video);
            // Keeps the layout's own badge drawable so a recycled cell that last showed the GIF
            // badge can be switched back to the video badge.
            viewHolder.videoIcon = viewHolder.video.getDrawable();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Forces a square cell of size pixels on every bind, matching the resize target used
        // below.
        ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
        params.height = size;
        params.width = size;
        viewHolder.layout.setLayoutParams(params);

        // Type 0 is drawn as an image and type 1 as a video; any other value leaves whatever the
        // recycled cell last showed.
        switch (list.get(position).getType()) {
        case 0: {
			viewHolder.video.setVisibility(View.GONE);
			File file = new File(list.get(position).getPath());
			String id = file.getName();
			// A name with no dot is first passed through Encryption.desEncrypt, and the extension
			// is read from the result; if that still has no dot, lastIndexOf gives -1 and the
			// whole name is compared. Example: photo.GIF gives prefix GIF, which shows the GIF
			// badge.
			if (!id.contains(".")) {
				id = Encryption.desEncrypt(id);
			}
			String prefix = id.substring(id.lastIndexOf(".") + 1);
			if (prefix.toUpperCase().equals("GIF")) {
				viewHolder.video.setVisibility(View.VISIBLE);
				viewHolder.video.setImageResource(R.drawable.gif);
				
			}
			
			// Copied into a final local so the anonymous callback can reach it.
			final ViewHolder holder = viewHolder;
       	 	Picasso.with(context)
             .load(new File(list.get(position).getPath()))      
             .resize(size, size)
             .centerCrop()   //修剪中心 ，防止拉伸
             .into(viewHolder.iv,  new Callback() {
			
				@Override
				public void onSuccess() {
				}
				
				// When Picasso cannot load the file, xUtils loads the same path capped at size by
				// size.
				@Override
				public void onError() {
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
            		mBitmapUtils.display(holder.iv, list.get(position).getPath(), mDisplayConfig);
				}
			});
            break;
        }
        case 1: {
            viewHolder.video.setImageDrawable(viewHolder.videoIcon);
            viewHolder.video.setVisibility(View.VISIBLE);    
             
            // 先查系统缩略图，再查本地缓存，最后现场生成
            String path = null;
    		// Finds the MediaStore video row whose DATA equals this path, then its thumbnail row
    		// by VIDEO_ID; path stays null if either lookup finds nothing.
    		String[] projection = { MediaStore.Video.Media._ID };
		 	 Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,    
		 	 				MediaStore.Video.Media.DATA + "=?", new String[] {list.get(position).getPath()},    
		 	 					null); 
		 	 if (cursor != null && cursor.moveToFirst()) {            
	             int id = cursor.getInt(cursor
	            		 .getColumnIndex(MediaStore.Video.Media._ID));
		 		  String[] projection1 = { MediaStore.Video.Thumbnails.DATA };    
			 	 Cursor cursor1 = context.getContentResolver()    
			 	 		.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
			 	 				projection1, MediaStore.Video.Thumbnails.VIDEO_ID    
								+ "=?", new String[] { id + "" }, null);    
			 	 
			 	 if (cursor1 != null && cursor1.moveToFirst()) {            
		             path = cursor1.getString(cursor1    
		                                    .getColumnIndex(MediaStore.Video.Thumbnails.DATA));   
			 	 }
			 	 if (cursor1 != null) {
		             cursor1.close();
			 	 }
	         } 
		 	 // Closed whether or not a row was found.
		 	 if (cursor != null) {
	             cursor.close();    
		 	 }
		 	
		 	File file = new File(list.get(position).getPath());
		 	
			if ((TextUtils.isEmpty(path) == false) && (new File(path)).exists()) {
		       	 	Picasso.with(context)
		             .load(new File(path))      
		             .resize(size, size)
		             .centerCrop()   //修剪中心 ，防止拉伸
		             .into(viewHolder.iv);
			}else{
				// Stops any Picasso load still pending on this recycled ImageView so it cannot
				// overwrite the thumbnail set below.
				Picasso.with(context).cancelRequest(viewHolder.iv);
				String face = Utils.thumbnail_dir + File.separator +file.getName();
				if ((new File(face)).exists()) {
					mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
	            	mBitmapUtils.display(viewHolder.iv, face, mDisplayConfig);
				} else{
					// Made synchronously at MICRO_KIND size and saved by BitmapUtil under the
					// video's file name.
					Bitmap bm = ThumbnailUtils.createVideoThumbnail(list.get(position).getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
		        	viewHolder.iv.setImageBitmap(bm);
					BitmapUtil.saveBitmapThumbnail(bm, file.getName()); 
				}
			}
            break;
        }
        }
        return convertView;
    }


	/**
	 * Bucket is bytes divided twice by 1024 with integer division. Example: 5,300,000 bytes gives
	 * 5175, then 5, so every file from 5 MiB up to just under 6 MiB shares id 5.
	 */
	@Override
	public long getHeaderId(int position) {
		Long SIZE = list.get(position).getSize()/1024/1024;
	    return TextUtils.isEmpty("" + SIZE) ? 0 : SIZE;
	}


	/**
	 * Recycles the header view and labels it from the same bucket that getHeaderId computes.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.item_header, parent, false);
            viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
            viewHolder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        if(TextUtils.isEmpty(list.get(position).getSize()+"")){
        	viewHolder.tv1.setText(R.string.no_size_info);
        	viewHolder.tv2.setVisibility(View.GONE);
        	viewHolder.tv3.setVisibility(View.GONE);
        }else{
        	  // Bucket 0 gets one shared label. Otherwise the label spans the bucket; for example,
        	  // 5,300,000 bytes reads "5M - 6M".
        	  if(list.get(position).getSize()/1024/1024 < 1){
        		  
        		  viewHolder.tv1.setText("1M以下");
        	  }else{
        		  
        		  int size = (int)(list.get(position).getSize()/1024/1024);
        		  viewHolder.tv1.setText(size + "M" + " - " + (size+1) + "M");
        	  }
        }
       

        return convertView;
	}
	
	
	/**
	 * Cached child views stored as the cell's tag so recycled cells skip findViewById.
	 */
	static class ViewHolder {
        ImageView iv;
        ImageView video;
        Drawable videoIcon;
        RelativeLayout layout;
    }
	
	static class HeaderViewHolder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
    }
}
