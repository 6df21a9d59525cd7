package com.alnono.roadmap.common.data.persistence.ao;

import com.alnono.roadmap.common.data.persistence.Logging;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.IActiveObjectsAccessor;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWordingPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOStreamToTeamPersistence;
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
 * Active Objects-backed layer. All registered entity persistences share one AOPersistenceUtils
 * instance built from the accessor.
 */
public class AOPersistenceLayer extends BasePersistenceLayer {

    private final IActiveObjectsAccessor accessor;

    private final IConfigurationPersistence configuration;

    private final AOPersistenceUtils utils;

    public AOPersistenceLayer(IActiveObjectsAccessor accessor) {
        // The base constructor runs first, so whatever register relies on in BasePersistenceLayer
        // exists before initEntityPersistences runs.
        super();
        this.accessor = accessor;

        // Must be assigned before initEntityPersistences, which passes utils to every persistence.
        // Moving it later would hand them null.
        this.utils = new AOPersistenceUtils(this.accessor);

        // The logger is tied to this accessor and used only during construction.
        Logger logger = Logging.getPersistenceSpecificLogger(AOPersistenceLayer.class, this.accessor);
        logger.info("Initializing entity persistences...");
        // Runs while the object is still being constructed and before configuration is assigned,
        // so configuration() would return null during registration.
        initEntityPersistences();

        // Built without utils and never passed to register, unlike every other persistence.
        this.configuration = new AOConfigurationPersistence();
    }

    @Override
    public <T> T executeInTransaction(Callable<T> runnable) throws PersistenceException {
        // Any exception from the callable or the accessor, checked or unchecked, becomes a
        // PersistenceException that keeps the original as its cause.
        try {
            return accessor.executeInTransaction(runnable);
        } catch (Exception e) {
            throw new PersistenceException("Failed to execute in transaction.", e);
        }
    }

    @Override
    public EntityManager getEntityManager() {
        return accessor.getEntityManager();
    }

    @Override
    public void clearDatabase() throws Exception {
        // Exceptions propagate unwrapped here, unlike in executeInTransaction.
        accessor.resetDatabase();
    }

    @Override
    public IConfigurationPersistence configuration() {
        return this.configuration;
    }

    /**
     * Each entity persistence is created once and registered with the same utils.
     */
    private void initEntityPersistences() {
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
        register(new AOStreamToTeamPersistence(utils));
        register(new AOCustomWordingPersistence(utils));
    }

}
