/*
 * Keeps a lookup of entity persistence objects and answers the persistence layer's accessors from
 * it. register files each persistence twice: once in a flat map keyed by its entity class, and
 * once in a map grouped first by persistence type and then by entity class. The generic get
 * methods and all typed accessors, such as workItems or releases, read from these maps, so a
 * persistence must be registered before its accessor can return it. Connections come from the
 * provider of the entity manager that getEntityManager returns.
 */
package com.alnono.roadmap.common.data.persistence.common;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.configuration.ICustomWording;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLink;
import com.alnono.roadmap.common.data.entities.people.IAbility;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOWorkItemToRes;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOWorkItemToResPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanningPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AODependency;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AODependencyPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IAbilityEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.ICustomWordingPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IDependencyPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IExtensionLinkEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPersonEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPlanConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPlanPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPresenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IReplanningPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IResourceEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.ISkillEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IStageEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.ITeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IWorkItemEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IWorkItemToResPersistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

public abstract class BasePersistenceLayer implements IPersistenceLayer {

    /**
     * The outer key is the value of getPersistenceType and the inner key the value of
     * getEntityClass. The typed accessors look up by both keys, so each persistence type holds at
     * most one persistence per entity class.
     */
    private final Map<Class<? extends IEntityPersistence>, Map<Class<?>, IEntityPersistence<?>>> categorizedItems;
    /**
     * Holds one persistence per entity class, whatever its persistence type. A later registration
     * for the same entity class replaces the earlier one here.
     */
    private final Map<Class<?>, IEntityPersistence<?>> items = Maps.newHashMap();

    protected BasePersistenceLayer() {
        this.categorizedItems = Maps.newHashMap();
    }

    /**
     * Adds the persistence to both maps, creating the inner map for its persistence type on first
     * use. A second registration with the same entity class and persistence type replaces the
     * first in both maps. With the same entity class but another persistence type, the flat map
     * keeps only the newest, while the older one stays in its own category.
     */
    protected <T extends IIdentifiable, U extends IEntityPersistence<T>> void register(U persistence) {
        if (!categorizedItems.containsKey(persistence.getPersistenceType())) {
            categorizedItems.put(persistence.getPersistenceType(), Maps.<Class<?>, IEntityPersistence<?>>newHashMap());
        }

        categorizedItems.get(persistence.getPersistenceType()).put(persistence.getEntityClass(), persistence);
        items.put(persistence.getEntityClass(), persistence);
    }

    /**
     * Returns null when nothing was registered for the class. The cast is unchecked, so a mismatch
     * between the stored persistence and T is not detected here.
     */
    protected <T extends IIdentifiable> IEntityPersistence<T> get(Class<T> clazz) {
        return (IEntityPersistence<T>) items.get(clazz);
    }

    /**
     * If no persistence of persistenceClazz was ever registered, the outer lookup gives null and
     * the chained get throws NullPointerException. If the category exists but lacks clazz, the
     * result is null. Because the cast to U is unchecked, a wrong type shows up only where the
     * caller uses the result.
     */
    protected <T extends IIdentifiable, U extends IEntityPersistence<T>> U get(Class<T> clazz, Class<U> persistenceClazz) {
        return (U) categorizedItems.get(persistenceClazz).get(clazz);
    }

    @Override
    public Connection getOrCreateConnection() throws SQLException {
        // Goes through getEntityManager() on every call; this class keeps no connection of its
        // own.
        return getEntityManager().getProvider().getConnection();
    }

    @Override
    public Collection<IEntityPersistence<?>> getAllEntityPersistences() {
        // Returns the live values view of the flat map. It reflects later registrations, holds
        // only the newest persistence per entity class and iterates in no defined order.
        return items.values();
    }

    @Override
    public <TEntityInterface extends IIdentifiable> IEntityPersistence<TEntityInterface> getEntityPersistence(Class<TEntityInterface> entityType) {
        // Uses only the flat map, so it finds a persistence by entity class whatever type it was
        // registered under.
        return get(entityType);
    }

    @Override
    public <TEntityInterface extends IIdentifiable,
            TEntityPersistence extends IEntityPersistence<TEntityInterface>> TEntityPersistence getEntityPersistence(
            Class<TEntityInterface> entityType, Class<TEntityPersistence> entityPersistenceType) {
        // Both keys must match; see get(Class, Class) for the null and exception cases.
        return get(entityType, entityPersistenceType);
    }

    @Override
    public IWorkItemEntityPersistence workItems() {
        // Each typed accessor passes a fixed entity class and persistence interface. Here the
        // registered persistence must report IWorkItem as its entity class and
        // IWorkItemEntityPersistence as its persistence type to be found.
        return get(IWorkItem.class, IWorkItemEntityPersistence.class);
    }

    @Override
    public IEstimatePersistence estimates() {
        return get(IEstimate.class, IEstimatePersistence.class);
    }

    @Override
    public IPlanPersistence plans() {
        return get(IPlan.class, IPlanPersistence.class);
    }

    @Override
    public IThemePersistence themes() {
        return get(ITheme.class, IThemePersistence.class);
    }

    @Override
    public IStageEntityPersistence stages() {
        return get(IStage.class, IStageEntityPersistence.class);
    }

    @Override
    public ISkillEntityPersistence skills() {
        return get(ISkill.class, ISkillEntityPersistence.class);
    }

    @Override
    public IAbilityEntityPersistence abilities() {
        return get(IAbility.class, IAbilityEntityPersistence.class);
    }

    @Override
    public IPersonEntityPersistence persons() {
        return get(IPerson.class, IPersonEntityPersistence.class);
    }

    @Override
    public ITeamPersistence teams() {
        return get(ITeam.class, ITeamPersistence.class);
    }

    @Override
    public IResourceEntityPersistence resources() {
        return get(IResource.class, IResourceEntityPersistence.class);
    }

    @Override
    public IAvailabilityIntervalPersistence availabilities() {
        return get(IAvailability.class, IAvailabilityIntervalPersistence.class);
    }

    @Override
    public IPresenceIntervalPersistence presences() {
        return get(IPresence.class, IPresenceIntervalPersistence.class);
    }

    @Override
    public IAbsenceIntervalPersistence absences() {
        return get(IAbsence.class, IAbsenceIntervalPersistence.class);
    }

    @Override
    public IReleasePersistence releases() {
        return get(IRelease.class, IReleasePersistence.class);
    }

    @Override
    public IStreamPersistence streams() {
        return get(IStream.class, IStreamPersistence.class);
    }

    @Override
    public IPermissionPersistence permissions() {
        return get(IPermission.class, IPermissionPersistence.class);
    }

    @Override
    public IExtensionLinkEntityPersistence extensionLinks() {
        return get(IExtensionLink.class, IExtensionLinkEntityPersistence.class);
    }

    @Override
    public IDependencyPersistence dependencies() {
        // This accessor and the three after it key on the AO classes themselves rather than on
        // entity interfaces. The registered persistence must report AODependency and
        // AODependencyPersistence, and the result is returned as IDependencyPersistence.
        return get(AODependency.class, AODependencyPersistence.class);
    }

    @Override
    public IPlanConfigurationPersistence planConfigurations() {
        // Found only if a persistence was registered with entity class AOPlanConfiguration and
        // persistence type AOPlanConfigurationPersistence.
        return get(AOPlanConfiguration.class, AOPlanConfigurationPersistence.class);
    }

    @Override
    public IReplanningPersistence replannings() {
        // Keyed on AOReplanning within the category AOReplanningPersistence.
        return get(AOReplanning.class, AOReplanningPersistence.class);
    }

    @Override
    public IWorkItemToResPersistence workItemsToResources() {
        // Keyed on AOWorkItemToRes within the category AOWorkItemToResPersistence.
        return get(AOWorkItemToRes.class, AOWorkItemToResPersistence.class);
    }

    @Override
    public ICustomWordingPersistence customWording() {
        // Keys on an entity interface again: ICustomWording within the category
        // ICustomWordingPersistence.
        return get(ICustomWording.class, ICustomWordingPersistence.class);
    }

}
