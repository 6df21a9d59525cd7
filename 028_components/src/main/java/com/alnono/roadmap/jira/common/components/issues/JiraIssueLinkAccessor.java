/*
 * Reads and clears extension links whose key starts with "jira-issue", which tie work items to
 * issue keys. Instance methods fetch the link persistence from the PersistenceIndex on each call.
 * Static helpers work on links already loaded with a work item and tell plain links from stage
 * links of the form "jira-issue-stage-<digits>".
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiraIssueLinkAccessor {

    public static final String JIRA_ISSUE_LINK_KEY = "jira-issue";
    public static final Pattern JIRA_ISSUE_STAGE_LINK_PATTERN = Pattern.compile(JIRA_ISSUE_LINK_KEY + "-stage-(\\d+)");

    private final PersistenceIndex persistenceIndex;

    public JiraIssueLinkAccessor(PersistenceIndex persistenceIndex) {
        this.persistenceIndex = persistenceIndex;
    }

    /**
     * Looked up on every call rather than cached, so the bean is resolved from the context each
     * time it is used.
     */
    private PortfolioExtensionLinkPersistence getExtensionLinkPersistence() {
        return persistenceIndex.getBeanFromContext(PortfolioExtensionLinkPersistence.class);
    }

    public List<String> getWorkItemsForIssue(String issueKey) throws SQLException {
        return getExtensionLinkPersistence().getTargetIdsForLink(AOWorkItem.class, JIRA_ISSUE_LINK_KEY, issueKey);
    }

    public void removeAllLinksForIssue(String issueKey) throws SQLException {
        getExtensionLinkPersistence().removeAllExtensionLinks(JIRA_ISSUE_LINK_KEY, issueKey);
    }

    public static List<IExtensionLink> getJiraLinksForWorkItem(IWorkItem workItem) {
        List<IExtensionLink> retVal = Lists.newArrayList();

        for (IExtensionLink link : workItem.getExtensionLinks()) {
            // Prefix match, so both "jira-issue" and stage keys such as "jira-issue-stage-7" are
            // returned.
            if (link.getExtensionKey().startsWith(JIRA_ISSUE_LINK_KEY)) {
                retVal.add(link);
            }
        }

        return retVal;
    }

    public static boolean isStageLink(IExtensionLink link) {
        // matches() needs the whole key to fit the pattern, so "jira-issue-stage-7" passes but
        // "jira-issue" and "jira-issue-stage-7a" do not.
        Matcher matcher = JIRA_ISSUE_STAGE_LINK_PATTERN.matcher(link.getExtensionKey());
        return matcher.matches();
    }

    public static String getStageId(IExtensionLink link) {
        Matcher matcher = JIRA_ISSUE_STAGE_LINK_PATTERN.matcher(link.getExtensionKey());
        if (matcher.matches()) {
            // For "jira-issue-stage-42" this returns "42"; keys that are not stage links give
            // null.
            return matcher.group(1);
        }

        return null;
    }
}
