package vng.wte.common.thrift;

import java.lang.reflect.Constructor;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;
import org.apache.log4j.Logger;

/**
 * Implements a Object pooling approach to establishing and caching Thrift server connections.
 * Clients are validated on borrow.
 * Call close() at shutdown to close the pool.
 */
public class TClientObjectPoolManager<T> {

    private static final Logger log = Logger.getLogger(TClientObjectPoolManager.class);
   
    //maximum number of active sockets
    private static final int DEFAULT_MAX_ACTIVE = 10000;
    // wait without timeout when the pool is exhausted
    private static final long DEFAULT_MAX_WAITTIME_WHEN_EXHAUSTED = -1;
    private static final int DEFAULT_MAX_IDLE = 5;
    
    private int maxActive;
    private int maxIdle;
    private long maxWaitTimeWhenExhausted;
    private GenericObjectPool pool;  
    private TClientObjectPoolFactory<T> clientFactory;

    /**
     * Constructs a new TClientPoolManager using a default configuration
     *
     */
    public TClientObjectPoolManager(Constructor<T> objClient, String host, int port)
    {
        this(objClient, host, port, DEFAULT_MAX_ACTIVE);
    }

    /**
     * Same configuration, with maxActive the most clients handed out at once
     */
    public TClientObjectPoolManager(Constructor<T> objClient, String host, int port, int maxActive)
    {
        this.clientFactory = new TClientObjectPoolFactory<T>(objClient, host, port);
        this.maxActive = maxActive;
        this.maxIdle = DEFAULT_MAX_IDLE;
        this.maxWaitTimeWhenExhausted = DEFAULT_MAX_WAITTIME_WHEN_EXHAUSTED;

        this.pool = createPool();
    }

    //close pool
    public void close()
    {
        //close pool
        try {
            // Once closed, borrowing fails, and borrowClient then returns null.
            this.pool.close();
        } catch (Exception e) {
            log.error("Unable to close pool", e);
        }
    }

    private GenericObjectPool createPool()
    {
        GenericObjectPool p;

        //create pool
        GenericObjectPoolFactory poolFactory = new GenericObjectPoolFactory(
                clientFactory,
                maxActive,
                GenericObjectPool.DEFAULT_WHEN_EXHAUSTED_ACTION, 
                maxWaitTimeWhenExhausted,
                maxIdle);

        // The default exhausted action blocks, so once maxActive clients are active, borrowing waits
        // with no timeout.
        p = (GenericObjectPool) poolFactory.createPool();

        // Every borrowed client goes through validateObject, so clients with closed transports are
        // destroyed instead of handed out.
        p.setTestOnBorrow(true);
        // -1 removes the idle limit and replaces the maxIdle of 5 given to the factory, so every
        // returned client is kept.
        p.setMaxIdle(-1);

        return p;
    }

    //lay client tu pool
    public T borrowClient() {
        T client = null;
        try {
            // On any failure this logs and returns null, so callers get null instead of an
            // exception.
            client = (T) pool.borrowObject();
        } catch (Exception e) {
            log.error("Uncaught exception: " + e.getMessage());
            e.printStackTrace();
        }
        return client;
    }
    //tra ve ket noi
     public void returnObject(T client)
    {
        try {
            // The client has to have been borrowed from this pool.
            this.pool.returnObject(client);
        } catch (Exception e) {
            log.error("Uncaught exception: " + e.getMessage());
        }
    } 

    public void invalidClient(T obj)
    {
        try {
            // Destroys the client, closing its transports, and frees its active slot instead of
            // returning it for reuse.
            pool.invalidateObject(obj);
        }
        catch (Exception e)
        {
            log.error("Uncaught exception: " + e.getMessage());
        }
    }
}
