/*
 * Drives LocalCacheManagerImpl against an H2 database built from cache_manager.sql for each test,
 * then reads back the status of this host's rows. A root context refresh, through
 * LocalCacheInitListener, runs init on every cache and leaves its row at INITIAL, while a child
 * context refresh does nothing. A LocalCacheException from init ends the run but other failures do
 * not, and refresh runs only flagged caches, marking successes REFRESH_COMPLETE and leaving
 * failures flagged.
 */
package com.tordavan.platform.common.localcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.tordavan.common.lang.SystemUtils;
import com.tordavan.platform.common.localcache.dal.dao.CacheManagerDAOImpl;
import com.tordavan.platform.common.localcache.enums.LocalCacheStatusEnum;
import com.tordavan.platform.common.localcache.exception.LocalCacheException;
import com.tordavan.platform.common.localcache.init.LocalCacheInitListener;
import com.tordavan.platform.common.localcache.manager.LocalCacheManagerImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

public class LocalCacheManagerImplTest {

    private static final String INITIAL  = LocalCacheStatusEnum.INITIAL.getCode();
    private static final String WAIT     = LocalCacheStatusEnum.WAIT_FOR_REFRESH.getCode();
    private static final String COMPLETE = LocalCacheStatusEnum.REFRESH_COMPLETE.getCode();

    private final EmbeddedDatabase      db      = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2)
        .generateUniqueName(true).addScript("cache_manager.sql").build();
    private final JdbcTemplate          jdbc    = new JdbcTemplate(db);
    private final LocalCacheManagerImpl manager = new LocalCacheManagerImpl();

    /** A cache that counts its calls and throws the given failure from init and refresh. **/
    private static class TestCache implements LocalCache {
        private final String           name;
        private final RuntimeException failure;
        private int                    inits;
        private int                    refreshes;

        TestCache(String name, RuntimeException failure) {
            this.name = name;
            this.failure = failure;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void init() {
            inits++;
            if (failure != null) {
                // Thrown after counting, so a failing call still shows up in inits or refreshes.
                throw failure;
            }
        }

        @Override
        public void refresh() {
            refreshes++;
            if (failure != null) {
                throw failure;
            }
        }
    }

    /**
     * Each call binds a new DAO to this test's database; the caches keep the given order, which
     * the LocalCacheException test depends on.
     */
    private void handCaches(LocalCache... caches) {
        CacheManagerDAOImpl dao = new CacheManagerDAOImpl();
        dao.setDataSource(db);
        manager.setCacheManagerDAO(dao);
        manager.setLocalCacheList(Arrays.asList(caches));
    }

    private GenericApplicationContext refreshRootContext() {
        // Built by hand so that it can be given the manager; the supplier makes Spring register
        // this same object.
        final LocalCacheInitListener listener = new LocalCacheInitListener();
        listener.setLocalCacheManager(manager);
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean("localCacheInitListener", LocalCacheInitListener.class, () -> listener);
        context.refresh();
        return context;
    }

    private List<String> statuses(String cacheName) {
        return jdbc.queryForList(
            "SELECT status FROM cache_manager WHERE server_ip = ? AND server_host = ? AND cache_name = ?",
            String.class, SystemUtils.getHostInfo().getAddress(), SystemUtils.getHostInfo().getName(), cacheName);
    }

    private void flag(String cacheName) {
        // Flags the name on every host, not just this one.
        jdbc.update("UPDATE cache_manager SET status = ? WHERE cache_name = ?", WAIT, cacheName);
    }

    @After
    public void shutdown() {
        db.shutdown();
    }

    @Test
    public void rootContextRefreshRegistersRowThenResetsItToInitial() {
        TestCache cache = new TestCache("a", null);
        handCaches(cache);
        refreshRootContext();
        assertEquals(Collections.singletonList(INITIAL), statuses("a"));
        flag("a");
        refreshRootContext();
        // The second root refresh runs init again and sets the flagged row back to INITIAL, still
        // as one row rather than a second.
        assertEquals(2, cache.inits);
        assertEquals(Collections.singletonList(INITIAL), statuses("a"));
    }

    @Test
    public void childContextRefreshDoesNothing() {
        TestCache cache = new TestCache("a", null);
        handCaches(cache);
        GenericApplicationContext root = refreshRootContext();
        flag("a");
        // A context with a parent is a child, so its refresh leaves inits at 1 and the row still
        // flagged.
        new GenericApplicationContext(root).refresh();
        assertEquals(1, cache.inits);
        assertEquals(Collections.singletonList(WAIT), statuses("a"));
    }

    @Test
    public void localCacheExceptionEndsRefreshWhileOtherFailuresStillRegister() {
        LocalCacheException refused = new LocalCacheException("refused");
        handCaches(new TestCache("other", new IllegalStateException("broken")), new TestCache("refusing", refused),
            new TestCache("after", null));
        try {
            refreshRootContext();
            fail("refresh should end");
        } catch (LocalCacheException e) {
            // The exception that ends the refresh carries the cache's own exception as its cause.
            assertSame(refused, e.getCause());
        }
        // Trace: other fails with IllegalStateException yet gets its INITIAL row; refusing then
        // ends the run before its row is written, and after is never reached.
        assertEquals(Collections.singletonList(INITIAL), statuses("other"));
        assertEquals(Collections.emptyList(), statuses("refusing"));
        assertEquals(Collections.emptyList(), statuses("after"));
    }

    @Test
    public void refreshRunsOnlyFlaggedCachesAndKeepsFailedOnesFlagged() throws Exception {
        TestCache failing = new TestCache("failing", new IllegalStateException("broken"));
        TestCache flagged = new TestCache("flagged", null);
        TestCache idle = new TestCache("idle", null);
        handCaches(failing, flagged, idle);
        // Called directly, without a context, initAllCache gives each cache its INITIAL row, and
        // failing's IllegalStateException does not stop it.
        manager.initAllCache();
        flag("failing");
        flag("flagged");
        manager.refresh();
        // Only the two flagged caches refresh, giving counts of 1 and 1, and 0 for idle.
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(failing.refreshes, flagged.refreshes, idle.refreshes));
        // The failed refresh keeps WAIT_FOR_REFRESH, so a later refresh call takes it up again.
        assertEquals(Collections.singletonList(WAIT), statuses("failing"));
        assertEquals(Collections.singletonList(COMPLETE), statuses("flagged"));
        assertEquals(Collections.singletonList(INITIAL), statuses("idle"));
    }
}
