/*
 * Adds to the work item persistence the plan-wide reads, assignments, moves and hierarchy changes
 * of work items. The reads come in full, plain and stub forms, optionally narrowed by a filter or
 * an id list. Assignments of stream, release, team, sprint and resources come as validate methods,
 * which take only the target ids, paired with set methods, which take the work item id. Many
 * writes take a replanning flag, and separate set and delete methods exist for the replanning
 * team, release, stream and status.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestWorkItemDependencies;
import com.google.common.base.Optional;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores and reads the work items.
 */
public interface PortfolioWorkItemPersistence extends IWorkItemEntityPersistence {

    /**
     * Declared to throw any Exception; the plan id, the replanning flag and the progress
     * configuration all shape the result.
     */
    List<? extends IWorkItem> listFullWorkItemsForPlan(String planId, boolean includeReplanning, ProgressConfiguration progressConfiguration) throws Exception;

    /**
     * Same as listFullWorkItemsForPlan, but also takes a work item filter and a solution filter
     * result.
     */
    List<? extends IWorkItem> listFullWorkItemsForPlanAndFilter(String planId, boolean includeReplanning, ProgressConfiguration progressConfiguration, RestWorkItemFilter filter, WorkItemSolutionFilterResult solutionFilterResult) throws Exception;

    /**
     * Returns a String-to-String map for the whole plan.
     */
    Map<String, String> getAllWorkItemsWithParentRelation(String planId) throws SQLException;

    List<? extends IWorkItem> listPlainWorkItemsForPlan(String planId) throws Exception;

    List<? extends IWorkItem> listPlainWorkItemsForPlanIncludingDone(String planId) throws Exception;

    List<? extends IWorkItem> listPlainWorkItemsForPlanForIds(String planId, List<String> ids, boolean includeReplanning) throws Exception;

    /**
     * The type is a primitive int here, while getWorkItemType returns a boxed Integer that may be
     * null.
     */
    List<IWorkItem> listWorkItemStubsWithType(String planId, int type, boolean includeDone) throws Exception;

    Map<String, Long> getEpicsSortOrder(String planId, boolean excludeCompleted) throws Exception;

    /**
     * countChildren returns an int, while countAllForPlan returns a boxed Long.
     */
    int countChildren(String workItemId) throws SQLException;

    Integer getWorkItemType(String id) throws SQLException;

    Long countAllForPlan(String planId) throws SQLException;

    String getParentId(String id) throws SQLException;

    Map<String, Double> getTotalOriginalEstimates(String planId, Set<String> workItemIds) throws SQLException;

    Map<String, Double> getTotalRemainingEstimates(String planId, Set<String> workItemIds) throws SQLException;

    void setStreamReleaseAssignment(String workItemId, String streamId, String releaseId, boolean replanning) throws SQLException;

    /**
     * Validation takes no work item id, so its result depends only on the stream and release ids.
     */
    boolean validateStreamReleaseAssignment(String streamId, String releaseId) throws SQLException;

    void moveWorkItemsToStream(String id, String alternateStreamId) throws SQLException;

    void clearEstimatesForWorkItem(String workItemId, boolean replanning, boolean original) throws SQLException;

    boolean hasReplanningEstimates(String id) throws SQLException;

    /**
     * Like each validate method here, it takes no work item id; its set counterpart adds the work
     * item id and the replanning flag.
     */
    boolean validateTeamSprintResourceAssignment(String teamId, String sprintId, List<String> resourceIds) throws SQLException;

    void setTeamSprintResourceAssignment(String workItemId, String teamId, String sprintId, List<String> resourceIds, boolean replanning) throws SQLException;

    boolean validateSprintAssignment(String teamId, String sprintId) throws SQLException;

    void setSprintAssignment(String workItemId, String teamId, String sprintId, boolean replanning) throws SQLException;

    boolean validateResourceAssignments(String teamId, List<String> resourceIds) throws SQLException;

    void setResourceAssignments(String workItemId, String teamId, List<String> resourceIds, boolean replanning) throws SQLException;

    // the static layer's names of the two above
    @Override
    default boolean validateTeamResourceAssignment(String teamId, List<String> resourceIds) throws SQLException {
        // Implementers write only validateResourceAssignments; this default answers the inherited
        // name with the same result.
        return validateResourceAssignments(teamId, resourceIds);
    }

    @Override
    default void setTeamResourceAssignment(String workItemId, String teamId, List<String> resourceIds, boolean replanning) throws SQLException {
        // The four arguments are forwarded unchanged, in the same order.
        setResourceAssignments(workItemId, teamId, resourceIds, replanning);
    }

    Set<String> getResourceAssignmentsForWorkItem(String workItemId, boolean replanning) throws SQLException;

    void deleteResourceAssignments(List<String> ids, boolean replanning) throws SQLException;

    void replanResourceAssignments(List<String> ids) throws SQLException;

    String getIdWithHighestSortOrder(String planId, String orderRangeId) throws SQLException;

    String getIdWithHighestSortOrderInEpic(String epicId) throws SQLException;

    /**
     * The move is relative to an anchor id, as directed by the MoveMode value.
     */
    void move(String id, String anchor, MoveMode mode) throws SQLException;

    void setStream(String workItemId, String streamId) throws SQLException;

    void setRelease(String workItemId, String releaseId) throws SQLException;

    void setTeam(String workItemId, String teamId) throws SQLException;

    void setSprint(String workItemId, String sprintId) throws SQLException;

    void setResources(String workItemId, List<String> resourceIds, boolean replanning) throws SQLException;

    void setParent(String id, String parent) throws SQLException;

    void setDependencies(String id, List<String> prerequisites) throws SQLException;

    void removeDependency(String dependent, String dependee) throws SQLException;

    RestWorkItemDependencies getDependencies(String id, boolean includeDone) throws SQLException;

    void setReplanningTeam(String workItemId, String teamId) throws SQLException;

    void deleteReplanningTeam(String workItemId) throws SQLException;

    void setReplanningRelease(String workItemId, String releaseId) throws SQLException;

    void deleteReplanningRelease(String workItemId) throws SQLException;

    void setReplanningStream(String workItemId, String streamId) throws SQLException;

    void deleteReplanningStream(String workItemId) throws SQLException;

    String getReplanningRelationTargetId(String targetType, String workItemId) throws SQLException;

    String getReplanningRelationId(String targetType, String workItemId) throws SQLException;

    /**
     * Takes a list of work item ids and returns a list of ids for one target type.
     */
    List<String> getReplanningRelationWorkItemIds(String targetType, List<String> workItemIds) throws SQLException;

    void setStatus(String workItemId, Integer status) throws SQLException;

    void setReplanningStatus(String workItemId, Integer status) throws SQLException;

    void deleteReplanningStatus(String workItemId) throws SQLException;

    void clearProperties(String id) throws SQLException;

    Set<String> getItemsWithReplanningEstimates(String planId) throws SQLException;

    void reactToChildDeletion(String id) throws SQLException;

    void inheritStreamsUpwards(String id) throws Exception;

    boolean isInitiative(String id) throws SQLException;

    /**
     * Returns a Set of work items, so each changed item is listed once.
     */
    Set<IWorkItem> tryInheritTheme(String themeId, IWorkItem workItem) throws SQLException, PersistenceException;

    /**
     * Returns the changed items wrapped in a WorkItemMoveResult; restrictedInheritance is a set of
     * strings passed in by the caller.
     */
    WorkItemMoveResult moveWorkItem(IWorkItem workItem, String newParentDbId, RestRank rank, Set<String> restrictedInheritance) throws Exception;

    /**
     * Overload of the variant at the end of this interface, with an added clearSortOrder flag.
     */
    void reactToCreationOfFirstChild(String id, boolean clearSortOrder) throws SQLException, PersistenceException;

    /**
     * Returns a Guava Optional, which is absent rather than null when there is no string to
     * return.
     */
    Optional<String> clearPropertiesOfWorkItem(String id) throws SQLException, PersistenceException;

    /**
     * Also returns a Guava Optional, but declares only PersistenceException.
     */
    Optional<String> tryGetThemeId(String itemId) throws PersistenceException;

    void reactToCreationOfFirstChild(String id) throws SQLException, PersistenceException;

    void setTheme(String workItemId, String themeId) throws SQLException;
}
