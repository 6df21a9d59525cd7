/*
 * Sort-order repair for the release table alone, run after SortOrderExistenceIntegrityChecker. It
 * selects releases whose sortOrder and isLaterRelease are both null and sets their sortOrder to
 * zero with the parent's setSortOrderToZero. A release with isLaterRelease set is therefore left
 * with a null sortOrder.
 */
package com.alnono.roadmap.common.data.integrity.rank;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.integrity.DatabaseIntegrityConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * requires places this after SortOrderExistenceIntegrityChecker, and through that class's own
 * annotation also after OrderRangeIdentifierIntegrityChecker, in DatabaseIntegrityUtil's ordering.
 */
@Component
@DatabaseIntegrityConfiguration(requires = SortOrderExistenceIntegrityChecker.class)
public class ReleaseSortOrderExistenceIntegrityChecker extends SortOrderExistenceIntegrityChecker {
	private static final Log LOGGER = Log.with(ReleaseSortOrderExistenceIntegrityChecker.class);

	@Autowired
	public ReleaseSortOrderExistenceIntegrityChecker(final ActiveObjectsUtilities activeObjectsUtilities) {
		// The parent constructor passes its own logger to the base, so the base loop's debug lines
		// are logged under SortOrderExistenceIntegrityChecker.
		super(activeObjectsUtilities);
	}

	@Override
	protected List<Class<? extends ISortable>> getApplicableTables() {
		// Replaces the parent's list, which leaves releases out, with releases only.
		return Lists.<Class<? extends ISortable>> newArrayList(AORelease.class);
	}

	@Override
	protected void checkClassForRankIntegrity(final Connection connection, final Class<? extends ISortable> clazz)
			throws SQLException {
		final Set<String> idsWithoutSortOrders = getNonLaterIdsWithoutSortOrders(clazz, connection);

		if (idsWithoutSortOrders.size() > 0) {
			for (String id : idsWithoutSortOrders) {
				LOGGER.warn("Found rank integrity issue: ID %s in table %s has no sort order.", id, clazz);
			}
			// One update covers all the ids found.
			setSortOrderToZero(clazz, connection, idsWithoutSortOrders);
			LOGGER.info("Set sort order of broken items to zero.");
		}
	}

	private Set<String> getNonLaterIdsWithoutSortOrders(final Class<? extends ISortable> table,
			final Connection connection) throws SQLException {
		return sql(new IQuery<Set<String>>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				// The isNull test on isLaterRelease excludes releases where that column holds any
				// value.
				generator.withTable(table, "t").select().colId("t").from("t").where().col("t", "sortOrder")
						.isNull().and().col("t", "isLaterRelease").isNull();
			}

			@Override
			public Set<String> handleResult(ResultSet result) throws Exception {
				Set<String> ids = Sets.newHashSet();
				while (result.next()) {
					ids.add(getString(result, 1));
				}

				return ids;
			}
		}, connection, false);
	}
}
