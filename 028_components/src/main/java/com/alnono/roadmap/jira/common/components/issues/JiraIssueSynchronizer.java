/*
 * Keeps work item titles and details in step with linked Jira issues in both directions.
 * onJiraIssueUpdated copies an issue's summary or epic label and its description into linked work
 * items, but only where the plan's sync mode for that type is "bidirectional". It then bumps each
 * touched plan's version once. onWorkItemPersisted pushes a work item's title and details to every
 * linked issue when the mode is anything but "none". A per-thread flag set around the outgoing
 * update makes the inbound path ignore issue events raised on that same thread.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class JiraIssueSynchronizer {

    private static final Log LOGGER = Log.with(JiraIssueSynchronizer.class);

    /**
     * Null means the flag was never set on this thread and counts as false. After each outgoing
     * update it is reset to false, not removed.
     */
    private static ThreadLocal<Boolean> inWorkItemPersist = new ThreadLocal<>();

    private final PortfolioPlanPersistence planPersistence;
    private final PortfolioWorkItemPersistence workItemPersistence;
    private final JiraIssueLinkAccessor jiraIssueLinkAccessor;
    private final JiraSyncUtil jiraSyncUtil;

    public JiraIssueSynchronizer(PortfolioPlanPersistence planPersistence,
                                 PortfolioWorkItemPersistence workItemPersistence, JiraIssueLinkAccessor jiraIssueLinkAccessor,
                                 JiraSyncUtil jiraSyncUtil) {
        this.planPersistence = planPersistence;
        this.workItemPersistence = workItemPersistence;
        this.jiraIssueLinkAccessor = jiraIssueLinkAccessor;
        this.jiraSyncUtil = jiraSyncUtil;
    }

    public void onJiraIssueUpdated(String issueKey, MutableIssue issue, Map<String, String> newValues) throws Exception {
        // Skips the whole inbound sync while this thread is inside the issue update made below,
        // which would otherwise copy the same values straight back.
        if (inWorkItemPersist.get() != null && inWorkItemPersist.get()) {
            // the update we just received is triggered by ourself
            return;
        }

        List<String> workItemIds = jiraIssueLinkAccessor.getWorkItemsForIssue(issueKey);

        List<String> plansToIncrement = Lists.newArrayList();

        CustomField epicTitleField = CustomFields.tryGetEpicLabelField();

        // Only changes to the summary, the description or the epic label field (matched by its
        // name key) start a sync. Any other field change leaves work items alone.
        if (newValues.containsKey("summary") ||
                newValues.containsKey("description") ||
                (epicTitleField != null && newValues.containsKey(epicTitleField.getNameKey()))) {
            // check whether the title was changed (either the summary or the epic label)
            String title = issue.getSummary();
            String details = issue.getDescription();

            // When the epic label field exists and the issue has a value for it, that value
            // replaces the summary as the title.
            if (epicTitleField != null) {
                Object epicLabelValue = issue.getCustomFieldValue(epicTitleField);
                if (epicLabelValue != null) {
                    title = epicLabelValue.toString();
                }
            }

            // issue title and description can be longer than the persisted work item title or description
            // therefore, we might need to truncate them
            if (title != null && title.length() > 255) {
                // For example, a 300-character summary keeps only its first 255 characters. A null
                // title or null details pass through unchanged.
                title = title.substring(0, 255);
            }

            if (details != null && details.length() > 8192) {
                details = details.substring(0, 8192);
            }

            for (String workItemId : workItemIds) {
                IWorkItem item = workItemPersistence.get(workItemId);
                if (item == null) {
                    continue;
                }

                EntityInfo entityInfo = workItemPersistence.getEntityInfo(item.getId());
                // A missing entity info means no plan is known, so the item is skipped. Inbound
                // changes need a "bidirectional" mode for the item's type.
                boolean allowed = (entityInfo != null && checkSyncEnabled(planPersistence,
                        entityInfo.getPlanId(), item, true));
                if (allowed && WorkItems.Types.STORY.equals(item.getType())) {
                    // Stories that have any stage links are never updated from the issue.
                    allowed = jiraSyncUtil.getStageLinks(workItemId).size() == 0;
                }

                if (allowed) {
                    // Objects.equal treats two nulls as equal, so an item with null details and an
                    // issue with a null description counts as unchanged.
                    boolean same = Objects.equal(item.getTitle(), title) && Objects.equal(item.getDetails(), details);

                    if (!same) {
                        // the title or details have been changed! update the item

                        item.setTitle(title);
                        item.setDetails(details);

                        // entityInfo is non-null here because allowed requires it. Each plan is
                        // listed once, so its version rises only once however many of its items
                        // change.
                        if (!plansToIncrement.contains(entityInfo.getPlanId())) {
                            plansToIncrement.add(entityInfo.getPlanId());
                        }

                        workItemPersistence.persistSilent(item);
                    }
                }
            }

            // Versions are bumped only after every linked item has been written.
            for (String planId : plansToIncrement) {
                planPersistence.incrementPlanVersion(planId);
            }
        }
    }

    public void onWorkItemPersisted(PortfolioPlanPersistence planPersistence,
                                    PortfolioWorkItemPersistence workItemPersistence,
                                    PortfolioStagePersistence stagePersistence,
                                    IWorkItem item, User currentUser, IssueService issueService) throws Exception {
        if (item.getId() == null) {
            // the work item was not persisted
            return;
        }

        EntityInfo entityInfo = workItemPersistence.getEntityInfo(item.getId());
        // Unlike the inbound path, any mode other than "none" is enough here.
        if (entityInfo == null || !checkSyncEnabled(planPersistence, entityInfo.getPlanId(), item, false)) {
            return;
        }

        List<IExtensionLink> links = jiraSyncUtil.getIssueLinks(item.getId());

        if (links.size() == 0) {
            return;
        }

        for (IExtensionLink link : links) {
            // load the issue from jira
            IssueService.IssueResult issueResult = issueService.getIssue(currentUser, link.getExtensionLink());
            MutableIssue issue = issueResult.getIssue();
            if (issue == null) {
                continue;
            }
            Long issueId = issue.getId();

            IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();

            boolean modified = false;

            // check whether we need to add an update for the issue title
            String title = JiraSyncUtil.getIssueTitleForLink(item, link, stagePersistence);
            // The title is resolved per link through JiraSyncUtil with the stage persistence. The
            // same value is compared with both the summary and the epic label below.
            if (!Objects.equal(issue.getSummary(), title)) {
                issueInputParameters.setSummary(title);
                modified = true;
            }

            // check whether we need to add an update for the issue details
            String details = item.getDetails();
            if (!Objects.equal(issue.getDescription(), details)) {
                issueInputParameters.setDescription(details);
                modified = true;
            }

            CustomField epicTitleField = CustomFields.tryGetEpicLabelField();

            if (epicTitleField != null) {
                if (!Objects.equal(issue.getCustomFieldValue(epicTitleField), title)) {
                    // The custom field is addressed by its numeric id here, while the inbound path
                    // matches it by name key.
                    issueInputParameters.addCustomFieldValue(epicTitleField.getIdAsLong(), title);
                    modified = true;
                }
            }

            if (modified) {
                // only do this if the issue needs to be updated to prevent unnecessary operations
                try {
                    // set the property so we don't send an event for the update we ourselves just made
                    inWorkItemPersist.set(true);

                    // Only a valid update is applied. An invalid one leaves the issue as it was,
                    // and the loop moves on to the next link.
                    IssueService.UpdateValidationResult validationResult = issueService.validateUpdate(currentUser, issueId, issueInputParameters);
                    if (validationResult.isValid()) {
                        issueService.update(currentUser, validationResult);
                    }
                } finally {
                    // unset the property again
                    inWorkItemPersist.set(false);
                }
            }
        }
    }

    private static boolean checkSyncEnabled(PortfolioPlanPersistence planPersistence, String planId, IWorkItem item,
                                            boolean onlyBidirectional) throws SQLException {
        IPlanConfiguration planConfiguration = planPersistence.getPlanConfiguration(planId);

        // Each known type reads its own mode. With onlyBidirectional, only "bidirectional" passes;
        // otherwise anything but "none", including null, passes.
        if (WorkItems.Types.INITIATIVE.equals(item.getType())) {
            if (onlyBidirectional) {
                return ObjectUtils.equals("bidirectional", planConfiguration.getInitiativeSyncMode());
            }

            return !ObjectUtils.equals("none", planConfiguration.getInitiativeSyncMode());
        } else if (WorkItems.Types.EPIC.equals(item.getType())) {
            if (onlyBidirectional) {
                return ObjectUtils.equals("bidirectional", planConfiguration.getEpicSyncMode());
            }

            return !ObjectUtils.equals("none", planConfiguration.getEpicSyncMode());
        } else if (WorkItems.Types.STORY.equals(item.getType())) {
            if (onlyBidirectional) {
                return ObjectUtils.equals("bidirectional", planConfiguration.getStorySyncMode());
            }

            return !ObjectUtils.equals("none", planConfiguration.getStorySyncMode());
        }

        // Types other than initiative, epic and story are never synced in either direction.
        LOGGER.info("Unknown work item type for syncing ('" + item.getType() + "'). Syncing disabled for this item.");
        return false;
    }
}
