/*
 * Provides a custom-field helper bridge that reports no associated issue types for any custom
 * field. Each get() call creates a new anonymous bridge. Each getAssociatedIssueTypes call returns
 * a fresh, empty, mutable list, so a caller that adds to it does not affect later results.
 */
package com.alnono.roadmap.testserver.extensions;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jpo.jira.api.issue.fields.CustomFieldHelperBridge;
import com.atlassian.jpo.jira.api.issue.fields.CustomFieldHelperBridgeProxy;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TestServerCustomFieldHelperBridgeVersionProxy implements CustomFieldHelperBridgeProxy {
    @Override
    public CustomFieldHelperBridge get() {
        return new CustomFieldHelperBridge() {
            @Override
            public List<IssueType> getAssociatedIssueTypes(CustomField customField) {
                return Lists.newArrayList();
            }
        };
    }
}
