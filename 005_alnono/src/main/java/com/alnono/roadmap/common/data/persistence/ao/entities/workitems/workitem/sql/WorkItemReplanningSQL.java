/*
 * Clears stream replanning for work items tied to a release's stream. Given a release id, it finds
 * work items that sit in that release's stream, have no release set, and have a stream replanning
 * row pointing at that same stream. It then deletes those replanning rows. The work is two
 * statements run through the inherited sql helper: a query that collects the work item ids, and a
 * delete that uses them in an IN list.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class WorkItemReplanningSQL extends BaseAOPersistenceSQL {

    public WorkItemReplanningSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }

	public void cascadeReplanningStreamOnReleaseDeletion(final String releaseId) throws SQLException {
		List<String> affectedWorkItems = sql(new IQuery<List<String>>() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				// The subquery looks up the release's stream. Comparing w.aostream with r.targetId
				// read as an integer drops items with no stream replanning row, because their
				// joined targetId is null.
				sql.withTable(AOWorkItem.class, "w").withTable(AOReplanning.class, "r").withTable(AORelease.class, "e").select().colId("w").from("w").leftJoin().table("r").on().colId("w").eq().col("r", "workitem").and().col("r", "targetType").eq().str("stream").where().col("w", "aostream").eq().raw("(").select().col("e", "aostream").from("e").where().colId("e").eq().numeric(releaseId).raw(")").and().col("w","aostream").eq().colAsInt("r", "targetId").and().col("w", "aorelease").isNull();
			}

			@Override
			public List<String> handleResult(ResultSet res) throws Exception {
				List<String> retVal = Lists.newArrayList();
				while (res.next()) {
					retVal.add(getString(res, 1));
				}
				return retVal;
			}
		});

		// Skips the delete when no item matched, so no statement with an empty IN list is built.
		if (affectedWorkItems.size() > 0) {
			sql(new IUpdate() {
				@Override
				public void sql(AOQueryGenerator sql) throws Exception {
					sql.withTable(AOReplanning.class, "r").deleteFrom().tableNoAlias("r").where().inNumeric(new AOQueryGenerator.InOperandCallback() {
						@Override
						public void generateOperand(AOQueryGenerator sql) {
							sql.colNoAlias("r", "workitem");
						}
					}, affectedWorkItems).and().colNoAlias("r", "targetType").eq().str("stream");
				}
			});
		}

	}
}
