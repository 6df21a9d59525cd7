package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.config.properties.ApplicationProperties;

/**
 * The time tracking settings of the issue tracker.
 */
public class TimeTracking {

    static final String TIME_TRACKING_OPTION = "jira.option.timetracking";
    static final String LEGACY_MODE_OPTION = "jira.timetracking.estimates.legacy.behaviour";

    public static boolean isEnabled(ApplicationProperties applicationProperties) {
        return applicationProperties.getOption(TIME_TRACKING_OPTION);
    }

    /**
     * In legacy mode the original and the remaining estimate are kept together.
     */
    public static boolean isLegacyMode(ApplicationProperties applicationProperties) {
        return applicationProperties.getOption(LEGACY_MODE_OPTION);
    }
}
