/*
 * Runs every injected DatabaseIntegrityChecker, one after another, inside a single custom
 * transaction. The constructor works out, for each checker, the full set of classes it requires
 * through DatabaseIntegrityConfiguration annotations. It then sorts the injected list in place so
 * that each checker comes after the ones it requires. assertIntegrity passes the one shared
 * connection to each checker's checkAndFix in that order. A checker that throws stops the loop, so
 * the checkers after it do not run.
 */
package com.alnono.roadmap.common.data.integrity;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.ICustomTransaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseIntegrityUtil extends BaseTransactionalAOPersistenceSQL {

	private static final Log LOGGER = Log.with(DatabaseIntegrityUtil.class);

	private final List<DatabaseIntegrityChecker> integrityCheckers;

	@Autowired
	public DatabaseIntegrityUtil(final ActiveObjectsUtilities activeObjectsUtilities,
			final List<DatabaseIntegrityChecker> integrityCheckers) {
		super(activeObjectsUtilities);

		// make sure that resolution is checked in the right order
		final Map<DatabaseIntegrityChecker, Set<Class>> requirements = Maps.newHashMap();
		for (DatabaseIntegrityChecker checker : integrityCheckers) {
			requirements.put(checker, getRecursiveRequirements(checker.getClass()));
		}

		Collections.sort(integrityCheckers, new Comparator<DatabaseIntegrityChecker>() {
			/**
			 * compare if o1/o2 are equal/o1 is before/o1 is after o2
			 */
			@Override
			public int compare(DatabaseIntegrityChecker o1, DatabaseIntegrityChecker o2) {
				// If o1 requires o2, o1 goes after o2; with no link either way, the checker with
				// fewer requirements goes first. Example: OrderRangeIdentifierIntegrityChecker
				// requires nothing (size 0). SortOrderExistenceIntegrityChecker requires it (size
				// 1). ReleaseSortOrderExistenceIntegrityChecker requires
				// SortOrderExistenceIntegrityChecker and, through it,
				// OrderRangeIdentifierIntegrityChecker (size 2). The result is that order.
				if (requirements.get(o1).contains(o2.getClass())) {
					return 1;
				}
				if (requirements.get(o2).contains(o1.getClass())) {
					return -1;
				}
				return Integer.compare(requirements.get(o1).size(), requirements.get(o2).size());
			}
		});

		this.integrityCheckers = integrityCheckers;
	}

	public void assertIntegrity() throws Exception {
		LOGGER.info("Checking DB for integrity issues...");
		inCustomTransaction(new ICustomTransaction<Void>() {
			@Override
			public Void execute(Connection connection) throws SQLException {
				for (DatabaseIntegrityChecker util : integrityCheckers) {
					util.checkAndFix(connection);
				}

				return null;
			}
		});
		LOGGER.info("Finished DB integrity check...");
	}

	/**
	 * The check asked for from a plan: the checkers work on whole tables, so the whole database is
	 * checked and fixed.
	 */
	public void assertIntegrity(String planId) throws Exception {
		LOGGER.info("DB integrity check requested for plan %s", planId);
		assertIntegrity();
	}

	/**
	 * Reads the requires attribute of the class's DatabaseIntegrityConfiguration and adds each
	 * named class together with its own requirements, found by recursion; a class without the
	 * annotation gives an empty set.
	 */
	private static Set<Class> getRecursiveRequirements(Class<?> clazz) {
		Set<Class> retVal = Sets.newHashSet();

		DatabaseIntegrityConfiguration config = clazz.getAnnotation(DatabaseIntegrityConfiguration.class);
		if (config != null) {
			for (Class requirement : config.requires()) {
				if (!retVal.contains(requirement)) {
					retVal.add(requirement);
					retVal.addAll(getRecursiveRequirements(requirement));
				}
			}
		}
		return retVal;
	}
}
