/*
 * Serves TStdProfileService from an in-memory Handler on daemon threads. start runs serve on its
 * own daemon thread and polls isServing every 10 ms before returning, so callers can connect at
 * once. Handler files each profile under both id and name, and synchronized writes keep the two
 * maps in step. One nameless profile fails a whole multiPut before any profile is stored.
 */
package stdprofile;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.layered.TFramedTransport;

import wtcommon.TInvalidArgument;
import wtprofile.TMapStdProfilesResult;
import wtprofile.TMapStdProfiles_ByName_Result;
import wtprofile.TStdProfile;
import wtprofile.TStdProfileResult;
import wtprofile.TStdProfileService;

/**
 * Stand-in for the StdProfile server, which is another program and not part of this library: it
 * serves TStdProfileService on 127.0.0.1 with framed transport and binary protocol, as
 * TClientObjectPoolFactory connects, and keeps the profiles in memory by id and by name.
 */
public class StdProfileServer {

    /** error of a read that finds no profile */
    public static final int NOT_FOUND = 1;

    private final TServerSocket socket;
    private final TServer server;

    private StdProfileServer(int port) throws TTransportException {
        socket = new TServerSocket(new InetSocketAddress("127.0.0.1", port));
        server = new TThreadPoolServer(new TThreadPoolServer.Args(socket)
                .processor(new TStdProfileService.Processor<Handler>(new Handler()))
                .transportFactory(new TFramedTransport.Factory())
                .protocolFactory(new TBinaryProtocol.Factory())
                .executorService(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r);
                    thread.setDaemon(true);
                    return thread;
                })));
    }

    public static void main(String[] args) throws TTransportException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1441;
        StdProfileServer stdProfileServer = new StdProfileServer(port);
        System.out.println("Stand-in StdProfile server on 127.0.0.1:" + stdProfileServer.port());
        stdProfileServer.server.serve();
    }

    /**
     * Starts a server in this process, on a free port when port is 0, and returns once it serves.
     */
    public static StdProfileServer start(int port) throws TTransportException, InterruptedException {
        StdProfileServer stdProfileServer = new StdProfileServer(port);
        Thread thread = new Thread(stdProfileServer.server::serve);
        thread.setDaemon(true);
        thread.start();
        while (!stdProfileServer.server.isServing()) {
            Thread.sleep(10);
        }
        return stdProfileServer;
    }

    public int port() {
        return socket.getServerSocket().getLocalPort();
    }

    public void stop() {
        server.stop();
    }

    static class Handler implements TStdProfileService.Iface {
        private final Map<Integer, TStdProfile> byId = new TreeMap<Integer, TStdProfile>();
        private final Map<String, TStdProfile> byName = new HashMap<String, TStdProfile>();

        @Override
        public synchronized int put(TStdProfile tsp) throws TInvalidArgument {
            return multiPut(List.of(tsp == null ? new TStdProfile() : tsp));
        }

        @Override
        public synchronized int multiPut(List<TStdProfile> profiles) throws TInvalidArgument {
            for (TStdProfile profile : profiles) {
                if (profile.getName() == null || profile.getName().isEmpty()) {
                    throw new TInvalidArgument("profile " + profile.getId() + " has no name");
                }
            }
            for (TStdProfile profile : profiles) {
                remove(profile.getId());
                byId.put(profile.getId(), profile);
                byName.put(profile.getName(), profile);
            }
            return 0;
        }

        @Override
        public synchronized int remove(int id) {
            TStdProfile profile = byId.remove(id);
            if (profile != null) {
                byName.remove(profile.getName());
            }
            return 0;
        }

        @Override
        public synchronized int multiRemove(List<Integer> ids) {
            for (int id : ids) {
                remove(id);
            }
            return 0;
        }

        @Override
        public synchronized int removeByName(String name) {
            TStdProfile profile = byName.get(name);
            return profile == null ? 0 : remove(profile.getId());
        }

        @Override
        public synchronized int multiRemoveByName(List<String> names) {
            for (String name : names) {
                removeByName(name);
            }
            return 0;
        }

        @Override
        public int syn_put(TStdProfile tsp) throws TInvalidArgument {
            return put(tsp);
        }

        @Override
        public int syn_multiPut(List<TStdProfile> profiles) throws TInvalidArgument {
            return multiPut(profiles);
        }

        @Override
        public int syn_remove(int id) {
            return remove(id);
        }

        @Override
        public int syn_multiRemove(List<Integer> ids) {
            return multiRemove(ids);
        }

        @Override
        public int syn_removeByName(String name) {
            return removeByName(name);
        }

        @Override
        public int syn_multiRemoveByName(List<String> names) {
            return multiRemoveByName(names);
        }

        @Override
        public synchronized TStdProfileResult getData(int id) {
            return result(byId.get(id));
        }

        @Override
        public synchronized TMapStdProfilesResult multiGetData(List<Integer> ids) {
            Map<Integer, TStdProfile> found = new HashMap<Integer, TStdProfile>();
            for (int id : ids) {
                if (byId.containsKey(id)) {
                    found.put(id, byId.get(id));
                }
            }
            return new TMapStdProfilesResult(0, found);
        }

        @Override
        public synchronized TStdProfileResult getDataByName(String name) {
            return result(byName.get(name));
        }

        @Override
        public synchronized TMapStdProfiles_ByName_Result multiGetDataByName(List<String> names) {
            Map<String, TStdProfile> found = new HashMap<String, TStdProfile>();
            for (String name : names) {
                if (byName.containsKey(name)) {
                    found.put(name, byName.get(name));
                }
            }
            return new TMapStdProfiles_ByName_Result(0, found);
        }

        private static TStdProfileResult result(TStdProfile profile) {
            return profile == null ? new TStdProfileResult().setError(NOT_FOUND) : new TStdProfileResult(0, profile);
        }

        @Override
        public int ping() {
            return 0;
        }

        @Override
        public synchronized String dump() {
            List<String> lines = new ArrayList<String>();
            for (TStdProfile profile : byId.values()) {
                lines.add(profile.toString());
            }
            return String.join("\n", lines);
        }
    }
}
