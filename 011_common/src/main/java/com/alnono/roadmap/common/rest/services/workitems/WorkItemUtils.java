/*
 * Writes, after a new work item has been stored, the parts of its REST form that live outside the
 * item: first the estimates, then links, stream, release, theme and the team assignment. Each part
 * goes to the estimate, extension link or work item persistence under the stored item's id. Link,
 * stream, release, theme and team values left null in the request are skipped.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;

/**
 * Stores what a new work item's REST form carries besides the item itself: estimates, extension
 * links, stream and release, theme, and team with resources.
 */
public class WorkItemUtils {

    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioEstimatePersistence estimatePersistence;
    private final PortfolioExtensionLinkPersistence extensionLinkPersistence;

    public WorkItemUtils(PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence, PortfolioExtensionLinkPersistence extensionLinkPersistence) {
        this.workItemPersistence = workItemPersistence;
        this.estimatePersistence = estimatePersistence;
        this.extensionLinkPersistence = extensionLinkPersistence;
    }

    /**
     * Estimates are stored before links, stream, theme and team.
     */
    public void onAfterPostPersisting(RestWorkItem entity, IWorkItem persisted) throws Exception {
        onAfterEstimablePostPersisting(entity, persisted.getId());
        onAfterWorkItemPostPersisting(entity, persisted);
    }

    /**
     * Types that cannot be assigned get no estimates; stage and skill estimates are keyed by
     * their target id.
     */
    private void onAfterEstimablePostPersisting(RestWorkItem entity, String id) throws Exception {
        // The type is read from the REST form here, while the later step reads it from the stored
        // item.
        if (!WorkItemConstraintChecker.isTypeAssignable(entity.getType())) {
            return;
        }

        // The total is an Optional: an absent total writes nothing, while the stage and skill
        // lists are walked in either case.
        if (entity.getCurrentEstimates().getTotal().isPresent()) {
            estimatePersistence.setTotalEstimate(id, entity.getCurrentEstimates().getTotal().get(), DataMode.Default);
        }

        for (IEstimate stageEstimate : entity.getCurrentEstimates().getStages()) {
            // String.valueOf turns the target id into the string key; every estimate here is
            // stored in default data mode, never in replanning.
            estimatePersistence.setStageEstimate(id, String.valueOf(stageEstimate.getTargetId()), stageEstimate, DataMode.Default);
        }

        for (IEstimate skillEstimate : entity.getCurrentEstimates().getSkills()) {
            estimatePersistence.setSkillEstimate(id, String.valueOf(skillEstimate.getTargetId()), skillEstimate, DataMode.Default);
        }
    }

    /**
     * Links, stream and theme apply to every type; the release needs a stream and, like the
     * team, an assignable type.
     */
    private void onAfterWorkItemPostPersisting(RestWorkItem entity, IWorkItem persisted) throws Exception {
        if (entity.getExtensionLinks() != null) {
            for (IExtensionLink link : entity.getExtensionLinks()) {
                extensionLinkPersistence.addExtensionLink(AOWorkItem.class, persisted.getId(), link.getExtensionKey(), link.getExtensionLink());
            }
        }

        if (entity.getStreamId() != null) {
            workItemPersistence.setStream(persisted.getId(), entity.getStreamId());
            // Example: stream s1 with release r1 on an assignable type sets both; release r1 with
            // no stream sets neither, since the release is only read inside the stream branch.
            if (WorkItemConstraintChecker.isTypeAssignable(persisted.getType()) && entity.getReleaseId() != null) {
                workItemPersistence.setRelease(persisted.getId(), entity.getReleaseId());
            }
        }

        if (entity.getThemeId() != null) {
            workItemPersistence.setTheme(persisted.getId(), entity.getThemeId());
        }

        // Links, stream and theme have been written whatever the type; only the team assignment is
        // skipped for types that cannot be assigned.
        if (!WorkItemConstraintChecker.isTypeAssignable(persisted.getType())) {
            return;
        }

        if (entity.getTeamId() != null) {
            // The resources go in as a new list copied from the REST form.
            workItemPersistence.setResourceAssignments(persisted.getId(), entity.getTeamId(), Lists.newArrayList(entity.getResources()), false);
        }
    }
}
