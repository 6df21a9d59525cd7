/*
 * Converts presence intervals between their interface form and the AOPresence entity and supplies
 * the presence-specific hooks of AOSortableEntityPersistence. transform copies the describable and
 * sortable fields, the dates and the person. The plan lookup and per-person listing go through
 * PersonIntervalSQL with AOPresence as the table. selectAllForPlan selects a plan's presences by
 * joining each one to its person.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonIntervalSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPresenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;

import java.sql.SQLException;
import java.util.List;

public class AOPresencePersistence extends AOSortableEntityPersistence<IPresence, AOPresence> implements
    IPresenceIntervalPersistence {

  public AOPresencePersistence(AOPersistenceUtils util) {
    super(util, IPresence.class, AOPresence.class);
  }

  @Override
  public Class<? extends IEntityPersistence> getPersistenceType() {
    return IPresenceIntervalPersistence.class;
  }

  @Override
  protected void transform(IPresence source, AOPresence toBuild) throws Exception {
    TransformerUtils.transformDescribable(source, toBuild);
    TransformerUtils.transformSortable(source, toBuild);
    toBuild.setStartDate(source.getStartDate());
    toBuild.setEndDate(source.getEndDate());

    // The person is copied only when the source has one, so a null person leaves toBuild's
    // existing person as it was.
    if (source.getPerson() != null) {
      toBuild.setPerson(source.getPerson());
    }
  }

  @Override
  public PlanInfo getPlanInfoInternal(String id) throws SQLException {
    return PersonIntervalSQL.getPlanInfo(AOPresence.class, id);
  }

  @Override
  public List<IPresence> listForPerson(String personId) throws SQLException {
    // Copies the RestPresence results into a new list typed as IPresence.
    return Lists.newArrayList(PersonIntervalSQL.listForPerson(AOPresence.class, RestPresence.class, personId));
  }

  @Override
  public void selectAllForPlan(AOQueryGenerator qb, String planId, boolean order) throws SQLException {
    // A presence is matched to the plan through its person's aoplan column. Rows with no matching
    // person carry a NULL there, fail the comparison and are left out.
    qb.withTable(AOPresence.class, "t").withTable(AOPerson.class, "h1")

    .select().raw("t.*").from("t").leftJoin().table("h1").on().col("t", "aoPerson").eq().colId("h1").where()
        .col("h1", "aoplan").eq().numeric(planId);

    // The id follows sortOrder so that presences with equal sort orders still come back in a fixed
    // order.
    if (order) {
      qb.orderBy().col("t", "sortOrder").colId("t");
    }
  }
}
