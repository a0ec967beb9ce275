/*
 * Runs each StdProfile call once against the server named by args (host, then port), wrapping
 * every call in doStartLog and doEndLog of one ProfilerLog id so its elapsed time is logged under
 * that id. It then caches the getData(1) result and prints the timing table. Calls run in order,
 * so bob is still stored when read by name before remove(2).
 */
import vng.wte.common.profiler.ProfilerLog;
import vng.wte.corelib.cache.lruexpire.LruExpireCache;
import vng.wte.corelib.cache.lruexpire.LruExpireCacheManager;
import vng.wte.corelib.stdprofile.pool.ClientManager;
import wtprofile.TStdProfile;
import wtprofile.TStdProfileResult;

/**
 * Stores, reads and removes profiles on a running StdProfile server, timing each call, and keeps
 * one read in a cache. Arguments: host port.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        ClientManager client = ClientManager.getInstance(args[0], Integer.parseInt(args[1]));
        ProfilerLog profiler = ProfilerLog.getInstance("example");

        profiler.doStartLog("put");
        // Both puts fall inside one timed span, and id 1 is stored before id 2 because Java
        // evaluates the concatenation left to right; each prints 0 when stored.
        System.out.println("put: " + client.put(new TStdProfile(1, "alice")) + " " + client.put(new TStdProfile(2, "bob")));
        profiler.doEndLog("put");

        profiler.doStartLog("getData");
        TStdProfileResult alice = client.getData(1);
        System.out.println("getData(1): " + alice);
        profiler.doEndLog("getData");

        profiler.doStartLog("getDataByName");
        System.out.println("getDataByName(bob): " + client.getDataByName("bob"));
        profiler.doEndLog("getDataByName");

        profiler.doStartLog("remove");
        System.out.println("remove(2): " + client.remove(2));
        profiler.doEndLog("remove");

        profiler.doStartLog("ping");
        System.out.println("ping: " + client.ping());
        profiler.doEndLog("ping");

        profiler.doStartLog("dump");
        System.out.println("dump:\n" + client.dump());
        profiler.doEndLog("dump");

        LruExpireCache cache = LruExpireCacheManager.getCache("profiles", 100);
        // The entry expires 60 seconds after this put, so the read on the next line still finds
        // it.
        cache.put(1, alice, 60);
        System.out.println("cached getData(1): " + cache.get(1));

        System.out.print(profiler.dumpLogConsole());
    }
}
