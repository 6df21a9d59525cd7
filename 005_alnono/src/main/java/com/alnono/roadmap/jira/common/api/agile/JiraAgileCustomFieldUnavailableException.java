package com.alnono.roadmap.jira.common.api.agile;

/**
 * Checked exception with no message or fields, so callers must declare or catch it.
 */
public class JiraAgileCustomFieldUnavailableException extends Exception {
}
