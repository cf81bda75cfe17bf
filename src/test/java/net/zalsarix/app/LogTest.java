package net.zalsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.zalsarix.app.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void queueKeepsTheLast200Lines() {
        for(int i = 0; i < 250; i++) {
            Log.v("LogTest", "line " + i);
        }
        String[] lines = Log.getLogStringBuilder().toString().split("\n");
        assertEquals(200, lines.length);
        // Each entry ends with " | " followed by the message.
        assertTrue(lines[0].endsWith(" | line 50"));
        assertTrue(lines[199].endsWith(" | line 249"));
    }
}
