/*
 * Stand-in for the host's API (com.atlassian.jira.web.action.JiraWebActionSupport), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.web.action;

import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.web.ExecutingHttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

// Screens are not rebuilt: an action runs its execute and answers with a result name.
public class JiraWebActionSupport {

    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String INPUT = "input";

    public String execute() throws Exception {
        return doExecute();
    }

    protected String doExecute() throws Exception {
        return SUCCESS;
    }

    public HttpServletRequest getHttpRequest() {
        return ExecutingHttpRequest.get();
    }

    /** Formats dates as day/month/year. */
    public DateTimeFormatter getDmyDateFormatter() {
        return new DateTimeFormatter() {
            @Override
            public String format(final Date date) {
                return new SimpleDateFormat("dd/MMM/yy").format(date);
            }
        };
    }
}
