package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.config.properties.ApplicationProperties;

/**
 * Whether the issue tracker allows issues without an assignee.
 */
public class UnassignedAssignments {

    static final String ALLOW_UNASSIGNED_OPTION = "jira.option.allowunassigned";

    public static boolean isAllowed(ApplicationProperties applicationProperties) {
        return applicationProperties.getOption(ALLOW_UNASSIGNED_OPTION);
    }
}
