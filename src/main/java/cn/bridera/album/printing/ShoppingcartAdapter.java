/*
 * Shows a cart's printing projects as list rows, each with a checkbox, cover, name, page count,
 * time and price, and opens the matching template editor when a row's update button is tapped.
 * Checkbox state lives in the static isSelected map, keyed by row position. Each bind of a row
 * copies that state into delIdSet, keyed by the project's createtime, so the set follows the map
 * once rows are redrawn. Toggling a checkbox writes the map and calls notifyDataSetChanged, which
 * rebinds the rows and brings the set back in step.
 */
package cn.bridera.album.printing;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.printing.utils.PrintingPic;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.printing.utils.SelectableRoundedImageView;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ShoppingcartAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	public List<PrintingProject> list;
	/**
	 * Static, so all adapter instances share one map, and each constructor replaces it. Keys are
	 * list positions, so an entry describes whatever project sits at that index.
	 */
	public static HashMap<Integer, Boolean> isSelected;
	boolean[] check = new boolean[10000];

	/**
	 * Holds the createtime of each row found checked when it was last bound; a bind that finds the
	 * row unchecked removes the value again.
	 */
	public HashSet<String> delIdSet;

	public ShoppingcartAdapter(Context context, List<PrintingProject> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		isSelected = new HashMap<Integer, Boolean>();
		delIdSet = new HashSet<String>();

		// Seeds every current position with false; positions added to the list later have no entry
		// until this runs again.
		initDate();
	}

	public void initDate() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);

		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public boolean[] getCheck() {
		return check;
	}

	public void setCheck(boolean[] check) {
		this.check = check;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the index rather than the project.
		return position;
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ShoppingcartAdapter.isSelected = isSelected;
	}

	int flag;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_printingcart, null);

			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.page = (TextView) convertView.findViewById(R.id.page);
			holder.updatetime = (TextView) convertView
					.findViewById(R.id.updatetime);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.cart_img = (SelectableRoundedImageView) convertView
					.findViewById(R.id.cart_img);
			holder.update = (ImageButton) convertView
					.findViewById(R.id.update);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Detaching the old listener first matters for recycled rows: otherwise setChecked below
		// would fire the listener bound for the row's previous position and write this state into
		// isSelected under that position.
		holder.cb.setOnCheckedChangeListener(null);
		// A position with no map entry skips this block, leaving both the checkbox and delIdSet
		// untouched.
		if (getIsSelected().get(position) != null) {
			holder.cb.setChecked(getIsSelected().get(position));
			if (getIsSelected().get(position)) {

				delIdSet.add(list.get(position).getCreatetime());

			} else {

				delIdSet.remove(list.get(position).getCreatetime());

			}

		}
		final PrintingProject printing_project = list.get(position);
		holder.name.setText(printing_project.getProjectname());
		holder.page.setText(printing_project.getProjectpage());
		// A non-positive update time shows the current time instead, in the same format.
		holder.updatetime
				.setText(printing_project.getUpdatetime() > 0 ? Utils.yMdHms
						.format(printing_project.getUpdatetime()) : Utils.yMdHms
						.format(System.currentTimeMillis()));
		holder.price.setText(printing_project.getGoods_price() + "");
		File file = new File(Utils.PRINTING_PhotoPath,
				printing_project.getProjectcover());
		// An empty cover name, or no such file in the printing photo directory, falls back to the
		// default cover drawable.
		if (!printing_project.getProjectcover().equals("")
				&& file.exists()) {
			holder.cart_img.setImageBitmap(BitmapFactory.decodeFile(file
					.getPath()));
		} else {
			holder.cart_img
					.setImageResource(R.drawable.printing_default_cover);
		}
		holder.update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Editing is refused when none of the project's stored pictures still exists on
				// disk.
				if (islostPic(printing_project.getCreatetime())) {
					Utils.toast(context, "亲，图片已丢失！请重新制作。");
				}else{
					// A "24P" project opens its editor with 11 pages and any other page label with
					// 15. The mould code picks the editor class, and a code other than 0 to 3 does
					// nothing.
					if(printing_project.getProjectpage().equals("24P")){
						
						if (printing_project.getMould().equals("0")) {
							Intent intent = new Intent(context,
									TimesMouldActivity.class);
							// In TimesMouldActivity, isadd false skips the database insert done
							// after page generation finishes.
							intent.putExtra("isadd", false);
							intent.putExtra("printingproject", printing_project);
							intent.putExtra("pages", 11);
							context.startActivity(intent);
						} else if (printing_project.getMould().equals("1")) {
							Intent intent = new Intent(context,
									BabyMouldActivity.class);
							intent.putExtra("isadd", false);
							intent.putExtra("printingproject", printing_project);
							intent.putExtra("pages", 11);
							context.startActivity(intent);
						} else if (printing_project.getMould().equals("2")) {
							Intent intent = new Intent(context,
									TravelMouldActivity.class);
							intent.putExtra("isadd", false);
							intent.putExtra("printingproject", printing_project);
							intent.putExtra("pages", 11);
							context.startActivity(intent);
						} else if (printing_project.getMould().equals("3")) {
							Intent intent = new Intent(context,
									YouthYearMouldActivity.class);
							intent.putExtra("isadd", false);
							intent.putExtra("printingproject", printing_project);
							intent.putExtra("pages", 11);
							context.startActivity(intent);
						}	
					}else{
						
						if (printing_project.getMould().equals("0")) {
							Intent intent = new Intent(context,
									TimesMouldActivity.class);
							intent.putExtra("isadd", false);
							intent.putExtra("printingproject", printing_project);
							intent.putExtra("pages", 15);
							context.startActivity(intent);
						} else if (printing_project.getMould().equals("1")) {
							Intent intent = new Intent(context,
									BabyMouldActivity.class);
							intent.putExtra("isadd", false);
							intent.putExtra("printingproject", printing_project);
							intent.putExtra("pages", 15);
							context.startActivity(intent);
						} else if (printing_project.getMould().equals("2")) {
							Intent intent = new Intent(context,
									TravelMouldActivity.class);
							intent.putExtra("isadd", false);
							intent.putExtra("printingproject", printing_project);
							intent.putExtra("pages", 15);
							context.startActivity(intent);
						} else if (printing_project.getMould().equals("3")) {
							Intent intent = new Intent(context,
									YouthYearMouldActivity.class);
							intent.putExtra("isadd", false);
							intent.putExtra("printingproject", printing_project);
							intent.putExtra("pages", 15);
							context.startActivity(intent);
						}	
					}
					
				}
				
			}
		});

		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both branches store the new state under this row's position and redraw the list,
				// so getView then updates delIdSet. The setChecked call only repeats the state the
				// box already has.
				if (isChecked) {
					holder.cb.setChecked(true);
					getIsSelected().put(position, holder.cb.isChecked());
					notifyDataSetChanged();
				} else {
					holder.cb.setChecked(false);
					getIsSelected().put(position, holder.cb.isChecked());
					notifyDataSetChanged();
				}

			}
		});

		return convertView;
	}

	static class ViewHolder {
		CheckBox cb;
		TextView name;
		TextView page;
		TextView updatetime;
		TextView price;
		SelectableRoundedImageView cart_img;
		ImageButton update;
	}

	/**
	 * Returns true when no stored picture of the project exists as a file, including when the
	 * database lists none; the first existing file ends the scan with false. A new database helper
	 * is made on each call.
	 */
	private Boolean islostPic(String projectcreatetime) {
		Boolean islost = true;
		PrintingAlbumDatabase printingdatabase;

		printingdatabase = new PrintingAlbumDatabase(context);
		List<PrintingPic> listpic = printingdatabase
				.findAllPicByProjectcreatetime(projectcreatetime);
		for (int i = 0; i < listpic.size(); i++) {
			File file_pic = new File(listpic.get(i).getPath());
			if (file_pic.exists()) {
				islost = false;
				break;
			}
		}

		return islost;
	}
}
