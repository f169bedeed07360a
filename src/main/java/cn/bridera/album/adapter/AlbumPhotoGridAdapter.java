/*
 * Shows Photo items as square cells of a draggable grid, each size pixels on a side. Type 0 photos
 * load through xUtils BitmapUtils with one shared display config capped to the cell size, and get
 * a GIF badge when the real file extension is GIF. Type 1 videos get a video badge and a
 * thumbnail, taken in turn from the stored thumbnail file, from a cached file under
 * Utils.thumbnail_dir, or generated on the spot. After hasAds(true), the last cell is loaded with
 * Picasso instead, with no badge.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Encryption;
import cn.bridera.album.util.Utils;
import cn.bridera.album.util.bitmap.BitmapUtil;
import cn.bridera.album.util.imageloader.ImageManager2;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class AlbumPhotoGridAdapter extends BaseDynamicGridAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int size;
    private boolean hasAds = false;
    private BitmapUtils mBitmapUtils;
    /**
     * A single config object shared by all cells; its max size is set again right before each
     * display call.
     */
    private BitmapDisplayConfig mDisplayConfig;

    /**
     * size is the edge of every square cell in pixels; numColumns is handed to the base grid
     * adapter.
     */
    public AlbumPhotoGridAdapter(Context ctx, List<Photo> items, int size, int numColumns) {
        super(ctx, items, numColumns);
        this.context = ctx;
        inflater = LayoutInflater.from(context);
        this.size = size;
        mBitmapUtils = Utils.getBitmapUtils(context);
        mDisplayConfig = Utils.getBitmapDisplayConfig();
        // Auto-rotation set on the shared config applies to every later display through it.
        mDisplayConfig.setAutoRotation(true);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (v == null) {
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.item_photo_grid, parent, false);
            viewHolder.layout = (RelativeLayout) v.findViewById(R.id.photo_grid_item);
            viewHolder.iv = (ImageView) v.findViewById(R.id.photo_grid_imageview);
            viewHolder.video = (ImageView) v.findViewById(R.id.image_list_video);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        ViewGroup.LayoutParams para = viewHolder.layout.getLayoutParams();
        para.height = size;//设置图片高度
        para.width = size;//设置图片宽度
        viewHolder.layout.setLayoutParams(para);
        // The last position is treated as the ad only while hasAds is true; its path is loaded by
        // Picasso, resized to size by size and center-cropped.
        if (hasAds && position == getCount() - 1) {
            viewHolder.video.setVisibility(View.GONE);
            Picasso.with(context).load(((Photo) getItem(position)).getPath()).resize(size, size).centerCrop().into(viewHolder.iv);
        } else {
            switch (((Photo) getItem(position)).getType()) {
                case 0:
                    String name = "";
                    File file;
                    // Hidden first because a recycled cell may still carry a badge from an earlier
                    // item; only a GIF turns it back on.
                    viewHolder.video.setVisibility(View.GONE);
                    try {
                        // new File throws NullPointerException for a null path, in which case
                        // getOldPath supplies the file name.
                        file = new File(((Photo) getItem(position)).getPath());
                    } catch (Exception e) {
                        file = new File(((Photo) getItem(position)).getOldPath());
                    }
                    name = file.getName();
                    // 加密后的文件名不含扩展名，需先还原
                    if (!name.contains(".")) {
                        name = Encryption.desEncrypt(name);
                    }
                    // Takes the text after the last dot in upper case, e.g. "trip.gif" gives
                    // "GIF"; with no dot, lastIndexOf returns -1, so the whole name is used.
                    String extension = name.substring(name.lastIndexOf(".") + 1).toUpperCase();
                    if (extension.equals("GIF")) {
                        viewHolder.video.setVisibility(View.VISIBLE);
                        viewHolder.video.setImageResource(R.drawable.gif);
                    }
                    mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));//设置大小
                    // The image is always loaded from getPath, even when the name was taken from
                    // getOldPath.
                    mBitmapUtils.display(viewHolder.iv, ((Photo) getItem(position)).getPath(), mDisplayConfig);
                    break;
                case 1:
                    Log.e("album", "视频");
                    viewHolder.video.setVisibility(View.VISIBLE);
                    viewHolder.video.setImageResource(R.drawable.item_badge_video);
                    // The stored thumbnail is shown through ImageManager2 with a loading
                    // placeholder at 100 by 100; failing that, a file named after the video inside
                    // Utils.thumbnail_dir is tried, and last a micro thumbnail is made from the
                    // video itself.
                    File videoThumbnailFile = new File(((Photo) getItem(position)).getThumbnail());
                    if (videoThumbnailFile.exists()) {
                        ImageManager2.from(context.getApplicationContext())
                                .displayImage(viewHolder.iv, ((Photo) getItem(position)).getThumbnail(), R.drawable.loading, 100, 100);
                    } else {
                        File newFile = new File(((Photo) getItem(position)).getPath());
                        String path = Utils.thumbnail_dir + File.separator + newFile.getName();
                        if (new File(path).exists()) {
                            mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));//设置大小
                            mBitmapUtils.display(viewHolder.iv, path, mDisplayConfig);
                        } else {
                            Bitmap videoThumbnail;
                            videoThumbnail = ThumbnailUtils.createVideoThumbnail(((Photo) getItem(position)).getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                            viewHolder.iv.setImageBitmap(videoThumbnail);
                            // The generated bitmap is passed to BitmapUtil.saveBitmapThumbnail
                            // under the video's file name, the same name the cache path above is
                            // built from.
                            BitmapUtil.saveBitmapThumbnail(videoThumbnail, newFile.getName());
                        }
                    }
                default:
                    break;
            }
        }
        return v;
    }

    /**
     * getView reads this flag on every bind, so it changes how the last cell is drawn only once
     * the cells are bound again.
     */
    public void hasAds(boolean hasAds) {
        this.hasAds = hasAds;
    }

    public boolean isHasAds() {
        return hasAds;
    }

    static class ViewHolder {
        ImageView iv;
        ImageView video;
        RelativeLayout layout;
    }

}
