/*
 * Stand-in for the host platform's logging API (pocketknife), which no registry serves.
 * Formats printf-style messages and hands them on to slf4j.
 */
package com.atlassian.pocketknife.api.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {

    public enum LogLevel { TRACE, DEBUG, INFO, WARN, ERROR }

    private final Logger logger;

    private Log(Logger logger) {
        this.logger = logger;
    }

    public static Log with(Class<?> clazz) {
        return new Log(LoggerFactory.getLogger(clazz));
    }

    public static Log with(String name) {
        return new Log(LoggerFactory.getLogger(name));
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void trace(String message, Object... args) {
        if (logger.isTraceEnabled()) logger.trace(format(message, args));
    }

    public void debug(String message, Object... args) {
        if (logger.isDebugEnabled()) logger.debug(format(message, args));
    }

    public void info(String message, Object... args) {
        if (logger.isInfoEnabled()) logger.info(format(message, args));
    }

    public void warn(String message, Object... args) {
        logger.warn(format(message, args), thrown(args));
    }

    public void error(String message, Object... args) {
        logger.error(format(message, args), thrown(args));
    }

    /** A trailing throwable among the arguments, whose trace goes with the message. */
    private static Throwable thrown(Object... args) {
        Object last = args == null || args.length == 0 ? null : args[args.length - 1];
        return last instanceof Throwable ? (Throwable) last : null;
    }

    /** Logs the message as an error and the exception's trace at debug level. */
    public void errorDebug(Throwable throwable, String message, Object... args) {
        logger.error(format(message, args) + ": " + throwable);
        logger.debug(throwable.getMessage(), throwable);
    }

    public void exception(Throwable throwable) {
        exception(throwable, LogLevel.ERROR);
    }

    public void exception(Throwable throwable, LogLevel level) {
        String message = String.valueOf(throwable.getMessage());
        switch (level) {
            case TRACE: logger.trace(message, throwable); break;
            case DEBUG: logger.debug(message, throwable); break;
            case INFO: logger.info(message, throwable); break;
            case WARN: logger.warn(message, throwable); break;
            default: logger.error(message, throwable);
        }
    }

    /** Raises this logger to INFO where log4j 2 is the backend; a no-op otherwise. */
    public void setInfoLogLevel() {
        org.apache.logging.log4j.Logger backend = org.apache.logging.log4j.LogManager.getLogger(logger.getName());
        if (backend instanceof org.apache.logging.log4j.core.Logger) {
            ((org.apache.logging.log4j.core.Logger) backend).setLevel(org.apache.logging.log4j.Level.INFO);
        }
    }
}
