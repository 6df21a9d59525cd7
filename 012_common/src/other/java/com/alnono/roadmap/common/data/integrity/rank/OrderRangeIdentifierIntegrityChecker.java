/*
 * Finds rows in each sortable table whose orderRangeIdentifier column is null and rebuilds the
 * value from the row's parent foreign key. For each applicable table, checkClassForRankIntegrity
 * collects the ids of such rows and passes each one to repairRangeIdentifier. That method reads
 * the parent column named in CLAZZ_FK_REPAIRS and writes the prefix from the same entry followed
 * by the parent key. getApplicableTables fails if any table lacks an entry, so the map must cover
 * every table the base class returns. Every statement runs through the inherited sql helper on the
 * caller's connection.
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
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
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
public class OrderRangeIdentifierIntegrityChecker extends BaseSortableIntegrityChecker
{

    private final static Log LOGGER = Log.with(OrderRangeIdentifierIntegrityChecker.class);

    /**
     * Maps an entity class to an array of {parent column, identifier prefix, parent class, column
     * name}; only indexes 0 and 1 are read in this class, so an AOStream row whose aoPlan is 17 is
     * repaired to "plan-17".
     */
    public final static Map<Class<?>, Object[]> CLAZZ_FK_REPAIRS = Maps.newHashMap();
    static
    {
        CLAZZ_FK_REPAIRS.put(AOStream.class, new Object[] { "aoPlan", "plan-", AOPlan.class, "title" });
        CLAZZ_FK_REPAIRS.put(AOResource.class, new Object[] { "aoTeam", "team-", AOTeam.class, "title" });
        CLAZZ_FK_REPAIRS.put(AOTeam.class, new Object[] { "aoPlan", "plan-", AOPlan.class, "title" });
        CLAZZ_FK_REPAIRS.put(AOSkill.class, new Object[] { "aoStage", "stage-", AOStage.class, "title" });
        CLAZZ_FK_REPAIRS.put(AOStage.class, new Object[] { "aoPlan", "plan-", AOPlan.class, "title" });
        CLAZZ_FK_REPAIRS.put(AORelease.class, new Object[] { "aoStream", "stream-", AOStream.class, "title" });
        CLAZZ_FK_REPAIRS.put(AOTheme.class, new Object[] { "aoPlan", "plan-", AOPlan.class, "title" });
        // Unlike the other entries, this one names "sortOrder" rather than "title" in its last
        // slot.
        CLAZZ_FK_REPAIRS.put(AOAvailability.class, new Object[] { "aoResource", "resource-", AOResource.class, "sortOrder" });
        CLAZZ_FK_REPAIRS.put(AOPresence.class, new Object[] { "aoPerson", "person-", AOPerson.class, "title" });
        CLAZZ_FK_REPAIRS.put(AOAbsence.class, new Object[] { "aoPerson", "person-", AOPerson.class, "title" });

    }

    @Autowired
    public OrderRangeIdentifierIntegrityChecker(ActiveObjectsUtilities activeObjectsUtilities)
    {
        super(LOGGER, activeObjectsUtilities);
    }

    @Override
    protected List<Class<? extends ISortable>> getApplicableTables()
    {
        // Every table is checked before any repair runs, so a missing entry surfaces as an
        // IllegalArgumentException naming the class, instead of a failure from a null map lookup
        // inside a query callback.
        for (Class<?> clazz : super.getApplicableTables())
        {
            if (!CLAZZ_FK_REPAIRS.containsKey(clazz))
            {
                throw new IllegalArgumentException("No FK repair defined for class '" + clazz + "'");
            }
        }
        return super.getApplicableTables();
    }

    @Override
    protected void checkClassForRankIntegrity(Connection connection, final Class<? extends ISortable> clazz) throws SQLException
    {
        Set<String> idsWithoutIdentifier = getIdsWithoutIdentifiers(clazz, connection);

        if (idsWithoutIdentifier.size() > 0)
        {
            // Rows are repaired one at a time, each with its own select and update, and each id is
            // logged as a warning before its repair.
            for (String id : idsWithoutIdentifier)
            {
                LOGGER.warn("Found rank integrity issue: ID %s table %s has no order range identifier.", id, clazz);
                repairRangeIdentifier(clazz, connection, id);
            }
        }

    }

    private void repairRangeIdentifier(final Class<? extends ISortable> clazz, Connection connection, final String id) throws SQLException
    {

        // Selects the parent key of the single row with this id, embedding the id as a numeric
        // literal; handleResult reads only the first row and returns null when no row matches.
        String repairFk = sql(new IQuery<String>()
        {
            @Override
            public void sql(AOQueryGenerator gen) throws Exception
            {
                gen.withTable(clazz, "t").select().col("t", (String) CLAZZ_FK_REPAIRS.get(clazz)[0]).from("t").where().colId("t").eq().numeric(id);
            }

            @Override
            public String handleResult(ResultSet rs) throws Exception
            {
                if (rs.next())
                {
                    return BaseAOPersistenceSQL.getString(rs, 1);
                }
                return null;
            }
        }, connection, false);

        // A missing key leaves this row without an identifier and logs an error; the loop in
        // checkClassForRankIntegrity goes on with the next id.
        if (repairFk == null)
        {
            LOGGER.error("Cannot repair order range identifier of item %s in table %s. Foreign key %s is null!", id, clazz,
                    CLAZZ_FK_REPAIRS.get(clazz)[0]);
            return;
        }

        // Writes the prefix and parent key joined as one string, e.g. prefix "team-" and key "42"
        // give "team-42", only on the row whose id matches.
        sql(new IUpdate()
        {
            @Override
            public void sql(AOQueryGenerator gen) throws Exception
            {
                gen.withTable(clazz, "t")
                        .update()
                        .tableNoAlias("t")
                        .set()
                        .colNoAlias("t", "orderRangeIdentifier")
                        .eq()
                        .str(CLAZZ_FK_REPAIRS.get(clazz)[1] + repairFk)
                        .where()
                        .colIdNoAlias("t")
                        .eq()
                        .numeric(id);
            }
        }, connection, false);
    }

    /**
     * Returns the ids of rows whose orderRangeIdentifier is null, read as strings; an empty set
     * makes checkClassForRankIntegrity do nothing for that table.
     */
    private Set<String> getIdsWithoutIdentifiers(final Class<?> table, Connection connection ) throws SQLException
    {
        return sql(new IQuery<Set<String>>()
        {
            @Override
            public void sql(AOQueryGenerator gen) throws Exception
            {
                gen.withTable(table, "t").select().colId("t").from("t").where().col("t", "orderRangeIdentifier").isNull();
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
