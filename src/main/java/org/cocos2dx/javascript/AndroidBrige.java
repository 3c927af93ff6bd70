/*
 * Static bridge between the Cocos2d-x JavaScript side and the WeChat and Alipay SDKs. WeChat calls
 * go to the WXSDK singleton, and Alipay tasks run on worker threads that post their result maps to
 * mHandler. Every result returns through jsCallback as a cc.fy.userMgr call. init must run first,
 * since the Alipay tasks and OpenLocalUrl use the stored activity.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AndroidBrige {
    /**
     * Set only by init; until then alipay, zfbLogin and OpenLocalUrl would throw a
     * NullPointerException.
     */
    private static Activity _activity;

	public static void init(final Activity activity) {
		_activity = activity;

        WXSDK.getInstance().initOnFirstActivity(activity);
	}
	
	public static boolean isWeixinInstalled() {
        return WXSDK.getInstance().isWeixinInstalled();
    }

	public static void login() {
        WXSDK.getInstance().login();
	}

	public static void pay(String orderId, String body, String price, String outTradeId, String notifyUrl) {
		WXSDK.getInstance().pay(orderId, body, price, outTradeId, notifyUrl);
	}

	public static void shareWeb(String url, String title, String description, boolean bTimeline) {
		WXSDK.getInstance().shareWeb(url, title, description, bTimeline);
	}

	public static void shareImage(String url, boolean bTimeline) {
		WXSDK.getInstance().shareImage(url, bTimeline);
	}

	public static void shareSuccess(boolean result) {
		jsCallback(String.format("cc.fy.userMgr.shareSuccess(%b)", result));
    }

    public static  void  alipay(final String orderInfo){

        Log.d("js","alipay start：" +orderInfo);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(_activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                // The what field tells mHandler to read msg.obj as a pay result rather than an
                // auth result.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);

                Log.d("js","alipay over：" +orderInfo);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static void loginSuccess(boolean result, String  code) {
		// Escaping and the surrounding double quotes keep the code a single JavaScript string
		// literal; a null code becomes the text "null".
		jsCallback(String.format("cc.fy.userMgr.loginSuccess(%b,\"%s\")", result, escapeJsString(code)));
	}

	public static void paySuccess(boolean result) {
		jsCallback(String.format("cc.fy.userMgr.paySuccess(%b)", result));
	}

	public static void OpenLocalUrl(final  String url){
    	Log.d("jsCallback","OpenLocalUrl：" + url);
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	_activity.startActivity(intent);
	}

	public static void jsCallback(final String jsscript) {
        Log.d("jsCallback","PPSdk：" + jsscript);
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(jsscript);
			}
		});
	}

	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

    //-------------------------------------------------
    //支付宝
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread needs one, and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler(){
        public void  handleMessage(Message msg){
            switch (msg.what){
                case SDK_PAY_FLAG:{
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    Log.d("js","alipay result：" + payResult.toString() );
                    // TextUtils.equals is null-safe, so a missing status reports failure instead
                    // of throwing.
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        AndroidBrige.paySuccess(true);
                    }else {
                        AndroidBrige.paySuccess(false);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);

					String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        jsCallback(String.format("cc.fy.userMgr.aliAuthorizationCallback(\"%s\")", escapeJsString(authResult.getAuthCode())));
                    } else {
                        // 其他状态值则为授权失败
                        jsCallback(String.format("cc.fy.userMgr.aliAuthorizationCallback(0)"));
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    public static void zfbLogin(final String authInfo){
		System.out.println("js------authInfo:" + authInfo);
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(_activity);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
}
