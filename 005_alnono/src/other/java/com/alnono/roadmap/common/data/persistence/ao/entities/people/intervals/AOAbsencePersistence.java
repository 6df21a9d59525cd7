/*
 * Converts absences between their interface form and the AOAbsence entity and fills in the
 * absence-specific hooks of AOSortableEntityPersistence. transform copies the description, sort,
 * date and person fields onto the entity. Plan information and per-person lists come from
 * PersonIntervalSQL, called with AOAbsence. selectAllForPlan builds a statement that finds a
 * plan's absences through their person.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonIntervalSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;

import java.sql.SQLException;
import java.util.List;

public class AOAbsencePersistence extends AOSortableEntityPersistence<IAbsence, AOAbsence> implements
    IAbsenceIntervalPersistence {

  public AOAbsencePersistence(AOPersistenceUtils util) {
    super(util, IAbsence.class, AOAbsence.class);
  }

  @Override
  public Class<? extends IEntityPersistence> getPersistenceType() {
    return IAbsenceIntervalPersistence.class;
  }

  @Override
  protected void transform(IAbsence source, AOAbsence toBuild) throws Exception {
    TransformerUtils.transformDescribable(source, toBuild);
    TransformerUtils.transformSortable(source, toBuild);
    toBuild.setStartDate(source.getStartDate());
    toBuild.setEndDate(source.getEndDate());

    // The person is set only when the source names one, so a null person leaves any person toBuild
    // already holds untouched.
    if (source.getPerson() != null) {
      toBuild.setPerson(source.getPerson());
    }
  }

  @Override
  public PlanInfo getPlanInfoInternal(String id) throws SQLException {
    return PersonIntervalSQL.getPlanInfo(AOAbsence.class, id);
  }

  @Override
  public List<IAbsence> listForPerson(String personId) throws SQLException {
    // Copies the RestAbsence results into a new list typed as IAbsence.
    return Lists.newArrayList(PersonIntervalSQL.listForPerson(AOAbsence.class, RestAbsence.class, personId));
  }

  @Override
  public void selectAllForPlan(AOQueryGenerator qb, String planId, boolean order) throws SQLException {
    // An absence reaches its plan only through its person. Because a NULL h1.aoplan never equals
    // planId, absences with no matching person are dropped, just as with an inner join.
    qb.withTable(AOAbsence.class, "t").withTable(AOPerson.class, "h1")

    .select().raw("t.*").from("t").leftJoin().table("h1").on().col("t", "aoPerson").eq().colId("h1").where()
        .col("h1", "aoplan").eq().numeric(planId);

    // Ordering by sortOrder and then id gives a fixed order even when sort orders tie. Without
    // order, the statement is left unordered.
    if (order) {
      qb.orderBy().col("t", "sortOrder").colId("t");
    }
  }
}
