/*
 * Holds the app identifier, merchant number, merchant API key and app secret as static string
 * constants that other code reads by class name.
 */
package com.cyvato.novelreader.Utils;

public class Constants {
    /**
     * 应用ID，与微信注册的ID对应
     *
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 商户号，与微信注册的商户号对应
     *
     */
    public static final String MCH_ID = "YOUR_MCH_ID";

    /**
     * API_KEY， 商户的API_KEY微信商户平台设置的密钥key
     *
     */
    public static final String API_KEY = "YOUR_API_KEY";

    /**
     * 应用App秘钥：
     *
     */
    public static final String SECRET = "YOUR_APP_SECRET";

}
