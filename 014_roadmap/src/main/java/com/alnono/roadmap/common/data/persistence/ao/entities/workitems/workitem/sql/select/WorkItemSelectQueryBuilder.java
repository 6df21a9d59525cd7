/*
 * Builds and runs a single SQL select for the top-level work items of a plan, joining further work
 * item levels, the replanning tables and an estimate table under fixed aliases. Callers set
 * options through the chained with... methods and then call execute, which fills in a default
 * depth if none was set, writes the statement through AOQueryGenerator inside an IQuery and hands
 * the ResultSet to WorkItemSelectQueryParser. The builder keeps its options in mutable fields that
 * the anonymous query reads when it runs.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.filter.IWorkItemFilter;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class WorkItemSelectQueryBuilder extends BaseAOPersistenceSQL {

	/**
	 * Depth that execute applies when no depth was set, giving the aliases w0, w1 and w2.
	 */
	public final static int DEFAULT_WORK_ITEM_RELATION_DEPTH = 3;
	private static final String TABLE_ESTIMATE = "estimate";
	/**
	 * Maps each replanning alias to the relation name passed to addReplanningJoin; the
	 * LinkedHashMap keeps insertion order, so tables, selects and joins come out in the same order
	 * every time.
	 */
	final static Map<String, String> replanningRelations = Maps.newLinkedHashMap();
	static {
		replanningRelations.put("replanningTeam", "team");
		replanningRelations.put("replanningRelese", "release");
		replanningRelations.put("replanningStream", "stream");
	}

	/**
	 * Table aliases for the work item levels; index 0 is the root level that the FROM clause and
	 * the parent and plan conditions use.
	 */
	private final List<String> workItemLevels = Lists.newArrayList();

	private final WorkItemSelectQueryParser parser;

	private String planId;

	private boolean includeReplanning = false;
	private boolean includeDone = false;
	private boolean includeDoneDependencies = false;
	private boolean enrichWithExtensions = false;

	private ProgressConfiguration progressConfiguration = null;
	private List<String> idRange;

	private IWorkItemFilter filter;
	private WorkItemSolutionFilterResult solutionFilterResult;


	protected WorkItemSelectQueryBuilder(ActiveObjectsUtilities utilities, PortfolioResourcePersistence resourcePersistence,
									  WorkItemExtension workItemExtension) {
		super(utilities);
		this.parser = new WorkItemSelectQueryParser(utilities, resourcePersistence, workItemExtension);
	}

	public static WorkItemSelectQueryBuilder create(ActiveObjectsUtilities utilities,
												 PortfolioResourcePersistence resourcePersistence,
												 WorkItemExtension workItemExtension) {
		return new WorkItemSelectQueryBuilder(utilities, resourcePersistence, workItemExtension);
	}

	/**
	 * Appends "w0" to "w{n-1}" to the existing list instead of replacing it; for example a depth
	 * of 2 adds w0 and w1, while zero or a negative depth adds nothing and leaves the default to
	 * execute.
	 */
	public WorkItemSelectQueryBuilder withWorkItemRelationDepth(int relationDepth) {
		for (int i = 0; i < relationDepth; i++) {
			workItemLevels.add("w" + i);
		}

		return this;
	}

	public WorkItemSelectQueryBuilder withPlanId(String planId) {
		this.planId = planId;
		return this;
	}

	public WorkItemSelectQueryBuilder withReplanning(boolean includeReplanning) {
		this.includeReplanning = includeReplanning;
		return this;
	}

	public WorkItemSelectQueryBuilder withDone(boolean includeDone) {
		this.includeDone = includeDone;
		return this;
	}

	public WorkItemSelectQueryBuilder withDoneDependencies(boolean includeDone) {
		this.includeDoneDependencies = includeDone;
		return this;
	}

	/**
	 * Sets the flag to true; no method sets it back to false.
	 */
	public WorkItemSelectQueryBuilder enrichWithExtensions(ProgressConfiguration progressConfiguration) {
		this.enrichWithExtensions = true;
		this.progressConfiguration = progressConfiguration;
		return this;
	}


	/**
	 * A non-null list limits rows to those where the id of any level is in it.
	 */
	public WorkItemSelectQueryBuilder withSpecificIdRange(List<String> idRange) {
		this.idRange = idRange;
		return this;
	}

	/**
	 * Filtering is applied only when both the filter and the solution result are non-null.
	 */
	public WorkItemSelectQueryBuilder withFilter(IWorkItemFilter filter, WorkItemSolutionFilterResult solutionFilterResult) {
		this.filter = filter;
		this.solutionFilterResult = solutionFilterResult;
		return this;
	}

	public List<? extends IWorkItem> execute() throws SQLException {
		if (workItemLevels.size() ==  0) {
			withWorkItemRelationDepth(DEFAULT_WORK_ITEM_RELATION_DEPTH);
		}

		// Example: includeDone false with no filter gives true, so completed items are dropped; a
		// filter whose getShowCompleted is TRUE, or includeDone true, gives false.
		final boolean skipCompleted = !includeDone && (filter == null || filter.getShowCompleted() == null || !filter.getShowCompleted());

		final boolean filteringEnabled = filter != null && solutionFilterResult != null;

		// sql from BaseAOPersistenceSQL is given a query object whose sql method writes the
		// statement and whose handleResult turns the rows into work items.
		return sql(new IQuery<List<? extends IWorkItem>>() {

			@Override
			public void sql(AOQueryGenerator gen) throws Exception {
				// Every alias has to be registered before select and the column helpers refer to
				// it.
				for (String workItemHierarchy : workItemLevels) {
					gen.withTable(AOWorkItem.class, workItemHierarchy);
				}

				// The replanning tables are registered even without replanning; only their selects
				// and joins depend on includeReplanning.
				for (String replanningRelation : replanningRelations.keySet()) {
					gen.withTable(AOReplanning.class, replanningRelation);
				}

				gen.withTable(AOEstimate.class, TABLE_ESTIMATE);

				gen.select();

				for (String workItemHierarchy : workItemLevels) {
					WorkItemTableHelper.addColumnsToSelect(workItemHierarchy, includeReplanning, gen);
				}

				EstimateTableHelper.addColumnsToSelect(TABLE_ESTIMATE, gen);

				if (includeReplanning) {
					for (String replanningRelation : replanningRelations.keySet()) {
						ReplanningTableHelper.addReplanningSelects(replanningRelation, gen);
					}
				}

				// The root alias goes in FROM and each later level is joined to the one before it,
				// so w1 joins w0 and w2 joins w1.
				gen.from(workItemLevels.get(0));
				for (int i = 1; i < workItemLevels.size(); i++) {
					WorkItemTableHelper.addJoin(workItemLevels.get(i), workItemLevels.get(i - 1), gen);
				}

				EstimateTableHelper.addEstimateJoin(TABLE_ESTIMATE, workItemLevels, includeReplanning, filteringEnabled, filter, gen);

				if (includeReplanning) {
					for (Map.Entry<String, String> replanningRelationEntry : replanningRelations.entrySet()) {
						ReplanningTableHelper.addReplanningJoin(replanningRelationEntry.getKey(), replanningRelationEntry.getValue(), workItemLevels, gen);
					}
				}

				gen.where();

				// Produces "(w0 id IN range OR w1 id IN range ...) AND", so a row matches when any
				// level's id is in range; the trailing and leads into the parent condition.
				if (idRange != null) {
					gen.raw("(");
					gen.inNumeric(new AOQueryGenerator.InOperandCallback() {
						@Override
						public void generateOperand(AOQueryGenerator gen) {
							gen.colId(workItemLevels.get(0));
						}
					}, idRange);
					for (int i = 1; i < workItemLevels.size(); i++) {
						final String workItemLevel = workItemLevels.get(i);
						gen.or().inNumeric(new AOQueryGenerator.InOperandCallback() {
							@Override
							public void generateOperand(AOQueryGenerator gen) {
								gen.colId(workItemLevel);
							}
						}, idRange);
					}
					gen.raw(")");
					gen.and();
				}

				// Only root items without a parent in the given plan start a row; planId is
				// written as a numeric value.
				gen.col(workItemLevels.get(0), "aoParent").isNull();

				gen.and().col(workItemLevels.get(0), "aoPlan").eq().numeric(planId);

				// The status condition is added for every level and joined with and, so a row is
				// dropped when any of its levels is completed; a null status counts as not
				// completed.
				if (skipCompleted) {
					for (String workItemLevel : workItemLevels)
						gen
								.and().raw("(").col(workItemLevel, "status").isNull()
								.or().col(workItemLevel, "status").neq().numeric(WorkItemStatus.COMPLETED)
								.raw(")");
				}

				if (filteringEnabled) {
					FilterHelper.addTitleFilter(workItemLevels, filter, gen);
					FilterHelper.addRelationFilter("aoRelease", workItemLevels, filter.getReleaseIds(), solutionFilterResult.getReleaseWorkItemIds(), gen);
					FilterHelper.addRelationFilter("aoTeam", workItemLevels, filter.getTeamIds(), solutionFilterResult.getTeamWorkItemIds(), gen);
					// The theme filter passes null where the release and team filters pass ids
					// from the solution result.
					FilterHelper.addRelationFilter("aoTheme", workItemLevels, filter.getThemeIds(), null, gen);
				}

				gen.orderBy();
				OrderByHelper.addOrderByClause(gen, workItemLevels);
			}

			@Override
			public List<? extends IWorkItem> handleResult(ResultSet result) throws Exception {
				// The parser reads the same option fields that shaped the query, so it must agree
				// with the columns selected for includeReplanning.
				return parser.parse(planId, result, filter, includeReplanning, includeDoneDependencies, enrichWithExtensions, progressConfiguration);
			}
		});

	}
}
