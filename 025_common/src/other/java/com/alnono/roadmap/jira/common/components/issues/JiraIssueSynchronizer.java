/*
 * Keeps Portfolio work items and their linked Jira issues in step, in both directions.
 * onJiraIssueUpdated looks up the work items linked to an issue key and runs Jira-to-Portfolio
 * sync tasks on each one. It persists changed items silently, then bumps the version of each
 * affected plan once in a single commit. onWorkItemUpdated goes the other way: it runs
 * Portfolio-to-Jira tasks against each linked issue and sends any changes through IssueService's
 * validate-then-update pair. A per-thread flag is set while either direction writes, so a call in
 * the opposite direction on the same thread returns at once instead of echoing the change back.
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
import java.util.List;
import java.util.Locale;

public class JiraIssueSynchronizer {
    /**
     * Shared by every instance; messages use %s placeholders filled from the trailing arguments.
     */
    private static final Log LOGGER = Log.with(JiraIssueSynchronizer.class);

    // Variable used to prevent circular updates.
    private static ThreadLocal<Boolean> inWorkItemPersist = new ThreadLocal<Boolean>();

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

    /**
     * Only stores the collaborators; no argument is checked, and nothing is read until an event
     * method is called.
     */
    public JiraIssueSynchronizer(ConnectionProvider connectionProvider, PortfolioPlanPersistence planPersistence,
                                 PersistenceIndex persistenceIndex,
                                 PortfolioExtensionLinkPersistence extensionLinkPersistence,
                                 WorkItemExtension workItemExtension, LocaleManager localeManager,
                                 JiraAuthenticationContext authenticationContext,
                                 ApplicationProperties applicationProperties,
                                 JiraIssueLinkAccessor jiraIssueLinkAccessor, JiraSyncUtil jiraSyncUtil,
                                 CustomFields customFields) {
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
     * Pulls Jira changes into every linked work item. It returns without doing anything when the
     * thread-local flag is true, which happens when this call was reached from a write this class
     * started on the same thread.
     */
    public void onJiraIssueUpdated(String issueKey, IssueFieldChanges changes) throws Exception {
        if (inWorkItemPersist.get() != null && inWorkItemPersist.get()) {
            return;
        }

        // One issue key can map to several work item ids, and each is synced separately below.
        List<String> workItemIds = jiraIssueLinkAccessor.getWorkItemsForIssue(issueKey);

        // Collects distinct plan ids so each plan is incremented once. For example, if two changed
        // items sit in plan A and one in plan B, the list ends as [A, B].
        List<String> plansToIncrement = Lists.newArrayList();
        // Built once per event and shared by all linked items. It carries the field changes and
        // the current user's locale.
        JiraToPortfolioSyncHandler syncHandler = new JiraToPortfolioSyncHandler(persistenceIndex, applicationProperties,
                workItemExtension, customFields, getLocale(), jiraSyncUtil, changes);

        // Without relevant changes nothing is read or written, and no connection is borrowed.
        if (changes.hasRelevantChanges()) {
            for (String workItemId : workItemIds) {
                IWorkItem item = persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class).get(workItemId);
                // Ids whose item can no longer be loaded are skipped rather than failing the whole
                // event.
                if (item == null) {
                    continue;
                }
                EntityInfo entityInfo = persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class).
                        getEntityInfo(item.getId());

                IPlanConfiguration planConfiguration = planPersistence.getPlanConfiguration(entityInfo.getPlanId());

                boolean modified = false;
                Optional<Integer> stageId = Optional.absent();
                List<IExtensionLink> allLinks = extensionLinkPersistence.getLinksForTarget(
                        AOWorkItem.class,
                        workItemId);

                // The stage id comes from the link whose target is this issue key. If several
                // links match, the last one wins, and the stage id stays absent if none match.
                for (IExtensionLink link : allLinks) {
                    if (link.getExtensionLink().equals(issueKey)) {
                        stageId = LinkUtils.getStageIdFromLink(link.getExtensionKey());
                    }
                }
                try {
                    // Set before the tasks run and before persisting, so a work-item update
                    // handler reached on this thread during these writes returns immediately.
                    inWorkItemPersist.set(true);
                    for (SyncTask task : syncHandler.getSyncTasks(item, planConfiguration, stageId)) {
                        // Uses |= rather than ||, so every task still runs after an earlier one
                        // reports a change.
                        modified |= task.apply(item);
                    }

                    if (modified) {
                        LOGGER.info("Syncing JIRA issue '" + issueKey + "' to '" + item.getTitle() + "'");
                        // The contains check keeps the list free of duplicates.
                        if (!plansToIncrement.contains(entityInfo.getPlanId())) {
                            plansToIncrement.add(entityInfo.getPlanId());
                        }

                        persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class).persistSilent(item);
                    }

                } finally {
                    // Reset in finally so a failing task or persist does not leave the flag stuck
                    // for later events handled on the same thread.
                    inWorkItemPersist.set(false);
                }
            }

            // Runs after all items are handled. Versions for every changed plan are bumped on one
            // connection and committed together, and the connection is returned even if an
            // increment or the commit throws.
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
    }

    /**
     * Pushes a work item's fields out to every Jira issue linked to it. It stops early when the
     * thread-local flag is set, when the item is unsaved, when it has no entity info, or when it
     * has no issue links.
     */
    public void onWorkItemUpdated(IWorkItem item, User currentUser, IssueService issueService) throws Exception {
        if (inWorkItemPersist.get() != null && inWorkItemPersist.get()) {
            return;
        }

        if (item.getId() == null) {
            // We don't care about unsaved items.
            return;
        }

        // Get some IDs we need for persistence / sync.

        EntityInfo entityInfo = persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class)
                .getEntityInfo(item.getId());
        if (entityInfo == null) {
            return;
        }
        // With no linked issues there is nothing to push, so the plan configuration is never
        // loaded.
        List<IExtensionLink> links = jiraSyncUtil.getIssueLinks(item.getId());
        if (links.size() == 0) {
            return;
        }

        IPlanConfiguration planConfiguration = planPersistence.getPlanConfiguration(entityInfo.getPlanId());

        // One handler per work item, reused for every link. It gets the stage, estimate and work
        // item persistence beans so the tasks can read related data.
        PortfolioToJiraSyncHandler syncHandler = new PortfolioToJiraSyncHandler(planConfiguration, item,
                persistenceIndex.getBeanFromContext(PortfolioStagePersistence.class),
                persistenceIndex.getBeanFromContext(PortfolioEstimatePersistence.class),
                persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class),
                workItemExtension, applicationProperties, customFields, getLocale(), entityInfo);

        // Each link is handled on its own. A failure on one issue is logged and the loop moves on
        // to the next.
        for (IExtensionLink link : links) {
            try {
                IssueService.IssueResult issueResult = issueService.getIssue(currentUser, link.getExtensionLink());
                // Issues the current user cannot load are skipped with an info log rather than
                // treated as errors.
                if (!issueResult.isValid() || issueResult.getErrorCollection().hasAnyErrors()) {
                    LOGGER.info("Unable to sync to issue '%s', it could not be retrieved.",
                            link.getExtensionLink());
                    continue;
                }

                MutableIssue issue = issueResult.getIssue();
                Long issueId = issue.getId();

                IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();
                // Skipping the screen check lets tasks set fields that are not on the issue's edit
                // screen.
                issueInputParameters.setSkipScreenCheck(true);
                // Keeps current values for any field no task sets, so the update changes only what
                // the tasks provided.
                issueInputParameters.setRetainExistingValuesWhenParameterNotProvided(true, true);

                boolean modified = false;

                // Set before the tasks and the update. The finally block resets it on every exit
                // from this iteration, including the continue after failed validation.
                inWorkItemPersist.set(true);
                for (SyncTask task : syncHandler.getSyncTasks(link)) {
                    // All tasks run and add their values to the same input parameters. Modified is
                    // true if any of them changed something.
                    modified |= task.apply(issue, issueInputParameters);
                }

                if (modified) {
                    LOGGER.info("Syncing '%s' to JIRA issue '%s'.", item.getId(), link.getExtensionLink());

                    // IssueService requires this validation result to be passed to update, so
                    // validation must come first.
                    IssueService.UpdateValidationResult validationResult = issueService.validateUpdate(currentUser,
                            issueId, issueInputParameters);
                    if (!validationResult.isValid()) {
                        LOGGER.warn("Unable to sync to issue '%s', validation failed: %s", link.getExtensionLink(),
                                validationResult.getErrorCollection());
                        continue;
                    }
                    IssueService.IssueResult updateResult = issueService.update(currentUser, validationResult);
                    if (!updateResult.isValid()) {
                        LOGGER.warn("Unable to sync to issue '%s', update failed: %s", link.getExtensionLink(),
                                updateResult.getErrorCollection());
                    }
                }

            } catch (Exception ex) {
                // Any exception from fetching, the tasks or the update is logged at WARN with its
                // stack trace and does not stop the other links.
                LOGGER.warn("Error during sync operation (Item '%s' to JIRA issue '%s')", item.getId(),
                        link.getExtensionLink());
                LOGGER.exception(ex, Log.LogLevel.WARN);
            } finally {
                inWorkItemPersist.set(false);
            }

        }
    }

    /**
     * Locale of the logged-in user, which both sync handlers receive for locale-dependent field
     * handling.
     */
    private Locale getLocale() {
        ApplicationUser applicationUser = authenticationContext.getUser();
        return localeManager.getLocaleFor(applicationUser);
    }
}
