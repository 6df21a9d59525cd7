/*
 * Serves a plan's work items over REST. The reads load items through the work item persistence,
 * turn them into REST objects with toRest and, unless native order is asked for, overwrite epic
 * sort orders throughout the returned trees. Adding hands a callback to SubCollectionUtils, which
 * drives the checks, parenting, storing and follow-up of the new item; ranking hands it the sort
 * order range of the first ranked item. The helpers for stored extras, conversion and constraint
 * checks are built once in the constructor and shared by every request to an Impl.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilter;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.RestIdList;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItemFilterResult;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintException;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraints;
import com.alnono.roadmap.common.rest.services.workitems.conversion.WorkItemConversionUtils;
import com.alnono.roadmap.common.scheduling.Scheduling;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * The work items of a plan: read (all, some by id, the epic or initiative stubs, or filtered),
 * added one at a time, and ranked.
 */
public interface PlanWorkItemServiceHandler {

    @AuthorizedPlanReadAccess
    Response getSpecificWorkItemsWithPost(EntityContext<IPlan> entityContext, boolean includeReplanning, RestIdList workItemIds) throws Exception;

    @AuthorizedPlanReadAccess
    Response getStubsWithType(EntityContext<IPlan> entityContext, int type, boolean includeDone) throws Exception;

    @AuthorizedPlanReadAccess
    Response getFiltered(EntityContext<IPlan> entityContext, boolean includeReplanning, boolean useNativeOrder, RestWorkItemFilter filter) throws Exception;

    @AuthorizedPlanReadAccess
    Response getAll(EntityContext<IPlan> entityContext, boolean includeReplanning, boolean useNativeOrder) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addToPlan(EntityContext<IPlan> entityContext, RestWorkItem newWorkItem) throws Exception;

    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rank(EntityContext<IPlan> entityContext, RestRank rank) throws Exception;

    /**
     * Impl keeps no per-request state: each method reads the plan id from the EntityContext it is
     * given.
     */
    public static class Impl implements PlanWorkItemServiceHandler {
        private final PortfolioPlanPersistence planPersistence;
        private final PortfolioWorkItemPersistence workItemPersistence;
        private final PortfolioReleasePersistence releasePersistence;
        private final PortfolioTeamPersistence teamPersistence;
        private final PortfolioStagePersistence stagePersistence;
        private final Scheduling scheduling;
        private final SubCollectionUtils subCollectionUtils;
        private final WorkItemUtils workItemUtils;
        private final WorkItemConversionUtils workItemConversionUtils;
        private final WorkItemConstraintChecker workItemConstraintChecker;

        /**
         * The estimate and extension link persistence and the ActiveObjects utilities are not kept
         * as fields; they only go into the helpers built below.
         */
        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence, PortfolioExtensionLinkPersistence extensionLinkPersistence, PortfolioReleasePersistence releasePersistence, PortfolioTeamPersistence teamPersistence, PortfolioStagePersistence stagePersistence, Scheduling scheduling) {
            this.planPersistence = planPersistence;
            this.workItemPersistence = workItemPersistence;
            this.releasePersistence = releasePersistence;
            this.teamPersistence = teamPersistence;
            this.stagePersistence = stagePersistence;
            this.scheduling = scheduling;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
            this.workItemUtils = new WorkItemUtils(workItemPersistence, estimatePersistence, extensionLinkPersistence);
            this.workItemConversionUtils = new WorkItemConversionUtils(activeObjectsUtilities, workItemPersistence, estimatePersistence);
            this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
        }

        @Override
        public Response getSpecificWorkItemsWithPost(EntityContext<IPlan> entityContext, boolean includeReplanning, RestIdList workItemIds) throws Exception {
            // includeReplanning reaches both the query and toRest, so when it is false the
            // replanning fields are also nulled on the REST side.
            List<? extends IWorkItem> workItems = workItemPersistence.listPlainWorkItemsForPlanForIds(entityContext.getEntityId(), workItemIds.getIds(), includeReplanning);
            return entityContext.okForList(toRest(workItems, includeReplanning));
        }

        @Override
        public Response getStubsWithType(EntityContext<IPlan> entityContext, int type, boolean includeDone) throws Exception {
            // Stubs never carry replanning data: toRest gets false, which nulls it on every
            // converted item.
            return entityContext.okForList(toRest(workItemPersistence.listWorkItemStubsWithType(entityContext.getEntityId(), type, includeDone), false));
        }

        @Override
        public Response getFiltered(EntityContext<IPlan> entityContext, boolean includeReplanning, boolean useNativeOrder, RestWorkItemFilter filter) throws Exception {
            String planId = entityContext.getEntityId();
            // Unknown release, team and stage ids are dropped from the filter, which is handed
            // back in the result.
            filter.setReleaseIds(releasePersistence.existingSubset(filter.getReleaseIds()));
            filter.setTeamIds(teamPersistence.existingSubset(filter.getTeamIds()));
            filter.setStageIds(stagePersistence.existingSubset(filter.getStageIds()));
            // The solution filter runs against the plan's current scheduling solution with the
            // already trimmed filter; its result goes to the full item query below together with
            // the filter.
            WorkItemSolutionFilterResult solutionFilterResult = WorkItemSolutionFilter.applySolutionFilter(filter, scheduling.getSolutionForPlan(planId));

            // The plan's configuration becomes the progress configuration passed to the full item
            // query.
            RestProgressConfiguration progressConfiguration = RestProgressConfiguration.from(planPersistence.getPlanConfiguration(planId));
            RestWorkItem[] list = toRest(workItemPersistence.listFullWorkItemsForPlanAndFilter(planId, includeReplanning, progressConfiguration, filter, solutionFilterResult), includeReplanning);
            if (!useNativeOrder) {
                // Boolean.TRUE.equals treats a null showCompleted as false, and the sort order
                // lookup then gets true as its second argument.
                boolean includeDone = Boolean.TRUE.equals(filter.getShowCompleted());
                // Lists.newArrayList copies only the references, so the sort orders set through
                // the list land on the objects of the array that is returned.
                setEpicSortOrderRecursive(Lists.newArrayList(list), workItemPersistence.getEpicsSortOrder(planId, !includeDone));
            }
            // The count is of every work item of the plan, not only the filtered ones.
            return entityContext.ok(new RestWorkItemFilterResult(filter, list, workItemPersistence.countAllForPlan(planId)));
        }

        @Override
        public Response getAll(EntityContext<IPlan> entityContext, boolean includeReplanning, boolean useNativeOrder) throws Exception {
            String planId = entityContext.getEntityId();
            RestProgressConfiguration progressConfiguration = RestProgressConfiguration.from(planPersistence.getPlanConfiguration(planId));
            RestWorkItem[] list = toRest(workItemPersistence.listFullWorkItemsForPlan(planId, includeReplanning, progressConfiguration), includeReplanning);
            if (!useNativeOrder) {
                // Unlike the filtered read, the sort order lookup always gets false here.
                setEpicSortOrderRecursive(Lists.newArrayList(list), workItemPersistence.getEpicsSortOrder(planId, false));
            }
            return entityContext.okForList(list);
        }

        @Override
        public Response addToPlan(EntityContext<IPlan> entityContext, final RestWorkItem newWorkItem) throws Exception {
            // The parent is looked up once, before the add starts; setParent and
            // afterPostPersisting below use this same object and the count taken from it rather
            // than reading the parent again.
            final String newItemParentId = newWorkItem.getParentId();
            final IWorkItem newItemParentOnRequestStart = newItemParentId != null ? workItemPersistence.get(newItemParentId) : null;
            // Counted before the new item is stored, to tell a parent getting its first child.
            final int newItemParentChildCountOnStart = newItemParentOnRequestStart != null ? newItemParentOnRequestStart.getChildren().size() : 0;
            // An unknown type gets no range here; the constraint check below answers it.
            String sortOrderId = WorkItemConstraints.CONSTRAINT_MAP.containsKey(newWorkItem.getType()) ? WorkItems.OrderRangeIdentifiers.forType(newWorkItem.getType()) : null;
            // The anonymous adapter supplies the steps of the add to SubCollectionUtils; it
            // captures the final locals above, so every step sees the parent as it stood at
            // request start.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOWorkItem.class, sortOrderId, newWorkItem, new SubCollectionUtilsCallback.Adapter<IPlan, IWorkItem, RestWorkItem>() {
                @Override
                public Response preOperationChecks() throws Exception {
                    // A missing type is rejected before the constraint checker sees the item.
                    if (newWorkItem.getType() == null) {
                        return ResponseBuilder.badRequest(RestMessaging.error("no type specified"));
                    }
                    try {
                        workItemConstraintChecker.checkAddAllowed(newWorkItem);
                    } catch (WorkItemConstraintException ex) {
                        return ResponseBuilder.badRequest(ex.getRestMessage());
                    }
                    // null is returned only when both checks pass; each failure returns a bad
                    // request response instead.
                    return null;
                }

                @Override
                public void setParent(IPlan parent, IWorkItem entity) {
                    // With no parent id the item sits directly below the plan; the plan is set in
                    // every case.
                    if (newItemParentOnRequestStart != null) {
                        entity.setParent(newItemParentOnRequestStart);
                    }
                    entity.setPlan(parent);
                }

                @Override
                public IWorkItem persist(IWorkItem entity) throws Exception {
                    return workItemPersistence.persist(entity);
                }

                @Override
                public void afterPostPersisting(RestWorkItem rest, IWorkItem entity) throws Exception {
                    workItemUtils.onAfterPostPersisting(rest, entity);
                    // Example: a parent epic with zero children at request start gets its first
                    // child here, so reactToCreationOfFirstChild runs for it; had it two children
                    // at start, nothing more happens. The estimates and other extras are stored
                    // first, by onAfterPostPersisting.
                    if (newItemParentOnRequestStart != null && newItemParentChildCountOnStart == 0) {
                        workItemConversionUtils.reactToCreationOfFirstChild(newItemParentId);
                    }
                }

                @Override
                public IWorkItem get(String id) throws Exception {
                    return workItemPersistence.get(id);
                }
            });
        }

        @Override
        public Response rank(EntityContext<IPlan> entityContext, RestRank rank) throws Exception {
            // The first ranked item decides the sort order range of the whole ranking.
            String sortOrderId;
            try {
                // An empty element list throws IndexOutOfBoundsException on get(0), and a failing
                // type lookup throws too; both are answered as entity not found.
                sortOrderId = WorkItems.OrderRangeIdentifiers.forType(workItemPersistence.getWorkItemType(rank.getElementIds().get(0).getId()));
            } catch (Exception ex) {
                return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
            }
            // sortOrderId and the work item persistence go to SubCollectionUtils, which performs
            // the ranking.
            return subCollectionUtils.rankEntity(entityContext, AOWorkItem.class, workItemPersistence, sortOrderId, rank);
        }

        /**
         * Without replanning asked for, the replanning data is left out.
         */
        private static RestWorkItem[] toRest(List<? extends IWorkItem> workItems, boolean includeReplanning) throws Exception {
            List<RestWorkItem> retVal = ToRest.transferList(RestWorkItem.class, IWorkItem.class, workItems);
            if (!includeReplanning) {
                for (RestWorkItem workItem : retVal) {
                    workItem.nullifyReplanningData();
                }
            }
            // The array has exactly one slot per converted item, in list order.
            return retVal.toArray(new RestWorkItem[retVal.size()]);
        }

        /**
         * Walks each tree depth first, parent before children, and overwrites the sort order of
         * any item whose id is a key of epicsSortOrder; other items keep theirs. Example: with the
         * map {e1=5}, an epic e1 under an initiative gets sort order 5, while the initiative and
         * any item whose id is not in the map are left as they were.
         */
        private static void setEpicSortOrderRecursive(List<RestWorkItem> workItems, Map<String, Long> epicsSortOrder) {
            // A null child list ends the recursion for that branch.
            if (workItems == null) {
                return;
            }
            for (RestWorkItem workItem : workItems) {
                if (epicsSortOrder.containsKey(workItem.getId())) {
                    workItem.setSortOrder(epicsSortOrder.get(workItem.getId()));
                }
                setEpicSortOrderRecursive(workItem.getRestChildren(), epicsSortOrder);
            }
        }
    }
}
