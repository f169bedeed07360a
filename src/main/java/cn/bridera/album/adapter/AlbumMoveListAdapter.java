/*
 * Shows albums by name in a plain list and puts a check icon on each album whose createtime equals
 * the bcreatetime given at construction.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.domian.Album;

import java.util.List;

public class AlbumMoveListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Album> list;
    /**
     * Compared with each row's createtime: no row is checked if none match, and several are if
     * createtimes repeat.
     */
    long bcreatetime;

    public AlbumMoveListAdapter(Context context, List<Album> list, long bcreatetime) {
        this.context = context;
        inflater = LayoutInflater.from(context);//初始化布局填充器
        this.list = list;
        this.bcreatetime = bcreatetime;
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
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            // Inflating against the parent without attaching gives the row the list's layout
            // params; a recycled row is reused as it is.
            v = inflater.inflate(R.layout.item_album_move_list, parent, false);
        }
        TextView item = (TextView) v.findViewById(R.id.item);
        ImageView check = (ImageView) v.findViewById(R.id.check);
        item.setText(list.get(position).getName());
        if (bcreatetime == list.get(position).getCreatetime()) {
            check.setVisibility(View.VISIBLE);
        } else {
            // Reset on every bind because a recycled row may still show the check from a previous
            // album; INVISIBLE keeps the icon's space.
            check.setVisibility(View.INVISIBLE);
        }
        return v;
    }


}
