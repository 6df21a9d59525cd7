/*
 * Stores availability intervals for resources as AOAvailability rows and reads them back. The
 * constructor shares one ActiveObjectsUtilities between the sortable base class and two helpers:
 * one lists availabilities of a resource, the other builds entity info. Availabilities hang off a
 * resource, which in turn belongs to a person, and that person carries the plan; getEntityInfo and
 * selectAllForPlan both follow this two-step chain. selectAllForPlan only extends the caller's
 * query generator and runs nothing.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.AvailabilityIntervalSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOAvailabilityPersistence extends AOSortableEntityPersistence<IAvailability, AOAvailability> implements PortfolioAvailabilityIntervalPersistence {

    private final AvailabilityIntervalSQL availabilityIntervalSQL;

    private final EntityInfoSQL entityInfoSQL;

    @Autowired
    public AOAvailabilityPersistence(ActiveObjectsUtilities persistenceUtils) {
        super(persistenceUtils, IAvailability.class, AOAvailability.class);
        // Unlike the person-based intervals, this helper takes only a resource id and no entity or
        // result classes.
        this.availabilityIntervalSQL = new AvailabilityIntervalSQL(persistenceUtils);
        this.entityInfoSQL = new EntityInfoSQL(persistenceUtils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return PortfolioAvailabilityIntervalPersistence.class;
    }

    @Override
    protected void transform(IAvailability source, AOAvailability target) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);

        // Besides the dates, an availability carries its own availability value, copied straight
        // from the source.
        target.setAvailability(source.getAvailability());

        target.setStartDate(source.getStartDate());
        target.setEndDate(source.getEndDate());

        // With no resource on the source, the target keeps whatever resource it already links to.
        if(source.getResource() != null) {
            target.setResource(source.getResource());
        }
    }

    @Override
    public EntityInfo getEntityInfo(String entityId) throws SQLException {
        // Two parent relationships are given in chain order: the aoResource column leads to the
        // resource, and that resource's aoPerson column leads to the person.
        return entityInfoSQL.getEntityInfo(
                entityId,
                AOAvailability.class,
                new EntityInfoSQL.ParentRelationship(AOResource.class, "aoResource"),
                new EntityInfoSQL.ParentRelationship(AOPerson.class, "aoPerson"));

    }

    @Override
    public List<IAvailability> listForResource(String resourceId) throws SQLException {
        // The helper's result is copied into a new mutable list.
        return Lists.newArrayList(availabilityIntervalSQL.listForResource(resourceId));
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean sort) throws SQLException {
        // Two left joins walk the chain: t is the availability, h1 its resource, h2 that
        // resource's person. Only rows whose h2.aoplan equals planId survive, so an availability
        // missing either link is dropped because the comparison meets a null.
        generator
                .withTable(AOAvailability.class, "t")
                .withTable(AOResource.class, "h1")
                .withTable(AOPerson.class, "h2")
                .select().raw("t.*")
                .from("t")
                .leftJoin().table("h1").on().col("t", "aoResource").eq().colId("h1")
                .leftJoin().table("h2").on().col("h1", "aoPerson").eq().colId("h2")
                .where().col("h2", "aoplan").eq().numeric(planId);
        // Row id follows sortOrder so ties keep a stable order.
        if (sort) {
            generator.orderBy()
                    .col("t", "sortOrder").colId("t");
        }
    }

}
