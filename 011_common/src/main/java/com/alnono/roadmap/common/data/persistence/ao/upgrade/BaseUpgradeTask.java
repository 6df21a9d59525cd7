package com.alnono.roadmap.common.data.persistence.ao.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsAccessor;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.AOEntities;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Base class for upgrade tasks, takes care for running the migration and the
 * upgrade itself.
 * 
 */
public abstract class BaseUpgradeTask implements ActiveObjectsUpgradeTask {

	private static final Log LOGGER = Log.with(BaseUpgradeTask.class);

	/**
	 * Becomes the model version as its decimal text, for example 5 gives "5".
	 */
	protected abstract int getDataModelVersion();

	/**
	 * Use this method to migrate the database structure. In case any new AO
	 * (active object) gets added or changed this method has to return TRUE.
	 * 
	 * @return TRUE if the bundle has to migrate the database structure.
	 */
	protected boolean migrateOnUpgrade() {
		return false;
	}

	protected abstract void performUpgrade(
			ActiveObjectsUtilities activeObjectsUtilities,
			PersistenceIndex persistenceIndex) throws Exception;

	/**
	 * Returns a connection from the entity manager's provider. This class never closes it.
	 */
	public Connection getOrCreateConnection(ActiveObjectsAccessor accessor)
			throws SQLException {
		return accessor.getEntityManager().getProvider().getConnection();
	}

	@Override
	public ModelVersion getModelVersion() {
		return ModelVersion.valueOf(String.valueOf(getDataModelVersion()));
	}

	public void upgrade(ActiveObjectsUtilities activeObjectsUtilities,
			PersistenceIndex persistenceIndex) throws Exception {
		try {
			// The structure migration runs before performUpgrade, so the data changes can rely on
			// new tables and columns.
			if (this.migrateOnUpgrade()) {
				activeObjectsUtilities.getAccessor().getEntityManager()
						.migrate(AOEntities.getEntityTypesAsArray());
			}

			this.performUpgrade(activeObjectsUtilities, persistenceIndex);

			LOGGER.info("[Upgrade task to data model version "
					+ getDataModelVersion() + "]\tSuccessfully executed.");
		} catch (Exception ex) {
			// Failures are logged and then rethrown to the caller.
			LOGGER.info("[Upgrade task to data model version "
					+ getDataModelVersion() + "]\tFailed to migrate.", ex);
			throw ex;
		}
	}

	/**
	 * Runs the upgrade if the current model version is older than the version
	 * of this task. Failures are logged and rethrown.
	 */
	@Override
	public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
		LOGGER.info("[Upgrade task to data model version "
				+ getDataModelVersion() + "]...");

		// Runs only when the stored version is strictly older. A model already at this task's
		// version or newer is skipped.
		if (currentVersion.isOlderThan(getModelVersion())) {
			try {
				// The utilities are built from the ActiveObjects instance passed to this upgrade,
				// not from the regular accessor.
				UpgradePersistenceIndex persistenceIndex = new UpgradePersistenceIndex(
						ao);
				ActiveObjectsUtilities activeObjectsUtilities = persistenceIndex
						.getPersistenceUtilityBean();

				// see if we should migrate!
				if (this.migrateOnUpgrade()) {
					// first let AO update its stuff
					ao.migrate(AOEntities.getEntityTypesAsArray());
				}

				// now perform our upgrades
				this.performUpgrade(activeObjectsUtilities, persistenceIndex);

				LOGGER.info("[Upgrade task to data model version "
						+ getDataModelVersion() + "]\tSuccessfully executed.");
			} catch (Exception ex) {
				LOGGER.info("[Upgrade task to data model version "
						+ getDataModelVersion() + "]\tFailed to migrate.", ex);
				throw new RuntimeException(ex);
			}
		}
	}
}
