/*
 * Stores and queries work items through the Active Objects sortable-entity base class. Most reads
 * and writes go to SQL helper objects that the constructor builds once, all sharing one
 * ActiveObjectsUtilities. The create and delete hooks keep sort orders consistent between parents
 * and children: a new child can take over its parent's sort order, and a deletion clears or adapts
 * the item's sort order and may give the parent a sort order back. Assignment setters write either
 * plain relations or replanning relations, chosen by a boolean flag. Full work item lists are
 * built with WorkItemSelectQueryBuilder, and moves and theme inheritance go to operator objects
 * that are handed this instance.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemType;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.WorkItemToResourceSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql.StreamToReleaseSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.DeleteSortAction;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemCountSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemDependencySQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemEstimateSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemHierarchySQL;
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
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.WorkItemMoveResult;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestWorkItemDependencies;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component; the constructor is autowired with the plan, team, resource and estimate
 * persistences and the work item extension.
 */
@Component
public class PortfolioActiveObjectsWorkItemPersistence extends AOSortableEntityPersistence<IWorkItem, AOWorkItem> implements PortfolioWorkItemPersistence {

    /**
     * Kept beside the base class's copy because each WorkItemSelectQueryBuilder.create call below
     * needs it directly.
     */
    private final ActiveObjectsUtilities activeObjectsUtilities;
    private final PortfolioPlanPersistence planPersistence;
    private final PortfolioTeamPersistence teamPersistence;
    private final PortfolioResourcePersistence resourcePersistence;
    private final PortfolioEstimatePersistence estimatePersistence;
    private final WorkItemExtension workItemExtension;
    /**
     * Serves the plain stream, release, team, sprint, parent and theme setters, the replanning
     * relations and sprint validation used below.
     */
    private final WorkItemRelationSQL workItemRelationSQL;
    private final WorkItemToResourceSQL workItemToResourceSQL;
    /**
     * Built with this persistence as a back reference, and used by delete, reactToChildDeletion,
     * inheritStreamsUpwards and moveWorkItemsToStream.
     */
    private final WorkItemStreamSQL workItemStreamSQL;
    private final WorkItemDependencySQL workItemDependencySQL;
    private final WorkItemEstimateSQL workItemEstimateSQL;
    private final WorkItemSortingSQL workItemSortingSQL;
    private final WorkItemHierarchySQL workItemHierarchySQL;
    private final WorkItemSelectSQL workItemSelectSQL;
    private final WorkItemSortOrderUpdateSQL workItemSortOrderUpdateSQL;
    private final WorkItemCountSQL workItemCountSQL;
    private final WorkItemStatusSQL workItemStatusSQL;
    private final WorkItemPropertySQL workItemPropertySQL;
    private final StreamToReleaseSQL streamToReleaseSQL;
    private final EntityInfoSQL entityInfoSQL;
    /**
     * Reads and writes sort order columns for the create and delete hooks and for
     * reactToCreationOfFirstChild.
     */
    private final SortOrderUtils sortOrderUtils;
    /**
     * Handles moveWorkItem; it is built with the inheritance operator, so a move can use the same
     * inheritance logic as tryInheritTheme.
     */
    private final WorkItemMoveOperator movePersistency;
    private final WorkItemInheritanceOperator inheritanceOperator;

    @Autowired
    public PortfolioActiveObjectsWorkItemPersistence(ActiveObjectsUtilities activeObjectsUtilities,
                                                     PortfolioPlanPersistence planPersistence,
                                                     PortfolioTeamPersistence teamPersistence,
                                                     PortfolioResourcePersistence resourcePersistence,
                                                     PortfolioEstimatePersistence estimatePersistence,
                                                     WorkItemExtension workItemExtension) {
        // Registers the entity interface and Active Objects class pair; later code reads them back
        // through getEntityClass and getAoClazz, for example in delete.
        super(activeObjectsUtilities, IWorkItem.class, AOWorkItem.class);

        this.activeObjectsUtilities = activeObjectsUtilities;
        this.planPersistence = planPersistence;
        this.teamPersistence = teamPersistence;
        this.resourcePersistence = resourcePersistence;
        this.estimatePersistence = estimatePersistence;
        this.workItemExtension = workItemExtension;

        /* create sql operators */
        this.workItemRelationSQL = new WorkItemRelationSQL(activeObjectsUtilities);
        // The resource helper also needs the resource persistence, unlike the helpers that only
        // take the utilities.
        this.workItemToResourceSQL = new WorkItemToResourceSQL(activeObjectsUtilities, resourcePersistence);
        // Receives this object while the constructor is still running, so every field assigned
        // after this line is still null at this point; the helper may only call back into this
        // persistence once construction has finished.
        this.workItemStreamSQL = new WorkItemStreamSQL(activeObjectsUtilities, this);
        this.workItemDependencySQL = new WorkItemDependencySQL(activeObjectsUtilities);
        this.workItemEstimateSQL = new WorkItemEstimateSQL(activeObjectsUtilities);
        this.workItemSortingSQL = new WorkItemSortingSQL(activeObjectsUtilities);
        this.workItemHierarchySQL = new WorkItemHierarchySQL(activeObjectsUtilities);
        this.workItemSelectSQL = new WorkItemSelectSQL(activeObjectsUtilities);
        this.workItemCountSQL = new WorkItemCountSQL(activeObjectsUtilities);
        this.workItemSortOrderUpdateSQL = new WorkItemSortOrderUpdateSQL(activeObjectsUtilities);
        this.workItemStatusSQL = new WorkItemStatusSQL(activeObjectsUtilities);
        this.workItemPropertySQL = new WorkItemPropertySQL(activeObjectsUtilities);
        this.streamToReleaseSQL = new StreamToReleaseSQL(activeObjectsUtilities);
        this.entityInfoSQL = new EntityInfoSQL(activeObjectsUtilities);
        this.sortOrderUtils = new SortOrderUtils(activeObjectsUtilities);

        // The inheritance operator must exist before the move operator, because the move operator
        // takes it as a constructor argument; swapping these two lines would pass null.
        this.inheritanceOperator = new WorkItemInheritanceOperator(this);
        this.movePersistency = new WorkItemMoveOperator(this, activeObjectsUtilities, inheritanceOperator);
    }

    /**
     * Reports the PortfolioWorkItemPersistence interface, not the concrete class, as the
     * persistence type this bean provides.
     */
    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return PortfolioWorkItemPersistence.class;
    }

    /**
     * Copies a work item onto its Active Objects row: first the shared describable and sortable
     * fields, then type, status and the original-estimates flag. Each optional date is written
     * only when present, so an absent date leaves the row's current value in place instead of
     * clearing it. Parent and plan are looked up again by id, the parent through this persistence
     * and the plan through the plan persistence. A null parent or plan leaves the target's
     * reference unchanged.
     */
    @Override
    protected void transform(IWorkItem source, AOWorkItem target) throws Exception {
        TransformerUtils.transformDescribable(source, target);
        TransformerUtils.transformSortable(source, target);

        target.setType(source.getType());
        target.setStatus(source.getStatus());
        target.setHasOriginalEstimates(source.getHasOriginalEstimates());

        if (source.getEarliestStart().isPresent()) {
            target.setEarliestStart(source.getEarliestStart().get());
        }

        // Inside the isPresent guard, orNull always returns the value and never null, so this
        // behaves the same as get().
        if (source.getTargetStart().isPresent()) {
            target.setTargetStart(source.getTargetStart().orNull());
        }

        if (source.getTargetEnd().isPresent()) {
            target.setTargetEnd(source.getTargetEnd().orNull());
        }

        if (source.getParent() != null) {
            target.setParent(get(source.getParent().getId()));
        }

        if (source.getPlan() != null) {
            target.setPlan(planPersistence.get(source.getPlan().getId()));
        }
    }

    /**
     * The base hook runs first, then the entity passed in is changed in place: a null status
     * becomes OPEN and a null original-estimates flag becomes false. The caller therefore sees
     * these defaults on its own object.
     */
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

    /**
     * Special behaviour: if the work item is created as a child of a non-initiative parent with an order range,
     * it takes over the sort order of the parent and the parent's sort order is cleared.
     * Otherwise the default behaviour applies.
     */
    @Override
    public void onAfterCreate(IWorkItem entity) throws PersistenceException {
        // All three conditions must hold: a parent exists, the parent has an order range
        // identifier, and the parent is not an initiative. Example: a story created under an epic
        // with sort order 40 gets 40 in its own order range, and the epic's sort order is then
        // cleared. The child row is written first, so the value is held by the child before the
        // parent loses it.
        if (entity.getParent() != null && entity.getParent().getOrderRangeIdentifier() != null && !WorkItems.Types.INITIATIVE.equals(entity.getParent().getType())) {
            try {
                Long sortOrder = entity.getParent().getSortOrder();
                sortOrderUtils.setSortOrder(entity.getId(), AOWorkItem.class, sortOrder, entity.getOrderRangeIdentifier());
                // Keeps the in-memory entity in step with the value just written to the database,
                // so callers don't see a stale sort order.
                entity.setSortOrder(sortOrder);
                // Uses the non-cascading clear; delete uses clearAndAdaptSortOrder in other cases.
                sortOrderUtils.clearSortOrderDontCascade(entity.getParent().getId(), AOWorkItem.class);
            } catch (SQLException ex) {
                throw new PersistenceException("Failed to clear sort order for work item '" + entity.getParent().getId() + "'", ex);
            }
        } else {
            super.onAfterCreate(entity);
        }
    }

    /**
     * Deletes a work item in a fixed order: resource assignments, replanning relations, stream
     * inheritance, sort order handling, the row itself, restoring the parent's sort order, then
     * dependencies. Each step wraps its SQL error in a PersistenceException naming that step.
     * Steps that already ran are not undone here, so a failure part-way leaves the earlier cleanup
     * applied. The boolean from the row delete is returned only after dependency removal succeeds.
     */
    @Override
    public boolean delete(String id, boolean inCascade) throws PersistenceException {
        try { //delete resource assignments
            // Passes null as the replanning argument, where deleteResourceAssignments passes a
            // boolean. How null is treated is decided inside the resource helper.
            workItemToResourceSQL.clearResourceAssignmentsForWorkItems(Lists.newArrayList(id), null);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete resource assignments for work item '" + id + "'", ex);
        }

        try { //delete replannings
            workItemRelationSQL.deleteAllReplanningRelations(id);
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete replannings for work item '" + id + "'", ex);
        }

        try { //react to the deletion in the stream inheritance
            // Catches any Exception, not only SQLException, since stream recomputation may fail in
            // other ways; each failure becomes a PersistenceException.
            workItemStreamSQL.reactToChildDeletion(id);
        } catch (Exception ex) {
            throw new PersistenceException("Failed to react to possible child deletion of child '" + id + "'", ex);
        }

        boolean retVal;
        try { //adapt sort order
            // A non-null action names a parent whose sort order must be set after the delete.
            // Outside a cascade, that case clears this item's sort order without cascading. With
            // no action, or during a cascade, clearAndAdaptSortOrder is used instead.
            DeleteSortAction action = workItemSortingSQL.reactToChildDeletion(id);
            if (action != null && !inCascade) {
                sortOrderUtils.clearSortOrderDontCascade(id, getAoClazz());
            } else {
                sortOrderUtils.clearAndAdaptSortOrder(id, getAoClazz());
            }

            // The row is deleted only after its sort order has been cleared, and before the
            // parent's sort order is set, so the parent can take the value the deleted item held.
            retVal = getUtils().delete(getEntityClass(), getAoClazz(), id);

            // Example: a story with sort order 12 is the only child of an epic. If the sorting
            // helper returns an action for the epic with setTo 12, the epic gets 12 in the
            // action's order range once the story row is gone.
            if (action != null) {
                sortOrderUtils.setSortOrder(action.getParentId(), AOWorkItem.class, action.getSetTo(), action.getOrderRangeIdentifier());
            }

        } catch (SQLException ex) {
            throw new PersistenceException("Failed to set sort order on parent of work item '" + id + "'", ex);
        }

        try { //delete dependencies
            // Dependency rows are removed last, after the item row. A failure here throws instead
            // of returning the delete result.
            workItemDependencySQL.removeAllDependenciesForWorkItem(id);
            return retVal;
        } catch (SQLException ex) {
            throw new PersistenceException("Failed to cascade delete dependency entries for work item '" + id + "'", ex);
        }

    }

    // custom queries

    @Override
    public List<? extends IWorkItem> listFullWorkItemsForPlan(String planId, boolean includeReplanning, ProgressConfiguration progressConfiguration) throws Exception {
        return WorkItemSelectQueryBuilder.create(activeObjectsUtilities, resourcePersistence, workItemExtension)
                .withPlanId(planId)
                .withDone(true)
                .withDoneDependencies(true)
                .withReplanning(includeReplanning)
                .enrichWithExtensions(progressConfiguration)
                .execute();
    }

    @Override
    public List<? extends IWorkItem> listFullWorkItemsForPlanAndFilter(String planId, boolean includeReplanning, ProgressConfiguration progressConfiguration, RestWorkItemFilter filter, WorkItemSolutionFilterResult solutionFilterResult) throws Exception {
        // A missing showCompleted setting counts as false, so filtered lists leave out done items
        // by default, while done dependencies are still requested.
        Boolean includeDone = filter.getShowCompleted();
        if (includeDone == null) {
            includeDone = false;
        }

        return WorkItemSelectQueryBuilder.create(activeObjectsUtilities, resourcePersistence, workItemExtension)
                .withPlanId(planId)
                .withDone(includeDone)
                .withDoneDependencies(true)
                .withFilter(filter, solutionFilterResult)
                .withReplanning(includeReplanning)
                .enrichWithExtensions(progressConfiguration)
                .execute();
    }

    @Override
    public Map<String, String> getAllWorkItemsWithParentRelation(String planId) throws SQLException {
        return workItemHierarchySQL.getAllWorkItemsWithParentRelation(planId);
    }

    /**
     * Sets only the plan id and leaves every other builder option at its default. Compare the
     * method below, which turns on done items and done dependencies.
     */
    @Override
    public List<? extends IWorkItem> listPlainWorkItemsForPlan(String planId) throws Exception {
        return WorkItemSelectQueryBuilder.create(activeObjectsUtilities, resourcePersistence, workItemExtension)
                .withPlanId(planId)
                .execute();
    }

    @Override
    public List<? extends IWorkItem> listPlainWorkItemsForPlanIncludingDone(String planId) throws Exception {
        return WorkItemSelectQueryBuilder.create(activeObjectsUtilities, resourcePersistence, workItemExtension)
                .withPlanId(planId)
                .withDone(true)
                .withDoneDependencies(true)
                .execute();
    }

    /**
     * Like listPlainWorkItemsForPlanIncludingDone, but limited to the given ids, with replanning
     * values added when includeReplanning is true.
     */
    @Override
    public List<? extends IWorkItem> listPlainWorkItemsForPlanForIds(String planId, List<String> ids, boolean includeReplanning) throws Exception {
        return WorkItemSelectQueryBuilder.create(activeObjectsUtilities, resourcePersistence, workItemExtension)
                .withPlanId(planId)
                .withSpecificIdRange(ids)
                .withDone(true)
                .withDoneDependencies(true)
                .withReplanning(includeReplanning)
                .execute();
    }

    @Override
    public List<IWorkItem> listWorkItemStubsWithType(String planId, int type, boolean includeDone) throws Exception {
        return workItemSelectSQL.listWorkItemDescriptionsWithType(planId, type, includeDone);
    }

    @Override
    public Map<String, Long> getEpicsSortOrder(String planId, boolean excludeCompleted) throws Exception {
        return workItemSelectSQL.getEpicsSortOrder(planId, excludeCompleted);
    }

    @Override
    public int countChildren(String workItemId) throws SQLException {
        return workItemSelectSQL.countChildren(workItemId);
    }

    @Override
    public Integer getWorkItemType(String id) throws SQLException {
        return workItemSelectSQL.getWorkItemType(id);
    }

    @Override
    public Long countAllForPlan(String planId) throws SQLException {
        return workItemCountSQL.countAllForPlan(planId);
    }

    @Override
    public String getParentId(String id) throws SQLException {
        return workItemSelectSQL.getParentId(id);
    }

    @Override
    public Map<String, Double> getTotalOriginalEstimates(String planId, Set<String> workItemIds) throws SQLException {
        return workItemEstimateSQL.getTotalOriginalEstimates(planId, workItemIds);
    }

    @Override
    public Map<String, Double> getTotalRemainingEstimates(String planId, Set<String> workItemIds) throws SQLException {
        return workItemEstimateSQL.getTotalRemainingEstimates(planId, workItemIds);
    }

    /**
     * In replanning mode, stream and release are stored as replanning relations and the plain
     * columns are not touched; otherwise the plain columns are written. In both modes the stream
     * is written before the release.
     */
    @Override
    public void setStreamReleaseAssignment(String workItemId, String streamId, String releaseId, boolean replanning) throws SQLException {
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
        return streamToReleaseSQL.validateAssignment(streamId, releaseId);
    }

    /**
     * The stream helper does the actual moving between the two stream ids.
     */
    @Override
    public void moveWorkItemsToStream(String id, String alternateStreamId) throws SQLException {
        workItemStreamSQL.moveWorkItemsToStream(id, alternateStreamId);
    }

    /**
     * Both flags go straight to the estimate helper, which picks the replanning or plan estimates
     * and the original or remaining kind.
     */
    @Override
    public void clearEstimatesForWorkItem(String workItemId, boolean replanning, boolean original) throws SQLException {
        workItemEstimateSQL.clearEstimatesForWorkItem(workItemId, replanning, original);
    }

    @Override
    public boolean hasReplanningEstimates(String id) throws SQLException {
        return workItemEstimateSQL.hasReplanningEstimates(id);
    }

    /**
     * The && stops early, so the sprint check is skipped when the resource check already fails.
     */
    @Override
    public boolean validateTeamSprintResourceAssignment(String teamId, String sprintId, List<String> resourceIds) throws SQLException {
        return validateResourceAssignments(teamId, resourceIds)
                && validateSprintAssignment(teamId, sprintId);
    }

    /**
     * In replanning mode only the team becomes a replanning relation and the sprint argument is
     * ignored. In plan mode both team and sprint are written. In both modes the resource list
     * replaces the current assignments for that mode.
     */
    @Override
    public void setTeamSprintResourceAssignment(String workItemId, String teamId, String sprintId, List<String> resourceIds, boolean replanning) throws SQLException {
        if (replanning) {
            setReplanningTeam(workItemId, teamId);
        } else {
            setTeam(workItemId, teamId);
            setSprint(workItemId, sprintId);
        }

        setResources(workItemId, resourceIds, replanning);
    }

    @Override
    public boolean validateSprintAssignment(String teamId, String sprintId) throws SQLException {
        return workItemRelationSQL.validateSprintAssignment(teamId, sprintId);
    }

    /**
     * Same team and sprint handling as setTeamSprintResourceAssignment, without touching
     * resources; in replanning mode sprintId is ignored.
     */
    @Override
    public void setSprintAssignment(String workItemId, String teamId, String sprintId, boolean replanning) throws SQLException {
        if (replanning) {
            setReplanningTeam(workItemId, teamId);
        } else {
            setTeam(workItemId, teamId);
            setSprint(workItemId, sprintId);
        }
    }

    @Override
    public boolean validateResourceAssignments(String teamId, List<String> resourceIds) throws SQLException {
        return workItemToResourceSQL.validateResourceAssignments(teamId, resourceIds);
    }

    /**
     * Team handling follows the replanning flag, and the resource list then replaces the
     * assignments for the same mode.
     */
    @Override
    public void setResourceAssignments(String workItemId, String teamId, List<String> resourceIds, boolean replanning) throws SQLException {
        if (replanning) {
            setReplanningTeam(workItemId, teamId);
        } else {
            setTeam(workItemId, teamId);
        }

        setResources(workItemId, resourceIds, replanning);
    }

    @Override
    public Set<String> getResourceAssignmentsForWorkItem(String workItemId, boolean replanning) throws SQLException {
        return workItemToResourceSQL.getResourceAssignmentsForWorkItem(workItemId, replanning);
    }

    /**
     * The replanning flag picks which assignment set is cleared; clearPropertiesOfWorkItem calls
     * this once for each value to clear both.
     */
    @Override
    public void deleteResourceAssignments(List<String> ids, boolean replanning) throws SQLException {
        workItemToResourceSQL.clearResourceAssignmentsForWorkItems(ids, replanning);
    }

    @Override
    public void replanResourceAssignments(List<String> ids) throws SQLException {
        workItemToResourceSQL.replanResourceAssignments(ids);
    }

    @Override
    public String getIdWithHighestSortOrder(String planId, String orderRangeId) throws SQLException {
        return workItemSortingSQL.getIdWithHighestSortOrder(planId, orderRangeId);
    }

    @Override
    public String getIdWithHighestSortOrderInEpic(String epicId) throws SQLException {
        return workItemSortingSQL.getIdWithHighestSortOrderInEpic(epicId);
    }

    /**
     * Updates sort orders relative to the anchor item; how the item is placed around the anchor
     * depends on the MoveMode.
     */
    @Override
    public void move(String id, String anchor, MoveMode mode) throws SQLException {
        workItemSortOrderUpdateSQL.move(id, anchor, mode);
    }

    @Override
    public void setStream(String workItemId, String streamId) throws SQLException {
        workItemRelationSQL.setStream(workItemId, streamId);
    }

    @Override
    public void setRelease(String workItemId, String releaseId) throws SQLException {
        workItemRelationSQL.setRelease(workItemId, releaseId);
    }

    @Override
    public void setTeam(String workItemId, String teamId) throws SQLException {
        workItemRelationSQL.setTeam(workItemId, teamId);
    }

    @Override
    public void setSprint(String workItemId, String sprintId) throws SQLException {
        workItemRelationSQL.setSprint(workItemId, sprintId);
    }

    /**
     * Replaces rather than merges: current assignments for the given mode are always cleared
     * first. Example: an item with r1 and r3 given [r2] ends with only r2. A null or empty list
     * leaves the item with no resources for that mode.
     */
    @Override
    public void setResources(String workItemId, List<String> resourceIds, boolean replanning) throws SQLException {
        workItemToResourceSQL.clearResourceAssignmentsForWorkItems(Lists.newArrayList(workItemId), replanning);
        if (resourceIds != null && resourceIds.size() > 0) {
            workItemToResourceSQL.setResourceAssignment(workItemId, resourceIds, replanning);
        }
    }

    @Override
    public void setParent(String id, String parent) throws SQLException {
        // Writes the parent link as given; sort order and stream changes that moves need go
        // through moveWorkItem.
        workItemRelationSQL.setParent(id, parent);
    }

    @Override
    public void setDependencies(String id, List<String> prerequisites) throws SQLException {
        workItemDependencySQL.setDependencies(id, prerequisites);
    }

    @Override
    public void removeDependency(String dependent, String dependee) throws SQLException {
        workItemDependencySQL.removeDependency(dependent, dependee);
    }

    @Override
    public RestWorkItemDependencies getDependencies(String id, boolean includeDone) throws SQLException {
        // Combines two lookups: the items this one requires and the items that require it, both
        // filtered by includeDone.
        return new RestWorkItemDependencies(workItemDependencySQL.getRequires(id, includeDone), workItemDependencySQL.getRequiredBy(id, includeDone));
    }

    /**
     * Replanning relations are keyed by a plain type string. The same literals ("team", "release",
     * "stream") are used by the matching delete methods and must stay identical for a delete to
     * find what a set wrote.
     */
    @Override
    public void setReplanningTeam(String workItemId, String teamId) throws SQLException {
        workItemRelationSQL.setReplanningRelation(workItemId, "team", teamId);
    }

    @Override
    public void deleteReplanningTeam(String workItemId) throws SQLException {
        workItemRelationSQL.deleteReplanningRelation(workItemId, "team");
    }

    @Override
    public void setReplanningRelease(String workItemId, String releaseId) throws SQLException {
        workItemRelationSQL.setReplanningRelation(workItemId, "release", releaseId);
    }

    @Override
    public void deleteReplanningRelease(String workItemId) throws SQLException {
        workItemRelationSQL.deleteReplanningRelation(workItemId, "release");
    }

    @Override
    public void setReplanningStream(String workItemId, String streamId) throws SQLException {
        workItemRelationSQL.setReplanningRelation(workItemId, "stream", streamId);
    }

    @Override
    public void deleteReplanningStream(String workItemId) throws SQLException {
        workItemRelationSQL.deleteReplanningRelation(workItemId, "stream");
    }

    /**
     * targetType is passed through unchanged and is expected to be one of the relation type
     * strings used by the setters above.
     */
    @Override
    public String getReplanningRelationTargetId(String targetType, String workItemId) throws SQLException {
        return workItemRelationSQL.getReplanningRelationTargetId(targetType, workItemId);
    }

    @Override
    public String getReplanningRelationId(String targetType, String workItemId) throws SQLException {
        return workItemRelationSQL.getReplanningRelationId(targetType, workItemId);
    }

    @Override
    public List<String> getReplanningRelationWorkItemIds(String targetType, List<String> workItemIds) throws SQLException {
        return workItemRelationSQL.getReplanningRelationWorkItemIds(targetType, workItemIds);
    }

    @Override
    public void setStatus(String workItemId, Integer status) throws SQLException {
        workItemStatusSQL.setStatus(workItemId, status);
    }

    @Override
    public void setReplanningStatus(String workItemId, Integer status) throws SQLException {
        workItemStatusSQL.setReplanningStatus(workItemId, status);
    }

    @Override
    public void deleteReplanningStatus(String workItemId) throws SQLException {
        workItemStatusSQL.deleteReplanningStatus(workItemId);
    }

    @Override
    public void clearProperties(String id) throws SQLException {
        workItemPropertySQL.clearProperties(id);
    }

    @Override
    public Set<String> getItemsWithReplanningEstimates(String planId) throws SQLException {
        return workItemEstimateSQL.getItemsWithReplanningEstimates(planId);
    }

    /**
     * The stream inheritance reacts as it does when the item is deleted.
     */
    @Override
    public void reactToChildDeletion(String id) throws SQLException {
        workItemStreamSQL.reactToChildDeletion(id);
    }

    /**
     * Runs the same stream helper call as reactToChildDeletion for the given id.
     */
    @Override
    public void inheritStreamsUpwards(String id) throws Exception {
        workItemStreamSQL.reactToChildDeletion(id);
    }

    /**
     * Maps the stored type code to a WorkItemType and compares it with Initiative.
     */
    @Override
    public boolean isInitiative(String id) throws SQLException {
        return WorkItemType.Initiative.equals(WorkItemType.fromCode(getWorkItemType(id)));
    }

    @Override
    public Set<IWorkItem> tryInheritTheme(String themeId, IWorkItem workItem) throws SQLException, PersistenceException {
        return inheritanceOperator.tryInheritTheme(themeId, workItem);
    }

    @Override
    public WorkItemMoveResult moveWorkItem(IWorkItem workItem, @Nullable String newParentDbId, @Nullable RestRank rank, @Nullable Set<String> restrictedInheritance) throws Exception {
        return movePersistency.moveWorkItem(workItem, newParentDbId, rank, restrictedInheritance);
    }

    /**
     * Appends a query to the caller's generator: the work item table is registered twice, as "w"
     * for the rows and "w2" for a child subquery. Only rows whose plan column equals the numeric
     * plan id are selected. When inOrder is set, rows are ordered by type rank, then by their own
     * sort order or the lowest sort order among their children, then by type code.
     */
    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        generator.withTable(AOWorkItem.class, "w")
                .withTable(AOWorkItem.class, "w2")
                .select()
                .raw("*")
                .from("w")
                .where()
                .col("w", "aoplan")
                .eq()
                .numeric(planId);

        if (inOrder) {
            generator.orderBy();

            // Writes the first ORDER BY key; the raw fragment below starts with a comma because it
            // follows this key.
            typeOrderBlock(generator);
            // order by the sort order of the item, falling back to the lowest sort order of its children
            generator.raw(", COALESCE(")
                    .col("w", "sortOrder")
                    .raw(",")
                    .raw("(")
                    .select()
                    .raw("MIN(")
                    .col("w2", "sortOrder")
                    .raw(")")
                    .from("w2")
                    .where()
                    .col("w2", "aoParent")
                    .eq()
                    .colId("w")
                    .raw(")")
                    .raw("), ");

            // Final tie-breaker, after the type rank and the sort order key.
            generator.col("w", "type");
        }

    }

    /**
     * Emits an ORDER BY expression that ranks initiatives first, then epics, then stories, with a
     * different expression for the HSQL generator than for other generators.
     */
    private static void typeOrderBlock(AOQueryGenerator generator) {
        // order by the type of the work item
        if (generator instanceof HSQLQueryGenerator) {
            // Here the rank is a boolean, which is false for initiatives, so initiatives sort
            // first; the type codes then put epics before stories, as the other form does.
            generator.col("w", "type").neq().numeric(WorkItems.Types.INITIATIVE).raw(",").col("w", "type").desc();
        } else {
            // Maps initiative to 0, epic to 1 and story to 2, and any other type to the
            // generator's typed NULL. Where those NULL rows sort depends on the database.
            generator.raw("(")
                    .raw("CASE")
                    .raw("WHEN")
                    .col("w", "type")
                    .eq()
                    .numeric(WorkItems.Types.INITIATIVE)
                    .raw("THEN")
                    .numeric(0)
                    .raw("WHEN")
                    .col("w", "type")
                    .eq()
                    .numeric(WorkItems.Types.EPIC)
                    .raw("THEN")
                    .numeric(1)
                    .raw("WHEN")
                    .col("w", "type")
                    .eq()
                    .numeric(WorkItems.Types.STORY)
                    .raw("THEN")
                    .numeric(2)
                    .raw("ELSE")
                    .nullValueAsInt()
                    .raw("END")
                    .raw(")");
        }
    }

    /**
     * Only getOrderRangeIdentifier gets the work item resolver; every other method name falls back
     * to the base class resolver.
     */
    @Override
    public IKeyResolver getForeignKeyResolver(String method) {
        if ("getOrderRangeIdentifier".equals(method)) {
            return new WorkItemOrderRangeForeignKeyResolver();
        }

        return super.getForeignKeyResolver(method);
    }

    /**
     * When clearSortOrder is set and the item is not an initiative, its sort order is cleared with
     * adaptation before its data is wiped. The theme id returned by clearPropertiesOfWorkItem is
     * not used here.
     */
    @Override
    public void reactToCreationOfFirstChild(String id, boolean clearSortOrder) throws SQLException, PersistenceException {
        if (clearSortOrder && !WorkItems.Types.INITIATIVE.equals(getWorkItemType(id))) { // clear a sort order on the work item
            sortOrderUtils.clearAndAdaptSortOrder(id, AOWorkItem.class);
        }

        // clear relations, replanning relations, properties, resource assignments and estimates of the work item
        clearPropertiesOfWorkItem(id);

    }

    /**
     * The theme id is read first, because setTheme(null) below would make it unreadable afterward.
     * The method then clears team, release, stream and theme, the release, team and stream
     * replanning relations, properties, resource assignments for both replanning and plan mode,
     * and estimates. It returns the earlier theme id, absent if none was set.
     */
    @Override
    public Optional<String> clearPropertiesOfWorkItem(String id) throws SQLException, PersistenceException {
        Optional<String> themeId = tryGetThemeId(id);

        setTeam(id, null);
        setRelease(id, null);
        setStream(id, null);
        setTheme(id, null);

        deleteReplanningRelease(id);
        deleteReplanningTeam(id);
        deleteReplanningStream(id);

        clearProperties(id);
        deleteResourceAssignments(Lists.newArrayList(id), true);
        deleteResourceAssignments(Lists.newArrayList(id), false);

        estimatePersistence.clearEstimates(id);
        return themeId;
    }

    /**
     * Absent when no item exists with this id or the item has no theme id.
     */
    @Override
    public Optional<String> tryGetThemeId(String itemId) throws PersistenceException {
        IWorkItem item = get(itemId);
        if (item == null) {
            return Optional.absent();
        }

        return Optional.fromNullable(item.getThemeId());
    }

    /**
     * Convenience overload that always clears the sort order.
     */
    @Override
    public void reactToCreationOfFirstChild(String id) throws SQLException, PersistenceException {
        reactToCreationOfFirstChild(id, true);
    }

    /**
     * Resolves the order range identifier key for work items: the anchor is always the plan, and
     * the prefix comes from the work item's type.
     */
    private class WorkItemOrderRangeForeignKeyResolver implements IKeyResolver {

        @Override
        public Class<?> resolve(String dependency) {
            return AOPlan.class; // anchor only on the plan
        }

        @Override
        public String getPrefix(String dependency) {
            // The prefix is the type's order range identifier followed by a hyphen; the dependency is
            // the row's type column as text.
            if (dependency == null) {
                return null;
            }
            // The dependency is trimmed and parsed as an int, so text that isn't a whole number
            // throws NumberFormatException. Example: " 2 " becomes 2, and the prefix is whatever
            // forType(2) returns, followed by "-".
            return WorkItems.OrderRangeIdentifiers.forType(Integer.valueOf(dependency.trim())) + "-";
        }

    }

    @Override
    public void setTheme(String workItemId, String themeId) throws SQLException {
        workItemRelationSQL.setTheme(workItemId, themeId);
    }

    @Override
    public EntityInfo getEntityInfo(String id) throws SQLException {
        return entityInfoSQL.getEntityInfo(id, AOWorkItem.class);
    }

    @Override
    public List<EntityInfo> getEntityInfos(Collection<String> ids) throws SQLException {
        return entityInfoSQL.getEntityInfo(ids, AOWorkItem.class);
    }
}
