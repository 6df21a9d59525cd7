package com.alnono.util;

import com.atlassian.pocketknife.api.logging.Log;

import java.util.Collection;
import java.util.Map;

/**
 * Debug logging that costs nothing unless debug is enabled: the message is only formatted (and
 * the arguments' toString only called) when the logger logs at debug level.
 */
public abstract class LogUtil
{

    private LogUtil()
    {
    }

    /**
     * Logs a printf-style message at debug level.
     */
    public static void debug(Log logger, String message, Object... args)
    {
        if (logger.isDebugEnabled()) {
            logger.debug(message, args);
        }
    }

    /**
     * Like {@link #debug(Log, String, Object...)}, but writes each element of a collection (or
     * entry of a map) argument on its own line.
     */
    public static void debugCollection(Log logger, String message, Object... args)
    {
        if (!logger.isDebugEnabled()) {
            return;
        }
        Object[] formatted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            formatted[i] = toLines(args[i]);
        }
        logger.debug(message, formatted);
    }

    private static Object toLines(Object arg)
    {
        Iterable<?> elements;
        if (arg instanceof Collection) {
            elements = (Collection<?>) arg;
        } else if (arg instanceof Map) {
            elements = ((Map<?, ?>) arg).entrySet();
        } else {
            return arg;
        }
        StringBuilder builder = new StringBuilder("[");
        for (Object element : elements) {
            builder.append("\n\t").append(element);
        }
        return builder.append("\n]").toString();
    }
}
