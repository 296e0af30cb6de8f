/*
 * Exercises TairCacheManagerImpl through its public calls: expiring reads, version checks,
 * multi-gets, counters, deletes, refusals of null keys and of a disabled cache, and the stats
 * digest on tair_digest_logger. Each test instance takes its own group name, which keeps tests
 * apart when one store serves every manager of a group, as in DefaultTairManager.
 */
package com.tordavan.platform.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordavan.platform.cache.exception.TairCacheException;
import com.tordavan.platform.common.configration.DirectiveLogger;
import com.taobao.tair.DataEntry;
import com.taobao.tair.Result;
import com.taobao.tair.ResultCode;
import com.taobao.tair.impl.DefaultTairManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class TairCacheManagerImplTest {

    /**
     * Static so the count keeps rising across the new instance JUnit 4 makes for each test method.
     */
    private static int groups;

    private static TairCacheManagerImpl newCache(String groupName) {
        TairCacheManagerImpl cache = new TairCacheManagerImpl();
        cache.setGroupName(groupName);
        cache.setConfigServerList(Collections.singletonList("127.0.0.1:5198"));
        cache.init();
        return cache;
    }

    private final TairCacheManagerImpl cache = newCache("group" + (++groups));

    @Test
    public void putThenGetAndMiss() {
        assertTrue(cache.putObject("k", "v"));
        assertEquals("v", cache.getObject("k"));
        assertNull(cache.getObject("absent"));
    }

    @Test
    public void entryReadAfterItsExpiryIsNull() throws Exception {
        // Expiry is in seconds, so both entries lapse about 1000 ms after the put, and the 1100 ms
        // sleep passes that point by 100 ms.
        assertTrue(cache.putObjectWithExpire("a", "v", 1));
        assertTrue(cache.putObjectWithExpire("b", "v", 1));
        assertEquals("v", cache.getObjectException("b"));
        Thread.sleep(1100);
        // An expired entry reads as null from both the plain read and the throwing read, not as an
        // exception.
        assertNull(cache.getObject("a"));
        assertNull(cache.getObjectException("b"));
    }

    @Test(expected = TairCacheException.class)
    public void getObjectExceptionThrowsWhenKeyCannotBeConverted() throws Exception {
        // An anonymous Object subclass is not Serializable, and the test expects key conversion to
        // fail on it.
        cache.getObjectException(new Object() { });
    }

    @Test
    public void writeWithStaleVersionIsRefused() {
        cache.putObject("k", "v1");
        Result<DataEntry> read = cache.getObjectWithVersionInfo("k");
        assertEquals("v1", read.getValue().getValue());
        // In DefaultTairManager a first put sets version 1 and the v2 write raises it to 2, so
        // reusing 1 for v3 is stale.
        int version = read.getValue().getVersion();
        assertEquals(ResultCode.SUCCESS, cache.putObjectExpireResultCode("k", "v2", version, 0));
        assertEquals(ResultCode.VERERROR, cache.putObjectExpireResultCode("k", "v3", version, 0));
        assertEquals("v2", cache.getObject("k"));
    }

    @Test
    public void mgetWithPartialHitReturnsFoundKeysAndValues() {
        cache.putObject("a", 1);
        cache.putObject("b", 2);
        Map<Object, Object> found = new HashMap<Object, Object>();
        // x was never written, so only a and b come back; order and result code are left
        // unchecked, hence the comparison as maps.
        for (DataEntry entry : cache.mgetObject(Arrays.asList("a", "x", "b"))) {
            found.put(entry.getKey(), entry.getValue());
        }
        Map<Object, Object> expected = new HashMap<Object, Object>();
        expected.put("a", 1);
        expected.put("b", 2);
        assertEquals(expected, found);
    }

    @Test
    public void failedMgetWithNoValueListGivesEmptyList() {
        // The subclass is never initialised, so only the overridden mget may be reached;
        // DefaultTairManager's mgetModifyDate delegates to mget and fails the same way.
        cache.setTairManager(new DefaultTairManager() {
            @Override
            public Result<List<DataEntry>> mget(int namespace, List<Object> keys) {
                return new Result<List<DataEntry>>(ResultCode.INVALIDARG);
            }
        });
        assertTrue(cache.mgetObject(Arrays.asList("a")).isEmpty());
        assertTrue(cache.mgetModifyObject(Arrays.asList("a")).isEmpty());
    }

    @Test
    public void countersStartFromDefaultValue() {
        // The absent key starts at its default: 10 + 5 = 15. The key then exists, so decr ignores
        // its default of 0 and gives 15 - 3 = 12.
        assertEquals(Integer.valueOf(15), cache.incr("c", 5, 10, 0).getValue());
        assertEquals(Integer.valueOf(12), cache.decr("c", 3, 0, 0).getValue());
    }

    @Test
    public void removeObjectDeletesTheKey() {
        cache.putObject("k", "v");
        assertTrue(cache.removeObject("k"));
        assertNull(cache.getObject("k"));
    }

    @Test
    public void modifyDatePutGetAndMget() {
        assertEquals(ResultCode.SUCCESS, cache.putObjectModifyDate("m", "v", 1000L));
        assertEquals(ResultCode.INVALIDARG, cache.putObjectModifyDate("m", "v", -1L));
        assertEquals("v", cache.getModifyObject("m", 0));
        List<DataEntry> entries = cache.mgetModifyObject(Arrays.asList("m", "n"));
        assertEquals(1, entries.size());
        assertEquals("m", entries.get(0).getKey());
        assertEquals("v", entries.get(0).getValue());
    }

    @Test
    public void disabledCacheAndNullKeyAreRefused() {
        assertFalse(cache.putObject(null, "v"));
        assertNull(cache.getObject(null));
        assertEquals(ResultCode.INVALIDARG, cache.incr(null, 1, 0, 0).getRc());
        cache.putObject("k", "v");
        // Once disabled, the cache refuses even the stored k; mget gives null here, not the empty
        // list of a failed mget.
        cache.setCacheEnabled(false);
        assertFalse(cache.putObject("k", "w"));
        assertNull(cache.getObject("k"));
        assertNull(cache.mgetObject(Arrays.asList("k")));
        assertEquals(ResultCode.INVALIDARG, cache.putObjectModifyDate("k", "w", 0L));
    }

    @Test(expected = IllegalArgumentException.class)
    public void initRefusesBlankGroup() {
        newCache(" ");
    }

    @Test
    public void statsDigestIsLogged() throws Exception {
        // Synchronized because the digest may be appended from another thread, as the polling
        // below expects.
        final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                lines.add(event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // The logger is static and shared, so the appender is removed in finally; otherwise it
        // would keep collecting in later tests.
        DirectiveLogger.tair_digest_logger.addAppender(appender);
        try {
            TairCacheManagerImpl digested = newCache("digest");
            digested.putObject("k", "v");
            for (int i = 0; i < 3; i++) {
                digested.getObject("k");
            }
            digested.getObject("absent");
            digested.removeObject("k");
            digested.getObject(new Object() { });
            // The expected counts follow the calls: 1 put, 4 gets (three of k plus absent, with
            // the failing read not among them) and 1 delete; the first three lines are matched by
            // prefix only.
            List<String> expected = Arrays.asList("[PutInfo_digest_0(1,", "[GetInfo_digest_0(4,",
                "[DelInfo_digest_0(1,", "[CacheHitInfo_digest_0(0,2,0.5)]", "[ExceptionInfo_digest_0(0,0,1)]");
            // Polls up to 30 times at 100 ms, about 3 s, for the last expected line, since the
            // digest arrives after the calls.
            for (int wait = 0; wait < 30 && !lines.toString().contains(expected.get(4)); wait++) {
                Thread.sleep(100);
            }
            String logged = lines.toString();
            for (String line : expected) {
                assertTrue(line + " in " + logged, logged.contains(line));
            }
        } finally {
            DirectiveLogger.tair_digest_logger.removeAppender(appender);
        }
    }
}
