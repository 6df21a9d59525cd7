/*
 * Formats each Log4j event as one line of JSON. Log4j calls the static factory with the configured
 * charset and configuration. The constructor prepares an inner pattern layout that renders only
 * the message, plus a Gson writer. toSerializable then collects the event time, thread, level,
 * logger and message, together with fixed tag and service-id values, into a map that Gson
 * serialises.
 */
package com.atlassian.jpo.calc.logging;

import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

@Plugin(name = "MicrosJsonLayout", category = "Core", elementType = "layout", printObject = true)
public class MicrosJsonLayout extends AbstractStringLayout
{

    private final Gson gson;
    private final Layout innerLayout;
    /**
     * Joda's ISO formatter prints the date, the time with milliseconds and the zone offset, using
     * the formatter's default zone.
     */
    private final DateTimeFormatter TIME_FORMAT = ISODateTimeFormat.dateTime();

    protected MicrosJsonLayout(final Charset charset, final Configuration config)
    {
        // No header or footer is passed, so nothing is written around the stream of records.
        super(charset, null, null);
        // The "%m" pattern renders only the formatted message, so the "message" field carries no
        // timestamp, level or logger prefix; those go in their own keys.
        innerLayout = PatternLayout.createLayout("%m", config, null, charset, true, false, null, null);
        gson = new GsonBuilder().create();
    }

    @PluginFactory
    public static MicrosJsonLayout createLayout(@PluginAttribute(value = "charset", defaultString = "UTF-8") final Charset charset, @PluginConfiguration final Configuration config)
    {
        return new MicrosJsonLayout(charset, config);
    }

    @Override
    public String toSerializable(final LogEvent logEvent)
    {

        // A HashMap keeps no fixed key order, so readers of this JSON must look fields up by key,
        // not by position.
        final Map<String, Object> entry = Maps.newHashMap();

        entry.put("@timestamp", TIME_FORMAT.print(logEvent.getTimeMillis()));
        entry.put("tag", "micros.application");
        entry.put("micros_service_id", "jpo-calculation-service");
        entry.put("thread", logEvent.getThreadName());
        entry.put("level", logEvent.getLevel().name());
        entry.put("logger", logEvent.getLoggerName());
        entry.put("message", this.innerLayout.toSerializable(logEvent));

        // Each record ends with CRLF, so every event is exactly one line of output.
        return String.format("%s\r\n", gson.toJson(entry));
    }

    @Override
    public Map<String, String> getContentFormat()
    {
        return null;
    }
}
