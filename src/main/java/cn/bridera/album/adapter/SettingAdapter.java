/*
 * Lists setting titles and shows a remark text or a checkbox on a row only when its title matches
 * an entry in the setting_remark or setting_switcher resource arrays. The index of the matched
 * entry picks what is shown: a browse mode name or the cache size for remarks, and a stored
 * boolean for the switch. All of these values are read from the "setting" SharedPreferences on
 * each bind.
 */
package cn.bridera.album.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.util.DataCleanManager;

public class SettingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] items;
	private Context context;
	private SharedPreferences setting;
	private String[] remarkItems;
	private String[] switcherItems;

	public SettingAdapter(Context context, String[] items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;

		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		remarkItems = context.getResources().getStringArray(R.array.setting_remark);
		switcherItems = context.getResources().getStringArray(R.array.setting_switcher);
	}

	@Override
	public int getCount() {
		return this.items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no holder, so views are looked up on every bind, and their visibility is reset
		// below because cells are recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_setting_list, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.setting_list_texview_title);
		TextView remark = (TextView) convertView.findViewById(R.id.setting_list_texview_content);
		CheckBox switcher = (CheckBox) convertView.findViewById(R.id.setting_list_checkbox);

		title.setText(items[position]);
		// Each non-matching entry before a match sets the remark INVISIBLE, which keeps its space.
		// A match makes it visible and stops the loop, so a row with no match ends up invisible.
		for (int i = 0; i < remarkItems.length; i++) {
			if (items[position].equals(remarkItems[i])) {
				switch (i) {
					case 0:
						remark.setVisibility(View.VISIBLE);
						String[] browseModes = context.getResources().getStringArray(R.array.browse_modes);
						// The stored mode, default 1, indexes browse_modes, so a value of 1 shows
						// the second entry.
						remark.setText(browseModes[setting.getInt("browse_mode", 1)]);
						break;
					case 1:
						remark.setVisibility(View.VISIBLE);
						String formatSize = null;
						try {
							long folderSize = DataCleanManager.getFolderSize(context.getCacheDir());
							formatSize = DataCleanManager.getFormatSize(folderSize);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If measuring fails, formatSize stays null and the remark shows empty
						// text.
						remark.setText(formatSize);
						break;
				}
				break;
			} else {
				remark.setVisibility(View.INVISIBLE);
			}
		}

		// The switcher follows the same rule as the remark loop: hidden unless the title matches
		// an entry.
		for (int i = 0; i < switcherItems.length; i++) {
			if (items[position].equals(switcherItems[i])) {
				switcher.setVisibility(View.VISIBLE);
				switch (i) {
					case 0:
						// The default is true when the key has never been saved.
						switcher.setChecked(setting.getBoolean("extra_remarks", true));
						break;
					default:
				}
				break;
			} else {
				switcher.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
}
