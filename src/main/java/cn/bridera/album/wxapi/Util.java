/*
 * Builds a signed unified-order request as XML, posts text to a URL and reads a flat XML reply
 * into a map. genProductArgs gathers the parameters, signs them with genAppSign and writes them
 * out with toXml; the bytes from httpPost can be decoded as text and passed to decodeXml.
 */
package cn.bridera.album.wxapi;

import android.util.Xml;

import cn.bridera.album.util.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 微信支付工具：随机串、时间戳、签名、统一下单的 XML、POST 和 XML 解析。
 * 不返回 null：请求失败时 httpPost 给空数组，decodeXml 给空表。
 */
public class Util {

	/** 随机串 */
	public static String genNonceStr() {
		// A random number below 10000 joined with nanoTime, then hashed, so the value varies
		// between calls.
		Random random = new Random();
		return Utils.getMd5LowValue(String.valueOf(random.nextInt(10000)) + System.nanoTime());
	}

	/** 时间戳（秒） */
	public static long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/** 签名：参数按给定顺序 k=v& 相连，加 key=API_KEY，MD5 大写 */
	public static String genAppSign(List<NameValuePair> params) {
		// Parameters are joined in list order without sorting, so the signature depends on the
		// caller's order; genProductArgs adds them by ascending name.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName()).append('=').append(params.get(i).getValue()).append('&');
		}
		sb.append("key=").append(WXConstants.API_KEY);
		return Utils.MD5(sb.toString());
	}

	/** 统一下单的 XML（APP 支付），totalFee 单位为分 */
	public static String genProductArgs(String body, String totalFee) {
		String nonceStr = genNonceStr();
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", WXConstants.APP_ID));
		params.add(new BasicNameValuePair("body", body));
		params.add(new BasicNameValuePair("mch_id", WXConstants.MCH_ID));
		params.add(new BasicNameValuePair("nonce_str", nonceStr));
		params.add(new BasicNameValuePair("notify_url", "https://www.photo-cloud.example/AlbumSystem/WXNotifyServlet"));
		params.add(new BasicNameValuePair("out_trade_no", Utils.getMd5LowValue(String.valueOf(new Random().nextInt(10000)) + System.currentTimeMillis())));
		params.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
		params.add(new BasicNameValuePair("total_fee", totalFee));
		params.add(new BasicNameValuePair("trade_type", "APP"));
		// Added last, so the signature covers every parameter before it but not itself.
		params.add(new BasicNameValuePair("sign", genAppSign(params)));
		return toXml(params);
	}

	private static String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		// Tags follow the list order, sign included, each value wrapped in CDATA.
		for (NameValuePair p : params) {
			sb.append('<').append(p.getName()).append("><![CDATA[").append(p.getValue())
					.append("]]></").append(p.getName()).append('>');
		}
		sb.append("</xml>");
		return sb.toString();
	}

	/** POST 文本，返回回答；失败时返回空数组 */
	public static byte[] httpPost(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s to read; any exception, a timeout included, is logged and
			// gives an empty array.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(entity.getBytes("UTF-8"));
			out.close();
			// A status other than 200 also gives an empty array, with no body read.
			if (conn.getResponseCode() != 200) {
				return new byte[0];
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			Utils.e("httpPost: " + e);
			return new byte[0];
		} finally {
			// The connection is closed on every path, success or failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** <xml><a>1</a>...</xml> → {a=1,...}；解析失败时给已读到的部分 */
	public static Map<String, String> decodeXml(String content) {
		Map<String, String> xml = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// The root element is skipped; each other start tag's text becomes the value under
				// its name, and a repeated name keeps the last value.
				if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
					String name = parser.getName();
					// nextText leaves the parser on the end tag, which the following next() moves
					// past; an element holding child elements makes nextText throw and ends the
					// parse.
					xml.put(name, parser.nextText());
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Utils.e("decodeXml: " + e);
		}
		return xml;
	}
}
