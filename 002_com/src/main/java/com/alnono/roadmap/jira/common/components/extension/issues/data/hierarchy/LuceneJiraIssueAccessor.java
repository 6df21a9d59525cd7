/*
 * Spring component that holds the Jira services needed for an index-based hierarchy lookup and
 * passes them, together with the issues index searcher, to LuceneHierarchyResult.extract.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.search.SearchProviderFactory;
import com.atlassian.jpo.jira.api.lucene.JiraLuceneQueryUtilitiesProxy;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.Set;

import org.apache.lucene.search.IndexSearcher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LuceneJiraIssueAccessor {

    private final SearchProviderFactory searchProviderFactory;
    private final CustomFields customFields;
    private final StatusManager statusManager;
    private final InfoExtension infoExtension;
    private final ApplicationProperties applicationProperties;
    private final FieldManager fieldManager;
    private final JiraLuceneQueryUtilitiesProxy jiraLuceneQueryUtilities;


    /**
     * Spring injects every dependency through this constructor; each is kept in a final field and
     * stays unchanged for the component's lifetime.
     */
    @Autowired
    public LuceneJiraIssueAccessor(SearchProviderFactory searchProviderFactory, CustomFields customFields,
                                   StatusManager statusManager, InfoExtension infoExtension, ApplicationProperties applicationProperties,
                                   FieldManager fieldManager, JiraLuceneQueryUtilitiesProxy jiraLuceneQueryUtilities) {
        this.searchProviderFactory = searchProviderFactory;
        this.customFields = customFields;
        this.statusManager = statusManager;
        this.infoExtension = infoExtension;
        this.applicationProperties = applicationProperties;
        this.fieldManager = fieldManager;
        this.jiraLuceneQueryUtilities = jiraLuceneQueryUtilities;
    }

    /**
     * Package-private entry point. Each call gets a searcher from the search provider factory and
     * builds a new result, so nothing is cached between calls. The given keys are matched against
     * the issue key field, while the returned maps are keyed by issue id. Exceptions from the
     * search or from the result building propagate to the caller.
     */
    IssueHierarchyResult retrieveFullHierarchy(Set<String> jpoKeys) throws Exception {
        IndexSearcher indexSearcher = searchProviderFactory.getSearcher("issues");
        return LuceneHierarchyResult.extract(indexSearcher, fieldManager, jiraLuceneQueryUtilities, customFields, statusManager, infoExtension, applicationProperties, jpoKeys);
    }
}
