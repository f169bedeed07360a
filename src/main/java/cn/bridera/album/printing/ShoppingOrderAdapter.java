/*
 * Binds a list of printing orders to list rows, one row per order. getView reuses each row's
 * cached view references through ViewHolder and fills in the date, project name, page, unit price,
 * quantity and line total. It picks a status label from the shipping status first and the order
 * state second. It then loads the cover from the printing photo folder or falls back to a default
 * image. Tapping a row opens the order detail screen with that order passed as an extra.
 */
package cn.bridera.album.printing;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.printing.utils.PrintingOrder;
import cn.bridera.album.printing.utils.SelectableRoundedImageView;
import cn.bridera.album.util.Utils;

import java.io.File;
import java.util.List;

public class ShoppingOrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Public and read directly by getCount, getItem, getView and the click handler, so it must not
	 * be null.
	 */
	public List<PrintingOrder> list;

	public ShoppingOrderAdapter(Context context,List<PrintingOrder> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list=list;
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
		// The row position doubles as the id, so an id follows the position rather than the order
		// when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row already carries its
		// ViewHolder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_printingorder, null);
			holder.sc_rel = (RelativeLayout) convertView.findViewById(R.id.sc_rel);
			holder.order_data = (TextView) convertView.findViewById(R.id.order_data);
			holder.order_state=(TextView)convertView.findViewById(R.id.order_state);
			holder.order_img=(SelectableRoundedImageView)convertView.findViewById(R.id.order_img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.page = (TextView) convertView.findViewById(R.id.page);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.goods_number = (TextView) convertView.findViewById(R.id.goods_number);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			holder.order_good = (TextView) convertView.findViewById(R.id.order_good);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PrintingOrder order=list.get(position);

		String ship_status=order.getShip_status();
		holder.order_data.setText(order.getOrder_data());
		holder.name.setText(order.getProjectname());
		holder.page.setText(order.getProjectpage());
		holder.price.setText(order.getGoods_price()+"");
		holder.goods_number.setText("x "+order.getGoods_number());
		holder.order_good.setText("(免邮)");
		// The line total is the unit price multiplied by the quantity, so a quantity of "3"
		// triples the price; the quantity string must parse as an integer or parseInt throws
		// NumberFormatException.
		holder.order_price.setText((order.getGoods_price()*Integer.parseInt(order.getGoods_number()))+"");

		// Shipping status 1 means in production, 2 shipped and 3 completed; only other statuses
		// fall through to the order state, where 100 means submitted and 0 to 2 mean still
		// submitting.
		if(ship_status.equals("1")){		// 制作中
			holder.order_state.setText("制作中");
		}else if(ship_status.equals("2")){	// 已发货
			holder.order_state.setText("已发货");
		}else if(order.getShip_status().equals("3")){
			holder.order_state.setText("订单已完成");
		}else{
			if(order.getOrder_state()==100){
				holder.order_state.setText("订单已提交");
			}else if(order.getOrder_state()==0 || order.getOrder_state()==1 || order.getOrder_state()==2){
				holder.order_state.setText("订单提交中");
			}
		}
		// The cover name is resolved inside the printing photo folder; an empty name or a missing
		// file shows the default cover.
		File inputFile= new File(Utils.PRINTING_PhotoPath,order.getProjectcover());
		if(!order.getProjectcover().equals("") && inputFile.exists()) {
			holder.order_img.setImageBitmap(BitmapFactory.decodeFile(inputFile.getPath()));
		}else{
			holder.order_img.setImageResource(R.drawable.printing_default_cover);
		}

		holder.sc_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured as final, so each row's listener opens the detail screen
				// for the order at that row's position.
				Intent i=new Intent(context, PrintingOrderDetailActivity.class);
				i.putExtra("order", list.get(position));
				context.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	static class ViewHolder {
		RelativeLayout sc_rel;
		TextView order_data;
		TextView order_state; //订单状态
		SelectableRoundedImageView order_img; //订单图片
		TextView name; //订单名
		TextView page;
		TextView price;
		TextView goods_number;
		TextView order_good;
		TextView order_price;
	}
}
