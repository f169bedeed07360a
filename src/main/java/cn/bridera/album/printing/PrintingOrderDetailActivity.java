/*
 * Shows one PrintingOrder passed as the serializable extra "order", and finishes at once when it
 * is missing. Most text fields go through Utils.convertNullStr before formatting. The total is the
 * price times the parsed quantity, and the cover is the project's saved image or a default
 * drawable. stateText turns the order's status fields into a label.
 */
package cn.bridera.album.printing;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.printing.utils.PrintingOrder;
import cn.bridera.album.util.Utils;

import java.io.File;

/**
 * 订单详情（extra "order"）：状态、订单号、日期、作品、金额和收货地址。状态文字与订单列表相同。
 */
public class PrintingOrderDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printing_order_detail);
		PrintingOrder order = (PrintingOrder) getIntent().getSerializableExtra("order");
		if (order == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.detail_state)).setText(stateText(order));
		((TextView) findViewById(R.id.detail_sn)).setText(getString(R.string.printing_order_sn,
				Utils.convertNullStr(order.getOrder_sn())));
		((TextView) findViewById(R.id.detail_date)).setText(getString(R.string.printing_order_date,
				Utils.convertNullStr(order.getOrder_data())));
		((TextView) findViewById(R.id.detail_goods)).setText(getString(R.string.printing_order_goods,
				order.getProjectname(), order.getProjectpage(), "" + order.getGoods_price(), order.getGoods_number()));
		// Quantity stays 1 when goods_number does not parse. For example, a price of 98 with "2"
		// shows 196.
		int number = 1;
		try {
			number = Integer.parseInt(order.getGoods_number());
		} catch (Exception e) {
		}
		((TextView) findViewById(R.id.detail_total)).setText(getString(R.string.printing_pay_total,
				(order.getGoods_price() * number) + "(免邮)"));
		((TextView) findViewById(R.id.detail_receiver)).setText(getString(R.string.printing_order_receiver,
				Utils.convertNullStr(order.getConsignee()), Utils.convertNullStr(order.getShip_mobile())));
		((TextView) findViewById(R.id.detail_addr)).setText(getString(R.string.printing_order_addr,
				Utils.convertNullStr(order.getProvince()), Utils.convertNullStr(order.getCity()),
				Utils.convertNullStr(order.getDistrict()), Utils.convertNullStr(order.getShip_addr())));
		ImageView img = (ImageView) findViewById(R.id.detail_img);
		String cover = Utils.convertNullStr(order.getProjectcover());
		File file = new File(Utils.PRINTING_PhotoPath, cover);
		// The saved image is used only when the cover name is non-empty and the file exists;
		// otherwise the default cover is shown.
		if (!cover.equals("") && file.exists()) {
			img.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		} else {
			img.setImageResource(R.drawable.printing_default_cover);
		}
	}

	/** 与 ShoppingOrderAdapter 相同：先看发货状态，再看提交状态 */
	static String stateText(PrintingOrder order) {
		// Compared as strings; a null ship_status becomes empty and matches none of the shipping
		// cases.
		String ship_status = Utils.convertNullStr(order.getShip_status());
		if (ship_status.equals("1")) {
			return "制作中";
		} else if (ship_status.equals("2")) {
			return "已发货";
		} else if (ship_status.equals("3")) {
			return "订单已完成";
		} else if (order.getOrder_state() == 100) {
			return "订单已提交";
		} else if (order.getOrder_state() == 0 || order.getOrder_state() == 1 || order.getOrder_state() == 2) {
			// Any order_state other than 0, 1, 2 or 100, with no matching shipping status, yields
			// the empty label.
			return "订单提交中";
		}
		return "";
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}
}
