/*
 * Declares the read-only view of a work item that scheduling code works from: identity and parent
 * link, stream, release and team, type and status codes, time bounds, estimates, prerequisites and
 * resource sets.
 */
package com.alnono.roadmap.common.data.entities.workitems;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.java.ao.schema.Ignore;

public interface SchedulingWorkItem extends IIdentifiable {

    /**
     * May return null, so callers must check it; absence of a team, by contrast, is signalled
     * through a Guava Optional.
     */
    @Nullable
    String getParentId();

    String getStreamId();

    String getReleaseId();

    Optional<String> getTeamId();

    Integer getType();

    Integer getStatus();

    @Nullable
    Long getEarliestStart();

    @Ignore
    Optional<Long> getTargetStart();

    @Ignore
    Optional<Long> getTargetEnd();

    @Ignore
    List<String> getPrerequisites();

    @Ignore
    Optional<SchedulingEstimate> getTotalEstimate();

    @Ignore
    Collection<SchedulingEstimate> getSkillEstimates();

    @Ignore
    Collection<SchedulingEstimate> getStageEstimates();

    @Ignore
    Long getSortOrder();

    @Ignore
    Set<String> getResources();

    @Ignore
    Optional<? extends SchedulingEstimate> getEstimateForSkill(String skillReferenceId);

    @Ignore
    Optional<? extends SchedulingEstimate> getEstimateForStage(String stageReferenceId);

    @Ignore
    Set<String> getStreamTeamRestrictions();

    @Ignore
    Set<String> getChildIds();

    @Ignore
    Set<String> getResourceIds();

    @Ignore
    WorkItemType getWorkItemType();
}
