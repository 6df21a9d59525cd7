/*
 * Carries the outcome of an issue search in final fields set once by the constructor: the issues
 * found, a separate result size, and two flags telling whether Jira Agile or its story points
 * field could not be used.
 */
package com.alnono.roadmap.common.extensions.workitems;

import java.util.List;

/**
 * Holding only data scheduling relevant information.
 *
 */
public class IssueSearchResult implements IIssueSearchResult {

    private final List<IIssueData> issues;

    private final long resultSize;

    private final boolean jiraAgileUnavailable;

    private final boolean storyPointsFieldUnavailable;

    public IssueSearchResult(List<IIssueData> issues, long resultSize, boolean jiraAgileUnavailable,
                             boolean storyPointsFieldUnavailable) {
        // The list is stored as given, not copied, so later changes by the caller show through
        // getIssues.
        this.issues = issues;
        this.resultSize = resultSize;
        this.jiraAgileUnavailable = jiraAgileUnavailable;
        this.storyPointsFieldUnavailable = storyPointsFieldUnavailable;
    }

    @Override
    public List<IIssueData> getIssues() {
        return issues;
    }

    @Override
    public long getResultSize() {
        return resultSize;
    }

    @Override
    public boolean isJiraAgileUnavailable() {
        return jiraAgileUnavailable;
    }

    @Override
    public boolean isStoryPointsFieldUnavailable() {
        return storyPointsFieldUnavailable;
    }
}
