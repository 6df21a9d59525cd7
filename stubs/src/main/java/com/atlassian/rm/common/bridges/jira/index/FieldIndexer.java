/*
 * Stand-in for the host's API (com.atlassian.rm.common.bridges.jira.index.FieldIndexer), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.rm.common.bridges.jira.index;

import com.atlassian.jira.issue.Issue;
import com.atlassian.rm.common.bridges.lucene.Document73;

public interface FieldIndexer {

    String getId();

    String getDocumentFieldId();

    void addIndex(Document73 doc, Issue issue);

    boolean isFieldVisibleAndInScope(Issue issue);

    Boolean skipsIndexingNull();
}
