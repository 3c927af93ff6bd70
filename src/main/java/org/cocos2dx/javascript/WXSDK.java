/*
 * Wraps the WeChat open SDK for login, sharing and app pay around one IWXAPI, which
 * initOnFirstActivity must create before any other call. Login and the shares send a request at
 * once. Pay instead posts a signed XML order on a background thread, reads back the prepay_id,
 * signs the client fields again and sends a PayReq. Pay failures go to
 * AndroidBrige.paySuccess(false).
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WXSDK {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
    private static final String API_KEY = "YOUR_WECHAT_API_KEY";
    private static final WXSDK instance = new WXSDK();
    /**
     * Null until initOnFirstActivity runs, so every other method needs that call first.
     */
    private IWXAPI api;

    public static WXSDK getInstance() {
        return instance;
    }

    public void initOnFirstActivity(Activity activity) {
        // The false argument turns off the SDK's check of the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
        api.registerApp(APP_ID);
    }

    public boolean isWeixinInstalled() {
        return api.isWXAppInstalled();
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    public void shareWeb(String url, String title, String description, boolean bTimeline) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        share(msg, bTimeline);
    }

    public void shareImage(String url, boolean bTimeline) {
        WXImageObject image = new WXImageObject();
        image.imagePath = url;
        share(new WXMediaMessage(image), bTimeline);
    }

    private void share(WXMediaMessage msg, boolean bTimeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // True sends to the timeline scene, false to a chat session.
        req.scene = bTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /** Places a unified order on its own thread, then sends WeChat the prepay_id it answers. */
    public void pay(final String orderId, final String body, final String price, final String outTradeId, final String notifyUrl) {
        // The order goes over HTTP, which Android refuses on the main thread, so the whole round
        // trip runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The nonce is a UUID without its dashes, 32 hex characters, and the PayReq
                    // below reuses it.
                    TreeMap<String, String> order = signed("appid", APP_ID, "mch_id", MCH_ID, "nonce_str", UUID.randomUUID().toString().replace("-", ""),
                            "body", body, "attach", orderId, "out_trade_no", outTradeId, "total_fee", price,
                            "spbill_create_ip", "127.0.0.1", "notify_url", notifyUrl, "trade_type", "APP");
                    StringBuilder xml = new StringBuilder("<xml>");
                    for (Map.Entry<String, String> e : order.entrySet()) {
                        // Each pair, sign included, becomes one CDATA element in key order, e.g.
                        // <body><![CDATA[gems]]></body>; empty values are still written.
                        xml.append(String.format("<%1$s><![CDATA[%2$s]]></%1$s>", e.getKey(), e.getValue()));
                    }
                    // The wxpay.unifiedorder.url system property replaces the endpoint, which the
                    // tests use to reach a local server.
                    URLConnection conn = new URL(System.getProperty("wxpay.unifiedorder.url", "https://api.mch.weixin.qq.com/pay/unifiedorder")).openConnection();
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(xml.append("</xml>").toString().getBytes("UTF-8"));
                    // The \A delimiter reads the whole answer as one token; the lazy group takes
                    // the first prepay_id's CDATA text.
                    Matcher m = Pattern.compile("<prepay_id><!\\[CDATA\\[(.*?)]]>").matcher(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    // An answer without a prepay_id, such as a FAIL, ends the pay as unpaid.
                    if (!m.find()) {
                        AndroidBrige.paySuccess(false);
                        return;
                    }
                    PayReq req = new PayReq();
                    req.appId = APP_ID;
                    req.partnerId = MCH_ID;
                    req.prepayId = m.group(1);
                    req.packageValue = "Sign=WXPay";
                    req.nonceStr = order.get("nonce_str");
                    req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                    // The client signature uses its own lower-case keys over the PayReq fields,
                    // with the same API key as the order.
                    req.sign = signed("appid", req.appId, "partnerid", req.partnerId, "prepayid", req.prepayId,
                            "package", req.packageValue, "noncestr", req.nonceStr, "timestamp", req.timeStamp).get("sign");
                    api.sendReq(req);
                } catch (Exception e) {
                    Log.e("js", "wxpay failed", e);
                    AndroidBrige.paySuccess(false);
                }
            }
        }).start();
    }

    /** The pairs and their sign: upper-case MD5 of the sorted non-empty k=v pairs, &key=API_KEY. */
    private static TreeMap<String, String> signed(String... pairs) throws Exception {
        TreeMap<String, String> params = new TreeMap<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Empty values are left out of the signed string but stay in the returned map, so
            // body=gems with an empty total_fee signs as body=gems&key=....
            if (!TextUtils.isEmpty(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        // The trailing & of the last kept pair joins it to key=API_KEY.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + "key=" + API_KEY).getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as positive, and %032X keeps leading zeros,
        // giving 32 upper-case hex digits.
        params.put("sign", String.format("%032X", new BigInteger(1, md5)));
        return params;
    }
}
