/*
 * Writes the relation columns of a work item (team, sprint, stream, release, parent, theme,
 * replanning status) and manages replanning rows that pair a work item with a target type and a
 * target id. Every method hands an IQuery or IUpdate callback to the inherited sql method, one
 * statement per callback. setReplanningRelation looks up an existing row before it updates or
 * inserts. deleteReplanningRelationsForTarget queries the affected work items before it deletes,
 * so in both methods the read must come before the write.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOSprint;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class WorkItemRelationSQL extends BaseAOPersistenceSQL {

	public WorkItemRelationSQL(ActiveObjectsUtilities activeObjectsUtilities) {
		super(activeObjectsUtilities);
	}

	/**
	 * Reads only the first matching row and returns null when no row matches or when its target id
	 * is null.
	 */
	public String getReplanningRelationTargetId(final String targetType, final String workItemId) throws SQLException {
		return sql(new IQuery<String>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOReplanning.class, "r").select().col("r", "targetId").from("r").where().col("r", "targetType").eq().str(targetType)
						.and().col("r", "workItem").eq().numeric(workItemId);
			}

			@Override
			public String handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return getString(result, 1);
				}

				return null;
			}

		});
	}

	/**
	 * Returns the row id of the first relation of this type, or null; setReplanningRelation uses
	 * it to choose between an update and an insert.
	 */
	public String getReplanningRelationId(final String targetType, final String workItemId) throws SQLException {
		return sql(new IQuery<String>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOReplanning.class, "r").select().colId("r").from("r").where().col("r", "targetType").eq().str(targetType).and().col("r", "workItem").eq().numeric(workItemId);
			}

			@Override
			public String handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return getString(result, 1);
				}

				return null;
			}

		});
	}

	/**
	 * Sets aoTeam only; the sprint already on the item is not checked against the new team here.
	 */
	public void setTeam(final String workItem, final String teamId) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoTeam").eq().numeric(teamId).where().colIdNoAlias("w").eq().numeric(workItem);
			}

		});
	}
	
	/**
	 * A null sprint is valid for any team and needs no query. Otherwise the count of sprints with
	 * that id and team must be exactly 1, so a sprint of another team counts 0 and gives false.
	 */
	public Boolean validateSprintAssignment(final String teamId, final String sprintId) throws SQLException {
		if (sprintId == null) {
			return true;
		}
		
		return sql(new IQuery<Boolean>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOSprint.class, "s");
				generator.select().raw("COUNT(*)").from("s").where().colId("s").eq().numeric(sprintId).and().col("s", "aoTeam").eq().numeric(teamId);
			}

			@Override
			public Boolean handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return getInt(result, 1) == 1;
				}

				return false;
			}

		});
	}

	/**
	 * Writes aoSprint with no team check; validateSprintAssignment is a separate call.
	 */
	public void setSprint(final String workItem, final String sprintId) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoSprint").eq().numeric(sprintId).where().colIdNoAlias("w").eq().numeric(workItem);
			}

		});
	}

	/**
	 * Writes aoStream only; replanning rows live in their own table and are not changed here.
	 */
	public void setStream(final String workItem, final String streamId) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoStream").eq().numeric(streamId).where().colIdNoAlias("w").eq().numeric(workItem);
			}

		});
	}

	public void setRelease(final String workItem, final String realeaseId) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoRelease").eq().numeric(realeaseId).where().colIdNoAlias("w").eq().numeric(workItem);
			}

		});
	}

	/**
	 * Removes the work item's relations of every target type, while deleteReplanningRelation
	 * removes only one type.
	 */
	public void deleteAllReplanningRelations(final String workItemId) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOReplanning.class, "r").deleteFrom().tableNoAlias("r").where().colNoAlias("r", "workItem").eq().numeric(workItemId);
			}

		});
	}

	public void deleteReplanningRelation(final String workItemId, final String targetType) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOReplanning.class, "r").deleteFrom().tableNoAlias("r").where().colNoAlias("r", "workItem").eq().numeric(workItemId)
						.and().colNoAlias("r", "targetType").eq().str(targetType);
			}

		});
	}

	/**
	 * For a stream target, work items replanned into that stream also lose their release relations
	 * before the stream rows are deleted; the final delete runs for every target type.
	 */
	public void deleteReplanningRelationsForTarget(final String targetId, final String targetType) throws SQLException {
		if ("stream".equals(targetType)) {
			final List<String> affectedWorkItems = sql(new IQuery<List<String>>() {

				@Override
				public void sql(AOQueryGenerator generator) throws Exception {
					// targetId is compared as a string, while workItem is compared as a number.
					generator.withTable(AOReplanning.class, "r").select().col("r", "workItem").from("r").where().col("r", "targetType").eq()
							.str("stream").and().col("r", "targetId").eq().str(targetId);
				}

				@Override
				public List<String> handleResult(ResultSet result) throws Exception {
					List<String> retVal = Lists.newArrayList();
					while(result.next()) {
						retVal.add(getString(result, 1));
					}

					return retVal;
				}

			});

			// When no work item is affected, no release delete is issued.
			if (affectedWorkItems.size() > 0) {
				sql(new IUpdate() {

					@Override
					public void sql(AOQueryGenerator generator) throws Exception {
						// The alias rp only names the table in this statement; release relations
						// of the affected items are removed whatever their target id.
						generator.withTable(AOReplanning.class, "rp").deleteFrom().tableNoAlias("rp").where().colNoAlias("rp", "targetType").eq().str("release")
								.and().inNumeric(new AOQueryGenerator.InOperandCallback() {

							@Override
							public void generateOperand(AOQueryGenerator generator) {
								generator.colNoAlias("rp", "workItem");
							}

						}, affectedWorkItems);
					}

				});
			}
		}

		// Runs after the release cleanup, so the stream rows that the query above used to find
		// affected items were still present when it ran.
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOReplanning.class, "r").deleteFrom().tableNoAlias("r").where().colNoAlias("r", "targetId").eq().str(targetId).and().colNoAlias("r", "targetType").eq().str(targetType);
			}

		});
	}

	/**
	 * When only this method writes them, each work item keeps at most one row per type: an
	 * existing row gets its target id replaced, and otherwise a new row is inserted. The lookup
	 * and the write are separate statements.
	 */
	public void setReplanningRelation(final String workItemId, final String targetType, final String targetId) throws SQLException {
		final String id = getReplanningRelationId(targetType, workItemId);

		if (id != null) {
			sql(new IUpdate() {

				@Override
				public void sql(AOQueryGenerator generator) throws Exception {
					generator.withTable(AOReplanning.class, "r").update().tableNoAlias("r").set().colNoAlias("r", "targetId").eq().str(targetId).where().colIdNoAlias("r").eq().numeric(id);
				}

			});
		} else {
			sql(new IUpdate() {

				@Override
				public void sql(AOQueryGenerator generator) throws Exception {
					// Values follow the column list: target id and type as strings, work item as a
					// number.
					generator.withTable(AOReplanning.class, "r").insert().tableNoAlias("r").raw("(").colNoAlias("r", "targetId").colNoAlias("r", "targetType").colNoAlias("r", "workItem").raw(") VALUES (").str(targetId).raw(", ").str(targetType).raw(", ").numeric(workItemId).raw(")");
				}

			});
		}
	}

	/**
	 * Moves the item under a new parent by rewriting aoParent, the column that
	 * WorkItemDependencySQL follows when it joins hierarchy levels.
	 */
	public void setParent(final String id, final String parent) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoParent").eq().numeric(parent).where().colIdNoAlias("w").eq().numeric(id);
			}

		});
	}

	public void setTheme(final String workItem, final String themeId) throws SQLException {
		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "aoTheme").eq();
				// A null themeId writes SQL NULL to clear the theme, while the other setters pass
				// their value straight to numeric.
				if (themeId == null) {
					generator.nullValue();
				} else {
					generator.numeric(themeId);
				}
				
				generator.where().colIdNoAlias("w").eq().numeric(workItem);
			}

		});
	}

	/**
	 * Maps each replanning relation of the work item by target type to its target id; a relation
	 * without a target id maps to an absent value, a type without a relation has no key.
	 */
	public Map<String, Optional<String>> getReplanningRelationTargets(final String workItemId) throws SQLException {
		return sql(new IQuery<Map<String, Optional<String>>>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOReplanning.class, "r").select().col("r", "targetType").col("r", "targetId").from("r").where().col("r", "workItem").eq().numeric(workItemId);
			}

			@Override
			public Map<String, Optional<String>> handleResult(ResultSet result) throws Exception {
				Map<String, Optional<String>> targets = Maps.newHashMap();
				while (result.next()) {
					// If one type appears on several rows, the last row read wins.
					targets.put(getString(result, 1), Optional.fromNullable(getString(result, 2)));
				}

				return targets;
			}

		});
	}

	/**
	 * Returns those of the given work items that have a replanning relation of the target type.
	 */
	public List<String> getReplanningRelationWorkItemIds(final String targetType, final List<String> workItemIds) throws SQLException {
		// An empty list returns an empty result without querying.
		if (workItemIds.isEmpty()) {
			return Lists.newArrayList();
		}

		return sql(new IQuery<List<String>>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				// An id without a relation of this type is left out, and an id with several rows
				// of the type appears several times.
				generator.withTable(AOReplanning.class, "r").select().col("r", "workItem").from("r").where().col("r", "targetType").eq().str(targetType)
						.and().inNumeric(new AOQueryGenerator.InOperandCallback() {

					@Override
					public void generateOperand(AOQueryGenerator generator) {
						generator.col("r", "workItem");
					}

				}, workItemIds);
			}

			@Override
			public List<String> handleResult(ResultSet result) throws Exception {
				List<String> retVal = Lists.newArrayList();
				while (result.next()) {
					retVal.add(getString(result, 1));
				}

				return retVal;
			}

		});
	}

	public void deleteReplanningRelationsForWorkItems(final List<String> workItemIds) throws SQLException {
		// Nothing is deleted for an empty list.
		if (workItemIds.isEmpty()) {
			return;
		}

		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOReplanning.class, "r").deleteFrom().tableNoAlias("r").where().inNumeric(new AOQueryGenerator.InOperandCallback() {

					@Override
					public void generateOperand(AOQueryGenerator generator) {
						generator.colNoAlias("r", "workItem");
					}

				}, workItemIds);
			}

		});
	}

	/**
	 * Sets the replanning status of all given work items; null clears it.
	 */
	public void setReplanningStatus(final List<String> workItemIds, final Integer status) throws SQLException {
		// Returns without an update for an empty list.
		if (workItemIds.isEmpty()) {
			return;
		}

		sql(new IUpdate() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				// All listed items get the same value in one UPDATE, matched by id through the IN
				// list.
				generator.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", AOWorkItem.COL_REPLANNING_STATUS).eq().numeric(status)
						.where().inNumeric(new AOQueryGenerator.InOperandCallback() {

					@Override
					public void generateOperand(AOQueryGenerator generator) {
						generator.colIdNoAlias("w");
					}

				}, workItemIds);
			}

		});
	}
}
