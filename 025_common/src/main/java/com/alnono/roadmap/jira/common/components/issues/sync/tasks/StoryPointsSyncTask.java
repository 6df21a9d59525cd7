/*
 * Syncs a story-point value in both directions between a plan and Jira. apply(issue, params)
 * writes the value into the Jira story points custom field as a locale-formatted string.
 * apply(workItem) stores the same number as a plan estimate on a work item that has no children.
 * When a stage id is given, the work item side writes stage estimates instead of the total
 * estimate. Each apply returns true only when it queued or stored a change, and false when it
 * skips or finds the value already equal.
 */
package com.alnono.roadmap.jira.common.components.issues.sync.tasks;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.FormattingUtils;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StoryPointsSyncTask extends BaseEstimationSyncTask {

    private static final Log LOGGER = Log.with(StoryPointsSyncTask.class);

    private final PortfolioEstimatePersistence estimatePersistence;
    private final PortfolioWorkItemPersistence workItemPersistence;
    private final CustomFields customFields;
    private final Locale locale;
    /**
     * A value of 0 clears the Jira field rather than writing "0".
     */
    private final Double storyPoints;
    /**
     * When present, apply(workItem) writes a stage estimate and never touches the total estimate.
     */
    private final Optional<Integer> stageId;
    /**
     * The links whose Jira data seeds every stage estimate when a work item moves from a total
     * estimate to stage estimates.
     */
    private final List<IExtensionLink> stageLinks;

    public StoryPointsSyncTask(PortfolioEstimatePersistence estimatePersistence,
                               PortfolioWorkItemPersistence workItemPersistence,
                               WorkItemExtension workItemExtension, CustomFields customFields, Locale locale,
                               Double storyPoints, Optional<Integer> stageId, List<IExtensionLink> stageLinks) {
        // The base class receives the stage id and the STORY_POINTS method, and supplies
        // getCurrentStageEstimate, hasTotalEstimate and getStageDataFromJira used below.
        super(estimatePersistence, workItemExtension, stageId, IIssueRequest.EstimationMethod.STORY_POINTS);
        this.estimatePersistence = estimatePersistence;
        this.workItemPersistence = workItemPersistence;
        this.customFields = customFields;
        this.locale = locale;
        this.storyPoints = storyPoints;
        this.stageId = stageId;
        this.stageLinks = stageLinks;
    }

    @Override
    public boolean apply(final MutableIssue issue, final IssueInputParameters issueInputParameters) {
        // With no story points field configured, the issue has nowhere to take the value, so
        // nothing changes.
        CustomField storyPointsField = this.customFields.tryGetStoryPointsCustomField();
        if (storyPointsField == null) {
            return false;
        }

        // Left empty for a global field; the check below short-circuits on isGlobal, so the empty
        // set is never consulted then.
        Set<String> storyPointsEnabledIssueTypeIds = Sets.newHashSet();
        if (!storyPointsField.isGlobal()) {
            storyPointsEnabledIssueTypeIds = this.customFields.getAssociatedIssueTypeIds(storyPointsField);
        }

        // A non-global field accepts values only on its associated issue types; other types are
        // skipped.
        if (!storyPointsField.isGlobal() && !storyPointsEnabledIssueTypeIds.contains(issue.getIssueTypeObject().getId())) {
            return false;
        }

        // For example, 0 becomes "" and removes the value, while any other number is formatted for
        // this locale.
        String formattedStoryPoints = storyPoints == 0
                ? "" // empty string for story points --> means the story points are removed from the issue
                : FormattingUtils.formatStoryPoints(this.locale, storyPoints);

        // Comparing with the formatted string means an unchanged value adds no input parameter and
        // reports false.
        if (Objects.equal(issue.getCustomFieldValue(storyPointsField), formattedStoryPoints)) {
            return false;
        }
        issueInputParameters.addCustomFieldValue(storyPointsField.getIdAsLong(), formattedStoryPoints);
        return true;
    }

    @Override
    public boolean apply(IWorkItem workItem) {
        try {
            if (workItem.isInitiative()) {
                // we do not want to change initiatives when workitems were estimated
                return false;
            }

            // Only leaf items carry their own estimates; a parent with at least one child is
            // skipped.
            if (workItemPersistence.countChildren(workItem.getId()) > 0) {
                return false;
            }

            if (stageId.isPresent()) {
                Optional<IEstimate> stageEstimate = getCurrentStageEstimate(workItem.getId(), DataMode.Default);
                // An equal stage estimate means nothing to write.
                if (stageEstimate.isPresent() && java.util.Objects.equals(stageEstimate.get().getEstimate(), this.storyPoints)) {
                    // no need to update
                    return false;
                }

                // An item that still has a total estimate is first given one stage estimate per
                // linked stage, taken from that stage's story points in Jira.
                if (hasTotalEstimate(workItem.getId(), DataMode.Default)) {
                    Map<String, IIssueData> stageData = getStageDataFromJira(stageLinks);
                    for (String stageId : stageData.keySet()) {
                        Double estimate = stageData.get(stageId).getStoryPoints();
                        estimatePersistence.setStageEstimate(workItem.getId(), stageId, new RestEstimate(estimate), DataMode.Default);
                    }
                }
                // Written after the loop, so this task's value wins even if the loop already wrote
                // the same stage id.
                estimatePersistence.setStageEstimate(workItem.getId(), String.valueOf(stageId.get()), new RestEstimate(storyPoints), DataMode.Default);

                return true; // only change the stage estimate + the story points
            }

            // Without a stage, the total estimate is compared and replaced.
            Optional<IEstimate> currentEstimate = estimatePersistence.getTotalEstimate(workItem.getId(), DataMode.Default);
            if (currentEstimate.isPresent() && java.util.Objects.equals(currentEstimate.get().getEstimate(), this.storyPoints)) {
                // no need to update
                return false;
            }

            estimatePersistence.setTotalEstimate(workItem.getId(), new RestEstimate(storyPoints), DataMode.Default);
            return true;
        } catch (Exception ex) {
            LOGGER.warn("Failed to sync time-based estimates for work item %s.", workItem.getId());
            LOGGER.exception(ex);
            return false;
        }
    }
}
