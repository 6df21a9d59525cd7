/*
 * Sets up one HSQLDB in-memory database per instance, migrates every Active Objects entity type
 * into it, and builds the persistence beans on top, each taking beans built before it. The
 * instance is itself the PersistenceIndex handed to the utilities and to several beans, so lookups
 * through getPersistenceBeans and getBeanFromContext see the same beans the tests use. Tests read
 * rows through entityManager and call the beans through the package-visible fields.
 */
package com.alnono.roadmap.common.data;

import static org.mockito.Mockito.mock;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilitiesImpl;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.AOEntities;
import com.alnono.roadmap.common.data.persistence.ao.common.EntityManagerActiveObjectsAccessor;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWordingPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPersonPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResourcePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.PortfolioActiveObjectsSprintPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.PortfolioActiveObjectsTeamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsencePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailabilityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresencePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.PortfolioActiveObjectsPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.PortfolioActiveObjectsPlanPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsReleasePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsStreamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkillPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStagePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOThemePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.PortfolioActiveObjectsEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.PortfolioActiveObjectsWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanImporter;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.extensions.events.ItemEventListenerExtension;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.java.ao.EntityManager;
import net.java.ao.builder.EntityManagerBuilder;

/**
 * The plan persistence services on a fresh in-memory database with the program's schema, wired as the
 * program's context wires them.
 */
class PlanServices implements PersistenceIndex {

    /**
     * Counter appended to the database name, so the first instance opens plan0, the next plan1,
     * and no rows are shared between instances.
     */
    private static int count = 0;

    /**
     * Every bean registered through add, in construction order; getBeanFromContext searches it in
     * that order.
     */
    final List<IEntityPersistence<?>> beans = new ArrayList<IEntityPersistence<?>>();
    /**
     * A Mockito mock that getBeanFromContext returns for any class it is an instance of, ahead of
     * the beans.
     */
    final ItemEventListenerExtension listener = mock(ItemEventListenerExtension.class);
    final EntityManager entityManager;
    final ActiveObjectsUtilities utils;
    final PortfolioActiveObjectsPlanPersistence plans;
    final PortfolioActiveObjectsTeamPersistence teams;
    final AOPersonPersistence persons;
    final AOResourcePersistence resources;
    final PortfolioActiveObjectsEstimatePersistence estimates;
    final AOStagePersistence stages;
    final AOSkillPersistence skills;
    final AOThemePersistence themes;
    final PortfolioActiveObjectsWorkItemPersistence workItems;
    final PortfolioActiveObjectsStreamPersistence streams;
    final PortfolioActiveObjectsReleasePersistence releases;
    final PortfolioActiveObjectsSprintPersistence sprints;
    final AOAbilityPersistence abilities;
    final AOAbsencePersistence absences;
    final AOPresencePersistence presences;
    final AOAvailabilityPersistence availabilities;
    final SchedulingPlanFactory schedulingPlans;
    final PlanImporter importer;

    PlanServices() throws Exception {
        // The name uses the counter before incrementing it, so the next instance gets a new
        // database.
        entityManager = EntityManagerBuilder.url("jdbc:hsqldb:mem:plan" + (count++)).username("sa").password("")
                .auto().build();
        // Creates tables for every entity type before any bean writes.
        entityManager.migrate(AOEntities.getEntityTypesAsArray());
        // Passes this instance as the index, which the add calls below fill with beans.
        utils = new ActiveObjectsUtilitiesImpl(new EntityManagerActiveObjectsAccessor(entityManager, "db"), this);
        // One user management mock shared by the beans that take it.
        UserManagementExtension users = mock(UserManagementExtension.class);
        // Beans are built in dependency order: each constructor receives beans assigned above it,
        // and the estimates bean is shared by stages, skills and work items.
        plans = add(new PortfolioActiveObjectsPlanPersistence(this, utils));
        teams = add(new PortfolioActiveObjectsTeamPersistence(this, utils, plans, users));
        persons = add(new AOPersonPersistence(utils, plans, users));
        resources = add(new AOResourcePersistence(utils, persons, teams, users));
        estimates = add(new PortfolioActiveObjectsEstimatePersistence(utils));
        stages = add(new AOStagePersistence(utils, plans, estimates));
        skills = add(new AOSkillPersistence(utils, stages, estimates));
        themes = add(new AOThemePersistence(utils, plans));
        workItems = add(new PortfolioActiveObjectsWorkItemPersistence(utils, plans, teams, resources, estimates,
                mock(WorkItemExtension.class)));
        streams = add(new PortfolioActiveObjectsStreamPersistence(this, utils, plans, workItems, teams));
        releases = add(new PortfolioActiveObjectsReleasePersistence(utils, workItems, teams, streams));
        sprints = add(new PortfolioActiveObjectsSprintPersistence(utils, teams));
        abilities = add(new AOAbilityPersistence(utils, persons));
        absences = add(new AOAbsencePersistence(utils));
        presences = add(new AOPresencePersistence(utils));
        availabilities = add(new AOAvailabilityPersistence(utils));
        // These four are registered only for lookup through the index; no field holds them.
        add(new AOExtensionLinkPersistence(utils));
        add(new PortfolioActiveObjectsPermissionPersistence(utils));
        add(new AOPlanConfigurationPersistence(utils));
        add(new AOCustomWordingPersistence(utils));
        // Not registered through add, so getPersistenceBeans and getBeanFromContext never return
        // the scheduling plan factory or the importer.
        schedulingPlans = new SchedulingPlanFactory(plans, workItems, themes, stages, teams, streams, sprints);
        importer = new PlanImporter(this, utils, schedulingPlans, null);
    }

    /**
     * Registers a bean and returns it with its own type, so a field can be assigned and the bean
     * registered in one step.
     */
    private <T extends IEntityPersistence<?>> T add(T bean) {
        beans.add(bean);
        return bean;
    }

    @Override
    public Collection<IEntityPersistence<?>> getPersistenceBeans() {
        // Returns the live list, not a copy.
        return beans;
    }

    @Override
    public <T> T getBeanFromContext(Class<T> clazz) {
        // The listener wins for any class it matches, including broad ones such as Object.
        if (clazz.isInstance(listener)) {
            return clazz.cast(listener);
        }
        // First match in registration order; a broad type such as IEntityPersistence therefore
        // yields the plan bean, which is added first.
        for (IEntityPersistence<?> bean : beans) {
            if (clazz.isInstance(bean)) {
                return clazz.cast(bean);
            }
        }
        // No listener or bean matches the class, so the caller receives null.
        return null;
    }
}
