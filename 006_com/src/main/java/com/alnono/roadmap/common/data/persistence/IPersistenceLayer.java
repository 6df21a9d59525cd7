/*
 * Contract for the storage layer as a whole. It runs a Callable inside a transaction and hands out
 * entity persistences in two ways: generically by entity interface, optionally cast to a narrower
 * persistence type, or through one typed accessor per entity kind. It also exposes lower-level
 * handles, a JDBC connection and the Active Objects EntityManager. getAllEntityPersistences
 * returns the generic registry as wildcard-typed entries. clearDatabase declares plain Exception,
 * so callers must handle any checked failure.
 */
package com.alnono.roadmap.common.data.persistence;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IAbilityEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IConfigurationPersistence;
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
import java.util.concurrent.Callable;

import net.java.ao.EntityManager;

/**
 * In the Active Objects implementation in this document, the generic lookups are filled by
 * registering context beans, while configuration() is served from a separate field.
 */
public interface IPersistenceLayer {

    <T> T executeInTransaction(Callable<T> runnable) throws PersistenceException;

    <TEntityInterface extends IIdentifiable> IEntityPersistence<TEntityInterface> getEntityPersistence(
            Class<TEntityInterface> entityInterface);

    <TEntityInterface extends IIdentifiable, TEntityPersistence extends IEntityPersistence<TEntityInterface>> TEntityPersistence getEntityPersistence(
            Class<TEntityInterface> entityInterface, Class<TEntityPersistence> persistenceClass);

    /**
     * Entries are wildcard-typed, so a caller that needs a specific entity type must cast or go
     * through getEntityPersistence instead.
     */
    Collection<IEntityPersistence<?>> getAllEntityPersistences();

    /**
     * Declares SQLException, so getting the connection can fail at the call site.
     */
    Connection getOrCreateConnection() throws SQLException;

    /**
     * Raw Active Objects EntityManager, which gives access below the level of the entity
     * persistences.
     */
    EntityManager getEntityManager();

    // db clearing
    void clearDatabase() throws Exception;

    // unique entity persistences
    IPersonEntityPersistence persons();

    /**
     * Like persons() above, each typed accessor from here on spares callers the class literals and
     * casts of the generic getEntityPersistence; there are 24 in all.
     */
    IWorkItemEntityPersistence workItems();

    IEstimatePersistence estimates();

    IPlanPersistence plans();

    IThemePersistence themes();

    IStageEntityPersistence stages();

    ISkillEntityPersistence skills();

    IAbilityEntityPersistence abilities();

    ITeamPersistence teams();

    IResourceEntityPersistence resources();

    IReleasePersistence releases();

    IStreamPersistence streams();

    IAvailabilityIntervalPersistence availabilities();

    IPresenceIntervalPersistence presences();

    IAbsenceIntervalPersistence absences();

    IPermissionPersistence permissions();

    IExtensionLinkEntityPersistence extensionLinks();

    /**
     * The Active Objects implementation returns a field here that is kept apart from its
     * registered persistences.
     */
    IConfigurationPersistence configuration();

    IDependencyPersistence dependencies();

    IPlanConfigurationPersistence planConfigurations();

    IReplanningPersistence replannings();

    IWorkItemToResPersistence workItemsToResources();

    ICustomWordingPersistence customWording();

    IStreamToTeamPersistence streamToTeam();

}
