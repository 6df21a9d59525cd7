/*
 * Lists the ids of one team's sprints with a single SQL query over the Active Objects sprint
 * table. The anonymous IQuery builds the statement with the generator and then turns the result
 * rows into the list.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.sql;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOSprint;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class SprintSQL extends BaseAOPersistenceSQL {

    public SprintSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }

    /**
     * The ids of the team's sprints in rank order.
     */
    public List<String> getSprintIdsForTeam(final String teamId) throws SQLException {
        return sql(new IQuery<List<String>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Selects only the id column and filters on the team foreign key column aoTeam. It
                // orders by sortOrder, so the list follows sprint rank, and teamId is passed as a
                // numeric value.
                generator.withTable(AOSprint.class, "s").select().colId("s").from("s")
                        .where().col("s", "aoTeam").eq().numeric(teamId)
                        .orderBy().col("s", "sortOrder");
            }

            @Override
            public List<String> handleResult(ResultSet result) throws Exception {
                List<String> retVal = Lists.newArrayList();
                // Column 1 is the sprint id, the only selected column. A team without sprints
                // gives an empty list, not null.
                while (result.next()) {
                    retVal.add(getString(result, 1));
                }
                return retVal;
            }
        });
    }
}
