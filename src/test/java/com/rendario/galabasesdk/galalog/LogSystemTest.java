/*
 * Checks the log pipeline: entries made before LogManager.init are held and sent afterwards, clear
 * drops held entries, and nothing logged before clear is uploaded. TAManager then sends a
 * TAReporter event to the /ta path of the same server.
 */
package com.rendario.galabasesdk.galalog;

import static org.junit.Assert.*;

import com.rendario.galabasesdk.galalog.log.LogManager;
import com.rendario.galabasesdk.galalog.log.internal.LogConfig;
import com.rendario.galabasesdk.galalog.ta.TAManager;
import com.rendario.galabasesdk.galalog.ta.TAReporter;
import com.rendario.host.LogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogSystemTest {

    @Test
    public void logsKeptUntilInitThenSentToTheLogServer() throws Exception {
        LogServer server = new LogServer();
        try {
            // Both the platform error and dropped are logged before clear, so neither may reach
            // the server; kept stays held, and the 200 ms sleep shows nothing goes out before
            // init.
            LogManager.platform().error("lock failed", "异常打点");
            LogManager.uploadLogDirectly("dropped", "t");
            LogManager.getInstance().clear();
            LogManager.uploadLogDirectly("kept", "t");
            Thread.sleep(200);
            assertTrue(server.requests.isEmpty());

            LogManager.getInstance().init(RuntimeEnvironment.getApplication(), new LogConfig.Builder()
                    .gameType(2).gameVersion("6.4.315").channelName("GP").packageTag("p1")
                    .serverUrl("http://127.0.0.1:" + LogServer.PORT).build());
            // The held entry is posted to /log and carries gameVersion from the init config even
            // though it was logged before init.
            String kept = server.await("\"msg\":\"kept\"");
            assertTrue(kept, kept.startsWith("POST /log ") && kept.contains("\"gameVersion\":\"6.4.315\""));
            LogManager.uploadLogDirectly("after", "t");
            assertNotNull(server.await("\"msg\":\"after\""));
            assertFalse(String.valueOf(server.requests).contains("dropped"));
            assertFalse(String.valueOf(server.requests).contains("lock failed"));

            // The TA base URL ends with a slash; the event is expected as POST /ta with dotType
            // and each ext entry in the body.
            TAManager.getInstance().init(RuntimeEnvironment.getApplication(), 2, "http://127.0.0.1:" + LogServer.PORT + "/");
            new TAReporter().dotType("pushCallback").ext(Map.of("task", (Object) "t1")).commit();
            String ta = server.await("POST /ta ");
            assertTrue(ta, ta.contains("\"dotType\":\"pushCallback\"") && ta.contains("\"task\":\"t1\""));
        } finally {
            server.stop();
        }
    }
}
