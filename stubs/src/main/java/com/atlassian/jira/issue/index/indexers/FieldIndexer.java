/*
 * Stand-in for the host's API (com.atlassian.jira.issue.index.indexers.FieldIndexer), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.index.indexers;

import com.atlassian.jira.issue.Issue;

import org.apache.lucene.document.Document;

public interface FieldIndexer {

    String getId();

    String getDocumentFieldId();

    void addIndex(Document doc, Issue issue);

    boolean isFieldVisibleAndInScope(Issue issue);

    Boolean skipsIndexingNull();
}
