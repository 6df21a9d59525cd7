/*
 * Copies a scheduling work item into a standalone snapshot that implements the same interface.
 * Plain values are copied as they are. Optional values are stored as nullable fields and wrapped
 * again on each read. Collections are copied into new lists and sets, and each estimate is wrapped
 * in a TransferableEstimate. The constructor walks the given stages and each stage's skills, asks
 * the source item for an estimate by id, and keeps only the estimates that are present. From then
 * on, the estimate lookups answer only from these two maps, never from the source item.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingEstimate;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A work item read once from the plan. Stage and skill estimates are kept by the id of their
 * stage or skill, for the plan's stages and skills.
 */
class TransferableWorkItem implements SchedulingWorkItem {

    private String id;
    private String parentId;
    private String streamId;
    private String releaseId;
    private String teamId;
    private Integer type;
    private Integer status;
    private Long earliestStart;
    private Long targetStart;
    private Long targetEnd;
    private List<String> prerequisites;
    private TransferableEstimate totalEstimate;
    private Map<String, TransferableEstimate> skillEstimates;
    private Map<String, TransferableEstimate> stageEstimates;
    private Long sortOrder;
    private Set<String> resources;
    private Set<String> streamTeamRestrictions;
    private Set<String> childIds;
    private Set<String> resourceIds;

    TransferableWorkItem(SchedulingWorkItem workItem, List<? extends SchedulingStage> stages) {
        id = workItem.getId();
        parentId = workItem.getParentId();
        streamId = workItem.getStreamId();
        releaseId = workItem.getReleaseId();
        // An absent team is stored as null, and getTeamId turns it back into an absent Optional;
        // targetStart and targetEnd work the same way.
        teamId = workItem.getTeamId().orNull();
        type = workItem.getType();
        status = workItem.getStatus();
        earliestStart = workItem.getEarliestStart();
        targetStart = workItem.getTargetStart().orNull();
        targetEnd = workItem.getTargetEnd().orNull();
        // Lists.newArrayList copies the source's prerequisites, so later changes to the source
        // list are not seen here.
        prerequisites = Lists.newArrayList(workItem.getPrerequisites());
        // An absent total estimate is kept as null. getTotalEstimate then reports it as absent
        // through fromNullable.
        totalEstimate = workItem.getTotalEstimate().isPresent() ? new TransferableEstimate(workItem.getTotalEstimate().get()) : null;
        skillEstimates = Maps.newHashMap();
        stageEstimates = Maps.newHashMap();
        // A skill listed under two stages is looked up twice, and the second put replaces the
        // first wrapper under the same id.
        for (SchedulingStage stage : stages) {
            put(stageEstimates, stage.getId(), workItem.getEstimateForStage(stage.getId()));
            for (SchedulingSkill skill : stage.getSkills()) {
                put(skillEstimates, skill.getId(), workItem.getEstimateForSkill(skill.getId()));
            }
        }
        sortOrder = workItem.getSortOrder();
        resources = Sets.newHashSet(workItem.getResources());
        streamTeamRestrictions = Sets.newHashSet(workItem.getStreamTeamRestrictions());
        childIds = Sets.newHashSet(workItem.getChildIds());
        resourceIds = Sets.newHashSet(workItem.getResourceIds());
    }

    /**
     * Absent estimates add no key, so a later lookup for that id finds nothing and returns absent
     * rather than a wrapped null.
     */
    private static void put(Map<String, TransferableEstimate> estimates, String targetId, Optional<? extends SchedulingEstimate> estimate) {
        if (estimate.isPresent()) {
            estimates.put(targetId, new TransferableEstimate(estimate.get()));
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public String getReleaseId() {
        return releaseId;
    }

    @Override
    public Optional<String> getTeamId() {
        return Optional.fromNullable(teamId);
    }

    @Override
    public Integer getType() {
        return type;
    }

    @Override
    public Integer getStatus() {
        return status;
    }

    @Override
    public Long getEarliestStart() {
        return earliestStart;
    }

    @Override
    public Optional<Long> getTargetStart() {
        return Optional.fromNullable(targetStart);
    }

    @Override
    public Optional<Long> getTargetEnd() {
        return Optional.fromNullable(targetEnd);
    }

    @Override
    public List<String> getPrerequisites() {
        return prerequisites;
    }

    @Override
    public Optional<SchedulingEstimate> getTotalEstimate() {
        return Optional.<SchedulingEstimate>fromNullable(totalEstimate);
    }

    @Override
    public Collection<SchedulingEstimate> getSkillEstimates() {
        // Each call returns a new list of the stored estimates. Its order follows the HashMap, not
        // the order of the stages or skills.
        return Lists.<SchedulingEstimate>newArrayList(skillEstimates.values());
    }

    @Override
    public Collection<SchedulingEstimate> getStageEstimates() {
        return Lists.<SchedulingEstimate>newArrayList(stageEstimates.values());
    }

    @Override
    public Long getSortOrder() {
        return sortOrder;
    }

    @Override
    public Set<String> getResources() {
        return resources;
    }

    @Override
    public Optional<? extends SchedulingEstimate> getEstimateForSkill(String skillReferenceId) {
        // An id that was not among the skills of the stages passed to the constructor returns
        // absent, even if the source item had an estimate for it.
        return Optional.fromNullable(skillEstimates.get(skillReferenceId));
    }

    @Override
    public Optional<? extends SchedulingEstimate> getEstimateForStage(String stageReferenceId) {
        return Optional.fromNullable(stageEstimates.get(stageReferenceId));
    }

    @Override
    public Set<String> getStreamTeamRestrictions() {
        return streamTeamRestrictions;
    }

    @Override
    public Set<String> getChildIds() {
        return childIds;
    }

    @Override
    public Set<String> getResourceIds() {
        return resourceIds;
    }

    @Override
    public WorkItemType getWorkItemType() {
        // The type is derived from the stored integer code on every call, not kept as a separate
        // field.
        return WorkItemType.fromCode(type);
    }
}
