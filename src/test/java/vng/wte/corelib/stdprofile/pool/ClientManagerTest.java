/*
 * Tests ClientManager against one in-process StdProfile server shared by all tests through static
 * fields. It covers the getInstance singleton, reads and writes by id and by name with their syn_
 * variants, defaults when a call is refused or nothing listens, and the max_active_pool bound.
 * Tests use distinct ids (1, 10 to 17, 20), so stored profiles don't interfere whatever order the
 * tests run in.
 */
package vng.wte.corelib.stdprofile.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stdprofile.StdProfileServer;
import wtprofile.TMapStdProfiles_ByName_Result;
import wtprofile.TStdProfile;
import wtprofile.TStdProfileResult;
import wtprofile.TStdProfileService;

public class ClientManagerTest {

    private static StdProfileServer server;
    private static ClientManager manager;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StdProfileServer.start(0);
        manager = ClientManager.getInstance("127.0.0.1", server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void getInstanceReachesTheServerThroughPooledClients() throws Exception {
        // getInstance with a pool size still returns the manager made in startServer.
        assertSame(manager, ClientManager.getInstance("127.0.0.1", server.port(), 1));
        assertEquals(0, manager.ping());
        assertEquals(0, manager.put(new TStdProfile(1, "one")));
        assertEquals(new TStdProfileResult(0, new TStdProfile(1, "one")), manager.getData(1));
        // multiGetData leaves out ids with no profile, so 99 is absent rather than mapped to null.
        assertEquals(Map.of(1, new TStdProfile(1, "one")), manager.multiGetData(List.of(1, 99)).getValue());
    }

    @Test
    public void writesRemovesReadsByNameAndDumps() throws Exception {
        List<String> names = List.of("ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen");
        assertEquals(0, manager.multiPut(List.of(new TStdProfile(10, "ten"), new TStdProfile(11, "eleven"))));
        assertEquals(0, manager.syn_put(new TStdProfile(12, "twelve")));
        assertEquals(0, manager.syn_multiPut(List.of(new TStdProfile(13, "thirteen"), new TStdProfile(14, "fourteen"),
                new TStdProfile(15, "fifteen"), new TStdProfile(16, "sixteen"), new TStdProfile(17, "seventeen"))));
        // All eight names were stored by multiPut, syn_put and syn_multiPut, so all eight are
        // found.
        assertEquals(8, manager.multiGetDataByName(names).getValue().size());
        assertEquals(new TStdProfile(12, "twelve"), manager.getDataByName("twelve").getValue());
        assertTrue(manager.dump().contains("TStdProfile(id:13, name:thirteen)"));

        assertEquals(0, manager.remove(10));
        assertEquals(0, manager.syn_remove(11));
        assertEquals(0, manager.multiRemove(List.of(12)));
        assertEquals(0, manager.syn_multiRemove(List.of(13)));
        assertEquals(0, manager.removeByName("fourteen"));
        assertEquals(0, manager.syn_removeByName("fifteen"));
        assertEquals(0, manager.multiRemoveByName(List.of("sixteen")));
        assertEquals(0, manager.syn_multiRemoveByName(List.of("seventeen")));
        assertEquals(Map.of(), manager.multiGetDataByName(names).getValue());
        // A read by name after removal reports NOT_FOUND in its error field instead of throwing.
        assertEquals(StdProfileServer.NOT_FOUND, manager.getDataByName("twelve").getError());
        assertFalse(manager.dump().contains("thirteen"));
    }

    @Test
    public void aRefusedOrUnreachableCallGivesItsDefault() throws Exception {
        // A profile with no name is refused by the server and put turns that into -1; the next
        // ping still gets 0, so the manager keeps working after a failed call.
        assertEquals(-1, manager.put(new TStdProfile().setId(20)));
        assertEquals(0, manager.ping());

        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ClientManager none = new ClientManager("127.0.0.1", port);
        // With nothing listening, every call yields its default: -1, an empty result object or an
        // empty string.
        assertEquals(-1, none.ping());
        assertEquals(new TStdProfileResult(), none.getDataByName("one"));
        assertEquals(new TMapStdProfiles_ByName_Result(), none.multiGetDataByName(List.of("one")));
        assertEquals("", none.dump());
    }

    @Test
    public void maxActivePoolBoundsTheClientsHandedOut() throws Exception {
        ClientManager one = new ClientManager("127.0.0.1", server.port(), 1);
        TStdProfileService.Client first = one.borrowClient();
        // Borrowing on another thread lets the test wait, with a timeout, on a borrow that blocks
        // while the only client is out.
        FutureTask<TStdProfileService.Client> second = new FutureTask<TStdProfileService.Client>(one::borrowClient);
        new Thread(second).start();
        try {
            second.get(300, TimeUnit.MILLISECONDS);
            fail("a second client was handed out");
        } catch (TimeoutException expected) {
        }
        // Returning the first client unblocks the waiting borrow, which then gets that same
        // client.
        one.returnClient(first);
        assertSame(first, second.get(5, TimeUnit.SECONDS));
    }
}
