/*
 * Contract for turning teams, with the resource type mapping and plan configuration, into resource
 * groups plus the teams left out.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams;

import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.scheduling.trafo.settings.IResourceTypeMapping;

import java.util.Collection;

public interface ITeamTransformer {

    ITeamTransformationResult createResourceGroups(Collection<ITeam> teams, IResourceTypeMapping resourceTypeMapping, IPlanConfiguration planConfiguration);

}
