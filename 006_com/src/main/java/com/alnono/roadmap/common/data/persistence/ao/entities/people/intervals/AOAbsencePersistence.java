/*
 * Stores a person's absence intervals as AOAbsence rows and reads them back. The constructor hands
 * one ActiveObjectsUtilities to the sortable base class and to two SQL helpers, so all of them
 * work through the same persistence utilities. transform copies fields onto a stored row,
 * getEntityInfo and listForPerson delegate to the helpers with the person as parent, and
 * selectAllForPlan only appends clauses to a caller's query generator without running it.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonIntervalSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOAbsencePersistence extends AOSortableEntityPersistence<IAbsence, AOAbsence> implements PortfolioAbsenceIntervalPersistence {

    /**
     * Builds entity info for one absence id, following its link up to the owning person.
     */
    private final EntityInfoSQL entityInfoSQL;

    private final PersonIntervalSQL personIntervalSQL;

    @Autowired
    public AOAbsencePersistence(ActiveObjectsUtilities persistenceUtils) {
        super(persistenceUtils, IAbsence.class, AOAbsence.class);
        this.entityInfoSQL = new EntityInfoSQL(persistenceUtils);
        this.personIntervalSQL = new PersonIntervalSQL(persistenceUtils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        // Returns the interface, not this concrete class, as the persistence type.
        return PortfolioAbsenceIntervalPersistence.class;
    }

    @Override
    protected void transform(IAbsence source, AOAbsence target) throws Exception {
        // Common describable and sortable fields are copied by the shared helpers before the
        // interval's own dates.
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);

        target.setStartDate(source.getStartDate());
        target.setEndDate(source.getEndDate());

        // A null person leaves the target's current person untouched instead of clearing the link.
        if(source.getPerson() != null) {
            target.setPerson(source.getPerson());
        }
    }

    @Override
    public EntityInfo getEntityInfo(String entityId) throws SQLException {
        return entityInfoSQL.getEntityInfo(
                entityId,
                AOAbsence.class,
                new EntityInfoSQL.ParentRelationship(AOPerson.class, "aoPerson"));

    }

    @Override
    public List<IAbsence> listForPerson(String personId) throws SQLException {
        // Guava copies the helper's result into a new ArrayList.
        return Lists.newArrayList(personIntervalSQL.listForPerson(AOAbsence.class, RestAbsence.class, personId));
    }
    
    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean sort) throws SQLException {
        // Absences reach a plan only through their person: t is the absence, h1 its person, and
        // rows are kept when h1.aoplan equals planId. An absence with no person gets a null h1 row
        // from the left join and fails that test. planId is written as a numeric value.
        generator.withTable(AOAbsence.class, "t")
                 .withTable(AOPerson.class, "h1")
                 .select().raw("t.*")
                      .from("t")
                      .leftJoin().table("h1").on().col("t", "aoPerson").eq().colId("h1")
                      .where().col("h1", "aoplan").eq().numeric(planId);
        // Ties on sortOrder are broken by row id, so equal values still come out in a fixed order.
        if (sort) {
            generator.orderBy()
                     .col("t", "sortOrder").colId("t");
        }
    }

}
