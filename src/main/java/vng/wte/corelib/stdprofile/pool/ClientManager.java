/*
 * Implements the profile service interface by sending each call to a remote client borrowed from a
 * pool bound to one host and port. A shared instance is created lazily through double-checked
 * locking on a static lock and a volatile field, though the public constructors also allow
 * separate instances. Each service method wraps its remote call in a Command and hands it to exec,
 * which borrows a client, runs the call, and then returns or invalidates the client. Callers
 * therefore get a default value instead of an exception when the remote call throws: -1, an empty
 * result object or an empty string.
 */
package vng.wte.corelib.stdprofile.pool;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.apache.thrift.TException;

import wtcommon.TInvalidArgument;
import wtcommon.TInvalidOperation;

import wtprofile.TMapStdProfilesResult;
import wtprofile.TMapStdProfiles_ByName_Result;
import wtprofile.TStdProfile;
import wtprofile.TStdProfileResult;
import wtprofile.TStdProfileService;

public class ClientManager implements TStdProfileService.Iface {

    /**
     * Pool owned by this manager; borrowClient, returnClient and invalidClient all delegate to it.
     */
    private ClientPoolByHost clientPoolByHost;

    /**
     * Static lock shared by both getInstance overloads, so only one of them can create the
     * instance at a time.
     */
    private static final Lock createLock_ = new ReentrantLock();
    /**
     * Volatile, so a thread passing the unlocked null check sees a fully constructed manager and
     * not a partly initialised one.
     */
    private static volatile ClientManager INSTANCE;
    private static Logger logger_ = Logger.getLogger(ClientPoolByHost.class);

    /**
     * Only the first call uses host and port. For example, getInstance("a", 1) followed by
     * getInstance("b", 2) returns the manager whose pool targets a:1.
     */
    public static ClientManager getInstance(String host, int port) {
        // Unlocked fast path; once the instance exists, no lock is taken.
        if (INSTANCE == null) {
            createLock_.lock();
            try {
                // Checked again under the lock so that two threads that both saw null create only
                // one manager.
                if (INSTANCE == null) {
                    INSTANCE = new ClientManager(host, port);
                }
            } finally {
                createLock_.unlock();
            }
        }
        return INSTANCE;
    }

    /**
     * Shares INSTANCE with the other overload, so whichever overload runs first fixes the
     * settings; max_active_pool is ignored once an instance exists.
     */
    public static ClientManager getInstance(String host, int port, int max_active_pool) {
        if (INSTANCE == null) {
            createLock_.lock();
            try {
                if (INSTANCE == null) {
                    INSTANCE = new ClientManager(host, port, max_active_pool);
                }
            } finally {
                createLock_.unlock();
            }
        }
        return INSTANCE;
    }
    /**
     * Public, so callers can build their own manager with its own pool outside the shared
     * instance.
     */
    public ClientManager(String host, int port){
    	clientPoolByHost = new ClientPoolByHost(host, port);
    }

    /**
     * max_active_pool is passed to the pool as its limit setting.
     */
    public ClientManager(String host, int port, int max_active_pool){
    	clientPoolByHost = new ClientPoolByHost(host, port, max_active_pool);
    }
    
    /**
     * May return null; exec treats null as "no client available".
     */
    public TStdProfileService.Client borrowClient() {
        return clientPoolByHost.borrowClient();
    }

    /**
     * exec calls this only after a call completes without an exception.
     */
    public void returnClient(TStdProfileService.Client client) {
    	clientPoolByHost.returnObject(client);
    }

    /**
     * exec calls this after a failed call instead of returnClient, so the client is not put back
     * through returnObject.
     */
    public void invalidClient(TStdProfileService.Client client) {
    	clientPoolByHost.invalidClient(client);
    }

    // Runs the command on a pooled client; on failure the client is invalidated and default_value returned.
    public <T> T exec(Command<T,TStdProfileService.Client> command, T default_value) {
        TStdProfileService.Client client = borrowClient();
        // With no client available, the command is never run and the caller's default is returned.
        if (client == null)
            return default_value;
        try {
            // Any Exception thrown here, including Thrift transport and service exceptions, is
            // handled by the catch below.
            T result = command.exec(client);
            // The client is given back only on success; on failure the catch invalidates it
            // instead.
            returnClient(client);
            return result;
        } catch (Exception ex) {
            // Only the message is logged, not the stack trace or the type of exception.
            logger_.error("exception pool exec:"+ex.getMessage());
            invalidClient(client);
            return default_value;
        }
    }
    
    /**
     * Exceptions from the remote put are caught in exec and never reach the caller; failure shows
     * up only as the -1 result.
     */
    @Override
    public int put(final TStdProfile tsp) throws TInvalidOperation, TInvalidArgument, TException
    {
        // The parameter is final so the anonymous Command can capture it; every method below
        // follows this same pattern.
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.put(tsp));
            }
        };
        // Unboxes the Integer from exec; a missing client, a transport error or a service
        // exception all yield -1.
        return exec(command, -1).intValue();
    }
    
    @Override
    public int multiPut(final List<TStdProfile> list) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.multiPut(list));
            }
        };
        // Same as put, but for a list; a failure returns -1 for the whole list, not per item.
        return exec(command, -1).intValue();
    }
    
    @Override
    public int remove(final int id) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.remove(id));
            }
        };
        return exec(command, -1).intValue();
    }
    
    @Override
    public int multiRemove(final List<Integer> list) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.multiRemove(list));
            }
        };
        return exec(command, -1).intValue();
    }
    
    @Override
    public int removeByName(final String name) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.removeByName(name));
            }
        };
        return exec(command, -1).intValue();
    }
    
    @Override
    public int multiRemoveByName(final List<String> list) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.multiRemoveByName(list));
            }
        };
        return exec(command, -1).intValue();
    }
    
    /**
     * The syn_ variants wrap their matching remote methods with the same -1 default.
     */
    @Override
    public int syn_put(final TStdProfile tsp) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.syn_put(tsp));
            }
        };
        return exec(command, -1).intValue();
    }
    
    @Override
    public int syn_multiPut(final List<TStdProfile> list) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.syn_multiPut(list));
            }
        };
        return exec(command, -1).intValue();
    }
    
    @Override
    public int syn_remove(final int id) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.syn_remove(id));
            }
        };
        return exec(command, -1).intValue();
    }
    
    @Override
    public int syn_multiRemove(final List<Integer> list) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.syn_multiRemove(list));
            }
        };
        return exec(command, -1).intValue();
    }
    
    @Override
    public int syn_removeByName(final String name) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.syn_removeByName(name));
            }
        };
        return exec(command, -1).intValue();
    }
    
    @Override
    public int syn_multiRemoveByName(final List<String> list) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.syn_multiRemoveByName(list));
            }
        };
        return exec(command, -1).intValue();
    }
    
    @Override
    public TStdProfileResult getData(final int id) throws TInvalidOperation, TInvalidArgument, TException {
        Command<TStdProfileResult, TStdProfileService.Client> command = new Command<TStdProfileResult, TStdProfileService.Client>() {
            @Override
            public TStdProfileResult exec(TStdProfileService.Client client) throws Exception{
                return client.getData(id);
            }
        };
        // A new empty result object is built on every call, so failed calls never share one
        // default instance.
        return exec(command, new TStdProfileResult());
    }

    @Override
    public TMapStdProfilesResult multiGetData( final List<Integer> list) throws TInvalidOperation, TInvalidArgument, TException {
        Command<TMapStdProfilesResult, TStdProfileService.Client> command = new Command<TMapStdProfilesResult, TStdProfileService.Client>() {
            @Override
            public TMapStdProfilesResult exec(TStdProfileService.Client client) throws Exception{
                return client.multiGetData(list);
            }
        };
        // Returns an empty map result on failure, built the same way as in getData.
        return exec(command, new TMapStdProfilesResult());
    }
    
    @Override
    public TStdProfileResult getDataByName(final String name) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<TStdProfileResult, TStdProfileService.Client> command = new Command<TStdProfileResult, TStdProfileService.Client>() {
            @Override
            public TStdProfileResult exec(TStdProfileService.Client client) throws Exception{
                return client.getDataByName(name);
            }
        };
        return exec(command, new TStdProfileResult());
    }
    
    @Override
    public TMapStdProfiles_ByName_Result multiGetDataByName(final List<String> list) throws TInvalidOperation, TInvalidArgument, TException
    {
        Command<TMapStdProfiles_ByName_Result, TStdProfileService.Client> command = new Command<TMapStdProfiles_ByName_Result, TStdProfileService.Client>() {
            @Override
            public TMapStdProfiles_ByName_Result exec(TStdProfileService.Client client) throws Exception{
                return client.multiGetDataByName(list);
            }
        };
        // Returns an empty by-name result on failure, not null.
        return exec(command, new TMapStdProfiles_ByName_Result());
    }

    @Override
    public int ping() throws TException {
        Command<Integer, TStdProfileService.Client> command = new Command<Integer, TStdProfileService.Client>() {
            @Override
            public Integer exec(TStdProfileService.Client client) throws Exception{
                return Integer.valueOf(client.ping());
            }
        };
        // -1 means the ping failed or no client could be borrowed.
        return exec(command, -1).intValue();
    }

    @Override
    public String dump()throws TException {
        Command<String, TStdProfileService.Client> command = new Command<String, TStdProfileService.Client>() {
            @Override
            public String exec(TStdProfileService.Client client) throws Exception{
                return client.dump();
            }
        };
        // Returns an empty string when no client is available or the call throws.
        return exec(command, "");
    }

}
