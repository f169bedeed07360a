/*
 * Grid adapter for DynamicGridView that shows each photo's original file as a square thumbnail
 * with a checkbox taken from the selected array. The arrays are held by reference, so when the
 * activity calls setSelected and then notifyDataSetChanged, getView redraws the checkboxes from
 * the same array. Thumbnails load through Picasso, and if that fails, through xUtils BitmapUtils
 * with a shared display config.
 */
package cn.bridera.album.printing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bridera.album.R;
import cn.bridera.album.printing.utils.ChosePrintingPhotodomin;
import cn.bridera.album.util.Utils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class MoreFromPhotoPhotoAdapter extends BaseDynamicGridAdapter {

    /**
     * Caches the item's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {

        CheckBox cb;
        ImageView iv;
        RelativeLayout layout;

    }

    private Context context;

    private LayoutInflater inflater;

    private BitmapUtils mBitmapUtils;
    private BitmapDisplayConfig mDisplayConfig;
    private boolean[] selected;// 数组存放对应照片是否被选中,true表示选中,false表示没被选中
    /**
     * Stored and exposed through its getter and setter but not read in getView.
     */
    boolean[] isPicChecked;
    /**
     * Tile edge in pixels, used for the layout's width and height and for the thumbnail size.
     */
    private int size;

    public MoreFromPhotoPhotoAdapter(Context context, List<ChosePrintingPhotodomin> list,
                                     boolean[] selected, int size, int columnCount, boolean[] isPicChecked) {
        super(context, list, columnCount);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selected = selected;
        this.size = size;
        this.isPicChecked = isPicChecked;
        mBitmapUtils = Utils.getBitmapUtils(context);
        mDisplayConfig = Utils.getBitmapDisplayConfig();
        // One config object serves every tile, so its settings apply to all of them.
        mDisplayConfig.setAutoRotation(true);

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public boolean[] getSelected() {
        return selected;
    }

    public void setSelected(int position, boolean selected) {
        this.selected[position] = selected;
    }

    public boolean[] isPicChecked() {
        return isPicChecked;
    }

    public void setPicChecked(int position, boolean selected) {
        this.isPicChecked[position] = selected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder viewHolder;// 照片列表中项布局对应的viewHolder
        if (convertView == null) {
            v = inflater.inflate(R.layout.item_printing_chosepic_list, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.layout = (RelativeLayout) v
                    .findViewById(R.id.image_list_item);
            viewHolder.iv = (ImageView) v.findViewById(R.id.image_list_imageview);
            viewHolder.cb = (CheckBox) v.findViewById(R.id.image_list_checkbox);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }
        // Applied on every bind, including recycled views.
        ViewGroup.LayoutParams params = viewHolder.layout.getLayoutParams();
        params.height = size;
        params.width = size;
        viewHolder.layout.setLayoutParams(params);

        viewHolder.cb.setTag(position);
        // Set on every bind so a recycled view never keeps another position's check state.
        viewHolder.cb.setChecked(selected[position]);

        final ViewHolder holder = viewHolder;
        // Loads the original file, scaled and centre-cropped to a size-by-size square.
        Picasso.with(context)
                .load(new File(
                        ((ChosePrintingPhotodomin) getItem(position)).getOldPath())).resize(size, size).centerCrop()
                .into(viewHolder.iv, new Callback() {

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // Picasso加载失败时改用BitmapUtils显示
                        mDisplayConfig.setBitmapMaxSize(new BitmapSize(size, size));

                        mBitmapUtils.display(
                                holder.iv,
                                ((ChosePrintingPhotodomin) getItem(position))
                                        .getOldPath(), mDisplayConfig);

                    }

                });

        return v;
    }
}
