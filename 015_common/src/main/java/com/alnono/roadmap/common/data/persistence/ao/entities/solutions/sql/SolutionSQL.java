/*
 * Reads and writes a plan's scheduling solution, kept as JSON in the AOSolution table next to the
 * plan key and a solution version. getSolution builds a select through AOQueryGenerator and turns
 * the first matching row into a RestSchedulingSolution with the Gson from
 * RestSchedulingSolutionGson. storeSolution works inside one custom transaction. It reads the
 * stored row's id and version on that transaction's connection, then inserts a new row or updates
 * the existing one, but only when the incoming version is newer.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.solutions.sql;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.solutions.AOSolution;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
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
     * planId goes through numeric(), so it must hold a numeric key. A null schedulingVersion drops
     * the version filter. Absent is returned when no row matches.
     */
    public Optional<RestSchedulingSolution> getSolution(@Nonnull final String planId,
                                                        @Nullable final Long schedulingVersion) throws SQLException {
        return sql(new IQuery<Optional<RestSchedulingSolution>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOSolution.class, "s").select().col("s", "solution")
                         .from("s")
                         .where()
                         .col("s", "aoPlan").eq().numeric(planId);

                // Keeps only rows whose version is at least the requested one. With a requested 5
                // and a stored 3 nothing matches and absent comes back, so the caller learns that
                // no solution that recent exists.
                if (schedulingVersion != null) {
                    generator.and()
                             .col("s", "solutionVersion").gte().numeric(schedulingVersion);
                }
            }

            @SuppressWarnings("Duplicates")
            @Override
            public Optional<RestSchedulingSolution> handleResult(ResultSet result) throws Exception {
                // Only the first row is read; any further rows for the same plan are ignored.
                if (result.next()) {
                    String json = getString(result, 1);

                    Gson gson = RestSchedulingSolutionGson.get();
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
                // The lookup runs on the transaction's connection, so the version check and the
                // write below share one transaction.
                final Optional<PersistedSolutionInfo> info =
                        sql(new IQuery<Optional<PersistedSolutionInfo>>() {
                            @Override
                            public void sql(AOQueryGenerator generator) throws Exception {
                                generator.withTable(AOSolution.class, "s").select().colId("s")
                                         .col("s", "solutionVersion")
                                         .from("s")
                                         .where()
                                         .col("s", "aoPlan").eq().numeric(planId);
                            }

                            @Override
                            public Optional<PersistedSolutionInfo> handleResult(ResultSet result) throws Exception {
                                if (result.next()) {
                                    // Column 1 is the row id, read as a string and later fed back
                                    // through numeric() in the update. Column 2 is the stored
                                    // version.
                                    return Optional.of(new PersistedSolutionInfo(getString(result, 1),
                                            getLong(result, 2)));
                                }
                                return Optional.absent();
                            }
                        }, connection, false);

                // Writes only when nothing is stored or the stored version is older. A stored 4
                // with an incoming 5 updates the row. An incoming 4 or 3 writes nothing and
                // returns without any error.
                if (!info.isPresent() || info.get().getSchedulingVersion() < solution.getVersion()) {
                    Gson gson = RestSchedulingSolutionGson.get();
                    final String json = gson.toJson(solution);

                    // With no row for the plan yet, a new one is inserted; otherwise the existing
                    // row is overwritten.
                    if (!info.isPresent()) {
                        sql(new InsertAdapter() {
                            @Override
                            public void sql(AOQueryGenerator generator) throws Exception {
                                // The three column names must stay in the same order as the VALUES
                                // list: plan key, then version, then JSON text.
                                generator.withTable(AOSolution.class, "s")
                                         .insert()
                                         .tableNoAlias("s")
                                         .raw("(")
                                         .colNoAlias("s", "aoPlan")
                                         .colNoAlias("s", "solutionVersion")
                                         .colNoAlias("s", "solution")
                                         .raw(")")
                                         .raw("VALUES").raw("(").numeric(planId).raw(",").numeric(solution.getVersion())
                                         .raw(",").str(json).raw(")");
                            }
                        }, connection, false);
                    }
                    else {
                        sql(new IUpdate() {
                            @Override
                            public void sql(AOQueryGenerator generator) throws Exception {
                                // The update targets the row by the id found in the lookup, not by
                                // plan key, so it changes exactly the row that was checked.
                                generator.withTable(AOSolution.class, "s")
                                         .update().tableNoAlias("s")
                                         .set().colNoAlias("s", "solutionVersion").eq().numeric(solution.getVersion())
                                         .raw(",").colNoAlias("s", "solution").eq().str(json)
                                         .where().colIdNoAlias("s").eq().numeric(info.get().getSolutionId());
                            }
                        }, connection, false);
                    }
                }

                // The transaction is typed Void, so null is the only possible result.
                return null;
            }
        });
    }
}
