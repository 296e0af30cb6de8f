/*
 * info returns without logging when the logger's INFO level is off; error passes the message and
 * throwable to log4j every time.
 */
package com.tordavan.platform.common.utils;

import org.apache.log4j.Logger;

/**
 * Log helpers.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void info(Logger logger, String message) {
        if (logger.isInfoEnabled()) {
            logger.info(message);
        }
    }

    public static void error(Logger logger, String message, Throwable e) {
        logger.error(message, e);
    }
}
