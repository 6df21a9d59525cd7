/*
 * Resolves the time zone Jira is configured with, and shifts Date instants forward or back by a
 * zone's UTC offset.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.config.properties.ApplicationProperties;

import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraTimeZoneUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraTimeZoneUtil.class);

    /**
     * Reads the JIRA default time zone from the application properties,
     * falling back to the system time zone if it is not set or cannot be read.
     */
    public static TimeZone getJiraDefaultTimeZone(ApplicationProperties applicationProperties) {
        try {
            String jiraTimeZone = applicationProperties.getString("jira.default.timezone");
            TimeZone timeZone;
            // A non-null id goes to TimeZone.getTimeZone, which gives GMT for an id it does not
            // recognise rather than the system zone; only a missing property falls back to the
            // system default.
            if (jiraTimeZone != null) {
                timeZone = TimeZone.getTimeZone(jiraTimeZone);
            } else {
                timeZone = TimeZone.getDefault();
            }
            return timeZone;
        }
        catch (Exception ex) {
            // Any exception while reading the property ends here, so callers always receive a
            // zone.
            LOGGER.warn("Failed to extract JIRA default timezone. Using system time zone instead.", ex);
            return TimeZone.getDefault();
        }
    }

    /**
     * Subtracts the zone's offset at the given instant. Example: in a UTC+2 zone the offset is
     * 7,200,000 ms, so 12:00 UTC becomes 10:00 UTC. Null input returns null.
     */
    public static Date removeTimeZoneOffset(Date date, TimeZone timeZone) {
        if (date == null)
            return null;

        long time = date.getTime();
        time -= timeZone.getOffset(time);
        return new Date(time);
    }

    /**
     * The inverse shift: 10:00 UTC in a UTC+2 zone becomes 12:00 UTC. The offset is taken at the
     * input instant, so near a daylight saving change the two methods need not cancel exactly.
     */
    public static Date addTimeZoneOffset(Date date, TimeZone timeZone) {
        if (date == null)
            return null;

        long time = date.getTime();
        time += timeZone.getOffset(time);
        return new Date(time);
    }

}
