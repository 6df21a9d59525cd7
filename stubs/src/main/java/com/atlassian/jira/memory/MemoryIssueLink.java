/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;

// A directed link from a source issue to a destination issue, kept in memory.
public class MemoryIssueLink implements IssueLink {

    private final Long id;
    private final Issue source;
    private final Issue destination;
    private final IssueLinkType linkType;

    public MemoryIssueLink(final Long id, final Issue source, final Issue destination, final IssueLinkType linkType) {
        this.id = id;
        this.source = source;
        this.destination = destination;
        this.linkType = linkType;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Issue getSourceObject() {
        return source;
    }

    public Issue getDestinationObject() {
        return destination;
    }

    public IssueLinkType getIssueLinkType() {
        return linkType;
    }
}
