/*
 * Declares work item storage on top of IEntityPersistence for IWorkItem. It covers listings per
 * plan at several levels of detail, counts and type lookups, estimate clearing and totals, and
 * stream, release, team, theme and resource assignments. It also covers sort-order moves, parent
 * and dependency links, and status. Many attributes have a replanning counterpart, given either as
 * a boolean replanning parameter or as a separate setReplanning and deleteReplanning pair, so the
 * same attribute is stored in two variants. The validation methods for stream-release and
 * team-resource assignments return a boolean and are declared separately from the matching
 * setters.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestWorkItemDependencies;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IWorkItemEntityPersistence extends IEntityPersistence<IWorkItem>
{

    /**
     * Takes the work item type as a raw int, matching the Integer returned by getWorkItemType.
     */
    List<IWorkItem> listWorkItemStubsWithType(String planId, int type, boolean includeDone) throws Exception;

    List<? extends IWorkItem> listPlainWorkItemsForPlan(String id) throws Exception;

    /**
     * Has the same signature as listPlainWorkItemsForPlan, so the choice between them is made only
     * by which method is called.
     */
    List<? extends IWorkItem> listPlainWorkItemsForPlanIncludingDone(String id) throws Exception;

    List<? extends IWorkItem> listPlainWorkItemsForPlanForIds(String planId, List<String> ids, boolean includeReplanning) throws Exception;

    List<? extends IWorkItem> listFullWorkItemsForPlan(String planId, boolean includeReplanning, ProgressConfiguration progressConfiguration) throws Exception;
    
    /**
     * Adds a RestWorkItemFilter and a precomputed WorkItemSolutionFilterResult to the same plan,
     * replanning and progress-configuration arguments as listFullWorkItemsForPlan.
     */
    List<? extends IWorkItem> listFullWorkItemsForPlanAndFilter(String planId, boolean includeReplanning, ProgressConfiguration progressConfiguration,
    		RestWorkItemFilter filter, WorkItemSolutionFilterResult solutionFilterResult) throws Exception;


    Map<String, String> getAllWorkItemsWithParentRelation(String id) throws SQLException;

    Integer getWorkItemType(String id) throws SQLException;

    Long countAllForPlan(String id) throws SQLException;
    
    /**
     * countAllForPlan returns a boxed Long while countChildren returns a primitive int, so only
     * the former can carry null.
     */
    int countChildren(String workItemId) throws SQLException;
    
    /**
     * Both flags are passed on each call, so one call can target the replanning set, the original
     * set, both or neither.
     */
    void clearEstimatesForWorkItem(String workItemId, boolean replanning, boolean original) throws SQLException;

	boolean hasReplanningEstimates(String workItemId) throws SQLException;
	
    /**
     * Both totals take a plan id and a set of work item ids and return a map of Double values, so
     * n ids are answered in one call rather than n.
     */
    Map<String, Double> getTotalOriginalEstimates(String planId, Set<String> workItemIds) throws SQLException;

    Map<String, Double> getTotalRemainingEstimates(String planId, Set<String> workItemIds) throws SQLException;
    
    void setStreamReleaseAssignment(String workItemId, String streamId, String releaseId, boolean replanning) throws SQLException;

	boolean validateStreamReleaseAssignment(String streamId, String releaseId) throws SQLException;

	void moveWorkItemsToStream(String id, String alternateStreamId) throws SQLException;

	void setTheme(String workItemId, String themeId) throws SQLException;

	/**
	 * Takes the team id and the full list of resource ids together, the same pair that
	 * setTeamResourceAssignment accepts.
	 */
	boolean validateTeamResourceAssignment(String teamId, List<String> resourceIds) throws SQLException;

	void setTeamResourceAssignment(String workItemId, String teamId, List<String> resourceIds, boolean replanning) throws SQLException;

	Set<String> getResourceAssignmentsForWorkItem(String workItemId, boolean replanning) throws SQLException;

	/**
	 * Takes a list of task ids, so the assignments of several items are removed in one call.
	 * Unlike replanResourceAssignments, it also takes the replanning flag.
	 */
	void deleteResourceAssignments(List<String> taskIds, boolean replanning) throws SQLException;

	void replanResourceAssignments(List<String> taskIds) throws SQLException;

	/**
	 * Returns sort values as boxed Long keyed by string for one plan. The flag decides whether
	 * completed items are excluded.
	 */
	Map<String, Long> getEpicsSortOrder(String planId, boolean excludeCompleted) throws Exception;

	String getIdWithHighestSortOrder(String planId, String orderRangeId) throws SQLException;

	String getIdWithHighestSortOrderInEpic(String id) throws SQLException;

	/**
	 * The MoveMode argument selects the kind of move of the first work item id relative to the
	 * second.
	 */
	void move(String workItemId, String otherWorkItemID, MoveMode mode) throws SQLException;

	void setStream(String workItemId, String streamId) throws SQLException;

	void setRelease(String workItemId, String releaseId) throws SQLException;

	void setTeam(String workItemId, String teamId) throws SQLException;

	void setParent(String workItemId, String parentId) throws SQLException;
	
	String getParentId(String workItemId) throws SQLException;
	
	void setDependencies(String workItemId, List<String> dependencies) throws SQLException;

	void removeDependency(String workItemId, String dependency) throws SQLException;

	RestWorkItemDependencies getDependencies(String id, boolean includeDone) throws SQLException;

	/**
	 * Each replanning attribute from here on has its own set and delete pair, unlike the
	 * assignment setters above that take a replanning flag.
	 */
	void setReplanningTeam(String workItemId, String teamId) throws SQLException;

	void deleteReplanningTeam(String workItemId) throws SQLException;

	void setReplanningRelease(String workItemId, String releaseId) throws SQLException;

	void deleteReplanningRelease(String workItemId) throws SQLException;

	void setReplanningStream(String workItemId, String streamId) throws SQLException;

	void deleteReplanningStream(String workItemId) throws SQLException;

	/**
	 * Status is passed as a boxed Integer, the same type that setReplanningStatus accepts.
	 */
	void setStatus(String workItemId, Integer status) throws SQLException;
	
	void setReplanningStatus(String workItemId, Integer status) throws SQLException;

	void deleteReplanningStatus(String workItemId) throws SQLException;

	void clearProperties(String workItemId) throws SQLException;


}
