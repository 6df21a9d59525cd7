/*
 * Persistence for dependency rows, using the AO entity type as both the domain type and the stored
 * type. transform always throws, so any base-class path that copies a domain object into an entity
 * fails with a RuntimeException. selectAllForPlan adds clauses to the caller's query generator
 * that pick the dependencies whose dependee work item belongs to the given plan.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IDependencyPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ao-specific implementation of {@link IDependencyPersistence}
 */
@Component
public class AODependencyPersistence extends AOEntityPersistence<AODependency, AODependency> implements IDependencyPersistence {


    @Autowired
    public AODependencyPersistence(ActiveObjectsUtilities utils) {
        // Passes AODependency twice because no separate domain interface is mapped.
        super(utils, AODependency.class, AODependency.class);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IDependencyPersistence.class;
    }

    @Override
    protected void transform(AODependency from, AODependency to) throws Exception {
        throw new RuntimeException("Not available on this persistence.");
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator gen, String planId, boolean applySorted) throws SQLException {
        // Joins each dependency to the work item in its dependee column and filters on that work
        // item's aoplan, so a dependency counts toward the dependee's plan whatever plan the other
        // side is in.
        gen.withTable(AODependency.class, "t").withTable(AOWorkItem.class, "h1")
                .select().raw("t.*").from("t")
                .leftJoin().table("h1").on().col("t", "dependee").eq().colId("h1")
                .where().col("h1", "aoplan").eq().numeric(planId);

        // Sorting is by dependency id only.
        if (applySorted) {
            gen.orderBy().colId("t");
        }
    }
}
