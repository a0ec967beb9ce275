/*
 * Tests that LruExpireCacheManager keeps one cache per name, created by the first getCache and
 * unchanged by a later size, and that the cache evicts the least recently used entry and forgets
 * entries after their expiry.
 */
package vng.wte.corelib.cache.lruexpire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LruExpireCacheManagerTest {

    @Test
    public void getCacheGivesOneCachePerNameThatKeepsTheMostRecentlyUsed() {
        assertNull(LruExpireCacheManager.getCacheExisted("LruExpireCacheManagerTest.lru"));
        LruExpireCache cache = LruExpireCacheManager.getCache("LruExpireCacheManagerTest.lru", 2);
        assertSame(cache, LruExpireCacheManager.getCache("LruExpireCacheManagerTest.lru", 50));
        assertSame(cache, LruExpireCacheManager.getCacheExisted("LruExpireCacheManagerTest.lru"));
        assertNotSame(cache, LruExpireCacheManager.getCache("LruExpireCacheManagerTest.other", 2));

        cache.put("a", 1, 60);
        cache.put("b", 2, 60);
        // Reading a leaves b least recently used, so putting c into this size-2 cache evicts b,
        // not a.
        assertEquals(1, cache.get("a"));
        cache.put("c", 3, 60);
        assertNull(cache.get("b"));
        assertEquals(1, cache.get("a"));
        assertEquals(3, cache.get("c"));
    }

    @Test
    public void forgetsAnEntryAfterItsExpiry() throws Exception {
        LruExpireCache cache = LruExpireCacheManager.getCache("LruExpireCacheManagerTest.expire", 10);
        cache.put("short", "x", 1);
        cache.put("long", "y", 60);
        // 1100 ms passes the 1-second expiry of short but not the 60-second one of long.
        Thread.sleep(1100);
        assertNull(cache.get("short"));
        assertEquals("y", cache.get("long"));
    }
}
