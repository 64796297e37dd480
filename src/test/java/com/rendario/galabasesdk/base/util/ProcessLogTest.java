/*
 * Checks the per-process lifecycle log: an app process writes process_logs/<process name>.log with
 * timestamped onCreate and activity callback lines. Nulling the static lock fields and calling
 * ProcessHelper.init again makes the helper act as a second holder of the same process name. That
 * holder is expected to send the log to the server at error level.
 */
package com.rendario.galabasesdk.base.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;

import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.galalog.log.internal.LogConfig;
import com.rendario.host.LogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProcessLogTest {

    @Test
    public void lockHolderWritesLifecycleAndAnotherHolderReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        // Colons in the process name become underscores in the file name.
        File log = new File(app.getFilesDir(), "process_logs/" + Application.getProcessName().replace(":", "_") + ".log");
        String content = new String(Files.readAllBytes(log.toPath()));
        // (?s) lets .* cross newlines; the content must start with a date and time, then a line
        // naming GameApplication that ends in onCreate.
        assertTrue(content, content.matches("(?s)\\d{4}-\\d\\d-\\d\\d [\\d:.]+ .*GameApplication.* onCreate\n.*"));
        assertTrue(content, content.contains("onActivityCreated") && content.contains("onActivityResumed"));

        // another holder of the same process name: the lock is taken, so it reports the log
        for (String name : new String[]{"sExclusiveFileLock", "sLockFile"}) {
            // Both static fields are set to null by reflection so the next init runs as if this
            // process held no lock.
            Field field = ProcessHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ProcessHelper.init(app);
        LogServer server = new LogServer();
        try {
            LogManager.getInstance().init(app, new LogConfig.Builder().serverUrl("http://127.0.0.1:" + LogServer.PORT).build());
            // The report is awaited by its marker text and must be error level and carry the
            // earlier lifecycle lines.
            String report = server.await("异常打点");
            assertTrue(report, report.contains("\"level\":\"error\"") && report.contains("onActivityResumed"));
        } finally {
            server.stop();
        }
    }
}
