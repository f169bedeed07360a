/*
 * Runs an Alipay payment for one item and reports a result code to a listener. pay builds the
 * order string on the calling thread and runs the blocking PayTask.pay call on a new thread. It
 * maps the returned resultStatus to PAY_SUCCESS, PAY_CANCEL or PAY_FAIL, then posts the listener
 * call to the main looper.
 */
package cn.bridera.album.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付：把订单交给支付宝的支付调用，结果在主线程交给 ResultListener。
 * 10001 已支付，10002 支付失败，10003 用户取消（未支付）。
 */
public class Alipay {

	public static final int PAY_SUCCESS = 10001;
	public static final int PAY_FAIL = 10002;
	public static final int PAY_CANCEL = 10003;

	/** 商户（合作者）号、收款账号、异步通知地址 */
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";
	private static final String NOTIFY_URL = "https://www.photo-cloud.example/AlbumSystem/AlipayNotifyServlet";

	public interface ResultListener {
		void result(int code);
	}

	private Activity activity;
	private String subject, body;
	private float price;
	/** 1 去广告，2 云空间 */
	private int type;
	/**
	 * Bound to the main looper, so the listener runs on the UI thread whichever thread created
	 * this object.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Alipay(Activity activity, String subject, String body, float price, int type) {
		this.activity = activity;
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.type = type;
	}

	/** 支付（支付宝的调用是同步的，放在子线程） */
	public void pay(final ResultListener listener) {
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				try {
					String result = new PayTask(activity).pay(orderInfo, true);
					String status = getValue(result, "resultStatus");
					// "9000" means success and "6001" means cancel. Any other status, including
					// the empty string getValue returns when nothing matches, counts as failure.
					if ("9000".equals(status)) {
						code = PAY_SUCCESS;
					} else if ("6001".equals(status)) {
						code = PAY_CANCEL;
					} else {
						code = PAY_FAIL;
					}
				} catch (Exception e) {
					// Any exception from the payment call also reports failure, so the listener
					// always receives a code.
					code = PAY_FAIL;
				}
				final int resultCode = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null listener is allowed; the result is then discarded.
						if (listener != null) {
							listener.result(resultCode);
						}
					}
				});
			}
		}).start();
	}

	/** 订单信息 */
	private String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(getOutTradeNo()).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		// Locale.US keeps '.' as the decimal separator on any device locale, so 98f becomes
		// "98.00".
		sb.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", price)).append("\"");
		sb.append("&notify_url=\"").append(NOTIFY_URL).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/** 订单号：类型 + 时间 + 随机数 */
	private String getOutTradeNo() {
		String key = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date());
		// The type digits, then ten digits of month, day, hour, minute and second, then a random
		// number from 0 to 9999 without zero padding, so the length varies.
		return type + key + new Random().nextInt(10000);
	}

	/** 从 resultStatus={9000};memo={..};result={..} 里取一项 */
	private static String getValue(String result, String name) {
		if (TextUtils.isEmpty(result)) {
			return "";
		}
		for (String part : result.split(";")) {
			if (part.startsWith(name + "={")) {
				// Takes the text between "name={" and the last '}' of the part, so
				// "resultStatus={9000}" gives "9000".
				return part.substring(name.length() + 2, part.lastIndexOf("}"));
			}
		}
		// An empty result and a result with no matching part both give "".
		return "";
	}
}
