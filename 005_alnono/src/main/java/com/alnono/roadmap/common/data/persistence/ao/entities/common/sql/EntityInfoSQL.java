/*
 * Builds and runs one SQL query that returns the entity id, entity version, plan id and plan
 * version for each requested entity id. The entity table is aliased e and the plan table p.
 * Parents are joined as p0, p1 and so on, each on a column of the alias before it. The plan id is
 * read from the last parent, or from e when no parents are given. Every join is a left join, so a
 * missing parent or plan row does not drop the entity's row.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.common.sql;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads the version of entities together with the id and version of their plan. An entity without a plan
 * column reaches its plan through its parents, nearest first: the last parent holds the plan column.
 */
public class EntityInfoSQL extends BaseAOPersistenceSQL {

    /**
     * A parent table and the column of the child (the previous table in the chain) that refers to it.
     */
    public static class ParentRelationship {

        private final Class<?> table;
        private final String column;

        public ParentRelationship(Class<?> table, String column) {
            this.table = table;
            this.column = column;
        }
    }

    public EntityInfoSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }

    /**
     * Null when no entity has the id.
     */
    public EntityInfo getEntityInfo(String id, Class<?> table, ParentRelationship... parents) throws SQLException {
        List<EntityInfo> infos = getEntityInfo(Collections.singletonList(id), table, parents);
        return infos.isEmpty() ? null : infos.get(0);
    }

    public List<EntityInfo> getEntityInfo(final Collection<String> ids, final Class<?> table,
            final ParentRelationship... parents) throws SQLException {
        // Returning early means no IN list with no values is ever built.
        if (ids.isEmpty()) {
            return Lists.newArrayList();
        }
        return sql(new IQuery<List<EntityInfo>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(table, "e").withTable(AOPlan.class, "p");
                for (int i = 0; i < parents.length; i++) {
                    generator.withTable(parents[i].table, "p" + i);
                }
                // For example, one parent (team via aoTeam) gives planHolder p0, so the plan id is
                // read from the team's aoPlan column; with no parents it is read from e.aoPlan.
                String planHolder = parents.length == 0 ? "e" : "p" + (parents.length - 1);
                generator.select().colId("e").col("e", "version").col(planHolder, "aoPlan").col("p", "planVersion").from("e");
                String child = "e";
                for (int i = 0; i < parents.length; i++) {
                    // Parent i's id is joined to the child's column named in parents[i]. child
                    // then moves to pi, so the next parent joins on this one.
                    generator.leftJoin().table("p" + i).on().colId("p" + i).eq().col(child, parents[i].column);
                    child = "p" + i;
                }
                // The plan join comes after all parent joins because it refers to planHolder's
                // alias. The filter compares e's id with the ids as numbers.
                generator.leftJoin().table("p").on().colId("p").eq().col(planHolder, "aoPlan")
                        .where().inNumeric(new AOQueryGenerator.InOperandCallback() {

                            @Override
                            public void generateOperand(AOQueryGenerator operandGenerator) {
                                operandGenerator.colId("e");
                            }
                        }, ids);
            }

            @Override
            public List<EntityInfo> handleResult(ResultSet result) throws Exception {
                List<EntityInfo> infos = Lists.newArrayList();
                while (result.next()) {
                    // Columns are read by position in select order: 1 entity id, 2 entity version,
                    // 3 plan id, 4 plan version.
                    infos.add(new EntityInfo.Impl(getString(result, 1), getLong(result, 2), getString(result, 3),
                            getLong(result, 4)));
                }
                return infos;
            }
        });
    }
}
