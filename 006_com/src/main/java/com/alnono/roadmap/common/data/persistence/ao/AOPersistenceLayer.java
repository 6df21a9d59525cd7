/*
 * Implements the persistence layer on Active Objects. The constructor pulls each entity
 * persistence bean from the PersistenceIndex and registers it with the base class. Transactions,
 * the EntityManager and database reset go straight to the IActiveObjectsAccessor. The
 * configuration persistence comes from the same index but is kept in its own field and served by
 * configuration(). The constructor's order matters: the accessor before the logger, the index
 * before registration, and configuration last. The typed get variant finds a persistence by entity
 * class and casts it to the requested persistence interface.
 */
package com.alnono.roadmap.common.data.persistence.ao;

import com.alnono.roadmap.common.data.persistence.Logging;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.common.IActiveObjectsAccessor;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWordingPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOStreamToTeamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOWorkItemToResPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPersonPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResourcePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.PortfolioActiveObjectsTeamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsencePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailabilityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresencePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.PortfolioActiveObjectsPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.PortfolioActiveObjectsPlanPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsReleasePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsStreamPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanningPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkillPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStagePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOThemePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.PortfolioActiveObjectsEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AODependencyPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.PortfolioActiveObjectsWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.common.BasePersistenceLayer;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.concurrent.Callable;

import net.java.ao.EntityManager;

import org.slf4j.Logger;

/**
 * Active Objects-backed layer. The registered entity persistences are the persistence services of
 * the application context, taken from its persistence index.
 */
public class AOPersistenceLayer extends BasePersistenceLayer {

    /**
     * Backs transactions, the EntityManager and database reset; the persistence lookups do not go
     * through it.
     */
    private final IActiveObjectsAccessor accessor;

    /**
     * Assigned last in the constructor, so it is still null while initEntityPersistences runs.
     */
    private final IConfigurationPersistence configuration;

    private final PersistenceIndex index;

    public AOPersistenceLayer(IActiveObjectsAccessor accessor, PersistenceIndex index) {
        // Base class construction completes before any register call below.
        super();
        this.accessor = accessor;

        // Must be assigned before initEntityPersistences, which takes every persistence from it.
        this.index = index;

        // Built from this.accessor, so the accessor assignment above must stay before this line.
        Logger logger = Logging.getPersistenceSpecificLogger(AOPersistenceLayer.class, this.accessor);
        logger.info("Initializing entity persistences...");
        // Fills the base class registry from the index before the constructor returns.
        initEntityPersistences();

        // Never passed to register, unlike every other persistence.
        this.configuration = index.getBeanFromContext(AOConfigurationPersistence.class);
    }

    @Override
    public <T> T executeInTransaction(Callable<T> runnable) throws PersistenceException {
        // catch Exception also covers runtime exceptions from the accessor or the callable, so
        // each one reaches the caller as a PersistenceException with the original as its cause; an
        // Error is not caught and passes through unwrapped.
        try {
            return accessor.executeInTransaction(runnable);
        } catch (Exception e) {
            throw new PersistenceException("Failed to execute in transaction.", e);
        }
    }

    @Override
    public EntityManager getEntityManager() {
        // Passed straight from the accessor, with no wrapping added here.
        return accessor.getEntityManager();
    }

    @Override
    public void clearDatabase() throws Exception {
        // Unlike executeInTransaction, failures of the reset propagate as thrown, without
        // wrapping.
        accessor.resetDatabase();
    }

    @Override
    public IConfigurationPersistence configuration() {
        // Returns null if called before the constructor's last line has run, for example from code
        // triggered during initEntityPersistences.
        return this.configuration;
    }

    /**
     * The services report their own interface as persistence type (e.g. PortfolioPlanPersistence,
     * which extends the IPlanPersistence asked for here), so the type is matched by instance.
     */
    @Override
    protected <T extends IIdentifiable, U extends IEntityPersistence<T>> U get(Class<T> clazz, Class<U> persistenceClazz) {
        // A null from the single-argument get stays null through Class.cast; a persistence that is
        // not an instance of persistenceClazz makes cast throw ClassCastException rather than
        // return null.
        return persistenceClazz.cast(get(clazz));
    }

    /**
     * Each entity persistence is the service of the context, registered once.
     */
    private void initEntityPersistences() {
        // 23 beans are registered below; together with the configuration field that makes 24, the
        // same as the number of typed accessors on IPersistenceLayer.
        register(index.getBeanFromContext(AOPersonPersistence.class));

        register(index.getBeanFromContext(PortfolioActiveObjectsWorkItemPersistence.class));
        register(index.getBeanFromContext(PortfolioActiveObjectsPlanPersistence.class));
        register(index.getBeanFromContext(AOThemePersistence.class));

        register(index.getBeanFromContext(AOStagePersistence.class));
        register(index.getBeanFromContext(AOSkillPersistence.class));
        register(index.getBeanFromContext(AOAbilityPersistence.class));
        register(index.getBeanFromContext(PortfolioActiveObjectsTeamPersistence.class));
        register(index.getBeanFromContext(AOResourcePersistence.class));
        register(index.getBeanFromContext(AOAvailabilityPersistence.class));
        register(index.getBeanFromContext(AOPresencePersistence.class));
        register(index.getBeanFromContext(AOAbsencePersistence.class));

        register(index.getBeanFromContext(PortfolioActiveObjectsEstimatePersistence.class));
        register(index.getBeanFromContext(PortfolioActiveObjectsReleasePersistence.class));
        register(index.getBeanFromContext(PortfolioActiveObjectsStreamPersistence.class));

        register(index.getBeanFromContext(AOExtensionLinkPersistence.class));
        register(index.getBeanFromContext(PortfolioActiveObjectsPermissionPersistence.class));
        register(index.getBeanFromContext(AODependencyPersistence.class));
        register(index.getBeanFromContext(AOPlanConfigurationPersistence.class));

        register(index.getBeanFromContext(AOReplanningPersistence.class));

        register(index.getBeanFromContext(AOWorkItemToResPersistence.class));
        register(index.getBeanFromContext(AOStreamToTeamPersistence.class));
        register(index.getBeanFromContext(AOCustomWordingPersistence.class));
    }

}
