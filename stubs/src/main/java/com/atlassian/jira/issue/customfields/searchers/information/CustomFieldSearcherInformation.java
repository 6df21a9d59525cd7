/*
 * Stand-in for the host's API (com.atlassian.jira.issue.customfields.searchers.information.CustomFieldSearcherInformation), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.customfields.searchers.information;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.index.indexers.FieldIndexer;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class CustomFieldSearcherInformation {

    private final String id;
    private final String nameKey;
    private final List<? extends FieldIndexer> indexers;
    private final AtomicReference<CustomField> fieldReference;

    public CustomFieldSearcherInformation(final String id, final String nameKey, final List<? extends FieldIndexer> indexers,
            final AtomicReference<CustomField> fieldReference) {
        this.id = id;
        this.nameKey = nameKey;
        this.indexers = indexers;
        this.fieldReference = fieldReference;
    }

    public String getId() {
        return id;
    }

    public String getNameKey() {
        return nameKey;
    }

    public List<FieldIndexer> getRelatedIndexers() {
        return java.util.Collections.<FieldIndexer>unmodifiableList(indexers);
    }

    public CustomField getField() {
        return fieldReference.get();
    }
}
