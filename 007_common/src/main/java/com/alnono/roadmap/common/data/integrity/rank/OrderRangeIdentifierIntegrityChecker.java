/*
 * Finds rows whose orderRangeIdentifier is null in each sortable table and rebuilds that value
 * from the row's parent foreign key. CLAZZ_FK_REPAIRS gives, for each table class, the parent
 * column and a text prefix. For each null row, repairRangeIdentifier reads that column and writes
 * prefix plus key back into orderRangeIdentifier. Rows are repaired one at a time with two
 * statements each. A row whose parent key comes back null is logged and left unchanged.
 */
package com.alnono.roadmap.common.data.integrity.rank;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailability;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OrderRangeIdentifierIntegrityChecker extends BaseSortableIntegrityChecker {

	private static final Log LOGGER = Log.with(OrderRangeIdentifierIntegrityChecker.class);

	/**
	 * Index 0 is the parent foreign-key column read from the row, index 1 the prefix written
	 * before its value, and index 2 the parent entity class. getApplicableTables requires an entry
	 * for every table it returns.
	 */
	public static final Map<Class<?>, Object[]> CLAZZ_FK_REPAIRS = Maps.newHashMap();

	static {
		CLAZZ_FK_REPAIRS.put(AOStream.class, new Object[] { "aoPlan", "plan-", AOPlan.class });
		CLAZZ_FK_REPAIRS.put(AOResource.class, new Object[] { "aoTeam", "team-", AOTeam.class });
		CLAZZ_FK_REPAIRS.put(AOTeam.class, new Object[] { "aoPlan", "plan-", AOPlan.class });
		CLAZZ_FK_REPAIRS.put(AOSkill.class, new Object[] { "aoStage", "stage-", AOStage.class });
		CLAZZ_FK_REPAIRS.put(AOStage.class, new Object[] { "aoPlan", "plan-", AOPlan.class });
		CLAZZ_FK_REPAIRS.put(AORelease.class, new Object[] { "aoStream", "stream-", AOStream.class });
		CLAZZ_FK_REPAIRS.put(AOTheme.class, new Object[] { "aoPlan", "plan-", AOPlan.class });
		CLAZZ_FK_REPAIRS.put(AOAvailability.class, new Object[] { "aoResource", "resource-", AOResource.class });
		CLAZZ_FK_REPAIRS.put(AOPresence.class, new Object[] { "aoPerson", "person-", AOPerson.class });
		CLAZZ_FK_REPAIRS.put(AOAbsence.class, new Object[] { "aoPerson", "person-", AOPerson.class });
	}

	@Autowired
	public OrderRangeIdentifierIntegrityChecker(final ActiveObjectsUtilities activeObjectsUtilities) {
		super(LOGGER, activeObjectsUtilities);
	}

	@Override
	protected List<Class<? extends ISortable>> getApplicableTables() {
		// just fail fast
		for (Class<?> clazz : super.getApplicableTables()) {
			if (!CLAZZ_FK_REPAIRS.containsKey(clazz)) {
				throw new IllegalArgumentException("No FK repair defined for class '" + clazz + "'");
			}
		}
		return super.getApplicableTables();
	}

	@Override
	protected void checkClassForRankIntegrity(final Connection connection, final Class<? extends ISortable> clazz)
			throws SQLException {
		// Ids come back as strings in a HashSet, so the order in which rows are repaired is not
		// fixed.
		final Set<String> idsWithoutIdentifier = getIdsWithoutIdentifiers(clazz, connection);

		if (idsWithoutIdentifier.size() > 0) {
			for (String id : idsWithoutIdentifier) {
				LOGGER.warn("Found rank integrity issue: ID %s table %s has no order range identifier.", id, clazz);
				repairRangeIdentifier(clazz, connection, id);
			}
		}
	}

	private void repairRangeIdentifier(final Class<? extends ISortable> clazz, final Connection connection,
			final String id) throws SQLException {
		// Reads the parent key of the one row with this id; the result is null when no row matches
		// or when getString yields null for the column.
		final String repairFk = sql(new IQuery<String>() {
			@Override
			public String handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return getString(result, 1);
				} else {
					return null;
				}
			}

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(clazz, "t").select().col("t", (String) CLAZZ_FK_REPAIRS.get(clazz)[0]).from("t")
						.where().colId("t").eq().numeric(id);
			}
		}, connection, false);

		// Returning here skips only this row; the loop in checkClassForRankIntegrity goes on with
		// the next id.
		if (repairFk == null) {
			LOGGER.error("Cannot repair order range identifier of item %s in table %s. Foreign key %s is null!", id,
					clazz, CLAZZ_FK_REPAIRS.get(clazz)[0]);
			return;
		}

		// Writes prefix plus key: an AOTeam row with id 7 and aoPlan 3 gets orderRangeIdentifier
		// plan-3, and an AORelease row whose aoStream is 12 gets stream-12.
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(clazz, "t").update().tableNoAlias("t").set()
						.colNoAlias("t", "orderRangeIdentifier").eq().str(CLAZZ_FK_REPAIRS.get(clazz)[1] + repairFk)
						.where().colIdNoAlias("t").eq().numeric(id);
			}
		}, connection, false);

	}

	/**
	 * Selects the id of each row where orderRangeIdentifier is null; an empty set means there is
	 * nothing to repair.
	 */
	private Set<String> getIdsWithoutIdentifiers(final Class<?> table, final Connection connection) throws SQLException {
		return sql(new IQuery<Set<String>>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(table, "t").select().colId("t").from("t").where()
						.col("t", "orderRangeIdentifier").isNull();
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
