/*
 * Repairs gaps and offsets in the sortOrder numbering of sortable tables, one order range at a
 * time. For each table, checkClassForRankIntegrity lists the distinct orderRangeIdentifier values.
 * For each range it loads the non-null sort orders in ascending order into an insertion-ordered
 * map and tests that they start at 0 and rise by exactly 1. A range that fails either test is
 * passed to resequence, which numbers its rows 0, 1, 2 and so on in that loaded order. The tables
 * checked are the base class's list plus the work item table.
 */
package com.alnono.roadmap.common.data.integrity.rank;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.integrity.DatabaseIntegrityConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Declares SortOrderExistenceIntegrityChecker as a requirement of this check through the integrity
 * configuration annotation.
 */
@Component
@DatabaseIntegrityConfiguration(requires = SortOrderExistenceIntegrityChecker.class)
public class SortOrderSequenceIntegrityChecker extends BaseSortableIntegrityChecker {

    private static final Log LOGGER = Log.with(SortOrderSequenceIntegrityChecker.class);

    @Autowired
    public SortOrderSequenceIntegrityChecker(ActiveObjectsUtilities activeObjectsUtilities) {
        super(LOGGER, activeObjectsUtilities);
    }

    @Override
    protected List<Class<? extends ISortable>> getApplicableTables() {
        // Adds AOWorkItem to a copy, so the list returned by the superclass is not changed by this
        // method.
        List<Class<? extends ISortable>> exceptList = Lists.<Class<? extends ISortable>>newArrayList(super.getApplicableTables());
        exceptList.add(AOWorkItem.class);
        return exceptList;
    }

    @Override
    protected void checkClassForRankIntegrity(Connection connection, final Class<? extends ISortable> clazz) throws SQLException {

        Set<String> rangeIdentifiers = getOrderRangeIdentifiers(clazz, connection);

        for(final String rangeId : rangeIdentifiers) {
            boolean needsFix = false;
            // Rows with a null sort order are not loaded, so they neither fail the checks nor get
            // renumbered.
            LinkedHashMap<String, Long> sortedMap = getSortedSortOrderList(clazz, connection, rangeId);
            // nothing to check if the range has no entries with a sort order
            if (sortedMap.isEmpty()) {
                continue;
            }
            // check: first element should be sort order 0
            long first = sortedMap.values().iterator().next();
            // A wrong start skips the consecutive check, because resequencing renumbers the whole
            // range anyway; for example 1, 2, 3 fails here and becomes 0, 1, 2.
            if (first != 0L) {
                LOGGER.warn("Found rank integrity issue: First entry in range %s in table %s does not have sort order 0.", rangeId, clazz);
                needsFix = true;
            }
            else {
                // check: sequence numbers
                Long last = null;
                // Each value must be exactly one more than the one before. For example 0, 1, 3
                // fails at 3, where 2 was expected, and 0, 0, 1 fails at the second 0. The loop
                // does not stop at the first break, so one warning is logged per break.
                for(Long sortOrder : sortedMap.values()) {
                    if (last != null && sortOrder != last + 1) {
                        LOGGER.warn("Found rank integrity issue: Entry in range %s in table %s is not in sequence.", rangeId, clazz);
                        needsFix = true;
                    }
                    last = sortOrder;
                }
            }
            if (needsFix) {
                LOGGER.info("Fixing sequence issues...");
                // resequence list
                resequence(clazz, connection, sortedMap);
                LOGGER.info("Order range %s in table %s has been resequenced.", rangeId, clazz);

            }
        }

    }

    /**
     * Renumbers rows from 0 to n-1 in the map's iteration order with one UPDATE per row. With ids
     * A→0, B→1, C→3, C becomes 2, while A and B are written again with their existing values. Rows
     * that share a sort order keep the relative order in which the query returned them.
     */
    private void resequence(final Class<? extends ISortable> clazz, Connection connection, LinkedHashMap<String, Long> sortedMap) throws SQLException {

        int i = 0;
        for(final String id : sortedMap.keySet()) {
            // Copies the counter into a final local because the anonymous IUpdate can only capture
            // effectively final variables, and i changes on every pass.
            final int newSortOrder = i;
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator gen) throws Exception {
                    gen.
                        withTable(clazz, "t").
                        update().
                        tableNoAlias("t").
                        set().colNoAlias("t", "sortOrder").eq().numeric(newSortOrder).
                        where().colIdNoAlias("t").eq().numeric(id);
                }
            }, connection, false);
            i++;
        }
    }

    /**
     * Returns the range's rows as id → sortOrder, ordered by ascending sortOrder; rows whose range
     * identifier or sort order is null are excluded.
     */
    private LinkedHashMap<String, Long> getSortedSortOrderList(final Class<? extends ISortable> clazz, Connection connection, final String orderRangeIdentifier) throws SQLException {
        return  sql(new IQuery<LinkedHashMap<String, Long>>() {

            @Override
            public void sql(AOQueryGenerator gen) throws Exception {
                gen.
                    withTable(clazz, "t").
                    select().colId("t").col("t", "sortOrder").
                    from("t").
                    where().
                        col("t", "orderRangeIdentifier").isNotNull().
                        and().
                        col("t", "sortOrder").isNotNull().
                        and().
                        col("t", "orderRangeIdentifier").eq().str(orderRangeIdentifier).
                    orderBy().col("t", "sortOrder");
            }

            @Override
            public LinkedHashMap<String, Long> handleResult(ResultSet result) throws Exception {
                // A LinkedHashMap is needed so that later iteration follows the ORDER BY of the
                // query.
                LinkedHashMap<String, Long> sortedMap = Maps.newLinkedHashMap();
                while(result.next()) {
                    sortedMap.put(
                        BaseAOPersistenceSQL.getString(result, 1),
                        getLong(result, 2)
                    );
                }
                return sortedMap;
            }

        }, connection, false);
    }

    /**
     * Collects every distinct orderRangeIdentifier value in the table; the query has no WHERE
     * clause, so all rows count.
     */
    private Set<String> getOrderRangeIdentifiers(final Class<? extends ISortable> clazz, Connection connection) throws SQLException {
        return  sql(new IQuery<Set<String>>() {

            @Override
            public void sql(AOQueryGenerator gen) throws Exception {
                gen.
                    withTable(clazz, "t").
                    select().distinct().
                    col("t", "orderRangeIdentifier").
                    from("t");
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
