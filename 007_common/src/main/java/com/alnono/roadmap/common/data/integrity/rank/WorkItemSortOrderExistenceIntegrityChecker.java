/*
 * Finds work items that have no sort order and no children and passes them to the inherited
 * setSortOrderToZero. It narrows SortOrderExistenceIntegrityChecker to the AOWorkItem table and
 * declares WorkItemOrderRangeIdentifierIntegrityChecker as its requirement.
 * checkClassForRankIntegrity logs one warning per affected id and then makes a single
 * setSortOrderToZero call with the whole set.
 */
package com.alnono.roadmap.common.data.integrity.rank;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.integrity.DatabaseIntegrityConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.Verbose;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@DatabaseIntegrityConfiguration(requires = WorkItemOrderRangeIdentifierIntegrityChecker.class)
public class WorkItemSortOrderExistenceIntegrityChecker extends SortOrderExistenceIntegrityChecker {

    private static final Log LOGGER = Log.with(WorkItemSortOrderExistenceIntegrityChecker.class);

    @Autowired
    public WorkItemSortOrderExistenceIntegrityChecker(ActiveObjectsUtilities activeObjectsUtilities) {
        // The parent constructor takes only the utilities; this class keeps its own LOGGER for the
        // messages below.
        super(activeObjectsUtilities);
    }

    @Override
    protected List<Class<? extends ISortable>> getApplicableTables() {
        return Lists.<Class<? extends ISortable>>newArrayList(AOWorkItem.class);
    }

    @Override
    protected void checkClassForRankIntegrity(Connection connection, final Class<? extends ISortable> clazz) throws SQLException {

        // Rows that act as a parent are excluded by the query, so a parent with a null sort order
        // is left as it is.
        final Set<String> idsWithoutSortOrders = getIdsWithoutSortOrdersThatShouldHaveSortOrders(clazz, connection);

        // An empty set means there is nothing to repair, and nothing is logged.
        if (idsWithoutSortOrders.size() > 0) {
            for(String id : idsWithoutSortOrders) {
                LOGGER.warn("Found rank integrity issue: ID %s in table %s has no sort order.", id, clazz);
            }

            // All ids go in one call after the warnings, unlike the range identifier repair, which
            // updates one id at a time.
            setSortOrderToZero(clazz, connection, idsWithoutSortOrders);
            LOGGER.info("Set sort order of broken items to zero.");
        }

    }

    /**
     * Uses a second alias "ti" on the same table for a correlated COUNT(*) of rows whose aoParent
     * points at the outer row; a count of 0 means the row has no children. Ids are read as strings
     * into a HashSet, so their order is not kept.
     */
    private Set<String> getIdsWithoutSortOrdersThatShouldHaveSortOrders(final Class<? extends ISortable> table, Connection connection) throws SQLException {
        return  sql(new IQuery<Set<String>>() {

            @Override
            @Verbose
            public void sql(AOQueryGenerator gen) throws Exception {
                gen.
                    withTable(table, "t").
                    withTable(table, "ti").
                    select().colId("t").
                    from("t").
                    where().
                    col("t", "sortOrder").isNull().
                        // only items that have no children
                        and().
                            raw("(").
                            select().raw("COUNT(*)").
                            from("ti").
                            where().col("ti", "aoParent").eq().colId("t").
                            raw(")").eq().numeric(0);
            }

            @Override
            public Set<String> handleResult(ResultSet result) throws Exception {
                Set<String> ids = Sets.newHashSet();
                while(result.next()) {
                    ids.add(BaseAOPersistenceSQL.getString(result, 1));
                }
                return ids;
            }

        }, connection, false);
    }
}
