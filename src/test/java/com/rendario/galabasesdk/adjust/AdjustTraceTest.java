/*
 * Drives Adjust tracking through the SDK's string-function entry point under Robolectric, with a
 * local LogServer receiving log uploads. Payment events sent before the trace SDK starts are
 * expected to be held and replayed once initTraceSdk runs. Named events are then expected in
 * logcat under their mapped token or under their own name. Attribution data is expected to answer
 * an empty JSON object.
 */
package com.rendario.galabasesdk.adjust;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.rendario.galabasesdk.base.GalaBaseSdkConfig;
import com.rendario.galabasesdk.base.GalaBaseSdkManager;
import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.galalog.log.internal.LogConfig;
import com.rendario.host.LogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdjustTraceTest {

    /**
     * Builds the JSON payload by plain string concatenation, so fields must already be valid JSON
     * members separated by commas; type becomes traceType.
     */
    private static void trace(String type, String fields) {
        GalaBaseSdkManager.callGalaBaseSdkFunction("gala_base_sdk_trace",
                "{\"traceWayType\":\"Adjust\",\"traceType\":\"" + type + "\"," + fields + "}");
    }

    @Test
    public void revenueQueuedUntilInitAndEventsMappedToTokens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        LogServer server = new LogServer();
        try {
            LogManager.getInstance().init(app, new LogConfig.Builder().serverUrl("http://127.0.0.1:" + LogServer.PORT).build());
            GalaBaseSdkConfig.getInstance().init(app);
            // Fifty-one payments with distinct order ids o0 to o50 go out before initTraceSdk,
            // while the later check expects the resend message to report 50.
            for (int i = 0; i < 51; i++) {
                trace("OnPay", "\"currencyType\":\"USD-store\",\"currencyAmount\":\"199\",\"orderId\":\"o" + i + "\"");
            }
            // Waiting for o50 makes sure all 51 payments have reached the log server before the
            // trace SDK starts, so the resend count is read after every call.
            assertNotNull(server.await("o50"));
            GalaBaseSdkConfig.getInstance().initTraceSdk(app);
            assertNotNull(server.await("补发缓存收入事件 50 条"));

            trace("OnEvent", "\"eventId\":\"GameInitComplete\"");
            trace("OnEvent", "\"eventId\":\"NoTokenEvent\"");
            // GameInitComplete is expected in logcat as gic001, while NoTokenEvent is expected
            // under its own name.
            assertTrue(awaitLog("gic001"));
            assertTrue(awaitLog("NoTokenEvent"));
            assertEquals("{}", GalaBaseSdkManager.callGalaBaseSdkFunction("gala_base_get_attribution_data", "Adjust"));
        } finally {
            server.stop();
        }
    }

    /**
     * Polls Robolectric's captured logcat up to 500 times at 10 ms steps, about five seconds,
     * because events may be logged off the test thread; null messages are skipped.
     */
    private static boolean awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            if (ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text))) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
