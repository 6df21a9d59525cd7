/*
 * Read-only view of a plan as the scheduler consumes it: configuration, streams, work items,
 * teams, stages, an optional date and a scheduling version, plus the members inherited from
 * IIdentifiable and PersonMapping. RestSchedulingSolutionFactory reads it to build a solution
 * snapshot.
 */
package com.alnono.roadmap.common.data.entities.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.util.IIdentifiable;

import java.util.List;

import net.java.ao.schema.Ignore;

public interface SchedulingPlan extends IIdentifiable, PersonMapping {
    @Ignore
    SchedulingConfig getPlanConfiguration();

    @Ignore
    Optional<? extends SchedulingWorkItem> getWorkItem(String workItemId);

    Optional<Long> getDate();

    List<? extends SchedulingStream> getStreams();

    List<? extends SchedulingWorkItem> getWorkItems();

    List<? extends SchedulingTeam> getTeams();

    List<? extends SchedulingStage> getStages();

    Long getSchedulingVersion();
}
