/*
 * Writes and reads one key through the tairCacheManager bean, then flags cityCache with a direct
 * SQL update and calls refresh on the localCacheManager bean, which acts on rows in
 * WAIT_FOR_REFRESH. The nested caches show the init and refresh contract, and they take part only
 * if the context passes them to the manager.
 */
package com.tordavan.platform.example;

import com.tordavan.platform.cache.TBCacheManager;
import com.tordavan.platform.common.localcache.LocalCache;
import com.tordavan.platform.common.localcache.enums.LocalCacheStatusEnum;
import com.tordavan.platform.common.localcache.manager.LocalCacheManager;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.log4j.PropertyConfigurator;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The library's example: starts example/context.xml, uses the Tair cache, flags one local cache
 * for refresh and prints the cache_manager rows. Run from the project root (see README).
 */
public class LocalCacheExample {

    /** Example local cache of city names, loaded at init and reloaded on refresh. **/
    public static class CityCache implements LocalCache {
        /**
         * init only puts and never clears, so a reload overwrites HZ and SH and keeps any other
         * key already in the map.
         */
        private final Map<String, String> cities = new ConcurrentHashMap<String, String>();

        @Override
        public String getName() {
            // main flags the cache_manager row by this exact name, so the two must match.
            return "cityCache";
        }

        @Override
        public void init() {
            cities.put("HZ", "Hangzhou");
            cities.put("SH", "Shanghai");
        }

        @Override
        public void refresh() {
            // Reloading through init refills the map in place, so readers never see it empty.
            init();
            System.out.println("cityCache reloaded: " + cities);
        }
    }

    /** Example local cache that only remembers when it was last loaded. **/
    public static class LoadTimeCache implements LocalCache {
        private volatile Date loadedAt;

        @Override
        public String getName() {
            return "loadTimeCache";
        }

        @Override
        public void init() {
            loadedAt = new Date();
        }

        @Override
        public void refresh() {
            // Printed before init runs, so the line shows the old load time.
            System.out.println("loadTimeCache, loaded at " + loadedAt + ", is refreshed");
            init();
        }
    }

    public static void main(String[] args) {
        PropertyConfigurator.configure("example/log4j.properties");
        FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("example/context.xml");
        try {
            TBCacheManager tairCacheManager = context.getBean("tairCacheManager", TBCacheManager.class);
            tairCacheManager.putObject("greeting", "hello");
            System.out.println("tair get greeting: " + tairCacheManager.getObject("greeting"));

            JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
            // Matches on cache_name only, so the row of every host is flagged; if no row has been
            // registered, nothing is updated.
            jdbc.update("UPDATE cache_manager SET status = ? WHERE cache_name = ?",
                LocalCacheStatusEnum.WAIT_FOR_REFRESH.getCode(), "cityCache");
            context.getBean("localCacheManager", LocalCacheManager.class).refresh();
            for (Map<String, Object> row : jdbc.queryForList("SELECT * FROM cache_manager ORDER BY id")) {
                System.out.println(row);
            }
        } finally {
            context.close();
        }
    }
}
