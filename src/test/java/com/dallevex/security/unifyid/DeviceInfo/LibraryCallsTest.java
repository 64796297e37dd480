/*
 * Robolectric tests of several library helpers against the shadowed application. They cover touch
 * and scroll reporting in ScrollAwareWebView, TelephonyInfo answers and the error codes it records
 * in ErrorLogger, and the battery state BatteryMonitor takes from a sticky broadcast. They also
 * cover SdkOrder intent round trips, two context extensions, and the javascript URLs WebViewUtils
 * builds.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dallevex.security.hydeviceid.ErrorLogger;
import com.rendario.galabasesdk.base.util.WebViewUtils;
import com.tencent.qqlive.module.jsapi.webview.ScrollAwareWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import ru.jalnotro.pay.ipc.entity.SdkOrder;
import ru.jalnotro.sdk.extension.ContextExtensionsKt;
import ru.jalnotro.sdk.utlis.SdkOrderExtensionsKt;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    /**
     * The Robolectric application of the running test; every check below works through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scrollAwareWebViewKeepsTouchPointAndReportsScrolls() {
        ScrollAwareWebView webView = new ScrollAwareWebView(app);
        AtomicInteger scrolled = new AtomicInteger();
        AtomicInteger scrollBy = new AtomicInteger();
        webView.setOnScrollChangedCallback(scrolled::incrementAndGet);
        webView.setScrollByCallBack(scrollBy::incrementAndGet);
        // The touch lands at (12.7, 30.2); the asserts require 12 and 30, so the touch point
        // truncates to whole pixels instead of rounding (12.7 would round to 13).
        webView.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 12.7f, 30.2f, 0));
        assertEquals(12, webView.getTouchPoint().x);
        assertEquals(30, webView.getTouchPoint().y);
        // One onScrollChanged and one overScrollBy must each fire their own callback exactly once.
        webView.onScrollChanged(0, 10, 0, 0);
        webView.overScrollBy(0, 5, 0, 10, 0, 100, 0, 0, true);
        assertEquals(1, scrolled.get());
        assertEquals(1, scrollBy.get());
    }

    @Test
    public void telephonyInfoAnswersOrReportsWhy() throws Exception {
        // Without READ_PHONE_STATE the getters return "" and record NO_PERMISSION in
        // ErrorLogger.entries under the field's key, here telephoneNumber.
        assertEquals("", TelephonyInfo.getLine1Number(app));
        assertEquals(ErrorLogger.NO_PERMISSION, (int) ErrorLogger.entries.get("telephoneNumber"));
        assertEquals("", TelephonyInfo.getPhoneAccounts(app));

        // Granting the permission and seeding the shadow TelephonyManager lets the following
        // getters return the seeded values.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setLine1Number("5550100");
        shadowOf(telephony).setNetworkOperatorName("Net One");
        shadowOf(telephony).setVoiceMailNumber(null);
        assertEquals("5550100", TelephonyInfo.getLine1Number(app));
        assertEquals("Net One", TelephonyInfo.getNetworkOperatorName(app));
        // The ICCID stays empty even with the permission and is recorded as API_RESTRICTED; the
        // null voice-mail number becomes "" and is recorded as NULL_RESULT.
        assertEquals("", TelephonyInfo.getIccid(app));
        assertEquals(ErrorLogger.API_RESTRICTED, (int) ErrorLogger.entries.get("iccid"));
        assertEquals("", TelephonyInfo.getVoiceMailNumber(app));
        assertEquals(ErrorLogger.NULL_RESULT, (int) ErrorLogger.entries.get("voiceMailNumber"));

        TelephonyInfo.SimCardInfo sims = TelephonyInfo.getMultiCardInfo(app);
        // Only asserts that cardCount is not -2; any other count passes.
        assertNotEquals(-2, sims.cardCount);

        // A registered account with an address must appear first under phoneAccount with its tel
        // URI, its label and the handle id.
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(app, "Calls"), "sim1");
        app.getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(handle, "SIM 1")
                .setAddress(Uri.parse("tel:5550100")).setShortDescription("main")
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        JSONObject account = new JSONObject(TelephonyInfo.getPhoneAccounts(app)).getJSONArray("phoneAccount").getJSONObject(0);
        assertEquals("tel:5550100", account.getString("uri"));
        assertEquals("SIM 1", account.getString("label"));
        assertEquals("sim1", account.getString("id"));

        // A second account without an address is still listed, giving two entries.
        PhoneAccountHandle bare = new PhoneAccountHandle(new ComponentName(app, "Calls"), "sim2");
        app.getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(bare, "SIM 2")
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        assertEquals(2, new JSONObject(TelephonyInfo.getPhoneAccounts(app)).getJSONArray("phoneAccount").length());
    }

    @Test
    public void batteryMonitorTakesTheCurrentBatteryOnRegistering() {
        // Level 40 on a scale of 50 must give batteryPercent 80, that is 40 / 50 * 100; the
        // broadcast is sticky, so registering afterwards still receives it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        BatteryMonitor.registerBatteryReceiver();
        // Idling the main looper delivers the sticky intent to the receiver before its fields are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BatteryMonitor monitor = BatteryMonitor.instance;
        assertEquals(40, monitor.batteryLevel);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, monitor.batteryStatus);
        assertEquals(80f, monitor.batteryPercent, 0.001f);
        assertTrue(monitor.timestamp > 0);
        // The received intent itself is also kept in the static batteryIntent.
        assertEquals(40, BatteryMonitor.batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
    }

    @Test
    public void orderRoundTripsThroughAnIntent() {
        // putOrder then getOrder must give back an equal order; once the sdk_version_code extra is
        // removed, getOrder returns null.
        SdkOrder order = new SdkOrder("app1", "so-9", "gem_pack", 2, 31, "acc", null);
        Intent intent = new Intent();
        SdkOrderExtensionsKt.putOrder(intent, order);
        assertEquals(order, SdkOrderExtensionsKt.getOrder(intent));
        intent.removeExtra("sdk_version_code");
        assertNull(SdkOrderExtensionsKt.getOrder(intent));
        // An action that no service answers gives null, and openLink starts an activity whose data
        // string is the link.
        assertNull(ContextExtensionsKt.getServiceStartIntent(app, "com.example.NO_SUCH_SERVICE"));
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get();
        ContextExtensionsKt.openLink(activity, "https://example.invalid/");
        assertEquals("https://example.invalid/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void webViewUtilsCallsJavascriptWithEscapedArguments() {
        WebView webView = new WebView(app);
        // callJs puts the argument string unchanged between the parentheses.
        WebViewUtils.callJs(webView, "onPay", "1,\"ok\"");
        assertEquals("javascript:onPay(1,\"ok\")", shadowOf(webView).getLastLoadedUrl());
        WebViewUtils.dispatchEventToWeb(webView, "pay-done", "a b");
        assertEquals("javascript:jsSupportCallback(\"pay\\u002ddone\",\"a\\u0020b\")", shadowOf(webView).getLastLoadedUrl());
        WebViewUtils.dispatchEventToWeb(webView, "closed", null);
        // A null data argument drops the second parameter, leaving only the quoted event name.
        assertEquals("javascript:jsSupportCallback(\"closed\")", shadowOf(webView).getLastLoadedUrl());
    }
}
