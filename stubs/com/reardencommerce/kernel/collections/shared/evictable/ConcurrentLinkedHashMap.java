/*
 * Every call passes straight to one com.googlecode map capped at maximumCapacity entries, and
 * create never reads its policy argument.
 */
package com.reardencommerce.kernel.collections.shared.evictable;

/**
 * Stand-in for the old ConcurrentLinkedHashMap of this package, which no served registry has.
 * It holds only what LruExpireCache calls and hands the work to the served
 * com.googlecode.concurrentlinkedhashmap map, which evicts the least recently used entry.
 */
public final class ConcurrentLinkedHashMap<K, V> {

    public enum EvictionPolicy {
        LRU
    }

    private final com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap<K, V> map;

    private ConcurrentLinkedHashMap(int maximumCapacity) {
        map = new com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap.Builder<K, V>()
                .maximumWeightedCapacity(maximumCapacity).build();
    }

    /**
     * A map holding at most maximumCapacity entries; LRU is the one policy there is.
     */
    public static <K, V> ConcurrentLinkedHashMap<K, V> create(EvictionPolicy policy, int maximumCapacity) {
        return new ConcurrentLinkedHashMap<K, V>(maximumCapacity);
    }

    public V get(Object key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public boolean remove(Object key, Object value) {
        return map.remove(key, value);
    }
}
