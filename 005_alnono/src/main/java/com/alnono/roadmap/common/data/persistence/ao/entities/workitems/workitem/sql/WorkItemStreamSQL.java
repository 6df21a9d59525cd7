/*
 * Keeps work item stream assignments in step in two cases: a bulk move of every item from one
 * stream to another, and an update of a parent's stream when its last child goes away. Bulk moves
 * run as a single UPDATE through the inherited sql helper. The parent update goes through the
 * injected PortfolioWorkItemPersistence.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;

import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.math3.util.Pair;

public class WorkItemStreamSQL extends BaseAOPersistenceSQL {
    private final PortfolioWorkItemPersistence workItemPersistence;

    public WorkItemStreamSQL(ActiveObjectsUtilities activeObjectsUtilities, PortfolioWorkItemPersistence workItemPersistence) {
        super(activeObjectsUtilities);
        this.workItemPersistence = workItemPersistence;
    }

	public void moveWorkItemsToStream(final String from, final String to) throws SQLException {
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				// Clearing aoRelease in the same statement means an item moved here keeps no
				// release from its old stream.
				sql.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoRelease").eq().nullValue().raw(",").colNoAlias("w", "aoStream").eq().numeric(to).where().colNoAlias("w", "aoStream").eq().numeric(from);
			}
		});
	}

	/**
	 * Must run before the item's row is deleted. The query needs that row, and it counts the item
	 * among its parent's children, so a count of 1 means the item is the only child and its stream
	 * is copied to the parent.
	 */
	public void reactToChildDeletion(final String workItem) throws SQLException {
		Pair<String, String> parentIdToChildStreamId = sql(new IQuery<Pair<String, String>>() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				// An item with no parent matches nothing, because comparing aoparent with a null
				// value counts zero rows.
				sql.withTable(AOWorkItem.class, "w").withTable(AOWorkItem.class, "i").select().col("w", "aoparent").col("w", "aoStream").from("w").where().colId("w").eq().numeric(workItem).and().raw("(").select().raw("count(*)").from("i").where().col("i", "aoparent").eq().col("w", "aoparent").raw(")").eq().numeric(1);
			}

			@Override
			public Pair<String, String> handleResult(ResultSet res) throws Exception {
				if (res.next()) {
					return new Pair<String, String>(getString(res, 1), getString(res, 2));
				}
				return null;
			}
		});

		if (parentIdToChildStreamId != null) {
			workItemPersistence.setStream(parentIdToChildStreamId.getFirst(), parentIdToChildStreamId.getSecond());
		}
	}
}
