/*
 * Stores a person's presence intervals as AOPresence rows and reads them back. One
 * ActiveObjectsUtilities is shared by the sortable base class, the entity-info helper and the
 * person-interval helper. transform copies a presence's fields onto the stored row, while
 * getEntityInfo, listForPerson and selectAllForPlan all treat the owning person as the parent.
 * selectAllForPlan only adds clauses to the generator it is given.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonIntervalSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPresenceIntervalPersistence;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOPresencePersistence extends AOSortableEntityPersistence<IPresence, AOPresence> implements PortfolioPresenceIntervalPersistence {

    /**
     * Looks up entity info for a presence, using the person as its parent.
     */
    private final EntityInfoSQL entityInfoSQL;

    /**
     * Fetches presences of a person and builds them as RestPresence objects.
     */
    private final PersonIntervalSQL personIntervalSQL;

    @Autowired
    public AOPresencePersistence(ActiveObjectsUtilities persistenceUtils) {
        super(persistenceUtils, IPresence.class, AOPresence.class);
        this.entityInfoSQL = new EntityInfoSQL(persistenceUtils);
        this.personIntervalSQL = new PersonIntervalSQL(persistenceUtils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        // The interface type is what this persistence reports as its type.
        return PortfolioPresenceIntervalPersistence.class;
    }

    @Override
    protected void transform(IPresence source, AOPresence target) throws Exception {
        // Shared fields go through the common helpers first; start and end dates follow.
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);

        target.setStartDate(source.getStartDate());
        target.setEndDate(source.getEndDate());

        // A missing person on the source does not overwrite the target's existing person.
        if(source.getPerson() != null) {
            target.setPerson(source.getPerson());
        }
    }

    @Override
    public EntityInfo getEntityInfo(String entityId) throws SQLException {
        return entityInfoSQL.getEntityInfo(
                entityId,
                AOPresence.class,
                new EntityInfoSQL.ParentRelationship(AOPerson.class, "aoPerson"));

    }

    @Override
    public List<IPresence> listForPerson(String personId) throws SQLException {
        // Wrapping in Lists.newArrayList gives the caller its own modifiable list.
        return Lists.newArrayList(personIntervalSQL.listForPerson(AOPresence.class, RestPresence.class, personId));
    }
    
    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean sort) throws SQLException {
        // The plan filter goes through the owning person, aliased h1, since the presence row t has
        // no plan column here. A presence without a person yields nulls from the left join and so
        // never matches planId.
        generator.withTable(AOPresence.class, "t")
                 .withTable(AOPerson.class, "h1")
                 .select().raw("t.*")
                      .from("t")
                      .leftJoin().table("h1").on().col("t", "aoPerson").eq().colId("h1")
                      .where().col("h1", "aoplan").eq().numeric(planId);
        // Ordering by sortOrder, then by id, keeps results deterministic when sortOrder values
        // repeat.
        if (sort) {
            generator.orderBy()
                     .col("t", "sortOrder").colId("t");
        }
    }

}
