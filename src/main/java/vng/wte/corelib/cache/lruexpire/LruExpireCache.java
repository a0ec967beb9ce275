/*
 * Bounded concurrent map whose values carry an absolute expiry time. Only get drops expired
 * entries, and only when one is read, so until then they still take up capacity.
 */
package vng.wte.corelib.cache.lruexpire;

import com.reardencommerce.kernel.collections.shared.evictable.ConcurrentLinkedHashMap;

/**
 * Holds at most size entries, evicted by the given policy; each entry is forgotten after its
 * expiry.
 */
public class LruExpireCache {

    private final ConcurrentLinkedHashMap<Object, Entry> map;

    public LruExpireCache(String name, int size, ConcurrentLinkedHashMap.EvictionPolicy evictionPolicy) {
        map = ConcurrentLinkedHashMap.create(evictionPolicy, size);
    }

    public void put(Object key, Object value, int expire) {
        // expire is in seconds, and multiplying by 1000L keeps the sum in long; for example,
        // expire 60 at time T gives T+60000.
        map.put(key, new Entry(value, System.currentTimeMillis() + expire * 1000L));
    }

    /**
     * Returns null for a key that is missing or past its expiry.
     */
    public Object get(Object key) {
        Entry entry = map.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() >= entry.expireAt) {
            // The two-argument remove deletes only while the key still maps to this entry, so a
            // fresh put made meanwhile survives.
            map.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    private static class Entry {
        final Object value;
        final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }
}
