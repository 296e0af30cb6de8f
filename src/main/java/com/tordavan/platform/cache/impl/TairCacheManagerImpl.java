/*
 * Wraps a Tair client behind the cache manager interface. Each call turns the key (and value) into
 * bytes with the convertor, runs the client call in the configured namespace, and turns stored
 * bytes back into objects. Setters supply the group name, config servers, namespace, an optional
 * convertor and the monitor period, and init must run before any cache call because it builds the
 * client, the stats and the scheduler. Most reads, writes and deletes first check the enabled flag
 * and the key, then record elapsed nanoseconds in the shared StoreStats under GET, PUT, DELETE,
 * NOHIT or EXCEPTION. A daemon scheduler thread reads those stats once per period and writes
 * summary lines to the digest logger.
 */
package com.tordavan.platform.cache.impl;

import com.tordavan.platform.cache.TBCacheManager;
import com.tordavan.platform.cache.conf.TairServerConfig;
import com.tordavan.platform.cache.exception.TairCacheException;
import com.tordavan.platform.cache.monitor.StoreStats;
import com.tordavan.platform.cache.monitor.SystemTime;
import com.tordavan.platform.cache.monitor.Time;
import com.tordavan.platform.cache.monitor.Tracked;
import com.tordavan.platform.common.configration.DirectiveLogger;
import com.tordavan.platform.common.serializer.Convertor;
import com.tordavan.platform.common.serializer.HessianConvertor;
import com.tordavan.platform.common.service.util.AssertUtil;
import com.taobao.tair.DataEntry;
import com.taobao.tair.Result;
import com.taobao.tair.ResultCode;
import com.taobao.tair.TairManager;
import com.taobao.tair.impl.DefaultTairManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class TairCacheManagerImpl implements TBCacheManager, DirectiveLogger {
    private final static Logger logger                          = Logger.getLogger(TairCacheManagerImpl.class);
    /**
     * Built by init from the group name and config server list; a manager passed to setTairManager
     * before init is replaced there.
     */
    private DefaultTairManager  tairManager;
    private String              groupName;
    private List<String>        configServerList;
    /**
     * Tair namespace passed to every client call and printed in each log line; it stays 0 unless
     * setNamespace is called.
     */
    private int                 namespace;
    /**
     * Turns keys and values to and from bytes; init falls back to HessianConvertor only when none
     * was injected.
     */
    private Convertor           convertor;
    /**
     * When false, every cache method returns its null, false or INVALIDARG answer without
     * contacting the server.
     */
    private boolean             cacheEnabled                    = true;

    /**
     * Counters and timings written by the cache calls and read by the snapshot task; created in
     * init.
     */
    private StoreStats          stats;
    /**
     * Seconds between stats snapshots, also used as the first run's offset past midnight. It must
     * be set before init, because init reads it once to schedule the task.
     */
    private int                 monitorPeriodSec                = 1;
    private ScheduledThreadPoolExecutor scheduler;
    /**
     * Clock used only to compute the first snapshot delay; init sets it to the system clock.
     */
    private Time                time;

    /**
     * 初始化tairManager
     * 
     */
    public synchronized void init() {
        // Group name and config server list must already be set through their setters when init
        // runs.
        AssertUtil.notBlank(groupName, "tair group name illegal argument!");
        AssertUtil.notEmpty(configServerList, "tair config service not config!");
        tairManager = new DefaultTairManager();
        tairManager.setConfigServerList(configServerList);
        tairManager.setGroupName(groupName);
        tairManager.init();
        if (convertor == null) {
            convertor = new HessianConvertor();
        }

        // Stats, scheduler and clock must all exist before storeStatSnapShort is called, since it
        // uses each of them to schedule the task.
        stats = new StoreStats();
        // A single thread serves the pool, which runs only the snapshot task.
        scheduler = new SchedulerThreadPool(1);
        time = SystemTime.INSTANCE;
        storeStatSnapShort(stats);
    }

    /**
     * Executor whose threads are daemons, so the periodic snapshot task does not keep the JVM
     * alive at shutdown; each thread is named after the class of the Runnable the pool hands to
     * the factory.
     */
    private static class SchedulerThreadPool extends ScheduledThreadPoolExecutor {
        public SchedulerThreadPool(int numThreads) {
            super(numThreads, new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setDaemon(true);
                    thread.setName(r.getClass().getName());
                    return thread;
                }
            });
        }
    }

    /**
     * Schedules a task that logs the shared stats every monitorPeriodSec seconds, starting at the
     * aligned time computed below, or at once if that time has passed.
     */
    private void storeStatSnapShort(final StoreStats stats) {

        // Local class so the task can read tairManager and namespace from this manager while
        // holding its own reference to the stats.
        class StoreStatSnapShort implements Runnable {
            private StoreStats stats;

            StoreStatSnapShort(StoreStats stats) {
                this.stats = stats;
            }

            @Override
            public void run() {

                // Each snapshot writes one line per tracked kind in the form name(count,average
                // ms,throughput); no line is written unless the digest logger is at info level.
                if (tair_digest_logger.isInfoEnabled()) {
                    tair_digest_logger.info(new StringBuilder("[PutInfo_").append(tairManager.getGroupName()).append("_")
                            .append(namespace).append("(").append(stats.getCount(Tracked.PUT)).append(",")
                            .append(stats.getAvgTimeInMs(Tracked.PUT)).append(",")
                            .append(stats.getThroughput(Tracked.PUT)).append(")]").toString());

                    tair_digest_logger.info(new StringBuilder("[GetInfo_").append(tairManager.getGroupName()).append("_")
                            .append(namespace).append("(").append(stats.getCount(Tracked.GET)).append(",")
                            .append(stats.getAvgTimeInMs(Tracked.GET)).append(",")
                            .append(stats.getThroughput(Tracked.GET)).append(")]").toString());

                    tair_digest_logger.info(new StringBuilder("[DelInfo_").append(tairManager.getGroupName()).append("_")
                            .append(namespace).append("(").append(stats.getCount(Tracked.DELETE)).append(",")
                            .append(stats.getAvgTimeInMs(Tracked.DELETE)).append(",")
                            .append(stats.getThroughput(Tracked.DELETE)).append(")]").toString());
                    // The hit line is written only after at least one GET, so the ratio never
                    // divides by zero. Hit rate is 1 - NOHIT/GET: with 200 GETs and 50 misses it
                    // logs (0,50,0.75).
                    if (stats.getCount(Tracked.GET) != 0) {
                        tair_digest_logger.info(new StringBuilder("[CacheHitInfo_").append(tairManager.getGroupName())
                                .append("_").append(namespace).append("(0,").append(stats.getCount(Tracked.NOHIT))
                                .append(",")
                                .append(1 - 1.0F * stats.getCount(Tracked.NOHIT) / stats.getCount(Tracked.GET))
                                .append(")]").toString());
                    }
                    // Only the exception count carries data here; the two leading zeros keep the
                    // same three-field layout as the other lines.
                    tair_digest_logger.info(new StringBuilder("[ExceptionInfo_").append(tairManager.getGroupName())
                            .append("_").append(namespace).append("(0,0,")
                            .append(stats.getCount(Tracked.EXCEPTION)).append(")]").toString());
                }
            }
        }
        // Builds today's midnight plus monitorPeriodSec seconds as the first run time; adding zero
        // days leaves the date unchanged.
        GregorianCalendar cal = new GregorianCalendar();

        cal.add(Calendar.DAY_OF_YEAR, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        // The calendar is lenient by default, so a period above 59 rolls into minutes: 90 gives
        // 00:01:30.
        cal.set(Calendar.SECOND, monitorPeriodSec);
        cal.set(Calendar.MILLISECOND, 0);
        Date startTime = cal.getTime();
        // With the default period of 1 the start is 00:00:01 today, nearly always already past, so
        // Math.max turns the negative delay into 0 and the task starts at once, then repeats every
        // 1000 ms. A period of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException.
        scheduler.scheduleAtFixedRate(new StoreStatSnapShort(stats),
                Math.max(0, startTime.getTime() - time.getMilliseconds()), monitorPeriodSec * 1000L,
                TimeUnit.MILLISECONDS);

    }

    @Override
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Passes value, defaultValue and expireTime straight to the client's decr and returns its
     * Result unchanged. A disabled cache or null key gives INVALIDARG, and a key the convertor
     * cannot serialise gives SERIALIZEERROR; no stats are recorded in any case.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Result<Integer> decr(Object key, int value, int defaultValue, int expireTime) {
        Result<Integer> rv = null;
        if (!isCacheEnabled()) {
            return new Result<Integer>(ResultCode.INVALIDARG);
        }
        if (key == null) {
            return new Result<Integer>(ResultCode.INVALIDARG);
        }
        // Elapsed time is measured in nanoseconds and logged in whole milliseconds: 2,500,000 ns
        // logs as 2.
        long start = System.nanoTime();
        try {
            rv = tairManager.decr(namespace, convertor.convertKey(key), value, defaultValue, expireTime);
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Decr(").append(namespace).append(",").append(key)
                        .append(",").append(rv.getRc().getCode()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
        } catch (TairCacheException e) {
            logger.error(e.getMessage());
            rv = new Result<Integer>(ResultCode.SERIALIZEERROR);
        }
        return rv;
    }

    /**
     * Mirrors decr with the client's incr call: same argument checks, same SERIALIZEERROR on a key
     * conversion failure, and no stats.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Result<Integer> incr(Object key, int value, int defaultValue, int expireTime) {
        Result<Integer> rv = null;
        if (!isCacheEnabled()) {
            return new Result<Integer>(ResultCode.INVALIDARG);
        }
        if (key == null) {
            return new Result<Integer>(ResultCode.INVALIDARG);
        }
        long start = System.nanoTime();
        try {
            rv = tairManager.incr(namespace, convertor.convertKey(key), value, defaultValue, expireTime);
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Incr(").append(namespace).append(",").append(key)
                        .append(",").append(rv.getRc().getCode()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
        } catch (TairCacheException e) {
            logger.error(e.getMessage());
            rv = new Result<Integer>(ResultCode.SERIALIZEERROR);
        }
        return rv;
    }

    /**
     * Reads with expire 0, which takes the plain get path in the two-argument form.
     */
    @Override
    public Object getObject(Object key) {
        return getObject(key, 0);
    }

    /**
     * Returns the deserialised value or null. Null covers a disabled cache, a null key, a miss, an
     * expired entry, a server error and a conversion failure alike, so callers cannot tell them
     * apart.
     */
    @Deprecated
    public Object getObject(Object key, int expire) {
        Object obj = null;
        if (!isCacheEnabled()) {
            return obj;
        }
        if (key == null) {
            return obj;
        }

        long start = System.nanoTime();
        try {
            Result<DataEntry> result = null;
            // Only a positive expire uses the client call that also takes an expire time; 0 or a
            // negative value reads without it.
            if (expire > 0) {
                result = tairManager.get(namespace, convertor.convertKey(key), expire);
            } else {
                result = tairManager.get(namespace, convertor.convertKey(key));
            }
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Get(").append(namespace).append(",").append(key)
                        .append(",").append(result.getRc().getCode()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
            if (result.isSuccess()) {
                DataEntry entry = result.getValue();
                // A successful call with no entry counts as both a GET and a NOHIT, so empty reads
                // lower the logged hit rate.
                if (entry != null) {
                    Object val = entry.getValue();
                    // The cast expects the stored value as a byte array before it is deserialised.
                    obj = convertor.bytes2Object((byte[]) val);
                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                } else {
                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                    stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                }
            } else {
                // A failed call counts as a NOHIT but not a GET. Only codes other than DATAEXPIRED
                // are logged and counted as exceptions, so expired data is treated as an ordinary
                // miss.
                stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                if (result.getRc() != ResultCode.DATAEXPIRED) {
                    logger.error(result.getRc().getMessage());
                    stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                }
            }

        } catch (TairCacheException e) {
            // Conversion failures count as both an exception and a miss, and the method still
            // returns null.
            logger.error(e.getMessage());
            stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
            stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
        }
        return obj;
    }

    /**
     * Batch read without expire; delegates to the two-argument form.
     */
    @SuppressWarnings("unchecked")
    public List<DataEntry> mgetObject(List<? extends Object> keys) {
        return mgetObject(keys, 0);
    }

    /**
     * Converts every key, fetches them in one call and returns entries with key and value
     * deserialised. A disabled cache or null or empty keys return null, while a failed or throwing
     * fetch returns an empty list, so callers must handle both.
     */
    @SuppressWarnings("unchecked")
    public List<DataEntry> mgetObject(List<? extends Object> keys, int expire) {
        List<DataEntry> result = new ArrayList<DataEntry>();
        List<Object> convertorkey = new ArrayList<Object>();
        if (!isCacheEnabled()) {
            return null;
        }

        if (keys == null || keys.size() <= 0) {
            return null;
        }

        long start = System.nanoTime();
        try {

            // Key conversion runs before any server call, so one unconvertible key sends the whole
            // batch to the catch block and an empty result.
            for (int i = 0; i < keys.size(); i++) {
                convertorkey.add(convertor.convertKey(keys.get(i)));
            }

            Result<List<DataEntry>> resulttmp = tairManager.mget(namespace, convertorkey);
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Get(").append(namespace).append(",")
                        .append("key count:").append(convertorkey.size()).append(" result count:")
                        .append(resulttmp.getValue() == null ? 0 : resulttmp.getValue().size())
                        .append(",").append(resulttmp.getRc().getCode())
                        .append(",").append(resulttmp.getRc().getMessage()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
            // PARTSUCC is accepted like success, so the returned list may hold fewer entries than
            // keys were asked for; its order follows the client's list, not the keys list.
            if (resulttmp.isSuccess() || resulttmp.getRc() == ResultCode.PARTSUCC) {

                List<DataEntry> entry = resulttmp.getValue();
                if (entry != null && entry.size() > 0) {
                    for (int i = 0; i < entry.size(); i++) {
                        // Both key and value come back as byte arrays and are deserialised before
                        // being wrapped in a new DataEntry.
                        result.add(new DataEntry(convertor.keybytes2Object((byte[]) entry.get(i).getKey()), convertor
                                .bytes2Object((byte[]) entry.get(i).getValue())));
                    }
                    // One GET is recorded per batch call, not per key, so a batch read weighs the
                    // same as a single read in the stats.
                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                } else {

                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                    stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                }
            } else {
                // 过滤掉数据过期的
                stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                if (resulttmp.getRc() != ResultCode.DATAEXPIRED) {
                    logger.error(resulttmp.getRc().getMessage());
                    stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                }
            }

        } catch (TairCacheException e) {
            logger.error(e.getMessage());
            stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
            stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);

        }
        return result;

    }

    /**
     * Returns the client's Result itself, so the caller keeps the entry's version information,
     * with the value inside replaced by its deserialised form. A disabled cache or null key gives
     * INVALIDARG, and a conversion failure gives SERIALIZEERROR.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Result<DataEntry> getObjectWithVersionInfo(Object key) {
        Result<DataEntry> result = null;
        DataEntry entry = null;
        if (!isCacheEnabled()) {
            return new Result<DataEntry>(ResultCode.INVALIDARG);
        }
        if (key == null) {
            return new Result<DataEntry>(ResultCode.INVALIDARG);
        }

        long start = System.nanoTime();
        try {
            result = tairManager.get(namespace, convertor.convertKey(key));
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Get(").append(namespace).append(",").append(key)
                        .append(",").append(result.getRc().getCode()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
            if (result.isSuccess()) {
                entry = result.getValue();
                if (entry != null) {
                    Object val = entry.getValue();
                    val = convertor.bytes2Object((byte[]) val);
                    // The entry is changed in place, so the returned result already holds the
                    // object rather than the raw bytes.
                    entry.setValue(val);
                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                } else {
                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                    stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                }
            } else {
                stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                if (result.getRc() != ResultCode.DATAEXPIRED) {
                    logger.error(result.getRc().getMessage());
                    stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                }
            }
        } catch (TairCacheException e) {
            stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
            logger.error(e.getMessage());
            stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
            return new Result<DataEntry>(ResultCode.SERIALIZEERROR);
        }

        return result;
    }

    /**
     * Throwing form of getObject with no expire.
     */
    @Override
    public Object getObjectException(Object key) throws TairCacheException {
        return getObjectException(key, 0);
    }

    /**
     * Unlike getObject, key conversion errors and server errors other than DATAEXPIRED reach the
     * caller as TairCacheException. A disabled cache, a null key, a miss and expired data all
     * return null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object getObjectException(Object key, int expire) throws TairCacheException {
        Object obj = null;
        if (!isCacheEnabled()) {
            return obj;
        }
        if (key == null) {
            return obj;
        }
        long start = System.nanoTime();
        Result<DataEntry> result = null;
        if (expire > 0) {
            result = tairManager.get(namespace, convertor.convertKey(key), expire);
        } else {
            result = tairManager.get(namespace, convertor.convertKey(key));
        }
        if (tairOperationLogger.isInfoEnabled()) {
            tairOperationLogger.info(new StringBuilder("[Get(").append(namespace).append(",").append(key).append(",")
                    .append(result.getRc().getCode()).append(",").append((System.nanoTime() - start) / 1000000)
                    .append(")]").toString());
        }
        if (result.isSuccess()) {
            DataEntry entry = result.getValue();
            if (entry != null) {
                // GET is recorded before deserialisation here, so a value whose conversion throws
                // still counts as a GET, and that exception leaves the method without an EXCEPTION
                // count.
                stats.recordTime(Tracked.GET, System.nanoTime() - start);
                Object val = entry.getValue();
                obj = convertor.bytes2Object((byte[]) val);
            } else {
                stats.recordTime(Tracked.GET, System.nanoTime() - start);
                stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
            }
        } else {
            // An expired entry returns null without being counted as a miss or an exception.
            if (result.getRc() != ResultCode.DATAEXPIRED) {
                logger.error(result.getRc().getMessage());
                stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                throw new TairCacheException(result.getRc().getMessage());
            }
        }
        return obj;
    }

    /**
     * Delegates to the deprecated getObject(key, expire), so a non-positive expire reads without
     * an expire time.
     */
    @Override
    public Object getObjectWithExpire(Object key, int expire) {
        return getObject(key, expire);
    }

    /**
     * The shorter overloads fill in version 0 and, for this form, expire 0 before calling the full
     * putObjectModifyDate.
     */
    public ResultCode putObjectModifyDate(Object key, Object data, long modifyTime) {
        return putObjectModifyDate(key, data, modifyTime, 0, 0);
    }

    public ResultCode putObjectModifyDate(Object key, Object data, long modifyTime, int expireTime) {
        return putObjectModifyDate(key, data, modifyTime, 0, expireTime);
    }

    /**
     * Writes through the client's putModifyDate with the caller's modify time and version, and
     * returns the client's code. A disabled cache, a null key or data, or a negative modifyTime
     * gives INVALIDARG; a conversion failure gives SERIALIZEERROR.
     */
    public ResultCode putObjectModifyDate(Object key,	Object data,long modifyTime,
    		int version,int expireTime) {
        ResultCode rc = null;
        if (!isCacheEnabled()) {
            return ResultCode.INVALIDARG;
        }
        if (key == null || data == null || modifyTime<0) {
            return ResultCode.INVALIDARG;
        }
        long start = System.nanoTime();
        try {
            rc = tairManager.putModifyDate(namespace, convertor.convertKey(key), convertor.convertData(data),
            		modifyTime,version,expireTime);
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Put(").append(namespace).append(",").append(key)
                        .append(",").append(expireTime).append(",").append(rc.getCode()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
            // Only success counts as PUT. A version error and every other failure count as
            // EXCEPTION and log the key; the version case logs a fixed reason instead of the
            // code's message.
            if (rc.isSuccess()) {
                stats.recordTime(Tracked.PUT, System.nanoTime() - start);
            } else if (ResultCode.VERERROR.equals(rc)) {

                stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                logger.error(new StringBuilder("cache: method=put_error,reason=").append("version_error").append(",key=")
                        .append(key).toString());

            } else {
                stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                logger.error(new StringBuilder("cache: method=put_error,reason=").append(rc.getMessage()).append(",key=")
                        .append(key).toString());

            }
            return rc;
        } catch (TairCacheException e) {
            logger.error(e.getMessage());
            stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
            return ResultCode.SERIALIZEERROR;
        }
    }
    /**
     * Writes with expire 0 through putObjectWithExpire.
     */
    @Override
    public boolean putObject(Object key, Object data) {
        return putObjectWithExpire(key, data, 0);
    }

    @Override
    public boolean putObjectWithExpire(Object key, Object data, int expire) {
        boolean success = false;
        if (!isCacheEnabled()) {
            return false;
        }
        if (key == null || data == null) {
            return false;
        }
        ResultCode rc;
        long start = System.nanoTime();
        try {
            rc = tairManager.put(namespace, convertor.convertKey(key), convertor.convertData(data), 0, expire);
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Put(").append(namespace).append(",").append(key)
                        .append(",").append(expire).append(",").append(rc.getCode()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
            if (rc.isSuccess()) {
                success = true;
                stats.recordTime(Tracked.PUT, System.nanoTime() - start);
            } else if (ResultCode.VERERROR.equals(rc)) {

                stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                logger.error(new StringBuilder("cache: method=put_error,reason=").append("version_error").append(
                        ",key=").append(key).toString());

            } else {
                stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                logger.error(new StringBuilder("cache: method=put_error,reason=").append(rc.getMessage()).append(
                        ",key=").append(key).toString());

            }
        } catch (TairCacheException e) {
            logger.error(e.getMessage());
            stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
        }
        return success;
    }

    /**
     * Passes the caller's version through and returns the client's code as is. Failures count as
     * EXCEPTION, but unlike putObjectWithExpire only conversion failures are logged.
     */
    @Override
    public ResultCode putObjectExpireResultCode(Object key, Object data, int version, int expire) {
        ResultCode rc = null;
        if (!isCacheEnabled()) {
            return ResultCode.INVALIDARG;
        }
        if (key == null || data == null) {
            return ResultCode.INVALIDARG;
        }
        long start = System.nanoTime();
        try {
            rc = tairManager.put(namespace, convertor.convertKey(key), convertor.convertData(data), version, expire);
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Put(").append(namespace).append(",").append(key)
                        .append(",").append(version).append(",").append(expire).append(",").append(rc.getCode())
                        .append(",").append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
            if (rc.isSuccess()) {
                stats.recordTime(Tracked.PUT, System.nanoTime() - start);
            } else {
                stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
            }
        } catch (TairCacheException e) {
            logger.error(e.getMessage());
            stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
            return ResultCode.SERIALIZEERROR;
        }
        return rc;
    }

    /**
     * Returns true only when the client reports success. A failed delete records nothing in the
     * stats, while a conversion failure counts as EXCEPTION.
     */
    @Override
    public boolean removeObject(Object key) {
        boolean success = false;
        if (!isCacheEnabled()) {
            return false;
        }
        if (key == null) {
            return false;
        }
        long start = System.nanoTime();
        try {
            ResultCode rc = tairManager.delete(namespace, convertor.convertKey(key));
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Del(").append(namespace).append(",").append(key)
                        .append(",").append(rc.getCode()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
            if (rc.isSuccess()) {
                success = true;
                stats.recordTime(Tracked.DELETE, System.nanoTime() - start);
            }
        } catch (TairCacheException e) {
            logger.error(e.getMessage());
            stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
        }
        return success;
    }

    /**
     * Accepts the interface type but casts, so anything other than a DefaultTairManager throws
     * ClassCastException. init replaces whatever was set here with a new client.
     */
    public void setTairManager(TairManager tairManager) {
        this.tairManager = (DefaultTairManager) tairManager;
    }

    public void setTairManager(DefaultTairManager tairManager) {
        this.tairManager = tairManager;
    }

    public void setConvertor(Convertor convertor) {
        this.convertor = convertor;
    }

    public void setNamespace(int namespace) {
        this.namespace = namespace;
    }

    public void setMonitorPeriodSec(int monitorPeriodSec) {
        this.monitorPeriodSec = monitorPeriodSec;
    }

    /**
     * Each server-administration method from here to getId throws UnsupportedOperationException in
     * this implementation.
     */
    @Override
    public List<TairServerConfig> getServerConfigList() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isStandalone() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<Integer, Object> keyList(String host, int port) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remoevServer(int index, int area) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeArea(String host, int port, int area) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Boolean> removeGroupServer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Boolean> removeGroupServer(int area) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeServer(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setStandalone(boolean standalone) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getNamespace() {
        return namespace;
    }

    public TairManager getTairManager() {
        return tairManager;
    }

    /**
     * Reads the name from the client rather than the groupName field, so it needs init or
     * setTairManager to have run first.
     */
    public String getGroupName() {
        return tairManager.getGroupName();
    }

    /**
     * Reads through the client's getModifyDate, passing expire on as given, and handles results
     * like getObject: null on any miss, expiry, error or conversion failure.
     */
    public Object getModifyObject(Object key, int expire) {
        Object obj = null;
        if (!isCacheEnabled()) {
            return obj;
        }
        if (key == null) {
            return obj;
        }
        Result<DataEntry> result = null;

        long start = System.nanoTime();
        try {
            result = tairManager.getModifyDate(namespace, convertor.convertKey(key), expire);

            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Get(").append(namespace).append(",").append(key)
                        .append(",").append(result.getRc().getCode()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
            if (result.isSuccess()) {
                DataEntry entry = result.getValue();
                if (entry != null) {
                    Object val = entry.getValue();
                    obj = convertor.bytes2Object((byte[]) val);
                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                } else {
                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                    stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                }
            } else {
                stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                if (result.getRc() != ResultCode.DATAEXPIRED) {
                    logger.error(result.getRc().getMessage());
                    stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                }
            }

        } catch (TairCacheException e) {
            logger.error(e.getMessage());
            stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
            stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
        }
        return obj;
    
    }

    /**
     * Batch form built on mgetModifyDate, with the same rules as mgetObject for null returns,
     * empty lists, PARTSUCC and stats.
     */
    public List<DataEntry> mgetModifyObject(List<? extends Object> keys) {
        List<DataEntry> result = new ArrayList<DataEntry>();
        List<Object> convertorkey = new ArrayList<Object>();
        if (!isCacheEnabled()) {
            return null;
        }
        if (keys == null || keys.size() <= 0) {
            return null;
        }
        long start = System.nanoTime();
        try {
            for (int i = 0; i < keys.size(); i++) {
                convertorkey.add(convertor.convertKey(keys.get(i)));
            }

            Result<List<DataEntry>> resulttmp = tairManager.mgetModifyDate(namespace, convertorkey);
            if (tairOperationLogger.isInfoEnabled()) {
                tairOperationLogger.info(new StringBuilder("[Get(").append(namespace).append(",")
                        .append("key count:").append(convertorkey.size()).append(" result count:")
                        .append(resulttmp.getValue() == null ? 0 : resulttmp.getValue().size())
                        .append(",").append(resulttmp.getRc().getCode())
                        .append(",").append(resulttmp.getRc().getMessage()).append(",")
                        .append((System.nanoTime() - start) / 1000000).append(")]").toString());
            }
            if (resulttmp.isSuccess() || resulttmp.getRc() == ResultCode.PARTSUCC) {

                List<DataEntry> entry = resulttmp.getValue();
                if (entry != null && entry.size() > 0) {
                    for (int i = 0; i < entry.size(); i++) {
                        result.add(new DataEntry(convertor.keybytes2Object((byte[]) entry.get(i).getKey()), convertor
                                .bytes2Object((byte[]) entry.get(i).getValue())));
                    }
                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                } else {

                    stats.recordTime(Tracked.GET, System.nanoTime() - start);
                    stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                }
            } else {
                stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);
                if (resulttmp.getRc() != ResultCode.DATAEXPIRED) {
                    logger.error(resulttmp.getRc().getMessage());
                    stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
                }
            }

        } catch (TairCacheException e) {
            logger.error(e.getMessage());
            stats.recordTime(Tracked.EXCEPTION, System.nanoTime() - start);
            stats.recordTime(Tracked.NOHIT, System.nanoTime() - start);

        }
        return result;
    }

	/**
	 * Read only by init, so changing it afterwards does not affect the existing client.
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Likewise read only by init when it configures the new client.
	 */
	public void setConfigServerList(List<String> configServerList) {
		this.configServerList = configServerList;
	}

}
