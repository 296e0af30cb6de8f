/*
 * Runs each DAO call as SQL on the JdbcTemplate that JdbcDaoSupport builds from the injected data
 * source, and maps columns to CacheManagerDO properties by name, such as server_ip to serverIp.
 * Both loads share one SELECT, and loadByStatus only adds a status condition.
 */
package com.tordavan.platform.common.localcache.dal.dao;

import com.tordavan.platform.common.localcache.dal.dataobject.CacheManagerDO;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * CacheManagerDAO 的 JDBC 实现，数据源由 setDataSource 注入。
 */
public class CacheManagerDAOImpl extends JdbcDaoSupport implements CacheManagerDAO {

    private static final String SELECT = "SELECT id, server_ip, server_host, cache_name, status FROM cache_manager"
                                         + " WHERE server_ip = ? AND server_host = ? AND cache_name = ?";

    @Override
    public CacheManagerDO load(String serverIp, String serverHost, String cacheName) {
        return first(getJdbcTemplate().query(SELECT, BeanPropertyRowMapper.newInstance(CacheManagerDO.class),
            serverIp, serverHost, cacheName));
    }

    @Override
    public CacheManagerDO loadByStatus(String serverIp, String serverHost, String cacheName, String status) {
        return first(getJdbcTemplate().query(SELECT + " AND status = ?",
            BeanPropertyRowMapper.newInstance(CacheManagerDO.class), serverIp, serverHost, cacheName, status));
    }

    @Override
    public void updateStatusById(long id, String status) {
        // An id that matches no row is not an error; the update simply changes nothing.
        getJdbcTemplate().update("UPDATE cache_manager SET status = ? WHERE id = ?", status, id);
    }

    @Override
    public void insert(CacheManagerDO cacheManagerDO) {
        // The id is left to the database, and the passed object's id is not filled in.
        getJdbcTemplate().update(
            "INSERT INTO cache_manager (server_ip, server_host, cache_name, status) VALUES (?, ?, ?, ?)",
            cacheManagerDO.getServerIp(), cacheManagerDO.getServerHost(), cacheManagerDO.getCacheName(),
            cacheManagerDO.getStatus());
    }

    /**
     * When several rows match, the first one returned wins; with no ORDER BY, which row that is
     * depends on the database.
     */
    private static CacheManagerDO first(List<CacheManagerDO> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
