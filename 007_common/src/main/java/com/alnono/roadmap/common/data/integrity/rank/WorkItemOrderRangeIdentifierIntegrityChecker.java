/*
 * Fills in the orderRangeIdentifier of work items that lack one. checkClassForRankIntegrity asks
 * getIdsWithoutIdentifiers for work items whose identifier is null and that no other work item
 * names as aoParent. It then calls repairRangeIdentifier for each id in turn. The repair reads the
 * item's aoPlan and type and writes back an identifier built from
 * WorkItems.OrderRangeIdentifiers.forType(type), a dash and the plan value. Only the AOWorkItem
 * table is checked, and every query names that table directly.
 */
package com.alnono.roadmap.common.data.integrity.rank;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.common.ISortable;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkItemOrderRangeIdentifierIntegrityChecker extends BaseSortableIntegrityChecker {

    private static final Log LOGGER = Log.with(WorkItemOrderRangeIdentifierIntegrityChecker.class);

    @Autowired
    public WorkItemOrderRangeIdentifierIntegrityChecker(ActiveObjectsUtilities activeObjectsUtilities) {
        super(LOGGER, activeObjectsUtilities);
    }

    @Override
    protected List<Class<? extends ISortable>> getApplicableTables() {
        return Lists.<Class<? extends ISortable>>newArrayList(AOWorkItem.class);
    }

    @Override
    protected void checkClassForRankIntegrity(Connection connection, Class<? extends ISortable> clazz) throws SQLException {

        // The clazz argument appears only in log messages; the lookup and the repairs always
        // target AOWorkItem.
        Set<String> idsWithoutIdentifier = getIdsWithoutIdentifiers(connection);

        if (idsWithoutIdentifier.size() > 0) {
            for(String id : idsWithoutIdentifier) {
                LOGGER.warn("Found rank integrity issue: ID %s table %s has no order range identifier.", id, clazz);
                // An item whose plan is null is logged and skipped inside repairRangeIdentifier,
                // and the loop goes on to the next id.
                repairRangeIdentifier(connection, id);
            }
        }

    }

    /**
     * Reads the item's plan and type, then stores the derived range identifier on that same row
     * with a separate UPDATE.
     */
    private void repairRangeIdentifier(Connection connection, final String id) throws SQLException {

        Pair<String, Integer> repairFk = sql(new IQuery<Pair<String, Integer>>() {
            @Override
            public void sql(AOQueryGenerator gen) throws Exception {
                gen
                    .withTable(AOWorkItem.class, "t").select().col("t", "aoPlan").col("t", "type").from("t").where().colId("t").eq().numeric(id);
            }

            @Override
            public Pair<String, Integer> handleResult(ResultSet result) throws Exception {
                // Only the first matching row is used; when there is no row, null is returned.
                if (result.next()) {
                    return Pair.create(
                        BaseAOPersistenceSQL.getString(result,1),
                        BaseAOPersistenceSQL.getInt(result, 2)
                    );
                }
                return null;
            }
        }, connection, false);

        // Without a plan value no identifier can be built, so the row is left unchanged and an
        // error is logged.
        if(repairFk.getFirst() == null) {
            LOGGER.error("Cannot repair order range identifier of item %s in table %s. Foreign key is null!", id, AOWorkItem.class);
            return;
        }

        // For example, type 2 with plan 15 gives the result of forType(2) followed by "-15".
        final String orid = WorkItems.OrderRangeIdentifiers.forType(repairFk.getSecond()) + "-" + repairFk.getFirst();

        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator gen) throws Exception {
                gen.
                    withTable(AOWorkItem.class, "t").
                    update().
                    tableNoAlias("t").
                    set().colNoAlias("t", "orderRangeIdentifier").eq().str(orid).
                    where().colIdNoAlias("t").eq().numeric(id);
            }
        }, connection, false);
    }

    /**
     * Selects ids of work items whose orderRangeIdentifier is null and that have no children. A
     * child is any row whose aoParent equals the item's id, counted through the second alias "ti"
     * on the same table. Items that are parents are therefore never repaired here.
     */
    private Set<String> getIdsWithoutIdentifiers(Connection connection) throws SQLException {
        return  sql(new IQuery<Set<String>>() {

            @Override
            public void sql(AOQueryGenerator gen) throws Exception {
                gen.
                    withTable(AOWorkItem.class, "t").
                    withTable(AOWorkItem.class, "ti").
                    select().colId("t").
                    from("t").
                    where().
                    col("t", "orderRangeIdentifier").isNull().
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
