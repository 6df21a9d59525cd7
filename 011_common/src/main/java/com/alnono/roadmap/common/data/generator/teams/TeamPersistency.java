/*
 * Persists one team configuration. A RestTeam draft receives the plan, title and planning mode and
 * is saved through the team persistence. Each resource configuration is then persisted against the
 * saved team and the same plan. The constructor builds the ResourcePersistency from the
 * persistence objects it receives.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPresenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;

import java.sql.SQLException;
import java.util.List;

public class TeamPersistency {

	private final PortfolioTeamPersistence peristency;

	private final ResourcePersistency resourcePersistency;

	public TeamPersistency(PortfolioPersonPersistence personPersistence,
						   PortfolioAbilityPersistence abilityPersistence,
						   PortfolioTeamPersistence teamPersistence,
						   PortfolioResourcePersistence resourcePersistence,
						   PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence,
						   PortfolioPresenceIntervalPersistence presenceIntervalPersistence,
						   PortfolioAbsenceIntervalPersistence absenceIntervalPersistence) {
		this.peristency = teamPersistence;
		// Every persistence except the team one goes straight to the single ResourcePersistency,
		// which handles all resources for this instance.
		this.resourcePersistency = new ResourcePersistency(personPersistence, abilityPersistence, resourcePersistence,
				availabilityIntervalPersistence, presenceIntervalPersistence, absenceIntervalPersistence);
	}

	/**
	 * Package-private, so it is called from within this package, as TeamsPersistency does. Both
	 * PersistenceException and SQLException propagate to the caller without handling.
	 */
	ITeam persistTeam(ITeamConfiguration configuration, IPlan plan) throws PersistenceException, SQLException {
		ITeam team = new RestTeam(null, null, null);
		team.setPlan(plan);

		String title = configuration.getTitle();
		team.setTitle(title);

		PlanningMode mode = configuration.getPlanningMode();
		team.setPlanningMode(mode);

		// Resources are given the team returned by persist, not the draft, which is why the team
		// is saved first.
		ITeam persistedTeam = peristency.persist(team);

		// Resources are handled from last to first: for [R1, R2, R3], persistResource receives R3,
		// then R2, then R1. If one call throws, the method exits after the team and the resources
		// handled before that call have already been passed to persistence.
		List<IResourceConfiguration> resourceConfigurations = Lists.reverse(configuration.getResourceConfigurations());
		for (IResourceConfiguration resourceConfiguration : resourceConfigurations) {
			resourcePersistency.persistResource(resourceConfiguration, persistedTeam, plan);
		}

		return persistedTeam;
	}

}
