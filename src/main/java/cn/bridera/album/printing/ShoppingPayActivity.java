package cn.bridera.album.printing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.cloud.PrintingSynFileService;
import cn.bridera.album.database.PrintingAlbumDatabase;
import cn.bridera.album.pay.Alipay;
import cn.bridera.album.printing.utils.PrintingAdress;
import cn.bridera.album.printing.utils.PrintingOrder;
import cn.bridera.album.printing.utils.PrintingProject;
import cn.bridera.album.util.Utils;
import cn.bridera.album.wxapi.Util;
import cn.bridera.album.wxapi.WXConstants;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 确认订单并支付（一次一个作品，extra "slist"）。收货地址取 setting 的 ShoppingAdressIndex（越界时用第一条）。
 * 只有支付成功才生成订单（order_state 0）、把作品标为已付款并关联订单，然后启动 PrintingSynFileService
 * 上传封面、内页和订单；未支付时作品留在购物车里。
 */
public class ShoppingPayActivity extends Activity {

	private PrintingProject project;
	private PrintingAdress adress;
	private PrintingAlbumDatabase printingdatabase;
	private SharedPreferences setting;
	private TextView pay_adress_name, pay_adress_addr;
	private float total;
	/** 已发起微信支付：WXPayEntryActivity 支付成功时写 setting 的 ispayed=true，回到本界面时读取 */
	private boolean wxPaying = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_pay);
		List<PrintingProject> slist = (List<PrintingProject>) getIntent().getSerializableExtra("slist");
		if (slist == null || slist.size() != 1) {
			finish();
			return;
		}
		project = slist.get(0);
		setting = getSharedPreferences("setting", 0);
		printingdatabase = new PrintingAlbumDatabase(this);
		pay_adress_name = (TextView) findViewById(R.id.pay_adress_name);
		pay_adress_addr = (TextView) findViewById(R.id.pay_adress_addr);
		int number = 1;
		try {
			number = Integer.parseInt(project.getGoods_number());
		} catch (Exception e) {
			project.setGoods_number("1");
		}
		total = project.getGoods_price() * number;
		((TextView) findViewById(R.id.pay_name)).setText(project.getProjectname());
		((TextView) findViewById(R.id.pay_goods)).setText(getString(R.string.printing_order_goods,
				project.getGoodname(), project.getProjectpage(), "" + project.getGoods_price(), "" + number));
		((TextView) findViewById(R.id.pay_total)).setText(getString(R.string.printing_pay_total, "" + total));
		ImageView pay_img = (ImageView) findViewById(R.id.pay_img);
		File cover = new File(Utils.PRINTING_PhotoPath, Utils.convertNullStr(project.getProjectcover()));
		if (!Utils.convertNullStr(project.getProjectcover()).equals("") && cover.exists()) {
			pay_img.setImageBitmap(BitmapFactory.decodeFile(cover.getPath()));
		} else {
			pay_img.setImageResource(R.drawable.printing_default_cover);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (project == null) {
			return;
		}
		// 地址列表里可能改了默认地址，每次回来重新读
		List<PrintingAdress> list = printingdatabase.findAllPrintingAdress();
		int index = setting.getInt("ShoppingAdressIndex", 0);
		if (index < 0 || index >= list.size()) {
			index = 0;
		}
		adress = list.size() > 0 ? list.get(index) : null;
		if (adress == null) {
			pay_adress_name.setText(R.string.printing_pay_noadress);
			pay_adress_addr.setText("");
		} else {
			pay_adress_name.setText(adress.getConsignee() + "  " + adress.getShip_mobile());
			pay_adress_addr.setText(Utils.convertNullStr(adress.getProvince()) + Utils.convertNullStr(adress.getCity())
					+ Utils.convertNullStr(adress.getDistrict()) + Utils.convertNullStr(adress.getShip_addr()));
		}
		// 微信支付的结果
		if (wxPaying) {
			wxPaying = false;
			if (setting.getBoolean("ispayed", false)) {
				setting.edit().putBoolean("ispayed", false).commit();
				paid();
			} else {
				Utils.toast(this, getString(R.string.printing_pay_unpaid));
			}
		}
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.pay_adress:
			startActivity(new Intent(this, ShoppingAdressActivity.class));
			break;
		case R.id.pay_alipay:
			if (adress == null) {
				Utils.toast(this, getString(R.string.printing_pay_noadress));
				return;
			}
			new Alipay(this, project.getGoodname(), project.getProjectname(), total, 3)
					.pay(new Alipay.ResultListener() {
						@Override
						public void result(int code) {
							if (code == Alipay.PAY_SUCCESS) {
								paid();
							} else {
								Utils.toast(ShoppingPayActivity.this, getString(R.string.printing_pay_unpaid));
							}
						}
					});
			break;
		case R.id.pay_weixin:
			if (adress == null) {
				Utils.toast(this, getString(R.string.printing_pay_noadress));
				return;
			}
			final IWXAPI api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
			if (!api.isWXAppInstalled()) {
				Utils.toast(this, getString(R.string.printing_pay_nowx));
				return;
			}
			api.registerApp(WXConstants.APP_ID);
			wxPaying = true;
			new AsyncTask<Void, Void, Map<String, String>>() {
				@Override
				protected Map<String, String> doInBackground(Void... params) {
					String entity = Util.genProductArgs(project.getGoodname(), "" + (int) (total * 100));
					return Util.decodeXml(new String(Util.httpPost("https://api.mch.weixin.qq.com/pay/unifiedorder", entity)));
				}

				@Override
				protected void onPostExecute(Map<String, String> result) {
					PayReq req = new PayReq();
					req.appId = WXConstants.APP_ID;
					req.partnerId = WXConstants.MCH_ID;
					req.prepayId = result.get("prepay_id");
					req.packageValue = "Sign=WXPay";
					req.nonceStr = Util.genNonceStr();
					req.timeStamp = String.valueOf(Util.genTimeStamp());
					List<NameValuePair> signParams = new LinkedList<NameValuePair>();
					signParams.add(new BasicNameValuePair("appid", req.appId));
					signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
					signParams.add(new BasicNameValuePair("package", req.packageValue));
					signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
					signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
					signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
					req.sign = Util.genAppSign(signParams);
					api.sendReq(req);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}

	/** 已付款：存订单（state 0）、作品标为已付款并关联订单，再交给上传服务 */
	private void paid() {
		String ordercreatetime = "" + System.currentTimeMillis();
		PrintingOrder order = new PrintingOrder();
		order.setOrdercreatetime(ordercreatetime);
		// 临时订单号，上传封面后换成服务器给的
		order.setOrder_sn(ordercreatetime);
		order.setProjectname(project.getProjectname());
		order.setProjectcover(project.getProjectcover());
		order.setProjectpage(project.getProjectpage());
		order.setGoodname(project.getGoodname());
		order.setShipping_id(adress.getShipping_id());
		order.setGoods_number(project.getGoods_number());
		order.setGoods_price(project.getGoods_price());
		order.setProvince(adress.getProvince());
		order.setCity(adress.getCity());
		order.setDistrict(adress.getDistrict());
		order.setConsignee(adress.getConsignee());
		order.setShip_addr(adress.getShip_addr());
		order.setShip_mobile(adress.getShip_mobile());
		order.setOrder_data(Utils.yyyy_MM_dd.format(System.currentTimeMillis()));
		order.setOrder_state(0);
		printingdatabase.insertPrintingOrders(order);
		printingdatabase.UpdatePrintingProject(ordercreatetime, project.getCreatetime());
		startService(new Intent(this, PrintingSynFileService.class));
		Utils.toast(this, getString(R.string.printing_pay_success));
		finish();
	}
}
