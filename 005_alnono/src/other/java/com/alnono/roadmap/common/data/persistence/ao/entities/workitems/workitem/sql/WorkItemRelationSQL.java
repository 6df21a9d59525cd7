/*
 * Static write and lookup helpers for work item relations. They cover single-column updates of a
 * work item's team, stream, release, parent and theme, plus maintenance of replanning rows that
 * link a work item to a target by type and id. Most methods wrap one statement in an IQuery or
 * IUpdate run by the inherited static sql helper; the compound methods chain several such calls in
 * a fixed order. Replanning target ids are written and compared as strings, while work item ids
 * are written as numbers.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class WorkItemRelationSQL extends BaseAOPersistenceSQL {
	/**
	 * Returns the target id of the first replanning row matching the type and work item, or null
	 * when there is none.
	 */
	public static String getReplanningRelationTargetId(final String targetType, final String workItemId) throws SQLException {
		return sql(new IQuery<String>() {

			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOReplanning.class, "r").select().col("r", "targetId").from("r").where().col("r", "targetType").eq().str(targetType).and().col("r", "workItem").eq().numeric(workItemId);
			}

			@Override
			public String handleResult(ResultSet res) throws Exception {
				if (res.next()) {
					return getString(res, 1);
				}
				return null;
			}
		});

	}

	/**
	 * Same lookup as getReplanningRelationTargetId, but returns the row's own id.
	 * setReplanningRelation uses it to choose between an update and an insert.
	 */
	public static String getReplanningRelationId(final String targetType, final String workItemId) throws SQLException {
		return sql(new IQuery<String>() {

			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOReplanning.class, "r").select().colId("r").from("r").where().col("r", "targetType").eq().str(targetType).and().col("r", "workItem").eq().numeric(workItemId);
			}

			@Override
			public String handleResult(ResultSet res) throws Exception {
				if (res.next()) {
					return getString(res, 1);
				}
				return null;
			}
		});
	}

	/**
	 * setTeam, setStream, setRelease and setParent each overwrite one column of a single work item
	 * matched by id, passing the value through numeric.
	 */
	public static void setTeam(final String workItem, final String teamId) throws SQLException {
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoTeam").eq().numeric(teamId).where().colIdNoAlias("w").eq().numeric(workItem);
			}
		});
	}

	public static void setStream(final String workItem, final String streamId) throws SQLException {
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoStream").eq().numeric(streamId).where().colIdNoAlias("w").eq().numeric(workItem);
			}
		});
	}

	public static void setRelease(final String workItem, final String realeaseId) throws SQLException {
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoRelease").eq().numeric(realeaseId).where().colIdNoAlias("w").eq().numeric(workItem);
			}
		});
	}

	/**
	 * Removes every replanning row of the work item, whatever its target type.
	 */
	public static void deleteAllReplanningRelations(final String workItemId) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOReplanning.class, "r").deleteFrom().tableNoAlias("r").where().colNoAlias("r", "workItem").eq().numeric(workItemId);
			}
		});
	}

	public static void deleteReplanningRelation(final String workItemId, final String targetType) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOReplanning.class, "r").deleteFrom().tableNoAlias("r").where().colNoAlias("r", "workItem").eq().numeric(workItemId).and().colNoAlias("r", "targetType").eq().str(targetType);
			}
		});
	}

	/**
	 * For a stream target the order matters. Work items replanned to the stream are collected
	 * first, because the final delete removes exactly the rows that identify them. Their release
	 * replannings are dropped next, and last every row pointing at this target is deleted.
	 * Example: items 7 and 8 are replanned to stream 4, so they lose their release replanning
	 * rows, and then both stream rows for 4 go.
	 */
	public static void deleteReplanningRelationsForTarget(final String targetId, final String targetType) throws SQLException {
		if ("stream".equals(targetType)) {
			/*
			 * delete the release replanning of work items that are replanned to the stream getting deleted
			 */
			final List<String> affectedWorkItems = sql(new IQuery<List<String>>() {
				@Override
				public void sql(AOQueryGenerator sql) throws Exception {
					sql.withTable(AOReplanning.class, "r").select().col("r", "workItem").from("r").where().col("r", "targetType").eq().str("stream").and().col("r", "targetId").eq().str(targetId);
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

			// Skips the delete when no item was replanned to the stream, so no empty IN list is
			// built.
			if (affectedWorkItems.size() > 0) {
				sql(new IUpdate() {
					@Override
					public void sql(AOQueryGenerator sql) throws Exception {
						sql.withTable(AOReplanning.class, "rp").deleteFrom().tableNoAlias("rp").where().colNoAlias("rp", "targetType").eq().str("release").and().inNumeric(new AOQueryGenerator.InOperandCallback() {
							@Override
							public void generateOperand(AOQueryGenerator sql) {
								sql.colNoAlias("rp", "workItem");
							}
						}, affectedWorkItems);
					}
				});
			}
		}

		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOReplanning.class, "r").deleteFrom().tableNoAlias("r").where().colNoAlias("r", "targetId").eq().str(targetId).and().colNoAlias("r", "targetType").eq().str(targetType);
			}
		});
	}

	/**
	 * Upsert keyed on work item and target type: if a row exists, only its targetId changes;
	 * otherwise a new row is inserted. The lookup and the write are separate statements. When
	 * several rows match, only the first one returned is updated.
	 */
	public static void setReplanningRelation(final String workItemId, final String targetType, final String targetId) throws SQLException {
		final String id = getReplanningRelationId(targetType, workItemId);
		if (id != null) {
			sql(new IUpdate() {

				@Override
				public void sql(AOQueryGenerator sql) throws Exception {
					sql.withTable(AOReplanning.class, "r").update().tableNoAlias("r").set().colNoAlias("r", "targetId").eq().str(targetId).where().colIdNoAlias("r").eq().numeric(id);
				}
			});
		} else {
			sql(new IUpdate() {

				@Override
				public void sql(AOQueryGenerator sql) throws Exception {
					// The column order in the insert must match the VALUES order: targetId,
					// targetType, workItem.
					sql.withTable(AOReplanning.class, "r").insert().tableNoAlias("r").raw("(").colNoAlias("r", "targetId").colNoAlias("r", "targetType").colNoAlias("r", "workItem").raw(") VALUES (").str(targetId).raw(", ").str(targetType).raw(", ").numeric(workItemId).raw(")");
				}
			});
		}
	}

	public static void setParent(final String id, final String parent) throws SQLException {
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoParent").eq().numeric(parent).where().colIdNoAlias("w").eq().numeric(id);
			}
		});
	}

	public static void setTheme(final String workItem, final String themeId) throws SQLException {
		sql(new IUpdate() {
			@Override
			public void sql(AOQueryGenerator sql) throws Exception {
				sql.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoTheme").eq();
				// A null themeId writes SQL NULL, which detaches the work item from any theme.
				if (themeId == null) {
					sql.nullValue();
				} else {
					sql.numeric(themeId);
				}
				sql.where().colIdNoAlias("w").eq().numeric(workItem);
			}
		});
	}
}
