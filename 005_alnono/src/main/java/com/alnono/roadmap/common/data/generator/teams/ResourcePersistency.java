/*
 * Creates one team resource from its configuration. The person is persisted first, then that
 * person's abilities, presences and absences, then the resource linking the person to the team,
 * and last the resource's availability intervals. This order matters because each child record
 * needs an already persisted parent: abilities, presences and absences take the persisted person,
 * and availabilities take the persisted resource. The four helper persisters are built inside the
 * constructor from the injected low-level persistence objects, so callers supply only those. If a
 * step fails partway through, the records already written stay in place; this method does not undo
 * them.
 */
package com.alnono.roadmap.common.data.generator.teams;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPresenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;
import com.alnono.roadmap.common.rest.entities.people.RestResource;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Responsible for resource persistence.
 * 
 */
public class ResourcePersistency {

    private PortfolioResourcePersistence persistency;
    private final PortfolioPersonPersistence personsPersistency;
    private final IAbilityPersistency abilityPersistency;
    private final PresencePersistency presencePersistency;
    private final AbsencePersistency absencePersistency;
    private final AvailabilityPersistency availabilityPersistency;

    public ResourcePersistency(PortfolioPersonPersistence personPersistence, PortfolioAbilityPersistence abilityPersistence,
            PortfolioResourcePersistence resourcePersistence,
            PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence,
            PortfolioPresenceIntervalPersistence presenceIntervalPersistence,
            PortfolioAbsenceIntervalPersistence absenceIntervalPersistence) {
        this.persistency = resourcePersistence;
        this.personsPersistency = personPersistence;
        this.abilityPersistency = new AbilityPersistency(abilityPersistence);
        this.presencePersistency = new PresencePersistency(presenceIntervalPersistence);
        this.absencePersistency = new AbsencePersistency(absenceIntervalPersistence);
        this.availabilityPersistency = new AvailabilityPersistency(availabilityIntervalPersistence);
    }

    /**
     * Persists a resource.
     * 
     * @param configuration
     *            the configuration to use as input
     * @param team
     *            the team to add to
     * @param plan
     *            the plan to add to
     * @return the persisted resource
     * @throws PersistenceException
     *             occurred if there is a persistence issue
     * @throws SQLException
     *             occurred if persisting an ability fails
     */
    public IResource persistResource(IResourceConfiguration configuration, ITeam team, IPlan plan) throws PersistenceException,
            SQLException {
        // The resource object is built here but stays unsaved until the person and the person's
        // intervals exist.
        IResource resource = new RestResource(null, null);

        RestPerson person = new RestPerson(null, null, null, null);
        person.setPlan(plan);

        String title = configuration.getTitle();
        person.setTitle(title);

        // The returned person is passed on instead of the local RestPerson, because
        // AbilityPersistency reads the person's id to key each ability.
        IPerson persistedPerson = personsPersistency.persist(person);

        final Set<IAbilityConfiguration> abilityConfigurations = configuration.getAbilityConfigurations();
        for (IAbilityConfiguration abilityConfiguration : abilityConfigurations) {
            abilityPersistency.persistAbility(abilityConfiguration, persistedPerson, plan);
        }

        // Presences and absences come from Sets, so they are written in the set's own iteration
        // order, unlike the availability list below.
        final Set<IPresenceConfiguration> presenceConfigurations = configuration.getPresenceConfigurations();
        for (IPresenceConfiguration presenceConfiguration : presenceConfigurations) {
            presencePersistency.persistPresence(presenceConfiguration, persistedPerson, plan);
        }

        final Set<IAbsenceConfiguration> absenceConfigurations = configuration.getAbsenceConfigurations();
        for (IAbsenceConfiguration absenceConfiguration : absenceConfigurations) {
            absencePersistency.persistAbsence(absenceConfiguration, persistedPerson, plan);
        }

        resource.setPerson(persistedPerson);
        resource.setTeam(team);

        // Availability is set only when configured; otherwise the resource keeps the value its
        // constructor left.
        Optional<Double> availability = configuration.getAvailability();
        if (availability.isPresent()) {
            resource.setAvailability(availability.get());
        }

        // The resource is persisted only after setPerson and setTeam, so the stored resource
        // refers to both.
        IResource persistedResource = persistency.persist(resource);

        final List<IAvailabilityConfiguration> availabilityConfigurations = configuration.getAvailabilityConfigurations();
        // The list is walked from last to first. For configurations [A, B, C], the calls go C, B,
        // A, so anything that depends on write order sees the reverse of the configured order.
        for (IAvailabilityConfiguration availabilityConfiguration : Lists.reverse(availabilityConfigurations)) {
            availabilityPersistency.persistAvailability(availabilityConfiguration, persistedResource, plan);
        }

        return persistedResource;
    }
}
