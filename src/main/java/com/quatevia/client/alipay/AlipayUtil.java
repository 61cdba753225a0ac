package com.quatevia.client.alipay;

import android.util.Base64;

import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.PackageUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Builds and signs the order string of Alipay's mobile pay (mobile.securitypay.pay). The partner,
 * seller and key below are placeholders: the real ones come with the merchant account.
 */
public class AlipayUtil {

	private final static String TAG = "AlipayUtil";

	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID"; // 合作者身份ID

	public static final String SELLER = "YOUR_ALIPAY_SELLER_ID"; // 收款支付宝账号

	public static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY"; // 商户私钥，PKCS8格式，Base64

	/**
	 * 订单信息：每个值都加双引号，调用者在后面接上&sign="…"&sign_type="RSA"
	 *
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额（元）
	 * @param outTradeNo 商户订单号
	 */
	public static String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append("\"");
		sb.append("&seller_id=\"").append(SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(PackageUtil.ALIPAY_NOTIFY_URL).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * SHA1withRSA signature of content, Base64 encoded. With the placeholder key nothing can be
	 * signed, and "" is returned.
	 */
	public static String sign(String content) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(privateKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e(TAG, "---sign error: " + e.toString());
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
