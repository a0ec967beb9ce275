/*
 * Tests TClientService against an in-process StdProfile server. A command that succeeds runs on a
 * pooled client that is handed out again. A command that throws yields the default, and its client
 * is closed rather than reused. With nothing listening, no client is borrowed and exec yields the
 * default. FALLBACK has no protocol and is only compared by identity.
 */
package vng.wte.common.thrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stdprofile.StdProfileServer;
import wtprofile.TStdProfileService.Client;

public class TClientServiceTest {

    private static StdProfileServer server;
    private static final Client FALLBACK = new Client(null);

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which port() reads back.
        server = StdProfileServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static TClientService<Client> service(int port) throws Exception {
        TClientService<Client> service = new TClientService<Client>();
        service.initClientService(Client.class.getConstructor(TProtocol.class), "127.0.0.1", port);
        return service;
    }

    @Test
    public void execRunsTheCommandOnAPooledClientAndReusesIt() throws Exception {
        TClientService<Client> service = service(server.port());
        Command<Client, Client> ping = client -> {
            assertEquals(0, client.ping());
            return client;
        };
        Client first = service.exec(ping, FALLBACK);
        assertNotNull(first);
        assertNotSame(FALLBACK, first);
        // Getting the same client object twice shows it went back to the pool after the first
        // exec.
        assertSame(first, service.exec(ping, FALLBACK));
    }

    @Test
    public void aThrowingCommandGivesTheDefaultAndItsClientIsNotReused() throws Exception {
        TClientService<Client> service = service(server.port());
        List<Client> used = new ArrayList<Client>();
        assertSame(FALLBACK, service.exec(client -> {
            used.add(client);
            throw new TException("refused");
        }, FALLBACK));
        // The failed client's transport is closed, and the next exec gets a different client.
        assertFalse(used.get(0).getInputProtocol().getTransport().isOpen());
        assertNotSame(used.get(0), service.exec(client -> client, FALLBACK));
    }

    @Test
    public void withNoServerThePoolHandsOutNoClientAndExecGivesTheDefault() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that is most likely free, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        TClientService<Client> service = service(port);
        assertNull(service.borrowClient());
        assertSame(FALLBACK, service.exec(client -> {
            client.ping();
            return client;
        }, FALLBACK));
    }
}
