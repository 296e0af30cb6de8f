package com.tordavan.platform.common.configration;

import org.apache.log4j.Logger;

/**
 * The named log4j loggers of the cache components.
 */
public interface DirectiveLogger {

    /** Stats digest of the Tair cache **/
    Logger tair_digest_logger  = Logger.getLogger("tair_digest_logger");

    /** One line per Tair cache call **/
    Logger tairOperationLogger = Logger.getLogger("tairOperationLogger");

    /** Local cache initialisation and refresh **/
    Logger cachelog            = Logger.getLogger("cachelog");
}
