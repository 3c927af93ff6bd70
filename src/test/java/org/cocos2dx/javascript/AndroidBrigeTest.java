/*
 * Drives AndroidBrige under Robolectric and plays WeChat: it answers each request the SDK starts
 * by sending a response to the app's entry activities. It then checks the scripts that reach the
 * engine bridge, which its stub logs. Pay goes to a loopback unified-order server, whose address
 * goes into the system property that WXSDK reads.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valdano.hermes.wxapi.WXEntryActivity;
import com.valdano.hermes.wxapi.WXPayEntryActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import wxpay.UnifiedOrderServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidBrigeTest {
    private AppActivity activity;

    @BeforeClass
    public static void startPayServer() throws Exception {
        // Set once before any test, so every pay in the class reaches the loopback server instead
        // of the real endpoint.
        System.setProperty("wxpay.unifiedorder.url", UnifiedOrderServer.start());
    }

    @Before
    public void start() {
        // setup runs onCreate, so each test starts with AndroidBrige already initialised on a
        // fresh activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Waits for the scripts that jobs post to the main looper. */
    private static void assertScripts(String... expected) throws Exception {
        // Polls up to 600 times at 50 ms, about 30 s, idling the main looper each round so scripts
        // posted from background threads run.
        for (int i = 0; i < 600 && ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).size() < expected.length; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Compares the whole log in order, so an extra or missing script also fails.
        assertEquals(List.of(expected), ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream().map(item -> item.msg).collect(Collectors.toList()));
    }

    private void installWeixin() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // Without this package the SDK reports WeChat as not installed, as isWeixinInstalled
        // checks.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Plays WeChat: takes its request and answers resp to entry. */
    private Bundle answer(BaseResp resp, Class<? extends Activity> entry) throws Exception {
        // Pay sends its request from a background thread, so this waits up to about 30 s for a
        // started activity.
        for (int i = 0; i < 600 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
        }
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        // The response is written into the bundle that MMessageActV2 delivers to the entry class
        // in this app.
        resp.toBundle(args.bundle);
        MMessageActV2.send(activity, args);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Building the entry activity with the delivered intent runs its response handling.
        Robolectric.buildActivity(entry, intent).setup();
        // Returns the request's extras so the test can rebuild the request that WeChat would have
        // received and check its fields.
        return request.getExtras();
    }

    @Test
    public void startRegistersWithWeixin() {
        // The registerApp call made during activity startup is expected to send the first
        // broadcast.
        Intent register = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
    }

    @Test
    public void isWeixinInstalled() {
        assertFalse(AndroidBrige.isWeixinInstalled());
        installWeixin();
        assertTrue(AndroidBrige.isWeixinInstalled());
    }

    @Test
    public void loginRoundTrip() throws Exception {
        installWeixin();
        AndroidBrige.login();
        SendAuth.Resp resp = new SendAuth.Resp();
        // A quote in the code checks that it reaches the script escaped, as CO\"DE.
        resp.code = "CO\"DE";
        assertEquals("snsapi_userinfo", new SendAuth.Req(answer(resp, WXEntryActivity.class)).scope);
        assertScripts("cc.fy.userMgr.loginSuccess(true,\"CO\\\"DE\")");
    }

    @Test
    public void payRoundTrip() throws Exception {
        installWeixin();
        AndroidBrige.pay("order1", "gems", "600", "T42", "http://localhost/notify");
        PayReq req = new PayReq();
        req.fromBundle(answer(new PayResp(), WXPayEntryActivity.class));
        // The loopback server builds the prepay_id as wx plus the out_trade_no, so T42 gives
        // wxT42.
        assertEquals("wxT42", req.prepayId);
        assertScripts("cc.fy.userMgr.paySuccess(true)");
    }

    @Test
    public void shareWebAndImage() throws Exception {
        installWeixin();
        AndroidBrige.shareWeb("http://localhost/game", "title", "description", true);
        SendMessageToWX.Req web = new SendMessageToWX.Req(answer(new SendMessageToWX.Resp(), WXEntryActivity.class));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, web.scene);
        AndroidBrige.shareImage("/sdcard/shot.png", false);
        SendMessageToWX.Req image = new SendMessageToWX.Req(answer(new SendMessageToWX.Resp(), WXEntryActivity.class));
        assertEquals(SendMessageToWX.Req.WXSceneSession, image.scene);
        assertScripts("cc.fy.userMgr.shareSuccess(true)", "cc.fy.userMgr.shareSuccess(true)");
    }

    @Test
    public void alipayWithoutAlipayIsUnpaid() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10)); // else the SDK takes it for a repeat
        AndroidBrige.alipay("app_id=1&biz_content=%7B%7D");
        // With no Alipay app present the pay reports false.
        assertScripts("cc.fy.userMgr.paySuccess(false)");
    }

    @Test
    public void zfbLoginWithoutAlipayFails() throws Exception {
        AndroidBrige.zfbLogin("app_id=1&scope=auth_user");
        // A failed authorization reports 0 to the script.
        assertScripts("cc.fy.userMgr.aliAuthorizationCallback(0)");
    }

    @Test
    public void openLocalUrl() {
        AndroidBrige.OpenLocalUrl("file:///sdcard/help.html");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file:///sdcard/help.html", intent.getDataString());
    }

    @Test
    public void loginErrorsFail() throws Exception {
        installWeixin();
        // The codes -4, -2 and -1 each produce a failed login with undefined as its code.
        for (int errCode : new int[] {-4, -2, -1}) {
            AndroidBrige.login();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = errCode;
            answer(resp, WXEntryActivity.class);
        }
        String failed = "cc.fy.userMgr.loginSuccess(false,\"undefined\")";
        assertScripts(failed, failed, failed);
    }

    @Test
    public void authResultTakesCodesWithOrWithoutQuotes() {
        Map<String, String> raw = Map.of("resultStatus", "9000", "result", "success=\"true\"&result_code=\"200\"&auth_code=\"A1\"");
        // The quotes around 200 and A1 are removed only when removeBrackets is true.
        assertEquals("200", new AuthResult(raw, true).getResultCode());
        assertEquals("A1", new AuthResult(raw, true).getAuthCode());
        assertEquals("\"A1\"", new AuthResult(raw, false).getAuthCode());
    }

    @Test
    public void payWithEmptyPriceFails() throws Exception {
        // An empty price leaves total_fee out of the sign and sends it empty, which the loopback
        // server answers with FAIL and no prepay_id.
        AndroidBrige.pay("order1", "gems", "", "T42", "http://localhost/notify");
        assertScripts("cc.fy.userMgr.paySuccess(false)");
    }
}
