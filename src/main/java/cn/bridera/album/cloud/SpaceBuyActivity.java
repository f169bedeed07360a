/*
 * Sells and renews cloud storage space for the signed-in user. On start it reads the user's
 * "numbers" id from the stored cloud user JSON. Through updateViews it enables either the buy
 * button or the renewal button, depending on whether a space type is already stored. Either button
 * opens a payment dialog: Alipay reports its result through a callback, while WeChat Pay first
 * fetches a prepay id in the background, sends a signed request, and is picked up later in
 * onResume through the "ispayed" flag. Both paths end in uploadPayInfo, which reports the purchase
 * to the server, stores the returned plan and end date, and refreshes the buttons.
 */
package cn.bridera.album.cloud;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bridera.album.R;
import cn.bridera.album.activity.BaseActivity;
import cn.bridera.album.pay.Alipay;
import cn.bridera.album.util.Utils;
import cn.bridera.album.wxapi.Util;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：云空间购买
 */
public class SpaceBuyActivity extends BaseActivity {

	/**
	 * General app preferences; onResume reads and clears the "ispayed" flag here.
	 */
	private SharedPreferences setting;
	private Editor editor;

	// 是否是从service启动
	private boolean fromService;

	// 购买
	private Button buyBtn;
	// 续约
	private Button renewalBtn;

	private IWXAPI api;
	/**
	 * cloudSetting云空间的存储内容 包括用户信息
	 */
	private Editor cloudEditor;
	private SharedPreferences cloudSetting;

	private int cloudSpaceType;
	/**
	 * Package chosen in the dialog, either 1 or 3; it selects both the price and the product
	 * description string.
	 */
	private int cloudSpaceComboIndex = 1;
	float price;
	private int days;
	/**
	 * Operation of the current dialog: 1 means purchase and 3 means renewal, and the same value is
	 * sent as "operatetype".
	 */
	int type;

	/**
	 * Fields decoded from the unified-order XML reply; genPayReq reads "prepay_id" from it.
	 */
	Map<String, String> resultunifiedorder;
	StringBuffer sb;
	private Dialog Paydialog;

	private ProgressDialog mDialog;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_buy);
		setting = getSharedPreferences("setting", 0);
		editor = setting.edit();

		sb = new StringBuffer();
		// initViews must run before initDatas, because updateViews dereferences the two button
		// fields.
		initViews();
		initDatas();
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	private void initDatas() {
		// When true, a successful upload starts SyncService again.
		fromService = getIntent().getBooleanExtra("service", false);
		cloudSetting = CloudUtils.getCloudSetting(this);
		cloudEditor = CloudUtils.getCloudEditor(this);
		String message = cloudSetting.getString(
				"user_information", "");
		// If the stored JSON is empty or has no "numbers" key, userId stays null and the error is
		// only printed.
		try {
			userId = new JSONObject(message).getString("numbers");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		updateViews();

	}

	private void initViews() {
		buyBtn = (Button) findViewById(R.id.buy);
		renewalBtn = (Button) findViewById(R.id.renewal);
	}

	private void updateViews() {
		// A stored type of 0, or no stored value, means no space has been bought yet, so only
		// purchase is offered; any other value offers only renewal.
		cloudSpaceType = cloudSetting.getInt("cloud_space_type", 0);
		if (cloudSpaceType == 0) {
			buyBtn.setEnabled(true);
			renewalBtn.setEnabled(false);
			// Each call sets a new listener, which replaces the earlier one on the same button.
			buyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					type = 1;
					showdialogPay(type);

				}
			});

		} else {
			buyBtn.setEnabled(false);
			renewalBtn.setEnabled(true);
			renewalBtn.setEnabled(true);
			renewalBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					type = 3;
					showdialogPay(type);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a WeChat payment the flag is consumed once: the operation follows type, and
		// cloudSpaceType equals the package index, so package 3 gives type 3.
		if (setting.getBoolean("ispayed", false)) {
			if (type == 1) {
				cloudSpaceType = cloudSpaceComboIndex == 1 ? 1 : 3;
				uploadPayInfo(1);
			} else {
				cloudSpaceType = cloudSpaceComboIndex == 1 ? 1 : 3;
				uploadPayInfo(3);
			}

			// Cleared whatever the upload outcome, so a later resume does not report the same
			// payment again.
			editor.putBoolean("ispayed", false);
			editor.commit();
		}
	}

	private void uploadPayInfo(int operation) {
		// The dialog is cancelled on success and in the catch block.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.sync_handling));
		mDialog.show();
		JSONObject obj = new JSONObject();
		try {
			obj.put("numbers", userId);
			obj.put("type", "" + cloudSpaceType);
			obj.put("operatetype", operation);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The server receives the whole JSON object as the value of a single "buyflow" form field.
		paramsMap.put("buyflow", obj.toString());
		CloudUploadUtils uploadUtils = CloudUploadUtils.getInstance();
		uploadUtils.payForSpace(getString(R.string.buyflow_requestUrl),
				paramsMap, new CloudUploadUtils.OnUploadProcessListener() {
					@Override
					public void onProcessUpload(int progress) {
					}

					@Override
					public void onPrepareUpload(long size) {
					}

					@Override
					public void onFinishUpload(int index, int length,
							int responseCode, String message, File file) {
						try {
							JSONObject obj = new JSONObject(message);
							String msg = obj.getString("message");
							Log.e("msgs", "obj:" + obj.toString());
							if (msg.equals("success")) {
								mDialog.cancel();
								// This local variable shadows the field, so the server's returned
								// type is what gets stored, not the type chosen on the client.
								int cloudSpaceType = obj.getInt("type");
								String dateStr = obj.getString("enddata");
								// The end date arrives in the Utils.yyyy_MM_dd format and is
								// stored in the Utils.yyyynMydr format. A parse failure lands in
								// the catch block and shows the failure toast.
								Date date = Utils.yyyy_MM_dd.parse(dateStr);
								Calendar cal = Calendar.getInstance();
								cal.setTime(date);
								Log.e("msgs", "msg=success");
								cloudEditor.putInt(
										"cloud_space_type",
										cloudSpaceType);
								cloudEditor.putString(
										"cloud_space_date",
										Utils.yyyynMydr.format(cal.getTime()));
								cloudEditor.commit();
								// Re-reading the newly stored type switches the screen from buy to
								// renewal after a first purchase.
								updateViews();
								if (fromService) {
									Intent serive = new Intent(
											SpaceBuyActivity.this,
											SyncService.class);
									startService(serive);
								}
							}
						} catch (Exception e) {
							mDialog.cancel();
							Toast.makeText(SpaceBuyActivity.this,
									"抱歉！处理失败，请联系客服", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});
	}

	@SuppressLint("InflateParams")
	private void showdialogPay(final int type) {
		// A new dialog is built on every click; the Alipay callbacks and the WeChat handler
		// dismiss the latest one.
		Paydialog = new Dialog(this, R.style.date_picker_dialog);
		Paydialog.setCanceledOnTouchOutside(true);
		Paydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_spacebuy_pay, null);
		LinearLayout taobao_pay_line = (LinearLayout) view
				.findViewById(R.id.taobao_pay_line);
		LinearLayout weixin_pay_line = (LinearLayout) view
				.findViewById(R.id.weixin_pay_line);
		final RadioButton cloud_space_combo1 = (RadioButton) view
				.findViewById(R.id.cloud_space_combo1);
		TextView pay_title = (TextView) view.findViewById(R.id.pay_title);

		if (type == 1) {
			pay_title.setText(getString(R.string.cloud_space) + "购买");
		} else {
			pay_title.setText(getString(R.string.cloud_space) + "续约");

		}

		taobao_pay_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (type == 1) {
					// The first radio button selects package 1; any other choice selects package
					// 3.
					cloudSpaceComboIndex = (cloud_space_combo1.isChecked() ? 1
							: 3);
					price = CloudUtils.getCloudSpacePrice(cloudSpaceComboIndex);
					Alipay alipay = new Alipay(SpaceBuyActivity.this,
							getString(R.string.cloud_buy_space),
							getString(cloudSpaceComboIndex == 1 ? R.string.cloud_space_combo_1
									: R.string.cloud_space_combo_2), price, 2);
					alipay.pay(new Alipay.ResultListener() {
						@Override
						public void result(int result) {
							// 10001 counts as paid: the purchase is reported with operation 1 and
							// the dialog closes. Any other code shows a toast and leaves the
							// dialog open, so the user can retry.
							if (result == 10001) {
								cloudSpaceType = cloudSpaceComboIndex == 1 ? 1
										: 3;
								uploadPayInfo(1);
								Paydialog.dismiss();
							} else {
								Utils.toast(SpaceBuyActivity.this, R.string.pay_unpaid);
							}
						}
					});
				} else {
					cloudSpaceComboIndex = (cloud_space_combo1.isChecked() ? 1
							: 3);
					price = CloudUtils.getCloudSpacePrice(cloudSpaceComboIndex);
					Alipay alipay = new Alipay(SpaceBuyActivity.this,
							getString(R.string.cloud_buy_space),
							getString(cloudSpaceComboIndex == 1 ? R.string.cloud_space_combo_1
									: R.string.cloud_space_combo_2), (float) 0.01, 2);
					alipay.pay(new Alipay.ResultListener() {
						@Override
						public void result(int resultCode) {
							if (resultCode == 10001) {
								cloudSpaceType = cloudSpaceComboIndex == 1 ? 1
										: 3;
								// Renewal is reported with operation 3.
								uploadPayInfo(3);
								Paydialog.dismiss();
							} else {
								Utils.toast(SpaceBuyActivity.this, R.string.pay_unpaid);
							}
						}
					});
				}

			}
		});

		weixin_pay_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (type == 1) {
					cloudSpaceComboIndex = (cloud_space_combo1.isChecked() ? 1
							: 3);
					price = CloudUtils.getCloudSpacePrice(cloudSpaceComboIndex);
					// The WeChat path closes the dialog before paying. Completion is not handled
					// here but in onResume, once "ispayed" is set.
					Paydialog.dismiss();

				} else {
					cloudSpaceComboIndex = (cloud_space_combo1.isChecked() ? 1
							: 3);
					price = CloudUtils.getCloudSpacePrice(cloudSpaceComboIndex);
					Paydialog.dismiss();
				}
				// A new task is created on every click, because an AsyncTask instance can run only
				// once.
				GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
				getPrepayId.execute();

			}
		});
		Paydialog.setContentView(view);
		Paydialog.show();
	}

	/**
	 * Needs resultunifiedorder to be filled, so it is called only from onPostExecute on the UI
	 * thread.
	 */
	private void genPayReq() {
		try {
			api = WXAPIFactory.createWXAPI(this,
					"YOUR_WX_APP_ID");

			api.registerApp("YOUR_WX_APP_ID");

			PayReq req = new PayReq();
			req.appId = "YOUR_WX_APP_ID";
			req.nonceStr = Util.genNonceStr();
			req.packageValue = "Sign=WXPay";
			req.partnerId = "YOUR_MCH_ID";
			req.prepayId = resultunifiedorder.get("prepay_id");
			req.timeStamp = String.valueOf(Util.genTimeStamp());

			// Keys are added in ascending order, matching WeChat Pay's rule of signing parameters
			// sorted by key; Util.genAppSign builds req.sign from this list.
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", req.appId));
			signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
			signParams
					.add(new BasicNameValuePair("package", req.packageValue));
			signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
			signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
			signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

			req.sign = Util.genAppSign(signParams);
			api.sendReq(req);
		} catch (Exception e) {
			Log.e("msgs", "异常：" + e.getMessage());
		}
	}

	/**
	 * Runs the unified-order call off the UI thread. doInBackground posts the order and decodes
	 * the XML reply into a map. onPostExecute stores that map and triggers the payment request.
	 */
	private class GetPrepayIdTask extends
			AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			Log.e("msgs", "result----" + result.toString());
			resultunifiedorder = result;
			genPayReq();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			String url = String
					.format("https://api.mch.weixin.qq.com/pay/unifiedorder");

			String entity = Util
					.genProductArgs(getString(R.string.cloud_buy_space),
							String.valueOf((int) (price * 100)));

			byte[] buf = Util.httpPost(url, entity);
			// The reply bytes are decoded with the platform's default charset before XML decoding.
			String content = new String(buf);
			Map<String, String> xml = Util.decodeXml(content);
			return xml;

		}
	}
}
