/*
 * Converts availability intervals between their interface form and the AOAvailability entity and
 * fills in the matching hooks of AOSortableEntityPersistence. transform copies the description,
 * sort fields, availability value, dates and resource onto the entity. Plan information and
 * per-resource lists come from static AvailabilityIntervalSQL calls. selectAllForPlan builds a
 * statement that reaches a plan through the interval's resource and that resource's person.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.AvailabilityIntervalSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;

import java.sql.SQLException;
import java.util.List;

public class AOAvailabilityPersistence extends AOSortableEntityPersistence<IAvailability, AOAvailability> implements
    IAvailabilityIntervalPersistence {

  public AOAvailabilityPersistence(AOPersistenceUtils util) {
    super(util, IAvailability.class, AOAvailability.class);
  }

  @Override
  public Class<? extends IEntityPersistence> getPersistenceType() {
    return IAvailabilityIntervalPersistence.class;
  }

  @Override
  protected void transform(IAvailability source, AOAvailability toBuild) throws Exception {
    TransformerUtils.transformDescribable(source, toBuild);
    TransformerUtils.transformSortable(source, toBuild);
    toBuild.setAvailability(source.getAvailability());
    toBuild.setStartDate(source.getStartDate());
    toBuild.setEndDate(source.getEndDate());

    // The resource is set only when the source has one, so a null resource keeps whatever resource
    // toBuild already references.
    if (source.getResource() != null) {
      toBuild.setResource(source.getResource());
    }
  }

  @Override
  public PlanInfo getPlanInfoInternal(String id) throws SQLException {
    return AvailabilityIntervalSQL.getPlanInfo(id);
  }

  @Override
  public List<IAvailability> listForResource(String resourceId) throws SQLException {
    // Copies the results into a new list typed as IAvailability.
    return Lists.newArrayList(AvailabilityIntervalSQL.listForResource(resourceId));
  }

  @Override
  public void selectAllForPlan(AOQueryGenerator qb, String planId, boolean order) throws SQLException {
    // The plan is reached in two hops: from t.aoResource to the resource h1, then from h1.aoPerson
    // to the person h2, filtered on h2.aoplan. If either link is missing, h2.aoplan is NULL, the
    // comparison fails, and the row is excluded.
    qb.withTable(AOAvailability.class, "t").withTable(AOResource.class, "h1").withTable(AOPerson.class, "h2")

    .select().raw("t.*").from("t").leftJoin().table("h1").on().col("t", "aoResource").eq().colId("h1").leftJoin()
        .table("h2").on().col("h1", "aoPerson").eq().colId("h2").where().col("h2", "aoplan").eq().numeric(planId);

    // Sorting by sortOrder with the id as tie-breaker keeps the order stable; when order is false,
    // no ORDER BY is added.
    if (order) {
      qb.orderBy().col("t", "sortOrder").colId("t");
    }
  }
}
