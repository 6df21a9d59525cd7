/*
 * Wraps the stored work-item-to-resource link rows, using the stored type on both the entity side
 * and the storage side. It can select the link rows of one plan through a query generator. It
 * cannot convert entities, because its transform step always throws.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.ntom;

import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IWorkItemToResPersistence;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The AO wrapper for the n-to-m relation work item to resource.
 */
@Component
public class AOWorkItemToResPersistence extends AOEntityPersistence<AOWorkItemToRes, AOWorkItemToRes> implements
		IWorkItemToResPersistence {


	@Autowired
	public AOWorkItemToResPersistence(ActiveObjectsUtilities utils) {
		super(utils, AOWorkItemToRes.class, AOWorkItemToRes.class);
	}

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return IWorkItemToResPersistence.class;
	}

	@Override
	protected void transform(AOWorkItemToRes source, AOWorkItemToRes target) throws Exception {
		throw new RuntimeException("Not available on this persistence.");
	}

	/**
	 * Selects all columns of the link rows whose work item belongs to the given plan. For plan 12
	 * the condition reads h1.aoplan = 12 over the joined work items, and with inOrder the rows are
	 * sorted by link id.
	 */
	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
		generator.withTable(AOWorkItemToRes.class, "t")
		// join with work items to filter by plan ids
		.withTable(AOWorkItem.class, "h1").select().raw("t.*").from("t").leftJoin().table("h1").on().col("t", "aoWorkItem").eq()
				.colId("h1").where().col("h1", "aoplan").eq().numeric(planId);

		if (inOrder) {
			generator.orderBy().colId("t");
		}
	}
}
