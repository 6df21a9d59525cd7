/*
 * Sets sortOrder to zero for every row whose sortOrder is null, in each sortable table except
 * AORelease. The annotation lists OrderRangeIdentifierIntegrityChecker under requires. For each
 * table, checkClassForRankIntegrity collects the affected ids and logs each one. It then repairs
 * them all with a single update through setSortOrderToZero.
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
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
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
@DatabaseIntegrityConfiguration(requires = { OrderRangeIdentifierIntegrityChecker.class})
public class SortOrderExistenceIntegrityChecker extends BaseSortableIntegrityChecker
{

    private final static Log LOGGER = Log.with(SortOrderExistenceIntegrityChecker.class);

    @Autowired
    public SortOrderExistenceIntegrityChecker(ActiveObjectsUtilities activeObjectsUtilities)
    {
        super(LOGGER, activeObjectsUtilities);
    }

    @Override
    protected List<Class<? extends ISortable>> getApplicableTables()
    {
        // Lists.newArrayList copies the base list, so removing AORelease changes only this copy
        // and not the list the base class returns.
        List<Class<? extends ISortable>> exceptList = Lists.newArrayList(super.getApplicableTables());
        // AORelease is excluded from this check
        exceptList.remove(AORelease.class);
        return exceptList;
    }

    @Override
    protected void checkClassForRankIntegrity(Connection connection, Class<? extends ISortable> clazz) throws SQLException
    {

        Set<String> idsWithoutSortOrders = getIdsWithoutSortOrders(clazz, connection);

        // The update runs only when at least one id was found, so setSortOrderToZero never
        // receives an empty set from here.
        if (idsWithoutSortOrders.size() > 0)
        {
            for (String id : idsWithoutSortOrders)
            {
                LOGGER.warn("Found rank integrity issue: ID %s in table %s has no sort order.", id, clazz);
            }

            // A single update covers every broken row of the table, and the info message is logged
            // only after that update returns.
            setSortOrderToZero(clazz, connection, idsWithoutSortOrders);

            LOGGER.info("Repaired sort order of broken items (set to zero).");
        }
    }

    // Builds one UPDATE that sets sortOrder to 0 where the row id is in the given set, with the id
    // column supplied through the InOperandCallback and the ids passed as numeric operands.
    void setSortOrderToZero(final Class<? extends ISortable> clazz, Connection connection, final Set<String> idsWithoutSortOrders)
            throws SQLException
    {
        sql(new IUpdate()
        {
            @Override
            public void sql(AOQueryGenerator gen) throws Exception
            {
                gen.withTable(clazz, "t").update().tableNoAlias("t").set().colNoAlias("t", "sortOrder").eq().numeric(0).where()
                        .inNumeric(new AOQueryGenerator.InOperandCallback()
                        {
                            @Override
                            public void generateOperand(AOQueryGenerator gen)
                            {
                                gen.colIdNoAlias("t");
                            }
                        }, idsWithoutSortOrders);
            }

        }, connection, false);
    }

    // Returns the ids of rows whose sortOrder is null, read as strings; an empty set means the
    // table needs no repair.
    private Set<String> getIdsWithoutSortOrders(final Class<?> table, Connection connection) throws SQLException
    {

        return sql(new IQuery<Set<String>>()
        {
            @Override
            public void sql(AOQueryGenerator gen) throws Exception
            {
                gen.withTable(table, "t").select().colId("t").from("t").where().col("t", "sortOrder").isNull();

            }

            @Override
            public Set<String> handleResult(ResultSet rs) throws Exception
            {
                Set<String> result = Sets.newHashSet();
                while (rs.next())
                {
                    result.add(BaseAOPersistenceSQL.getString(rs, 1));
                }
                return result;
            }
        }, connection, false);

    }

}
