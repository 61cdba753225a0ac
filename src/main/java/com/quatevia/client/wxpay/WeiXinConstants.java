/*
 * Groups the WeChat Pay app and merchant credentials as public static constants, read directly by
 * other classes without creating an instance.
 */
package com.quatevia.client.wxpay;

public class WeiXinConstants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 开放平台应用的APPLICATION ID
    
    public static final String MCH_ID = "YOUR_MCH_ID"; // 商户号
    
    public static final String API_KEY = "YOUR_API_KEY";//商户密钥
}
