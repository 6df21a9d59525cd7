/*
 * Forwards every SchedulingWorkItem call to a wrapped instance, so a subclass can override just
 * the getters it needs and inherit the rest unchanged. Equality and hash code are delegated as
 * well, so a decorator behaves in sets and maps like the item it wraps.
 */
package com.alnono.roadmap.common.data.entities.workitems;

import com.google.common.base.Optional;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SchedulingWorkItemDecorator implements SchedulingWorkItem {

    /**
     * Protected and not final, so subclasses can read or swap the delegate; nothing checks it for
     * null, so a null delegate fails on the first forwarded call.
     */
    protected SchedulingWorkItem workItem;

    public SchedulingWorkItemDecorator(SchedulingWorkItem workItem) {
        this.workItem = workItem;
    }

    @Override
    public String getId() {
        return workItem.getId();
    }

    @Override
    public String getParentId() {
        return workItem.getParentId();
    }

    @Override
    public String getStreamId() {
        return workItem.getStreamId();
    }

    @Override
    public String getReleaseId() {
        return workItem.getReleaseId();
    }

    @Override
    public Optional<String> getTeamId() {
        return workItem.getTeamId();
    }

    @Override
    public Integer getType() {
        return workItem.getType();
    }

    @Override
    public Integer getStatus() {
        return workItem.getStatus();
    }

    @Override
    public Long getEarliestStart() {
        return workItem.getEarliestStart();
    }

    @Override
    public Optional<Long> getTargetStart() {
        return workItem.getTargetStart();
    }

    @Override
    public Optional<Long> getTargetEnd() {
        return workItem.getTargetEnd();
    }

    @Override
    public List<String> getPrerequisites() {
        return workItem.getPrerequisites();
    }

    @Override
    public Optional<SchedulingEstimate> getTotalEstimate() {
        return workItem.getTotalEstimate();
    }

    @Override
    public Collection<SchedulingEstimate> getSkillEstimates() {
        return workItem.getSkillEstimates();
    }

    @Override
    public Collection<SchedulingEstimate> getStageEstimates() {
        return workItem.getStageEstimates();
    }

    @Override
    public Long getSortOrder() {
        return workItem.getSortOrder();
    }

    @Override
    public Set<String> getResources() {
        return workItem.getResources();
    }

    @Override
    public Optional<? extends SchedulingEstimate> getEstimateForSkill(String skillReferenceId) {
        return workItem.getEstimateForSkill(skillReferenceId);
    }

    @Override
    public Optional<? extends SchedulingEstimate> getEstimateForStage(String stageReferenceId) {
        return workItem.getEstimateForStage(stageReferenceId);
    }

    @Override
    public Set<String> getStreamTeamRestrictions() {
        return workItem.getStreamTeamRestrictions();
    }

    @Override
    public Set<String> getChildIds() {
        return workItem.getChildIds();
    }

    @Override
    public Set<String> getResourceIds() {
        return workItem.getResourceIds();
    }

    @Override
    public WorkItemType getWorkItemType() {
        return workItem.getWorkItemType();
    }

    @Override
    public boolean equals(Object o) {
        // Unwraps one level when the other object is also a decorator, so two decorators around
        // equal items compare equal.
        if (o instanceof SchedulingWorkItemDecorator) {
            return workItem.equals(((SchedulingWorkItemDecorator) o).workItem);
        }
        // Otherwise the wrapped item's own equals decides, so a decorator can equal a plain item
        // that its delegate equals.
        return workItem.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the delegate's hash to stay consistent with equals, so a decorator and its wrapped
        // item hash alike.
        return workItem.hashCode();
    }
}
