/*
 * Grid adapter for the single-photo picker. Each cell is a square of size pixels showing the photo
 * through Picasso, resized and center-cropped, with a checkbox that mirrors the shared selected
 * array. When Picasso fails, xUtils BitmapUtils displays the same path, capped to the cell size.
 * Because the array belongs to the caller, setSelected changes are seen on both sides, and the
 * caller must call notifyDataSetChanged to redraw.
 */
package cn.bridera.album.printing.changephoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.domian.Photo;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MoreFromAlbumPhotoAdapter extends BaseDynamicGridAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept by reference, not copied; its length must cover every position, or setSelected and
     * getView throw ArrayIndexOutOfBoundsException.
     */
    private boolean[] selected;
    private int size;
    boolean[] isPicChecked;
    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;
    public MoreFromAlbumPhotoAdapter(Context context, List<Photo> items,
                                     boolean[] selected, int size, int columnCount,boolean[] isPicChecked) {
        super(context, items, columnCount);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selected = selected;
        this.size = size;
        this.isPicChecked = isPicChecked;
        mBitmapUtils = Utils.getBitmapUtils(context);
        mDisplayConfig = Utils.getBitmapDisplayConfig();
        // One config object is shared by every cell's fallback load; auto rotation is turned on
        // once here.
        mDisplayConfig.setAutoRotation(true);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public boolean[] getSelected() {
        return selected;
    }

    public void setSelected(int position, boolean bool) {
        selected[position] = bool;
    }

    public boolean[] isPicChecked() {
        return isPicChecked;
    }

    public void setPicChecked(int position, boolean bool) {
        this.isPicChecked[position] = bool;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // Recycled views keep their holder in the tag, so the lookups by id run only when a view
        // is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_printing_chosepic_list, parent, false);
            holder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.image_list_item);
            holder.iv = (ImageView) convertView.findViewById(R.id.image_list_imageview);
            holder.cb = (CheckBox) convertView
                    .findViewById(R.id.image_list_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Size is applied on every bind, because a recycled view may come from any cell.
        ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
        params.height = size;
        params.width = size;
        holder.layout.setLayoutParams(params);
        holder.cb.setTag(position);
        // The check state always comes from the selected array, so a recycled checkbox never keeps
        // an earlier cell's state.
        holder.cb.setChecked(selected[position]);
        final ViewHolder finalHolder=holder;
        Picasso.with(context).load(new File(((Photo) getItem(position)).getPath()))
                .resize(size, size).centerCrop()
                .into(holder.iv, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // Fallback loader: the max size is set on the shared config, always to the
                        // same size-by-size square.
                        mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));
                        mBitmapUtils.display(finalHolder.iv, ((Photo) getItem(position)).getPath(), mDisplayConfig);
                    }
                });
        return convertView;
    }

    static class ViewHolder {
        RelativeLayout layout;
        ImageView iv;
        CheckBox cb;
    }
}
