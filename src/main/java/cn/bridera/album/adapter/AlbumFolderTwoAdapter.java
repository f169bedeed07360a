/*
 * Binds Album objects to the cells of a draggable grid built on BaseDynamicGridAdapter, one
 * item_album_folder_list view per album. Each cell gets a square rounded cover sized from
 * image_width, the album name and a photo count from PhotoDatabase.findAlbumCountById keyed by
 * createtime. The edit icon opens AlbumEditActivity with the album and a "postions" extra of 3.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.activity.AlbumEditActivity;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;
import cn.bridera.album.view.RoundedImageView;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class AlbumFolderTwoAdapter extends BaseDynamicGridAdapter {

    private Context context;
    List<Album> album_list;
    private LayoutInflater inflater;

    private PhotoDatabase mPhotoDatabase;
    private AlbumDatabase mAlbumDatebase;

    private int album_height;
    private int image_width;
    private int image_height;

    /**
     * Built-in covers indexed by album id minus one, used only when no cover file exists and the
     * id is below 7.
     */
    private int[] coverId = new int[]{
            R.drawable.cover_personal, R.drawable.cover_family, R.drawable.cover_scenery, R.drawable.cover_baby, R.drawable.cover_business, R.drawable.cover_private
    };
    private float scale = 1;

    /**
     * image_width is the only size read in getView; columnCount goes to the base grid adapter.
     */
    public AlbumFolderTwoAdapter(Context c, List<Album> objects, int album_height, int image_height, int image_width, int columnCount) {
        super(c, objects, columnCount);
        this.context = c;
        mPhotoDatabase = new PhotoDatabase(context);
        mAlbumDatebase = new AlbumDatabase(context);
        this.album_list = objects;//绑定数据源
        inflater = LayoutInflater.from(context);//初始化布局填充器
        this.album_height = album_height;
        this.image_height = image_height;
        this.image_width = image_width;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view brings its ViewHolder in its tag, so every child below is reset on each
        // bind rather than only on inflation.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_album_folder_list, null);
            viewHolder.album_list_frame = (FrameLayout) convertView.findViewById(R.id.album_list_frame);
            viewHolder.album_list_photo = (RoundedImageView) convertView.findViewById(R.id.album_list_photo);
            viewHolder.edit = (ImageView) convertView.findViewById(R.id.album_list_edit);
            viewHolder.album_list_name = (TextView) convertView.findViewById(R.id.album_list_name);
            viewHolder.album_list_number = (TextView) convertView.findViewById(R.id.album_list_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 封面为正方形，边长为半个图片宽度的三分之二，圆角为边长的五分之一
        int height = image_width / 2 * 2 / 3;
        int width = height;
        // Integer math, e.g. image_width 240 gives a 240/2*2/3 = 80 pixel square, side margins of
        // 120/6 = 20, top and bottom margins of 10, and corner radii of 80/5 = 16.
        int padding = (image_width / 2) / 6;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height);
        params1.setMargins(padding, padding / 2, padding, padding / 2);
        // LinearLayout params for the frame and FrameLayout params for the photo, matching the
        // layout class of each view's parent.
        viewHolder.album_list_frame.setLayoutParams(params1);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width, height);
        viewHolder.album_list_photo.setLayoutParams(params2);
        viewHolder.album_list_photo.setTopLeftRadius(width / 5);
        viewHolder.album_list_photo.setTopRightRadius(width / 5);
        viewHolder.album_list_photo.setBottomLeftRadius(width / 5);
        viewHolder.album_list_photo.setBottomRightRadius(width / 5);

        // TextUtils.isEmpty covers both a null and an empty cover path; either one, or a path
        // whose file is missing, leads to the drawable fallback.
        String mSetPathString = ((Album) getItem(position)).getCover();
        File file = null;
        if (!TextUtils.isEmpty(mSetPathString)) {
            file = new File(mSetPathString);
        }
        if (file != null && file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(mSetPathString);
            viewHolder.album_list_photo.setImageBitmap(bitmap);
        } else {
            if (((Album) getItem(position)).getId() < 7) {
                // Ids 1 to 6 map to coverId[0] to coverId[5], e.g. id 1 gives (1-1)%6 = 0, the
                // personal cover; ids of 7 and above use cover_default.
                viewHolder.album_list_photo.setImageResource(coverId[(((Album) getItem(position)).getId() - 1) % 6]);
            } else {
                viewHolder.album_list_photo.setImageResource(R.drawable.cover_default);
            }
        }
        viewHolder.album_list_name.setText(((Album) getItem(position)).getName());
        // The count always comes from findAlbumCountById with the album's createtime as the key,
        // with no second lookup in between.
        viewHolder.album_list_number.setText(String.valueOf(mPhotoDatabase.findAlbumCountById(((Album) getItem(position)).getCreatetime())));

        // A new listener on each bind keeps a recycled cell's edit icon tied to the current
        // position.
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumEditActivity.class);
                // The album comes from album_list, the constructor's list; the "postions" value 3
                // tells this launch apart from AlbumFolderAdapter's, which sends 2.
                intent.putExtra("album", album_list.get(position));
                intent.putExtra("postions", 3);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView edit;
        RoundedImageView album_list_photo;
        FrameLayout album_list_frame;
        TextView album_list_name, album_list_number;
    }

}
