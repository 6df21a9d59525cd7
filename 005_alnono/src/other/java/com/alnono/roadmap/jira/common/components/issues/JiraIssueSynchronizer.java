/*
 * Keeps work item titles and details and their linked Jira issues in step, in both directions.
 * onJiraIssueUpdated copies an issue's summary, or its epic label, and its description onto linked
 * work items when the item type's sync mode is bidirectional, then bumps each affected plan's
 * version once. onWorkItemPersisted pushes a work item's title and details to every linked issue
 * unless the mode is "none". While the thread-local flag is true, onJiraIssueUpdated on the same
 * thread returns at once, so the Jira update made here is not copied straight back.
 * checkSyncEnabled holds the per-type mode rules used by both directions.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;
import com.alnono.roadmap.jira.common.components.utils.CustomFields;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraIssueSynchronizer {

    private final static Logger LOGGER = LoggerFactory.getLogger(JiraIssueSynchronizer.class);
    /**
     * set while work item changes are written to Jira, so the resulting issue updates are not synced back
     */
    private static ThreadLocal<Boolean> inWorkItemPersist = new ThreadLocal<Boolean>();

    /**
     * Responsible to sync changes on Jira issues to the work items
     */
    public static void onJiraIssueUpdated(String linkedIssueKey, MutableIssue updatedIssue, Map<String, String> changedFields) throws Exception {

        // A flag that was never set on this thread reads as null and is treated as false.
        if (inWorkItemPersist.get() != null && inWorkItemPersist.get()) {
            return;
        }
        List<String> workItemIds = JiraIssueLinkAccessor.getWorkItemsForIssue(linkedIssueKey);
        List<String> plansToIncrement = Lists.newArrayList();
        CustomField epicTitleField = CustomFields.getEpicLabelField();

        // Only changes to summary, description or the epic label's name key start a sync; all
        // other field changes are ignored.
        if (changedFields.containsKey("summary") || changedFields.containsKey("description")
                || (epicTitleField != null && changedFields.containsKey(epicTitleField.getNameKey()))) {
            String title = updatedIssue.getSummary();
            String details = updatedIssue.getDescription();

            // A non-null epic label replaces the summary as the title. For example, summary
            // "Login" with label "Auth" gives the title "Auth".
            if (epicTitleField != null) {
                Object epicLabelValue = updatedIssue.getCustomFieldValue(epicTitleField);
                if (epicLabelValue != null) {
                    title = epicLabelValue.toString();
                }
            }

            // truncate title and details
            if (title != null && title.length() > 255) {
                // A 300-character title keeps its first 255 characters, and details are cut to
                // 8192 characters.
                title = title.substring(0, 255);
            }
            if (details != null && details.length() > 8192) {
                details = details.substring(0, 8192);
            }
            for (String workItemId : workItemIds) {
                IWorkItem item = Context.getPersistenceLayer().workItems().get(workItemId);
                if (item == null) {
                    continue;
                }
                // only sync changes if we are allowed to
                PlanInfo plan = Context.getPersistenceLayer().workItems().getPlanInfo(item.getId());
                // The true flag means only a bidirectional mode for the item's type allows this
                // direction.
                boolean allowed = checkSyncEnabled(plan, item, true);

                if (allowed && WorkItems.Types.STORY.equals(item.getType())) {
                    // A story with any stage link never takes the issue's title. In the other
                    // direction such a story's title is pushed with the stage title appended, so
                    // copying it back would put that suffix into the work item.
                    allowed = getStageLinks(JiraSyncUtil.getIssueLinks(workItemId)).size() == 0;
                }

                if (allowed) {
                    // only update existing work item
                    boolean same = Objects.equal(item.getTitle(), title) && Objects.equal(item.getDetails(), details);

                    // An unchanged item is not persisted and does not mark its plan for a version
                    // bump.
                    if (!same) {
                        item.setTitle(title);
                        item.setDetails(details);

                        // A plan id is recorded once even when several of its items change, so
                        // each plan is incremented once.
                        if (!plansToIncrement.contains(plan.getId())) {
                            plansToIncrement.add(plan.getId());
                        }

                        Context.getPersistenceLayer().workItems().persistSilent(item);
                    }
                }
            }

            // update the version of the plans the changed work items belong to
            for (String planId : plansToIncrement) {
                Context.getPersistenceLayer().plans().incrementPlanVersion(planId);
            }
        }
    }

    /**
     * Skips unsaved items with a null id, and items whose plan is missing or whose mode is "none"
     * for their type. A blank title is sent as "No Summary". Each link is handled on its own, and
     * one that fails to load or validate is logged and passed over without stopping the rest.
     */
    public static void onWorkItemPersisted(IWorkItem item, User currentUser) throws Exception {

        if (item.getId() == null) {
            return;
        }

        // only sync when we are allowed
        PlanInfo plan = Context.getPersistenceLayer().workItems().getPlanInfo(item.getId());
        if (!checkSyncEnabled(plan, item, false)) {
            return;
        }

        List<RestExtensionLink> links = JiraSyncUtil.getIssueLinks(item.getId());

        if (links.size() == 0) {
            return;
        }

        // work item backed by jira, update now
        for (RestExtensionLink link : links) {
            String title = item.getTitle();
            String details = item.getDetails();

            if (title == null || title.trim().equals("")) {
                title = "No Summary";
            }

            if (WorkItems.Types.STORY.equals(item.getType())) {
                // For example, story "Login" linked through stage "Design" is sent as "Login
                // (Design)".
                title = enrichIfStageLink(title, link);
            }

            IssueService issueService = ComponentAccessor.getIssueService();
            IssueService.IssueResult issueResult = issueService.getIssue(currentUser, link.getExtensionLink());
            if (!issueResult.isValid()) {
                LOGGER.warn("Could not load linked issue '" + link.getExtensionLink() + "': " + issueResult.getErrorCollection());
                continue;
            }
            MutableIssue issue = issueResult.getIssue();
            Long issueId = issue.getId();

            IssueInputParameters issueInputParameters = ComponentAccessor.getIssueService().newIssueInputParameters();
            // Only differing fields are put into the parameters. When nothing differs, no update
            // is validated or made.
            boolean modified = false;

            if (!Objects.equal(issue.getSummary(), title)) {
                issueInputParameters.setSummary(title);
                modified = true;
            }

            if (!Objects.equal(issue.getDescription(), details)) {
                issueInputParameters.setDescription(details);
                modified = true;
            }

            CustomField epicTitleField = CustomFields.getEpicLabelField();
            // Whenever the epic label field exists, the title is also compared with that field's
            // value and written to it when they differ.
            if (epicTitleField != null && !Objects.equal(issue.getCustomFieldValue(epicTitleField), title)) {
                issueInputParameters.addCustomFieldValue(epicTitleField.getIdAsLong(), title);
                modified = true;
            }

            if (modified) {
                try {
                    // The flag is raised before validation and update so the update callback on
                    // this thread returns early. The finally block clears it even when the update
                    // throws.
                    inWorkItemPersist.set(true);
                    IssueService.UpdateValidationResult validationResult = issueService.validateUpdate(currentUser, issueId, issueInputParameters);
                    if (validationResult.isValid()) {
                        issueService.update(currentUser, validationResult);
                    } else {
                        LOGGER.warn("Could not update linked issue '" + link.getExtensionLink() + "': " + validationResult.getErrorCollection());
                    }
                } finally {
                    inWorkItemPersist.set(false);
                }
            }
        }
    }

    /**
     * Returns the title unchanged when the link has no stage id, and otherwise appends the stage
     * title in parentheses.
     */
    private static String enrichIfStageLink(String itemTitle, IExtensionLink link) throws PersistenceException {
        String stageId = JiraIssueLinkAccessor.getStageId(link);

        if (stageId == null) {
            return itemTitle;
        }

        IStage stage = Context.getPersistenceLayer().stages().get(stageId);
        return String.format("%s (%s)", itemTitle, stage.getTitle());
    }

    /**
     * Keeps only stage links, in their original order.
     */
    private static List<RestExtensionLink> getStageLinks(List<RestExtensionLink> links) {
        List<RestExtensionLink> retVal = Lists.newArrayList();
        for (RestExtensionLink link : links) {
            if (JiraIssueLinkAccessor.isStageLink(link)) {
                retVal.add(link);
            }
        }
        return retVal;
    }

    /**
     * A missing plan returns false. With onlyBidirectional the mode must equal "bidirectional";
     * otherwise any value except "none", null included, enables sync. Types other than initiative,
     * epic and story are logged and return false.
     */
    private static boolean checkSyncEnabled(final PlanInfo plan, final IWorkItem item, boolean onlyBidirectional) throws SQLException {
        if (plan == null) {
            return false;
        }
        IPlanConfiguration planConfiguration = Context.getPersistenceLayer().plans().getPlanConfiguration(plan.getId());

        if (WorkItems.Types.INITIATIVE.equals(item.getType())) {
            if (onlyBidirectional) {
                return ObjectUtils.equals("bidirectional", planConfiguration.getInitiativeSyncMode());
            } else {
                return !ObjectUtils.equals("none", planConfiguration.getInitiativeSyncMode());
            }

        } else if (WorkItems.Types.EPIC.equals(item.getType())) {
            if (onlyBidirectional) {
                return ObjectUtils.equals("bidirectional", planConfiguration.getEpicSyncMode());
            } else {
                return !ObjectUtils.equals("none", planConfiguration.getEpicSyncMode());
            }
        } else if (WorkItems.Types.STORY.equals(item.getType())) {
            if (onlyBidirectional) {
                return ObjectUtils.equals("bidirectional", planConfiguration.getStorySyncMode());
            } else {
                return !ObjectUtils.equals("none", planConfiguration.getStorySyncMode());
            }
        }

        LOGGER.info("Unknown work item type for syncing ('" + item.getType() + "'). Syncing disabled for this item.");

        return false;
    }
}
