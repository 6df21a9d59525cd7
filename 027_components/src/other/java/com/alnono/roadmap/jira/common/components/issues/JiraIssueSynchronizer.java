/*
 * Keeps Jira issues and portfolio work items in step in both directions. onJiraIssueUpdated takes
 * relevant field changes on an issue and applies them to each linked work item through tasks from
 * JiraToPortfolioSyncHandler. It saves each changed item, then raises the version of every
 * affected plan and commits on one borrowed connection. onWorkItemUpdated goes the other way: for
 * each linked issue it fills fresh IssueInputParameters from PortfolioToJiraSyncHandler tasks and
 * updates the issue through IssueService. A thread-local flag is set around each apply-and-write
 * step, so either handler returns at once when re-entered on the same thread.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.pocketknife.api.querydsl.ConnectionProvider;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.LinkUtils;
import com.alnono.roadmap.jira.common.components.issues.sync.JiraToPortfolioSyncHandler;
import com.alnono.roadmap.jira.common.components.issues.sync.PortfolioToJiraSyncHandler;
import com.alnono.roadmap.jira.common.components.issues.sync.SyncTask;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class JiraIssueSynchronizer {
    private static final Log LOGGER = Log.with(JiraIssueSynchronizer.class);
    /**
     * Per-thread guard where null and false both mean no sync is running. Each handler sets it to
     * true only while its tasks apply and their results are written, and resets it in a finally
     * block so an exception cannot leave it set.
     */
    static private ThreadLocal<Boolean> inWorkItemPersist = new ThreadLocal<>();

    private final ConnectionProvider connectionProvider;
    private final PortfolioPlanPersistence planPersistence;
    private final PersistenceIndex persistenceIndex;
    private final PortfolioExtensionLinkPersistence extensionLinkPersistence;
    private final WorkItemExtension workItemExtension;
    private final LocaleManager localeManager;
    private final JiraAuthenticationContext authenticationContext;
    private final ApplicationProperties applicationProperties;
    private final JiraIssueLinkAccessor jiraIssueLinkAccessor;
    private final JiraSyncUtil jiraSyncUtil;
    private final CustomFields customFields;

    public JiraIssueSynchronizer(ConnectionProvider connectionProvider, PortfolioPlanPersistence planPersistence, PersistenceIndex persistenceIndex, PortfolioExtensionLinkPersistence extensionLinkPersistence, WorkItemExtension workItemExtension, LocaleManager localeManager, JiraAuthenticationContext authenticationContext, ApplicationProperties applicationProperties, JiraIssueLinkAccessor jiraIssueLinkAccessor, JiraSyncUtil jiraSyncUtil, CustomFields customFields) {
        this.connectionProvider = connectionProvider;
        this.planPersistence = planPersistence;
        this.persistenceIndex = persistenceIndex;
        this.extensionLinkPersistence = extensionLinkPersistence;
        this.workItemExtension = workItemExtension;
        this.localeManager = localeManager;
        this.authenticationContext = authenticationContext;
        this.applicationProperties = applicationProperties;
        this.jiraIssueLinkAccessor = jiraIssueLinkAccessor;
        this.jiraSyncUtil = jiraSyncUtil;
        this.customFields = customFields;
    }

    /**
     * Maps changes of native JIRA fields to the portfolio objects.
     */
    public void onJiraIssueUpdated(String issueKey, IssueFieldChanges changes) throws Exception {
        // Returns when this thread is already inside one of this class's apply-and-write steps.
        // This stops a write made here from being echoed back as a new update.
        if (inWorkItemPersist.get() != null && inWorkItemPersist.get()) {
            return;
        }

        // One issue can be linked to several work items, and all of them are synced.
        List<String> workItemIds = jiraIssueLinkAccessor.getWorkItemsForIssue(issueKey);
        List<String> plansToIncrement = Lists.newArrayList();
        JiraToPortfolioSyncHandler syncHandler = new JiraToPortfolioSyncHandler(this.persistenceIndex, applicationProperties, workItemExtension, customFields, getLocale(), jiraSyncUtil, changes);

        // When no change matters to the portfolio side, nothing is loaded, persisted or
        // version-bumped.
        if (!changes.hasRelevantChanges()) {
            return;
        }

        Iterator<String> workItemIdIterator = workItemIds.iterator();
        while (workItemIdIterator.hasNext()) {
            String workItemId = workItemIdIterator.next();
            // A linked id whose work item is gone yields null and is skipped.
            IWorkItem item = persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class).get(workItemId);

            if (item != null) {
                EntityInfo entityInfo = persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class).getEntityInfo(item.getId());
                IPlanConfiguration planConfiguration = planPersistence.getPlanConfiguration(entityInfo.getPlanId());
                boolean modified = false;
                Optional<Integer> stageId = Optional.absent();

                // The stage comes from the link whose target is this issue key. If several links
                // match, the last one wins; if none match, stageId stays absent.
                List<IExtensionLink> allLinks = extensionLinkPersistence.getLinksForTarget(AOWorkItem.class, workItemId);
                for (IExtensionLink link : allLinks) {
                    if (link.getExtensionLink().equals(issueKey)) {
                        stageId = LinkUtils.getStageIdFromLink(link.getExtensionKey());
                    }
                }

                try {
                    inWorkItemPersist.set(true);
                    for (SyncTask task : syncHandler.getSyncTasks(item, planConfiguration, stageId)) {
                        // The `|=` runs every task even after one reports a change, and modified
                        // ends up true if any task changed the item.
                        modified |= task.apply(item);
                    }
                    if (modified) {
                        LOGGER.info("Syncing JIRA issue '" + issueKey + "' to '" + item.getTitle() + "'");
                        // Each plan is listed once, so it gets a single increment however many of
                        // its items changed. For example, changed items A and B in plan P and C in
                        // plan Q give [P, Q].
                        if (!plansToIncrement.contains(entityInfo.getPlanId()))
                            plansToIncrement.add(entityInfo.getPlanId());
                        // The item is persisted while the guard is still true, so a work-item
                        // update callback fired on this thread by this write returns early.
                        persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class).persistSilent(item);
                    }
                } finally {
                    inWorkItemPersist.set(false);
                }
            }
        }

        // Versions are raised only after all items are saved, and in one commit. This block also
        // runs when the list is empty, borrowing and committing with no work. The connection is
        // returned in finally even if an increment or the commit throws.
        Connection connection = connectionProvider.borrowConnection();
        try {
            for (String planId : plansToIncrement) {
                planPersistence.incrementVersions(connection, planId, true, true);
            }
            connection.commit();
        } finally {
            connectionProvider.returnConnection(connection);
        }
    }

    /**
     * Maps changes of special Portfolio fields to the corresponding JIRA issue.
     */
    public void onWorkItemUpdated(IWorkItem item, User currentUser, IssueService issueService) throws Exception {
        // The same re-entry guard as in onJiraIssueUpdated, here stopping a Jira update made by
        // this class from syncing back.
        if (inWorkItemPersist.get() != null && inWorkItemPersist.get()) {
            return;
        }

        // Unsaved items, items with no entity info and items with no issue links all return before
        // the plan configuration is loaded.
        if (item.getId() == null) {
            return;
        }

        EntityInfo entityInfo = persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class).getEntityInfo(item.getId());
        if (entityInfo == null) {
            return;
        }

        List<IExtensionLink> links = jiraSyncUtil.getIssueLinks(item.getId());
        if (links.size() == 0) {
            return;
        }

        IPlanConfiguration planConfiguration = planPersistence.getPlanConfiguration(entityInfo.getPlanId());
        PortfolioToJiraSyncHandler syncHandler = new PortfolioToJiraSyncHandler(planConfiguration, item,
                persistenceIndex.getBeanFromContext(PortfolioStagePersistence.class),
                persistenceIndex.getBeanFromContext(PortfolioEstimatePersistence.class),
                persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class),
                workItemExtension, applicationProperties, customFields, getLocale(), entityInfo);

        Iterator<IExtensionLink> linkIterator = links.iterator();
        while (linkIterator.hasNext()) {
            IExtensionLink link = linkIterator.next();

            // When getIssue returns no issue for the link's key, that link is skipped and the rest
            // are still processed.
            IssueService.IssueResult issueResult = issueService.getIssue(currentUser, link.getExtensionLink());
            MutableIssue issue = issueResult.getIssue();
            if (issue == null) {
                continue;
            }
            Long issueId = issue.getId();
            // Fresh input parameters for each issue, so values set for one linked issue are not
            // sent with the next.
            IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();
            boolean modified = false;

            try {
                inWorkItemPersist.set(true);

                // Tasks are built per link, so each issue gets tasks for its own link, such as its
                // stage.
                for (SyncTask task : syncHandler.getSyncTasks(link)) {
                    modified |= task.apply(issue, issueInputParameters);
                }

                if (modified) {
                    LOGGER.info("Syncing '" + item.getTitle() + "' to JIRA issue '" + link.getExtensionLink() + "'");
                    // The update is written only when validation passes. An invalid update is
                    // skipped and the loop moves on.
                    IssueService.UpdateValidationResult validationResult = issueService.validateUpdate(currentUser, issueId, issueInputParameters);
                    if (validationResult.isValid()) {
                        issueService.update(currentUser, validationResult);
                    }
                }
            } finally {
                inWorkItemPersist.set(false);
            }
        }
    }

    /**
     * Locale of the currently authenticated user, handed to both sync handlers.
     */
    private Locale getLocale() {
        ApplicationUser applicationUser = authenticationContext.getUser();
        return localeManager.getLocaleFor(applicationUser);
    }
}
