/*
 * Finds rows with a null sortOrder in every sortable table except releases and sets their
 * sortOrder to zero, with one update per table. Its annotation orders it after
 * OrderRangeIdentifierIntegrityChecker in DatabaseIntegrityUtil. Releases are left to
 * ReleaseSortOrderExistenceIntegrityChecker, which subclasses this class and reuses
 * setSortOrderToZero with its own selection.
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
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@DatabaseIntegrityConfiguration(requires = OrderRangeIdentifierIntegrityChecker.class)
public class SortOrderExistenceIntegrityChecker extends BaseSortableIntegrityChecker {

	private static final Log LOGGER = Log.with(SortOrderExistenceIntegrityChecker.class);

	@Autowired
	public SortOrderExistenceIntegrityChecker(final ActiveObjectsUtilities activeObjectsUtilities) {
		super(LOGGER, activeObjectsUtilities);
	}

	@Override
	protected List<Class<? extends ISortable>> getApplicableTables() {
		// Copies the base list of ten tables and removes AORelease, leaving nine.
		List<Class<? extends ISortable>> exceptList = Lists.newArrayList(super.getApplicableTables());
		exceptList.remove(AORelease.class);
		return exceptList;
	}

	@Override
	protected void checkClassForRankIntegrity(final Connection connection, final Class<? extends ISortable> clazz)
			throws SQLException {
		final Set<String> idsWithoutSortOrders = getIdsWithoutSortOrders(clazz, connection);

		if (idsWithoutSortOrders.size() > 0) {
			for (String id : idsWithoutSortOrders) {
				LOGGER.warn("Found rank integrity issue: ID %s in table %s has no sort order.", id, clazz);
			}

			// Rows repaired together all get the same value 0, so this step does not order them
			// against each other.
			setSortOrderToZero(clazz, connection, idsWithoutSortOrders);
			LOGGER.info("Repaired sort order of broken items (set to zero).");
		}
	}

	/**
	 * Package-private so the release subclass can reuse it. It builds one update that sets
	 * sortOrder to 0 where the unaliased id is in the given set; both callers pass a non-empty
	 * set.
	 */
	void setSortOrderToZero(final Class<? extends ISortable> clazz, final Connection connection,
			final Set<String> idsWithoutSortOrders) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(clazz, "t").update().tableNoAlias("t").set().colNoAlias("t", "sortOrder").eq()
						.numeric(0).where().in(new AOQueryGenerator.InOperandCallback() {
							@Override
							public void generateOperand(AOQueryGenerator generator) {
								generator.colIdNoAlias("t");
							}
						}, idsWithoutSortOrders);
			}

		}, connection, false);
	}

	/**
	 * Selects the id of every row whose sortOrder is null, as strings.
	 */
	private Set<String> getIdsWithoutSortOrders(final Class<?> table, final Connection connection) throws SQLException {
		return sql(new IQuery<Set<String>>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(table, "t").select().colId("t").from("t").where().col("t", "sortOrder")
						.isNull();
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
