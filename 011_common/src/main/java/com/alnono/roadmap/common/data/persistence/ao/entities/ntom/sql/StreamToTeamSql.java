/*
 * Maintains the stream-to-team link table mapped by AOStreamToTeam using hand-built SQL. It adds
 * links for a stream, deletes all links of a team or of a stream, reads the team ids linked to a
 * stream, and counts team rows for a list of ids. Stream and team existence is checked through
 * persistence beans looked up from PersistenceIndex on each call. Every statement goes through the
 * inherited sql helper: an anonymous IUpdate or IQuery writes the SQL into an AOQueryGenerator,
 * and IQuery.handleResult turns the ResultSet into the return value.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOStreamToTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class StreamToTeamSql extends BaseAOPersistenceSQL {

    private final static Log LOGGER = Log.with(StreamToTeamSql.class);

    private final PersistenceIndex persistenceIndex;

    public StreamToTeamSql(PersistenceIndex persistenceIndex, ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.persistenceIndex = persistenceIndex;
    }

    /**
     * Only adds links: it neither removes a stream's existing links nor checks whether a pair is
     * already present. To replace a stream's set of teams, call clearStreamAssignmentsForStream
     * first.
     */
    public void setTeamAssignment(String streamId, Set<String> teamIds) throws SQLException {
        PortfolioStreamPersistence streamPersistence = persistenceIndex.getBeanFromContext(PortfolioStreamPersistence.class);
        PortfolioTeamPersistence teamPersistence = persistenceIndex.getBeanFromContext(PortfolioTeamPersistence.class);
        LOGGER.debug("set team assignment for stream {}: {}", streamId, teamIds);

        // An unknown stream ends the call silently, with nothing inserted and no exception.
        if (!streamPersistence.exists(streamId)) {
            LOGGER.debug("stream does not exist: {}", streamId);
           return;
        }

        // An empty set inserts nothing. Unknown team ids are skipped one by one while the others
        // are still linked, each with its own INSERT statement.
        for (String teamId: teamIds) {
            if (!teamPersistence.exists(teamId)) {
                LOGGER.debug("team does not exist: {}", teamId);
                continue;
            }

            insertAssignment(streamId, teamId);
        }

        LOGGER.debug("team assignment updated");
    }

    private void insertAssignment(final String streamId, final String teamId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Produces INSERT INTO <table> (aoStream, aoTeam) VALUES (streamId, teamId).
                // Columns are written without the alias because the INSERT target carries none.
                // Both ids are written through numeric(), so they must be numeric strings.
                generator.withTable(AOStreamToTeam.class, "t")
                        .insert()
                        .tableNoAlias("t")
                        .raw("(")
                        .colNoAlias("t", "aoStream")
                        .raw(",")
                        .colNoAlias("t", "aoTeam")
                        .raw(") VALUES (")
                        .numeric(streamId)
                        .raw(",")
                        .numeric(teamId)
                        .raw(")");
            }
        });
    }

    public void clearStreamAssignmentsForTeam(final String teamId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Removes every link row of the given team across all streams; a team with no
                // links deletes zero rows.
                generator.withTable(AOStreamToTeam.class, "t").deleteFrom().tableNoAlias("t")
                        .where().colNoAlias("t", "aoTeam").eq().numeric(teamId);
            }
        });
    }

    public void clearStreamAssignmentsForStream(final String streamId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOStreamToTeam.class, "t").deleteFrom().tableNoAlias("t")
                        .where().colNoAlias("t", "aoStream").eq().numeric(streamId);
            }
        });
    }

    /**
     * Returns the ids of all teams linked to the stream as strings, or an empty set when it has
     * none. Repeated link rows collapse into one entry.
     */
    public Set<String> getRestrictedTeamIds(final String streamId) throws SQLException {
        return sql(new IQuery<Set<String>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOStreamToTeam.class, "t")
                        .select()
                        .col("t", "aoTeam")
                        .from("t")
                        .where()
                        .col("t", "aoStream")
                        .eq()
                        .numeric(streamId);
            }

            @Override
            public Set<String> handleResult(ResultSet result) throws Exception {
                Set<String> retVal = Sets.newHashSet();
                while (result.next()) {
                    String team = BaseAOPersistenceSQL.getString(result, 1);
                    retVal.add(team);
                }

                return retVal;
            }
        });
    }

    /**
     * Counts AOTeam rows whose id is in teamIds and returns true only when that count is 0, that
     * is when none of the ids names an existing team. For ids [5, 7] where team 5 exists, the
     * count is 1 and the result is false.
     */
    public boolean validateAssignment(final List<String> teamIds) throws SQLException {
        return sql(new IQuery<Boolean>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOTeam.class, "t")
                        .select()
                        .raw("COUNT(*)")
                        .from("t")
                        .where()
                        .inNumeric(new AOQueryGenerator.InOperandCallback() {
                            @Override
                            public void generateOperand(AOQueryGenerator generator) {
                                generator.colId("t");
                            }
                        }, teamIds);
            }

            @Override
            public Boolean handleResult(ResultSet result) throws Exception {
                if (result.next()) {
                    if (BaseAOPersistenceSQL.getInt(result, 1) == 0) {
                        return true;
                    }
                }

                // Reached when the count is non-zero, and also when the query returns no row at
                // all.
                return false;
            }
        });
    }
}
