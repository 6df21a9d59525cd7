/*
 * Supplies Jira's configured default time zone, falling back to the JVM default, and shifts dates
 * by a zone's offset.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.component.ComponentAccessor;

import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraTimeZoneUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraTimeZoneUtil.class);

    public static TimeZone getJiraDefaultTimeZone() {
        try {
            String jiraTimeZone = ComponentAccessor.getApplicationProperties().getString("jira.default.timezone");
            TimeZone timeZone;
            if (jiraTimeZone != null) {
                // TimeZone.getTimeZone returns GMT for an unrecognised id rather than failing.
                timeZone = TimeZone.getTimeZone(jiraTimeZone);
            } else {
                timeZone = TimeZone.getDefault();
            }
            return timeZone;
        } catch (Exception ex) {
            LOGGER.warn("Failed to extract JIRA default timezone. Using system time zone instead.", ex);
            return TimeZone.getDefault();
        }
    }

    public static Date removeTimeZoneOffset(Date date, TimeZone timeZone) {
        if (date == null) {
            return null;
        }

        long time = date.getTime();
        // Subtracts the offset in effect at that instant, daylight saving included. For example,
        // with a zone at UTC+2, 12:00 UTC becomes 10:00 UTC. A null date returns null.
        time -= timeZone.getOffset(time);
        return new Date(time);
    }

}
