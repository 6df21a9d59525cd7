/*
 * Keeps a registry of entity persistences that concrete persistence layers fill through register,
 * and serves them back by entity class, or by entity class together with persistence type. Each
 * registration goes into two maps: a flat one keyed by entity class, and a nested one keyed first
 * by the persistence's reported type and then by entity class. The named accessors such as
 * workItems or plans all use the nested lookup, so a subclass must register the matching
 * persistence before any of them is called. Connections come from the entity manager's provider
 * rather than from the registry.
 */
package com.alnono.roadmap.common.data.persistence.common;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.configuration.ICustomWording;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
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
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOStreamToTeam;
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
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IStreamToTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.ITeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IWorkItemEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IWorkItemToResPersistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

/**
 * A base class for common persistence layer implementations around {@link IEntityPersistence}.
 * 
 */
public abstract class BasePersistenceLayer implements IPersistenceLayer {

    /**
     * Outer key is whatever getPersistenceType returns for a registered persistence, inner key is
     * its entity class; two persistences sharing an entity class but reporting different types
     * both stay reachable here.
     */
    private final Map<Class<? extends IEntityPersistence>, Map<Class<?>, IEntityPersistence<?>>> categorizedItems;

    /**
     * Flat map from entity class to persistence; if two registrations share an entity class, only
     * the later one is kept here, even when their persistence types differ.
     */
    private final Map<Class<?>, IEntityPersistence<?>> items = Maps.newHashMap();

    /**
     * Creates a new instance and sets up internal resources.
     */
    protected BasePersistenceLayer() {
        categorizedItems = Maps.newHashMap();
    }

    /**
     * Registers an entity persistence by its classes with this persistence layer.
     * 
     * @param persistence
     *            the persistence object
     * @param <T>
     *            the entity interface type
     * @param <U>
     *            the matching entity persistence type
     */
    protected <T extends IIdentifiable, U extends IEntityPersistence<T>> void register(U persistence) {
        // The inner map for a persistence type is created on the first registration that reports
        // that type; later registrations of the same type reuse it.
        if (!categorizedItems.containsKey(persistence.getPersistenceType())) {
            categorizedItems.put(persistence.getPersistenceType(), Maps.newHashMap());
        }
        // Within one persistence type, registering a second persistence for the same entity class
        // replaces the first.
        categorizedItems.get(persistence.getPersistenceType()).put(persistence.getEntityClass(), persistence);
        // Written on every registration, so after registering A then B for IPlan.class under
        // different types, get(IPlan.class) returns B while the two-argument get still finds A by
        // its own type.
        items.put(persistence.getEntityClass(), persistence);
    }

    /**
     * Gets the entity persistence for the given entity class.
     * 
     * @param clazz
     *            the class
     * @param <T>
     *            the entity type
     * @return the matching entity persistence
     */
    @SuppressWarnings("unchecked")
    protected <T extends IIdentifiable> IEntityPersistence<T> get(Class<T> clazz) {
        // Yields null when no persistence was registered for clazz; the unchecked cast holds
        // because register always stores a persistence under its own entity class.
        return (IEntityPersistence<T>) items.get(clazz);
    }

    /**
     * Gets the entity persistence of a certain persistence type for the given entity class.
     * 
     * @param clazz
     *            the class
     * @param persistenceClazz
     *            the persistence class
     * @param <T>
     *            the entity type
     * @param <U>
     *            the persistence type
     * @return the matching persistence
     */
    @SuppressWarnings("unchecked")
    protected <T extends IIdentifiable, U extends IEntityPersistence<T>> U get(Class<T> clazz,
            Class<U> persistenceClazz) {
        // Map lookups compare Class objects by equality, so persistenceClazz must be exactly the
        // type the persistence reported, not a supertype. If nothing was registered with that
        // type, the outer lookup is null and the inner call throws NullPointerException; if the
        // type is known but the entity class is not, the result is null.
        return (U) categorizedItems.get(persistenceClazz).get(clazz);
    }

    @Override
    public Connection getOrCreateConnection() throws SQLException {
        // Asks the provider on each call; whether the connection is new or reused is up to the
        // provider.
        return getEntityManager().getProvider().getConnection();
    }

    @Override
    public Collection<IEntityPersistence<?>> getAllEntityPersistences() {
        // Returns the map's live values view, holding one entry per entity class, so persistences
        // registered later appear in a collection obtained earlier.
        return items.values();
    }

    @Override
    public <TEntityInterface extends IIdentifiable> IEntityPersistence<TEntityInterface> getEntityPersistence(
            Class<TEntityInterface> entityType) {
        // Goes through the flat map, so it returns the last persistence registered for this entity
        // class, whatever its type.
        return get(entityType);
    }

    @Override
    public <TEntityInterface extends IIdentifiable, TEntityPersistence extends IEntityPersistence<TEntityInterface>> TEntityPersistence getEntityPersistence(
            Class<TEntityInterface> entityType, Class<TEntityPersistence> entityPersistenceType) {
        // Goes through the nested map; see get(Class, Class) for the null and exception cases.
        return get(entityType, entityPersistenceType);
    }

    @Override
    public IWorkItemEntityPersistence workItems() {
        // Like the other interface-keyed accessors below, this finds a persistence only if it was
        // registered with IWorkItem.class as its entity class and IWorkItemEntityPersistence.class
        // as its reported persistence type.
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
        // The key is the IExtensionLink interface, so the extension link persistence must report
        // that interface as its entity class.
        return get(IExtensionLink.class, IExtensionLinkEntityPersistence.class);
    }

    @Override
    public IDependencyPersistence dependencies() {
        // Keyed by the concrete AO entity and persistence classes rather than interfaces, so the
        // dependency persistence must report AODependency.class and AODependencyPersistence.class,
        // and the result is returned as the IDependencyPersistence interface.
        return get(AODependency.class, AODependencyPersistence.class);
    }

    @Override
    public IPlanConfigurationPersistence planConfigurations() {
        // Same concrete-class keying as dependencies: registration must report
        // AOPlanConfiguration.class and AOPlanConfigurationPersistence.class.
        return get(AOPlanConfiguration.class, AOPlanConfigurationPersistence.class);
    }

    @Override
    public IReplanningPersistence replannings() {
        // Requires a persistence registered with AOReplanning.class as entity class and
        // AOReplanningPersistence.class as type.
        return get(AOReplanning.class, AOReplanningPersistence.class);
    }

    @Override
    public IWorkItemToResPersistence workItemsToResources() {
        // Requires AOWorkItemToRes.class as entity class and AOWorkItemToResPersistence.class as
        // type.
        return get(AOWorkItemToRes.class, AOWorkItemToResPersistence.class);
    }

    @Override
    public ICustomWordingPersistence customWording() {
        // Looked up by the ICustomWording interface and the ICustomWordingPersistence type, like
        // the first group of accessors.
        return get(ICustomWording.class, ICustomWordingPersistence.class);
    }

    @Override
    public IStreamToTeamPersistence streamToTeam() {
        // Mixes a concrete entity key, AOStreamToTeam.class, with the interface
        // IStreamToTeamPersistence.class as type, so the registered persistence must report
        // exactly that pair.
        return get(AOStreamToTeam.class, IStreamToTeamPersistence.class);
    }
}
