package com.alnono.roadmap.jira.common.api.agile;

/**
 * Checked exception, so callers must declare or catch it; it may name the missing field.
 */
public class JiraAgileCustomFieldUnavailableException extends Exception {

    public JiraAgileCustomFieldUnavailableException() {
    }

    public JiraAgileCustomFieldUnavailableException(String customFieldName) {
        super(customFieldName);
    }
}
