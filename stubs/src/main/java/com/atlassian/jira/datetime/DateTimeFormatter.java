/*
 * Stand-in for the host's API (com.atlassian.jira.datetime.DateTimeFormatter), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.datetime;

import java.util.Date;

public interface DateTimeFormatter {

    String format(Date date);
}
