/*
 * Stores work items as AOWorkItem rows through the sortable entity persistence base, copying
 * IWorkItem fields onto the row in transform and passing most queries and relation updates to
 * static SQL helper classes. Creation runs in two hooks: onBeforeCreate fills in defaults before
 * the insert, and onAfterCreate may move the parent's sort order onto the new child. Deletion runs
 * a fixed order of cleanup steps around the row delete, because the parent's sort order has to be
 * repaired after the child is gone. Replanning variants write named replanning relations ("team",
 * "release", "stream") or separate replanning status calls, and leave the plain relations
 * untouched.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.WorkItemToResourceSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql.StreamToReleaseSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.DeleteSortAction;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.UtilsSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemCountSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemDependencySQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemEstimateSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemExtensionLinkSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemPropertySQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemSelectSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemStatusSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemStreamSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select.WorkItemSelectQueryBuilder;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.sorting.WorkItemSortOrderUpdateSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.sorting.WorkItemSortingSQL;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.HSQLQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IWorkItemEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestWorkItemDependencies;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Combines the generic create, delete and sort-order handling of the base class with
 * work-item-specific cascades, queries and relation setters.
 */
public class AOWorkItemPersistence extends AOSortableEntityPersistence<IWorkItem, AOWorkItem> implements IWorkItemEntityPersistence {

    public AOWorkItemPersistence(AOPersistenceUtils data) {
        // Hands both the interface type and the row type to the base class, which uses them when
        // it maps entities to rows.
        super(data, IWorkItem.class, AOWorkItem.class);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IWorkItemEntityPersistence.class;
    }

    @Override
    protected void transform(IWorkItem source, AOWorkItem target) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);
        target.setType(source.getType());
        target.setStatus(source.getStatus());
        target.setHasOriginalEstimates(source.getHasOriginalEstimates());
        if (source.getEarliestStart().isPresent()) {
            target.setEarliestStart(source.getEarliestStart().orNull());
        }
        if (source.getTargetStart().isPresent()) {
            target.setTargetStart(source.getTargetStart().orNull());
        }
        if (source.getTargetEnd().isPresent()) {
            target.setTargetEnd(source.getTargetEnd().orNull());
        }
        if (source.getParent() != null) {
            // The parent and plan are looked up again by id through the shared data access, so the
            // referenced rows must already exist.
            target.setParent(data().workItems().get(source.getParent().getId()));
        }
        if (source.getPlan() != null) {
            target.setPlan(data().plans().get(source.getPlan().getId()));
        }
    }

    @Override
    protected void onBeforeCreate(IWorkItem entity) throws PersistenceException {
        super.onBeforeCreate(entity);
        if (entity.getStatus() == null) {
            entity.setStatus(WorkItemStatus.OPEN);
        }
        if (entity.getHasOriginalEstimates() == null) {
            entity.setHasOriginalEstimates(false);
        }
    }

    @Override
    public void onAfterCreate(IWorkItem entity) throws PersistenceException {
        if (entity.getParent() != null && entity.getParent().getOrderRangeIdentifier() != null && !(WorkItems.Types.INITIATIVE.equals(entity.getParent().getType()))) {
            try {
                Long sortOrder = entity.getParent().getSortOrder();
                // The child's own order range identifier is used here, not the parent's.
                SortOrderUtils.setSortOrder(entity.getId(), AOWorkItem.class, sortOrder, entity.getOrderRangeIdentifier());
                entity.setSortOrder(sortOrder);

                // The non-cascading clear resets only the parent, so the sort order the child was
                // just given stays in place.
                SortOrderUtils.clearSortOrderDontCascade(entity.getParent().getId(), AOWorkItem.class);
            } catch (SQLException ex) {
                throw new PersistenceException("Failed to clear sort order for work item '" + entity.getParent().getId() + "'", ex);
            }
        } else {
            // Covers items with no parent, a parent with no order range, or an initiative parent.
            super.onAfterCreate(entity);
        }
    }

    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {

        // clean up entries that should be deleted in cascade.
        try {
            // Null is passed where other callers pass a replanning flag.
            WorkItemToResourceSQL.clearResourceAssignmentsForWorkItems(Lists.newArrayList(id), null);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete resource assignments for work item '" + id + "'", ex);
        }

        try {
            WorkItemRelationSQL.deleteAllReplanningRelations(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete replannings for work item '" + id + "'", ex);
        }

        try {
            // Catches every exception, not only SQLException, because this step may fail in other
            // ways.
            WorkItemStreamSQL.reactToChildDeletion(id);
        } catch (Exception ex) {
            throw new PersistenceException("Failed to react to possible child deletion of child '" + id + "'", ex);
        }


        boolean retVal;
        try {
            // reset sort order in parent when needed
            DeleteSortAction action = WorkItemSortingSQL.reactToChildDeletion(id);
            // With no parent action, or when deleting as part of a cascade, the full clear is
            // used. Otherwise the non-cascading clear keeps the change from spreading before the
            // parent is reset below.
            if (action == null || inCascade) {
                SortOrderUtils.clearSortOrder(id, getAoClazz());
            } else {
                SortOrderUtils.clearSortOrderDontCascade(id, getAoClazz());
            }

            // execute delete on work item
            retVal = getUtils().delete(getEntityClass(), getAoClazz(), id);

            if (action != null) {
                // Runs only after the row is gone, so the parent gets the sort order back in its
                // order range.
                SortOrderUtils.setSortOrder(action.getParentId(), AOWorkItem.class, action.getSetTo(), action.getOrderRangeIdentifier());
            }
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to set sort order on parent of work item '" + id + "'", ex);
        }

        try {
            // Dependency rows are removed last. If this fails, the work item has already been
            // deleted, yet the call still throws.
            WorkItemDependencySQL.removeAllDependenciesForWorkItem(id);
            return retVal;
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete dependency entries for work item '" + id + "'", ex);
        }
    }

    @Override
    public List<? extends IWorkItem> listEpicsForPlan(String planId, boolean includeReplanning, boolean includeDone, boolean includeDoneDependencies, List<String> ids) throws Exception {
        // A null or empty ids list is passed straight to the builder, which decides whether the id
        // restriction applies.
        return WorkItemSelectQueryBuilder
                .create()
                .withDone(includeDone)
                .withDoneDependencies(includeDoneDependencies)
                .withPlanId(planId)
                .withReplanning(includeReplanning)
                .withSpecificIdRange(ids)
                .execute();
    }

    @Override
    public List<? extends IWorkItem> listEpicsForPlanAndFilter(String planId, RestWorkItemFilter filter, WorkItemSolutionFilterResult solutionFilterResult, boolean includeReplanning, boolean includeDoneDependencies) throws Exception {
        // A filter that does not say whether completed items are shown counts as hiding them.
        Boolean includeDone = filter.getShowCompleted();
        if (includeDone == null) {
            includeDone = false;
        }

        return WorkItemSelectQueryBuilder
                .create()
                .withDone(includeDone)
                .withDoneDependencies(includeDoneDependencies)
                .withPlanId(planId)
                .withReplanning(includeReplanning)
                .withFilter(filter, solutionFilterResult)
                .execute();
    }

    @Override
    public List<? extends IWorkItem> listWorkItemsForPlan(String planId, boolean includeReplanning, boolean includeDone, boolean includeDoneDependencies) throws Exception {
        return WorkItemSelectQueryBuilder
                .create()
                .withDone(includeDone)
                .withDoneDependencies(includeDoneDependencies)
                .withPlanId(planId)
                .withReplanning(includeReplanning)
                .execute();
    }

    @Override
    public List<IWorkItem> listWorkItemStubsWithType(String planId, int type, boolean includeDone) throws Exception {
        // Returns stub items for the given type in the plan, without building full entities.
        return WorkItemSelectSQL.listWorkItemDescriptionsWithType(planId, type, includeDone);
    }

    @Override
    public Map<String, Long> getEpicsSortOrder(String planId, boolean excludeCompleted) throws Exception {
        return WorkItemSelectSQL.getEpicsSortOrder(planId, excludeCompleted);
    }

    @Override
    public int countChildren(String workItemId) throws SQLException {
        return WorkItemSelectSQL.countChildren(workItemId);
    }

    @Override
    public Integer getWorkItemType(String id) throws SQLException {
        return WorkItemSelectSQL.getWorkItemType(id);
    }

    @Override
    public Long countAllForPlan(String planId) throws SQLException {
        // Returns a boxed Long, so callers should not assume it is never null.
        return WorkItemCountSQL.countAllForPlan(planId);
    }

    @Override
    public String getParentId(String id) throws SQLException {
        return WorkItemSelectSQL.getParentId(id);
    }

    @Override
    public Map<String, Double> getTotalOriginalEstimates(String planId, Set<String> workItemIds) throws SQLException {
        return WorkItemEstimateSQL.getTotalOriginalEstimates(planId, workItemIds);
    }

    @Override
    public Map<String, Double> getTotalRemainingEstimates(String planId, Set<String> workItemIds) throws SQLException {
        return WorkItemEstimateSQL.getTotalRemainingEstimates(planId, workItemIds);
    }


    @Override
    public void setStreamReleaseAssignment(String workItemId, String streamId, String releaseId, boolean replanning) throws SQLException {
        // The release is always set after the stream, in both branches. A replanning call leaves
        // the plain stream and release relations as they are.
        if (replanning) {
            setReplanningStream(workItemId, streamId);
            setReplanningRelease(workItemId, releaseId);
        } else {
            setStream(workItemId, streamId);
            setRelease(workItemId, releaseId);
        }
    }

    @Override
    public boolean validateStreamReleaseAssignment(String streamId, String releaseId) throws SQLException {
        // Only checks the pair and changes nothing. Callers must call it themselves before
        // setStreamReleaseAssignment, which does not validate.
        return StreamToReleaseSQL.validateAssignment(streamId, releaseId);
    }

    @Override
    public void moveWorkItemsToStream(String id, String alternateStreamId) throws SQLException {
        WorkItemStreamSQL.moveWorkItemsToStream(id, alternateStreamId);
    }

    @Override
    public Map<String, Set<String>> getExtensionLinksForWorkitemsWithChildren(String planId, String keyLike, Set<String> ids) throws SQLException {
        return WorkItemExtensionLinkSQL.getExtensionLinksForWorkitemsWithChildren(planId, keyLike, ids);
    }

    @Override
    public void clearEstimatesForWorkItem(String workItemId, boolean replanning, boolean original) throws SQLException {
        WorkItemEstimateSQL.clearEstimatesForWorkItem(workItemId, replanning, original);
    }

    @Override
    public boolean hasReplanningEstimates(String id) throws SQLException {
        return WorkItemEstimateSQL.hasReplanningEstimates(id);
    }

    @Override
    public boolean validateTeamResourceAssignment(String teamId, List<String> resourceIds) throws SQLException {
        return WorkItemToResourceSQL.validateAssignment(teamId, resourceIds);
    }

    @Override
    public void setTeamResourceAssignment(String workItemId, String teamId, List<String> resourceIds, boolean replanning) throws SQLException {
        // Replaces assignments instead of merging them: the team is set, all resources of the same
        // replanning kind are cleared, and then only the given ones are added. Example: with
        // resources a and b assigned, a call with an empty or null list leaves no resources.
        if (replanning) {
            setReplanningTeam(workItemId, teamId);
        } else {
            setTeam(workItemId, teamId);
        }

        // Only assignments of the same kind are cleared, because the replanning flag is passed
        // through.
        WorkItemToResourceSQL.clearResourceAssignmentsForWorkItems(Lists.newArrayList(workItemId), replanning);
        if (resourceIds != null && resourceIds.size() > 0) {
            WorkItemToResourceSQL.setResourceAssignment(workItemId, resourceIds, replanning);
        }
    }

    @Override
    public Set<String> getResourceAssignmentsForWorkItem(String workItemId, boolean replanning) throws SQLException {
        return WorkItemToResourceSQL.getResourceAssignmentsForWorkItem(workItemId, replanning);
    }

    @Override
    public void deleteResourceAssignments(List<String> ids, boolean replanning) throws SQLException {
        WorkItemToResourceSQL.clearResourceAssignmentsForWorkItems(ids, replanning);
    }

    @Override
    public void replanResourceAssignments(List<String> ids) throws SQLException {
        // Passes all ids in one call, so the whole list is replanned together.
        WorkItemToResourceSQL.replanResourceAssignments(ids);
    }

    @Override
    public String getIdWithHighestSortOrder(String planId, String orderRangeId) throws SQLException {
        return WorkItemSortingSQL.getIdWithHighestSortOrder(planId, orderRangeId);
    }

    @Override
    public String getIdWithHighestSortOrderInEpic(String epicId) throws SQLException {
        return WorkItemSortingSQL.getIdWithHighestSortOrderInEpic(epicId);
    }

    @Override
    public void move(String id, String anchor, MoveMode mode) throws SQLException {
        // Moves the item relative to the anchor in the way the mode chooses, by updating sort
        // orders in SQL.
        WorkItemSortOrderUpdateSQL.move(id, anchor, mode);
    }

    @Override
    public void setStream(String workItemId, String streamId) throws SQLException {
        WorkItemRelationSQL.setStream(workItemId, streamId);
    }

    @Override
    public void setRelease(String workItemId, String releaseId) throws SQLException {
        WorkItemRelationSQL.setRelease(workItemId, releaseId);
    }

    @Override
    public void setTeam(String workItemId, String teamId) throws SQLException {
        WorkItemRelationSQL.setTeam(workItemId, teamId);
    }

    @Override
    public void setParent(String id, String parent) throws SQLException {
        WorkItemRelationSQL.setParent(id, parent);
    }

    @Override
    public void setDependencies(String id, List<String> prerequisites) throws SQLException {
        WorkItemDependencySQL.setDependencies(id, prerequisites);
    }

    @Override
    public void removeDependency(String dependent, String dependee) throws SQLException {
        WorkItemDependencySQL.removeDependency(dependent, dependee);
    }

    @Override
    public RestWorkItemDependencies getDependencies(String id, boolean includeDone) throws SQLException {
        // Joins the two directions into one result: the items this one requires and the items that
        // require it, each filtered by includeDone.
        return new RestWorkItemDependencies(
                WorkItemDependencySQL.getRequires(id, includeDone),
                WorkItemDependencySQL.getRequiredBy(id, includeDone));
    }

    @Override
    public void setReplanningTeam(String workItemId, String teamId) throws SQLException {
        // The names "team", "release" and "stream" are keys, and each delete method must pass the
        // same string as its set method.
        WorkItemRelationSQL.setReplanningRelation(workItemId, "team", teamId);
    }

    @Override
    public void deleteReplanningTeam(String workItemId) throws SQLException {
        WorkItemRelationSQL.deleteReplanningRelation(workItemId, "team");
    }


    @Override
    public void setReplanningRelease(String workItemId, String releaseId) throws SQLException {
        WorkItemRelationSQL.setReplanningRelation(workItemId, "release", releaseId);
    }

    @Override
    public void deleteReplanningRelease(String workItemId) throws SQLException {
        WorkItemRelationSQL.deleteReplanningRelation(workItemId, "release");
    }

    @Override
    public void setReplanningStream(String workItemId, String streamId) throws SQLException {
        WorkItemRelationSQL.setReplanningRelation(workItemId, "stream", streamId);
    }

    @Override
    public void deleteReplanningStream(String workItemId) throws SQLException {
        WorkItemRelationSQL.deleteReplanningRelation(workItemId, "stream");
    }

    @Override
    public void setStatus(String workItemId, Integer status) throws SQLException {
        // Status is an Integer code here, unlike the enum set in onBeforeCreate.
        WorkItemStatusSQL.setStatus(workItemId, status);
    }

    @Override
    public void setReplanningStatus(String workItemId, Integer status) throws SQLException {
        WorkItemStatusSQL.setReplanningStatus(workItemId, status);
    }

    @Override
    public void deleteReplanningStatus(String workItemId) throws SQLException {
        WorkItemStatusSQL.deleteReplanningStatus(workItemId);
    }

    @Override
    public void clearProperties(String id) throws SQLException {
        WorkItemPropertySQL.clearProperties(id);
    }

    @Override
    public PlanInfo getPlanInfoInternal(String id) throws SQLException {
        return UtilsSQL.getPlanInfo(id);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        generator.withTable(AOWorkItem.class, "w")
                .withTable(AOWorkItem.class, "w2")
                .select().raw("*").from("w")
                .where().col("w", "aoplan").eq().numeric(planId);

        // The ordering is type rank, then the item's own sortOrder, then type. A null sortOrder is
        // replaced by the smallest sortOrder among the item's children. Example: a parent whose
        // order was cleared in onAfterCreate and whose children have 4 and 9 sorts as 4, just
        // before its first child.
        if (inOrder) {
            generator.orderBy();
            typeOrderBlock(generator);
            generator.raw(", COALESCE(").col("w", "sortOrder").raw(",").raw("(")
                    .select().raw("MIN(").col("w2", "sortOrder").raw(")").from("w2").where()
                    .col("w2", "aoParent").eq().colId("w")
                    .raw(")").raw("), ");
            generator.col("w", "type");
        }
    }

    /**
     * HSQL orders on the boolean "type is not initiative". Since false sorts before true,
     * initiatives come first. Other databases use a CASE rank: initiative 0, epic 1, story 2, and
     * a null rank for any other type, which sorts wherever that database puts nulls.
     */
    private static void typeOrderBlock(AOQueryGenerator generator) {
        if (generator instanceof HSQLQueryGenerator) {
            generator.col("w", "type").neq().numeric(WorkItems.Types.INITIATIVE);
        } else {
            generator
                    .raw("(").raw("CASE")
                    .raw("WHEN").col("w", "type").eq().numeric(WorkItems.Types.INITIATIVE).raw("THEN").numeric(0)
                    .raw("WHEN").col("w", "type").eq().numeric(WorkItems.Types.EPIC).raw("THEN").numeric(1)
                    .raw("WHEN").col("w", "type").eq().numeric(WorkItems.Types.STORY).raw("THEN").numeric(2)
                    .raw("ELSE").nullValueAsInt().raw("END").raw(")");
        }
    }

    @Override
    public IKeyResolver getForeignKeyResolver(String method) {
        if ("getOrderRangeIdentifier".equals(method)) {
            return new WorkItemOrderRangeForeignKeyResolver();
        }


        // utilize super
        return super.getForeignKeyResolver(method);
    }

    /**
     * Treats order range identifiers as keys that point to plan rows, each with a prefix taken
     * from the order range type of the dependency and then a hyphen.
     */
    private class WorkItemOrderRangeForeignKeyResolver implements IKeyResolver {

        @Override
        public Class<?> resolve(String dependency) {
            // Returns the plan row type for every dependency name.
            return AOPlan.class;
        }

        @Override
        public String getPrefix(String dependency) {
            return WorkItems.OrderRangeIdentifiers.forType(dependency) + "-";
        }
    }

    @Override
    public void setTheme(String workItemId, String themeId) throws SQLException {
        // Delegates to the relation helper, just like setStream, setRelease and setTeam, and has
        // no replanning variant here.
        WorkItemRelationSQL.setTheme(workItemId, themeId);
    }
}
