/*
 * Persists one scheduling solution per plan as JSON in the AOSolution table and reads it back. The
 * polymorphic Gson from RestSchedulingSolutionGson is used in both directions so annotation
 * subtypes survive the round trip. Reads go through getSolution with an optional minimum version.
 * Writes go through storeSolution, which runs the existence check and then the insert or update on
 * one connection inside one custom transaction; the update replaces only a strictly older version.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.solutions.sql;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.solutions.AOSolution;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.InsertAdapter;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.ICustomTransaction;
import com.alnono.roadmap.common.gson.RestSchedulingSolutionGson;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SolutionSQL extends BaseTransactionalAOPersistenceSQL {

    public SolutionSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }

    /**
     * Returns the stored solution only if the plan has a row and, when schedulingVersion is given,
     * the stored solutionVersion is at least that value. For example, a stored version 5 is
     * returned for a request with 5 or null but comes back absent for 7.
     */
    public Optional<RestSchedulingSolution> getSolution(final @Nonnull String planId, final @Nullable Long schedulingVersion) throws SQLException {
        return sql(new IQuery<Optional<RestSchedulingSolution>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The plan id is emitted as a numeric literal, so planId has to hold a number.
                generator.withTable(AOSolution.class, "s").select().col("s", "solution").from("s").where().col("s", "aoPlan").eq().numeric(planId);
                if(schedulingVersion != null) {
                    generator.and().col("s", "solutionVersion").gte().numeric(schedulingVersion);
                }
            }

            @Override
            public Optional<RestSchedulingSolution> handleResult(ResultSet result) throws Exception {
                // Only the first matching row is read, and its first column is the selected
                // solution JSON.
                if(result.next()) {
                    final String json = BaseAOPersistenceSQL.getString(result, 1);
                    final Gson gson = RestSchedulingSolutionGson.get();
                    return Optional.of(gson.fromJson(json, RestSchedulingSolution.class));
                }
                return Optional.absent();
            }
        });
    }


    public void storeSolution(final String planId, final RestSchedulingSolution solution) throws SQLException {
        inCustomTransaction(new ICustomTransaction<Void>() {
            @Override
            public Void execute(Connection connection) throws SQLException {
                boolean exists = exists(planId, connection);
                Gson gson = RestSchedulingSolutionGson.get();
                // The JSON is serialized once and reused by whichever of insert or update runs.
                final String json = gson.toJson(solution);

                // When no row exists yet, an insert is tried. If it fails, existence is checked
                // again on the same connection: a row that now exists turns the write into an
                // update, otherwise the original exception is rethrown.
                if(!exists) {
                    try {
                        insert(planId, solution, json, connection);
                    }catch(SQLException ex) {
                        // race condition -> update
                        if(!exists(planId, connection)) {
                            throw ex;
                        }else {
                            update(planId, solution, json, connection);
                        }
                    }
                }else {
                    update(planId, solution, json, connection);
                }

                return null;
            }
        });
    }

    /**
     * True when at least one AOSolution row references the plan; only the id column is selected
     * because only row presence matters.
     */
    private boolean exists(final String planId, Connection connection) throws SQLException {
        return sql(new IQuery<Boolean>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOSolution.class, "s").select().colId("s").from("s").where().col("s", "aoPlan").eq().numeric(planId);
            }

            @Override
            public Boolean handleResult(ResultSet result) throws Exception {
                return result.next();
            }
        }, connection, false);
    }

    /**
     * The update is conditional on the stored solutionVersion being lower than the new one, so an
     * equal or older solution leaves the row untouched without any error. For example, stored 4
     * with new 6 is replaced, but stored 6 with new 4 is kept.
     */
    private void update(final String planId, final RestSchedulingSolution solution, final String json, Connection connection) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOSolution.class, "s").update().tableNoAlias("s").set().colNoAlias("s", "solutionVersion").eq().numeric(solution.getVersion())
                        .raw(",").colNoAlias("s", "solution").eq().str(json).where().colNoAlias("s", "aoPlan").eq().numeric(planId)
                        .and().colNoAlias("s", "solutionVersion").lt().numeric(solution.getVersion());
            }
        }, connection, false);
    }

    private void insert(final String planId, final RestSchedulingSolution solution, final String json, Connection connection) throws SQLException {
        sql(new InsertAdapter() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Writes the plan id, the solution's version and its JSON as one new row.
                generator.withTable(AOSolution.class, "s").insert().tableNoAlias("s")
                        .raw("(").colNoAlias("s", "aoPlan").colNoAlias("s", "solutionVersion").colNoAlias("s", "solution").raw(")")
                        .raw("VALUES").raw("(").numeric(planId).raw(",").numeric(solution.getVersion()).raw(",").str(json).raw(")");
            }
        }, connection, false);
    }

}
