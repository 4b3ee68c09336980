/*
 * One static TraceLogger is shared by every caller. setBizType can only be called from inside this
 * package, and it changes the prefix of every line logged after it. Until it runs, the prefix is
 * empty.
 */
package com.alipay.mobile.common.logging.api;

import com.alipay.mobile.bqcscanservice.Logger;

/**
 * Hands out the trace logger, which passes its lines on to Logger. Once MPLoggerInside.init has
 * run, each line starts with the business type.
 */
public class LoggerFactory {

    private static final TraceLogger traceLogger = new TraceLogger();

    public static TraceLogger getTraceLogger() {
        return traceLogger;
    }

    static void setBizType(BizType bizType) {
        traceLogger.bizType = bizType;
    }

    public static class TraceLogger {
        /**
         * Volatile, so a type set on one thread is seen by threads that are already logging.
         */
        private volatile BizType bizType;

        public void warn(String tag, String msg, Throwable t) {
            Logger.w(tag, prefix(), msg, ": ", t);
        }

        public void error(String tag, String msg) {
            Logger.e(tag, prefix(), msg);
        }

        private String prefix() {
            // Read once into a local so the null check and the string use the same value. For SCAN
            // the prefix is "[SCAN] ".
            BizType biz = bizType;
            return biz == null ? "" : "[" + biz + "] ";
        }
    }
}
