package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;

import java.util.Collection;

/**
 * Turns the plan's teams into the scheduler's resource groups; the plan gives its settings and
 * the persons behind the resources.
 */
public interface TeamsTransformer {

    TeamsTransformationResult createResourceGroups(Collection<? extends SchedulingTeam> teams, IResourceTypeMapping resourceTypeMapping, SchedulingPlan plan);
}
