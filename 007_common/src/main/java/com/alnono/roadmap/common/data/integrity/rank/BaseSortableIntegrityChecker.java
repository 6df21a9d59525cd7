/*
 * Shared loop for checkers that repair sortable Active Objects tables one table at a time.
 * checkAndFix asks getApplicableTables for the table classes and hands each one to the subclass's
 * checkClassForRankIntegrity with the same connection. A failure on one table is logged and the
 * loop moves on, so the remaining tables are still checked. After the loop, the first failure is
 * thrown, wrapped in a SQLException that names its table.
 */
package com.alnono.roadmap.common.data.integrity.rank;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.integrity.DatabaseIntegrityChecker;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailability;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

abstract class BaseSortableIntegrityChecker extends BaseAOPersistenceSQL implements DatabaseIntegrityChecker {

	/**
	 * Supplied by the subclass, so the debug lines here appear under that subclass's logger.
	 */
	private final Log logger;

	BaseSortableIntegrityChecker(Log logger, ActiveObjectsUtilities activeObjectsUtilities) {
		super(activeObjectsUtilities);
		this.logger = logger;
	}

	protected abstract void checkClassForRankIntegrity(Connection connection, Class<? extends ISortable> clazz)
			throws SQLException;

	/**
	 * Ten sortable tables by default; subclasses override this to narrow the list or to validate
	 * it first. A fresh list is built on each call.
	 */
	protected List<Class<? extends ISortable>> getApplicableTables() {
		return Lists.<Class<? extends ISortable>> newArrayList(AOStream.class, AOResource.class, AOTeam.class,
				AOSkill.class, AOStage.class, AORelease.class, AOTheme.class, AOAvailability.class, AOPresence.class,
				AOAbsence.class);
	}

	@Override
	public void checkAndFix(Connection connection) throws SQLException {
		SQLException failure = null;
		// getApplicableTables is called outside the try, so an exception it throws ends the pass
		// at once.
		for (Class<? extends ISortable> sortable : getApplicableTables()) {
			try {
				logger.debug("Checking sort order integrity of %s", sortable);
				checkClassForRankIntegrity(connection, sortable);
			} catch (Exception ex) {
				logger.debug("Failed to check/fix integrity of %s", sortable);
				// Only the first failure is kept as the cause; later ones are logged at debug
				// level and dropped.
				if (failure == null) {
					failure = new SQLException("Failed to check/fix integrity of " + sortable, ex);
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
