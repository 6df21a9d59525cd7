/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.alnono.roadmap.jira.common.components.links;

public class JiraIssueLinksException extends Exception {

    public JiraIssueLinksException(final String message) {
        super(message);
    }
}
