/*
 * Supplies the cells of an album grid. It always reports at least six cells and an even count, and
 * cells past the album list show a hidden frame. Each real cell sizes its frame from the
 * constructor's pixel sizes and shows a cover from a stored file, from fallback folders or from a
 * built-in drawable. It also queries AlbumDatabase and PhotoDatabase for a photo count. After
 * hasAds(true), the last album is drawn as an advert tile loaded through Picasso, and the lock
 * icon follows the "setting" preferences and the album's password field.
 */
package cn.bridera.album.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.AlbumDatabase;
import cn.bridera.album.database.PhotoDatabase;
import cn.bridera.album.domian.Album;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    /**
     * Built-in covers for album ids 1 to 6, picked by (id - 1) % 6.
     */
    private int[] coverId = new int[]{
            R.drawable.cover_personal,
            R.drawable.cover_family,
            R.drawable.cover_scenery,
            R.drawable.cover_baby,
            R.drawable.cover_business,
            R.drawable.cover_private
    };

    private Context context;
    private LayoutInflater inflater;

    private int album_height, image_height, image_width;
    /**
     * Fraction of the frame given to the photo; the leftover, halved, becomes the info bar's
     * margins. For example, a 300-pixel frame gets a 297-pixel photo.
     */
    private float scale = 0.99f;
    private List<Album> album_list;
    private AlbumDatabase mAlbumDatebase;
    private PhotoDatabase mPhotoDatabase;
    private SharedPreferences setting;
    /**
     * Set through hasAds; when true, the last list entry is treated as an advert tile.
     */
    private boolean hasAds = false;

    public AlbumAdapter(Context context, List<Album> album_list, int album_height, int image_height, int image_width) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mPhotoDatabase = new PhotoDatabase(context);
        this.mAlbumDatebase = new AlbumDatabase(context);
        this.album_list = album_list;
        this.album_height = album_height;
        this.image_height = image_height;
        this.image_width = image_width;
        setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Pads the grid. Fewer than six albums still give six cells and exactly six give eight.
        // Above six, an odd count is rounded up to even, so 7 albums give 8 cells and 9 give 10.
        int len = album_list.size();
        if (len < 6) {
            return 6;
        } else if (len == 6) {
            return 8;
        } else {
            return len + len % 2;
        }
    }

    @Override
    public Object getItem(int position) {
        // The position stands in for both the item and its id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void hasAds(boolean flag) {
        hasAds = flag;
    }

    public boolean isHasAds() {
        return hasAds;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_album_list, null);
            viewHolder.album_list_item = (RelativeLayout) convertView.findViewById(R.id.album_list_item);
            viewHolder.album_info_layout = (RelativeLayout) convertView.findViewById(R.id.album_info_layout);
            viewHolder.album_ads_logo_layout = (RelativeLayout) convertView.findViewById(R.id.album_ads_logo_layout);
            viewHolder.album_list_frame = (FrameLayout) convertView.findViewById(R.id.album_list_frame);
            viewHolder.album_list_photo = (ImageView) convertView.findViewById(R.id.album_list_photo);
            viewHolder.album_list_lock = (ImageView) convertView.findViewById(R.id.album_list_lock);
            viewHolder.album_ads_hot = (TextView) convertView.findViewById(R.id.album_ads_hot);
            viewHolder.album_list_name = (TextView) convertView.findViewById(R.id.album_list_name);
            viewHolder.album_list_number = (TextView) convertView.findViewById(R.id.album_list_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The minimum height is reapplied on every bind, including recycled rows and padding
        // cells.
        viewHolder.album_list_item.setMinimumHeight(album_height);

        //show albums
        if (position < album_list.size()) {
            viewHolder.album_list_frame.setVisibility(View.VISIBLE);

            /* reset album frame layout */
            ViewGroup.LayoutParams frame_params = viewHolder.album_list_frame.getLayoutParams();
            // The frame takes the full constructor sizes; the photo inside is scaled by scale, and
            // the info bar matches the photo's width.
            frame_params.height = image_height;
            frame_params.width = image_width;
            viewHolder.album_list_frame.setLayoutParams(frame_params);

            /* reset album image layout */
            ViewGroup.LayoutParams image_params = viewHolder.album_list_photo.getLayoutParams();
            image_params.height = (int) (image_height * scale);
            image_params.width = (int) (image_width * scale);
            viewHolder.album_list_photo.setLayoutParams(image_params);

            /* reset album info layout */
            FrameLayout.LayoutParams info_params = (FrameLayout.LayoutParams) viewHolder.album_info_layout.getLayoutParams();
            info_params.setMargins((int) (image_width * (1 - scale) / 2), 0, (int) (image_width * (1 - scale) / 2), (int) (image_height * (1 - scale) / 2));
            info_params.width = (int) (image_width * scale);
            viewHolder.album_info_layout.setLayoutParams(info_params);

            /* reset album ads_tag_layout */
            FrameLayout.LayoutParams ads_params = (FrameLayout.LayoutParams) viewHolder.album_ads_logo_layout.getLayoutParams();
            // The advert logo bar is inset 2 pixels on the left, right and bottom, so its width is
            // image_width - 4.
            ads_params.setMargins(2, 0, 2, 2);
            ads_params.width = image_width - 4;
            viewHolder.album_ads_logo_layout.setLayoutParams(ads_params);

            // Only the final list entry can be the advert tile. Its cover string goes to Picasso
            // as given, resized and center-cropped to the photo size.
            if (hasAds && position == album_list.size() - 1) {
                viewHolder.album_info_layout.setVisibility(View.GONE);
                viewHolder.album_list_lock.setVisibility(View.GONE);
                viewHolder.album_ads_logo_layout.setVisibility(View.VISIBLE);

                Picasso.with(context)
                        .load(album_list.get(position).getCover())
                        .resize((int) (image_width * scale), (int) (image_height * scale))
                        .centerCrop()
                        .into(viewHolder.album_list_photo);
                // The hot badge shows unless showAdsHot has been stored as false.
                if (setting.getBoolean("showAdsHot", true)) {
                    viewHolder.album_ads_hot.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.album_ads_hot.setVisibility(View.GONE);
                }
            } else {
                viewHolder.album_info_layout.setVisibility(View.VISIBLE);
                // Cancelling any pending Picasso load keeps an advert image from landing in this
                // recycled view after the local cover is set.
                Picasso.with(context).cancelRequest(viewHolder.album_list_photo);
                viewHolder.album_ads_hot.setVisibility(View.GONE);
                viewHolder.album_ads_logo_layout.setVisibility(View.GONE);
                //set name and cover
                String cover = album_list.get(position).getCover();
                if (!TextUtils.isEmpty(cover)) {
                    File file = new File(cover);
                    if (file.exists()) {
                        viewHolder.album_list_photo.setImageBitmap(BitmapFactory.decodeFile(cover));
                    } else {
                        // When the stored cover is missing, its file name is looked up first under
                        // .bridera/album at the storage root, then under DCIM/.bridera/album.
                        String[] temp = cover.split("\\/");
                        // temp[temp.length - 1] is the text after the last slash, or the whole
                        // string when there is no slash.
                        String old_album_path = Environment.getExternalStorageDirectory().getPath() + File.separator
                                + ".bridera" + File.separator + "album" + File.separator
                                + temp[temp.length - 1];
                        String album_path = Environment.getExternalStorageDirectory().getPath() + File.separator
                                + Environment.DIRECTORY_DCIM + File.separator + ".bridera" + File.separator + "album" + File.separator
                                + temp[temp.length - 1];
                        File old_afile = new File(old_album_path);
                        File afile = new File(album_path);
                        if (old_afile.exists()) {
                            viewHolder.album_list_photo.setImageBitmap(BitmapFactory.decodeFile(old_album_path));
                        } else if (afile.exists()) {
                            viewHolder.album_list_photo.setImageBitmap(BitmapFactory.decodeFile(album_path));
                        } else if (album_list.get(position).getId() < 7) {
                            // The remainder can be negative for ids of 0 or less, so it is clamped
                            // to 0. For example, id 3 gives index 2, and id 0 gives -1, then 0.
                            int in_index = (album_list.get(position).getId() - 1) % 6;
                            if (in_index < 0) in_index = 0;
                            viewHolder.album_list_photo.setImageResource(coverId[in_index]);
                        } else {
                            viewHolder.album_list_photo.setImageResource(R.drawable.cover_default);
                        }
                    }
                } else {
                    if (album_list.get(position).getId() < 7) {
                        // The same id-to-cover mapping applies when no cover path is stored, with
                        // Math.max doing the clamp.
                        viewHolder.album_list_photo.setImageResource(coverId[Math.max(0, (album_list.get(position).getId() - 1) % 6)]);
                    } else {
                        viewHolder.album_list_photo.setImageResource(R.drawable.cover_default);
                    }
                }
                viewHolder.album_list_name.setText(album_list.get(position).getName());

                //set number
                mAlbumDatebase = new AlbumDatabase(context);
                // A positive findAllTWOAlbumCounts result switches the shown count to
                // findAlbumAllCountById; otherwise findAlbumCountById is used. Both lookups are
                // keyed by the album's createtime, not its id.
                int counts = mAlbumDatebase.findAllTWOAlbumCounts(album_list.get(position).getCreatetime());
                if (counts > 0) {
                    viewHolder.album_list_number.setText(String.valueOf(mPhotoDatabase.findAlbumAllCountById(album_list.get(position).getCreatetime())));
                } else {
                    viewHolder.album_list_number.setText(String.valueOf(mPhotoDatabase.findAlbumCountById(album_list.get(position).getCreatetime())));
                }

                // The lock shows only when a non-empty password is stored, password_object is 0
                // and the album's password field is 1; any other combination hides it.
                if (TextUtils.isEmpty(setting.getString("password", ""))
                        || setting.getInt("password_object", 1) != 0
                        || album_list.get(position).getPassword() != 1) {
                    viewHolder.album_list_lock.setVisibility(View.GONE);
                } else {
                    viewHolder.album_list_lock.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Padding cells hide the frame but keep the minimum height, so the grid still reserves
            // their space.
            viewHolder.album_list_frame.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches a cell's views in the row tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        RelativeLayout album_list_item;
        RelativeLayout album_ads_logo_layout;
        RelativeLayout album_info_layout;
        FrameLayout album_list_frame;
        ImageView album_list_photo;
        ImageView album_list_lock;
        TextView album_ads_hot;
        TextView album_list_name;
        TextView album_list_number;
    }
}
