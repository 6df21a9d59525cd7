/*
 * Builds the Active Objects-backed persistence layer around one accessor. The constructor creates
 * shared utilities, registers an entity persistence for each entity type with the base class, and
 * keeps a separate configuration persistence. Transactions, the entity manager and database resets
 * are delegated straight to the accessor, and transaction failures are rewrapped as
 * PersistenceException.
 */
package com.alnono.roadmap.common.data.persistence.ao;

import com.alnono.roadmap.common.data.persistence.Logging;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.IActiveObjectsAccessor;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWordingPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOWorkItemToResPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPersonPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResourcePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsencePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailabilityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresencePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.AOPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOReleasePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStreamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanningPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkillPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStagePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOThemePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AODependencyPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.common.BasePersistenceLayer;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IConfigurationPersistence;

import java.util.concurrent.Callable;

import net.java.ao.EntityManager;

import org.slf4j.Logger;

/**
 * Active objects implementation of the persistence layer, using the given active objects accessor to access entity
 * managers and transactions.
 */
public class AOPersistenceLayer extends BasePersistenceLayer
{

    /**
     * Single source of entity managers, transactions and the persistence type name used in the
     * logger name.
     */
    private final IActiveObjectsAccessor accessor;
    /**
     * One utilities instance is shared by all registered entity persistences, so they all reach
     * the database through the same accessor.
     */
    private final AOPersistenceUtils utils;
    /**
     * Created without the shared utils and not registered with the base class like the others;
     * only configuration() exposes it.
     */
    private final IConfigurationPersistence configuration;

    /**
     * Creates a new instance of this class, with the given active objects accessor.
     */
    public AOPersistenceLayer(IActiveObjectsAccessor accessor)
    {
        this.accessor = accessor;

        // Must be assigned before initEntityPersistences runs, since every registered persistence
        // receives this instance; calling it earlier would hand them null.
        this.utils = new AOPersistenceUtils(this.accessor);

        // The logger name is the accessor type in brackets, padded with spaces to eight
        // characters, then the class name; a type such as "AO" (length 2) gets six spaces, giving
        // "[AO]      AOPersistenceLayer".
        Logger logger = Logging.getPersistenceSpecificLogger(AOPersistenceLayer.class, this.accessor);
        logger.info("Initializing entity persistences...");
        initEntityPersistences();

        this.configuration = new AOConfigurationPersistence();
    }

    @Override
    public <T> T executeInTransaction(Callable<T> function) throws PersistenceException
    {
        try
        {
            // The function runs inside the accessor's transaction, and its value is returned
            // unchanged.
            return accessor.executeInTransaction(function);
        }
        catch (Exception e)
        {
            // Any exception, including a PersistenceException thrown by the function itself, is
            // wrapped again, so callers see the original only as the cause.
            throw new PersistenceException("Failed to execute in transaction.", e);
        }
    }

    @Override
    public EntityManager getEntityManager()
    {
        return accessor.getEntityManager();
    }

    @Override
    public void clearDatabase() throws Exception
    {
        // Any exception from the accessor's reset propagates unwrapped, unlike in
        // executeInTransaction.
        accessor.resetDatabase();
    }

    @Override
    public IConfigurationPersistence configuration()
    {
        // Returns the same instance created in the constructor on every call.
        return this.configuration;
    }

    // ================================================================================================================
    // PERSISTENCE METHODS
    // ================================================================================================================

    private void initEntityPersistences()
    {
        // Each persistence is built with the shared utils and handed to the base class's register;
        // an entity type without a line here is not registered by this layer.
        register(new AOPersonPersistence(utils));
        register(new AOWorkItemPersistence(utils));
        register(new AOPlanPersistence(utils));
        register(new AOThemePersistence(utils));
        register(new AOStagePersistence(utils));
        register(new AOSkillPersistence(utils));
        register(new AOAbilityPersistence(utils));
        register(new AOTeamPersistence(utils));
        register(new AOResourcePersistence(utils));
        register(new AOAvailabilityPersistence(utils));
        register(new AOPresencePersistence(utils));
        register(new AOAbsencePersistence(utils));
        register(new AOEstimatePersistence(utils));
        register(new AOReleasePersistence(utils));
        register(new AOStreamPersistence(utils));
        register(new AOExtensionLinkPersistence(utils));
        register(new AOPermissionPersistence(utils));
        register(new AODependencyPersistence(utils));
        register(new AOPlanConfigurationPersistence(utils));
        register(new AOReplanningPersistence(utils));
        register(new AOWorkItemToResPersistence(utils));
        register(new AOCustomWordingPersistence(utils));
    }

}
