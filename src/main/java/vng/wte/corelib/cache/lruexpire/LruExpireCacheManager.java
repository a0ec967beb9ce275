package vng.wte.corelib.cache.lruexpire;

import com.reardencommerce.kernel.collections.shared.evictable.ConcurrentLinkedHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LruExpireCacheManager {
    /**
     * Caches are only ever added, so each name maps to one cache for the life of the process.
     */
    private static Map<String, LruExpireCache> INSTANCES = Collections.synchronizedMap(new HashMap<String, LruExpireCache>());
    private static final Lock createLock_ = new ReentrantLock();

    public static LruExpireCache getCache(String name, int size) {
        return getCache(name, size, ConcurrentLinkedHashMap.EvictionPolicy.LRU);
    }

    /**
     * size and policy only take effect when the cache for this name is first created. Later calls
     * return the existing cache unchanged.
     */
    public static LruExpireCache getCache(String name, int size, ConcurrentLinkedHashMap.EvictionPolicy evictionPolicy) {
        // check hash table if already have bean
        if (!INSTANCES.containsKey(name)) {

            // lock
            createLock_.lock();

            // if no other threads has waiting for create and
            // created bean during locking
            try {
                // Checked again under the lock so that concurrent first calls create only one
                // cache per name.
                if (!INSTANCES.containsKey(name)) {
                    // create bean and cache it
                    INSTANCES.put(name, new LruExpireCache(name, size, evictionPolicy));
                }
            } finally {
                createLock_.unlock();
            }
        }
        return INSTANCES.get(name);
    }
    
    /**
     * Never creates a cache. Returns null when no cache has been created under this name.
     */
    public static LruExpireCache getCacheExisted(String name) {
        // check hash table if already have bean
        if (INSTANCES.containsKey(name)) {
           return INSTANCES.get(name);                       
        }
        
        return null;
    }

}
