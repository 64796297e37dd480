/*
 * Checks which crash reporter the SDK starts (Bugly, Sentry, both or neither) and how Sentry is
 * set up. init resets the static hasInitSDK flag by reflection so initSdksAfterConsent runs again,
 * writes the product choice and deadline, then reads logcat markers to tell which reporter
 * started. Sentry is closed after each test so its global state does not carry into the next run.
 */
package com.rendario.galabasesdk.base;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.rendario.championsfc.renrinex.GameEntry;
import com.rendario.galabasesdk.sentry.GalaSentryManager;
import com.rendario.galabasesdk.utils.dataProcessing.PropertiesHelper;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    private Activity activity;

    @Before
    public void setUp() {
        // SDK logging must be on, since init detects each reporter only by its Bugly init or init
        // dsn log line.
        GalaLogManager.setLogSwitch(true);
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        Sentry.close();
    }

    /** Runs the SDK init again; answers which crash reporters started: "B", "S", "BS" or "". */
    private String init(String product, String deadline) throws Exception {
        // initSdksAfterConsent is guarded by this static flag, so it is cleared before each run,
        // and logcat is cleared so markers from an earlier run do not count.
        Field done = GalaBaseInitActivity.class.getDeclaredField("hasInitSDK");
        done.setAccessible(true);
        done.set(null, false);
        ShadowLog.clear();
        activity.getSharedPreferences("gala_base_sdk", Context.MODE_PRIVATE).edit()
                .putString("crashReportProduct", product).commit();
        PropertiesHelper.getSdkConfig(activity).setProperty("gala_base_bugly_deadline_time", deadline);
        GalaBaseInitActivity.initSdksAfterConsent(activity);
        boolean bugly = ShadowLog.getLogs().stream().anyMatch(l -> "Bugly init".equals(l.msg));
        // Bugly is detected by an exact message match, Sentry by any message beginning with init
        // dsn.
        boolean sentry = ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("init dsn"));
        // Example: only Bugly gives B, both give BS, neither gives the empty string.
        return (bugly ? "B" : "") + (sentry ? "S" : "");
    }

    @Test
    public void crashReporterFollowsProductThenDeadline() throws Exception {
        // An explicit product wins whatever the deadline and is matched without regard to case, as
        // BUGLY shows; an unknown product starts neither reporter.
        assertEquals("S", init("sentry", "2049-01-01"));
        assertEquals("B", init("BUGLY", ""));
        assertEquals("", init("other", ""));
        // With no product the deadline decides: a past date picks Sentry, a later date with or
        // without a time, or as epoch milliseconds, picks Bugly, and an unparsable or empty
        // deadline starts both.
        assertEquals("S", init("", "2021-01-01"));
        assertEquals("B", init("", "2049-12-31 10:00"));
        assertEquals("B", init("", "2500000000000"));
        assertEquals("BS", init("", "soon"));
        assertEquals("BS", init("", ""));
    }

    @Test
    public void sentryStartsWithDsnAndTagsOrStaysOffWithoutDsn() throws Exception {
        // One native crash log is aged eight days by its modification time and one is fresh; init
        // is expected to delete only the aged file.
        File oldLog = new File(activity.getCacheDir(), "native_crash_log_1000_42.txt");
        assertTrue(oldLog.createNewFile());
        assertTrue(oldLog.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        File newLog = new File(activity.getCacheDir(), "native_crash_log_2000_43.txt");
        assertTrue(newLog.createNewFile());

        GalaSentryManager.init(activity);
        assertTrue(Sentry.isEnabled());
        assertEquals("GP_GLOBAL", Sentry.getCurrentScopes().getOptions().getTags().get("channelInfo"));
        assertEquals("google", Sentry.getCurrentScopes().getOptions().getTags().get("channel"));
        assertFalse(oldLog.exists());
        assertTrue(newLog.exists());

        // GameEntry is started first, and the userinfo call is then expected to set roleId as the
        // Sentry user id, roleName as the username and zoneName in user data.
        Robolectric.buildActivity(GameEntry.class).setup();
        GalaBaseSdkManager.callGalaBaseSdkFunction("gala_base_sdk_update_userinfo",
                "{\"roleId\":\"r9\",\"roleName\":\"Kim\",\"zoneId\":\"3\",\"zoneName\":\"Asia\"}");
        AtomicReference<User> user = new AtomicReference<>();
        Sentry.configureScope(scope -> user.set(scope.getUser()));
        assertEquals("r9", user.get().getId());
        assertEquals("Kim", user.get().getUsername());
        assertEquals("Asia", user.get().getData().get("zoneName"));
        // Sentry is closed before the second init so that isEnabled below reflects only the
        // empty-DSN run.
        Sentry.close();

        PropertiesHelper.getSdkConfig(activity).setProperty("gala_base_sentry_dsn", "");
        GalaSentryManager.init(activity);
        assertFalse(Sentry.isEnabled());
    }
}
