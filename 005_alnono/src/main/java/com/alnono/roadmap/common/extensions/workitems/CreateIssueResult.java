package com.alnono.roadmap.common.extensions.workitems;

/**
 * The id and key of a created issue.
 */
public interface CreateIssueResult {

    String getIssueId();

    String getIssueKey();
}
