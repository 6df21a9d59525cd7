/*
 * Spring bean serving JiraLuceneQueryUtilitiesProxy; its get() hands out the Lucene helper
 * implementation that fits the running Jira version.
 */
package com.atlassian.jpo.jira.api.lucene;

import com.atlassian.jpo.jira.api.JiraVersionAccessor;
import com.atlassian.jpo.jira.api.JiraVersionAwareSpringProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraLuceneQueryUtilitiesVersionProxy extends JiraVersionAwareSpringProxy<JiraLuceneQueryUtilities> implements JiraLuceneQueryUtilitiesProxy {

    @Autowired
    protected JiraLuceneQueryUtilitiesVersionProxy(JiraVersionAccessor jiraVersionAccessor, List<JiraLuceneQueryUtilities> beans) {
        // The base class gets the version accessor, the interface, and every
        // JiraLuceneQueryUtilities bean Spring injects.
        super(jiraVersionAccessor, JiraLuceneQueryUtilities.class, beans);
    }
}
