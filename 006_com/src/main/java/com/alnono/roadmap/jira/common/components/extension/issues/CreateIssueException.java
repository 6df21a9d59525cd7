/*
 * Checked exception that only passes its message through to Exception.
 */
package com.alnono.roadmap.jira.common.components.extension.issues;

public class CreateIssueException extends Exception
{
    public CreateIssueException(String message)
    {
        super(message);
    }
}
