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
 * This interface describes the provided persistence layer, which facades and groups the different persistence
 * interfaces and their implementations. The layer is capable of managing state (e.g. transactions or connections),
 * depending on its implementation.
 */
public interface IPersistenceLayer
{

    /**
     * Executes the given function in a transaction.
     * 
     * @return the return value of the function
     */
    <T> T executeInTransaction(Callable<T> function) throws PersistenceException;

    /**
     * Returns the {@link IEntityPersistence} instance, which can persists objects of type TEntityInterface.
     */
    public <TEntityInterface extends IIdentifiable> IEntityPersistence<TEntityInterface> getEntityPersistence(Class<TEntityInterface> entityClazz);

    /**
     * Returns the {@link IEntityPersistence} instance, which can persists objects of type TEntityInterface and gives
     * access to the TEntityPersistence implementation.
     */
    public <TEntityInterface extends IIdentifiable, TEntityPersistence extends IEntityPersistence<TEntityInterface>> TEntityPersistence getEntityPersistence(Class<TEntityInterface> entityClazz,
            Class<TEntityPersistence> persistenceClazz);

    /**
     * Returns all currently registered {@link IEntityPersistence} instances.
     */
    public Collection<IEntityPersistence<?>> getAllEntityPersistences();

    /**
     * Returns a connection to the database.
     */
    Connection getOrCreateConnection() throws SQLException;

    /**
     * Gets the entity manager associated with this persistence layer.
     */
    EntityManager getEntityManager();

    /**
     * Clears the database.
     */
    void clearDatabase() throws Exception;

    // ================================================================================================================
    // PERSISTENCE ACCESS
    // ================================================================================================================

    IPersonEntityPersistence persons();

    /**
     * Each accessor below returns the persistence object responsible for one kind of entity.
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
     * In the Active Objects layer this instance is created separately from the registered entity
     * persistences and is returned only through this method.
     */
    IConfigurationPersistence configuration();

    IDependencyPersistence dependencies();

    IPlanConfigurationPersistence planConfigurations();

    IReplanningPersistence replannings();

    IWorkItemToResPersistence workItemsToResources();

    ICustomWordingPersistence customWording();

}
