/*
 * Receives WeChat SDK callbacks for login, share and payment and turns each outcome into one
 * AndroidBrige call that reaches JavaScript. Both onCreate and onNewIntent hand the intent to
 * IWXAPI.handleIntent. The SDK then answers through onResp, which picks the report by response
 * type and errCode and closes the activity.
 */
package com.valdano.hermes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AndroidBrige;
import org.cocos2dx.javascript.WXSDK;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WXSDK.getInstance();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");//createWXAPI 第二个参数是指你应用在微信开放平台上的AppID
        api.handleIntent(getIntent(), this);
	}
	
	@Override  
    protected void onNewIntent(Intent intent) {  
		super.onNewIntent(intent);  
        System.out.println("WXEntryActivity onNewIntent");
        // Storing the new intent makes later getIntent() calls see this launch rather than the one
        // that created the activity.
        setIntent(intent);
        
        api.handleIntent(intent, this);
    }
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("jsCallback","WXEntryActivity onResp " + resp.getType());
        // A pay answer goes to paySuccess; any nonzero errCode reports failure.
        if (ConstantsAPI.COMMAND_PAY_BY_WX==resp.getType()) {
			if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
				AndroidBrige.paySuccess(true);
			} else {
				AndroidBrige.paySuccess(false);
			}
		} else if (ConstantsAPI.COMMAND_SENDAUTH==resp.getType()) {
		    //登陆回调
			SendAuth.Resp authresp = (SendAuth.Resp) resp;
            System.out.println("WXEntryActivity authresp " + authresp.errCode);
            
			// Every code other than 0 reports failure.
			if (authresp.errCode == BaseResp.ErrCode.ERR_OK) {// 认证成功
				// On success the auth code from the SDK is passed on; AndroidBrige escapes it
				// before placing it in the JavaScript call.
				AndroidBrige.loginSuccess(true, authresp.code);
			} else if (BaseResp.ErrCode.ERR_AUTH_DENIED == authresp.errCode){//用户拒绝授权
				// Failure branches send the literal text "undefined", which arrives as a quoted
				// string, not as JavaScript's undefined value.
				AndroidBrige.loginSuccess(false, "undefined");
			} else if (BaseResp.ErrCode.ERR_USER_CANCEL == authresp.errCode) {//用户取消
				AndroidBrige.loginSuccess(false, "undefined");
			} else {
				AndroidBrige.loginSuccess(false, "undefined");
			}
		} else if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX==resp.getType()) {
			//分享回调
            System.out.println("WXEntryActivity resp.errCode" + resp.errCode);
            // Any share response reports true whatever its errCode; the code is only printed.
            AndroidBrige.shareSuccess(true);
		}
		// Runs for every response type, including ones no branch matches.
		finish();
	}

}
