package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.filter.IWorkItemFilter;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Fluent builder for the main work item query. It joins the work item levels, the estimates and
 * optionally the replanning relations, and parses the rows into work items.
 */
public class WorkItemSelectQueryBuilder extends BaseAOPersistenceSQL
{
	public static final int DEFAULT_WORK_ITEM_RELATION_DEPTH = 3;

	private static final String TABLE_ESTIMATE = "estimate";

	/**
	 * Maps each alias to the relation name passed to the replanning join. The linked map keeps
	 * table registration, selects and joins in the same order.
	 */
	static final Map<String, String> replanningRelations = Maps.newLinkedHashMap();

	private final List<String> workItemLevels;
	private final WorkItemSelectQueryParser parser = new WorkItemSelectQueryParser();

	private String planId;

	private boolean includeReplanning;
	private boolean includeDone;
	private boolean includeDoneDependencies;

	static
	{
		replanningRelations.put("replanningTeam", "team");
		replanningRelations.put("replanningRelese", "release");
		replanningRelations.put("replanningStream", "stream");
	}

	private List<String> idRange;

	private IWorkItemFilter filter;
	private WorkItemSolutionFilterResult solutionFilterResult;

	protected WorkItemSelectQueryBuilder()
	{
		workItemLevels = Lists.newArrayList();
		includeDone = false;
		includeDoneDependencies = false;
		includeReplanning = false;
	}

	public static WorkItemSelectQueryBuilder create()
	{
		return new WorkItemSelectQueryBuilder();
	}

	/**
	 * Sets the depth of the tree that will be traversed when looking for work items.
	 * 
	 * @param depth
	 *            how many levels of the hierarchy to include
	 * @return itself
	 */
	public WorkItemSelectQueryBuilder withWorkItemRelationDepth(int depth)
	{
		// Appends the aliases w0 through w(depth-1), where w0 is the root level. A depth of 0 or
		// less adds nothing, so execute falls back to the default depth.
		for (int i = 0; i < depth; i++)
		{
			workItemLevels.add("w" + i);
		}
		return this;
	}

	/**
	 * Sets the plan ID for which the work items will be queried.
	 * 
	 * @param planId
	 *            the plan ID
	 * @return itself
	 */
	public WorkItemSelectQueryBuilder withPlanId(String planId)
	{
		this.planId = planId;
		return this;
	}

	/**
	 * Determines whether to include fields related to replanning or not.
	 * 
	 * @param include
	 *            {@code true} when to include the fields, {@code false} when not
	 * @return itself
	 */
	public WorkItemSelectQueryBuilder withReplanning(boolean include)
	{
		includeReplanning = include;
		return this;
	}

	/**
	 * Determines whether to include DONE work items or not.
	 * 
	 * @param include
	 *            {@code true} when to include them, {@code false} when not
	 * @return itself
	 */
	public WorkItemSelectQueryBuilder withDone(boolean include)
	{
		includeDone = include;
		return this;
	}

	/**
	 * Determines whether to include DONE prerequisites or not.
	 * 
	 * @param include
	 *            {@code true} when to include them, {@code false} when not
	 * @return itself
	 */
	public WorkItemSelectQueryBuilder withDoneDependencies(boolean include)
	{
		includeDoneDependencies = include;
		return this;
	}

	/**
	 * Limits the query to specific work item IDs.
	 * 
	 * @param ids
	 *            the work item IDs to query for
	 * @return itself
	 */
	public WorkItemSelectQueryBuilder withSpecificIdRange(List<String> ids)
	{
		idRange = ids;
		return this;
	}

	/**
	 * Allows to filter the result with the given filter
	 * 
	 * @param filter
	 *            the filter to filter the query with
	 * @param solutionFilterResult
	 *            additional information about which work items to filter for
	 * @return itself
	 */
	public WorkItemSelectQueryBuilder withFilter(IWorkItemFilter filter,
			WorkItemSolutionFilterResult solutionFilterResult)
	{
		this.filter = filter;
		this.solutionFilterResult = solutionFilterResult;
		return this;
	}

	/**
	 * Executes the constructed query.
	 * 
	 * @return the result of the query
	 * @throws SQLException
	 */
	public List<? extends IWorkItem> execute() throws SQLException
	{
		// With no depth set, DEFAULT_WORK_ITEM_RELATION_DEPTH gives the levels w0, w1 and w2.
		if (workItemLevels.size() == 0)
		{
			withWorkItemRelationDepth(DEFAULT_WORK_ITEM_RELATION_DEPTH);
		}
		// Completed items are dropped unless withDone(true) was set or the filter asks to show
		// them. A null getShowCompleted counts as not showing.
		final boolean skipCompleted = !includeDone
				&& (filter == null || filter.getShowCompleted() == null || !filter.getShowCompleted());
		// The filter conditions are added only when both the filter and the solution result are
		// set. A filter on its own still affects skipCompleted and is still passed to the estimate
		// join and the parser.
		final boolean filteringEnabled = (filter != null) && (solutionFilterResult != null);

		return sql(new IQuery<List<? extends IWorkItem>>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				// add tables first
				for (String workItemHierarchy : workItemLevels)
				{
					generator.withTable(AOWorkItem.class, workItemHierarchy);
				}
				for (String replanningRelation : replanningRelations.keySet())
				{
					generator.withTable(AOReplanning.class, replanningRelation);
				}
				generator.withTable(AOEstimate.class, TABLE_ESTIMATE);

				// select
				generator.select();
				for (String workItemHierarchy : workItemLevels)
				{
					WorkItemTableHelper.addColumnsToSelect(workItemHierarchy, includeReplanning, generator);
				}
				EstimateTableHelper.addColumnsToSelect(TABLE_ESTIMATE, generator);
				if (includeReplanning)
				{
					for (String replanningRelation : replanningRelations.keySet())
					{
						ReplanningTableHelper.addReplanningSelects(replanningRelation, generator);
					}
				}

				// from
				generator.from(workItemLevels.get(0));
				for (int i = 1; i < workItemLevels.size(); i++)
				{
					// Each level is joined to the previous one as its parent, so a row describes a
					// path from a root item downward.
					WorkItemTableHelper.addJoin(workItemLevels.get(i), workItemLevels.get(i - 1), generator);
				}
				EstimateTableHelper.addEstimateJoin(TABLE_ESTIMATE, workItemLevels, includeReplanning,
						filteringEnabled, filter, generator);
				if (includeReplanning)
				{
					for (Map.Entry<String, String> replanningRelationEntry : replanningRelations.entrySet())
					{
						ReplanningTableHelper.addReplanningJoin(replanningRelationEntry.getKey(),
								replanningRelationEntry.getValue(), workItemLevels, generator);
					}
				}

				// where
				generator.where();
				// A row is kept if the ID at any level is in idRange. Requesting a child therefore
				// also returns its root and the levels in between.
				if (idRange != null)
				{
					generator.raw("(");
					generator.inNumeric(new AOQueryGenerator.InOperandCallback() {
						@Override
						public void generateOperand(AOQueryGenerator generator)
						{
							generator.colId(workItemLevels.get(0));
						}
					}, idRange);
					for (int i = 1; i < workItemLevels.size(); i++)
					{
						final String workItemLevel = workItemLevels.get(i);
						generator.or().inNumeric(new AOQueryGenerator.InOperandCallback() {
							@Override
							public void generateOperand(AOQueryGenerator generator)
							{
								generator.colId(workItemLevel);
							}
						}, idRange);
					}
					generator.raw(")");
					// The AND is always valid here because the root condition below is always
					// written.
					generator.and();
				}

				// root items have no parent
				generator.col(workItemLevels.get(0), "aoParent").isNull();
				generator.and().col(workItemLevels.get(0), "aoPlan").eq().numeric(planId);
				// Applied to every level. A null status counts as not completed.
				if (skipCompleted)
				{
					for (String workItemLevel : workItemLevels)
					{
						generator.and().raw("(").col(workItemLevel, "status").isNull().or()
								.col(workItemLevel, "status").neq()
								.numeric(WorkItemStatus.COMPLETED).raw(")");
					}
				}
				if (filteringEnabled)
				{
					FilterHelper.addTitleFilter(workItemLevels, filter, generator);
					FilterHelper.addRelationFilter("aoRelease", workItemLevels,
							filter.getReleaseIds(), solutionFilterResult.getReleaseWorkItemIds(), generator);
					FilterHelper.addRelationFilter("aoTeam", workItemLevels,
							filter.getTeamIds(), solutionFilterResult.getTeamWorkItemIds(), generator);
					// Themes have no solution result, so only the filter's theme IDs apply.
					FilterHelper.addRelationFilter("aoTheme", workItemLevels,
							filter.getThemeIds(), null, generator);

				}

				// order by
				generator.orderBy();
				OrderByHelper.addOrderByClause(generator, workItemLevels);
			}

			@Override
			public List<? extends IWorkItem> handleResult(ResultSet result) throws Exception
			{
				// Parsing needs the plan ID, the filter and the flags to interpret the selected
				// columns.
				return parser.parse(planId, result, filter, includeReplanning, includeDoneDependencies);
			}
		});
	}
}
