/*
 * Reads and writes rows of the AOWorkItemToRes link table, where each row pairs one work item with
 * one resource and carries a replanning flag. Every method hands an IQuery or IUpdate callback to
 * the inherited sql() method; the callback's sql() builds the statement through AOQueryGenerator,
 * and for queries handleResult turns the ResultSet into the return value. Ids arrive as strings
 * but are written into the statements as numeric literals. The replanning flag separates two sets
 * of assignments for the same work item: reads and optional deletes filter on it, and
 * replanResourceAssignments sets it to false for the given work items.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOWorkItemToRes;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkItemToResourceSQL extends BaseAOPersistenceSQL {
    /**
     * Used only by setResourceAssignment, to drop resource ids that do not exist before inserting
     * link rows.
     */
    private final PortfolioResourcePersistence resourcePersistence;

    public WorkItemToResourceSQL(ActiveObjectsUtilities activeObjectsUtilities, PortfolioResourcePersistence resourcePersistence) {
        super(activeObjectsUtilities);
        this.resourcePersistence = resourcePersistence;
    }


    /**
     * @return the set of resource ids, associated with a workItem through the workItem-resource relation table.
     */
    public Set<String> getResourceAssignmentsForWorkItem(String workItemId, boolean replanning) throws SQLException {
        // Wraps the id in a one-element set and reuses the bulk query. Work items with no matching
        // rows are never put into the map, so this returns null rather than an empty set when
        // nothing is assigned.
        Map<String, Set<String>> items = getResourceAssignmentsForWorkItems(Sets.newHashSet(workItemId), replanning);
        return items.get(workItemId);
    }

    public Map<String, Set<String>> getResourceAssignmentsForWorkItems(Set<String> workItemIds, final boolean replanning) throws SQLException {
        // An empty id set returns a new empty map at once, so no query is sent to the database.
        if (workItemIds.size() == 0) {
            return Maps.newHashMap();
        }

        return sql(new IQuery<Map<String, Set<String>>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Selects (work item, resource) pairs whose replanning flag equals the argument
                // and whose work item id is in the given set. The column order matters because
                // handleResult reads the work item from index 1 and the resource from index 2.
                generator.withTable(AOWorkItemToRes.class, "t").select().col("t", "aoWorkItem").col("t", "aoResource")
                        .from("t")
                        .where()
                        .col("t", "replanning").eq().bool(replanning)
                        .and().inNumeric(new AOQueryGenerator.InOperandCallback() {
                            @Override
                            public void generateOperand(AOQueryGenerator generator) {
                                // Supplies the left side of the IN test, giving t.aoWorkItem IN
                                // (ids...).
                                generator.col("t", "aoWorkItem");
                            }
                        }, workItemIds);
            }

            @Override
            public Map<String, Set<String>> handleResult(ResultSet result) throws Exception {
                Map<String, Set<String>> retVal = Maps.newHashMap();

                while (result.next()) {
                    String workItem = getString(result, 1);
                    String resource = getString(result, 2);

                    // Groups rows by work item. For example, rows (5,10), (5,11) and (6,10) give
                    // {5=[10,11], 6=[10]}, and a repeated pair collapses into one set entry.
                    if (!retVal.containsKey(workItem)) {
                        retVal.put(workItem, Sets.newHashSet(resource));
                    } else {
                        retVal.get(workItem).add(resource);
                    }
                }

                return retVal;
            }
        });
    }

    public void setResourceAssignment(String workItemId, List<String> resourceIds, final boolean replanning) throws SQLException {
        // Inserts one row per existing resource, one statement at a time. Ids unknown to
        // resourcePersistence are skipped without error. Nothing is deleted here, so rows already
        // stored for the work item remain.
        for (String resource : resourceIds) {
            if (resourcePersistence.exists(resource)) {
                insertAssignment(workItemId, resource, replanning);
            }
        }
    }

    private void insertAssignment(final String workItemId, final String resourceId, final boolean replanning) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Builds INSERT INTO table (aoWorkItem, aoResource, replanning) VALUES
                // (workItemId, resourceId, flag). It uses the unaliased table and column forms
                // because the INSERT names the table directly.
                generator.withTable(AOWorkItemToRes.class, "t")
                        .insert().tableNoAlias("t")
                        .raw("(").colNoAlias("t", "aoWorkItem").colNoAlias("t", "aoResource").colNoAlias("t", "replanning")
                        .raw(") VALUES (").numeric(workItemId).raw(",").numeric(resourceId).raw(",").bool(replanning).raw(")");
            }
        });
    }

    /**
     * Removes every link row for the resource, whatever its replanning flag.
     */
    public void clearResourceAssignmentsForResources(final String resourceId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOWorkItemToRes.class, "t").deleteFrom().tableNoAlias("t")
                        .where().colNoAlias("t", "aoResource").eq().numeric(resourceId)
                ;
            }
        });
    }

    /**
     * Deletes the link rows of the listed work items.
     */
    public void clearResourceAssignmentsForWorkItems(final List<String> workItemIds, final Boolean replanning) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOWorkItemToRes.class, "t").deleteFrom().tableNoAlias("t")
                        .where().inNumeric(new AOQueryGenerator.InOperandCallback() {
                    @Override
                    public void generateOperand(AOQueryGenerator generator) {
                        generator.colNoAlias("t", "aoWorkItem");
                    }
                }, workItemIds);

                // A null flag leaves the filter out, so rows with either flag value are deleted. A
                // non-null flag deletes only rows whose flag matches.
                if (replanning != null)
                    generator.and().colNoAlias("t", "replanning").eq().bool(replanning);
            }
        });
    }

    /**
     * A resource assignment is valid, iff none of the resources in the list is bound to a different team
     * than the one given in teamId.
     */
    public boolean validateResourceAssignments(final String teamId, final List<String> resourceIds) throws SQLException {

        return sql(new IQuery<Boolean>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Counts the listed resources whose aoTeam differs from teamId. Under SQL
                // semantics a NULL aoTeam does not satisfy the <> test, so resources with no team
                // are not counted.
                generator.withTable(AOResource.class, "r")
                        .select().raw("COUNT(*)") // There should be no resources in this list that are bound to a different team
                        .from("r")
                        .where().col("r", "aoTeam").neq().numeric(teamId)
                        .and().inNumeric(new AOQueryGenerator.InOperandCallback() {
                            @Override
                            public void generateOperand(AOQueryGenerator generator) {
                                generator.colId("r");
                            }
                        }, resourceIds);
            }

            @Override
            public Boolean handleResult(ResultSet result) throws Exception {
                // A missing row or a non-zero count means invalid. For example, with teamId 2 and
                // resources 3 (team 2) and 4 (team 9), the count is 1, so the result is false.
                if (!result.next() || getInt(result, 1) != 0)
                    return false;

                // all of the entries resources are unassigned or assigned to the same team as the work item
                return true;
            }
        });


    }

    public void replanResourceAssignments(List<String> ids) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Sets replanning to false on every link row of the listed work items, whatever
                // the flag was before.
                generator.withTable(AOWorkItemToRes.class, "t").update().tableNoAlias("t")
                        .set().colNoAlias("t", "replanning").eq().bool(false)
                        .where().inNumeric(new AOQueryGenerator.InOperandCallback() {
                    @Override
                    public void generateOperand(AOQueryGenerator generator) {
                        generator.colNoAlias("t", "aoWorkItem");
                    }
                }, ids);
            }
        });
    }


}
