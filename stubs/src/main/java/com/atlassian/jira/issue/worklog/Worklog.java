/*
 * Stand-in for the host's API (com.atlassian.jira.issue.worklog.Worklog), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.worklog;

import java.util.Date;

public interface Worklog {

    Long getId();

    Date getStartDate();

    Long getTimeSpent();
}
