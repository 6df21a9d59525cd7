/*
 * Extends the generic IWorkItem persistence with the queries and updates for a plan's work items.
 * The queries list stubs, work items and epics with flags for estimates, dependencies and
 * ordering, count items and look up types. Estimate totals come back as maps from string to
 * Double. The updates cover stream, release, team, theme, parent, status and dependencies. Team,
 * release, stream and status each also have a replanning setter and a matching delete. Ordering is
 * handled through sort-order lookups and a move relative to another item under a MoveMode.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestWorkItemDependencies;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IWorkItemEntityPersistence extends IEntityPersistence<IWorkItem>
{
    List<IWorkItem> listWorkItemStubsWithType ( String planId, int type, boolean ordered ) throws Exception;

    /**
     * Returns a wildcard list, so callers can read IWorkItem elements but cannot add to the list
     * without a cast.
     */
    List<? extends IWorkItem> listWorkItemsForPlan ( String planId, boolean includeEstimates, boolean includeDependencies, boolean orderByDateAsc )
            throws Exception;

    /**
     * Adds a list of type ids to exclude; the other flags match those of listWorkItemsForPlan.
     */
    List<? extends IWorkItem> listEpicsForPlan ( String planId, boolean includeEstimates, boolean includeDependencies, boolean orderByDateAsc,
            List<String> excludedTypesIds ) throws Exception;

    /**
     * Takes a REST filter and a solution filter result, and its flags differ from the other
     * listings: it asks for dates instead of dependencies and ordering.
     */
    List<? extends IWorkItem> listEpicsForPlanAndFilter ( String planId, RestWorkItemFilter workItemFilter, WorkItemSolutionFilterResult solutionFilterResult, boolean includeEstimates, boolean includeDates ) throws Exception;

    int countChildren ( String id ) throws SQLException;

    Integer getWorkItemType ( String workItemId ) throws SQLException;

    Long countAllForPlan ( String planId ) throws SQLException;

    /**
     * Returns a map from string to set of strings for one extension id, narrowed by the given work
     * item ids.
     */
    Map<String, Set<String>> getExtensionLinksForWorkitemsWithChildren ( String planId, String extensionId, Set<String> workItemIds ) throws SQLException;

    /**
     * The two flags select the original and replanning estimates, like the flag pair in the
     * estimate persistence.
     */
    void clearEstimatesForWorkItem ( String workItemId, boolean original, boolean replanning) throws SQLException;

    boolean hasReplanningEstimates ( String workItemId ) throws SQLException;

    /**
     * Both totals take a plan id and a set of work item ids and return Double values keyed by
     * string.
     */
    Map<String, Double> getTotalOriginalEstimates(String planId, Set<String> workItemIds) throws SQLException;

    Map<String, Double> getTotalRemainingEstimates(String planId, Set<String> workItemIds) throws SQLException;

    void setStreamReleaseAssignment ( String workItemId , String releaseId , String streamId, boolean remove ) throws SQLException;

    boolean validateStreamReleaseAssignment ( String id , String streamId ) throws SQLException;

    void moveWorkItemsToStream ( String workItemId , String newStream ) throws SQLException;

    void setTheme ( String workItemId , String theme ) throws SQLException;

    /**
     * Validation takes a team and its resource list without a work item id and answers with a
     * boolean. The setter below takes the same pair plus a work item id and a replanning flag.
     */
    boolean validateTeamResourceAssignment ( String teamId, List<String> resources ) throws SQLException;

    void setTeamResourceAssignment ( String workItemId, String teamId, List<String> resources, boolean replanning ) throws SQLException;

    Set<String> getResourceAssignmentsForWorkItem ( String workItemId, boolean replanning ) throws SQLException;

    void deleteResourceAssignments ( List<String> workItemIds, boolean replanning ) throws SQLException;

    void replanResourceAssignments ( List<String> workItemIds ) throws SQLException;

    /**
     * Returns sort orders as Long values keyed by string, with a flag for whether fixed epics are
     * included.
     */
    Map<String, Long> getEpicsSortOrder ( String planId, boolean includeFixed ) throws Exception;

    String getIdWithHighestSortOrder ( String parentId, String atStreamId ) throws SQLException;

    String getIdWithHighestSortOrderInEpic ( String epicId ) throws SQLException;

    /**
     * Moves one work item relative to another, with the MoveMode choosing the placement.
     */
    void move ( String workItemId, String relativeToId, MoveMode moveMode ) throws SQLException;

    void setStream ( String id, String streamId ) throws SQLException;

    void setRelease ( String id, String releaseId ) throws SQLException;

    void setTeam ( String id, String teamId ) throws SQLException;

    void setParent ( String workItemId, String parentWorkItemId ) throws SQLException;

    String getParentId ( String id ) throws SQLException;

    void setDependencies ( String id, List<String> dependentIds ) throws SQLException;

    void removeDependency ( String id, String removedDependencyId ) throws SQLException;

    /**
     * Where setDependencies takes a list of ids, this call returns a RestWorkItemDependencies and
     * takes a flag named includeReversed.
     */
    RestWorkItemDependencies getDependencies ( String id, boolean includeReversed ) throws SQLException;

    /**
     * Each replanning field has its own set and delete call, separate from setTeam, setRelease,
     * setStream and setStatus.
     */
    void setReplanningTeam ( String workItemId, String teamId ) throws SQLException;

    void deleteReplanningTeam ( String workItemId ) throws SQLException;

    void setReplanningRelease ( String workItemId, String releaseId ) throws SQLException;

    void deleteReplanningRelease ( String workItemId ) throws SQLException;

    void setReplanningStream ( String workItemId, String streamId ) throws SQLException;

    void deleteReplanningStream ( String workItemId ) throws SQLException;

    void setStatus ( String workItemId, Integer status ) throws SQLException;

    void setReplanningStatus ( String workItemId, Integer status ) throws SQLException;

    void deleteReplanningStatus ( String workItemId ) throws SQLException;

    void clearProperties ( String workItemId ) throws SQLException;
}
