/*
 * Tests ProfilerLog timing and dumps. The first test starts ids out of order, overlaps them and
 * restarts one, then checks the elapsed time and the exact console and HTML tables. The second
 * checks that debug off, an empty id and an id ended without a start leave nothing to dump.
 */
package vng.wte.common.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProfilerLogTest {

    @Test
    public void timesIdsAndDumpsThemInOrderOfFirstStart() throws Exception {
        ProfilerLog log = new ProfilerLog();
        log.doStartLog("b");
        log.doStartLog("a", true, 7);
        log.doStartLog("c");
        // Sleeping 5 ms makes a's start-to-end span at least 5 ms for the first assertion.
        Thread.sleep(5);
        log.doEndLog("a");
        log.doEndLog("b");
        // b is restarted after it ended but stays in row 1, since rows follow first start.
        log.doStartLog("b");
        log.doEndLog("b");

        assertTrue(log.getLogList().get("a").getTime() >= 5);
        String time = "\\d+\\.\\d{5}";
        // Times have five decimals. c was never ended, so it shows 0.00000, and a carries the
        // suffix from its start with true and 7.
        assertTrue(log.dumpLogConsole(), log.dumpLogConsole().matches("-+\nModule Log Profiler\nNo\\.\tID\tTime elapsed in msecs\n"
                + "1\tb\t" + time + "\n2\ta\\(log to scribe - 7 \\)\t" + time + "\n3\tc\t0\\.00000\n"));
        assertTrue(log.dumpLogHtml(), log.dumpLogHtml().matches("<table .*Time elapsed in msecs</th></tr>"
                + "<tr><td align=\"center\">1</td><td align=\"left\">b</td><td align=\"left\">" + time + "</td></tr>"
                + "<tr><td align=\"center\">2</td><td align=\"left\">a\\(log to scribe - 7 \\)</td><td align=\"left\">" + time + "</td></tr>"
                + "<tr><td align=\"center\">3</td><td align=\"left\">c</td><td align=\"left\">0\\.00000</td></tr>"));
    }

    @Test
    public void ignoresDebugOffEmptyAndNeverStartedIds() {
        ProfilerLog off = ProfilerLog.getInstance("ProfilerLogTest.off", false);
        assertSame(off, ProfilerLog.getInstance("ProfilerLogTest.off"));
        off.doStartLog("x");
        off.doEndLog("x");
        assertEquals("", off.dumpLogConsole());
        assertEquals("", off.dumpLogHtml());

        ProfilerLog on = ProfilerLog.getInstance("ProfilerLogTest.on");
        assertNotSame(off, on);
        on.doStartLog("");
        on.doEndLog("never");
        assertTrue(on.getLogList().isEmpty());
        assertEquals("", on.dumpLogConsole());
    }
}
