/*
 * Adapts Jira custom-field operations for Jira 8.12 and later behind the CustomFieldHelperBridge
 * interface. To build searcher information, it wraps the bridge's own FieldIndexer in a private
 * delegate that implements Jira's indexer interface and converts each Lucene Document before
 * forwarding it. It caches non-null custom field providers per custom field type key in a
 * concurrent map that every caller of this component shares.
 */
package com.atlassian.rm.common.bridges.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.searchers.information.CustomFieldSearcherInformation;
import com.atlassian.jira.issue.customfields.vdi.NonNullCustomFieldProvider;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.rm.common.bridges.api.SupportedVersions;
import com.atlassian.rm.common.bridges.jira.index.FieldIndexer;
import com.atlassian.rm.common.bridges.jira.index.FieldValueRetriever;
import com.atlassian.rm.common.bridges.lucene.Document73;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.lucene.document.Document;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.common.bridges.jira.issue.fields.CustomFieldHelperBridge812")
@SupportedVersions(minInclusive = "8.12")
public class CustomFieldHelperBridge812 implements CustomFieldHelperBridge {

    /**
     * Keyed by custom field type key; each key maps to a single provider for the lifetime of this
     * component.
     */
    private final Map<String, NonNullCustomFieldProvider> nonNullCustomFieldProviders = new ConcurrentHashMap<>();

    @Override
    public List<IssueType> getAssociatedIssueTypes(final CustomField customField) {
        return customField.getAssociatedIssueTypes();
    }

    @Override
    public CustomFieldSearcherInformation createSearcherInformation(
            final CustomField field, final FieldIndexer fieldIndexer) {
        // The searcher gets a single-element indexer list holding the delegate, and the field is
        // handed over inside an AtomicReference.
        return new CustomFieldSearcherInformation(field.getId(), field.getNameKey(),
                Collections.singletonList(new FieldIndexerDelegate(fieldIndexer)), new AtomicReference<>(field));
    }

    @Override
    public NonNullCustomFieldProvider getNonNullCustomFieldProvider(
            final String customFieldTypeKey, final FieldValueRetriever retriever) {
        // The provider is built only on the first request for a key; later calls with the same key
        // return the cached provider and their retriever argument is not used.
        return nonNullCustomFieldProviders.computeIfAbsent(
                customFieldTypeKey, typeKey -> new NonNullCustomFieldProvider812(retriever));
    }

    /**
     * Each method forwards directly to the wrapped bridge indexer.
     */
    private static class FieldIndexerDelegate implements com.atlassian.jira.issue.index.indexers.FieldIndexer {

        private final FieldIndexer fieldIndexer;

        FieldIndexerDelegate(final FieldIndexer fieldIndexer) {
            this.fieldIndexer = fieldIndexer;
        }

        @Override
        public String getId() {
            return fieldIndexer.getId();
        }

        @Override
        public String getDocumentFieldId() {
            return fieldIndexer.getDocumentFieldId();
        }

        @Override
        public void addIndex(final Document doc, final Issue issue) {
            // Wraps the Lucene document in Document73 so the bridge indexer receives the bridge's
            // document type rather than Lucene's.
            fieldIndexer.addIndex(new Document73(doc), issue);
        }

        @Override
        public boolean isFieldVisibleAndInScope(final Issue issue) {
            return fieldIndexer.isFieldVisibleAndInScope(issue);
        }

        @Override
        public Boolean skipsIndexingNull() {
            // Passes the Boolean through as-is, so a null result from the wrapped indexer also
            // reaches Jira unchanged.
            return fieldIndexer.skipsIndexingNull();
        }
    }
}
